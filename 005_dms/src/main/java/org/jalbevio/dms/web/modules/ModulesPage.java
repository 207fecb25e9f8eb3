/*
 * Modules page in the template layout, whose content area shows either the module list or a test
 * panel for one module. The constructors differ only in what replaces "contentComponent" and in
 * the optional page reference they keep, which getPageFrom turns back into a page.
 */
package org.jalbevio.dms.web.modules;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.web.modules.test.ModuleDocumentEntityTestPanel;
import org.jalbevio.dms.web.modules.test.ModuleDocumentFragmentsTestPanel;
import org.jalbevio.dms.web.template.DmsTemplate;

public class ModulesPage extends DmsTemplate {
	private static final long serialVersionUID = 1L;

    private final PageReference _pagefrom;

    public ModulesPage () {
    	this (DmsWebApplicationPages.ApplicationPage.MODULES);
	}

    public ModulesPage (DmsWebApplicationPages.ApplicationPage appPage) {
    	super(appPage);
    	
    	_pagefrom = null;
    	replace(new ModulesListPanel("contentComponent"));
    }

    public ModulesPage (PageReference pagefrom) {
    	super(DmsWebApplicationPages.ApplicationPage.MODULES);
    	
    	replace(new ModulesListPanel("contentComponent"));

    	_pagefrom = pagefrom;
	}

    public ModulesPage (PageReference pagefrom, ApiModuleImpl moduleImpl) {
    	super(DmsWebApplicationPages.ApplicationPage.MODULES);
    	
        // A module of type "DocumentEntity" gets the entity test panel, and every other type gets
        // the fragments test panel; both receive the reference to return to.
        if (moduleImpl.getType().equals("DocumentEntity")) { 
        	replace(new ModuleDocumentEntityTestPanel("contentComponent", moduleImpl, pagefrom));
        } else {
        	replace(new ModuleDocumentFragmentsTestPanel("contentComponent", moduleImpl, pagefrom));
        }

        _pagefrom = pagefrom;
    }

    @Override
    protected void onConfigure() {
        super.onConfigure();
    }

	public Page getPageFrom () {
		// Null when the page was built without a reference.
		if (_pagefrom!=null) {
			return _pagefrom.getPage();
		} else {
			return null;
		}
	}
}
