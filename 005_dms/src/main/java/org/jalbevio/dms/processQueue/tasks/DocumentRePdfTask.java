/*
 * Rebuilds the PDF of one document by re-importing it, as a queued background task recorded in a
 * process record. The constructor captures the Wicket application, processing mapper, session,
 * task name, start status and the given document on the creating thread. doIt saves a START
 * record, rebinds the application and records the source document id. It then runs doRePdf, which
 * drives an ImportProcessing with PDF rebuild and re-import enabled. A returned document supplies
 * the target id and leads to END. A null result or an exception sets cancel on the bridge and the
 * record to ERROR.
 */
package org.jalbevio.dms.processQueue.tasks;

import java.util.Date;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.imports.ImportProcessing;

/**
 * <pre>
 *
 * This is to redo the pdf export of a document.
 *
 * </pre>
 *
 */
public class DocumentRePdfTask implements IProcessQueueTask
{
	private static final long serialVersionUID = 1L;
	private ProcessBridge _bridge;
	/**
	 * Picks the REPDF process record and the task name prefix.
	 */
	private ProcessType _processType = ProcessType.REPDF;
	private String _taskName;
	private String _message;
	private String _status;
	private Application application;
	/**
	 * Initialized before the constructor body, which already reads user id and locale from it.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	private final Document document;
	private final int[] selectedTags;
	private final int[] selectedUsers;
	private final int[] selectedUserGroups;
	private int sourceId;
	private int targetId;
	private int idProcess;
	private final DmsProcessingMapper _dmp;

	public DocumentRePdfTask(Document document, int[] selectedTags, int[] selectedUsers, int[] selectedUserGroups)
	{
		// Captured because the worker thread running doIt may have no bound Wicket application.
		this.application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();
		_taskName = this._processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = new StringBuilder("Start ").append(_processType.getDescription(_session.getLocaleParams().getLocaleCode())).toString();
		
		this.document = document;
		this.selectedTags = selectedTags;
		this.selectedUsers = selectedUsers;
		this.selectedUserGroups = selectedUserGroups;
	}

	@Override
	public void doIt(ProcessBridge bridge)
	{
		_bridge = bridge;
		_bridge.setTaskName(_taskName);
		_bridge.setStop(false);

		boolean isAllOk = true;
		// Saved as START before any work. Its id is handed to the import processing.
		org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);
		idProcess = process.getId();
		
		try
		{
			Document documentTarget = null;

			// Rebinding lets Wicket lookups in the import and the status text work off the request
			// thread.
			if (!Application.exists())
				ThreadContext.setApplication(this.application);

			// Exposed through getSourceDocumentId while and after the task runs.
			sourceId = document.getId();
			documentTarget = document;
			stopWait(100);
			
			// The result replaces the local reference. Its id, which may differ from the source's,
			// becomes the target id.
			if ((documentTarget = doRePdf(bridge, documentTarget, idProcess)) != null)
			{
				targetId = documentTarget.getId();
				isAllOk = true;
			}
			else
			{
				isAllOk = false;
			}

			if (isAllOk)
			{
				process.setProcessStatusType(ProcessStatusType.END);
			}
			else 
			{
				// A null result is handled like an exception: the bridge is marked cancelled and
				// the record ERROR.
				_bridge.setCancel(true);
				process.setProcessStatusType(ProcessStatusType.ERROR);
			}
		}
		catch (Exception e)
		{
			_bridge.setCancel(true);
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}

		// Reached on every path through the try, so the bridge always ends at full progress and
		// stopped.
		_bridge.setProgress(100);
		_bridge.setStop(true);
		
		// and finally the finish
		process.setProcessEndTime(new Date());
		ProcessingHelpers.updateProcess(_dmp, process);
	}
	
	/**
	 * Runs an ImportProcessing on the document with PDF rebuild, database storage, clean-up and
	 * re-import switched on. Its callback always shows the REPDF type description rather than the
	 * processing status, with the document title. Returns the resulting document only when the
	 * result type is DOCUMENT_IMPORT and the return value is non-null. Other results and
	 * exceptions yield null.
	 */
	private Document doRePdf(final ProcessBridge bridge, final Document document, int idProcssing) throws DmsException 
	{
		try 
		{
			ImportProcessing ip = new ImportProcessing(StaticLocators.getDmsProcessingMapper(), document)
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus)
				{
					ProcessHelpers.setBridgeStatusMessage(bridge, DocumentRePdfTask.this._processType.getDescription(DocumentRePdfTask.this._session.getLocaleParams().getLocaleCode())
							, ProcessHelpers.getDocumentTitle(document));
				}
			};
			
			ip.setProcessId(idProcssing);
			ip.setRebuildPDF(true);
			ip.setStoreDB(true);
			ip.setCleanUp(true);
			ip.setReimport(true);
			
			// Runs synchronously on the current thread.
			DocumentProcessing dp = ip.call();
			if (dp.getProcessingType() == ProcessingType.DOCUMENT_IMPORT)
			{
				if(dp.getReturn() != null)
					return (Document)dp.getReturn();	
			}
			
			return null;
		} catch (Exception e){
			return null;
		}	
	}	
	/**
	 * Sleeps while holding the task's monitor, so the synchronized getters wait for it.
	 */
	private synchronized void stopWait(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The getters synchronize on the task, matching the writes doIt makes on the worker thread.
	 */
	@Override
	synchronized public String getTaskName()
	{
		return _taskName;
	}

	@Override
	synchronized public ProcessBridge getProcessBridge()
	{
		return _bridge;
	}

	@Override
	synchronized public ProcessType getProcessType()
	{
		return _processType;
	}

	@Override
	synchronized public int getSourceDocumentId()
	{
		return sourceId;
	}

	@Override
	synchronized public int getTargetDocumentId()
	{
		return targetId;
	}

	@Override
	synchronized public String getMessage()
	{
		return _message;
	}

	@Override
	synchronized public String getStatus()
	{
		return _status;
	}

	@Override
	synchronized public int getIdProcess()
	{
		return idProcess;
	}
}
