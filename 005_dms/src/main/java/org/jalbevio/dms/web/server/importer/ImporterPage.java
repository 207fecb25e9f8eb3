/*
 * Administration-section page that fills the template's "contentComponent" slot with either the
 * import-server list or a single import-server panel, chosen by which constructor is used. It
 * stores the reference of the page it was opened from; the single-server panels also receive that
 * reference.
 */
package org.jalbevio.dms.web.server.importer;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.web.template.DmsTemplate;

public class ImporterPage extends DmsTemplate {
	private static final long serialVersionUID = 1L;
	
	//Seiten Einstellungen
	private static final DmsWebApplicationPages.ApplicationPage _appPage= DmsWebApplicationPages.ApplicationPage.ADMINSTRATION;
	
	private PageReference _pagefrom;

	public ImporterPage() {
		this(null);
	}
	
	public ImporterPage(PageReference pagefrom) {
		super(_appPage);
		this.replace( new ImportServerPanelViewList("contentComponent"));
		_pagefrom=pagefrom;
	}
	
	public ImporterPage(PageReference pagefrom, int importProcessId) {
		super(_appPage);
		this.replace( new ImportServerPanel("contentComponent",importProcessId, pagefrom));
		_pagefrom=pagefrom;
	}
	
	public ImporterPage(PageReference pagefrom, ImportServerImpl importServer) {
		super(_appPage);
		this.replace( new ImportServerPanel("contentComponent", importServer, pagefrom));
		_pagefrom=pagefrom;
	}
	
	@Override
	protected void onConfigure() {
		super.onConfigure();
	}
	
	/**
	 * Returns null when the page was built without a reference, including through the no-argument
	 * constructor.
	 */
	public Page getPageFrom() {
		if (_pagefrom!=null)
			return _pagefrom.getPage();
		else
			return null;
	}
}
