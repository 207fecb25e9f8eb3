/*
 * Applies an edit to a stored PDF document. It rebuilds the PDF from the current file, with pages
 * optionally reordered and rotated, and regenerates the TIFF, thumbnail, hashes, size and leading
 * text. It then either updates the existing record in place or archives it and stores the result
 * as a new version. The constructor loads the stored record by the id of the edited document,
 * setters configure mode, page edits, tags, users, tenant and process id, and call or startProcess
 * runs the job. Work happens in a per-instance temp folder that holds backups of the current PDF
 * and thumbnail, which startProcess uses together with the loaded record to roll back on most
 * failures. Progress goes out through setProcessingStatus, and notices and errors go to
 * InfoHandler as DmsException objects with numeric codes.
 */
package org.jalbevio.dms.processing.pdf;

import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.documents.pdf.PdfDocumentPage;
import org.jalbevio.dms.documents.pdf.PdfViewerResponse;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentException;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Helpers.ModelProcessing;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.loghelpers.ChangeProcessingLogObject;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.DocumentRelations;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.files.ProcessingFileType;
import org.jalbevio.dms.processing.files.ProcessingFiles;
import org.jalbevio.dms.processing.imports.DocumentAnalyzer;
import org.jalbevio.dms.processing.imports.DocumentBuilder;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class ChangeProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing{

	private static final long serialVersionUID = 1L;
	/**
	 * Used as the source name in every DmsException raised here and returned by getProcessingName.
	 */
	private static final String className = "ChangeProcessing";	
	private static final ProcessingType processingType = ProcessingType.CHANGE_DOCUMENT;
	
	/**
	 * Folder name per instance with millisecond resolution and a random suffix, so instances
	 * created in the same millisecond get separate temp folders.
	 */
	private final SimpleDateFormat _sdfTempFolder = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	private final String tempProcessFolder = _sdfTempFolder.format(new Date())+"_"+UUID.randomUUID();
	
	private DmsProcessingMapper dmp;
	private DocumentBuilder _db;
	private DocumentAnalyzer _da;	
	private OpenSearchProcessing _osp;
	private DocumentRelations _drs;
	/**
	 * Registry of file entries keyed by ProcessingFileType, filled by buildProcessingFiles and
	 * processArchive; each use resolves an entry against either the import folder or the temp
	 * folder.
	 */
	private ProcessingFiles pf = new ProcessingFiles();
	private final InfoHandler _infoHandler;
	/**
	 * Last status stored by setProcessingStatus; both accessors synchronize on this instance, so
	 * another thread can poll progress while call runs.
	 */
	private ProcessingStatus processingstatus;
	/**
	 * Tag and user ids handed to DocumentRelations after storing, applied to whatever id
	 * documentNew then holds.
	 */
	private int[] selectedTags;
	private int[] selectedUsers;
	private int[] selectedUserGroups;
	/**
	 * Page order and rotations from the viewer; when null, buildNewPdfDocument copies every page
	 * unchanged.
	 */
	private PdfViewerResponse pdfViewerResponse;
	
	/**
	 * Defaults until the setters run: user is written as last modifier of stored documents,
	 * idTenant goes into relation filters and new relations, and processId is stamped on stored
	 * documents and returned in the result.
	 */
	private String user ="ChangeProcessing";
	private int idTenant =-1;
	private int userId=99999;
	private int processId =-1;
	/**
	 * overwrite true updates the existing row in place, false archives it and adds a new version;
	 * cleanUp removes the temp folder after a successful run.
	 */
	private boolean cleanUp =false;
	private boolean overwrite=true;
	
	/**
	 * Folder of the stored document under the configured data folder, and the PDF name in it,
	 * built as the document name plus ".pdf".
	 */
	private final String filePathImport;
	private final String fileIn;
	
	/**
	 * Set only in startProcess once the temp folder exists; backups, rebuilt files and cleanup all
	 * resolve against it.
	 */
	private Path tempFolderPath;
	
	/**
	 * documentNew carries the edited values; documentExisting is the stored record loaded in the
	 * constructor, and it is the state that rollback writes back.
	 */
	private final Document documentNew;
	private final Document documentExisting;
	/** File and doc name of the existing row before processArchive points it at the archive. */
	private String existingFileName;
	private String existingDocName;
	
	/**
	 * Rejects a null document or id -1 with code 200 and wraps a load failure in 201, so an
	 * instance always holds both the edited and the stored record. The helpers built here share
	 * dmp, and InfoHandler and DocumentRelations also receive this instance.
	 */
	public ChangeProcessing(DmsProcessingMapper dmp, Document document) throws DmsException{
		this.dmp = dmp;
		this.documentNew = document;
		if(documentNew==null || documentNew.getId()==-1) {
			throw new DmsException(200, "E",className, "ChangeProcessing","No source document provided.");
		}		
		try {
			documentExisting = dmp.getDocumentsDB().getEntityById(documentNew.getId());
		} catch (DocumentException e) {
			throw new DmsException(201, "E",className, "ChangeProcessing","ExistingDocument could not be loaded",e,documentNew);
		}		
		String documentFolder = ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(),document);
		filePathImport = documentFolder;
		fileIn = document.getDocName()+".pdf";
		_infoHandler =new InfoHandler(dmp,this);
		_db = new DocumentBuilder(dmp);
		_da = new DocumentAnalyzer();
		_osp = new OpenSearchProcessing(dmp);
		_drs = new DocumentRelations(dmp, this);
	}
	
	@Override
	public DocumentProcessing call() throws DmsException {
		startProcess();
		DmsException dmsInfo = new DmsException(233,"I",className, "call",null,null,documentNew);
		_infoHandler.createMessage(dmsInfo);
		DocumentProcessing dp = new DocumentProcessing();
		dp.setProcessingType(processingType);
		dp.setProcessId(processId);
		dp.setReturn(documentNew);
		return dp;				
	}
	
	/**
	 * Order matters: the readability check (202) and file registration come first, the temp folder
	 * (203) must exist before either mode copies its backups into it, and cleanUp runs only after
	 * the mode method returned without error.
	 */
	public void startProcess() throws DmsException {
		try {
			if (!Files.isReadable(Paths.get(filePathImport+"/"+fileIn))) {	
				ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
				cplo.filePathImport=filePathImport;
				cplo.fileIn=fileIn;
				throw new DmsException(202, "E",className, "startProcess",null,null,cplo);
			}
			buildProcessingFiles();
			try {
				// The folder name holds a timestamp and a UUID, so the directory is new for this
				// instance; the backup copies rely on that, since they do not use
				// REPLACE_EXISTING.
				Files.createDirectories(Paths.get(dmp.getDmsConfig().getTempFolder()+"/"+tempProcessFolder));	
				tempFolderPath =Paths.get(dmp.getDmsConfig().getTempFolder()+"/"+tempProcessFolder);
			}
			catch (Exception e ) {
				ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
				cplo.tempFolderPath=dmp.getDmsConfig().getTempFolder();
				cplo.tempProcessFolder=tempProcessFolder;
				throw new DmsException(203, "E",className, "startProcess",null,e,cplo);
			}		
			
			if (overwrite) {
				this.processOverwrite();
			}
			else {
				this.processArchive();
			}
			if (cleanUp) {
				this.cleanUp();
			}			
		}
		catch (DmsException e) {
			// Error codes above 214, except 225 from cleanUp, and the final file moves 211 and 213
			// trigger a rollback. The other codes 202 to 214 raised in this class (missing input,
			// temp folder, backup copies, the document-to-document relation) are logged and
			// rethrown with files and entities left as they are. Rolled-back codes restore the
			// backups first. These include failures in storeDocument, buildNewPdfDocument and
			// changeRelations.
			if ((e.getCode()>214 && e.getCode()!=225) || e.getCode()==211 || e.getCode()==213) {
				// If rollback itself fails, its error is logged and rethrown wrapped, and it takes
				// the place of the original exception, which is then not logged.
				try {
					rollback();
				} catch (DmsException e2) {
					_infoHandler.createMessage(e2);
					throw new DmsException(e2);
				}
			}
			// Every error, rolled back or not, reaches the info handler before it is rethrown
			// unchanged.
			_infoHandler.createMessage(e);
			throw e;
		}
	}
	
	/**
	 * Archive mode builds the new version in the temp folder and adds it as a new row. It then
	 * points the existing row at the archive file names and marks it archived. Last, it works on
	 * the import folder: the current PDF and thumbnail are copied to the archive names, and the
	 * rebuilt ones are written over the current names.
	 */
	private void processArchive() throws DmsException {
		// Both archive entries take their name from the input entry and are only ever resolved
		// against the import folder.
		pf.addProcessingFile(Paths.get(filePathImport), pf.get(ProcessingFileType.input).getName(), ProcessingFileType.thumb_archive);
		pf.addProcessingFile(Paths.get(filePathImport), pf.get(ProcessingFileType.input).getName(), ProcessingFileType.pdf_archive);
		this.setProcessingStatus(ProcessingStatus.PROCESS_ARCHIVE);
		try {
			// Backups of the live PDF and thumbnail go to the temp folder first; a failure here
			// (212) is not rolled back, since no file or row has changed yet.
			Files.copy(pf.getCompletePathFile(filePathImport, ProcessingFileType.pdf), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup),StandardCopyOption.COPY_ATTRIBUTES);
			Files.copy(pf.getCompletePathFile(filePathImport, ProcessingFileType.thumb), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb_backup),StandardCopyOption.COPY_ATTRIBUTES);
		}catch (Exception e) {
			ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
			cplo.tempFolderPath=tempFolderPath+"";
			cplo.filePathImport=filePathImport;
			throw new DmsException(212,"E",className, "processArchive",null,e,cplo);				
		}			
		//create new document
		this.buildNewPdfDocument(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf));
		
		this.setProcessingStatus(ProcessingStatus.BUILD_TIFF);
		// The TIFF feeds the content hash below; its DPI comes from the Tesseract configuration.
		_db.convertPdfToTiff(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), this.dmp.getTesseractConfig().getPDFToTiffDPI()
				,20);
		this.setProcessingStatus(ProcessingStatus.BUILD_THUMB);
		_db.buildThumbFromPDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb));
		
		this.setProcessingStatus(ProcessingStatus.FILE_HASH);
		_da.generateFileHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), documentNew);
		
		this.setProcessingStatus(ProcessingStatus.CONTENT_HASH);
		_da.generateContentHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), documentNew);
		
		this.setProcessingStatus(ProcessingStatus.CALC_FILESIZE);
		_da.generateFileSize(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), documentNew);

		this.setProcessingStatus(ProcessingStatus.EXTRAKT_TEXT);
		setFirstLines(documentNew);

		
		this.setProcessingStatus(ProcessingStatus.UPDATE_DOCUMENT_ENTITIES);
		// Id -1 sends storeDocument down the add path, so the edit becomes a new row with the next
		// version number that keeps the original creation date and creator.
		documentNew.setId(-1);
		documentNew.setVersion(documentExisting.getVersion()+1);
		documentNew.setErstelltAm(documentExisting.getErstelltAm());
		documentNew.setErstelltVon(documentExisting.getErstelltVon());
		this.storeDocument(documentNew);
		existingFileName = documentExisting.getFileName();
		existingDocName = documentExisting.getDocName();
		// The existing row is repointed and updated, with notice 234, before any file moves;
		// rollback restores the saved names and clears the archived flag.
		documentExisting.setFileName(pf.get(ProcessingFileType.pdf_archive).getFileName());
		documentExisting.setDocName(pf.get(ProcessingFileType.pdf_archive).getName());
		documentExisting.setObjectStatusType(DocumentStatusType.ARCHIVED,true);
		this.storeDocument(documentExisting);
		
		try {
			this.setProcessingStatus(ProcessingStatus.MOVE_DOCUMENT);
			// The archive copies do not use REPLACE_EXISTING, so an archive file that is already
			// present fails the move with 213, which is rolled back. The live files are copied
			// away before the rebuilt ones overwrite them.
			Files.copy(pf.getCompletePathFile(filePathImport, ProcessingFileType.pdf), pf.getCompletePathFile(filePathImport, ProcessingFileType.pdf_archive),StandardCopyOption.COPY_ATTRIBUTES);
			Files.copy(pf.getCompletePathFile(filePathImport, ProcessingFileType.thumb), pf.getCompletePathFile(filePathImport, ProcessingFileType.thumb_archive),StandardCopyOption.COPY_ATTRIBUTES);
			Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), pf.getCompletePathFile(filePathImport, ProcessingFileType.pdf),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
			Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb), pf.getCompletePathFile(filePathImport, ProcessingFileType.thumb),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
		}catch (Exception e) {
			ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
			cplo.tempFolderPath=tempFolderPath+"";
			cplo.filePathImport=filePathImport;
			throw new DmsException(213,"E",className, "processArchive",null,e,cplo);				
		}	
		// The new row is indexed in full, the archived row only updated, and both after the files
		// are in place.
		_osp.reindexOsDocument(documentNew);
		_osp.updateDocument(documentExisting);;
		
		
		// Links the archived row (idrelation1) to the new row (idrelation2), with both stamps
		// taken from documentNew; a failure raises 214.
		Relation relation = new Relation();
		try {
			relation.setErstelltAm(documentNew.getCreationDate());
			relation.setErstelltVon(documentNew.getErstelltVon());
			relation.setGeaendertAm(documentNew.getGeaendertAm());
			relation.setGeaendertVon(documentNew.getErstelltVon());
			relation.setRelationType(RelationType.DOCUMENT_TO_DOCUMENT);
			relation.setRecordStatus(RecordStatusType.ACTIVE);
			relation.setRelationStatus(RelationStatusType.ACTIVE);
			relation.setIdrelation1(documentExisting.getId());
			relation.setIdrelation2(documentNew.getId());
			relation.setIdTenant(idTenant);			
			dmp.getRelationsDB().addEntity(relation);
		}catch (Exception e) {
			throw new DmsException(214,"E",className, "processArchive",null,e,relation);		
		}

		// Only task relations move to the new row here; rollback moves user, user-group and task
		// relations from the new row back to the existing one.
		this.changeRelations(RelationType.DOCUMENT_TO_TASK, documentExisting, documentNew);
		
		this.setProcessingStatus(ProcessingStatus.ADD_TAGS);
		// Tags and users go to the new row last, after relations and the index are updated.
		_drs.applyTags(documentNew.getId(), selectedTags);
		this.setProcessingStatus(ProcessingStatus.ADD_USERS);
		_drs.applyUsers(documentNew.getId(), selectedUsers);		
	}
	
	/**
	 * Restores the import folder from the temp backups and writes documentExisting back, and any
	 * failure inside becomes 228. Overwrite mode only needs the files, the row and its index
	 * entry. Archive mode also restores the row's names and status and removes the new row.
	 */
	private void rollback() throws DmsException{
		this.setProcessingStatus(ProcessingStatus.ROLLBACK);
		if (overwrite) {
			//copy back
			try {
				Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup), pf.getCompletePathFile(filePathImport, ProcessingFileType.pdf),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
				Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb_backup), pf.getCompletePathFile(filePathImport, ProcessingFileType.thumb),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
				//update document entity
				dmp.getDocumentsDB().updateEntity(documentExisting,true);
				//reindex OS
				_osp.reindexOsDocument(documentExisting);				
			}
			catch (Exception e) {
				throw new DmsException(228,"E",className, "rollback",null,e,documentExisting);		
			}
		}
		else {
			try {
				Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup), pf.getCompletePathFile(filePathImport, ProcessingFileType.pdf),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
				Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb_backup), pf.getCompletePathFile(filePathImport, ProcessingFileType.thumb),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
				// existingFileName is null when the failure came before processArchive repointed
				// the row; the names loaded in the constructor are then kept.
				if (existingFileName != null) {
					documentExisting.setFileName(existingFileName);
					documentExisting.setDocName(existingDocName);
				}
				documentExisting.setObjectStatusType(DocumentStatusType.ARCHIVED,false);
				dmp.getDocumentsDB().updateEntity(documentExisting,true);
				// Runs only when documentNew holds an id other than -1 and other than the existing
				// one, which is not the case before processArchive resets the id.
				if (documentNew.getId()!=-1 && documentNew.getId()!=documentExisting.getId()) {
					dmp.getDocumentsDB().deleteEntityById(documentNew.getId());
					_osp.deleteOsDocument(documentNew.getId()+"");
					this.changeRelations(RelationType.DOCUMENT_TO_USER, documentNew, documentExisting);
					this.changeRelations(RelationType.DOCUMENT_TO_USERGROUP, documentNew, documentExisting);
					this.changeRelations(RelationType.DOCUMENT_TO_TASK, documentNew, documentExisting);
				}
				_osp.reindexOsDocument(documentExisting);				
			}
			catch (Exception e) {
				throw new DmsException(228,"E",className, "rollback",null,e,documentExisting);		
			}
		}
		
		
	}
	
	/**
	 * Overwrite mode runs the same rebuild steps as processArchive, but the edited document keeps
	 * its id and updates the existing row. Tags and users are applied before the files are moved.
	 */
	private void processOverwrite() throws DmsException {
		this.setProcessingStatus(ProcessingStatus.PROCESS_OVERWRITE);
		//copy input document
		try {
			// Backups are taken before anything changes; a failure here (210) is not rolled back.
			Files.copy(pf.getCompletePathFile(filePathImport, ProcessingFileType.pdf), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup),StandardCopyOption.COPY_ATTRIBUTES);
			Files.copy(pf.getCompletePathFile(filePathImport, ProcessingFileType.thumb), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb_backup),StandardCopyOption.COPY_ATTRIBUTES);
		}catch (Exception e) {
			ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
			cplo.tempFolderPath=tempFolderPath+"";
			cplo.filePathImport=filePathImport;
			throw new DmsException(210,"E",className, "processOverwrite",null,e,cplo);				
		}	
		//create new document
		this.buildNewPdfDocument(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf));
		
		this.setProcessingStatus(ProcessingStatus.BUILD_TIFF);
		_db.convertPdfToTiff(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), this.dmp.getTesseractConfig().getPDFToTiffDPI()
				,20);
		this.setProcessingStatus(ProcessingStatus.BUILD_THUMB);
		_db.buildThumbFromPDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb));
		
		this.setProcessingStatus(ProcessingStatus.FILE_HASH);
		_da.generateFileHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), documentNew);
		
		this.setProcessingStatus(ProcessingStatus.CONTENT_HASH);
		_da.generateContentHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), documentNew);
		
		this.setProcessingStatus(ProcessingStatus.CALC_FILESIZE);
		_da.generateFileSize(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), documentNew);

		this.setProcessingStatus(ProcessingStatus.EXTRAKT_TEXT);
		setFirstLines(documentNew);
	
		this.setProcessingStatus(ProcessingStatus.UPDATE_DOCUMENT_ENTITIES);
		
		// documentNew still has the existing id here, so storeDocument takes the update path and
		// logs notice 231.
		this.storeDocument(documentNew);
		
		this.setProcessingStatus(ProcessingStatus.ADD_TAGS);
		_drs.applyTags(documentNew.getId(), selectedTags);
		this.setProcessingStatus(ProcessingStatus.ADD_USERS);
		_drs.applyUsers(documentNew.getId(), selectedUsers);
	

		try {
			this.setProcessingStatus(ProcessingStatus.MOVE_DOCUMENT);
			// The rebuilt PDF and thumbnail replace the live files; a failure here (211) is rolled
			// back, restoring the backups and the loaded record.
			Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), pf.getCompletePathFile(filePathImport, ProcessingFileType.pdf),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
			Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb), pf.getCompletePathFile(filePathImport, ProcessingFileType.thumb),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);
		}catch (Exception e) {
			ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
			cplo.tempFolderPath=tempFolderPath+"";
			cplo.filePathImport=filePathImport;
			throw new DmsException(211,"E",className, "processOverwrite",null,e,cplo);				
		}	
		_osp.reindexOsDocument(documentNew);
	}
	
	/**
	 * Chooses update or insert by id: any id other than -1 updates the row (226 on failure), and
	 * -1 adds it (227). Both paths stamp processId, the current time and user as last change, and
	 * both error codes make startProcess roll back. The update notice is 234 in archive mode and
	 * 231 in overwrite mode.
	 */
	private void storeDocument(Document document)  throws DmsException {
		document.setProcessId(processId);
		if (document.getId()!=-1) {
			try {
				document.setGeaendertAm(new Date());
				document.setGeaendertVon(user);
				dmp.getDocumentsDB().updateEntity(document, true);
				if (!overwrite) {	
					DmsException dmsInfo = new DmsException(234,"I",className, "storeDocument",null,null,document);
					_infoHandler.createMessage(dmsInfo);
				}
				else {
					DmsException dmsInfo = new DmsException(231,"I",className, "storeDocument",null,null,document);
					_infoHandler.createMessage(dmsInfo);
				}				
			}
			catch (Exception e) {
				throw new DmsException(226, "E",className, "storeDocument",null,e,document);
			}
		}
		else {
			try {
				document.setGeaendertAm(new Date());
				document.setGeaendertVon(user);
				dmp.getDocumentsDB().addEntity(document);					
				DmsException dmsInfo = new DmsException(232,"I",className, "storeDocument",null,null,document);
				_infoHandler.createMessage(dmsInfo);
			}
			catch (Exception e) {
				throw new DmsException(227, "E",className, "storeDocument",null,e,document);
			}
		}
	}

	/**
	 * Registers each working file under the import folder with a name derived from the input
	 * entry. pdf and pdf_backup share one name, as do thumb and thumb_backup; they are told apart
	 * only by the folder later passed to getCompletePathFile.
	 */
	private void buildProcessingFiles() throws DmsException {
		pf.addProcessingFile(Paths.get(filePathImport), fileIn,ProcessingFileType.input);
		pf.addProcessingFile(Paths.get(filePathImport), pf.get(ProcessingFileType.input).getName()+"_thumb.png",ProcessingFileType.thumb);
		pf.addProcessingFile(Paths.get(filePathImport), pf.get(ProcessingFileType.input).getName()+"_thumb.png",ProcessingFileType.thumb_backup);
		pf.addProcessingFile(Paths.get(filePathImport), pf.get(ProcessingFileType.input).getName()+".pdf",ProcessingFileType.pdf_backup);;	
		pf.addProcessingFile(Paths.get(filePathImport), pf.get(ProcessingFileType.input).getName()+".pdf",ProcessingFileType.pdf);
		pf.addProcessingFile(Paths.get(filePathImport), pf.get(ProcessingFileType.input).getName()+".tiff",ProcessingFileType.tiff);
	}

	/**
	 * Builds a fresh PDDocument from pages of the input PDF, carries over its document information
	 * with the edited title and keywords, and records page count and first-page size on
	 * documentNew. Any failure, including an empty page list that makes getPage(0) throw, closes
	 * both documents and raises 220, which is rolled back.
	 */
	private void buildNewPdfDocument(Path pathPdfFileIn,Path pathPdfFileOut ) throws DmsException {
		
		PDDocument pdfDocument = null;
		PDDocument pdfDocumentNew = null;
		OnStatusChanged(ProcessingStatus.BUILD_PDF);
		try {
			pdfDocument = PDDocument.load(pathPdfFileIn.toFile());
			pdfDocumentNew = new PDDocument();
			//copy all pages if there is no pdf viewer response
			if(pdfViewerResponse ==null) {
				for (int i = 0; i < pdfDocument.getNumberOfPages(); i++) {
					PDPage existingPage = pdfDocument.getPage(i);
					PDPage importedPage = pdfDocumentNew.importPage(existingPage);
					importedPage.setResources(existingPage.getResources());
				}
			}
			//create pdf new with changes
			else {
				// Pages follow the viewer list, whose page numbers are 1-based. For example,
				// entries {pagenum 3, rotation 90} and {pagenum 1, rotation -1} give a two-page
				// PDF of old page 3 turned to 90 and old page 1 with its own rotation. Pages not
				// listed are dropped, and a number outside the source range throws.
				for (int i = 0; i < pdfViewerResponse.getDocumentPages().size(); i++) {
					PdfDocumentPage pdfDocumentPage = pdfViewerResponse.getDocumentPages().get(i);
					PDPage existingPage = pdfDocument.getPage(pdfDocumentPage.getPagenum()-1);
					PDPage importedPage = pdfDocumentNew.importPage(existingPage);
					if(pdfDocumentPage.getRotation()!=-1) {
						importedPage.setRotation(pdfDocumentPage.getRotation());
					}
					// getResources on the source page also yields resources inherited from its
					// page tree, which the imported page would not carry on its own.
					importedPage.setResources(existingPage.getResources());				
				}
			}
			PDDocumentInformation informationSource = pdfDocument.getDocumentInformation();
			// Reuses the source information, or a blank one if it is missing; title and keywords
			// are replaced only by non-empty values, and the modification date is always set to
			// now.
			if(informationSource==null) {
				informationSource = new PDDocumentInformation();
			}
						
			if(!StringUtils.isEmpty(this.documentNew.getKeyWords())) {
				informationSource.setKeywords(this.documentNew.getKeyWords());
			}
			if(!StringUtils.isEmpty(this.documentNew.getTitle())) {
				informationSource.setTitle(this.documentNew.getTitle());
			}			
			informationSource.setModificationDate(Calendar.getInstance());
			documentNew.setNumberOfPages(pdfDocumentNew.getNumberOfPages());
			PDPage pageOne = pdfDocumentNew.getPage(0);
			// Dimensions come from the first page only; at 90 or 270 degrees the crop-box width
			// and height are swapped so the stored size matches the page as shown. 72 is the
			// number of PDF units per inch handed to pt2mm.
			if(pageOne.getRotation()==90 ||pageOne.getRotation()==270) {
				documentNew.setWidth(ProcessingHelpers.pt2mm(pageOne.getCropBox().getHeight(),72.0F));
				documentNew.setHeight(ProcessingHelpers.pt2mm(pageOne.getCropBox().getWidth(),72.0F));
			}
			else {
				documentNew.setHeight(ProcessingHelpers.pt2mm(pageOne.getCropBox().getHeight(),72.0F));	
				documentNew.setWidth(ProcessingHelpers.pt2mm(pageOne.getCropBox().getWidth(),72.0F));	
			}
			pdfDocumentNew.setDocumentInformation(informationSource);
			pdfDocumentNew.save(pathPdfFileOut.toFile());
			pdfDocumentNew.close();
			pdfDocument.close();		
		}
		 catch (Exception e) {
			 closeQuietly(pdfDocumentNew);
			 closeQuietly(pdfDocument);
			 ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
			 cplo.pathPdfFileIn=pathPdfFileIn+"";
			 cplo.pathPdfFileOut=pathPdfFileOut+"";			 
			 throw new DmsException(220, "E",className, "buildNewPdfDocument",null,e,cplo);			 
		}

	}
	
	/**
	 * Deletes each registered file that exists in the temp folder and marks its entry absent; a
	 * failure on one file is ignored, so the loop goes on to the rest.
	 */
	private synchronized void cleanUp() throws DmsException {		      
        Set<ProcessingFileType> keys = pf.getProcessingFiles().keySet();
        for(ProcessingFileType key: keys){
        	try {
	        	Path pathToDelete = pf.getCompletePathFile(tempFolderPath, key);
	        	if (pathToDelete!=null) {
		        	if (Files.exists(pathToDelete)) {
		        		Files.delete(pathToDelete);
		        		pf.get(key).setExist(false);
		        	}        		
	        	}
        	} 
        	catch (Exception e ) {};
        }
        // Files.delete throws on a non-empty directory, so any file left over makes this fail with
        // error 225. startProcess does not roll back on that code, since the change has
        // finished.
        try {
        	Files.delete(tempFolderPath);
		}
		catch (Exception e ) {
			ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
			cplo.tempFolderPath=tempFolderPath+"";
			throw new DmsException(225,"E",className, "cleanUp",null,e,cplo);
		}
	}
	
	/**
	 * Extracts text from the input entry resolved in the temp folder, passes it through
	 * ModelProcessing.getSplittedText and keeps at most 5000 characters; a 7200-character result
	 * keeps characters 0 to 4999. Null or empty extraction leaves firstLines as it was.
	 */
	private void setFirstLines(Document document) throws DmsException {
		String tempText = _db.extraktTextFromPDF( pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input));
		//max 5000 chars
		if (tempText!=null && tempText.length()>0) {				
			String tempText2 = ModelProcessing.getSplittedText(tempText);
			if (tempText2!=null && tempText2.length()>5000) {
				document.setFirstLines(tempText2.substring(0, 5000));
			}
			else  
				document.setFirstLines(tempText2);
		}		
	}
	
	/**
	 * Finds active relations of one type and tenant whose idrelation1 is documentOld, points them
	 * at document and stamps the change date and user from document; the other end stays as is. It
	 * is used forward in processArchive and backward in rollback. Errors become 230, which
	 * startProcess rolls back, or inside rollback they fold into 228.
	 */
	private void changeRelations(RelationType relationType, Document documentOld, Document document) throws DmsException {
		OnStatusChanged(ProcessingStatus.CHANGE_RELATIONS);
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdTenant(idTenant);
			rfc.setIdrelation1(documentOld.getId());
			rfc.setRelationStatus(RelationStatusType.ACTIVE);
			rfc.setRelationType(relationType);
			List<Relation> relationsToChange = dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc);
			if (relationsToChange.size()>0) {
				for(Relation relationToChange : relationsToChange) {
					relationToChange.setIdrelation1(document.getId());
					relationToChange.setGeaendertAm(document.getGeaendertAm());
					relationToChange.setGeaendertVon(document.getGeaendertVon());
					dmp.getRelationsDB().updateEntity(relationToChange, false);
				}
			}
		}
		catch (Exception e) {
			ChangeProcessingLogObject cplo = new ChangeProcessingLogObject();
			cplo.relationType=relationType+"";
			throw new DmsException(230,"E",className, "changeRelations",null,e,cplo);		
		}
	}
	
	///// getter / setter
	public void setCleanUp(boolean cleanUp) {
		// These setters take effect only when called before call or startProcess, which read the
		// fields.
		this.cleanUp = cleanUp;
	}
	public void  setPdfViewerResponse(PdfViewerResponse pdfViewerResponse) {
		this.pdfViewerResponse =pdfViewerResponse;
	}
	public void setSelectedTags(int[] selectedTags) {		
		this.selectedTags=selectedTags;			
	}
	public void setSelectedUsers(int[] selectedUsers) {
		this.selectedUsers=selectedUsers;
	}
	public void setSelectedUserGroups(int[] selectedUserGroups) {
		this.selectedUserGroups=selectedUserGroups;
		
	}
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	
	//Methods of IPdfDocumentProcessing
	@Override
	public void setUserName(String user) {
		this.user = user;
	}

	@Override
	public String getUserName() {
		return user;
	}
	@Override
	public void setIdTenant(int idTenant) {
		this.idTenant = idTenant;	
	}
	@Override
	public int getIdTenant() {
		return this.idTenant;
	}

	@Override
	public void setUserId(int userId) {
		this.userId = userId;		
	}

	@Override
	public int getUserId() {
		return userId;
	}

	@Override
	public void setProcessId(int processId) {
		this.processId = processId;		
	}

	@Override
	public int getProcessId() {
		return processId;
	}

	@Override
	public String getProcessingName() {
		return className;
	}
	
	/**
	 * Returns the description of the stored status, or null before the first status is set.
	 */
	public synchronized String getProcessingStatus() {		
		return processingstatus==null ? null : processingstatus.getDescription();
	}
	
	/**
	 * Stores the status and notifies the hook; buildNewPdfDocument and changeRelations call the
	 * hook directly, so BUILD_PDF and CHANGE_RELATIONS reach only the hook and are not stored.
	 */
	public synchronized void setProcessingStatus(ProcessingStatus processingStatus) {
		this.processingstatus = processingStatus;
		OnStatusChanged(processingStatus);
	}
	
	/**
	 * Empty hook for subclasses, called on each status change.
	 */
	protected void OnStatusChanged(ProcessingStatus processingStatus) {
		
		//Override this method to run code on changes of status
	}
	private void printInfo(Document document) {
        Set<ProcessingFileType> keys = pf.getProcessingFiles().keySet();
        for(ProcessingFileType key: keys){
        	System.out.println(key+"->"+pf.getProcessingFiles().get(key));
        }
		System.out.println(document);
	}

}
