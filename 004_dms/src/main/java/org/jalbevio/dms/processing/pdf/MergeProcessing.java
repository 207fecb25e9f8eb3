/*
 * Merges the stored PDFs of several documents into one PDF, imports it as a new document and links
 * it to each source document. startMerge creates a private temp folder, finds each source PDF
 * under the data folder and copies it there, then appends the pages of every copy, in list order,
 * to a new PDFBox document. It saves the result under a generated name, runs ImportProcessing on
 * it and records a DOCUMENT_TO_DOCUMENT_MERGED relation per source. Afterwards it may delete the
 * temp folder and posts an info message. call() wraps startMerge for executor use, and status
 * events, including those raised by the nested import, go through the overridable OnStatusChanged
 * hook.
 */
package org.jalbevio.dms.processing.pdf;

import de.dalretra.entity.types.RecordStatusType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.loghelpers.MergeProcessingLogObject;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.files.ProcessingFile;
import org.jalbevio.dms.processing.files.ProcessingFileType;
import org.jalbevio.dms.processing.files.ProcessingFiles;
import org.jalbevio.dms.processing.imports.ImportProcessing;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

/**
 * One instance serves one merge: the temp folder name and the document list are fixed when it is
 * built, and mergedDocument is overwritten by each run.
 */
public class MergeProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing {
	private static final long serialVersionUID = 1L;
	
	// Constants
	private final SimpleDateFormat _sdfTempFolder = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	/**
	 * Gives a 14-digit timestamp down to seconds, used only inside the merged file name.
	 */
	private final SimpleDateFormat _sdfDocname = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Each instance gets its own temp subfolder named by its creation time down to milliseconds,
	 * in the form yyyyMMdd_HHmmss_SSS, followed by "_" and a random UUID.
	 */
	private final String tempProcessFolder = _sdfTempFolder.format(new Date()) + "_" + UUID.randomUUID();
	private static final String className = "MergeProcessing";
	private final static ProcessingType processingType = ProcessingType.MERGE_DOCUMENT;
	
	// Variables
	private DmsProcessingMapper dmp;
	/**
	 * Holds its own copy of the caller's list. The order sets the page order, and the first
	 * element supplies the output name.
	 */
	private List<Document> documentsToMerge = new LinkedList<Document>();
	private Document mergedDocument;
	/**
	 * Builds the ProcessingFile entries and resolves their target paths inside the temp folder.
	 */
	private ProcessingFiles pf = new ProcessingFiles();
	private final InfoHandler _infoHandler;
	/**
	 * Only setProcessingStatus writes this field. Direct OnStatusChanged calls fire events without
	 * changing what getProcessingStatus returns.
	 */
	private ProcessingStatus processingstatus;
	
	// Properties
	private Path tempFolderPath;
	/**
	 * Written as the PDF author and creator and passed to the import as the user name.
	 */
	private String user = className;
	private int idTenant = -1;
	private int userId = 99999;
	private int processId = -1;
	/**
	 * While false, the temp folder and its copies stay on disk after the merge.
	 */
	private boolean cleanUp = false;
	
	
	public MergeProcessing(DmsProcessingMapper dmp, List<Document> documentsToMerge) throws DmsException {
		// A null or empty list is rejected with code 300 before any field is set.
		if(documentsToMerge == null || documentsToMerge.size() == 0) throw new DmsException(300, "E", className, "MergeProcessing", "No documents provided.");
		this.dmp = dmp;
		this.documentsToMerge.addAll(documentsToMerge); 
		_infoHandler = new InfoHandler(this.dmp, this);
	}
	
	/**
	 * Merges all documents into one PDF, imports it and relates it to its source documents.
	 * @throws DmsException
	 */
	public void startMerge() throws DmsException {
		// Step 1: getting temp directory
		try {
			// createDirectories does not fail if the folder already exists. tempFolderPath is set
			// only after it succeeds, so on failure the log object gets the text "null".
			Files.createDirectories(Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder));
			tempFolderPath = Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder);
		} catch (Exception e) {
			MergeProcessingLogObject mplo = new MergeProcessingLogObject();
			mplo.tempFolderPath = tempFolderPath + "";
			throw new DmsException(302, "E", className, "startMerge", null, e, mplo);
		}
		
		// Step 2: finding all pdf files to copy to tempfolder;
		
		this.OnStatusChanged(ProcessingStatus.ANALYZE);
		mergedDocument = new Document();
		String temp = _sdfDocname.format(new Date());
		// For a first document named "inv42" this gives M_ followed by the 14-digit timestamp,
		// then "_inv42.pdf".
		mergedDocument.setFileName("M_"+temp+"_" +documentsToMerge.get(0).getDocName() +".pdf");
	
		List<ProcessingFile> lstProcessingFiles = new LinkedList<ProcessingFile>();
		for(int i=0;i< documentsToMerge.size();i++) {
			
			Document document = documentsToMerge.get(i);
			String folder = ProcessingHelpers.getDocumentFolder(this.dmp.getDmsConfig().getDataFolder(), document);
			ProcessingFile processingFile = pf.buildProcessingFile(Paths.get(folder), document.getDocName() + ".pdf", ProcessingFileType.pdf);
			// A document whose PDF is missing is skipped here, but addRelations still links every
			// document in the list.
			if(processingFile.isExist() == true) {
				processingFile.setFolder(folder);
				lstProcessingFiles.add(processingFile);
			}
			
		}
		
		// Step 3: copy complete files to tempfolder;
		
		try {
			for(int i=0;i<lstProcessingFiles.size();i++) {
				ProcessingFile processingFile = lstProcessingFiles.get(i);
				// Copies keep their file name and attributes. Without REPLACE_EXISTING, a name
				// that is already present in the temp folder throws, and this is reported as code
				// 302.
				Files.copy(Paths.get(processingFile.getFolder() + "/" + processingFile.getFileName()), pf.getCompletePathFile(tempFolderPath, processingFile),StandardCopyOption.COPY_ATTRIBUTES);
			}
		} catch (Exception e1) {
			throw new DmsException(302, "E", className, "startMerge", null, e1);
		}
		
		// Step 4: merging pdf's
		
		PDDocument outputPdf = new PDDocument();
		// Source documents stay open until the output is saved, because imported pages can still
		// read resources from them.
		List<PDDocument> openPdfDocuments = new LinkedList<PDDocument>();
		try {
			for(int i=0;i<lstProcessingFiles.size();i++) {
					ProcessingFile processingFile = lstProcessingFiles.get(i);
					// Fired once per PDF, before that PDF is loaded.
					this.OnStatusChanged(ProcessingStatus.ADD_PDF);
					//Load PDF
					PDDocument pdfDocument = PDDocument.load(pf.getCompletePathFile(tempFolderPath, processingFile).toFile());
					openPdfDocuments.add(pdfDocument);
					//get pages from pdf 
					PDPageTree pdfDocumentPageTree = pdfDocument.getDocumentCatalog().getPages();
					Iterator<PDPage> iterator = pdfDocumentPageTree.iterator();
					while (iterator.hasNext()) {
							PDPage page = iterator.next();
							//add pages to outputPdf
							outputPdf.importPage(page);
					}
				}
			// These are written to the PDF's document information dictionary.
			outputPdf.getDocumentInformation().setAuthor(user);
			outputPdf.getDocumentInformation().setCreator(user);
				
			File output = new File(tempFolderPath + "/" + mergedDocument.getFileName());
			FileOutputStream out = new FileOutputStream(output);
			outputPdf.save(out);
			outputPdf.close();
			for(PDDocument pdfDocument: openPdfDocuments) {
				pdfDocument.close();
				}
		} catch (Exception e) {
			throw new DmsException(303, "E", className, "startMerge", null, e);
		} finally {
			// Covers the case where an exception hit before the explicit close calls; closing an
			// already closed PDDocument is harmless.
			closeQuietly(outputPdf);
			for(PDDocument pdfDocument: openPdfDocuments) {
				closeQuietly(pdfDocument);
			}
		}
		
		// Step 5: Import process
		
		try {
			// The anonymous subclass forwards the import's status events to this instance's hook,
			// so listeners see a single stream of events.
			ImportProcessing ip = new ImportProcessing(this.dmp, tempFolderPath.toString(), mergedDocument.getFileName()) {
				private static final long serialVersionUID = 1L;
				protected void OnStatusChanged(ProcessingStatus processingStatus) {
					MergeProcessing.this.OnStatusChanged(processingStatus);
				}
			};
			ip.setProcessId(processId);
			ip.setIdTenant(idTenant);
			ip.setUserId(userId);
			ip.setUserName(user);
			// The merged file is stored in the database as is, without rebuilding the PDF and not
			// as a reimport. The import also cleans up its own files.
			ip.setRebuildPDF(false);
			ip.setStoreDB(true);
			ip.setCleanUp(true);
			ip.setReimport(false);
			DocumentProcessing dp = ip.call();
			
			// If the import returns nothing, mergedDocument stays the unsaved object that carries
			// only a file name, and its id is used in the relations.
			if(dp.getProcessingType() == ProcessingType.DOCUMENT_IMPORT  && dp.getReturn() != null) {
				mergedDocument = (Document)dp.getReturn();
			}
		} catch (DmsException e) {
			// Any import error, whatever its own code, is rethrown wrapped as 304.
			throw new DmsException(304, "E", className, "startMerge", null, e);
		}
		
		// Step 6: Add relations
		this.setProcessingStatus(ProcessingStatus.ADD_RELATIONS);
		addRelations(mergedDocument);
		
		// Step last Clean up
		if(cleanUp == true)
			cleanUp();
		
		// Info code 309 carries the merged document to the InfoHandler.
		DmsException dmsInfo = new DmsException(309,"I",className,"startMerge",null, null, mergedDocument);
		this._infoHandler.createMessage(dmsInfo);
	}
	
	/**
	 * Creates relations for all merged documents.
	 * @param document
	 * @throws DmsException
	 */
	private void addRelations(Document document) throws DmsException {
		// Each source gets one relation, with the source id as idrelation1 and the merged id as
		// idrelation2. The loop stops at the first failure with code 305, and relations added
		// before it are not removed here.
		for(Document documentSource: documentsToMerge) {
			try {
				Relation relation = new Relation();
				relation.setErstelltAm(document.getCreationDate());
				relation.setErstelltVon(document.getErstelltVon());
				relation.setGeaendertAm(document.getErstelltAm());
				relation.setGeaendertVon(document.getErstelltVon());
				relation.setIdTenant(idTenant);
				relation.setRelationType(RelationType.DOCUMENT_TO_DOCUMENT_MERGED);
				relation.setRecordStatus(RecordStatusType.ACTIVE);
				relation.setRelationStatus(RelationStatusType.ACTIVE);
				relation.setIdrelation1(documentSource.getId());
				relation.setIdrelation2(document.getId());
				dmp.getRelationsDB().addEntity(relation);
			} catch (Exception e) {
				throw new DmsException(305, "E", className, "addRelations", null, e);
			}
		}
	}
	
	/**
	 * Display result from document import.
	 * @param document
	 */
	private void printInfo(Document document) {
		// Prints each processing file type with its entry, then the document.
		Set<ProcessingFileType> keys = pf.getProcessingFiles().keySet();
		for(ProcessingFileType key: keys) System.out.println(key + "->" + pf.get(key));
		System.out.println(document);
	}
	
	public void setCleanUp(boolean cleanUp) {
		this.cleanUp = cleanUp;
	}
	
	public void setUserName(String user) { this.user = user; }
	
	public String getUserName() { return this.user; }
	
	public void setIdTenant(int idTenant) {
		this.idTenant = idTenant;
	}

	public int getIdTenant() {
		return this.idTenant;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public int getUserId() {
		return this.userId;
	}
	
	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public int getProcessId() { return this.processId; }
	
	@Override
	public String getProcessingName() {
		return className;
	}

	/**
	 * Returns null until setProcessingStatus has been called once.
	 */
	public synchronized String getProcessingStatus() {
		return this.processingstatus == null ? null : this.processingstatus.getDescription();
	}
	/**
	 * Setting the status for the entire process.
	 */
	public synchronized void setProcessingStatus(ProcessingStatus processingStatus) {
		this.processingstatus = processingStatus;
		this.OnStatusChanged(processingStatus);
	}
	
	/**
	 * Event for changed in the current status.
	 * @param processingStatus
	 */
	protected void OnStatusChanged(ProcessingStatus processingStatus) {}

		/**
		 * Runs the whole merge on the calling thread, then reports MERGE_DOCUMENT with the
		 * processId set beforehand and the merged document as the return value.
		 */
		@Override
		public DocumentProcessing call() throws DmsException {
			startMerge();
			DocumentProcessing dp = new DocumentProcessing();
			dp.setProcessingType(processingType);
			dp.setProcessId(this.processId);
			dp.setReturn(mergedDocument);
			return dp;
		}
		
		
	/**
	 * Files are deleted one by one first, because Files.delete refuses a non-empty directory. Only
	 * top-level entries are removed, and I/O errors are swallowed, so cleanup does not fail the
	 * merge.
	 */
	private synchronized void cleanUp() throws DmsException {
		// Clean up of temp folder
		// all files in temp folder have to be removed.
		File[] files = new File(tempFolderPath.toString()).listFiles();
		for(File file:files) {
			try {
				Files.delete(Path.of(file.getAbsoluteFile().toString()));
			} catch (IOException e1) {
			} 
		}
		// remove temp folder
		try {
			Files.delete(tempFolderPath);
		} catch (Exception e) {
		}
	}

}
