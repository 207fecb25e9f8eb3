package org.jalbevio.dms.web.usergroups;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

/**
 * Auflisten aller zur Verfuegung stehenden Benutzergruppen
 * 
 *
 */
public class UserGroupsPage extends DmsTemplate
{
	private static final long serialVersionUID = -1L;
	/**
	 * Id der momentan aufgerufenen (Haupt-)Seite
	 */
	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.ADMINSTRATION;

	
	/**
	 * Referenz auf die zuletzt aufgerufene Seite
	 */
	private PageReference _pagefrom;
		
	public UserGroupsPage()
	{
		this(null);
	}
	
	public UserGroupsPage(PageReference pagefrom)
	{
		super(_appPage);
		replace(new UserGroupsPanelViewList(CONTENT_ID));
		_pagefrom = pagefrom;
	}
	
	public UserGroupsPage(PageReference pagefrom,int groupId)
	{
		// This constructor uses DmsTemplate(_appPage), so the menu marks _appPage. pagefrom
		// becomes the panel's origin, and closing returns there.
		super(_appPage);
		replace(new UserGroupPanel(CONTENT_ID,groupId,pagefrom));
		_pagefrom = pagefrom;
	}
	
	@Override
	protected void onConfigure() 
	{
		super.onConfigure();
	}
	
	public Page getPageFrom()
	{
		// Null when the page was opened without a reference.
		if (_pagefrom != null)
			return _pagefrom.getPage();
		else
			return null;
	}

}
