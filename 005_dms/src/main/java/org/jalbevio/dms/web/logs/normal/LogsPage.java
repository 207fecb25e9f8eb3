/*
 * Logs page that puts a logs list panel into the template's content slot, optionally filtered by
 * document and process id, and keeps a reference to the page it was opened from. getPageFrom
 * resolves that reference, or returns null when none was given.
 */
package org.jalbevio.dms.web.logs.normal;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

public class LogsPage extends DmsTemplate {
	
	private static final long serialVersionUID = 1L;

	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.LOGS; 
	
	private PageReference _pagefrom;
	
	public LogsPage() {
		this (null);
	}
	
	public LogsPage (PageReference pagefrom) {
		super (_appPage);
		// Swaps the template's "contentComponent" child for the unfiltered list.
		replace (new LogsPanelViewList ("contentComponent"));
		_pagefrom = pagefrom;
	}
	
	public LogsPage (PageReference pagefrom, int documentId, int processId) {
		super (_appPage);
		replace (new LogsPanelViewList ("contentComponent", documentId, processId));
		_pagefrom = pagefrom;
	}
	
	@Override
	protected void onConfigure() {	
		super.onConfigure();
	}

	public Page getPageFrom() {
		if (_pagefrom != null) {
			return _pagefrom.getPage();
		}
		return null;
	}
}
