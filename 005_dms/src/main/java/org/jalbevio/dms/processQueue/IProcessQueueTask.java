/*
 * Work unit that a process queue runs on a worker thread and reports on through a shared
 * ProcessBridge.
 */
package org.jalbevio.dms.processQueue;

import java.io.Serializable;

import org.jalbevio.dms.entity.Processing.ProcessType;

public interface IProcessQueueTask extends Serializable
{
	/**
	 * Runs the task's work, reading and updating the given bridge.
	 */
	public void doIt(ProcessBridge processBridge);

	public String getTaskName();

	public String getMessage();

	public String getStatus();

	public ProcessBridge getProcessBridge();

	public ProcessType getProcessType();

	public int getSourceDocumentId();

	public int getTargetDocumentId();

	public int getIdProcess();
}
