/*
 * Merges a list of documents in a single queued background task and records the run as a process
 * record. Construction captures the Wicket application, processing mapper, session, task name and
 * start status on the creating thread. doIt later saves a START record, rebinds the application
 * and calls doMerge once with the whole list. It then sets the record to END if no error was
 * counted, otherwise to ERROR. Progress and stop are set on the bridge before the record is saved
 * with its end time.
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
import org.jalbevio.dms.processing.pdf.MergeProcessing;

/**
 * <pre>
 *
 * This merges selected documents.
 *
 * </pre>
 *
 */
public class DocumentMergeTask implements IProcessQueueTask
{
	private static final long serialVersionUID = 1L;
	private ProcessBridge _bridge;
	/**
	 * Picks the MERGE process record and the task name prefix.
	 */
	private ProcessType _processType = ProcessType.MERGE;
	private String _taskName;
	private String _message;
	private String _status;
	private Application application;
	/**
	 * Set before the constructor body runs, so the constructor can already read user id and locale
	 * from it.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	/**
	 * The whole list is handed to one MergeProcessing, so its order is the order the merge
	 * receives.
	 */
	private final List<Document> documents = new LinkedList<Document>();
	private int sourceId;
	private int targetId;
	private int idProcess;
	private int _numberOfErrors;
	private final DmsProcessingMapper _dmp;

	public DocumentMergeTask(List<Document> documents)
	{
		// Captured because the worker thread that runs doIt may lack a bound Wicket application.
		this.application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();
		_taskName = this._processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = new StringBuilder("Start ").append(_processType.getDescription(_session.getLocaleParams().getLocaleCode())).toString();

		this.documents.addAll(documents);
	}

	@Override
	public void doIt(ProcessBridge bridge)
	{
		_bridge = bridge;
		bridge.setTaskName(_taskName);
		bridge.setStop(false);

		// Saved as START first. Its id links the merge processing to this run.
		org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);
		idProcess = process.getId();
		try
		{
			// Rebinding makes Wicket lookups inside the merge and the localized status text work
			// on the worker thread.
			if (!Application.exists())
				ThreadContext.setApplication(this.application);

			// All documents go through one merge call. Only whether the merged document is null
			// matters here, and a null result ends as ERROR.
			if (doMerge(bridge, idProcess) == null)
			{
				_numberOfErrors++;
			}

			// The pause holds the task's monitor for 200 ms, so the synchronized getters wait
			// meanwhile.
			stopWait(200);
			// Zero errors gives END, and one failed merge gives ERROR.
			process.setProcessStatusType(_numberOfErrors == 0 ? ProcessStatusType.END : ProcessStatusType.ERROR);
		}
		catch (Exception e)
		{
			// On an exception the bridge is marked cancelled and the record ERROR. The common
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
	 * Runs a MergeProcessing over the task's list. Its callback forwards localized status text
	 * with a null title, since no single document applies. Returns the merged document only when
	 * the result type is MERGE_DOCUMENT and the return value is non-null. Other results and
	 * exceptions give null.
	 */
	private Document doMerge(final ProcessBridge bridge, int idProcssing) throws DmsException
	{
		try
		{
			MergeProcessing mp = new MergeProcessing(_dmp, documents)
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus)
				{
					ProcessHelpers.setBridgeStatusMessage(bridge, processingStatus.getDescription(DocumentMergeTask.this._session.getLocaleParams().getLocaleCode()), null);
				}
			};
			// The process id and the session's user, name and tenant are passed on before the
			// call.
			mp.setProcessId(idProcssing);
			mp.setUserId(_session.getCurrentUserId());
			mp.setUserName(_session.getCurrentUser());
			mp.setIdTenant(_session.getCurrentTenantId());
			mp.setCleanUp(true);
			// Runs synchronously on the current thread.
			DocumentProcessing dp = mp.call();

			if (dp.getProcessingType() == ProcessingType.MERGE_DOCUMENT)
			{
				if(dp.getReturn()!= null)
					return (Document)dp.getReturn();
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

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
	 * The getters use the same monitor as stopWait and read fields that doIt writes.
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
