/*
 * Administration page that fills the template's "contentComponent" slot with either a user list or
 * a single-user panel, depending on the constructor. It keeps the referring page so the panel can
 * return to it.
 */
package org.jalbevio.dms.web.users;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

public class UsersPage extends DmsTemplate 
{
	private static final long serialVersionUID = 1L;

	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.ADMINSTRATION;
	
	private PageReference _pagefrom;

	public UsersPage() 
	{
		// Delegates with no referring page, so getPageFrom returns null.
		this(null);
	}

	/**
	 * Constructor
	 */
	public UsersPage(PageReference pagefrom) 
	{
		super(_appPage);
		
		replace(new UsersPanelViewList("contentComponent"));
		
	    _pagefrom = pagefrom;		
	}	

	/**
	 * replace only works if the DmsTemplate constructor has already added a child with id
	 * "contentComponent".
	 */
	public UsersPage(PageReference pagefrom, int userId) 
	{
		super(_appPage);
		replace(new UserPanel("contentComponent", userId, pagefrom));		
				
		_pagefrom = pagefrom;		
	}

	/**
	 * With no explicit super call, the implicit no-argument DmsTemplate constructor runs before
	 * replace.
	 */
	public UsersPage(PageReference pagefrom, int userId, UserPanel.UserPanelType userPanelType) 
	{
		replace(new UserPanel("contentComponent", userId, pagefrom, userPanelType));		
				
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
