package org.jalbevio.dms.processQueue;

/**
 * Runs one task of the ProcessQueue on a pool thread. The bridge is marked finished however
 * doIt ends.
 */
public class ProcessRunnable implements Runnable
{
	private final IProcessQueueTask task;
	private final ProcessBridge bridge;

	public ProcessRunnable(IProcessQueueTask task, ProcessBridge bridge)
	{
		this.task = task;
		this.bridge = bridge;
	}

	@Override
	public void run()
	{
		try
		{
			task.doIt(bridge);
		}
		catch (Exception e)
		{
			bridge.setProcessException(e);
		}
		finally
		{
			bridge.setFinished(true);
		}
	}
}
