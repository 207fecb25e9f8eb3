/*
 * Builds a Wicket panel that shows the session's document list as a paged DataView fed by
 * DPDocuments, with a toolbar, collapsible side panels for search, tags, users and upload, an info
 * box, a no-data label and processing dialogs. The constructor first loads the saved
 * DocumentsListParameters, then builds every component, then restores the page, the search filter
 * and the no-data state. The handlers share _selectionList, a set of document ids that outlives
 * paging, and write view changes back through storeParameters. A search narrows the list through a
 * " id in (...)" clause on the provider's filter, and the same search drives highlighted copies of
 * the documents on the current page.
 */
package org.jalbevio.dms.web.documents.page.normal;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.DPDocuments;
import org.jalbevio.dms.dataprovider.os.DPSearchDocumentsHighlighted;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.helpers.DmsDBHelpersUser;
import org.jalbevio.dms.helpers.SearchHelper;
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

public class DocumentsNormalListPanel extends Panel
{
	/**
	 * Passed as the class name to every DmsException this panel reports.
	 */
	private final static String _className = "DocumentsNormalListPanel";
	private static final long serialVersionUID = 1L;
	/**
	 * Handed to each DocumentsPage this panel opens, so the new page knows which application page
	 * it belongs to.
	 */
	private DmsWebApplicationPages.ApplicationPage _appPage  = DmsWebApplicationPages.ApplicationPage.DOCUMENTS;
	private final static String toolbarCSS = "viewListToolbar";
	private DataView<Document> _dvDocuments;
	/**
	 * Highlighted copies of the documents on the current page, refilled before each DataView
	 * render while a search with results is active and matched to the rows by id.
	 */
	private final ArrayList<Document> _tempDocumentList = new ArrayList<Document>();
	private DocumentsListParameters _thisParameters; 
	private DPDocuments _dpDocuments;
	private DocumentOSFilterClass _dsfc;
	private DocumentFilterClass _dfcDocuments;
	private WebMarkupContainer _wmcDocuments;
	private WebMarkupContainer _wmcNoData;
	/**
	 * Ids of the selected documents across all pages. Several handlers replace the set with a new
	 * one instead of clearing it, so a set obtained earlier from getSelectionIds no longer tracks
	 * the selection after that.
	 */
	private HashSet<Integer> _selectionList;
	private Toolbar _toolBar;
	private ToolbarButton _btAll;
	private ToolbarButton _btNone;
	private ToolbarButton _btUSERs;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btSortName;
	private ToolbarButton _btSortDate;
	private ToolbarButton _btSEARCH;
	private ToolbarButton _btTAGs;
	private ToolbarButton _btUPLOAD;
	private ToolbarButton _btListView;
	private ToolbarButton _btCalendarView;
	private ToolbarButton _btDelete;
	private DmsWebSession _session;
	private TaggingPanel _tsbp;
	private UsersSelectionPanel _usbp;
	private WebMarkupContainer _wmcLeft;
	private WebMarkupContainer wmcInfo;	
	private InfoboxPanel infobox;
	private DmsPagingNavigator _dpn;
	private Label _lblNoData;
	private SearchboxPanel _sbbp;
	private UploadPanelViewList _upvl;
	/**
	 * Set to false in initParameters when no default PDF importer exists; addToolBar then leaves
	 * the upload button off the toolbar.
	 */
	private boolean _uploadExists = true;
	private DocumentsProcessingDialogs _dpd;
	
	/**
	 * Key under which this panel reads and writes its DocumentsListParameters in the session.
	 */
	private SessionParameterTypes _sessionParameterTypes;
	
	public DocumentsNormalListPanel(String id)
	{
		this(id,SessionParameterTypes.DOCUMENTS);
	}
	
	/**
	 * The order is required: initParameters must run before the DataView is built because it
	 * supplies the page size, and addSearchPanel must run before the search condition is reapplied
	 * further down.
	 */
	public DocumentsNormalListPanel(String id,SessionParameterTypes sessionParameterTypes) 
	{
		super(id);
		_sessionParameterTypes = sessionParameterTypes;
		_dpDocuments = new DPDocuments();
		_selectionList = new HashSet<Integer>();
		_session = DmsWebSession.getSession();
		_dsfc = new DocumentOSFilterClass();
		// The provider's own filter object, so the view's status flags that initParameters sets
		// stay in every filter the handlers below hand back to the provider.
		_dfcDocuments = _dpDocuments.getFilterState();
		initParameters();
		addInfobox();
		addNoData();
		addProcessingDialogs();
		_wmcDocuments= new WebMarkupContainer("wmcdocuments")
		{
			private static final long serialVersionUID = 1L;
			@Override
			protected void onBeforeRender() 
			{
				// The class attribute ends up as either "innercontent" or "innercontent
				// innercontent_tags_active", the second whenever at least one side panel is shown.
				StringBuilder sb = new StringBuilder();
				sb.append("innercontent ");
				boolean visible = false;
				if(_thisParameters.isSearchVisible())
				{
					_sbbp.setVisible(true);
					visible = true;
				}
				else
					_sbbp.setVisible(false);
				if(_thisParameters.isTagsVisible())
				{	
					_tsbp.setVisible(true);
					visible = true;
				}	
				else
					_tsbp.setVisible(false);
								
				if(_thisParameters.isUploadVisible())
				{
					// With the upload flag set but no importers, the upload panel keeps the hidden
					// state set in addUploadPanel and does not count toward the active class.
					if(_upvl.getNumberOfImporters()>0) 
					{	
						_upvl.setVisible(true);
						visible = true; 
					}	
				}
				else
					_upvl.setVisible(false);

				if(_thisParameters.isUsersVisible())
				{
					_usbp.setVisible(true);
					visible = true;
				}	
				else
					_usbp.setVisible(false);
				
				if(visible)
					sb.append("innercontent_tags_active ");
				super.onBeforeRender();
				// Runs on each full render, so the class matches the saved visibility flags even
				// after showHideModules changed it only on the client.
				_wmcDocuments.add(AttributeModifier.replace("class", sb.toString().trim()));
			}
		};
		_wmcDocuments.setOutputMarkupPlaceholderTag(true);
		_wmcLeft = new WebMarkupContainer("left");
		_wmcLeft.setOutputMarkupPlaceholderTag(true);
		add(_wmcLeft);
		_dvDocuments = new DataView<Document> ("documents", _dpDocuments, _thisParameters.getNumberOfItemsN())
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(final Item<Document> item)
			{
				DocumentNormalPanel dp = new DocumentNormalPanel("document",item.getModel(),item.getIndex())
				{
					private static final long serialVersionUID = 1L;
					@Override
					protected void onBeforeRender() 
					{
						// Swaps in the highlighted copy of this row's document when one was loaded
						// for the current search.
						for(int i=0;i<_tempDocumentList.size();i++)
						{
							if (_tempDocumentList.get(i).getId() == item.getModel().getObject().getId()) 
							{

								setDocumentSearch(_tempDocumentList.get(i));
								break;
							}
						}
						// Selection is rebuilt from the shared id set on each render, so a
						// document keeps its checked state when the user pages away and back.
						if(_selectionList.contains(item.getModel().getObject().getId()))
							setSelected(true);
						else
							setSelected(false);	
						super.onBeforeRender();
					}

					@Override
					protected void OnDeleteClick(Document document, AjaxRequestTarget target) 
					{
						// A delete from a single row discards any multi-selection and deletes only
						// this document.
						_selectionList.clear();
						_selectionList.add(document.getId());
						_dpd.processDelete(target,_selectionList);
					}
					
					@Override
					protected void OnSelectionClick(Document document, AjaxRequestTarget target, boolean selected)
					{
						// Only updates the id set; the row's look follows on its next render.
						if (selected) _selectionList.add(document.getId()); else _selectionList.remove(document.getId());
					}
					
					@Override
					protected void OnTagDrop(Tag tag, int documentId,	AjaxRequestTarget target) 
					{
						componentSingelRefresh(target, documentId);
					}
					
					@Override
					protected void OnUserDrop(User user, int documentId, AjaxRequestTarget target) 
					{
						componentSingelRefresh(target, documentId);
					}

				};
				dp.setOutputMarkupId(true);
				dp.setShowTags(_thisParameters.isShowTags());
				dp.setShowUsers(_thisParameters.isShowUsers());
				item.setOutputMarkupId(true);
				item.add(dp);
			}
			
			@Override
			protected void onAfterRender() 
			{
				// Records the shown page and sort in the parameter object, so that a rebuilt panel
				// can restore them in its constructor.
				_thisParameters.setCurrentPageNumberN(_dvDocuments.getCurrentPage());
				_thisParameters.setSortParam(_dpDocuments.getSort());
				super.onAfterRender();
			}
			
			@Override
			protected void onBeforeRender() 
			{
				// Highlighting is only fetched when there is a non-empty search string and the
				// search box reports results; otherwise stale highlights are dropped.
				if(!Strings.isEmpty(_dsfc.getSearchString()) && _sbbp.hasResults())
				{	
					buildTempDocumentList();					
				}
				else
				{
					_tempDocumentList.clear();
				}
				super.onBeforeRender();
			}
			
		};
		_dvDocuments.setOutputMarkupId(true);
		_wmcDocuments.add(_dvDocuments);
		add(_wmcDocuments);
		addToolBar();
		addUploadPanel();
		addSearchPanel();
		addTaggingPanel();
		addUsersPanel();
		addBehavior();
		// Each navigator callback updates one setting, saves the parameters and repaints both the
		// list and the navigator.
		_dpn = new DmsPagingNavigator("navigation",_dvDocuments,true,false,true,true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnNbOfItemsChanged(AjaxRequestTarget target, long itemPerPage) 
			{
				_thisParameters.setNumberOfItemsN(itemPerPage);
				// The DataView and the saved parameters must change together, because
				// buildTempDocumentList pages by the saved size and not by the DataView's.
				_dvDocuments.setItemsPerPage(itemPerPage);
				storeParameters();
				target.add(_wmcDocuments);
				target.add(_dpn);
			}

			
			@Override
			protected void OnShowTagsChanged(AjaxRequestTarget target, boolean enabled) 
			{
				_thisParameters.setShowTags(enabled);
				storeParameters();
				target.add(_wmcDocuments);
				target.add(_dpn);
			}

			@Override
			protected void OnShowUsersChanged(AjaxRequestTarget target, boolean enabled) 
			{
				_thisParameters.setShowUsers(enabled);
				storeParameters();
				target.add(_wmcDocuments);
				target.add(_dpn);
			}
			
		};
		_dpn.setOutputMarkupPlaceholderTag(true);
		_dpn.setNumberOfItems(String.valueOf(_thisParameters.getNumberOfItemsN()));
		_dpn.setDynamicEnabled(false);
		_dpn.setShowTags(_thisParameters.isShowTags());
		_dpn.setShowUsers(_thisParameters.isShowUsers());
		add(_dpn);
		// -1 is the value that leaves the DataView on its first page.
		if(_thisParameters.getCurrentPageNumberN() != -1)
			_dvDocuments.setCurrentPage(_thisParameters.getCurrentPageNumberN()); 				
		
		// Reapplies a search kept from an earlier visit, for example a condition c becomes the
		// clause " id in (c)" on the provider's filter.
		if(_sbbp.getCondition() != null)
		{	
			_dfcDocuments.setLinkedWhere(new StringBuilder(" id in (").append(_sbbp.getCondition()).append(")").toString());
			_dpDocuments.setFilterState(_dfcDocuments);
		}		
		
		// When this filtered list is empty, checkNodata decides, from a separate count of all
		// active documents, whether to switch to the no-data view. With a null target it only sets
		// visibility for the first render.
		if(_dpDocuments.size() == 0)
			checkNodata(null);	
		
		
	}
	
	private void addSearchPanel() 
	{
		// The search box shares _dsfc with this panel, so the search string read by the DataView
		// and by buildTempDocumentList is the one typed here.
		_sbbp = new SearchboxPanel("searchbox", _dsfc) 
		{

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClear(AjaxRequestTarget target) 
			{
				// Clearing removes the id clause so the full list shows again, drops the
				// highlights and saves the cleared filter object.
				super.OnButtonClear(target);
				_session.clearSearchParameters();
				_tempDocumentList.clear();
				_dfcDocuments.setLinkedWhere(null);
				_dpDocuments.setFilterState(_dfcDocuments);
				_dpDocuments.size();
				_thisParameters.setFilterObject(_dsfc);
				storeParameters();
				target.add(_wmcDocuments);
				target.add(_dpn);
			}

			@Override
			protected void OnButtonSearch(AjaxRequestTarget target) 
			{
				super.OnButtonSearch(target);
				// A search without results leaves the current filter unchanged; OnSearchNoData
				// reports that case to the user.
				if(hasResults())
				{
					String condition = getCondition();
					_dfcDocuments.setLinkedWhere(new StringBuilder(" id in (").append(condition).append(")").toString());
					_dpDocuments.setFilterState(_dfcDocuments);
					_dpDocuments.size();
					_thisParameters.setFilterObject(_dsfc);
					storeParameters();
					target.add(_wmcDocuments);
					target.add(_dpn);
				}
			}

			@Override
			protected void OnQueryChanged(AjaxRequestTarget target) 
			{
				super.OnQueryChanged(target);
				// Same steps as OnButtonSearch, run whenever the query changes and yields results.
				if(hasResults())
				{
					String condition = getCondition();
					_dfcDocuments.setLinkedWhere(new StringBuilder(" id in (").append(condition).append(")").toString());
					_dpDocuments.setFilterState(_dfcDocuments);
					_dpDocuments.size();
					_thisParameters.setFilterObject(_dsfc);
					storeParameters();
					target.add(_wmcDocuments);
					target.add(_dpn);
				}
			}

			@Override
			protected void OnSearchNoData(AjaxRequestTarget target)
			{
				super.OnSearchNoData(target);
				// Only the info box is repainted; the list keeps its previous filter.
				infobox.refresh(target, ResourceText.getText("lblNoSearchResults", this), InfoboxPanel.INFOBOX_STATUS.warning);
				infobox.setVisible(true);
				target.add(wmcInfo);
			}
		};
		_sbbp.setOutputMarkupId(true);
		_wmcLeft.add(_sbbp);
	}

	private void addUploadPanel() 
	{
		_upvl = new UploadPanelViewList("uploadpanel") 
		{

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnUploadPanelViewListFinished(AjaxRequestTarget target, int processId, int uploads, int dublicates) 
			{	
				// The warning names both counts, for example 5 uploads with 2 duplicates; with 0
				// duplicates the success message names only the upload count.
				if(dublicates>0)
				{
					infobox.refresh(target, ResourceText.getText("warUploadDublicate", this, uploads, dublicates), InfoboxPanel.INFOBOX_STATUS.warning);
				}
				else
				{
					infobox.refresh(target, ResourceText.getText("infUploadOK", this, uploads), InfoboxPanel.INFOBOX_STATUS.success);
				}
				infobox.setVisible(true);
				_dpDocuments.size();
				target.add(wmcInfo);
				target.add(_dpn);
				target.add(_wmcDocuments);
			}
		};
		_upvl.setOutputMarkupId(true);
		_wmcLeft.add(_upvl);
		// With no importers the upload panel starts hidden.
		if(_upvl.getNumberOfImporters() == 0)
			_upvl.setVisible(false);
	}

	private void addUsersPanel() 
	{
		_usbp = new UsersSelectionPanel("users")
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onAdd(AjaxRequestTarget target, HashSet<User> userslist) 
			{
				super.onAdd(target, userslist);
				try
				{
					// Archived documents are removed from the selection before the users change.
					// On success the selection is replaced by an empty set and the list and side
					// panels are repainted.
					DmsDBHelpersUser.addUsersToDocuments(filterArchivedDocuments(_selectionList),userslist,_session.getCurrentUser(),_session.getCurrentTenantId(),false);
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				}
				catch(Exception e)
				{
					DmsException dmsException = new DmsException(1000,"E", _className, "onAdd", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}
			
			@Override
			protected void onReplace(AjaxRequestTarget target,HashSet<User> userlist) 
			{
				super.onReplace(target, userlist);
				try
				{	
					// Same flow as onAdd, replacing the user assignments of the selected
					// non-archived documents.
					DmsDBHelpersUser.replaceUsersFromDocuments(filterArchivedDocuments(_selectionList),userlist,_session.getCurrentUser(),_session.getCurrentTenantId(),true);
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				}
				catch(Exception e)
				{
					DmsException dmsException = new DmsException(1000,"E", _className, "onReplace", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}
			
			@Override
			protected void onDelete(AjaxRequestTarget target,HashSet<User> userlist) 
			{
				super.onDelete(target, userlist);
				try
				{	
					// Same flow as onAdd, removing the given users from the selected non-archived
					// documents.
					DmsDBHelpersUser.deleteUsersFromDocuments(filterArchivedDocuments(_selectionList),userlist,_session.getCurrentUser(),_session.getCurrentTenantId());
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				}
				catch(Exception e)
				{
					DmsException dmsException = new DmsException(1000,"E", _className, "onDelete", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

		};
		_usbp.setOutputMarkupId(true);
		_wmcLeft.add(_usbp);
	}

	private void addTaggingPanel() 
	{
		_tsbp = new TaggingPanel("tags")
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onAdd(AjaxRequestTarget target,	HashSet<Tag> taglist) 
			{
				super.onAdd(target, taglist);
				try
				{
					// Tag changes follow the same pattern as the users panel: archived documents
					// are dropped from the selection, and on success the selection is reset and
					// the list and side panels are repainted.
					DmsDBHelpersTag.addTagsToDocuments(filterArchivedDocuments(_selectionList),taglist,_session.getCurrentUser(),_session.getCurrentTenantId());
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				}
				catch(Exception e)
				{
					DmsException dmsException = new DmsException(1000,"E", _className, "onAdd", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}
			
			@Override
			protected void onReplace(AjaxRequestTarget target,HashSet<Tag> taglist) 
			{
				super.onReplace(target, taglist);
				try
				{	
					// Replaces the tags of the selected non-archived documents; errors leave the
					// selection intact.
					DmsDBHelpersTag.replaceTagsFromDocuments(filterArchivedDocuments(_selectionList),taglist,_session.getCurrentUser(),_session.getCurrentTenantId());
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				}
				catch(Exception e)
				{
					DmsException dmsException = new DmsException(1000,"E", _className, "onReplace", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}
			
			@Override
			protected void onDelete(AjaxRequestTarget target,HashSet<Tag> taglist) 
			{
				super.onDelete(target, taglist);
				try
				{	
					// Removes the given tags from the selected non-archived documents; errors
					// leave the selection intact.
					DmsDBHelpersTag.deleteTagsFromDocuments(filterArchivedDocuments(_selectionList), taglist, _session.getCurrentUser(), _session.getCurrentTenantId());
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				}
				catch(Exception e)
				{
					DmsException dmsException = new DmsException(1000,"E", _className, "onDelete", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}
			
		};
		_tsbp.setOutputMarkupId(true);
		_wmcLeft.add(_tsbp);
	}

	private void addToolBar()
	{
		_toolBar = new Toolbar("toolbar")
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) 
			{
				// Every toolbar click is routed by its event name through processEvent.
				processEvent(event,target);

			}
		};
		// All, None, Delete and Refresh are built-in button types whose events processEvent
		// matches by the names "All", "None", "Delete" and "Refresh".
		_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);	
		_btAll.setAlternate(ResourceText.getText("tbAll", this));
		_toolBar.add(_btAll);

		_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbNone", this));
		_toolBar.add(_btNone);

		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbDelete", this));
		_toolBar.add(_btDelete);

		// The labelled block only groups the statements; nothing breaks to the label.
		_btRefresh: 
		{
			_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);					
			_btRefresh.setAlternate(ResourceText.getText("btRefresh", this));
			_toolBar.add(_btRefresh);
		}
		
		// Each user-defined button's event name must match a branch in processEvent exactly, or
		// its click does nothing.
		_btListView = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT);
		_btListView.setUtf8Code("xe9b0");
		_btListView.setEventName("ChangeListView");
		_btListView.setAlternate(ResourceText.getText("btListView", this));
		_btListView.setCssClass(toolbarCSS);	
		_toolBar.add(_btListView);
		
		_btCalendarView = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);	
		_btCalendarView.setUtf8Code("xebcc");
		_btCalendarView.setEventName("ChangeCalendarView");
		_btCalendarView.setAlternate(ResourceText.getText("btCalendarView", this));
		_btCalendarView.setCssClass(toolbarCSS);	
		_toolBar.add(_btCalendarView);
		
		_btSEARCH = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT);
		_btSEARCH.setUtf8Code("xe8b6");
		_btSEARCH.setEventName("SEARCH");
		_btSEARCH.setAlternate(ResourceText.getText("btSEARCH", this));
		_btSEARCH.setCssClass(toolbarCSS);	
		_toolBar.add(_btSEARCH);
		
		_btTAGs = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);	
		_btTAGs.setUtf8Code("xf05b");
		_btTAGs.setEventName("TAGS");
		_btTAGs.setAlternate(ResourceText.getText("btTAGs", this));
		_toolBar.add(_btTAGs);

		_btUSERs = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);	
		_btUSERs.setUtf8Code("xe7ef");
		_btUSERs.setEventName("USERS");
		_btUSERs.setAlternate(ResourceText.getText("btUSERs", this));
		_toolBar.add(_btUSERs);
		
		_btUPLOAD = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);	
		_btUPLOAD.setUtf8Code("xf09b");
		_btUPLOAD.setEventName("UPLOAD");
		_btUPLOAD.setAlternate(ResourceText.getText("btUPLOAD", this));
		// The upload button exists only when initParameters found a default PDF importer.
		if(_uploadExists)
			_toolBar.add(_btUPLOAD);

		_btSortName: 	
		{
			_btSortName = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT);
			_btSortName.setUtf8Code("xe053");
			_btSortName.setEventName("SortName");
			_btSortName.setCssClass(toolbarCSS);					
			_btSortName.setAlternate(ResourceText.getText("btSortName", this));
			_toolBar.add(_btSortName);
		}

		_btSortDate: 	
		{
			_btSortDate = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT);
			_btSortDate.setUtf8Code("xe164");
			_btSortDate.setEventName("SortDate");
			_btSortDate.setCssClass(toolbarCSS);
			_btSortDate.setAlternate(ResourceText.getText("btSortDate", this));
			_toolBar.add(_btSortDate);
		}

		_toolBar.setOutputMarkupPlaceholderTag(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		this.add(_toolBar);
	}

	private void processEvent(String event, AjaxRequestTarget target) 
	{
		// Any open parts of the search box are closed before whichever action was clicked runs.
		if(_sbbp.isVisible())
			_sbbp.closeAll(target);
		if(event.equals("All"))
		{
			fselectAll(true);
			target.add(_wmcDocuments);
		}	
		else if(event.equals("None"))
		{	
			fselectAll(false);
			target.add(_wmcDocuments);
		}	
		else if(event.equals("Refresh"))
		{	
			// With the search box open, Refresh reruns the search; otherwise it only reloads the
			// current filter.
			if(_sbbp.isVisible())
			{	
				refreshFromSearchBox(target);
			}
			else
			{
				_dpDocuments.size();
				target.add(_dpn);
				target.add(_wmcDocuments);
			}
		}
		else if(event.equals("SEARCH"))
		{
			showHideModules(_sbbp,target);
		}
		else if(event.equals("TAGS"))
		{
			showHideModules(_tsbp,target);
		}
		else if(event.equals("UPLOAD")) 
		{
			showHideModules(_upvl,target);
		}
		else if(event.equals("USERS"))
		{
			
			showHideModules(_usbp,target);
		}
		else if(event.equals("SortName"))
		{
			// The direction toggles regardless of which column was last sorted: ascending becomes
			// descending, and no sort or descending becomes ascending. For example, after a name
			// sort ascending, SortDate gives documentdatum descending.
			if(_dpDocuments.getSort() != null && _dpDocuments.getSort().isAscending())
			{	
				if(_dpDocuments.getSort().isAscending())
					_dpDocuments.setSort("DocName",SortOrder.DESCENDING);
			}	
			else
				_dpDocuments.setSort("DocName",SortOrder.ASCENDING);
			_dpDocuments.size();
			target.add(_wmcDocuments);
		}
		else if(event.equals("SortDate"))
		{
			if(_dpDocuments.getSort() != null && _dpDocuments.getSort().isAscending())
			{	
				if(_dpDocuments.getSort().isAscending())
					_dpDocuments.setSort("documentdatum",SortOrder.DESCENDING);
			}	
			else
				_dpDocuments.setSort("documentdatum",SortOrder.ASCENDING);
			_dpDocuments.size();
			target.add(_wmcDocuments);
		}
		else if(event.equals("Delete"))
		{
			// Nothing happens when no document is selected.
			if(_selectionList.size()>0)
			{	
				_dpd.processDelete(target, _selectionList);
			}	
		}
		else if(event.equals("ChangeListView"))
		{

			DocumentsPage page= new DocumentsPage(_appPage,  getPage().getPageReference(),DocumentsPage.Style.TAB);
			// setResponsePage only schedules the new page, so the parameters are still saved in
			// this request.
			setResponsePage(page);
			storeParameters();
		}
		else if(event.equals("ChangeCalendarView"))
		{

			DocumentsPage page= new DocumentsPage(_appPage,  getPage().getPageReference(),DocumentsPage.Style.CALENDAR);
			setResponsePage(page);
			storeParameters();
		}
	}
	
	/**
	 * Only the documents on the current page are selected or cleared; ids from other pages stay in
	 * the set.
	 */
	private void fselectAll(boolean select) 
	{
		// The window is capped by the total, for example 25 per page with 10 documents gives
		// iterator(0, 10), and on page 2 with 25 per page it starts at offset 50.
		long itemsPerPage = _dvDocuments.getItemsPerPage();
		if(_dvDocuments.size()< itemsPerPage)
			itemsPerPage = _dvDocuments.size();
		long currentPage = _dvDocuments.getCurrentPage();
		
		Iterator<?> iter = _dvDocuments.getDataProvider().iterator(itemsPerPage*currentPage,itemsPerPage);
		while (iter.hasNext()) 
		{
			Document document = (Document) iter.next();
		    if (select)
			{
				if(!_selectionList.contains(document.getId()))
					_selectionList.add(document.getId());
			}
			else
			{
				if(_selectionList.contains(document.getId()))
					_selectionList.remove(document.getId());
			}
		    
		}
		
	}
	
 	/**
 	 * Returns the live selection set, not a copy.
 	 */
 	public HashSet<Integer> getSelectionIds()
	{
		return _selectionList;
	}

	private void addInfobox() 
	{
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}

	/**
	 * The label sits in its own container so checkNodata can repaint it through _wmcNoData.
	 */
	private void addNoData() 
	{
		_wmcNoData = new WebMarkupContainer("nodata");
		_wmcNoData.setOutputMarkupId(true);
		add(_wmcNoData);
		_lblNoData = new Label("lblnodata",ResourceText.getText("lblNoData",this));
		_lblNoData.setVisible(false);
		_lblNoData.setOutputMarkupId(true);
		_wmcNoData.add(_lblNoData);		
	}

	private void initParameters() 
	{
		// The cast assumes the parameters stored under this type are DocumentsListParameters.
		_thisParameters = (DocumentsListParameters) _session.getSessionParameters().getParametersByType(_sessionParameterTypes);
		_thisParameters.setCurrentDisplayStyle(DocumentsPage.Style.LIST);
		if(_thisParameters.getSortParam() != null)
			_dpDocuments.setSort(_thisParameters.getSortParam());
		// Default: filter DocumentStatusType.DELETED and DocumentStatusType.ARCHIVED
		_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.DELETED, false);
		_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.ARCHIVED, false);
		
		// -1 from the importer lookup means there is no default PDF importer, so upload is turned
		// off for this panel.
		if(DmsDBHelpersTag.getDefaultPDFImporterID() == -1)
		{	
			_uploadExists = false;
			_thisParameters.setUploadVisible(false);
		}	
		// Default ENDE
		if((_thisParameters.getFilterObject() != null) &&  _thisParameters.isSearchVisible())
		{	
			_dsfc = (DocumentOSFilterClass) _thisParameters.getFilterObject();
		}	
		// Deleted and archived documents are excluded from the search filter whichever filter
		// object is in use.
		_dsfc.setObjectStatusType(DocumentStatusType.DELETED, false);
		_dsfc.setObjectStatusType(DocumentStatusType.ARCHIVED, false);
	}

	/**
	 * Writes the current parameter object back to the session under this panel's type.
	 */
	private void storeParameters() 
	{
		_session.getSessionParameters().setParametersByType(_sessionParameterTypes, _thisParameters);
	}

	private void addBehavior() 
	{
		// The behaviour is bound to the list container's markup id, so _wmcDocuments must exist
		// before this runs.
		DocumentsListAjaxBehavior dsab = new DocumentsListAjaxBehavior(_wmcDocuments.getMarkupId())
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnDocumentClick(int documentId,AjaxRequestTarget target) 
			{
				// A click toggles the document's selection and repaints only that row.
				setSelectUnselect(documentId);
				componentSingelRefresh(target,documentId); 
			}

			@Override
			protected void OnDocumentDblClick(int documentId,	AjaxRequestTarget target) 
			{
				DocumentsPage page = null;
				SearchHelper sh = _sbbp.getSearchHelper(new StringBuilder().append(documentId).toString());
				// The search helper is passed along only when it carries a non-empty search
				// string; otherwise the plain document page opens.
				if(sh != null && sh.getSearchString() != null && !sh.getSearchString().isEmpty())
				{ 	
					page = new DocumentsPage(_appPage,  getPage().getPageReference(),documentId,DocumentStateType.VIEW,sh);
				}	
				else
				{ 
					page = new DocumentsPage(_appPage,  getPage().getPageReference(),documentId);
				}
				setResponsePage(page);
			}
		};
		add(dsab);
	}

	private void setSelectUnselect(int documentId) 
	{
		if(_selectionList.contains(documentId))	
			_selectionList.remove(documentId);
		else
			_selectionList.add(documentId);
	}

	/**
	 * Returns a new set holding only ids of documents that are not archived; the input set is not
	 * changed. An id whose lookup fails is reported and left out.
	 */
	private HashSet<Integer> filterArchivedDocuments(HashSet<Integer> selectionList) 
	{
		HashSet<Integer> selectionListFilter = new HashSet<Integer>();
	
		for (Integer id : selectionList)
		{
			try
			{
				Document document = StaticLocators.getDocuments().getEntityById(id);
				if(!document.hasObjectStatusTypes(DocumentStatusType.ARCHIVED))
					selectionListFilter.add(id);
			}
			catch(Exception e)
			{
				DmsException dmsException = new DmsException(1000,"E", _className, "filterArchivedDocuments", null, e);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);

			}
		}
		return selectionListFilter;
	}
	
	/**
	 * Only rows rendered on the current page are searched, so a document on another page is not
	 * repainted at all.
	 */
	private void componentSingelRefresh(AjaxRequestTarget target,int documentId) 
	{	
		int indexToRefresh = -1;
		Iterator<Component> components = _dvDocuments.iterator();
		Item<?> documentItem = null;
		while (components.hasNext()) 
		{
			Component comp = components.next();
			documentItem = (Item<?>) comp;
			// Rows whose model does not hold a Document are skipped.
			if(documentItem.getDefaultModelObject() instanceof Document)
			{
				Document doc = (Document) documentItem.getDefaultModelObject();
				if(doc.getId() == documentId)
				{	
					indexToRefresh = documentItem.getIndex();
					break;
				}	
			}	
		}
		if(indexToRefresh != -1)
			target.add(_dvDocuments.get(indexToRefresh));
	}

	/**
	 * Loads highlighted versions of the current page's documents, using the saved page size and
	 * the DataView's current page as the offset.
	 */
	private void buildTempDocumentList() 
	{
		try
		{
			_tempDocumentList.clear();
			Iterator<?> iter = _dvDocuments.getDataProvider().iterator(_thisParameters.getNumberOfItemsN()*_dvDocuments.getCurrentPage(),_thisParameters.getNumberOfItemsN());
			int resultSize=0;
			List<Integer> ids = new LinkedList<Integer>();
			while (iter.hasNext()) 
			{
				Document selDoc = (Document) iter.next();
				// The summed page count sets the result size, capped at 1000. For example, 400,
				// 500 and 300 pages give 1000, while 4 and 6 give 10.
				resultSize+=selDoc.getNumberOfPages();
				ids.add(selDoc.getId());		
			}
			DocumentOSFilterClass dosfc = new DocumentOSFilterClass();
			dosfc.getIDList().addAll(ids);
			if(resultSize>1000)
				dosfc.setSize(1000);
			else
				dosfc.setSize(resultSize);
			dosfc.setSearchString(_dsfc.getSearchString());
			DPSearchDocumentsHighlighted dpsd = new DPSearchDocumentsHighlighted();
			_tempDocumentList.addAll(dpsd.getHightlightedDocuments(dosfc));
		}
		catch(Exception e)
		{
			DmsException dmsException = new DmsException(1000,"E", _className, "buildTempDocumentList" , null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);	
		}	
	}
	
	/**
	 * Counts every document that is neither archived nor deleted, ignoring any search filter, and
	 * shows either the list view or the no-data label.
	 */
	private void checkNodata(AjaxRequestTarget target) 
	{
		long numberOfDocuments = 0;
		try
		{
			DocumentFilterClass dfc = new DocumentFilterClass();
			dfc.setObjectStatusType(DocumentStatusType.ARCHIVED, false);
			dfc.setObjectStatusType(DocumentStatusType.DELETED, false);
			// If the count fails, numberOfDocuments stays 0 and the panel switches to the no-data
			// view.
			numberOfDocuments = StaticLocators.getDocuments().getNumberOfEntities(dfc);
		}
		catch(Exception e)
		{
			DmsException dmsException = new DmsException(1000,"E", _className, "checkNodata", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);	
		}
		if(numberOfDocuments == 0)
		{	
			_toolBar.setVisible(false);
			_wmcDocuments.setVisible(false);
			_wmcLeft.setVisible(false);
			// _wmcLeft is hidden here and shown again in the else branch.
			_dpn.setVisible(false);
			_lblNoData.setVisible(true);
		}
		else
		{	
			_toolBar.setVisible(true);
			_wmcDocuments.setVisible(true);
			_wmcLeft.setVisible(true);
			_dpn.setVisible(true);
			_lblNoData.setVisible(false);
		}
		// With a null target only the visibility flags change, which take effect on a normal
		// render.
		if (target != null) 
		{
			target.add(_toolBar);
			target.add(_wmcDocuments);
			target.add(_wmcLeft);
			target.add(_wmcNoData);

		}
	}
	
	private void addProcessingDialogs()
	{
		_dpd = new DocumentsProcessingDialogs("processingdialogs")
		{

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnProcessError(AjaxRequestTarget target, ProcessType processType, String message) 
			{
				// After an error or a finished process, the current page is deselected, the
				// selection set is replaced, the list is refreshed and checkNodata runs in case no
				// document is left.
				infobox.refresh(target, message, InfoboxPanel.INFOBOX_STATUS.error);
				infobox.setVisible(true);
				fselectAll(false);
				_selectionList = new HashSet<Integer>();
				_dpDocuments.size();
				target.add(wmcInfo);
				target.add(_dpn);
				target.add(_wmcDocuments);
				checkNodata(target);
					
			}

			@Override
			protected void OnProcessFinished(AjaxRequestTarget target, ProcessType processType, String message, int sourceDocumentId, int targetDocumentId) 
			{
				infobox.refresh(target, message, InfoboxPanel.INFOBOX_STATUS.success);
				infobox.setVisible(true);
				fselectAll(false);
				_selectionList = new HashSet<Integer>();
				_dpDocuments.size();
				target.add(wmcInfo);
				target.add(_dpn);
				target.add(_wmcDocuments);
				checkNodata(target);
			}
			
		};
		_dpd.setOutputMarkupId(true);
		add(_dpd);

	}

	/**
	 * Reruns the search box's query and reapplies its condition only when there are results;
	 * otherwise the previous filter stays.
	 */
	private void refreshFromSearchBox(AjaxRequestTarget target) 
	{
		_sbbp.refresh(target);
		if(_sbbp.hasResults())
		{
			_dfcDocuments.setLinkedWhere(new StringBuilder(" id in (").append(_sbbp.getCondition()).append(")").toString());
			_dpDocuments.setFilterState(_dfcDocuments);
			_dpDocuments.size();
			_thisParameters.setFilterObject(_dsfc);
			storeParameters();
			target.add(_dpn);
			target.add(_wmcDocuments);
		}
	}

	private void showHideModules(Panel panel, AjaxRequestTarget target) 
	{
		// Toggles the given panel and saves its new visibility under the flag that matches its
		// type.
		boolean setVisible = !panel.isVisible();
		
		boolean hideLeft = true; 
		if(panel instanceof TaggingPanel)
			_thisParameters.setTagsVisible(setVisible);
		else if(panel instanceof UsersSelectionPanel)
			_thisParameters.setUsersVisible(setVisible);
		else if(panel instanceof SearchboxPanel)
			_thisParameters.setSearchVisible(setVisible);
		else if(panel instanceof UploadPanelViewList)
			_thisParameters.setUploadVisible(setVisible);
		panel.setVisible(setVisible);
		// The left area counts as active if any of the four side panels is still visible after the
		// toggle.
		if(_tsbp.isVisible())
			hideLeft = false;
		if(_usbp.isVisible())
			hideLeft = false;
		if(_sbbp.isVisible())
			hideLeft = false;
		if(_upvl.isVisible())
			hideLeft = false;
		// The class is changed on the client instead of repainting _wmcDocuments, and dslpResize
		// is called after it. This relies on the container's placeholder tag so its markup id is
		// present.
		if(hideLeft)
			target.appendJavaScript(new StringBuilder("document.getElementById(\"").append(_wmcDocuments.getMarkupId()).append("\").classList.remove('innercontent_tags_active');dslpResize();").toString());
		else	
			target.appendJavaScript(new StringBuilder("document.getElementById(\"").append(_wmcDocuments.getMarkupId()).append("\").classList.add('innercontent_tags_active');dslpResize();").toString());
		storeParameters();
		// Only the side panels are repainted; the list keeps its rows.
		target.add(_wmcLeft);
	}
	
	
}
