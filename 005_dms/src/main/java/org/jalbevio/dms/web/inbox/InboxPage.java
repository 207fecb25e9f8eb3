/*
 * Shows the inbox page. It builds the shared template for the INBOX section, swaps in an
 * InboxPanel as the main content and remembers the page that opened it.
 */
package org.jalbevio.dms.web.inbox;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

/**
 * Inbox Seite
 *
 */
public class InboxPage extends DmsTemplate	{
	private static final long serialVersionUID = 1L;
	/**
	 * Tells the template which application section this page belongs to.
	 */
	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.INBOX;
	private PageReference _pagefrom;

	public InboxPage() {
		this(null);
	}

	/**
	 * The page reference may be null, for example when the no-argument constructor is used.
	 */
	public InboxPage(PageReference pagefrom) {
		super(_appPage);

	 	// Replaces the template's "contentComponent", so the template constructor must already
	 	// have added a component with that id.
	 	replace(new InboxPanel("contentComponent"));

	 	_pagefrom = pagefrom;
	}

	@Override
    protected void onConfigure()     {
        super.onConfigure();
    }

	/**
	 * Getter
	 * @return die aufrufende Seite oder null
	 */
	public Page getPageFrom()    {
        // Returns null when no calling page was recorded. Otherwise it resolves the page through
        // its reference.
        if (_pagefrom != null)
            return _pagefrom.getPage();
        return null;
    }
}
