/*
 * Restores an archived document so that it becomes the current version, keeping the current
 * version as an archived copy. startRestore first checks that the source document has ARCHIVED
 * status and that its file can be read. It then finds the one current document (not archived, not
 * deleted) with the same origin file name and backs up both PDF/thumbnail pairs into a
 * per-instance temp folder. Next it copies the current files to archive names and writes the
 * restored files over the current names. Finally it inserts a new entity as the next version,
 * marks the old current one archived and updates the search index. call() runs this and returns
 * both documents; each error is reported through the InfoHandler before being rethrown.
 */
package org.jalbevio.dms.processing.pdf;

import de.dalretra.entity.types.IStatusType;

import java.io.File;
import java.io.IOException;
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
import org.jalbevio.dms.loghelpers.RestoreProcessingLogObject;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.files.ProcessingFileType;
import org.jalbevio.dms.processing.files.ProcessingFiles;

/**
 * Each instance holds one restore run's state (file maps, temp folder, resulting documents), so it
 * is built for a single call of startRestore.
 */
public class RestoreProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing {

private static final long serialVersionUID = 1L;
private static final String className =  "RestoreProcessing";
private final static ProcessingType processingType = ProcessingType.RESTORE_DOCUMENT;


private final SimpleDateFormat _sdfTempFolder = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
/**
 * Fixed at construction, so every file this run backs up lands in one folder named after the
 * creation time down to milliseconds; two instances created in the same millisecond would share
 * it.
 */
private final String tempProcessFolder = _sdfTempFolder.format(new Date());
private DmsProcessingMapper dmp;
private Document documentToRestore;
private Document documentToArchive;

private Document documentNew;

/**
 * Maps each file role of the document being restored to its path; filled by buildRestoringFiles.
 */
private ProcessingFiles pfRestore = new ProcessingFiles();
/**
 * Maps each file role of the current document to its path; filled by buildArchivingFiles once that
 * document is found.
 */
private ProcessingFiles pfArchive = new ProcessingFiles();
private final InfoHandler _infoHandler;
private ProcessingStatus processingstatus;
private OpenSearchProcessing _osp;

/**
 * Defaults to false, so the temp folder and its backups are kept unless setCleanUp(true) is called
 * before the restore.
 */
private boolean cleanUp = false;

private Path tempFolderPath;

/**
 * Written into GeaendertVon of both changed documents; overwritten by setUserName.
 */
private String user =  "RestoreProcessing";
/**
 * -1 leaves the tenant out of the lookup filter, so the current document is searched across all
 * tenants.
 */
private int idTenant = -1;
private int userId = 99999;
private int processId = -1;

/**
 * Rejects a null source or one whose id is -1 with code 320; dmp is used as given to build the
 * search and info helpers.
 */
public RestoreProcessing(DmsProcessingMapper dmp, Document documentToRestore) throws DmsException {
	if (documentToRestore==null || documentToRestore.getId()==-1) {
		throw new DmsException(320, "E", className, className, "No source document provided.");
	}	
	this.dmp = dmp;
	this._osp = new OpenSearchProcessing(dmp);
	this._infoHandler = new InfoHandler(dmp, this);
	this.documentToRestore = documentToRestore;
}

public void startRestore() throws DmsException {
	setProcessingStatus(ProcessingStatus.PROCESS_UNARCHIVE);
	try {
		if (!documentToRestore.hasObjectStatusTypes(new IStatusType[] {DocumentStatusType.ARCHIVED}))
			throw new DmsException(321, "E", className, "startRestore", null, null, documentToRestore);
		String filePathImport = ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(), documentToRestore);
		String fileIn = documentToRestore.getFileName();
		// The path is built by plain "/" concatenation of the document folder and stored file
		// name; an unreadable file is reported as 322 with both parts.
		if (!Files.isReadable(Paths.get(filePathImport + "/" + fileIn))) {
			RestoreProcessingLogObject rplo = new RestoreProcessingLogObject();
			rplo.filePathImport = filePathImport;
			rplo.fileIn = fileIn;
			throw new DmsException(322, "E", className, "startRestore", null, null, rplo);
		}
		setProcessingStatus(ProcessingStatus.ANALYZE);
		// Runs before the temp folder exists; only the path map is built here, no file is touched
		// yet.
		buildRestoringFiles(filePathImport, fileIn);
		try {
			Files.createDirectories(Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder));
			tempFolderPath = Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder);
		} catch (Exception e) {
			RestoreProcessingLogObject rplo = new RestoreProcessingLogObject();
			rplo.tempFolderPath = dmp.getDmsConfig().getTempFolder();
			rplo.tempProcessFolder = tempProcessFolder;
			throw new DmsException(323, "E", className, "startRestore", null, e, rplo);
		}		
		
		//Find documentToArchive
		DocumentFilterClass dfc = new DocumentFilterClass();
		// The tenant condition is added only when setIdTenant was called with a value other than
		// -1.
		if(idTenant != -1)
				dfc.setIdTenant(idTenant);
		dfc.setOriginFileName(documentToRestore.getOriginFileName());
		dfc.setObjectStatusType(DocumentStatusType.ARCHIVED, false);
		dfc.setObjectStatusType(DocumentStatusType.DELETED, false);
		try {
			// An empty result makes get(0) throw, and the 324 thrown for more than one match is
			// caught by the same handler, so both cases surface as 329 carrying the filter.
			List <Document> lstDocuments = dmp.getDocumentsDB().getEntities(-1L, -1L,"", dfc);
			if(lstDocuments.size() > 1)
				throw new DmsException(324, "E", className, "startRestore", null);
			documentToArchive = lstDocuments.get(0);
		} catch (Exception e) {
			throw new DmsException(329, "E", className, "startRestore", null, e, dfc);
		} 
		String fileFolder = ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(), documentToArchive);
		buildArchivingFiles(fileFolder, documentToArchive.getFileName());
		
		try {
			//Backup Origin										
			setProcessingStatus(ProcessingStatus.MOVE_DOCUMENT);
			// All four copies go into the temp folder before anything in the data folder is
			// overwritten, so the original current files and restored files survive there if a
			// later step fails.
			Files.copy(pfRestore.getCompletePathFile(filePathImport, ProcessingFileType.pdf), pfRestore.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup),StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			Files.copy(pfRestore.getCompletePathFile(filePathImport, ProcessingFileType.thumb), pfRestore.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb_backup),StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			//Backup Target in case of error													
			Files.copy(pfArchive.getCompletePathFile(fileFolder, ProcessingFileType.pdf), pfArchive.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_archive),StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);			
			Files.copy(pfArchive.getCompletePathFile(fileFolder, ProcessingFileType.thumb), pfArchive.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb_archive),StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);	
			
			} catch (Exception e) {
			throw new DmsException(325, "E", className, "startRestore", null, e);
		}
		
		
		//Create new document version
		try {
			// Reloaded from the database rather than taken from documentToRestore, so the
			// in-memory source object is left unchanged by the edits below.
			documentNew = dmp.getDocumentsDB().getEntityById(documentToRestore.getId());
		} catch (Exception e) {
			throw new DmsException(330, "E", className, "startRestore", null, e, documentToRestore);
		}
		// Id -1 is the value the constructor treats as having no id; the reloaded copy is then
		// stored through addEntity as a separate entity.
		documentNew.setId(-1);
		documentNew.setGeaendertAm(new Date());
		documentNew.setGeaendertVon(user);
		// Numbered after the current document, not the restored one: current version 3 gives the
		// new entity version 4.
		documentNew.setVersion((documentToArchive.getVersion() + 1));
		documentNew.setObjectStatusType(DocumentStatusType.ARCHIVED, false);
		documentNew.setObjectStatusType(DocumentStatusType.DELETED, false);		
		// The new entity takes over the current file name because the restored content is copied
		// under exactly that name below.
		documentNew.setFileName(documentToArchive.getFileName());
		documentNew.setDocName(documentToArchive.getDocName());
		//Change documentToArchive	
		documentToArchive.setFileName(pfArchive.get(ProcessingFileType.pdf_archive).getFileName());
		documentToArchive.setDocName(pfArchive.get(ProcessingFileType.pdf_archive).getName());
		documentToArchive.setObjectStatusType(DocumentStatusType.ARCHIVED, true);
		// Both documents share one change timestamp and user, taken from the new entity.
		documentToArchive.setGeaendertAm(documentNew.getGeaendertAm());
		documentToArchive.setGeaendertVon(documentNew.getGeaendertVon());
	
		try {
			//Reorder files
			Files.copy(pfArchive.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_archive) , pfArchive.getCompletePathFile(fileFolder, ProcessingFileType.pdf_archive),StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);			
			Files.copy(pfArchive.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb_archive), pfArchive.getCompletePathFile(fileFolder, ProcessingFileType.thumb_archive),StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);			
			Files.copy(pfRestore.getCompletePathFile(tempFolderPath, ProcessingFileType.pdf_backup), pfArchive.getCompletePathFile(fileFolder, ProcessingFileType.pdf),StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			Files.copy(pfRestore.getCompletePathFile(tempFolderPath, ProcessingFileType.thumb_backup), pfArchive.getCompletePathFile(fileFolder, ProcessingFileType.thumb),StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new DmsException(326, "E", className, "startRestore", null, e);
		}
		
		try {
			setProcessingStatus(ProcessingStatus.UPDATE_DOCUMENT_ENTITIES);
			// The new version is stored and indexed before the old one is changed; a failure here
			// (327) leaves the files already rearranged.
			dmp.getDocumentsDB().addEntity(documentNew);
			_osp.reindexOsDocument(documentNew);
			DmsException dmsInfo = new DmsException(333, "I", className, "startRestore", null, null, documentNew);
			_infoHandler.createMessage(dmsInfo);
		} catch (Exception e) {
			throw new DmsException(327, "E", className, "startRestore", null, e);
		}		
		try {			
			// Marks the former current document archived in the database and search index; failure
			// is reported as 328.
			dmp.getDocumentsDB().updateEntity(documentToArchive, true);
			_osp.updateDocument(documentToArchive);
			DmsException dmsInfo = new DmsException(334, "I", className, "startRestore", null, null, documentToArchive);
			_infoHandler.createMessage(dmsInfo);
		} catch (Exception e) {
			throw new DmsException(328, "E", className, "startRestore", null, e);
		}
		
		if(cleanUp) {
			cleanUp();
		}
	} catch (DmsException e) {
		_infoHandler.createMessage(e);
		throw new DmsException(e);
	}

}

/**
 * pdf and pdf_backup, and thumb and thumb_backup, get identical names; they differ only by the
 * folder passed to getCompletePathFile (import folder versus temp folder). Thumbnail names are the
 * input name plus "_thumb.png".
 */
private void buildRestoringFiles(String filePathImport, String fileIn) throws DmsException {
	pfRestore.addProcessingFile(Paths.get(filePathImport), fileIn, ProcessingFileType.input);		
	pfRestore.addProcessingFile(Paths.get(filePathImport), pfRestore.get(ProcessingFileType.input).getName() + "_thumb.png", ProcessingFileType.thumb);
	pfRestore.addProcessingFile(Paths.get(filePathImport), pfRestore.get(ProcessingFileType.input).getName() + "_thumb.png", ProcessingFileType.thumb_backup);					
	pfRestore.addProcessingFile(Paths.get(filePathImport), pfRestore.get(ProcessingFileType.input).getName() + ".pdf", ProcessingFileType.pdf);
	pfRestore.addProcessingFile(Paths.get(filePathImport), pfRestore.get(ProcessingFileType.input).getName() + ".pdf", ProcessingFileType.pdf_backup);
}

/**
 * pdf_archive and thumb_archive use the bare input name while pdf and thumb add ".pdf" and
 * "_thumb.png", so the archived copies are stored under names distinct from the current files in
 * the same folder.
 */
private void buildArchivingFiles(String filePathImport, String fileIn) throws DmsException {
	pfArchive.addProcessingFile(Paths.get(filePathImport), fileIn, ProcessingFileType.input);		
	pfArchive.addProcessingFile(Paths.get(filePathImport), pfArchive.get(ProcessingFileType.input).getName(), ProcessingFileType.pdf_archive);		
	pfArchive.addProcessingFile(Paths.get(filePathImport), pfArchive.get(ProcessingFileType.input).getName(), ProcessingFileType.thumb_archive);		
	pfArchive.addProcessingFile(Paths.get(filePathImport), pfArchive.get(ProcessingFileType.input).getName() + ".pdf", ProcessingFileType.pdf);
	pfArchive.addProcessingFile(Paths.get(filePathImport), pfArchive.get(ProcessingFileType.input).getName() + "_thumb.png", ProcessingFileType.thumb);					
}

/**
 * Deletes each entry directly inside the temp folder, then the folder itself; any delete that
 * fails is skipped silently.
 */
private synchronized void cleanUp() throws DmsException {
	File[] files = new File(tempFolderPath.toString()).listFiles();
	//If this pathname does not denote a directory, then listFiles() returns null. 			
	for (File file : files) {
		try {
			Files.delete(Path.of(file.getAbsoluteFile().toString()));
		} catch (IOException e) {
			//Files that cannot be deleted are left in place
		}
	}
	try {
		Files.delete(tempFolderPath);	
	} catch (Exception e) {
		//A folder that cannot be deleted is left in place
	}			
}

/**
 * Writes every restore file mapping and the given document to standard output.
 */
private void printInfo(Document document) {
	Set<ProcessingFileType> keys = pfRestore.getProcessingFiles().keySet();		
	for (ProcessingFileType key: keys) {		
		System.out.println(key+"->" + pfRestore.getProcessingFiles().get(key));
	}				
	System.out.println(document);
}

public void setCleanUp(boolean cleanUp) {
	this.cleanUp = cleanUp;
}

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
	return idTenant;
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
 * processingstatus stays null until setProcessingStatus is first called, so this is meant to be
 * read only after startRestore has begun.
 */
public synchronized String getProcessingStatus() {			
	return processingstatus.getDescription();
}

/**
 * Stores the status and fires the hook while holding the instance lock, so a reader never sees a
 * status whose hook has not run.
 */
public synchronized void setProcessingStatus(ProcessingStatus processingStatus) {	
	this.processingstatus = processingStatus;
	OnStatusChanged(processingStatus);
}

/**
 * Empty hook that subclasses can override to observe each status change of startRestore.
 */
protected void OnStatusChanged(ProcessingStatus processingStatus) {		
};

/**
 * Returns the archived former version first and the newly created version second; if startRestore
 * throws, no result or 233 info message is produced.
 */
@Override
public DocumentProcessing call() throws DmsException {
	startRestore();
	DmsException dmsInfo = new DmsException(233, "I", className, "call", null,null, documentNew);
	_infoHandler.createMessage(dmsInfo);
	DocumentProcessing dp = new DocumentProcessing(); 
	dp.setProcessingType(RestoreProcessing.processingType);
	dp.setProcessId(processId);
	dp.setReturn(new Document[] {documentToArchive, documentNew});
	return dp;
}

}
