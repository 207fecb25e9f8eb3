/*
 * Page that shows the document list by putting a DocumentsNormalListPanel into the template's
 * content slot. The second constructor also keeps a reference to the page it was opened from.
 */
package org.jalbevio.dms.web.documents.page.normal;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

public class DocumentsNormalPage extends DmsTemplate 
{
	
	private static final long serialVersionUID = 1L;
	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.DOCUMENTS; 
	private PageReference _pagefrom;
	
	/**
	 * -----------------------------------------------------------------
	 * Seite für das Anzeigen von Dokumenten.
	 * -----------------------------------------------------------------
	 */
	public DocumentsNormalPage() 
	{
		super(_appPage);
		// replace needs the template to already hold a child with the id "contentComponent".
		this.replace(new DocumentsNormalListPanel("contentComponent"));
	}

	public DocumentsNormalPage(PageReference pagefrom) {
		// Unlike the no-argument constructor, this one does not pass the DOCUMENTS page type to
		// the template.
		super();
		this.replace(new DocumentsNormalListPanel("contentComponent"));
		_pagefrom = pagefrom;
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
	}

	/**
	 * Returns null when the page was not opened with an origin.
	 */
	public Page getPageFrom()
	{
		if(_pagefrom != null)
		  return _pagefrom.getPage();
		return null;
	}
	
}
