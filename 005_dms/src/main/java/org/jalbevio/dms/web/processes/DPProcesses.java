/*
 * Feeds a paged Wicket table from the application's process queue: each page is fetched from the
 * queue by offset and count, the row total is the queue's task count, and each row object is
 * wrapped in a plain model.
 */
package org.jalbevio.dms.web.processes;

import java.util.Iterator;

import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.processQueue.ProcessBridge;

public class DPProcesses extends SortableDataProvider<ProcessBridge, String>
{

	private static final long serialVersionUID = 1L;

	@Override
	public Iterator<? extends ProcessBridge> iterator(long first, long count)
	{
		// The long offset and count are narrowed to int before the queue is asked for a page.
		return DmsWebApplication.getProcessQueue().getTasksPage((int)first, (int)count);
	}

	@Override
	public IModel<ProcessBridge> model(final ProcessBridge object)
	{
		return Model.of(object);
	}

	@Override
	public long size()
	{
		return DmsWebApplication.getProcessQueue().countTasks();
	}

}
