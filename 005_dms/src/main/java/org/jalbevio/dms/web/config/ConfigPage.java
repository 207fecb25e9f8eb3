/*
 * Shows the configuration page inside the application template by swapping the template's content
 * component for a tabbed configuration panel. Only the three-argument constructor records the page
 * this one was opened from, which getPageFrom turns back into a live page; the other constructors
 * leave it null.
 */
package org.jalbevio.dms.web.config;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

public class ConfigPage extends DmsTemplate {

	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the three-argument constructor, so it stays null otherwise.
	 */
	private PageReference _pagefrom;

	public ConfigPage() {
		this(DmsWebApplicationPages.ApplicationPage.CONFIG);
	}

	public ConfigPage(DmsWebApplicationPages.ApplicationPage appPage) {
		super(appPage);
		// The tab panel built here has no preselected tab and no origin.
		replace(new ConfigTabedPanel("contentComponent"));
	}

	public ConfigPage(PageReference pagefrom, ConfigTabedPanel.TabContent selectedTab, boolean add) {
		super(DmsWebApplicationPages.ApplicationPage.CONFIG);
		replace(new ConfigTabedPanel("contentComponent", selectedTab, add, pagefrom));
		_pagefrom = pagefrom;
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
	}

	/**
	 * @return the page this page was opened from, or null
	 */
	public Page getPageFrom() {
		if (_pagefrom != null)
			return _pagefrom.getPage();
		else
			return null;
	}

}
