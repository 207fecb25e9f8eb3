/*
 * Wraps a single ProcessListPanel, added under the child id tasksLists, so the list can sit inside
 * another component.
 */
package org.jalbevio.dms.web.processes;

import org.apache.wicket.markup.html.panel.Panel;

public class ProcessesPanel extends Panel
{

	private static final long serialVersionUID = 1L;

	public ProcessesPanel(String id)
	{
		super(id);
		add(new ProcessListPanel("tasksLists"));
	}

}
