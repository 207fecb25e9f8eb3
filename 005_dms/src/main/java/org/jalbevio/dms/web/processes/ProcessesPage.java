/*
 * Page for the process list. The default constructor uses the PROCESSES application page, and the
 * template's content area is swapped for a ProcessListPanel.
 */
package org.jalbevio.dms.web.processes;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

public class ProcessesPage extends DmsTemplate
{

	private static final long serialVersionUID = 1L;
	private PageReference _pagefrom;

	public ProcessesPage()
	{
		this(DmsWebApplicationPages.ApplicationPage.PROCESSES);
	}

	public ProcessesPage(DmsWebApplicationPages.ApplicationPage appPage)
	{
		super(appPage);
		ProcessListPanel dataPanel = new ProcessListPanel("contentComponent");
		// replace needs the template to already hold a child with the id contentComponent.
		replace(dataPanel);
	}

	@Override
	protected void onConfigure()
	{
		super.onConfigure();
	}

	public Page getPageFrom()
	{
		if(_pagefrom != null)
		{
			return _pagefrom.getPage();
		}
		return null;
	}

}
