/*
 * Builds the home dashboard: an infobox that starts hidden, a document double-click behavior, a
 * small log list, a single-field document search, an upload panel, document metrics and a bar of
 * recently added document ids. The search and the double-click both open DocumentsPage. The search
 * first saves its filter into the session's DOCUMENTS parameters. When an upload finishes, the
 * infobox reports the counts, and the infobox, log list, metrics and document bar are re-rendered
 * in the same Ajax response.
 */
package org.jalbevio.dms.web.home;

import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.Types.SearchStatusType;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.dataprovider.metrics.MetricType;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.session.parameters.DocumentsListParameters;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.web.components.docbar.DocBar;
import org.jalbevio.dms.web.components.search.singelfield.SingleFieldSearchInput;
import org.jalbevio.dms.web.documents.DocumentsListAjaxBehavior;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.logs.small.LogsPanelSmallViewList;
import org.jalbevio.dms.web.metrics.MetricsPanel;
import org.jalbevio.dms.web.uploads.UploadPanelViewList;

public class HomePanel extends Panel {

	private static final String className = "HomePanel";
	private static final long serialVersionUID = 1L;
	private DocumentsListParameters _thisParameters;
	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.HOME;
	private DmsWebSession _session = DmsWebSession.getSession();

	private LogsPanelSmallViewList _pgsv;
	private MetricsPanel _mpdo;
	private UploadPanelViewList _upvl;
	private DocBar _docBar;
	
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
		
	public HomePanel(String id) {
		super(id);

		// Runs first because the search callbacks write into _thisParameters.
		initParameters();

		addInfobox();

		addBehavior();

		_pgsv = new LogsPanelSmallViewList("log");
		_pgsv.setOutputMarkupId(true);
		add(_pgsv);

		// This filter hides deleted and archived documents. It is given to the search input and
		// captured by both callbacks, which pass that same object to doSearchRedirect.
		DocumentOSFilterClass dsfc = new DocumentOSFilterClass();
		dsfc.setObjectStatusType(DocumentStatusType.DELETED, false);
		dsfc.setObjectStatusType(DocumentStatusType.ARCHIVED, false);

		SingleFieldSearchInput sfsi = new SingleFieldSearchInput("singelfieldsearch", dsfc) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnSelectionFilterClick(AjaxRequestTarget target) {
				doSearchRedirect(target, dsfc);
			}

			@Override
			protected void OnEnterFilterClick(AjaxRequestTarget target) {
				doSearchRedirect(target, dsfc);
			}

		};
		sfsi.setOutputMarkupId(true);
		add(sfsi);

		// Add Upload-Panel					
		addUploadPanel();			

		_mpdo = new MetricsPanel("documents", MetricType.document);
		_mpdo.setOutputMarkupId(true);
		add(_mpdo);
		_mpdo.setVisible(true);

		_docBar = new DocBar("docbar", getLastAddedDocumentIDs());
		_docBar.setOutputMarkupId(true);
		add(_docBar);

	}

	private void doSearchRedirect(AjaxRequestTarget target, DocumentOSFilterClass dsfc) {
		// Copies the filter's linked where clause into its single-field where and marks the
		// single-field search as set before the filter is saved to the session.
		dsfc.setSingelFieldSearchWhere(dsfc.getLinkedWhere());
		dsfc.setSearchStatusType(SearchStatusType.SINGLEFIELD_SET, true);
		_thisParameters.setFilterObject(dsfc);
		storeParameters();
		// Opens the list view, with HOME as the calling application page and this page's
		// reference.
		DocumentsPage page = new DocumentsPage(_appPage, getPage().getPageReference(), DocumentsPage.Style.LIST);

		setResponsePage(page);
	}

	/**
	 * Joins with commas the ids of the documents fetched with arguments 0 and 10 and "order by id
	 * desc", leaving out archived and deleted ones; for example, ids 42, 41 and 40 give
	 * "42,41,40". On any exception, the error goes to the message handler for this session, and
	 * whatever was already appended is returned, which may be an empty string.
	 */
	private String getLastAddedDocumentIDs() {
		StringBuilder sb = new StringBuilder();
		try {
			DocumentFilterClass dfc = new DocumentFilterClass();
			dfc.setObjectStatusType(DocumentStatusType.ARCHIVED, false);
			dfc.setObjectStatusType(DocumentStatusType.DELETED, false);

			// Users with USER access see only documents linked by a DOCUMENT_TO_USER relation
			// whose second id is the current user's id. Other access types get no extra condition.
			if (_session.getUserAccessType() == UsersAccessType.USER) {
				// check if document if directly associated with this user

				final String userCondition = " dms_documents.ID IN (SELECT dms_relations.Idrelation1 FROM dms_relations WHERE RelationType="
						+ RelationType.DOCUMENT_TO_USER.getCode() + " AND Idrelation2=" + _session.getCurrentUserId() + ")";

				dfc.setLinkedWhere(userCondition);
			}

			List<Document> entities = StaticLocators.getDocuments().getEntities(0L, 10L, " order by id desc", dfc);

			for (int i = 0; i < entities.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(entities.get(i).getId());
			}
		} catch (Exception e) {
			DmsException dmsInfo = new DmsException(1000, "E", className, "getLastAddedDocumentIDs", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
		}

		return sb.toString();
	}

	private void initParameters() {
		_thisParameters = (DocumentsListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENTS);
		// Marks search as visible on the parameters object taken from the session. storeParameters
		// writes it back only when a search runs.
		_thisParameters.setSearchVisible(true);
	}

	private void storeParameters() {
		_session.getSessionParameters().setParametersByType(SessionParameterTypes.DOCUMENTS, _thisParameters);
	}
	

	private void addUploadPanel() {
		_upvl = new UploadPanelViewList("uploadpanel") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnUploadPanelViewListFinished(AjaxRequestTarget target, int processId, int uploads, int dublicates) {
							
				// When there are duplicates, the warning text gets uploads as T1 and duplicates as
				// T2, for example 5 and 2. Otherwise the success text gets only the upload count
				// as T1.
				if (dublicates>0) {
					infobox.refresh(target, ResourceText.getText("warUploadDublicate", this, uploads, dublicates), InfoboxPanel.INFOBOX_STATUS.warning);
				} else {
					infobox.refresh(target, ResourceText.getText("infUploadOK", this, uploads), InfoboxPanel.INFOBOX_STATUS.success);
				}
				
				// The infobox had no rendered markup while it was hidden, so the target re-renders
				// its always-rendered container wmcInfo rather than the infobox itself.
				infobox.setVisible(true);
				
				// refresh info box and log panel
				target.add(wmcInfo);
				target.add(_pgsv);
				// refresh metric panel
				target.add(_mpdo);
				// refresh docbar
				_docBar.setDocumentIDs(getLastAddedDocumentIDs());
				target.add(_docBar);
			}
		};
		_upvl.setOutputMarkupId(true);
		add(_upvl);

		if (_upvl.getNumberOfImporters() == 0) {
			_upvl.setVisible(false);
		}
	}

	private void addBehavior() {
		// Built with this panel's markup id. A document double-click opens DocumentsPage on that
		// document under the DOCUMENTS application page.
		DocumentsListAjaxBehavior dsab = new DocumentsListAjaxBehavior(getMarkupId()) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnDocumentDblClick(int documentId, AjaxRequestTarget target) {
				DocumentsPage page = null;
				page = new DocumentsPage(DmsWebApplicationPages.ApplicationPage.DOCUMENTS, getPage().getPageReference(), documentId);

				setResponsePage(page);
			}
		};

		add(dsab);
	}	
	
	private void addInfobox() {
		
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);		
		
		infobox = new InfoboxPanel("infobox");
		// Stays hidden until an upload finishes.
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}
}
