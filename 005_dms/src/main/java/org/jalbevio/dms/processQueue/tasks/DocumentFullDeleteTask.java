/*
 * Fully deletes documents one at a time as a queued background task, recording the run in a
 * process record. Construction captures the Wicket application, processing mapper, session, task
 * name and start status on the creating thread. doIt later takes a ProcessBridge, saves a START
 * record, rebinds the application and passes each document to doFullDelete. Each document's
 * outcome is counted as a delete or an error. Cancel and interrupt flags are checked before each
 * document. The record's final status, counts and end time are saved after the loop.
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
import org.jalbevio.dms.processing.pdf.FullDeleteProcessing;

/**
 * <pre>
 *
 * This is to fully delete the given documents.
 *
 * </pre>
 *
 */
public class DocumentFullDeleteTask implements IProcessQueueTask
{
	private static final long serialVersionUID = 1L;
	private ProcessBridge _bridge;
	/**
	 * Selects the FULLDELETE process record and the prefix of the task name.
	 */
	private ProcessType _processType = ProcessType.FULLDELETE;
	private String _taskName;
	private String _message;
	private String _status;
	private Application application;
	/**
	 * Initialized before the constructor body runs, so the constructors can already read user id
	 * and locale from it.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	private final List<Document> documents = new LinkedList<Document>();
	private int sourceId;
	private int targetId;
	private int idProcess;
	private int _numberOfDeletes;
	private int _numberOfErrors;
	private final DmsProcessingMapper _dmp;

	public DocumentFullDeleteTask(Document document)
	{
		// Captured now because the worker thread that runs doIt may have no bound Wicket
		// application.
		this.application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();
		_taskName = this._processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = new StringBuilder("Start ").append(_processType.getDescription(_session.getLocaleParams().getLocaleCode())).toString();

		documents.add(document);
	}

	public DocumentFullDeleteTask(List<Document> documents)
	{
		this.application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();
		_taskName = this._processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = new StringBuilder("Start ").append(_processType.getDescription(_session.getLocaleParams().getLocaleCode())).toString();

		// The given list's elements are copied into the task's own list.
		this.documents.addAll(documents);
	}

	@Override
	public void doIt(ProcessBridge bridge)
	{
		_bridge = bridge;
		bridge.setTaskName(_taskName);
		bridge.setStop(false);

		// Saved as START before any work, and its id is handed to each FullDeleteProcessing.
		org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);
		idProcess = process.getId();

		try
		{
			// Rebinding lets Wicket lookups in the processing and the localized status texts work
			// off the request thread.
			if (!Application.exists())
			{
				ThreadContext.setApplication(this.application);
			}

			for (Document document : documents)
			{
				// Cancellation is honoured only between documents. A document already started
				// always finishes first.
				if (bridge.isCancel() || Thread.currentThread().isInterrupted())
				{
					_bridge.setStop(true);
					break;
				}
				
				// doFullDelete reports every failure as false instead of throwing, so one failing
				// document does not stop the others.
				if (doFullDelete(bridge, document, idProcess))
				{
					_numberOfDeletes++;
				}
				else
				{
					_numberOfErrors++;
				}

				// One-second pause per document. An interrupt during it is restored and caught by
				// the check at the top of the loop.
				stopWait(1000);
			}

			process.setProcessStatusType(ProcessStatusType.END);
			process.setNumberOfDeletes(_numberOfDeletes);
			// Uses the list size, not the number attempted. Example: 4 documents, cancelled after
			// 1 that succeeded, stores 4 records and 1 delete.
			process.setNumberOfRecords(documents.size());
		}
		catch (Exception e)
		{
			// Unlike the normal path, this marks the bridge cancelled and counts one more error
			// before the record is set to ERROR.
			bridge.setCancel(true);
			_numberOfErrors++;
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}
	
		// Reached on both paths, so the bridge always ends at full progress and stopped.
		bridge.setProgress(100);
		bridge.setStop(true);
	
		// and finally the finish
		process.setProcessEndTime(new Date());
		ProcessingHelpers.updateProcess(_dmp, process);
	}
	
	/**
	 * Wraps a FullDeleteProcessing whose callback sends localized status text plus the document
	 * title to the bridge. It returns true only for a FULL_DELETE_DOCUMENT result whose return
	 * value is Boolean true. Exceptions yield false.
	 */
	private boolean doFullDelete(final ProcessBridge bridge, final Document document, int idProcssing) throws DmsException
	{
		try
		{
			FullDeleteProcessing fp = new FullDeleteProcessing(_dmp, document)
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus)
				{
					ProcessHelpers.setBridgeStatusMessage(bridge, processingStatus.getDescription(DocumentFullDeleteTask.this._session.getLocaleParams().getLocaleCode())
							, ProcessHelpers.getDocumentTitle(document));
				}
			};

			// Identity and tenant come from the session captured at construction.
			fp.setUserId(_session.getCurrentUserId());
			fp.setIdTenant(_session.getCurrentTenantId());
			fp.setUserName(_session.getCurrentUser());
			fp.setProcessId(idProcssing);
			DocumentProcessing dp = fp.call();

			// Any other processing type, or a null return, is reported as a failed delete.
			if (dp.getProcessingType() == ProcessingType.FULL_DELETE_DOCUMENT)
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
	 * Sleeps while holding the task's monitor, which blocks the synchronized getters. Re-setting
	 * the interrupt flag lets doIt's loop stop at its next check.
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
	 * The getters share the task's monitor with stopWait and read fields that doIt writes on the
	 * worker thread.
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
