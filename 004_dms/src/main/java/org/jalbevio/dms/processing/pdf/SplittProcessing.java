/*
 * Cuts selected pages out of a stored PDF into new PDF files, imports each new file as a document
 * of its own and links it to the source. The constructor checks the source document and the page
 * selection. call runs startSplitt, which creates a per-instance temp folder, picks the
 * single-file or per-page split, writes the files with PDFBox in buildPdfDocument, imports them
 * through ImportProcessing and then adds relations. The temp folder path, the current status and
 * the list of imported documents are filled in during that run, so setMultipleDocument, setCleanUp
 * and the tenant and user setters must be called before call.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.documents.pdf.PdfViewerResponse;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.loghelpers.SplittProcessingLogObject;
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

public class SplittProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing
{
	private static final long serialVersionUID = 1L;
	private static final String className = "SplittProcessing";
	/**
	 * Instance-level; the millisecond timestamp plus a random suffix gives each processing object
	 * its own temp folder name, fixed when the object is created.
	 */
	private final SimpleDateFormat _sdfTempFolder = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	/**
	 * Second-resolution stamp placed in every output file name, for example docName, an
	 * underscore, the stamp and .pdf on the single-file path.
	 */
	private final SimpleDateFormat _sdfDocname = new SimpleDateFormat("yyyyMMddHHmmss");
	private final String tempProcessFolder = _sdfTempFolder.format(new Date()) + "_" + UUID.randomUUID();
	private static final ProcessingType processingType = ProcessingType.SPLITT_DOCUMENT;
	private DmsProcessingMapper dmp;
	private Document splittDocument;
	private PdfViewerResponse pdfViewerResponse;
	/**
	 * Builds the ProcessingFile descriptors for the source PDF and for every output file.
	 */
	private ProcessingFiles pf = new ProcessingFiles();
	private final InfoHandler _infoHandler;
	private ProcessingStatus processingstatus;
	
	/**
	 * Set in startSplitt only after the folder exists; buildPdfDocument, importDocumentToDB and
	 * cleanUp all read it, so they only work after that step.
	 */
	private Path tempFolderPath;
	
	// IProcessing
	private String user = "SplittProcessing";
	/**
	 * Defaults used until the setters run; they are handed unchanged to every ImportProcessing,
	 * and the tenant id also goes on each Relation.
	 */
	private int idTenant = -1;
	private int userId = 99999;
	private int processId = -1;
	
	/**
	 * false writes all selected pages into one file; true writes one file per selected page.
	 */
	private boolean multipleDocument = false;
	/**
	 * Off by default, so the temp folder and the split files stay on disk after a run.
	 */
	private boolean cleanUp = false;
	/**
	 * Documents returned by the imports, in the order the split files were produced; call returns
	 * this list and addRelations links each entry to the source.
	 */
	private List<Document> lstRCDocuments = new LinkedList<Document>();

	public SplittProcessing(DmsProcessingMapper dmp, Document splittDocument, PdfViewerResponse pdfViewerResponse)throws DmsException 
	{
		this.dmp = dmp;
		this.splittDocument = splittDocument;
		this.pdfViewerResponse = pdfViewerResponse;
		
		// The source must be a persisted document: null or an id of -1 counts as missing and gives
		// error 350.
		if (splittDocument == null || splittDocument.getId() == -1)
		{
			throw new DmsException(350, "E", className, "SplittProcessing", "No source document provided.");
		}
		
		// At least one page entry is needed (error 351), but none has to be selected; with no
		// selected page the split yields no files and startSplitt fails with 354.
		if (pdfViewerResponse == null || pdfViewerResponse.getDocumentPages().size() < 1)
		{
			throw new DmsException(351, "E", className, "SplittProcessing", "No splitt parameters provided.");
		}
		
		// Created after the checks, and the handler is given this object.
		_infoHandler = new InfoHandler(dmp, this);
	}

	// IPdfDocumentProcessing
	@Override
	public DocumentProcessing call() throws DmsException
	{	
		this.startSplitt();
			
		// Info 358 is only reached when startSplitt returned without throwing.
		DmsException dmsInfo = new DmsException(358, "I", className, "call", null, null, this.splittDocument);
		_infoHandler.createMessage(dmsInfo);
    	DocumentProcessing dp = new DocumentProcessing();
    	dp.setProcessingType(processingType);
    	dp.setProcessId(processId);
    	// The return value is the list of imported documents, not a single document.
    	dp.setReturn(this.lstRCDocuments);
    	
    	return dp;
	}
	
	public void startSplitt() throws DmsException
	{
		try
		{
			// Check the temp-folder and create a new temp-folder per thread
			try
			{
				// The folder name is unique per instance, so concurrent runs do not share files.
				Files.createDirectories(Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder));
				this.tempFolderPath = Paths.get(dmp.getDmsConfig().getTempFolder() + "/" + tempProcessFolder);
			}
			catch (Exception e)
			{
				SplittProcessingLogObject splo = new SplittProcessingLogObject();
				splo.tempFolderPath = String.valueOf(tempFolderPath);
				throw new DmsException(352, "E", className, "startSplitt", null, e, splo); 
			}
			
			this.setProcessingStatus(ProcessingStatus.ANALYZE);
			// The source PDF is looked up as docName plus .pdf in the document's data folder.
			String folder = ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(), this.splittDocument);
			ProcessingFile processingFileInput = pf.buildProcessingFile(Paths.get(folder), this.splittDocument.getDocName() + ".pdf", ProcessingFileType.pdf);
			
			// If the source file exists, read it from the document folder
			if (processingFileInput.isExist())
				processingFileInput.setFolder(folder);

			List<ProcessingFile> lstProcessedFiles = null;
			if (this.multipleDocument)
				lstProcessedFiles = this.splittMultiDocuments(processingFileInput);
			else
				lstProcessedFiles = this.splittSingleDocument(processingFileInput);
			
			// Both split paths return an empty list when no page is selected, which ends here as
			// error 354 before anything is imported.
			if ((lstProcessedFiles == null) || (lstProcessedFiles.size() == 0))
			{
				throw new DmsException(354, "E", className, "startSplitt", "No files processed.");
			}
			
			// import files as normal documents to database
			for (ProcessingFile processingFile : lstProcessedFiles)
			{
				Document importedDocument = this.importDocumentToDB(processingFile);
				this.lstRCDocuments.add(importedDocument);
			}
			
			this.setProcessingStatus(ProcessingStatus.ADD_RELATIONS);
			// Relations are added only after every file was imported, so a failed import leaves no
			// relations behind.
			this.addRelations(this.splittDocument);
					
			// Cleanup runs last and only on success; any thrown exception skips it and leaves the
			// temp folder in place.
			if (this.cleanUp)
				this.cleanUp();
		}
		catch (DmsException e)
		{
			_infoHandler.createMessage(e);
			throw new DmsException(e);
		}
	}
	
	// internal
	private void addRelations(Document document) throws DmsException
	{
		// The parameter is the split source: each imported document goes into idrelation1 and the
		// source into idrelation2, one DOCUMENT_TO_DOCUMENT relation per import.
		for (Document documentSource : this.lstRCDocuments)
		{	
			try
			{
				Relation relation=new Relation();
				// The creation and change fields of the relation are taken from the source
				// document, not from the imported one.
				relation.setErstelltAm(document.getCreationDate());
				relation.setErstelltVon(document.getErstelltVon());
				relation.setGeaendertAm(document.getErstelltAm());
				relation.setGeaendertVon(document.getErstelltVon());
				relation.setIdTenant(this.idTenant);
				relation.setRelationType(RelationType.DOCUMENT_TO_DOCUMENT);
				relation.setRecordStatus(RecordStatusType.ACTIVE);
				relation.setRelationStatus(RelationStatusType.ACTIVE);
				relation.setIdrelation1(documentSource.getId());
				relation.setIdrelation2(document.getId());
				
				this.dmp.getRelationsDB().addEntity(relation);
			}
			catch (Exception e)
			{
				// The first failed insert stops the loop with error 357; relations already written
				// stay in place.
				throw new DmsException(357, "E", className, "addRelations", null, e);
			}
		}		
	}
	
	private Document importDocumentToDB(ProcessingFile processingFile)throws DmsException
	{
		try
		{
			// Each import reads its file by name from the temp folder; the anonymous subclass
			// forwards every import status change to this object's status, so pollers also see the
			// import phases.
			ImportProcessing ip = new ImportProcessing(this.dmp, this.tempFolderPath.toString(), processingFile.getFileName()) 
			{
				private static final long serialVersionUID = 1L;
				
				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus)
				{
					SplittProcessing.this.setProcessingStatus(processingStatus);
				}
			};
			
			ip.setProcessId(this.processId);
			ip.setIdTenant(this.idTenant);
			ip.setUserId(this.userId);
			ip.setUserName(this.user);
			
			// The import stores the entity in the database and removes its own working files; the
			// split PDF is taken as written and not rebuilt.
			ip.setRebuildPDF(false);
			ip.setStoreDB(true);
			ip.setCleanUp(true);
			ip.setReimport(false);
			
			DocumentProcessing dp = ip.call();
			
			// Any other result type or an empty return yields null, which startSplitt adds to the
			// list as it is.
			if (dp.getProcessingType() == ProcessingType.DOCUMENT_IMPORT && dp.getReturn() != null)
				return (Document)dp.getReturn();
			else
				return null;
		}
		catch (DmsException e)
		{
			// Import errors are wrapped as 355 carrying the file descriptor.
			throw new DmsException(355, "E", className, "importDocumentToDB", null, e, processingFile);
		}
	}
	
	private List<ProcessingFile> splittSingleDocument(ProcessingFile processingFileInput) throws DmsException
	{
		this.setProcessingStatus(ProcessingStatus.SPLITT_SINGLE_DOCUMENT);
		String temp =  _sdfDocname.format(new Date());
		
		List<ProcessingFile> lstProcessingFilesOutput = new LinkedList<ProcessingFile>();
		List<Integer> lstPagesToSplitt = new LinkedList<Integer>();
		
		// Collects the page numbers of the selected entries in response order; for example entries
		// for pages 1, 2, 3 with 1 and 3 selected give [1, 3] and one file holding those two
		// pages.
		for (int i = 0; i < this.pdfViewerResponse.getDocumentPages().size(); i++)
		{
			if (this.pdfViewerResponse.getDocumentPages().get(i).isSelected())
				lstPagesToSplitt.add(this.pdfViewerResponse.getDocumentPages().get(i).getPagenum());
		}
		
		if (lstPagesToSplitt.isEmpty())
			return lstProcessingFilesOutput;
		
		// The single output file is written to the temp folder, named from docName, an underscore
		// and the stamp.
		ProcessingFile processingFileOuput = pf.buildProcessingFile(this.tempFolderPath, this.splittDocument.getDocName() + "_" + temp + ".pdf", ProcessingFileType.pdf);
		this.buildPdfDocument(processingFileInput, processingFileOuput, lstPagesToSplitt);
		lstProcessingFilesOutput.add(processingFileOuput);
		
		return lstProcessingFilesOutput;
	}
	
	private List<ProcessingFile> splittMultiDocuments(ProcessingFile processingFileInput) throws DmsException
	{
		this.setProcessingStatus(ProcessingStatus.SPLITT_SINGLE_DOCUMENT);
		String temp =  _sdfDocname.format(new Date());
		
		List<ProcessingFile> lstProcessingFilesOutput = new LinkedList<ProcessingFile>();
		List<Integer> lstPagesToSplitt = new LinkedList<Integer>();
		
		// One file per selected page: the list is cleared and refilled with one number each time,
		// so pages 2 and 5 selected give files named docName_2_ and docName_5_, each followed by
		// the stamp.
		for (int i = 0; i < this.pdfViewerResponse.getDocumentPages().size(); i++)
		{
			if (this.pdfViewerResponse.getDocumentPages().get(i).isSelected())
			{
				lstPagesToSplitt.clear();
				lstPagesToSplitt.add(this.pdfViewerResponse.getDocumentPages().get(i).getPagenum());
				
				ProcessingFile processingFileOuput = pf.buildProcessingFile(this.tempFolderPath, this.splittDocument.getDocName() + "_" + this.pdfViewerResponse.getDocumentPages().get(i).getPagenum() + "_" + temp + ".pdf", ProcessingFileType.pdf);
				this.buildPdfDocument(processingFileInput, processingFileOuput, lstPagesToSplitt);
				lstProcessingFilesOutput.add(processingFileOuput);
			}
		}
		
		return lstProcessingFilesOutput;
	}
	
	private void buildPdfDocument(ProcessingFile processingFileInput, ProcessingFile processingFileOutput, List<Integer> lstPageNumbers)throws DmsException 
	{	
		PDDocument outputPdf = null;
		PDDocument pdfDocument = null;
		FileOutputStream out = null;
		try
		{
			outputPdf =  new PDDocument();
		    
			this.setProcessingStatus(ProcessingStatus.BUILD_PDF);
			
			// The input path is folder plus a slash plus file name; the same source PDF is loaded
			// again for every output file.
			pdfDocument = PDDocument.load(new File(processingFileInput.getFolder() + "/" + processingFileInput.getFileName()));         
			PDPageTree pdfDocumentPageTree = pdfDocument.getDocumentCatalog().getPages();
		
			// Page numbers are 1-based while the page tree is 0-based, so page 3 is read from
			// index 2; a number outside the document fails the lookup and ends as error 353.
			for (int i = 0; i < lstPageNumbers.size(); i++)
				outputPdf.importPage(pdfDocumentPageTree.get(lstPageNumbers.get(i) - 1));
			
			// Author and creator both take the user name, which defaults to the class name.
			outputPdf.getDocumentInformation().setAuthor(this.user);
			outputPdf.getDocumentInformation().setCreator(this.user);
			
			File output = new File(this.tempFolderPath + "/" + processingFileOutput.getFileName());    
	    	out = new FileOutputStream(output); 
	    	outputPdf.save(out);       
	    	// Closing inside the try finishes the saved file before the method returns; the
	    	// finally block closes all three again so they are also released when a step fails
	    	// midway.
	    	out.close();
			outputPdf.close();
			pdfDocument.close();
		}
		catch (Exception e)
		{
			throw new DmsException(353, "E", className, "buildPdfDocument", null, e, processingFileOutput);
		}
		finally
		{
			closeQuietly(out);
			closeQuietly(outputPdf);
			closeQuietly(pdfDocument);
		}
	}
	
	private synchronized void cleanUp() throws DmsException
	{
		// Deletes the folder's files first, because Files.delete refuses a non-empty directory; a
		// file that cannot be deleted is skipped silently.
		File[] files = new File(this.tempFolderPath.toString()).listFiles();
		
		for (File file : files)
		{
			try
			{
				Files.delete(Path.of(file.getAbsoluteFile().toString()));
			}
			catch (IOException e)
			{}
		}
		
		try
		{
			// If anything remained in the folder, this delete fails and is reported as 356.
			Files.delete(this.tempFolderPath);
		}
		catch (Exception e)
		{
			SplittProcessingLogObject splo = new SplittProcessingLogObject();
			splo.tempFolderPath = tempFolderPath.toString();
			throw new DmsException(356, "E", className, "cleanUp", null, e, splo); 
		}
	}
	
	// get/set
	public void setCleanUp(boolean cleanUp)
	{
		this.cleanUp = cleanUp;
	}
	
	public void setMultipleDocument(boolean multipleDocument)
	{
		this.multipleDocument = multipleDocument;
	}
	
	// IProcessing
	@Override
	public void setUserName(String user)
	{
		this.user = user;
	}

	@Override
	public String getUserName()
	{
		return this.user;
	}
	
	@Override
	public void setIdTenant(int idTenant)
	{
		this.idTenant = idTenant;
	}

	@Override
	public int getIdTenant()
	{
		return this.idTenant;
	}

	@Override
	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	@Override
	public int getUserId()
	{
		return this.userId;
	}
	
	@Override
	public void setProcessId(int processId)
	{
		this.processId = processId;
	}
	
	@Override
	public int getProcessId()
	{
		return this.processId;
	}
	
	@Override
	public String getProcessingName()
	{
		return className;
	}
	
	/**
	 * Returns the description of the last status, or null before the first setProcessingStatus.
	 */
	public synchronized String getProcessingStatus()
	{
		return this.processingstatus == null ? null : this.processingstatus.getDescription();
	}
	
	/**
	 * Synchronized so a status written by the worker thread is seen by pollers; the hook below
	 * runs while the lock is held.
	 */
	public synchronized void setProcessingStatus(ProcessingStatus processingStatus)
	{
		this.processingstatus = processingStatus;
		
		this.OnStatusChanged(processingStatus);
	}
	
	/**
	 * Empty here; a subclass may override it to react to each status change.
	 */
	protected void OnStatusChanged(ProcessingStatus processingStatus)
	{}
}
