package org.jalbevio.dms.processQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.StaticLocators;

/**
 * Process queue
 * 
 */
public class ProcessQueue
{
	private static final long REMOVE_WAIT_MS = 10000;
	// Copy-on-write and volatile: the unsynchronized readers (isRunning, hasTask, isStopped,
	// getTasksPage, countTasks, destroy) iterate a snapshot while add() or prune change the list.
	private volatile List<ProcessBridge> bridges = new CopyOnWriteArrayList<ProcessBridge>();
	private long taskCounter = 0;
	/**
	 * There are ten fixed threads and an unbounded queue. Beyond ten tasks, new ones wait in the
	 * queue, and stopped tasks still take a thread.
	 */
	private ExecutorService executorService = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());

	/**
	 * Start a new process. If task is already in execution it doesn't start
	 * 
	 * @param task
	 */
	public synchronized void launch(IProcessQueueTask task)
	{
		// Duplicates are found by the task's own name, among unfinished bridges only.
		if (this.isTaskRunning(task.getTaskName()))
		{
			return;
		}
		ProcessBridge bridge = new ProcessBridge();
		// The name comes from a running counter. FolderServerTask replaces it with its own name in
		// doIt.
		bridge.setTaskName("Task-" + (++taskCounter));
		bridge.setPrimaryTaskName(task.getTaskName());
		add(bridge);
		executorService.execute(new ProcessRunnable(task, bridge));
	}

	/**
	 * Queue a new process in stopped state. If task is already in execution it isn't added
	 * 
	 * @param task
	 */
	public synchronized void add(IProcessQueueTask task)
	{
		if (this.isTaskRunning(task.getTaskName()))
		{
			return;
		}
		ProcessBridge bridge = new ProcessBridge();
		bridge.setTaskName("Task-" + (++taskCounter));
		bridge.setPrimaryTaskName(task.getTaskName());
		// The bridge is queued with the stop flag set, but it is still submitted to the executor.
		bridge.setStop(true);
		add(bridge);
		executorService.execute(new ProcessRunnable(task, bridge));
	}

	public void destroy()
	{
		executorService.shutdown();
		try
		{
			// Cancelling lets polling tasks leave their loops within the two-second wait. After
			// that, shutdownNow interrupts the threads.
			for (ProcessBridge bridge : bridges)
			{
				bridge.setCancel(true);
			}			
			if (!executorService.awaitTermination(2L, TimeUnit.SECONDS))
			{
				executorService.shutdownNow();
			}
		}
		catch (InterruptedException e)
		{
			DmsException dmsInfo = new DmsException(1000, "E", "ProcessQueue", "iterator", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsInfo, null);
		}
	}

	/**
	 * These control methods match the bridge name, not the primary task name, and they affect
	 * every match.
	 */
	public synchronized void refresh(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if (bridge.getTaskName().equals(taskName))
			{
				bridge.setRefresh(true);
			}
		}
	}

	public synchronized void stop(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if (bridge.getTaskName().equals(taskName))
			{
				bridge.setStop(true);
			}
		}
	}

	public synchronized void start(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if (bridge.getTaskName().equals(taskName))
			{
				bridge.setStop(false);
			}
		}
	}

	public synchronized void remove(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if (bridge.getTaskName().equals(taskName))
			{
				bridge.setCancel(true);
			}
		}
		// Waits (at most REMOVE_WAIT_MS) until the cancelled tasks report finished, so a task
		// queued under the same name right afterwards, as sync does, is not taken for the old one.
		long end = System.currentTimeMillis() + REMOVE_WAIT_MS;
		while (hasUnfinished(taskName) && System.currentTimeMillis() < end)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		pruneFinishedTasks();
	}

	private boolean hasUnfinished(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if (bridge.getTaskName().equals(taskName) && !bridge.isFinished())
			{
				return true;
			}
		}
		return false;
	}

	public synchronized void add(ProcessBridge bridge)
	{
		bridges.add(bridge);
	}

	public synchronized boolean isTaskRunning(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if(bridge.isFinished())
			{
				continue;
			}
			if (bridge.getPrimaryTaskName().equals(taskName))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isRunning(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if(bridge.isStop())
			{
				continue;
			}
			if (bridge.getTaskName().equals(taskName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the first bridge with that name decides. No match gives false.
	 */
	public boolean isStopped(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if (bridge.getTaskName().equals(taskName))
			{
				return bridge.isStop();
			}
		}
		return false;
	}

	/**
	 * Unlike isTaskRunning, finished bridges also count here.
	 */
	public boolean hasTask(String taskName)
	{
		for (ProcessBridge bridge : this.bridges)
		{
			if (bridge.getPrimaryTaskName().equals(taskName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * remove finished tasks
	 */
	public synchronized void pruneFinishedTasks()
	{
		List<ProcessBridge> nonFinishedBridges = new ArrayList<ProcessBridge>();
		for (ProcessBridge bridge : this.bridges)
		{
			if (!bridge.isFinished())
			{
				nonFinishedBridges.add(bridge);
			}
		}
		// Swapping in a new list leaves unchanged any list a reader already holds.
		this.bridges = new CopyOnWriteArrayList<ProcessBridge>(nonFinishedBridges);
	}

	public Iterator<ProcessBridge> getTasksPage(int offset, int length)
	{
		List<ProcessBridge> snapshot = bridges;
		int toIndex = Math.min(offset + length, snapshot.size());
		// length is the row count; the end is capped at the size. The copy keeps later pruning
		// from changing the page.
		List<ProcessBridge> page = new ArrayList<ProcessBridge>(snapshot.subList(offset, toIndex));
		return page.iterator();
	}

	public long countTasks()
	{
		return bridges.size();
	}
}
