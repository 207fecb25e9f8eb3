package org.jalbevio.dms.processQueue;

import org.apache.wicket.ajax.AjaxRequestTarget;

/**
 * Event payload broadcast over a page after a process was queued.
 */
public class ProcessLaunchedEvent
{
	private final AjaxRequestTarget target;

	public ProcessLaunchedEvent(AjaxRequestTarget target)
	{
		this.target = target;
	}

	public AjaxRequestTarget getTarget()
	{
		return target;
	}
}
