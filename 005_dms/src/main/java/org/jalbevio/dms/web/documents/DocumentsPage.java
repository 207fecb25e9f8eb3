/*
 * Builds the documents page by putting one panel into the template's contentComponent slot. The
 * constructor arguments decide the panel: a list panel chosen by menu page and display style, or a
 * single-document panel for an id and mode. The list style comes from the session's document
 * parameters or from an explicit Style argument. Constructors given a source page keep a
 * reference, which getPageFrom resolves.
 */
package org.jalbevio.dms.web.documents;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.helpers.SearchHelper;
import org.jalbevio.dms.session.parameters.DocumentsListParameters;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.web.documents.page.normal.DocumentsNormalListPanel;
import org.jalbevio.dms.web.documents.page.small.DocumentsSmallListPanel;
import org.jalbevio.dms.web.documents.page.timeline.DocumentsTimeLineListPanel;
import org.jalbevio.dms.web.documents.page.view.DocumentPanel;
import org.jalbevio.dms.web.template.DmsTemplate;

public class DocumentsPage extends DmsTemplate {
	private static final long serialVersionUID = 1L;
	/**
	 * internal property for get page reference
	 */
	private PageReference _pagefrom;

	/**
	 * get view type by menu page
	 * 
	 * @param appPage
	 * @return
	 */
	private DocumentsListViewType getViewType(org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage appPage) {
		// Only DELETED and ARCHIVE get their own types; every other page, DOCUMENTS and HOME
		// included, maps to NORMAL.
		if (appPage == ApplicationPage.DELETED) {
			return DocumentsListViewType.DELETED;
		} else if (appPage == ApplicationPage.ARCHIVE) {
			return DocumentsListViewType.ARCHIVED;
		} else {
			return DocumentsListViewType.NORMAL;
		}
	}

	public DocumentsPage() {
		// DOCUMENTS maps to NORMAL, so the session's display style decides the panel.
		this(ApplicationPage.DOCUMENTS);
	}

	public DocumentsPage(ApplicationPage appPage) {
		super(appPage);
		final DocumentsListViewType listviewtype = getViewType(appPage);
		switch (listviewtype) {
		case NORMAL:
			//se view type normal
			if (getDisplayStyle() == Style.LIST) {
				// replace requires the template constructor to have already added a child with id
				// contentComponent, otherwise Wicket throws.
				replace(new DocumentsNormalListPanel("contentComponent"));
			} else if(getDisplayStyle() == Style.TAB) {
				replace(new DocumentsSmallListPanel("contentComponent", DocumentsListViewType.NORMAL));				
			} else {
				replace(new DocumentsTimeLineListPanel("contentComponent"));
			}
			break;
		// Deleted and archived lists ignore the display style and always use the small panel with
		// their own view type.
		case DELETED:
			//se view type deleted
			replace(new DocumentsSmallListPanel("contentComponent", DocumentsListViewType.DELETED));
			break;
		case ARCHIVED:
			replace(new DocumentsSmallListPanel("contentComponent", DocumentsListViewType.ARCHIVED));
			break;
		};
	}

	/**
	 * constructor
	 * 
	 * @param appPage
	 * @param pagefrom
	 * @param viewStyle
	 */
	public DocumentsPage(ApplicationPage appPage, PageReference pagefrom, Style viewStyle) {
		super(appPage);
		if (appPage == ApplicationPage.HOME) {
			//la home della dashboard va sempre in forma di lista normale
			replace(new DocumentsNormalListPanel("contentComponent"));
		} else {
			//altrimenti a seconda delle preferenze
			if (viewStyle == Style.TAB) {
				// Only TAB uses the derived view type; for example, ARCHIVE with TAB gives a small
				// ARCHIVED panel, while LIST and CALENDAR build the same panel for any page.
				replace(new DocumentsSmallListPanel("contentComponent", getViewType(appPage)));
			} else if (viewStyle == Style.LIST) {
				replace(new DocumentsNormalListPanel("contentComponent"));
			} else {
				replace(new DocumentsTimeLineListPanel("contentComponent"));
			}
		}
		// Read only by getPageFrom.
		_pagefrom = pagefrom;
	}

	/**
	 * constructor
	 * 
	 * @param appPage 
	 * @param pagefrom
	 * @param IdDocumento
	 */
	public DocumentsPage(ApplicationPage appPage, PageReference pagefrom, int IdDocumento) {
		this(appPage, pagefrom, IdDocumento, DocumentStateType.VIEW);
	}

	/**
	 * constructor
	 * 
	 * @param appPage 
	 * @param pagefrom
	 * @param IdDocumento
	 * @param viewState
	 */
	public DocumentsPage(ApplicationPage appPage, PageReference pagefrom, int IdDocumento, DocumentStateType viewState) {
		super(appPage);
		replace(new DocumentPanel("contentComponent", IdDocumento, pagefrom, viewState));
		_pagefrom = pagefrom;
	}

	/**
	 * constructor with search helper
	 * 
	 * @param appPage 
	 * @param pagefrom
	 * @param IdDocumento
	 * @param viewState
	 * @param helper
	 */
	public DocumentsPage(ApplicationPage appPage, PageReference pagefrom, int IdDocumento, DocumentStateType viewState, SearchHelper helper) {
		super(appPage);
		replace(new DocumentPanel("contentComponent", IdDocumento, pagefrom, viewState, helper));
		_pagefrom = pagefrom;
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
	}

	public Page getPageFrom() {
		// Returns null for pages built by constructors without a PageReference, which never set
		// _pagefrom, or when pagefrom was passed as null.
		if (_pagefrom != null) {
			return _pagefrom.getPage();
		} else {
			return null;
		}
	}

	/*
	 * get current document display style
	 */
	private Style getDisplayStyle() {
		// Assumes the DOCUMENTS session parameters are a DocumentsListParameters; any other type
		// throws ClassCastException here.
		DocumentsListParameters params = (DocumentsListParameters) DmsWebSession.getSession().getSessionParameters()
				.getParametersByType(SessionParameterTypes.DOCUMENTS);
		return params.getCurrentDisplayStyle();
	}

	/**
	 * List display styles: TAB gives the small panel, LIST the normal panel, and CALENDAR, through
	 * the else branches, the timeline panel.
	 */
	public enum Style {
		TAB, LIST, CALENDAR
	}
}
