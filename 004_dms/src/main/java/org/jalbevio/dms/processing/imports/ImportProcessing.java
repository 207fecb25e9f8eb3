/*
 * Imports one document file (PDF, TIFF, PNG or JPG) and, when configured, stores it in the
 * database, the document folder and the search index. startImport validates the input and copies
 * it into a temp folder named once per instance. It then calls buildProcessingFiles to derive the
 * PDF, TIFF, thumb and backup entries, and startProcessing runs an OCR or analysis chain followed
 * by storeDocument and the file copies. Each step reports through setProcessingStatus, whose
 * OnStatusChanged hook subclasses can override. The flag setters must be called before call() or
 * startImport, because those read the flags while they run.
 */
package org.jalbevio.dms.processing.imports;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Helpers.ModelProcessing;
import org.jalbevio.dms.loghelpers.ImportProcessingLogObject;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.jalbevio.dms.processing.DocumentArchiver;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.DocumentRelations;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.files.ProcessingFile;
import org.jalbevio.dms.processing.files.ProcessingFileType;
import org.jalbevio.dms.processing.files.ProcessingFiles;

/**
 * Callable that performs a single import; pf, document and tempFolderPath hold that run's state,
 * and most methods synchronize on the instance, so a status hook runs while the lock is held.
 */
public class ImportProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing {
	public boolean debug = false;

	private static final long serialVersionUID = 1L;
	private static final String className = "ImportProcessing";

	private static final ProcessingType processingType = ProcessingType.DOCUMENT_IMPORT;
	
	/**
	 * Formatted once at construction, so every temp path this instance builds shares one folder
	 * name with millisecond precision.
	 */
	private final SimpleDateFormat _sdfTempFolder = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	private final String tempProcessFolder =  _sdfTempFolder.format(new Date());
	
	private final InfoHandler _infoHandler;
	private ProcessingStatus processingstatus;
	/**
	 * Maps each ProcessingFileType to its entry; filled by buildProcessingFiles and walked by
	 * cleanUp and printInfo.
	 */
	private ProcessingFiles pf = new ProcessingFiles();
	private DmsProcessingMapper dmp;
	private DocumentBuilder _db;
	private DocumentAnalyzer _da;
	private OpenSearchProcessing _osp;
	private DocumentRelations _drs;
	private DocumentArchiver _dar;
	/**
	 * Defaults to true, so even a PDF that already has text is rebuilt through OCR unless this is
	 * turned off.
	 */
	private boolean rePDF = true;
	private boolean cleanUp = false;
	private boolean removeInput = false;
	private boolean storeDB = false;
	private boolean reImport = false;
    private boolean archive = false;
	private String user = className;
	private int idTenant = -1;
	private int userId = 99999;
	/**
	 * Copied into the stored document by storeDocument and into the result built by call().
	 */
	private int processId = -1;
	/**
	 * Tags and users are applied only to newly added documents, and only when the array is not
	 * null.
	 */
	private int[] selectedTags;
	private int[] selectedUsers;
	private int[] selectedUserGroups;
	
	/**
	 * For a reimport this is the managed document's folder, and the source is read there as "I_"
	 * plus fileIn.
	 */
	private final String filePathImport;
	private final String fileIn;
	private Path tempFolderPath;
	private Document document;
	
	////////////////////////
	//setter
	public void setArchiveDocument(boolean archive) { this.archive = archive;}
	public void setCleanUp(boolean cleanUp) {this.cleanUp = cleanUp;}
	public void setRebuildPDF(boolean rePDF) {this.rePDF = rePDF;}
	public void setReimport(boolean reimport) {this.reImport = reimport;}
	public void setRemoveInput(boolean removeInput) {this.removeInput = removeInput;}
	public void setStoreDB(boolean storeDB) {this.storeDB = storeDB;}
	public void setSelectedTags(int[] selectedTags) {this.selectedTags = selectedTags;}
	public void setSelectedUsers(int[] selectedUsers) {this.selectedUsers = selectedUsers;}
	public void setSelectedUserGroups (int[] selectedUserGroups) {this.selectedUserGroups = selectedUserGroups;}
	
	//from IPdfDocumentProcessing
	@Override
	public void setUserName(String user) {
		this.user = user;
	}
	@Override
	public String getUserName() {
		return this.user;
	}
	@Override
	public void setIdTenant(int idTenant) {
		this.idTenant  = idTenant;
		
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
		return this.userId;
	}

	@Override
	public void setProcessId(int processId) {
		this.processId = processId;
	}
	@Override
	public int getProcessId() {
		return this.processId;
	}
	//////////////////////////////
	
	public ImportProcessing(DmsProcessingMapper dmp, String filePathImport, String fileIn) throws DmsException {
		// Runs before any field is assigned, so an OnStatusChanged override sees dmp and the file
		// names still null.
		setProcessingStatus(ProcessingStatus.START);
		this.dmp = dmp;
		this.filePathImport = filePathImport;
		this.fileIn = fileIn;
		this._infoHandler = new InfoHandler(dmp, this);
		this._db = new DocumentBuilder(dmp);
		this._da = new DocumentAnalyzer();
		this._osp = new OpenSearchProcessing(dmp);
		this._drs = new DocumentRelations(dmp, this);
		this._dar = new DocumentArchiver(dmp, this);
	}
	/**
	 * Constructor for reimporting a managed document. _drs and _dar are left null, since only the
	 * branch of startProcessing taken when reImport is false uses them.
	 */
	public ImportProcessing(DmsProcessingMapper dmp, Document document) throws DmsException {
		setProcessingStatus(ProcessingStatus.START);
		this.dmp = dmp;
		String documentFolder = ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(), document);
		this.filePathImport = documentFolder;
		this.fileIn = document.getFileName();
		this.document = document;
		this._infoHandler = new InfoHandler(dmp, this);
		this._db = new DocumentBuilder(dmp);
		this._da = new DocumentAnalyzer();
		// Forced so the managed source is neither archived nor deleted, and so storeDocument
		// updates the entry instead of adding one.
		this.reImport = true;
		this._osp = new OpenSearchProcessing(dmp);
		this.archive = false;
		this.removeInput = false;
	}

	/**
	 * Every derived entry is named from the input's getName, e.g. input "scan.png" gives
	 * "scan.pdf", "scan.tiff" and "scan_thumb.png". The input is read in inputFolder: the import
	 * folder, or for a reimport the temp folder that holds the copy of the source.
	 */
	private synchronized void buildProcessingFiles(Path inputFolder) throws DmsException {
		//1.  Input Document
		pf.addProcessingFile(inputFolder, fileIn, ProcessingFileType.input);
		
		//2.  pdf (generated pdf)
		pf.addProcessingFile(tempFolderPath, pf.get(ProcessingFileType.input).getName() + ".pdf", ProcessingFileType.pdf);
		
		//3.  tiff (intermediate step for OCR)
		pf.addProcessingFile(tempFolderPath, pf.get(ProcessingFileType.input).getName() + ".tiff", ProcessingFileType.tiff);
						
		//4.  thumb (generated thumb from page 1 of pdf)
		pf.addProcessingFile(tempFolderPath, pf.get(ProcessingFileType.input).getName() + "_thumb.png", ProcessingFileType.thumb);
		
		//5.  original pdf (input might pdf or intermediate step to save original pdf from scan)
		pf.addProcessingFile(tempFolderPath, pf.get(ProcessingFileType.input).getName() + ".pdf", ProcessingFileType.pdf_backup);
		
		//6.  temp pdf (intermediate temp pdf for processing)
		pf.addProcessingFile(tempFolderPath, pf.get(ProcessingFileType.input).getName() + ".pdf", ProcessingFileType.pdf_temp);

		//7.  input source (saves full copy of input document)
		ProcessingFile processingFile = pf.get(ProcessingFileType.input);
		// Unlike the .pdf entries this keeps the full name, so for "scan.png" the temp folder
		// holds an exact copy named "scan.png".
		pf.addProcessingFile(tempFolderPath, 
						  processingFile.getName() + "." + processingFile.getFileExtension(), 
						  ProcessingFileType.input_source);
	}
	
	/**
	 * Runs the whole import: reimport or new-import setup, then startProcessing, optional debug
	 * output, input removal and temp cleanup. Any DmsException is logged, sets status ERROR and is
	 * rethrown.
	 */
	public synchronized void startImport() throws DmsException {
		try {
			// Reimport only when the document already has a database id; a document whose id is -1
			// takes the new-import path.
			if (document != null && document.getId() != -1) {
				//reimport
				if (!Files.isReadable(Paths.get(filePathImport + "/" + "I_" + fileIn))) {
					ImportProcessingLogObject iplo = new ImportProcessingLogObject();
					iplo.filePathImport     = filePathImport;
					iplo.fileIn             = "I_" + fileIn;
					throw new DmsException(39, "E", className, "startImport", null, null, iplo);
				}
				try {
					Files.createDirectories(Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder));
					tempFolderPath = Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder);
					// Copied under the plain fileIn name so that
					// buildProcessingFiles(tempFolderPath) finds it as the input entry.
					Files.copy(Paths.get(filePathImport + "/" + "I_" + fileIn), 
							   Paths.get(tempFolderPath + "/" + fileIn), 
							   StandardCopyOption.COPY_ATTRIBUTES);
					
					setProcessingStatus(ProcessingStatus.ANALYZE);	
					// Called only after tempFolderPath is set, because every derived entry is
					// placed in that folder.
					buildProcessingFiles(tempFolderPath);
				}
				catch (Exception e) {
					ImportProcessingLogObject iplo = new ImportProcessingLogObject();
					iplo.tempFolderPath = tempFolderPath + "";
					iplo.fileIn =  fileIn;
					throw new DmsException(40, "E", className, "startImport", null, e, iplo);
				}			
			}
			else {
				//0.  Input Document exist ?
				if (!Files.isReadable(Paths.get(filePathImport + "/" + fileIn))) {
					ImportProcessingLogObject iplo = new ImportProcessingLogObject();
					iplo.filePathImport     = filePathImport;
					iplo.fileIn             = fileIn + "";
					throw new DmsException(41, "E", className, "startImport", null, null, iplo);
				}	
						
				setProcessingStatus(ProcessingStatus.ANALYZE);	
				// tempFolderPath is not yet assigned here, so the derived entries get whatever it
				// holds at this point; later code passes the folder explicitly to
				// getCompletePathFile.
				buildProcessingFiles(Paths.get(filePathImport));
					
				//ist input Document in der Liste der möglichen Dokumente ?
				if (!isSupportedFileType(pf.get(ProcessingFileType.input))) {
					ImportProcessingLogObject iplo = new ImportProcessingLogObject();
					iplo.filePathImport     = filePathImport;
					iplo.fileIn             = fileIn + "";
					throw new DmsException(42, "E", className, "startImport", null, null, iplo);
				}
		
				//processing
				//SetUp Processing
				try {
					//create temp folder for current Processing
					Files.createDirectories(Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder));
					tempFolderPath = Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder);
					
					//1. copy Input to temp folder
					Files.copy(Paths.get(filePathImport + "/" + fileIn), 
							   pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input),
							   StandardCopyOption.COPY_ATTRIBUTES);
					
					//2. copy input to temp folder
					Files.copy(Paths.get(filePathImport + "/" + fileIn), 
							   pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input_source),
					   		   StandardCopyOption.COPY_ATTRIBUTES);
					
					// A fresh Document is filled by buildDocument from the temp copy; the
					// new-import path never reuses an earlier document.
					document = new Document();
					_db.buildDocument(tempFolderPath, pf.get(ProcessingFileType.input), document);
				}
				catch (Exception e) {
					ImportProcessingLogObject iplo = new ImportProcessingLogObject();
					iplo.tempFolderPath = tempFolderPath + "";
					iplo.filePathImport =  filePathImport + "";
					iplo.fileIn =  fileIn;
					throw new DmsException(43, "E", className, "startImport", null, e, iplo);
				}
			}
			
			//if all is set .. lets start the show
			startProcessing();
		
			//debug
			if (debug) { printInfo(document); }
			
			//Remove Input DOcument
			if (removeInput) { removeInput();}

			//Cleanup
			if (cleanUp)  { cleanUp();}

		}
		catch (DmsException e) {
			// Records the failure as a message before the status changes and the exception is
			// rethrown.
			_infoHandler.createMessage(e);
			setProcessingStatus(ProcessingStatus.ERROR);
			// A duplicate (63 file name, 50 hash) is already stored, so its input may go. After
			// any other failure the input stays, as nothing was stored or archived.
			if (removeInput && (e.getCode() == 63 || e.getCode() == 50)) { removeInput();}
			// The temp folder is cleared on failure as well, but only when cleanUp was requested.
			if (cleanUp)  { cleanUp();}
			throw e;
		}
		// Reached only without an exception, so after a failure the status stays ERROR.
		setProcessingStatus(ProcessingStatus.FINISH);
	}

	/**
	 * Picks a chain by input type: a PDF is analysed and either kept (it has text and rePDF is
	 * false) or rebuilt by OCR, and an image is OCRed. With storeDB set, the result is then
	 * stored, copied and indexed, and any failure during storing triggers rollback.
	 */
	private synchronized void startProcessing() throws DmsException {
		boolean hasText = false;
		
		//////////////PDF
		if (pf.get(ProcessingFileType.input).getFileExtension().equals("pdf")) {
			setProcessingStatus(ProcessingStatus.ANALYZE_PDF);				
			// The pdf entry is named from the input's base name plus ".pdf", so for "doc.pdf" it
			// carries the same file name as the input.
			_da.analyzePDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), document);
	
			setProcessingStatus(ProcessingStatus.EXTRAKT_TEXT);
			hasText = _da.hasText(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf));
			// Example: with rePDF true (the default), a PDF that has text still goes through
			// reProcessPDF.
			if (hasText && !rePDF) {						
				processPDF(document);
			}
			else {
				//rebuild PDF from Image's
				reProcessPDF(document);					
			}
		}
		//not pdf -> image
		else {
			processImage(document);
		}
		
		//Import to DB
		if (storeDB) {
			try {
				storeDocument(document);
				// Computed after storeDocument, so the folder is derived from the document as it
				// was stored.
				String documentFolder = ProcessingHelpers.getDocumentFolder((dmp.getDmsConfig().getDataFolder()), document);
				//generate folder if not exist
				if (!Files.exists(Paths.get(documentFolder))) {Files.createDirectory(Paths.get(documentFolder));}
				//reimport of managed document
				if (reImport) {
					// REPLACE_EXISTING is required here because the managed pdf and thumb already
					// exist in the document folder.
					Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), 
							   pf.getCompletePathFile(documentFolder, ProcessingFileType.pdf), 
							   StandardCopyOption.COPY_ATTRIBUTES,
							   StandardCopyOption.REPLACE_EXISTING);
					Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb), 
							   pf.getCompletePathFile(documentFolder, ProcessingFileType.thumb), 
							   StandardCopyOption.COPY_ATTRIBUTES,
							   StandardCopyOption.REPLACE_EXISTING);
					
					//reindex
					_osp.reindexOsDocument(document);
				}
				//new document added
				else  {
					//copy source document
					Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input_source), 
							   pf.getCompletePathFile(documentFolder, ProcessingFileType.input_source), 
					   		   StandardCopyOption.COPY_ATTRIBUTES);

					//put pdf and thumb in a subfolder
					Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), 
							   pf.getCompletePathFile(documentFolder, ProcessingFileType.pdf), 
							   StandardCopyOption.COPY_ATTRIBUTES);
				
					// Without REPLACE_EXISTING, an existing target fails the copy, which lands in
					// the generic catch, rolls back and raises code 44.
					Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb), 
							   pf.getCompletePathFile(documentFolder, ProcessingFileType.thumb), 
							   StandardCopyOption.COPY_ATTRIBUTES);

					//apply tags
					if (selectedTags != null) {setProcessingStatus(ProcessingStatus.ADD_TAGS);_drs.applyTags(document.getId(), selectedTags);}
					
			
					//apply users
					if (selectedUsers != null) {setProcessingStatus(ProcessingStatus.ADD_USERS);_drs.applyUsers(document.getId(), selectedUsers);}
					
					//index
					_osp.reindexOsDocument(document);
					
                    //archive input document
                    if (archive) {setProcessingStatus(ProcessingStatus.ZIP_INPUT_DOCUMENT);_dar.archiveInputDocument(document, filePathImport);}
		       	}
				
			}
			catch (DmsException e) {
				// The DmsException is rethrown unchanged so its code reaches startImport, where
				// codes 63 and 50 govern input removal.
				rollback();
				throw e;
			}
			catch (Exception e) {
				rollback();
				throw new DmsException(44, "E", className, "startProcessing", null, e, document);	
			}
		}
	}
	
	/**
	 * Undoes a new import by deleting the database entry and then the search index entry. A
	 * reimport returns at once, so the previously stored document survives a failed update.
	 */
	private synchronized void rollback() throws DmsException {
		if (reImport) { return; }
		//delete db document
		try {
			dmp.getDocumentsDB().deleteEntityById(document.getId());
		}
		catch (Exception e) {
			throw new DmsException(45, "E", className, "rollback", null, e, document);	
		}
		
		//delete os document
		if (document.getId() != -1) {
			// The index entry is keyed by the id as a string, and the delete is skipped when no id
			// was assigned.
			_osp.deleteOsDocument(document.getId() + "");
		}
	}
	
	/**
	 * Rebuilds a PDF by rasterising it to TIFF and running OCR back into the pdf entry. The result
	 * is then rescaled against a backup of the page geometry before hashes, size and text are
	 * taken.
	 */
	private void reProcessPDF(Document document) throws DmsException {
		//1. get hash of file
		setProcessingStatus(ProcessingStatus.FILE_HASH);
		// The file hash is taken first, before any step of this chain writes a file.
		_da.generateFileHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input), document);
		
		//2.  Copy input.pdf_Backup
		setProcessingStatus(ProcessingStatus.GENERATE_BACKUP);
		try {
			// The backup is taken before OCR overwrites the pdf entry; scalePdfToOriginalPdf reads
			// it in step 8.
			Files.copy(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), 
					   pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup), 
					   StandardCopyOption.COPY_ATTRIBUTES);
		}
		catch (Exception e) {
			ImportProcessingLogObject iplo = new ImportProcessingLogObject();
			iplo.tempFolderPath = tempFolderPath + "";
			throw new DmsException(46, "E", className, "reProcessPDF", null, e, iplo);
		}
		
		//3. build intermediate tiff
		setProcessingStatus(ProcessingStatus.BUILD_TIFF);
		// Resolution comes from the Tesseract configuration; the content hash in step 9 is
		// computed from this TIFF.
		_db.convertPdfToTiff(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), 
							 pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), 
							 dmp.getTesseractConfig().getPDFToTiffDPI());

		//5. OCR
		setProcessingStatus(ProcessingStatus.OCR);	
		_db.doOCR(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf));

		//6. extrakt PDFINFO
		setProcessingStatus(ProcessingStatus.ANALYZE_PDF);
		// Analysed again because the OCR output replaced the PDF that startProcessing analysed.
		_da.analyzePDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), document);
		
		//7. Build Document Thumb
		setProcessingStatus(ProcessingStatus.BUILD_THUMB);
		_db.buildThumbFromPDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), 
							  pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb));
		
		//8.  Build pdf scaled to the original pdf from backup
		setProcessingStatus(ProcessingStatus.BUILD_PDF);
		_db.scalePdfToOriginalPdf(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup), 
				  				  pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf),
				  				  pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_temp),
				  				  true);
		
		//9.  get hash from content
		setProcessingStatus(ProcessingStatus.CONTENT_HASH);
		_da.generateContentHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), document);

		//10. size
		setProcessingStatus(ProcessingStatus.CALC_FILESIZE);
		_da.generateFileSize(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf),  document);
		
		//11.  extract text from PDF
		setProcessingStatus(ProcessingStatus.EXTRAKT_TEXT);
		setFirstLines(document);
	}
	
	/**
	 * OCRs the input image straight into the pdf entry, then derives the TIFF, thumb, hashes, size
	 * and first lines from the result.
	 */
	private void processImage(Document document) throws DmsException {
		//4. OCR
		setProcessingStatus(ProcessingStatus.OCR);	
		Object object = new Object();
		synchronized (object) {
			_db.doOCR(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input), 
					  pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf));
		}
		
		//5. extrakt PDFINFO
		setProcessingStatus(ProcessingStatus.ANALYZE_PDF);				
		_da.analyzePDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), document);
		
		//6. Convert PDF to TIFF
		setProcessingStatus(ProcessingStatus.BUILD_TIFF);
		// A TIFF input is not converted: "scan.tiff" already has the tiff entry's name,
		// "scan.tiff", so the content hash reads the input itself.
		if (!pf.get(ProcessingFileType.input).getFileExtension().equals("tiff")) {
			_db.convertPdfToTiff(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf),
								 pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff),
								 dmp.getTesseractConfig().getPDFToTiffDPI(), 
								 10);
		}
		
		//7. Build Document Thumb
		setProcessingStatus(ProcessingStatus.BUILD_THUMB);
		_db.buildThumbFromPDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf),
							  pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb));
		
		//8. get hash from file
		setProcessingStatus(ProcessingStatus.FILE_HASH);
		_da.generateFileHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input), document);
		
		//9. get hash from content
		setProcessingStatus(ProcessingStatus.CONTENT_HASH);
		_da.generateContentHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), document);
		
		//10. size
		setProcessingStatus(ProcessingStatus.CALC_FILESIZE);
		_da.generateFileSize(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), document);
		
		//11.  extract text from PDF
		setProcessingStatus(ProcessingStatus.EXTRAKT_TEXT);
		setFirstLines(document);
	}

	/**
	 * Keeps a PDF that already has text without OCR; it only derives the TIFF, thumb, hashes, size
	 * and first lines.
	 */
	private synchronized void processPDF(Document document) throws DmsException {
		//6. Convert PDF to TIFF
		setProcessingStatus(ProcessingStatus.BUILD_TIFF);
		// The TIFF is rendered from the input entry, while the thumb and size below use the pdf
		// entry.
		_db.convertPdfToTiff(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input), 
							 pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), 
							 dmp.getTesseractConfig().getPDFToTiffDPI(), 
							 20);
		
		//7. Build Document Thumb
		setProcessingStatus(ProcessingStatus.BUILD_THUMB);
		_db.buildThumbFromPDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf),
							  pf.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb));
		
		//8. get hash from file
		setProcessingStatus(ProcessingStatus.FILE_HASH);
		_da.generateFileHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.input), document);
		
		//9. get hash from content
		setProcessingStatus(ProcessingStatus.CONTENT_HASH);
		_da.generateContentHash(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.tiff), document);
		
		//10. size
		setProcessingStatus(ProcessingStatus.CALC_FILESIZE);
		_da.generateFileSize(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf), document);
		
		//11.  extract text from PDF
		setProcessingStatus(ProcessingStatus.EXTRAKT_TEXT);
		setFirstLines(document);
	}
	
	/**
	 * Extracts the PDF text, splits it with ModelProcessing and caps the result at 5000
	 * characters; e.g. a 12000-character result keeps characters 0 to 4999. Null or empty text
	 * leaves firstLines unchanged.
	 */
	private synchronized void setFirstLines(Document document) throws DmsException {
		String tempText = _db.extraktTextFromPDF(pf.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf));
		if (tempText != null && tempText.length() > 0) {
			String splitText = ModelProcessing.getSplittedText(tempText);
			if (splitText != null && splitText.length() > 5000) {
				document.setFirstLines(splitText.substring(0, 5000));
			}
			else {
				document.setFirstLines(splitText);
			}
		}
	}
	
	/**
	 * Deletes every entry resolved in the temp folder and marks it as absent, then deletes the
	 * folder itself. Errors are swallowed, so a failure before the folder existed, or a leftover
	 * file that keeps the folder from being deleted, does not stop the caller.
	 */
	private synchronized void cleanUp() throws DmsException {
		Set<ProcessingFileType> keys =  pf.getProcessingFiles().keySet();
		for (ProcessingFileType key : keys) {
			try {
				Path pathToDelete = pf.getCompletePathFile(tempFolderPath, key);
			    if (pathToDelete != null && Files.exists(pathToDelete)) {
			    	Files.delete(pathToDelete);
			    	pf.get(key).setExist(false);
			    }
			}
			catch (Exception e) {} //Nothing to do
		}
		try {
			Files.delete(tempFolderPath);
		}
		catch (Exception e) {} //Nothing to do
	}
	
	/**
	 * Deletes the original in the import folder; a file that is already gone is not an error,
	 * while a delete failure raises code 64.
	 */
	private synchronized void removeInput() throws DmsException {
		try {
			Path inputFileToRemove = Paths.get(filePathImport, fileIn);
			if (inputFileToRemove != null && Files.exists(inputFileToRemove)) {
				Files.delete(inputFileToRemove);
			}
		}
		catch (Exception e) {
			ImportProcessingLogObject iplo = new ImportProcessingLogObject();
			iplo.tempFolderPath = tempFolderPath + "";
			iplo.fileIn = fileIn;
			throw new DmsException(64, "E", className, "removeInput", null, e, iplo);
		}
	}
	
	//from IPdfDocumentProcessing
	@Override
	public String getProcessingName() {
		return className;
	}
	
	/**
	 * Accepts only the exact lower-case extensions pdf, tiff, png and jpg; a null or empty
	 * extension is rejected.
	 */
	private synchronized boolean isSupportedFileType(ProcessingFile processingFile) {
		String temp = processingFile.getFileExtension();
		if (temp == null ||temp.length() == 0) { return false;}
		if (temp.equals("pdf")) {return true;}
		if (temp.equals("tiff")) {return true;}
		if (temp.equals("png")) {return true;}
		if (temp.equals("jpg")) {return true;}
		return false;
	}
	
	/**
	 * Debug dump to standard output of each processing entry and the final document.
	 */
	private void printInfo(Document document) {
		Set<ProcessingFileType> keys = pf.getProcessingFiles().keySet();
		for (ProcessingFileType key : keys) {
			System.out.println(key + "->" + pf.get(key));
		}
		System.out.println(document);
	}
	
	/**
	 * Never null after construction, because both constructors set START first.
	 */
	public synchronized String getProcessingStatus() {
		return this.processingstatus.getDescription();
	}
	/**
	 * Stores the status, then calls the hook under the same instance lock.
	 */
	public synchronized void setProcessingStatus(ProcessingStatus processingStatus) {
		this.processingstatus = processingStatus;
		OnStatusChanged(this.processingstatus);
	}
	/**
	 * Hook for subclasses; it is also called from the constructors before the fields are set.
	 */
	protected void OnStatusChanged(ProcessingStatus ps) {
		//do nothing - override to react on status changes
	}
	
	/**
	 * Runs startImport, and only after it succeeds logs info message 62 and wraps the document
	 * with the import type and processId; an exception skips all of this.
	 */
	@Override
	public synchronized DocumentProcessing call() throws DmsException {
		startImport();
		DmsException dmsInfo = new DmsException(62, "I", className, "call", null, null, document);
		_infoHandler.createMessage(dmsInfo);
		DocumentProcessing dp = new DocumentProcessing();
		dp.setProcessingType(processingType);
		dp.setProcessId(this.processId);
		dp.setReturn(document);
		return dp;
	}
	
	/**
	 * Sets the process id, then either updates an existing entry (reimport) or adds a new one
	 * after duplicate checks. A reimport document with id -1 is silently not written.
	 */
	private synchronized void storeDocument(Document document) throws DmsException {
		//Prozess ID
		document.setProcessId(processId);
		if (reImport) {
			if (document.getId() != -1) {
				try {
					document.setGeaendertAm(new Date());
					// With the default user name this becomes "ImportProcessing.reImport".
					document.setGeaendertVon(user + ".reImport");
					dmp.getDocumentsDB().updateEntity(document, true);
					DmsException dmsInfo = new DmsException(60, "I", className, "storeDocument", null, null, document);
					_infoHandler.createMessage(dmsInfo);
				}
				catch (Exception e) {
					throw new DmsException(52, "E", className, "storeDocument", null, e, document);	
				}
			}
		}
		else {
			boolean process = true;
			Document documentExists = null;
			
			//Dublicate Filename Check
			if (process) {
				// The file-name check runs before the hash check, so a document that matches on
				// both raises code 63.
				documentExists = checkDocumentExistsFileName(document);
				if (process && documentExists != null) {
					// Warning carrying both the stored match and the new document; startImport
					// still removes the input for this code.
					throw new DmsException(63, "W", className, "storeDocument", "Dublicate FileName detected", null, new Document[] {documentExists, document});
				}
			}
			
			//Dublicate Hashvalue Check
			if (process) {
				documentExists = checkDocumentExistsMD5Hash(document);
				if (process && documentExists != null) {
					throw new DmsException(50, "W", className, "storeDocument", "Dublicate MD5 Hash detected", null, new Document[] {documentExists, document});
				}
			}
			
			//Import
			if (process) {
				try {
					// Both flags are set before addEntity, so the stored row is marked analysed
					// and imported.
					document.setObjectStatusType(DocumentStatusType.ANALYZED, true);
					document.setObjectStatusType(DocumentStatusType.IMPORTED, true);
					dmp.getDocumentsDB().addEntity(document);
					DmsException dmsInfo = new DmsException(61, "I", className, "storeDocument", null, null, document);
					_infoHandler.createMessage(dmsInfo);
				}
				catch (Exception e) {
					throw new DmsException(51, "E", className, "storeDocument", null, e, document);	
				}
			}
		}
	}

	/**
	 * Looks up documents by original file name and returns the first result of the query, or null
	 * when there is none; query failures raise code 54.
	 */
	private synchronized Document checkDocumentExistsFileName(Document document) throws DmsException {
		DocumentFilterClass dfc = new DocumentFilterClass();
		dfc.setOriginFileName(document.getOriginFileName());
		try {
			List<Document> lstDocuments = dmp.getDocumentsDB().getEntities(0L, 10L, null, dfc);
			if (lstDocuments == null || lstDocuments.size()== 0) {
				return null;
			}
			else {
				return lstDocuments.get(0);
			}	
		}
		catch (Exception e) {
			throw new DmsException(54, "E", className, "checkDocumentExistsFileName", null, e, document);	
		}
	}
	
	/**
	 * Same lookup keyed by the file hash from generateFileHash; failures raise code 53.
	 */
	private synchronized Document checkDocumentExistsMD5Hash(Document document) throws DmsException {
		DocumentFilterClass dfc = new DocumentFilterClass();
		dfc.setHashValueFile(document.getHashValueFile());
		try {
			List<Document> lstDocuments = dmp.getDocumentsDB().getEntities(0L, 10L, null, dfc);
			if (lstDocuments == null || lstDocuments.size()== 0) {
				return null;
			}
			else {
				return lstDocuments.get(0);
			}	
		}
		catch (Exception e) {
			throw new DmsException(53, "E", className, "checkDocumentExistsMD5Hash", null, e, document);	
		}
	}
}
