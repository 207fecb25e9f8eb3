/*
 * Administration page that places the tabbed administration panel into the template's content slot
 * and can remember the page it was opened from, returning it through getPageFrom.
 */
package org.jalbevio.dms.web.administration;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

public class AdministrationPage extends DmsTemplate {
	private static final long serialVersionUID = 1L;
	
	private PageReference _pagefrom;
	
//*********** Constructors
	public AdministrationPage () {
		this(DmsWebApplicationPages.ApplicationPage.ADMINSTRATION);
	}

	/**
	 * super must run first so that the template already holds the "contentComponent" child that
	 * replace swaps out.
	 */
	public AdministrationPage (DmsWebApplicationPages.ApplicationPage appPage) {
		super(appPage);
		// Add the panel to the page content
		replace(new AdministrationTabedPanel("contentComponent"));
	}
	
	/**
	 * pagefrom is handed to the panel as its origin; selectedTab is applied only when add is true.
	 */
	public AdministrationPage (
			PageReference pagefrom, 
			AdministrationTabedPanel.TabContent selectedTab, 
			boolean add) {
		super(DmsWebApplicationPages.ApplicationPage.ADMINSTRATION);
		// Add the panel to the page content
		replace(new AdministrationTabedPanel(
				"contentComponent", 
				selectedTab, 
				add, 
				pagefrom));

		_pagefrom = pagefrom;
	}
	
	@Override
	protected void onConfigure() {
		super.onConfigure();
	}
	
	/**
	 * Returns null when the page was built without a reference.
	 */
	public Page getPageFrom(){
		if(_pagefrom != null){
			return _pagefrom.getPage();
		}
		else{
			return null;
		}
	}
	
}
