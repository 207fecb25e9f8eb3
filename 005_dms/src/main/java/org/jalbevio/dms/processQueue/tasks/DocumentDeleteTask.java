/*
 * Deletes documents one at a time as a queued background task and records the run as a process
 * record. The constructor runs on the creating thread and captures the Wicket application, the
 * processing mapper, the session, the task name and the start status there. doIt is later given a
 * ProcessBridge. It opens a process record, rebinds the application to the running thread and runs
 * doDelete for each document, counting successes. Before each document it checks the bridge's
 * cancel flag and the thread's interrupt flag. After the loop the record gets its status, counts
 * and end time and is saved again.
 */
package org.jalbevio.dms.processQueue.tasks;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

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
import org.jalbevio.dms.processing.pdf.DeleteProcessing;

/**
 * <pre>
 * This is to delete the given documents.
 * </pre>
 *
 */
public class DocumentDeleteTask implements IProcessQueueTask
{
	private static final long serialVersionUID = 1L;
	private ProcessBridge _bridge;
	/**
	 * The type supplies the task name prefix, the localized start status and the kind of process
	 * record fetched in doIt.
	 */
	private ProcessType _processType = ProcessType.DELETE;
	private String _taskName;
	private String _message;
	private String _status;
	private Application application;
	/**
	 * Field initializers run before the constructor body, so the session is already set when the
	 * constructors build the task name from it. It is also reused later by doIt and the status
	 * callback.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	/**
	 * Filled once by a constructor and walked in insertion order by doIt.
	 */
	private final List<Document> documents = new LinkedList<Document>();
	private int sourceId;
	private int targetId;
	private int idProcess;
	private int _numberOfUpdates;
	private int _numberOfErrors;
	private final DmsProcessingMapper _dmp;

	public DocumentDeleteTask(Document document)
	{
		// Wicket's Application.get() needs an application bound to the current thread, so it is
		// captured here for doIt to rebind.
		this.application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();
		// Type, user id and time stamp are joined with underscores. The bridge shows this name
		// during the run.
		_taskName = this._processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = new StringBuilder("Start ").append(_processType.getDescription(_session.getLocaleParams().getLocaleCode())).toString();

		documents.add(document);
	}

	public DocumentDeleteTask(List<Document> documents)
	{
		this.application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();
		_taskName = this._processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = new StringBuilder("Start ").append(_processType.getDescription(_session.getLocaleParams().getLocaleCode())).toString();

		// Copies the elements, so later changes to the caller's list do not alter what this task
		// deletes.
		this.documents.addAll(documents);
	}

	@Override
	public void doIt(ProcessBridge bridge)
	{
		// Stored so getProcessBridge can hand the bridge to queue code while the task runs.
		_bridge = bridge;
		bridge.setTaskName(_taskName);
		bridge.setStop(false);

		// The record is fetched and saved as START before the try, and its id is passed to every
		// DeleteProcessing so each deletion is tied to this run.
		org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);
		idProcess = process.getId();

		try
		{
			// The running thread may have no Wicket application bound, and the session and
			// localized descriptions used below may need one.
			if (!Application.exists())
			{
				ThreadContext.setApplication(this.application);
			}

			for (Document document : documents)
			{
				// Checked only between documents, so a cancel never interrupts a deletion in
				// progress. Documents after the break are neither processed nor counted.
				if (_bridge.isCancel() || Thread.currentThread().isInterrupted())
				{
					_bridge.setStop(true);
					break;
				}

				// doDelete turns every failure, exceptions included, into false. A bad document is
				// therefore counted and the loop moves on.
				if (doDelete(bridge, document, idProcess))
				{
					_numberOfUpdates++;
				}
				else
				{
					_numberOfErrors++;
				}
				// Pauses one second after every document, the last included. Three documents add
				// at least three seconds.
				stopWait(1000);
			}

			process.setProcessStatusType(ProcessStatusType.END);
			// The full list size is stored even when a cancel broke the loop. Example: 5
			// documents, cancelled after 3 of which 2 succeeded, gives 5 records and 2 updates.
			process.setNumberOfRecords(documents.size());
			process.setNumberOfUpdates(_numberOfUpdates);
		}
		catch (Exception e)
		{
			// An exception from the loop marks the bridge cancelled and the record ERROR. The
			// steps below still run.
			bridge.setProgress(100);
			bridge.setStop(true);
			bridge.setCancel(true);

			process.setProcessStatusType(ProcessStatusType.ERROR);
		}

		bridge.setProgress(100);
		bridge.setStop(true);

		// and finally the finish
		process.setProcessEndTime(new Date());
		ProcessingHelpers.updateProcess(_dmp, process);
	}

	/**
	 * Runs a DeleteProcessing whose status callback forwards localized status text and the
	 * document title to the bridge. It returns true only when the result type is DELETE_DOCUMENT
	 * and the return value is Boolean true. Any exception becomes false.
	 */
	private boolean doDelete(final ProcessBridge bridge, final Document document, int idProcssing) throws DmsException
	{
		try
		{
			DeleteProcessing dc = new DeleteProcessing(_dmp, document)
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus)
				{
					ProcessHelpers.setBridgeStatusMessage(bridge, processingStatus.getDescription(DocumentDeleteTask.this._session.getLocaleParams().getLocaleCode())
					        ,  ProcessHelpers.getDocumentTitle(document));
				}
			};

			// User, tenant and user name come from the session captured when the task was built.
			dc.setUserId(_session.getCurrentUserId());
			dc.setIdTenant(_session.getCurrentTenantId());
			dc.setUserName(_session.getCurrentUser());
			dc.setProcessId(idProcssing);
			// Runs synchronously on the current thread.
			DocumentProcessing dp = dc.call();

			// A result of another processing type, or a null return, counts as a failed deletion.
			if (dp.getProcessingType() == ProcessingType.DELETE_DOCUMENT)
			{
				if(dp.getReturn() != null)
					return (Boolean)dp.getReturn();
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}

	}
	
	/**
	 * The method holds the task's monitor while sleeping, so the synchronized getters wait until
	 * the pause ends. Re-setting the interrupt flag lets doIt's next loop check stop the run.
	 */
	private synchronized void stopWait(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * All getters synchronize on the task, so they see values written by doIt on the worker
	 * thread.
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
	synchronized public String getStatus()
	{
		return _status;
	}

	@Override
	synchronized public String getMessage()
	{
		return _message;
	}

	@Override
	synchronized public int getIdProcess()
	{
		return idProcess;
	}
}
