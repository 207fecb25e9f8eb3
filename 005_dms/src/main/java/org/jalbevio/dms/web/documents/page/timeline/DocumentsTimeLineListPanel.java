/*
 * Shows a tenant's documents as a browser timeline with one item per document, placed at its
 * document date and capped at 200 items. The item container rebuilds every item each time it
 * renders, from a paged document provider and two relation providers that supply tag and user
 * badges. Toolbar buttons, side panels for search, tags, upload and users, and drag-and-drop of
 * tags or users onto items either change a shared filter or write to the database. After a write,
 * the view either re-renders or pushes item updates to the browser by script. View state such as
 * panel visibility, show flags and the search filter lives in a session parameters object, which
 * is written back after each change.
 */
package org.jalbevio.dms.web.documents.page.timeline;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import de.dalretra.components.vistimeline.TimeLine;
import de.dalretra.components.vistimeline.TimeLineItem;
import de.dalretra.components.vistimeline.events.TimeLineEvent;
import de.dalretra.components.vistimeline.events.TimeLineEventResponse;
import de.dalretra.components.vistimeline.events.TimeLineEventType;
import de.dalretra.components.vistimeline.events.TimeLineEventWhatType;
import de.dalretra.components.vistimeline.options.types.TimeLineAxisOrientation;
import wicketdnd.DropTarget;
import wicketdnd.IEBackgroundImageCacheFix;
import wicketdnd.IECursorFix;
import wicketdnd.Location;
import wicketdnd.Operation;
import wicketdnd.Reject;
import wicketdnd.Transfer;
import wicketdnd.theme.WindowsTheme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.json.JSONArray;
import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.JavaScriptResourceReference;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.DPDocuments;
import org.jalbevio.dms.dataprovider.DPRelations;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.helpers.DmsDBHelpersUser;
import org.jalbevio.dms.helpers.SearchHelper;
import org.jalbevio.dms.resource.DmsCrypt;
import org.jalbevio.dms.session.parameters.DocumentsListParameters;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.web.components.search.searchbox.SearchboxPanel;
import org.jalbevio.dms.web.components.tags.TaggingPanel;
import org.jalbevio.dms.web.components.users.UsersSelectionPanel;
import org.jalbevio.dms.web.documents.DocumentStateType;
import org.jalbevio.dms.web.documents.DocumentsListAjaxBehavior;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.documents.DocumentsProcessingDialogs;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.uploads.UploadPanelViewList;

/**
 * 
 * ANSICHT: KALENDER
 *
 *
 */
public class DocumentsTimeLineListPanel extends Panel {

	/**
	 * Loaded in renderHead. The timeline template "renderPageTemplate" and the functions
	 * dslpDblClick and dslpResize are referenced only by name in the options and scripts below, so
	 * they must exist in the page when those scripts run.
	 */
	private static final JavaScriptResourceReference DMSTIMELINE_JS = new JavaScriptResourceReference(DocumentsTimeLineListPanel.class, "dmstimeline.js");
	 
	
	
	/**
	 * Passed as the class name to every DmsException this panel creates, so logged messages show
	 * where they came from.
	 */
	private final static String _className = DocumentsTimeLineListPanel.class.getSimpleName();
	
	private static final long serialVersionUID = 1L;
	
	private static final DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.DOCUMENTS;

	/**
	 * One mutable Calendar shared by all instances, and so by all sessions, because the field is
	 * static; refreshTimeLineItems therefore locks it while shifting the axis bounds.
	 */
	private static final Calendar _calendar=Calendar.getInstance();
	
	private static final String toolbarCSS="viewListToolbar";
	/*
	 * Class vars
	 */

	private DPDocuments _dpDocuments = new DPDocuments();
	private DPRelations _dpRelationsTags = new DPRelations();	// lookup for tag-to-document relations
	private DPRelations _dpRelationsUsers = new DPRelations();	// lookup for document-to-user relations

	/**
	 * Filter object of the search box. initParameters replaces it with the one saved in the
	 * session when the search panel was left open, and always excludes deleted and archived
	 * documents from it.
	 */
	private DocumentOSFilterClass _dsfc = new DocumentOSFilterClass();

	// The provider's own filter object, so the view's status flags that initParameters sets stay
	// in every filter the handlers hand back to the provider.
	private DocumentFilterClass _dfcDocuments = _dpDocuments.getFilterState();
	
		
	/*
	 * Components
	 */
	
	private WebMarkupContainer _wmcDocuments;
	/**
	 * Holds the no-data label that checkNodata shows when the tenant has no live documents at all.
	 */
	private WebMarkupContainer _wmcNoData;
	/**
	 * Ids of the documents currently selected in the timeline, replaced on each select event. Tag,
	 * user and processing handlers read it and then assign a fresh empty set.
	 */
	private HashSet<Integer> _selectionList = new HashSet<>();
		
	/**
	 * Hidden together with the item area by checkNodata, so it needs a placeholder tag to come
	 * back through Ajax.
	 */
	private Toolbar _toolBar;

	private ToolbarButton _btAll;
	private ToolbarButton _btNone;
	private ToolbarButton _btUSERs;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btUPLOAD;
	private ToolbarButton _btSEARCH;
	private ToolbarButton _btTAGs;
	private ToolbarButton _btSmallListView;
	private ToolbarButton _btNormalListView;
	private ToolbarButton _btMerge;
	private ToolbarButton _btDelete;
	
	/**
	 * Read once when the panel is built and used for the current user, tenant id and session
	 * parameters in every handler.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	/**
	 * Session-held view state. Every change to it is followed by storeParameters so that the next
	 * panel built in this session starts from the same state.
	 */
	private DocumentsListParameters _thisParameters;
	
	private WebMarkupContainer _wmcLeft;
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	private Label _lblNoData;

	
	private DmsPagingNavigator _dpn;
	/**
	 * Earliest and latest document dates seen. Nothing resets them, so across refreshes they can
	 * only widen, and they drive the timeline's min and max.
	 */
	private Date documentStart=null;
	private Date documentEnd=null;
	
	private TimeLine timeLine;
	/**
	 * One hidden container per timeline item, with the markup id "docid_<id>" that dmstimeline.js
	 * gives the item and that id as model: wicket-dnd resolves a drop to the component with the
	 * markup id of the element dropped on.
	 */
	private RepeatingView _rvDropIds;
	/**
	 * Items of the last rebuild, at most 200. fselectAll reads their ids for "select all".
	 */
	private final ArrayList<TimeLineItem> timelineItems = new ArrayList<>();
	
	private UploadPanelViewList _upvl;
	/**
	 * Cleared by initParameters when no default PDF importer exists (id -1). Because addToolBar
	 * runs later, this decides whether the upload button is added at all.
	 */
	private boolean _uploadExists = true;
	
	private DocumentsProcessingDialogs _dpd;
	
	private SearchboxPanel _sbbp;
	private TaggingPanel _tsbp;
	private UsersSelectionPanel _usbp;
	
	/*
	 * Events
	 */
	@Override
	public void renderHead(IHeaderResponse response) {
		// Adds dmstimeline.js to the page head after the parent's header items.
		super.renderHead(response);
		response.render(JavaScriptReferenceHeaderItem.forReference(DMSTIMELINE_JS));
	}

	/**
	 * The order of the calls matters. initParameters must come first because later steps read
	 * _thisParameters and _uploadExists. _wmcDocuments must exist before addTimeLine, addDNDDrop
	 * and addBehavior, which add into it or use its markup id. _wmcLeft must exist before the four
	 * side panels, and _toolBar and _dpn must exist before checkNodata sets their visibility.
	 */
	public DocumentsTimeLineListPanel(String id) {
		super(id);
		setVersioned(false);
		
		initParameters();
		addInfobox();
		addNoData();
		
		
		addProcessingDialogs();

			
		_wmcDocuments = new WebMarkupContainer("wmcdocuments") {
			private static final long serialVersionUID = 1L;
			// Runs on every render of the item area. It first rebuilds all items, then syncs each
			// side panel's visibility with the session flags. The class becomes "innercontent
			// innercontent_tags_active" when at least one panel is shown, and "innercontent"
			// otherwise; trim removes the trailing space.
			@Override
			protected void onBeforeRender(){
				refreshTimeLineItems(null);
				
				StringBuilder sb = new StringBuilder();
				sb.append("innercontent ");
				boolean visible=false;
				
				if (_thisParameters.isSearchVisible() == true){
					_sbbp.setVisible(true);
					visible=true;
				}
				else{
					_sbbp.setVisible(false);
				}
			
				if (_thisParameters.isTagsVisible() == true){
					_tsbp.setVisible(true);
					visible=true;
				}
				else {
					_tsbp.setVisible(false);
				}

				// When the upload flag is on but there are no importers, visibility is left
				// unchanged; addUploadPanel has already hidden the panel in that case.
				if (_thisParameters.isUploadVisible() == true){
					if (_upvl.getNumberOfImporters() > 0){
						_upvl.setVisible(true);
						visible=true;
					}
				}
				else {
					_upvl.setVisible(false);
				}

				if (_thisParameters.isUsersVisible() == true){
					_usbp.setVisible(true);
					visible=true;
				}
				else {
					_usbp.setVisible(false);
				}
				
				
				if (visible==true)
					sb.append("innercontent_tags_active ");
				
				
				
				super.onBeforeRender();
				
				_wmcDocuments.add(AttributeModifier.replace("class", sb.toString().trim()));
			}
			
		
				
		};
		
		// Needed because checkNodata can hide this container, and an Ajax update can only show it
		// again if a placeholder stays in the page.
		_wmcDocuments.setOutputMarkupPlaceholderTag(true);
		add(_wmcDocuments);
				
		addTimeLine();
		addToolBar();
		
		_wmcLeft = new WebMarkupContainer("left");
		_wmcLeft.setOutputMarkupPlaceholderTag(true);
		add(_wmcLeft);

		addSearchPanel();
		addUploadPanel();
		addTaggingPanel();
		addUsersPanel();
		
		addDNDDrop();
		addBehavior();
		
		// Restores a search saved in the session: the provider is limited to the ids the search
		// box's condition returns, wrapped as " id in (...)".
		if (_sbbp.getCondition()!=null){
			_dfcDocuments.setLinkedWhere(" id in (" + _sbbp.getCondition() + ")");
			_dpDocuments.setFilterState(_dfcDocuments);
		}
		
		// Each toggle stores its show flag and re-renders the item area. getDocumentTags and
		// getUsersList read those flags, so items are rebuilt with or without badges.
		_dpn = new DmsPagingNavigator("navigation",null,false,false,true,true){

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnShowTagsChanged(AjaxRequestTarget target, boolean enabled) {
				_thisParameters.setShowTags(enabled);
				storeParameters();
				target.add(_wmcDocuments);
				target.add(_dpn);
			}
			@Override
			protected void OnShowUsersChanged(AjaxRequestTarget target,	boolean enabled) {
				_thisParameters.setShowUsers(enabled);
				storeParameters();
				target.add(_wmcDocuments);
				target.add(_dpn);
			}
		};
		_dpn.setOutputMarkupPlaceholderTag(true);
		_dpn.setShowTags(_thisParameters.isShowTags());
		_dpn.setShowUsers(_thisParameters.isShowUsers());
		
		add(_dpn);
		// The provider is already filtered, so it can be empty while other documents exist.
		// checkNodata counts all live documents again, without the search, before it hides the
		// view; a null target means only visibility is set for the first render.
		if (_dpDocuments.size() == 0)
			checkNodata(null);
	}
	
	private void addSearchPanel(){

		
		// Each search callback sets or clears the linked where clause on the provider's own filter
		// object, then stores the search filter object in the session, then re-renders the item
		// area. The result of size() is discarded, so the call is there only for its effect on the
		// provider.
		_sbbp = new SearchboxPanel("searchbox", _dsfc){
			
			private static final long serialVersionUID = 1L;

			// A null linked where clause removes the id restriction, so the timeline shows every
			// document the base filter allows.
			@Override
			protected void OnButtonClear(AjaxRequestTarget target) {
				_dfcDocuments.setLinkedWhere(null);
				_dpDocuments.setFilterState(_dfcDocuments);
				_dpDocuments.size();
				
				_thisParameters.setFilterObject(_dsfc);
				storeParameters();
				
				target.add(_wmcDocuments);
			}
			// Runs the parent's search first so that getCondition returns the condition for this
			// search.
			@Override
			protected void OnButtonSearch(AjaxRequestTarget target) {
				super.OnButtonSearch(target);

				String condition = getCondition();
				
				_dfcDocuments.setLinkedWhere(" id in (" + condition + ")");
				_dpDocuments.setFilterState(_dfcDocuments);
				_dpDocuments.size();

				_thisParameters.setFilterObject(_dsfc);
				storeParameters();
				
				target.add(_wmcDocuments);
			}
			// Same steps as a search, but without calling the parent handler first.
			@Override
			protected void OnQueryChanged(AjaxRequestTarget target) {
				String condition = getCondition();
				
				_dfcDocuments.setLinkedWhere(" id in (" + condition + ")");
				_dpDocuments.setFilterState(_dfcDocuments);
				_dpDocuments.size();

				_thisParameters.setFilterObject(_dsfc);
				storeParameters();
				
				target.add(_wmcDocuments);
			}
			// Only shows a warning. The filter and the items are left as they were.
			@Override
			protected void OnSearchNoData(AjaxRequestTarget target) {
				super.OnSearchNoData(target);
				
				infobox.refresh(target, ResourceText.getText("lblNoSearchResults", this), InfoboxPanel.INFOBOX_STATUS.warning);
				infobox.setVisible(true);
				target.add(wmcInfo);
			}
			
		};
		_sbbp.setOutputMarkupId(true);
		_wmcLeft.add(_sbbp);
	}
	
	private void addUploadPanel(){
		// On upload completion, the message depends on duplicates: with 5 uploads and 2 duplicates
		// the warning text gets both numbers; with none it is the success text with the upload
		// count. The navigator and the item area are then re-rendered.
		_upvl = new UploadPanelViewList("uploadpanel"){

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnUploadPanelViewListFinished(AjaxRequestTarget target, int processId, int uploads, int dublicates) {
				if (dublicates > 0)
					infobox.refresh(target, ResourceText.getText("warUploadDublicate", this, uploads, dublicates), InfoboxPanel.INFOBOX_STATUS.warning);
				else
					infobox.refresh(target, ResourceText.getText("infUploadOK", this, uploads), InfoboxPanel.INFOBOX_STATUS.success);
				
				infobox.setVisible(true);
				_dpDocuments.size();
				target.add(wmcInfo);
				target.add(_dpn);
				target.add(_wmcDocuments);
			}
		};
		_upvl.setOutputMarkupId(true);
		_wmcLeft.add(_upvl);
		
		// With no importers, the panel starts hidden; the onBeforeRender of the item area never
		// shows it in that case.
		if (_upvl.getNumberOfImporters() == 0){
			_upvl.setVisible(false);
		}
	}	

	private void addTimeLine(){
		
		// The select handler replaces the whole selection with the item ids the browser reports,
		// parsed as integers. Those ids are document ids, because buildTimeLineItem passes
		// document.getId() as the item's first argument.
		timeLine = new TimeLine("timeline"){

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnTimeLineEvent(TimeLineEventType event, TimeLineEventResponse eventResponse) {
				super.OnTimeLineEvent(event, eventResponse);
				if (event==TimeLineEventType.select){
					_selectionList.clear();
					for (String item : eventResponse.getItems()){
						_selectionList.add(Integer.valueOf(item));
					}
				}
			}

		};
		timeLine.setOutputMarkupId(true);
		timeLine.getOptions().setMinHeight(800);
		timeLine.getOptions().getMargin().setAxis(5);
		timeLine.getOptions().setMultiselect(true);
		timeLine.getOptions().setStack(true);
		// 10 days × 24 h × 3600 s × 1000 ms = 864,000,000 ms.
		timeLine.getOptions().setZoomMin(864000000); // minimum zoom interval: 10 days
		timeLine.getOptions().setVerticalScroll(false);
		timeLine.getOptions().setOrientation(TimeLineAxisOrientation.top);
		// Without this registration, OnTimeLineEvent would never receive select events and
		// _selectionList would stay empty.
		timeLine.addTimeLineEvent(new TimeLineEvent(TimeLineEventType.select, new TimeLineEventWhatType[]{TimeLineEventWhatType.ITEM}));
		timeLine.getOptions().setTemplate("renderPageTemplate");
		timeLine.getOptions().setCluster(Boolean.FALSE);

		// A double-click on an item runs the given browser script with the clicked item's id,
		// instead of the library's default handling.
		TimeLineEvent doubleClickEvent = new TimeLineEvent(TimeLineEventType.doubleClick, new TimeLineEventWhatType[]{TimeLineEventWhatType.ITEM});
		doubleClickEvent.setOwnFunction(true);
		doubleClickEvent.setFunction("function (properties) {dslpDblClick('dblclick',properties.item);}");
		timeLine.addTimeLineEvent(doubleClickEvent);

		
		
		_wmcDocuments.add(timeLine);
		// Lives in the same container as the timeline, so the hidden drop containers are rebuilt
		// and re-rendered together with the items.
		_rvDropIds = new RepeatingView("dropids");
		_wmcDocuments.add(_rvDropIds);

	
	}
	/**
	 * The drop target sits on the item area and reacts to elements matching ".dnd-drop-target".
	 * The two fixes and the theme are the library's browser and styling helpers for drag-and-drop.
	 */
	private void addDNDDrop(){
		add(new IECursorFix());
		add(new IEBackgroundImageCacheFix());
		_wmcDocuments.add(new WindowsTheme());
		_wmcDocuments.add(new DropTarget()
		{
			private static final long serialVersionUID = 1L;

			public Set<Operation> getOperations()
			{
				return EnumSet.allOf(Operation.class);
			}

			public String[] getTypes()
			{
				return new String[] { "" };
			}

			// Works out the document from the model of the component dropped on, for example
			// "docid_42", which gives id 42. It then adds the dragged Tag or User to that
			// document, reloads the matching relation provider, and sends the rebuilt item to the
			// browser's data set. A drop of any other type changes nothing, and any exception is
			// reported through the message handler rather than thrown.
			@SuppressWarnings("unchecked")
			public void onDrop(AjaxRequestTarget target, Transfer transfer, Location location) throws Reject
			{
				try {

					Object transferObject = transfer.getData();
					
					// Drops that land on a component without a model, rather than on an item's
					// drop container, are ignored.
					if (location.getComponent().getDefaultModelObject()==null)
						return;
					
					String docId=location.getComponent().getDefaultModelObject().toString();
					
					boolean added=false;
					
					if (transferObject instanceof Tag){
						Tag tag = (Tag) transfer.getData();
						// The "docid_" prefix is removed only after the type check, so the later
						// lookup by id parses the bare number.
						docId = docId.replace("docid_", "");
						DmsDBHelpersTag.addTagToDocument(Integer.valueOf(docId), tag, _session.getCurrentUser(), _session.getCurrentTenantId());
						_dpRelationsTags.size();
						added=true;
					}
					else if (transferObject instanceof User){
						User user = (User) transfer.getData();
						docId = docId.replace("docid_", "");

						DmsDBHelpersUser.addUserToDocument(Integer.valueOf(docId), user.getId(), _session.getCurrentUser(), _session.getCurrentTenantId());
						_dpRelationsUsers.size();
						added=true;
					}
					
					// Reloading the relation provider before buildTimeLineItem is what makes the
					// new tag or user show up in the pushed item.
					if (added){

						DmsTimeLineItem updateItem = buildTimeLineItem(StaticLocators.getDocuments().getEntityById(Integer.valueOf(docId)));
						StringBuilder sb = new StringBuilder();
						// Relies on a browser variable named "i" plus the timeline's component id
						// that holds the item data set. The update call replaces the item whose id
						// matches.
						sb.append("var dataSet = i" + timeLine.getComponentId() + ";");
						sb.append("dataSet.update(" + updateItem + ");");
						
						target.appendJavaScript(sb.toString());
						
						// This re-render rebuilds every item on the server as well. The search box
						// is refreshed only when it is shown, because its results can depend on
						// tags.
						target.add(_wmcDocuments);
						if (_sbbp.isVisible()){
							_sbbp.refresh(target);
						}
					}
				} catch (Exception e){
					DmsException dmsException = new DmsException(1000, "E",_className , "onDrop", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException,_session);
				}				
			
			}
		}.dropCenter(".dnd-drop-target"));
	}
	
	private void addTaggingPanel(){
	
		_tsbp = new TaggingPanel("tags"){

			private static final long serialVersionUID = 1L;
			// Returns without change when nothing is selected. Archived documents are dropped from
			// the selection before the tags are written.
			@Override
			protected void onAdd(AjaxRequestTarget target, HashSet<Tag> taglist) {
				super.onAdd(target, taglist);
				try {
					if (_selectionList.size() == 0)
						return;

					DmsDBHelpersTag.addTagsToDocuments(filterArchivedDocuments(_selectionList), taglist,_session.getCurrentUser(),  _session.getCurrentTenantId());
					
					// Must run before the selection is replaced below, because it builds one item
					// update for each id still in _selectionList.
					refreshTimeLineItemsFromSelectionList(target);

					// Clears the selection on the server and, through fselectAll, in the browser.
					// The tags have been applied, so the old selection is no longer needed.
					_selectionList=new HashSet<Integer>();
					fselectAll(target,false);					
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
					_sbbp.refresh(target);
					
				} catch (Exception e){
					DmsException dmsException = new DmsException(1000, "E",_className , "onAdd", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException,_session);
				}
			};
			@Override
			protected void onReplace(AjaxRequestTarget target, HashSet<Tag> taglist) {
				super.onReplace(target, taglist);
				try {
					
					DmsDBHelpersTag.replaceTagsFromDocuments(filterArchivedDocuments(_selectionList),taglist, _session.getCurrentUser(),_session.getCurrentTenantId());
					
					refreshTimeLineItemsFromSelectionList(target);

					_selectionList=new HashSet<Integer>();
					fselectAll(target,false);	
					
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
					_sbbp.refresh(target);
					
				} catch (Exception e){
					DmsException dmsException = new DmsException(1000, "E",_className , "onReplace", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException,_session);
				}
			};
			@Override
			protected void onDelete(AjaxRequestTarget target, HashSet<Tag> taglist) {
				super.onDelete(target, taglist);
				try {
					
					DmsDBHelpersTag.deleteTagsFromDocuments(filterArchivedDocuments(_selectionList),taglist, _session.getCurrentUser(),_session.getCurrentTenantId());
					
					refreshTimeLineItemsFromSelectionList(target);
										
					_selectionList=new HashSet<Integer>();
					fselectAll(target,false);	
					
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
					_sbbp.refresh(target);
				} catch (Exception e){
					DmsException dmsException = new DmsException(1000, "E",_className , "onDelete", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException,_session);
				}
			};

			
			
		};
		_tsbp.setOutputMarkupId(true);
		_wmcLeft.add(_tsbp);
	}

	private void addUsersPanel(){
	
		_usbp = new UsersSelectionPanel("users"){

			private static final long serialVersionUID = 1L;

			// Unlike the tag handlers, these push no item updates to the browser; the new users
			// appear only through the re-render of the item area, which rebuilds all items. The
			// last boolean argument is passed to the helper exactly as shown.
			@Override
			protected void onAdd(AjaxRequestTarget target, HashSet<User> userslist) {
				super.onAdd(target, userslist);
				try {
					
					DmsDBHelpersUser.addUsersToDocuments(filterArchivedDocuments(_selectionList), userslist, _session.getCurrentUser(), _session.getCurrentTenantId(), false);
					// Replacing the set empties the server-side selection. The browser's selection
					// is not cleared here, because fselectAll is not called.
					_selectionList=new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				} catch (Exception e){
					DmsException dmsException = new DmsException(1000, "E",_className , "onDelete", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException,_session);
				}
			};
			@Override
			protected void onReplace(AjaxRequestTarget target, HashSet<User> userlist) {
				super.onReplace(target, userlist);
				try {
					
					DmsDBHelpersUser.replaceUsersFromDocuments(filterArchivedDocuments(_selectionList), userlist, _session.getCurrentUser(), _session.getCurrentTenantId(), true);
					
					_selectionList=new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				} catch (Exception e){
					DmsException dmsException = new DmsException(1000, "E",_className , "onDelete", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException,_session);
				}
			};
			@Override
			protected void onDelete(AjaxRequestTarget target, HashSet<User> userlist) {
				super.onDelete(target, userlist);
				try {
					
					DmsDBHelpersUser.deleteUsersFromDocuments(filterArchivedDocuments(_selectionList), userlist, _session.getCurrentUser(), _session.getCurrentTenantId());
					
					_selectionList=new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
					
				} catch (Exception e){
					DmsException dmsException = new DmsException(1000, "E",_className , "onDelete", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException,_session);
				}
			};
			
		};
		_usbp.setOutputMarkupId(true);
		_wmcLeft.add(_usbp);
	}
	
	@Override
	protected void onBeforeRender(){
		super.onBeforeRender();

				
	}
	
	/**
	 * The target can be null when this is reached from onBeforeRender. The warning is marked as a
	 * pre-message and made visible.
	 */
	private void showLimitReached(AjaxRequestTarget target)  {
		infobox.refresh(target, ResourceText.getText("lblLimitReached", this), InfoboxPanel.INFOBOX_STATUS.warning);
		infobox.setPreMessage(true);
		infobox.setVisible(true);
	}
	
	/**
	 * Builds a new set holding only the ids whose documents are not archived; the input set is not
	 * changed. For {3, 7} with 7 archived, the result is {3}. An id whose lookup throws is
	 * reported and left out, so the loop goes on.
	 */
	private HashSet<Integer> filterArchivedDocuments(HashSet<Integer> selectionList){
		HashSet<Integer> selectionListFilter = new HashSet<>();
		
		for(Integer id : selectionList){
			try {
				Document document = StaticLocators.getDocuments().getEntityById(id);
				if (!document.hasObjectStatusTypes(DocumentStatusType.ARCHIVED))
					selectionListFilter.add(id);
			} catch (Exception e) {
				DmsException dmsException = new DmsException(1000, "E", _className, "filterArchiveDocuments", null, e);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			}	
		}

		return selectionListFilter;
	}
	
	/**
	 * Rebuilds every item from the provider. The relation providers are reloaded first so that the
	 * badges match the database. At most 200 documents are read from index 0: with 350 matches,
	 * size2 becomes 200, indices 0–199 are used and the limit warning is shown. Each item gets a
	 * hidden drop container, and the date bounds are widened as documents are read.
	 */
	private void refreshTimeLineItems(AjaxRequestTarget target){
		timelineItems.clear();
		_rvDropIds.removeAll();
		
		_dpRelationsTags.size();
		_dpRelationsUsers.size();
		
		long size2 = _dpDocuments.size();
		if (size2 > 200)
		{
			size2=200;
			showLimitReached(target);
		}
		
		// The previous bounds are kept so the axis options are reset only when a bound has
		// actually moved; unchanged bounds leave the user's view range alone.
		Date startDateTemp=documentStart;
		Date endDateTemp=documentEnd;
		// the item
		TimeLineItem ti;

		for (Iterator<? extends Document> itt= _dpDocuments.iterator(0,size2) ; itt.hasNext(); ){
			Document document = itt.next();
			
			ti = buildTimeLineItem(document);
			timelineItems.add(ti);
			WebMarkupContainer dropId = new WebMarkupContainer(_rvDropIds.newChildId(), Model.of("docid_" + document.getId()));
			dropId.setMarkupId("docid_" + document.getId());
			_rvDropIds.add(dropId.setVisible(false));

			// Keeps the earliest and latest document dates over all items read, on top of the
			// values from earlier refreshes.
			if (documentStart==null)
				documentStart = document.getDocumentDatum();
			else if (documentStart.after(document.getDocumentDatum()) )
				documentStart = document.getDocumentDatum();
			
			if (documentEnd==null)
				documentEnd = document.getDocumentDatum();
			else if (documentEnd.before(document.getDocumentDatum()) )
				documentEnd = document.getDocumentDatum();

		}
	
		// The static calendar is shared across requests, so setTime, add and getTime must happen
		// as one step under its lock.
		synchronized (_calendar) {
		// The axis is padded by one year on each side: an earliest date d gives a minimum of d
		// minus one year, and a latest date e gives a maximum of e plus one year.
		if ((documentStart!=null)&&((startDateTemp==null)||(!startDateTemp.equals(documentStart)))){
			_calendar.setTime(documentStart);
			_calendar.add(Calendar.YEAR, -1);
			timeLine.getOptions().setMin(_calendar.getTime());
		}
		if ((documentEnd!=null)&&((endDateTemp==null)||(!endDateTemp.equals(documentEnd)))){
			_calendar.setTime(documentEnd);
			_calendar.add(Calendar.YEAR, 1);
			timeLine.getOptions().setMax(_calendar.getTime());
		}
		}
		
		// The list object is cleared and refilled, not replaced, so the timeline receives the same
		// list instance on each refresh.
		timeLine.setTimeLineItems(timelineItems);
	}
	
	/**
	 * The item carries the document id, title and document date. The image path is "../png/"
	 * followed by the session-specific encoded resource. Style "cH" is used when the height
	 * exceeds the width, and "cW" otherwise, including for square documents. Tags and users may be
	 * null when their show flags are off.
	 */
	@SuppressWarnings("deprecation")
	private DmsTimeLineItem buildTimeLineItem(Document document) {
		// the item
		DmsTimeLineItem ti = new DmsTimeLineItem(document.getId(), document.getTitle(), document.getDocumentDatum(), null);

		String encodedResource = DmsCrypt.getEncodedResource(DmsWebSession.getSession(),document);
		
		String image = "../png/" + encodedResource;
		ti.setImg(image);

		if (document.getHeight() > document.getWidth())
			ti.setStyle("cH");	
		else
			ti.setStyle("cW");

		List<DmsTimeLineTag> tagList = getDocumentTags(document.getId());
		ti.setTags(tagList);
		List<DmsTimeLineUser> userList = getUsersList(document.getId());
		ti.setUsers(userList);
	
		return ti;
	}
	
	
	
	
	/**
	 * Each button click reaches processEvent with the button's event name; user-defined buttons
	 * get their names from setEventName. The upload button is added only when initParameters found
	 * an importer, and the toolbar starts in view state.
	 */
	private void addToolBar(){

		_toolBar = new Toolbar("toolbar"){
			private static final long serialVersionUID = 1L;
			protected void OnButtonClick(String event, AjaxRequestTarget target){
				processEvent(event,target);
			}
		};
		
		_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btAll.setAlternate(ResourceText.getText("tbAll", this));
		_toolBar.add(_btAll);

		_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbNone", this));
		_toolBar.add(_btNone);

		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbDelete", this));
		_btDelete.setUtf8Code("xe872");
		_btDelete.setEventName("Delete");
		_btDelete.setToolbarState(ToolbarState.STATE_VIEW);
		_btDelete.setDefaultFormProcessing(false);
		_btDelete.setCssClass(toolbarCSS);
		_btDelete.setOutputMarkupId(true);
		_toolBar.add(_btDelete);

		_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("btRefresh", this));
		_toolBar.add(_btRefresh);

		_btNormalListView = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btNormalListView.setUtf8Code("xe8ef");
		_btNormalListView.setEventName("ChangeNormalListView");
		_btNormalListView.setAlternate(ResourceText.getText("btNormalListView", this));
		_toolBar.add(_btNormalListView);

		_btSmallListView = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btSmallListView.setUtf8Code("xe9b0");
		_btSmallListView.setEventName("ChangeSmallListView");
		_btSmallListView.setAlternate(ResourceText.getText("btListView", this));
		_btSmallListView.setCssClass(toolbarCSS);
		_toolBar.add(_btSmallListView);
		
		
		_btSEARCH = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btSEARCH.setUtf8Code("xe8b6");
		_btSEARCH.setEventName("SEARCH");
		_btSEARCH.setAlternate(ResourceText.getText("btSEARCH", this));
		_toolBar.add(_btSEARCH);

		_btUSERs = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btUSERs.setUtf8Code("xe7ef");
		_btUSERs.setEventName("USERS");
		_btUSERs.setAlternate(ResourceText.getText("btUSERs", this));
		_toolBar.add(_btUSERs);

		_btUPLOAD = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btUPLOAD.setUtf8Code("xf09b");
		_btUPLOAD.setEventName("UPLOAD");
		_btUPLOAD.setAlternate(ResourceText.getText("btUPLOAD", this));
		if (_uploadExists==true)
			_toolBar.add(_btUPLOAD);

		_btTAGs = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btTAGs.setUtf8Code("xf05b");
		_btTAGs.setEventName("TAGS");
		_btTAGs.setAlternate(ResourceText.getText("btTAGs", this));
		_toolBar.add(_btTAGs);

		_btMerge = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btMerge.setUtf8Code("xe14d");
		_btMerge.setEventName("Merge");
		_btMerge.setAlternate("Dokumente zusammenfassen.");
		_toolBar.add(_btMerge);

		_toolBar.setOutputMarkupPlaceholderTag(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		
		
		add(_toolBar);
	}
	
	/**
	 * Any toolbar action first closes the open parts of a visible search box. Select all and
	 * select none only update the selection; Refresh re-runs the search when the box is shown, and
	 * otherwise only reloads the provider. The two view-change events open a new DocumentsPage in
	 * list or tab style and save the parameters.
	 */
	private void processEvent(String event, AjaxRequestTarget target){

		if (_sbbp.isVisible()){
			_sbbp.closeAll(target);
		}
		if (event.equals("All")){
			fselectAll(target,true);
			target.add(_wmcDocuments);
		}
		else if (event.equals("None")){
			fselectAll(target,false);
			target.add(_wmcDocuments);
		}
		else if (event.equals("Refresh")){
			// While the search box is shown, a refresh has to re-run the search, because new or
			// changed documents can alter its id set.
			if (_sbbp.isVisible()){
				refreshFromSearchBox(target);
			}
			else {
				_dpDocuments.size();
				target.add(_dpn);
				target.add(_wmcDocuments);
			}
		}
		else if (event.equals("SEARCH")){
			showHideModules(_sbbp,target);
		}
		else if (event.equals("TAGS")){
			showHideModules(_tsbp,target);
		}
		else if (event.equals("UPLOAD")){
			showHideModules(_upvl,target);
		}
		else if (event.equals("USERS")){
			showHideModules(_usbp,target);
		}
		else if (event.equals("SortNameUp")){
			_dpDocuments.setSort("DocName", SortOrder.ASCENDING);
			_dpDocuments.size();
			target.add(_wmcDocuments);
		}
		else if (event.equals("SortNameDown")){
			_dpDocuments.setSort("DocName", SortOrder.DESCENDING);
			_dpDocuments.size();
			target.add(_wmcDocuments);
		}
		else if (event.equals("Delete")) {
			// With an empty selection the delete dialog is not opened.
			if (_selectionList.size() > 0){
				_dpd.processDelete(target, _selectionList);
			}		
		}
		else if (event.equals("Merge")) {
			if (_selectionList.size() > 1){ // we need at least 2 documnts to process a merge
				_dpd.processMerge(target,_selectionList);
			}		
		}
		else if (event.equals("ChangeNormalListView")){
			// The current page is passed as the page reference for the new page. Parameters are
			// stored after setResponsePage, which is fine because setResponsePage only schedules
			// the new page.
			DocumentsPage page = new DocumentsPage(_appPage, getPage().getPageReference(), DocumentsPage.Style.LIST);
			setResponsePage(page);
			
			storeParameters();
		}
		else if (event.equals("ChangeSmallListView")){
			DocumentsPage page = new DocumentsPage(_appPage, getPage().getPageReference(), DocumentsPage.Style.TAB);
			setResponsePage(page);
			
			storeParameters();
		}
	}
	
	/**
	 * Returns the live set, not a copy. Several handlers assign a new set, so a reference kept
	 * across requests may no longer be the one in use.
	 */
	public HashSet<Integer> getSelectionIds() {
		return _selectionList;
	}
	

	
	
	/**
	 * The info box starts hidden. Callers refresh it, make it visible and add wmcInfo to the
	 * target, because the box itself is not rendered while it is invisible.
	 */
	private void addInfobox(){
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}
	
	/**
	 * The label starts hidden; checkNodata switches it against the rest of the view.
	 */
	private void addNoData(){
		_wmcNoData = new WebMarkupContainer("nodata");
		_wmcNoData.setOutputMarkupId(true);
		add(_wmcNoData);
		
		_lblNoData = new Label("lblnodata",ResourceText.getText("lblNoData", this));
		_lblNoData.setVisible(false);
		_lblNoData.setOutputMarkupId(true);
		_wmcNoData.add(_lblNoData);
	}	
	
	/**
	 * Reads the session's DOCUMENTS parameters and marks the current style as CALENDAR. It then
	 * applies any saved sort, and excludes deleted and archived documents from the provider's
	 * filter, which is the same object as _dfcDocuments. The relation providers are bound to their
	 * relation types. Upload is switched off when no default PDF importer exists. A saved search
	 * filter is reused only while the search panel is marked visible.
	 */
	private void initParameters(){
		
		_thisParameters = (DocumentsListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENTS);
		_thisParameters.setCurrentDisplayStyle(DocumentsPage.Style.CALENDAR);
		
		if (_thisParameters.getSortParam() != null){
			_dpDocuments.setSort(_thisParameters.getSortParam());
		}
		
		_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.DELETED, false);
		_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.ARCHIVED, false);

		_dpRelationsTags.getFilterState().setRelationType(RelationType.TAG_TO_DOCUMENT);
		_dpRelationsUsers.getFilterState().setRelationType(RelationType.DOCUMENT_TO_USER);
		
		if (DmsDBHelpersTag.getDefaultPDFImporterID()==-1){
			_uploadExists=false;
			_thisParameters.setUploadVisible(false);
		}
		
		if (_thisParameters.getFilterObject()!=null){
			if (_thisParameters.isSearchVisible()==true){
				_dsfc = (DocumentOSFilterClass) _thisParameters.getFilterObject();
			}
		}
		// Applied after any restore, so a filter loaded from the session also excludes deleted and
		// archived documents.
		_dsfc.setObjectStatusType(DocumentStatusType.DELETED, false);
		_dsfc.setObjectStatusType(DocumentStatusType.ARCHIVED, false);
	}
	
	/**
	 * Writes the same parameters object back under the DOCUMENTS type. Every handler that changes
	 * _thisParameters calls it.
	 */
	private void storeParameters(){
		_session.getSessionParameters().setParametersByType(SessionParameterTypes.DOCUMENTS, _thisParameters);
	}
	
	/**
	 * The behavior is tied to the item area's markup id. A double-click opens the document's page
	 * in VIEW state with the search helper when the search box holds a non-empty search string for
	 * that document; otherwise it opens the document's page without one.
	 */
	private void addBehavior(){
		DocumentsListAjaxBehavior dsab = new DocumentsListAjaxBehavior(_wmcDocuments.getMarkupId()){

			private static final long serialVersionUID = 1L;
			
			@Override
			protected void OnDocumentDblClick(int documentId, AjaxRequestTarget target) {
				DocumentsPage page=null;
				
				SearchHelper sh = _sbbp.getSearchHelper(String.valueOf(documentId));
	
				if ((sh!=null) && (sh.getSearchString()!=null) && !(sh.getSearchString().isEmpty())){
					page = new DocumentsPage(_appPage, getPage().getPageReference(),documentId,DocumentStateType.VIEW,sh);
				}
				else{
					page = new DocumentsPage(_appPage, getPage().getPageReference(),documentId);
				}
				
				setResponsePage(page);
			}


			@Override
			protected void OnResizeView(AjaxRequestTarget target,int height, int width) {
				super.OnResizeView(target, height, width);
			}
			
			
		};
	
		add(dsab);
	}

	/**
	 * Always clears the server selection first. With select set, it collects the ids of all
	 * current items, at most 200, and sends them as a JSON array to the browser timeline object
	 * "vt" plus the component id; with items 4 and 9 this sends setSelection with [4, 9], in
	 * hash-set order. Without select, it clears the browser selection.
	 */
	@SuppressWarnings("unchecked")
	private void fselectAll(AjaxRequestTarget target,boolean select){

		_selectionList.clear();
		if (select){
			for (int i=0;i<timelineItems.size();i++){
				_selectionList.add(timelineItems.get(i).getId().intValue());
			}
			JSONArray selectedItems = new JSONArray(_selectionList);
			
			target.appendJavaScript("vt" + timeLine.getComponentId() + ".setSelection(" + selectedItems + ");");
		}
		else {
			target.appendJavaScript("vt" + timeLine.getComponentId() + ".setSelection();");
		}
	}

	/**
	 * Both callbacks reset the selection and reload the provider. They then call checkNodata with
	 * the target, because a delete or merge can leave the tenant with no live documents; the only
	 * difference is the status colour of the message.
	 */
	private void addProcessingDialogs(){
		_dpd = new DocumentsProcessingDialogs("processingdialogs"){

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnProcessError(AjaxRequestTarget target, ProcessType processType, String message) {
				infobox.refresh(target, message, InfoboxPanel.INFOBOX_STATUS.error);
				infobox.setVisible(true);
				
				fselectAll(target,false);	
				
				_selectionList=new HashSet<Integer>();
				
				_dpDocuments.size();
				
				target.add(wmcInfo);
				target.add(_wmcDocuments);
				checkNodata(target);
			}

			@Override
			protected void OnProcessFinished(AjaxRequestTarget target, ProcessType processType, String message, int sourceDocumentId, int targetDocumentId) {
				infobox.refresh(target, message, InfoboxPanel.INFOBOX_STATUS.success);
				infobox.setVisible(true);
				
				fselectAll(target,false);	
				
				_selectionList=new HashSet<Integer>();
				
				_dpDocuments.size();
				
				target.add(wmcInfo);
				target.add(_wmcDocuments);

				checkNodata(target);
			}
			
		};
		_dpd.setOutputMarkupId(true);
		add(_dpd);
	}
	
	/**
	 * Returns null when tag display is off, when the document has no tag relations, or when a
	 * lookup fails; a failure is also reported. In tag-to-document relations the document is the
	 * second id and the tag the first. The tags are sorted by text without regard to case, so
	 * "apple" comes before "Banana".
	 */
	private List<DmsTimeLineTag> getDocumentTags(int idDocument){
		
		
		if (_thisParameters.isShowTags() == false)
			return null;
		
		try {
			
			if (_dpRelationsTags.getRelationById2(idDocument) == null)
				return null;
			
			List<DmsTimeLineTag> lstTags = new LinkedList<>();
			
			for (Relation relation : _dpRelationsTags.getRelationById2(idDocument)){
				Tag tag = StaticLocators.getTags().getEntityById(relation.getIdrelation1());
				DmsTimeLineTag dmsTimeLineTag = new DmsTimeLineTag(tag);
				lstTags.add(dmsTimeLineTag);
			}
			Collections.sort(lstTags,new Comparator<DmsTimeLineTag>() {
				@Override
				public int compare(DmsTimeLineTag tag1, DmsTimeLineTag tag2) {
					return tag1.getTag().compareToIgnoreCase(tag2.getTag());
				}
			});
			
			return lstTags;
			
		} catch (Exception e){
			DmsException dmsException = new DmsException(1000, "E",_className , "getDocumentTags", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException,_session);
		}

		return null;
	}
	

	/**
	 * Same pattern as getDocumentTags for users. In document-to-user relations the document is the
	 * first id and the user the second, and users are sorted by name without regard to case.
	 */
	private List<DmsTimeLineUser> getUsersList(int idDocument){
	
		if (_thisParameters.isShowUsers() == false)
			return null;
		
		try {
						
			if (_dpRelationsUsers.getRelationById1(idDocument) == null)
				return null;
			
			List<DmsTimeLineUser> lstUsers = new LinkedList<>();
			for (Relation relation : _dpRelationsUsers.getRelationById1(idDocument)){
				User user = StaticLocators.getUsers().getEntityById(relation.getIdrelation2());
				DmsTimeLineUser dmsTimeLineUser = new DmsTimeLineUser(user);
				lstUsers.add(dmsTimeLineUser);
			}
			Collections.sort(lstUsers,new Comparator<DmsTimeLineUser>() {
				@Override
				public int compare(DmsTimeLineUser user1, DmsTimeLineUser user2) {
					return user1.getUser().compareToIgnoreCase(user2.getUser());
				}
			});
			
			return lstUsers;
			
		} catch (Exception e){
			DmsException dmsException = new DmsException(1000, "E",_className , "getUsersList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException,_session);
		}

		return null;
	}	
		
	/**
	 * Reloads both relation providers, then sends one script that updates every selected item. For
	 * a selection of {5, 8} it sends one data set line and two update calls. When any lookup
	 * fails, nothing is sent and the error is reported.
	 */
	private void refreshTimeLineItemsFromSelectionList(AjaxRequestTarget target){
		try {
			
			_dpRelationsTags.size();
			_dpRelationsUsers.size();
			
			StringBuilder sb = new StringBuilder();
			sb.append("var dataSet = i" + timeLine.getComponentId() + ";");
			for(Integer docId : _selectionList){
				DmsTimeLineItem updateItem = buildTimeLineItem(StaticLocators.getDocuments().getEntityById(Integer.valueOf(docId.intValue())));
				sb.append("dataSet.update(" + updateItem + ");");
			}
			
			target.appendJavaScript(sb.toString());
			
		} catch (Exception e){
			DmsException dmsException = new DmsException(1000, "E",_className , "refreshTimeLineItemsFromSelectionList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException,_session);
		}
	}
	
	private void checkNodata(AjaxRequestTarget target){
        // Starts at 0, so a failed count leaves 0 and the no-data branch is taken.
        long numberOfDocuments = 0;
		try {
			// Uses a new filter without the search condition, so the no-data view appears only
			// when the tenant has no live documents at all, not when a search simply finds
			// nothing.
			DocumentFilterClass dfc = new DocumentFilterClass();
			dfc.setObjectStatusType(DocumentStatusType.ARCHIVED, false);
			dfc.setObjectStatusType(DocumentStatusType.DELETED, false);
			numberOfDocuments = StaticLocators.getDocuments().getNumberOfEntities(dfc);
		} catch (Exception e) {
		
		}
		
		if (numberOfDocuments == 0){
			_toolBar.setVisible(false);
			_wmcDocuments.setVisible(false);
			_wmcLeft.setVisible(false);
			_dpn.setVisible(false);
			_lblNoData.setVisible(true);
		}
		else{
			_toolBar.setVisible(true);
			_wmcDocuments.setVisible(true);
			_wmcLeft.setVisible(true);
			_dpn.setVisible(true);
			_lblNoData.setVisible(false);
		}
		
		// With a null target, only visibility is set, for the initial render. The no-data
		// container is added instead of the label, because the label is invisible and has no
		// placeholder.
		if (target != null){
			target.add(_toolBar);
			target.add(_wmcDocuments);
			target.add(_wmcLeft);
			target.add(_wmcNoData);
		}
	}
	

	/**
	 * Re-runs the search and applies it only when it returns results. With no results, the current
	 * filter and items stay as they were.
	 */
	private void refreshFromSearchBox(AjaxRequestTarget target){
		_sbbp.refresh(target);
		if (_sbbp.hasResults()){
			_dfcDocuments.setLinkedWhere(" id in (" + _sbbp.getCondition() + ")");
			_dpDocuments.setFilterState(_dfcDocuments);
			_dpDocuments.size();
				
			_thisParameters.setFilterObject(_dsfc);
			storeParameters();
				
			refreshTimeLineItems(target);
			target.add(_dpn);
			target.add(_wmcDocuments);
		}
		
	}
	/**
	 * Toggles one side panel and records its flag in the session parameters. If all four panels
	 * end up hidden, the layout class is removed in the browser; if any is shown, it is added.
	 * Either way dslpResize is called. For example, closing the tag panel when it was the only one
	 * open removes the class. Only the left column is re-rendered; the item area's class is also
	 * set again by its own onBeforeRender on its next render.
	 */
	private void showHideModules(Panel panel, AjaxRequestTarget target){
		boolean setVisible = !panel.isVisible();
		boolean hideLeft = true;
		
		if (panel instanceof TaggingPanel){
			_thisParameters.setTagsVisible(setVisible);
		}
		else if (panel instanceof UsersSelectionPanel){
			_thisParameters.setUsersVisible(setVisible);
		}
		else if (panel instanceof SearchboxPanel){
			_thisParameters.setSearchVisible(setVisible);
		}
		else if (panel instanceof UploadPanelViewList){
			_thisParameters.setUploadVisible(setVisible);
		}
		panel.setVisible(setVisible);
		
		if (_tsbp.isVisible()==true)
			hideLeft=false;
		if (_usbp.isVisible()==true)
			hideLeft=false;
		if (_sbbp.isVisible()==true)
			hideLeft=false;
		if (_upvl.isVisible()==true)
			hideLeft=false;
		
		if (hideLeft){
			target.appendJavaScript("document.getElementById(\"" + _wmcDocuments.getMarkupId() + "\").classList.remove('innercontent_tags_active');dslpResize();");
		}
		else{
			target.appendJavaScript("document.getElementById(\"" + _wmcDocuments.getMarkupId() + "\").classList.add('innercontent_tags_active');dslpResize();");				
		}
		storeParameters();
		target.add(_wmcLeft);
		
	}
		
}
