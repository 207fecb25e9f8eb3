/*
 * Long-running task for a folder server that, once a queue worker calls doIt, takes over its
 * ProcessBridge, renames it after the server and polls the bridge's stop and cancel flags every
 * millisecond until stopping. Messages go to the application's message handler, and those marked
 * for it are also copied onto the bridge so the queue view can show them. The Wicket Application
 * is captured when the task is built and bound to the worker thread in doIt.
 */
package org.jalbevio.dms.processQueue.folderServer;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Variables.Impl.FolderServerImpl;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;

public class FolderServerTask implements IProcessQueueTask
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Captured on the constructing thread because worker threads have no Wicket application bound
	 * to them.
	 */
	private Application _application;
	private ProcessType _processType = ProcessType.IMPORT_FOLDER;
	private String _taskName;
	private String _message;
	private String _status;
	private ProcessBridge _bridge;

	public FolderServerTask(FolderServerImpl server)
	{
		this._application = Application.get();
		this._taskName = server.getServerName();
		this._status = "Start " + _processType.getDescription();
	}

	public void refresh()
	{
	}

	@Override
	public void doIt(ProcessBridge processBridge)
	{
		this._bridge = processBridge;
		// Replaces the counter-based name given by the queue, so stop, start and remove calls by
		// server name reach this bridge.
		this._bridge.setTaskName(this._taskName);
		// Clears the stop flag, so a task queued in stopped state begins running once doIt starts.
		this._bridge.setStop(false);
		try
		{
			// Binds the captured application only when the worker thread has none, as the message
			// handler may need it.
			if (!Application.exists())
			{
				ThreadContext.setApplication(_application);
			}
			createMessage(new DmsException(2000, "I", "FolderServerTask", "doIt", _taskName + " started", null,
					null), true);
			// Only the bridge's stop flag ends the loop, and cancel just sets that flag for the
			// next pass.
			boolean keepLooping = true;
			while (keepLooping)
			{
				if (this._bridge.isStop())
				{
					createMessage(new DmsException(2000, "I", "FolderServerTask", "doIt", _taskName
							+ " stopped", null, null), true);
					this._bridge.setProgress(100);
					this._bridge.setStop(true);
					keepLooping = false;
				}
				if (this._bridge.isCancel())
				{
					this._bridge.setStop(true);
				}
				stopWait(1);
			}			
			this._bridge.setProgress(100);
			this._bridge.setStop(true);
		}
		catch (Exception e)
		{
			// Errors are reported without touching the bridge message, but the exception itself is
			// stored on the bridge.
			createMessage(new DmsException(2000, "E", "FolderServerTask", "doIt", _taskName + " error", null,
					e), false);
			this._bridge.setProcessException(e);
		}
	}

	/**
	 * Sends the message to the handler and, if requested and a bridge is set, mirrors its text on
	 * the bridge.
	 */
	private synchronized void createMessage(DmsException dmsInfo, boolean refreshProcessBridge)
	{
		StaticLocators.getMessageHandler().createMessage(dmsInfo, null);
		if (this._bridge != null && refreshProcessBridge)
		{
			this._bridge.setMessage(dmsInfo.getMessage());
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

	@Override
	public synchronized String getMessage()
	{
		return this._message;
	}

	@Override
	public synchronized String getTaskName()
	{
		return this._taskName;
	}

	@Override
	public synchronized ProcessBridge getProcessBridge()
	{
		return this._bridge;
	}

	@Override
	public synchronized ProcessType getProcessType()
	{
		return this._processType;
	}

	/**
	 * Folder server tasks work on no single document or process, so each of these ids is -1.
	 */
	@Override
	public synchronized int getSourceDocumentId()
	{
		return -1;
	}

	@Override
	public synchronized int getTargetDocumentId()
	{
		return -1;
	}
	
	@Override
	public synchronized int getIdProcess()
	{
		return -1;
	}

	@Override
	public synchronized String getStatus()
	{
		return _status;
	}

} // end FolderServerTask
