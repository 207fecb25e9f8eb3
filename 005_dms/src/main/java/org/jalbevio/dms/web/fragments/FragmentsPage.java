/*
 * Page that puts a FragmentsListPanel into the template's content slot and can remember the page
 * it was opened from.
 */
package org.jalbevio.dms.web.fragments;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

/**
 * The list of Fragments
 *
 */
public class FragmentsPage extends DmsTemplate {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Null when the page was built without a reference.
	 */
	private final PageReference _pagefrom;
  
    public FragmentsPage() {
    	this(DmsWebApplicationPages.ApplicationPage.FRAGMENTS);
    }
 
    public FragmentsPage(DmsWebApplicationPages.ApplicationPage appPage) {
		super(appPage);
		_pagefrom = null;
		// replace requires the template to already hold a child with the id contentComponent.
		replace(new FragmentsListPanel("contentComponent"));
	}
	public FragmentsPage(PageReference pagefrom) {
		super(DmsWebApplicationPages.ApplicationPage.FRAGMENTS);
		replace(new FragmentsListPanel("contentComponent"));
		this._pagefrom = pagefrom;
	}
 
    @Override
	protected void onConfigure() {
		super.onConfigure();
	}
 
	public Page getPageFrom() {
		// Resolves the stored reference to its page, or returns null when none was given.
		if (_pagefrom != null) {
			return _pagefrom.getPage();
		}
		return null;
	}

}
