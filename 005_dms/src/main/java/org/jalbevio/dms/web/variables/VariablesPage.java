/*
 * Administration page that puts either the variable list or a VariablePanel for one variable into
 * the template's "contentComponent" slot. It remembers the referring page.
 */
package org.jalbevio.dms.web.variables;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

public class VariablesPage extends DmsTemplate 
{
	private static final long serialVersionUID = 1L;

	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.ADMINSTRATION;
	
	private PageReference _pagefrom;

	public VariablesPage() 
	{
		this(null);
	}

	/**
	 * Constructor
	 */
	public VariablesPage(PageReference pagefrom) 
	{
		super(_appPage);
		
		replace(new VariablesPanelViewList("contentComponent"));
		
	    _pagefrom = pagefrom;		
	}	

	/**
	 * replace needs the "contentComponent" child that the DmsTemplate constructor has already
	 * added.
	 */
	public VariablesPage(PageReference pagefrom, int variableId) 
	{
		super(_appPage);
		// The page reference becomes the panel's origin, so closing the panel navigates back to
		// it; an id of -1 opens a blank new variable.
		replace(new VariablePanel("contentComponent", variableId, pagefrom));		
				
		_pagefrom = pagefrom;		
	}
	
	@Override
	protected void onConfigure()
	{
 		super.onConfigure();
	}
	
	public Page getPageFrom() 
	{
		// Returns null when no reference was given.
		if (_pagefrom != null)
			return _pagefrom.getPage();
		else
			return null;
	}
}
