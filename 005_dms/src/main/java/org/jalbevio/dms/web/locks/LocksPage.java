/*
 * Shows the locks page. It builds the shared template for the ADMINSTRATION section, puts a
 * LocksPanelViewList in place of the main content and remembers the page that opened it.
 */
package org.jalbevio.dms.web.locks;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

/**
 * Locks Page
 *
 */
public class LocksPage extends DmsTemplate	{
	private static final long serialVersionUID = 1L;
	/**
	 * The lock list is shown under the administration section of the template.
	 */
	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.ADMINSTRATION;
	private PageReference _pagefrom;

	public LocksPage() {
		this(null);
	}

	/**
	 * The pagefrom argument may be null, and getPageFrom then returns null.
	 */
	public LocksPage(PageReference pagefrom) {
		super(_appPage);

	 	// The "contentComponent" added by the template is swapped for the lock list.
	 	replace(new LocksPanelViewList("contentComponent"));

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
        // The page is resolved lazily through its reference, only when it is asked for.
        if (_pagefrom != null)  {
            return _pagefrom.getPage();
        }
        
        return null;
    }
}
