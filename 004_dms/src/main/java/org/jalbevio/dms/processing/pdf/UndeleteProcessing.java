/*
 * Reverses deletion for one or more documents: each document is passed to setObjectStatusType with
 * DELETED and false, updated in the database, then in the OpenSearch index, and an info message is
 * logged. Either constructor fills one internal list; call runs startProcess over it, which logs
 * each failing document and carries on, so call reports true even when some or all documents
 * failed.
 */
package org.jalbevio.dms.processing.pdf;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;

public class UndeleteProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing
{
	private static final long serialVersionUID = 1L;
	private static final String className = "UndeleteProcessing";
	private static final ProcessingType processingType = ProcessingType.UNDELETE_DOCUMENT;
	
	private DmsProcessingMapper dmp;
	/**
	 * Pushes the changed document into the search index after the database update.
	 */
	private OpenSearchProcessing _osp;
	private final InfoHandler _infoHandler;
	private ProcessingStatus processingstatus;
	
	// IProcessing
	private String user = "UndeleteProcessing";
	/**
	 * Defaults until the setters run; here the user name becomes the change author and processId
	 * goes into the result.
	 */
	private int idTenant = -1;
	private int userId = 99999;
	private int processId = -1;
	
	/**
	 * Filled only by the constructors, so the single-document and list forms behave the same
	 * afterwards.
	 */
	private final List<Document> documentsToUndelete = new LinkedList<Document>();

	public UndeleteProcessing(DmsProcessingMapper dmp, Document documentToUndelete)throws DmsException
	{		
		// Null or an id of -1 counts as missing and gives error 400.
		if (documentToUndelete == null || documentToUndelete.getId() == -1)
		{
			throw new DmsException(400, "E", className, "UndeleteProcessing", "No document provided.");
		}
		
		this.documentsToUndelete.add(documentToUndelete);
		this.dmp = dmp;
		_osp = new OpenSearchProcessing(dmp);
		_infoHandler = new InfoHandler(dmp, this);
	}
	
	public UndeleteProcessing(DmsProcessingMapper dmp, List<Document> documentsToUndelete)throws DmsException
	{
		// Only a null or empty list is refused (401); the entries themselves are not checked.
		if (documentsToUndelete == null || documentsToUndelete.size() == 0)
		{
			throw new DmsException(401, "E", className, "UndeleteProcessing", "No documents provided.");
		}
		
		// addAll copies the references into the internal list, so later changes to the caller's
		// list do not affect this run; the documents themselves are still modified in place.
		this.documentsToUndelete.addAll(documentsToUndelete);
		this.dmp = dmp;
		_osp = new OpenSearchProcessing(dmp);
		_infoHandler = new InfoHandler(dmp, this);
	}

	// IPdfDocumentProcessing
	@Override
	public DocumentProcessing call() throws DmsException
	{	
		this.startProcess();
			
    	DocumentProcessing dp = new DocumentProcessing();
    	dp.setProcessingType(processingType);
    	dp.setProcessId(processId);
    	// Always true once startProcess returns, since per-document failures are only logged.
    	dp.setReturn(true);
    	
    	return dp;
	}
	
	public void startProcess() throws DmsException
	{
		this.setProcessingStatus(ProcessingStatus.PROCESS_UNDELETE);
		
		// A failing document is logged as 402 wrapping the inner 404, and the loop goes on with
		// the next one.
		for (Document documentToUndelete : this.documentsToUndelete)
		{
			try
			{
				this.undeleteDocument(documentToUndelete);
			}
			catch (Exception e)
			{
				DmsException dmsException = new DmsException(402, "E", className, "startProcess", null, e, documentToUndelete);
				_infoHandler.createMessage(dmsException);
			}
		}
	}
	
	// internal
	private void undeleteDocument(Document documentToUndelete) throws DmsException
	{
		try
		{
			this.setProcessingStatus(ProcessingStatus.UPDATE_DOCUMENT_ENTITIES);

			// The change date and user are set before the write, so the stored entity carries
			// them.
			documentToUndelete.setObjectStatusType(DocumentStatusType.DELETED, false);
			documentToUndelete.setGeaendertAm(new Date());
			documentToUndelete.setGeaendertVon(this.user);
			
			// The database update comes first; if the index update then fails, the database
			// already holds the change while the document still counts as failed.
			this.dmp.getDocumentsDB().updateEntity(documentToUndelete, true);
			
			_osp.updateDocument(documentToUndelete);
			
			DmsException dmsInfo = new DmsException(403, "I", className, "undeleteDocument", null, null, documentToUndelete);
			_infoHandler.createMessage(dmsInfo);
		}
		catch (Exception e)
		{
			throw new DmsException(404, "E", className, "undeleteDocument", null, e, documentToUndelete);
		}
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
	
	public synchronized String getProcessingStatus()
	{
		return this.processingstatus == null ? null : this.processingstatus.getDescription();
	}
	
	public synchronized void setProcessingStatus(ProcessingStatus processingStatus)
	{
		this.processingstatus = processingStatus;
		
		this.OnStatusChanged(processingStatus);
	}
	
	protected void OnStatusChanged(ProcessingStatus processingStatus)
	{}
}
