/*
 * Shows a paged grid of document tiles for one list view (normal, deleted, archived or inbox),
 * with a toolbar and a column of side panels that act on the selected documents. The constructor
 * calls initParameters first, because the page size, sort, saved filter and panel visibility flags
 * all come from that view's session parameters; later handlers write changes back through
 * storeParameters. One shared set of selected ids is filled by clicks, tile checkboxes and the All
 * and None buttons, and is used by the delete, restore and merge dialogs and by the tag, user and
 * module panels. Most of these handlers reset the set when they finish. A search narrows the
 * provider with an "id in (...)" linked where clause, and highlighted copies of the current page's
 * documents are cached for the tiles to show.
 */
package org.jalbevio.dms.web.documents.page.small;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import de.dalretra.entity.types.IStatusType;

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
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.helpers.DmsDBHelpersUser;
import org.jalbevio.dms.helpers.SearchHelper;
import org.jalbevio.dms.processQueue.tasks.ModuleApplyTask;
import org.jalbevio.dms.session.parameters.DocumentsListParameters;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.user.UserRestrictionType;
import org.jalbevio.dms.web.components.modules.ModulesSelectionPanel;
import org.jalbevio.dms.web.components.search.searchbox.SearchboxPanel;
import org.jalbevio.dms.web.components.tags.TaggingPanel;
import org.jalbevio.dms.web.components.users.UsersSelectionPanel;
import org.jalbevio.dms.web.documents.DocumentStateType;
import org.jalbevio.dms.web.documents.DocumentsListAjaxBehavior;
import org.jalbevio.dms.web.documents.DocumentsListViewType;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.documents.DocumentsProcessingDialogs;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.helpers.processing.ProcessingPanel;
import org.jalbevio.dms.web.uploads.UploadPanelViewList;

public class DocumentsSmallListPanel extends Panel{

	private static final long serialVersionUID = 1L;
	/**
	 * Class name passed to every DmsException raised here, so error messages name this panel as
	 * their source.
	 */
	private static final String _className = "DocumentsSmallListPanel";	
	
	/**
	 * CSS class given to every toolbar button built in addToolBar.
	 */
	private static final String toolbarCSS = "viewListToolbar";
	
	private DataView<Document> _dvDocuments;
	/**
	 * Created together with the panel. initParameters sets its status flags and sort before the
	 * DataView is built on it.
	 */
	private DPDocuments _dpDocuments = new DPDocuments();
	
	/**
	 * Filter handed to the search box. initParameters may replace it with the filter object saved
	 * in the session when the search box was left open.
	 */
	private DocumentOSFilterClass _dsfc = new DocumentOSFilterClass();
	// The provider's own filter object, so the view's status flags that initParameters sets stay
	// in every filter the handlers hand back to the provider.
	private DocumentFilterClass _dfcDocuments = _dpDocuments.getFilterState();
	/**
	 * Highlighted copies of the documents on the current page, rebuilt while a search string is
	 * active. Each tile looks up its own id here. The field is final so every tile closure sees
	 * the same list, which is cleared and refilled in place.
	 */
	private final ArrayList<Document> _tempDocumentList = new ArrayList<>();
	
	/**
	 * Page kind passed to DocumentsPage when navigating away. initParameters changes it to DELETED
	 * or ARCHIVE for those views; the other views keep DOCUMENTS.
	 */
	private DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.DOCUMENTS;
	
	private WebMarkupContainer _wmcDocuments;
	private WebMarkupContainer _wmcNoData;
	/**
	 * Ids of the selected documents. Several handlers assign a fresh empty set instead of clearing
	 * this one, so a set returned earlier by getSelectionIds can stop being the one in use.
	 */
	private HashSet<Integer> _selectionList = new HashSet<Integer>();
	private Toolbar _toolBar;
	
	private ToolbarButton _btAll;
	private ToolbarButton _btNone;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btSortName;
	private ToolbarButton _btSortDate;
	private ToolbarButton _btSEARCH;
	private ToolbarButton _btTAGs;
	private ToolbarButton _btUSERs;
	private ToolbarButton _btUPLOAD;
	private ToolbarButton _btListView;
	private ToolbarButton _btCalendarView;
	private ToolbarButton _btMerge;
	private ToolbarButton _btDelete;
	private ToolbarButton _btRestore;
	private ToolbarButton _btMODULES;
	
	
	
	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * Parameters for this view, loaded in initParameters. They hold page size, current page, sort,
	 * saved filter and the side panel flags, and storeParameters writes them back to the session.
	 */
	private DocumentsListParameters _thisParameters;
	
	private TaggingPanel _tsbp;
	private UsersSelectionPanel _usbp;
	private SearchboxPanel _sbbp;
	private UploadPanelViewList _upvl;
	private ModulesSelectionPanel _msbp;

	/**
	 * Column that holds the search, tag, user, module and upload panels. checkNodata hides the
	 * whole column when the list is empty.
	 */
	private WebMarkupContainer _wmcLeft;
	
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	private DmsPagingNavigator _dpn;
	
	private Label _lblNoData;
	
	/**
	 * initParameters sets this to false when there is no default importer id or upload is not
	 * allowed. addToolBar then leaves the upload button out.
	 */
	private boolean _uploadExists = true;
	
	private DocumentsProcessingDialogs _dpd;
		
	private ProcessingPanel _prp;
	
	/**
	 * Localized view name that replaces T1 in the no-data text. initParameters sets it, so
	 * addNoData has to run after initParameters. For INBOX it stays null and T1 becomes empty.
	 */
	private String _documentKategorie;
	
	/**
	 * Decides the session parameter key, the status filter flags, which toolbar buttons are added
	 * and how delete behaves.
	 */
	private DocumentsListViewType _viewType = DocumentsListViewType.NORMAL;
	
	/**
	 * Uses the NORMAL view.
	 */
	public DocumentsSmallListPanel(String id){
		this(id,DocumentsListViewType.NORMAL);
	}
	
	/**
	 * The order of steps matters. initParameters runs first because _thisParameters is read
	 * everywhere below. The documents container refers to side panels that are created later; this
	 * works because its onBeforeRender only runs at render time. The constructor ends by restoring
	 * the saved page, applying a pending search condition and switching to the no-data state if
	 * the list is empty. User restrictions are applied last, once every button and panel they
	 * touch exists.
	 */
	public DocumentsSmallListPanel(String id,DocumentsListViewType viewType){
		super(id);
		
		_viewType = viewType;
		initParameters();
		
		addInfobox();
		addNoData();
		addProcessingDialogs();
		
		_wmcDocuments = new WebMarkupContainer("wmcdocuments"){
			private static final long serialVersionUID = 1L;
			// On each render, sets each side panel's visibility from its stored flag and records
			// whether any panel is shown, so the document area can make room for the left column.
			protected void onBeforeRender() {
				StringBuilder sb = new StringBuilder();
				sb.append("innercontent ");
				boolean visible = false;
				
				if(_thisParameters.isSearchVisible()){ 
					_sbbp.setVisible(true);
					visible = true;
				}else{ 
					_sbbp.setVisible(false);				
				}
													
				if(_thisParameters.isTagsVisible()){ 
					_tsbp.setVisible(true);
					visible = true;				
				}else{  
					_tsbp.setVisible(false);
				}
				
				// The upload panel is shown only when its flag is set and at least one importer
				// exists. If the flag is set but there are no importers, its visibility is left as
				// it was.
				if(_thisParameters.isUploadVisible()){
					if(_upvl.getNumberOfImporters() > 0) {
						_upvl.setVisible(true);
						visible = true;
					}
				}else {
					_upvl.setVisible(false);
				}
				
				if(_thisParameters.isUsersVisible()){ 
					_usbp.setVisible(true);
					visible = true;				
				}else{  
					_usbp.setVisible(false);
				}
				
				if(_thisParameters.isModulesVisible()){ 
					_msbp.setVisible(true);
					visible = true;				
				}else{  
					_msbp.setVisible(false);
				}
				
				// Example: with only the tag panel shown, the class becomes "innercontent
				// innercontent_tags_active"; with no panel shown it is just "innercontent".
				if(visible) sb.append("innercontent_tags_active ");
				
				super.onBeforeRender();
				_wmcDocuments.add(AttributeModifier.replace("class", sb.toString().trim()));
			}
		};
						
		// A placeholder tag lets an Ajax update show the container again after checkNodata has
		// hidden it.
		_wmcDocuments.setOutputMarkupPlaceholderTag(true);			
		
		_wmcLeft = new WebMarkupContainer("left");	
		_wmcLeft.setOutputMarkupPlaceholderTag(true);
		
		add(_wmcLeft);
		
		// The number of tiles per page comes from the stored parameters and can change later
		// through the pager or resizeDvDocuments.
		_dvDocuments = new DataView<Document>("documents",_dpDocuments, _thisParameters.getNumberOfItemsS()){
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(Item<Document> item) {
				DocumentSmallPanel dp = new DocumentSmallPanel("document",item.getModel(),item.getIndex()){
					private static final long serialVersionUID = 1L;
					
					@Override
					protected void onBeforeRender() {

						for(int i = 0;i < _tempDocumentList.size();i++){
							if(_tempDocumentList.get(i).getId() == item.getModel().getObject().getId()){
							
								setDocumentSearch(_tempDocumentList.get(i));
								break;
							}
						}															
						if(_selectionList.contains(item.getModel().getObject().getId())) {
							setSelected(true);												
						}
						else{												
							setSelected(false);
						}
							
						super.onBeforeRender();
					}
					
					@Override
					protected void OnDeleteClick(Document document, AjaxRequestTarget target) {
						_selectionList.clear();
						_selectionList.add(document.getId());
						
						if(_viewType == DocumentsListViewType.NORMAL) {
							_dpd.processDelete(target, _selectionList);
						}
						else if(_viewType == DocumentsListViewType.DELETED) {
							_dpd.processFullDelete(target, _selectionList);
						}
						else if(_viewType == DocumentsListViewType.ARCHIVED) {
							_dpd.processDelete(target, _selectionList);	
						}
					}

					@Override
					protected void OnRestoreClick(Document document, AjaxRequestTarget target) {
						_selectionList.clear();
						_selectionList.add(document.getId());
						_dpd.processUndelete(target, _selectionList);
						
					}
					
					@Override
					protected void OnSelectionClick(Document document, AjaxRequestTarget target, boolean selected) {
						if(selected) _selectionList.add(document.getId()); else _selectionList.remove(document.getId());
					}
					
					@Override
					protected void OnTagDrop(Tag tag, int documentId,AjaxRequestTarget target) {						
						componentSingelRefresh(target,documentId);
					}

					@Override
					protected void OnUserDrop(User user,int documentId, AjaxRequestTarget target) {
						componentSingelRefresh(target,documentId);
					}
					
					@Override
					protected void OnModuleDrop(ApiModuleImpl apiModulImpl, int documentId, AjaxRequestTarget target) {						
						_prp.start(target, new ModuleApplyTask(apiModulImpl.getId(),documentId));
					}
					
				};
				dp.setOutputMarkupId(true);
				
				dp.setShowTags(_thisParameters.isShowTags());
				dp.setShowUsers(_thisParameters.isShowUsers());
								
				item.setOutputMarkupId(true);
				item.add(dp);
			}
			
			@Override
			protected void onAfterRender() {			
				_thisParameters.setCurrentPageNumberS(_dvDocuments.getCurrentPage());				
				_thisParameters.setSortParam(_dpDocuments.getSort());								
				
				super.onAfterRender();
			}	
			
			@Override
			protected void onBeforeRender() {
							
				// The highlight cache is rebuilt only when a search string is set and the search
				// box reports results; in any other case it keeps its last contents.
				if(!Strings.isEmpty(_dsfc.getSearchString()) && _sbbp.hasResults()){
					buildTempDocumentList();					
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
		addModulesPanel();
		addProcessingPanel();
			
		addBehavior();	
		
		_dpn = new DmsPagingNavigator("navigation",_dvDocuments,true,true,true,true){
			private static final long serialVersionUID = 1L;
			// The new page size is applied to the DataView and saved in the parameters, then the
			// list and the pager are repainted.
			protected void OnNbOfItemsChanged(AjaxRequestTarget target,long itemPerPage) {
				_thisParameters.setNumberOfItemsS(itemPerPage);
				_dvDocuments.setItemsPerPage(itemPerPage);
				
				storeParameters();
				
				target.add(_wmcDocuments);
				target.add(_dpn);										
			}			
			// Turning dynamic layout off puts back the stored page size. Turning it on only runs
			// the client function dslpResize. After that, the page size changes only through
			// OnResizeView, which checks this same flag.
			protected void OnDynamicViewChanged(AjaxRequestTarget target,boolean enabled) {
				_thisParameters.setDynamicArrangeS(enabled);
				
				if(!enabled) {
					_dvDocuments.setItemsPerPage(_thisParameters.getNumberOfItemsS());
					target.add(_wmcDocuments);
					target.add(_dpn);
				}
				else {
					target.appendJavaScript("dslpResize();");
				}
								
				storeParameters();
			}
			// The show-tags flag is read by populateItem when each tile is built, so the list is
			// repainted to rebuild the tiles.
			protected void OnShowTagsChanged(AjaxRequestTarget target, boolean enabled) {
				_thisParameters.setShowTags(enabled);				
				
				storeParameters();				
				
				target.add(_wmcDocuments);
				target.add(_dpn);
			}
			
			protected void OnShowUsersChanged(AjaxRequestTarget target, boolean enabled) {
				_thisParameters.setShowUsers(enabled);				
				
				storeParameters();				
				
				target.add(_wmcDocuments);
				target.add(_dpn);
			}
		};
		_dpn.setOutputMarkupPlaceholderTag(true);
													
		// Sets the pager controls to the values stored for this view.
		_dpn.setNumberOfItems(String.valueOf(_thisParameters.getNumberOfItemsS()));
		_dpn.setDynamicEnabled(_thisParameters.isDynamicArrangeS());
		_dpn.setShowTags(_thisParameters.isShowTags());
		_dpn.setShowUsers(_thisParameters.isShowUsers());
		
		add(_dpn);		
					
		// -1 means no page was saved.
		if(_thisParameters.getCurrentPageNumberS() !=-1){
			_dvDocuments.setCurrentPage(_thisParameters.getCurrentPageNumberS());
		}	
						
		// A condition that the search box already holds, for example from a restored filter, is
		// applied before the first size check, so the first render is already narrowed.
		if(_sbbp.getCondition() !=null){
			_dfcDocuments.setLinkedWhere(" id in (" + _sbbp.getCondition() + ")");
			_dpDocuments.setFilterState(_dfcDocuments);	
		}
		
		// The constructor handles only the empty case here; the components are visible by default.
		if(_dpDocuments.size() == 0) checkNodata(null);
		
		// Sets visibility on buttons and panels that were created above, so it has to stay after
		// all the add methods.
		applyUserRestrictions();
	}

	private void addModulesPanel() {
		// Adding modules turns the chosen modules and the whole selection into id lists and starts
		// one ModuleApplyTask for all of them. Unlike the tag and user panels, archived documents
		// are not filtered out. The selection is reset only when the processing panel finishes or
		// fails.
		_msbp = new ModulesSelectionPanel("modulepanel"){
			private static final long serialVersionUID = 1L;
			
			@Override
			protected void onAdd(AjaxRequestTarget target, HashSet<ApiModuleImpl> moduleslist) {				
				List<Integer> selectedModules = new LinkedList<Integer>();
				List<Integer> selectedDocuments = new LinkedList<Integer>();
									
				for (ApiModuleImpl apiModule : moduleslist) {
					selectedModules.add(apiModule.getId());
				}
				
				for (Integer documentId : _selectionList) {
					selectedDocuments.add(documentId);
				}
				
				_prp.start(target,new ModuleApplyTask(selectedModules,selectedDocuments));
			}
		};	
		_msbp.setOutputMarkupId(true);
		_wmcLeft.add(_msbp);
	}
	
	private void addSearchPanel() {
		// Searching and query changes narrow the provider with the search box's condition only
		// when hasResults is true. When there are no results, OnSearchNoData shows a warning and
		// the list stays as it was.
		_sbbp = new SearchboxPanel("searchbox",_dsfc){
			private static final long serialVersionUID = 1L;
			
			@Override
			protected void OnButtonClear(AjaxRequestTarget target) {
				super.OnButtonClear(target);
				
				_session.clearSearchParameters();
				_tempDocumentList.clear();
				
				_dfcDocuments.setLinkedWhere(null);
				_dpDocuments.setFilterState(_dfcDocuments);	
				_dpDocuments.size();
								
				_thisParameters.setFilterObject(_dsfc);
				storeParameters();
								
				target.add(_dpn);
				target.add(_wmcDocuments);
			}
			
			@Override
			protected void OnButtonSearch(AjaxRequestTarget target) {
				super.OnButtonSearch(target);					
				
				if(hasResults()){
					String condition = getCondition();							
					
					_dfcDocuments.setLinkedWhere(" id in (" + condition + ")");
					_dpDocuments.setFilterState(_dfcDocuments);
					_dpDocuments.size();
									
					_thisParameters.setFilterObject(_dsfc);							
					storeParameters();										
															
					target.add(_dpn);
					target.add(_wmcDocuments);
				}							
			}

			@Override 
			protected void OnQueryChanged(AjaxRequestTarget target) {
				super.OnQueryChanged(target);
				
				if(hasResults()){
					String condition = getCondition();						
					// Takes the provider's current filter object again before setting the
					// condition on it, so the same object the provider holds is changed.
					_dfcDocuments = _dpDocuments.getFilterState();
					_dfcDocuments.setLinkedWhere(" id in (" + condition + ")");						
					_dpDocuments.setFilterState(_dfcDocuments);
					_dpDocuments.size();
										
					_thisParameters.setFilterObject(_dsfc);						
					storeParameters();										
					
					target.add(_dpn);
					target.add(_wmcDocuments);
				}							
			}
			
			@Override
			protected void OnSearchNoData(AjaxRequestTarget target) {
				super.OnSearchNoData(target);				
								
				infobox.refresh(target,ResourceText.getText("lblNoSearchResults", this), InfoboxPanel.INFOBOX_STATUS.warning);
				infobox.setVisible(true);
				target.add(wmcInfo);				
			}		
		};	
		
		_sbbp.setOutputMarkupId(true);			
		_wmcLeft.add(_sbbp);
	}
	
	private void addUploadPanel() {
		
		_upvl = new UploadPanelViewList("uploadpanel"){
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnUploadPanelViewListFinished(AjaxRequestTarget target, int processId, int uploads,int dublicates) {				
				if(dublicates > 0)
					infobox.refresh(target,ResourceText.getText("warUploadDublicate", this,uploads,dublicates),InfoboxPanel.INFOBOX_STATUS.warning);
				else
					infobox.refresh(target,ResourceText.getText("infUploadOK", this,uploads),InfoboxPanel.INFOBOX_STATUS.success);
				
				infobox.setVisible(true);
				_dpDocuments.size();
				
				target.add(wmcInfo);
				target.add(_dpn);
				target.add(_wmcDocuments);
			}							
		};
		_upvl.setOutputMarkupId(true);
		_wmcLeft.add(_upvl);
		
		// Hidden from the start when there are no importers or the session does not allow default
		// upload.
		if(
			_upvl.getNumberOfImporters() == 0
			||
			!_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_DEFAULT_UPLOAD)
		) _upvl.setVisible(false);
	}
	
	private void addUsersPanel() {
		// Each action applies to the selection with archived documents removed. On success the
		// selection is reset and the list and left column are repainted. On failure the error goes
		// to the message handler and the selection is kept.
		_usbp = new UsersSelectionPanel("users"){
			private static final long serialVersionUID = 1L;

			@Override
			protected void onAdd(AjaxRequestTarget target,HashSet<User> userslist) {					
				super.onAdd(target,userslist);
				
				try {						
					DmsDBHelpersUser.addUsersToDocuments(filterArchivedDocuments(_selectionList),userslist, _session.getCurrentUser(), _session.getCurrentTenantId(),false);
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,"E", _className, "onAdd",null,e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}
			@Override
			protected void onReplace(AjaxRequestTarget target, HashSet<User> userlist) {
				super.onReplace(target, userlist);
				
				try {						
					DmsDBHelpersUser.replaceUsersFromDocuments(filterArchivedDocuments(_selectionList),userlist, _session.getCurrentUser(), _session.getCurrentTenantId(),true);
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,"E", _className, "onReplace",null,e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}				
			}
			
			@Override
			protected void onDelete(AjaxRequestTarget target, HashSet<User> userlist) {
				super.onDelete(target, userlist);
				try {				
					DmsDBHelpersUser.deleteUsersFromDocuments(filterArchivedDocuments(_selectionList),userlist, _session.getCurrentUser(), _session.getCurrentTenantId());
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,"E", _className, "onDelete",null,e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}	
		};	
		_usbp.setOutputMarkupId(true);
		_wmcLeft.add(_usbp);		
	}

	private void addTaggingPanel() {
		// Same pattern as the users panel: the archived-filtered selection is changed, then the
		// selection is reset and the view repainted, or the error is reported and the selection
		// kept.
		_tsbp = new TaggingPanel("tags"){
			private static final long serialVersionUID = 1L;

			@Override
			protected void onAdd(AjaxRequestTarget target,HashSet<Tag> taglist) {
				super.onAdd(target,taglist);
				
				try {						
					DmsDBHelpersTag.addTagsToDocuments(filterArchivedDocuments(_selectionList),taglist,_session.getCurrentUser(),_session.getCurrentTenantId());
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,"E", _className, "onAdd",null,e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}
			
			@Override
			protected void onReplace(AjaxRequestTarget target, HashSet<Tag> taglist) {
				super.onReplace(target, taglist);
				
				try {						
					DmsDBHelpersTag.replaceTagsFromDocuments(filterArchivedDocuments(_selectionList),taglist,_session.getCurrentUser(),_session.getCurrentTenantId());
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,"E", _className, "onReplace",null,e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}				
			}
			
			@Override
			protected void onDelete(AjaxRequestTarget target, HashSet<Tag> taglist) {
				super.onDelete(target, taglist);
				try {				
					DmsDBHelpersTag.deleteTagsFromDocuments(filterArchivedDocuments(_selectionList),taglist,_session.getCurrentUser(),_session.getCurrentTenantId());
					_selectionList = new HashSet<Integer>();
					_dpDocuments.size();
					target.add(_wmcDocuments);
					target.add(_wmcLeft);
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,"E", _className, "onDelete",null,e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}			
		};	
		_tsbp.setOutputMarkupId(true);
		_wmcLeft.add(_tsbp);		
	}
	
	private void addProcessingPanel() {
		// Finishing and failing both show a message, drop the selection and repaint the list and
		// pager. Cancel leaves everything as it is.
		_prp = new ProcessingPanel("processingpanel"){
			private static final long serialVersionUID = 1L;

			@Override
			protected void onError(AjaxRequestTarget target,ProcessType processType, int processId,Exception e) {
				infobox.refresh(target,ResourceText.getText("errDocumentModule", this),InfoboxPanel.INFOBOX_STATUS.error);
				infobox.setVisible(true);
				
				_selectionList = new HashSet<Integer>();
				_dpDocuments.size();
				
				target.add(wmcInfo);
				target.add(_dpn);
				target.add(_wmcDocuments);
			}
			
			@Override
			protected void onFinished(AjaxRequestTarget target,ProcessType processType,int documentSourceId,int documentTargetId,int processId) {
				infobox.refresh(target,ResourceText.getText("infoDocumentModule", this),InfoboxPanel.INFOBOX_STATUS.success);
				infobox.setVisible(true);
				
				_selectionList = new HashSet<Integer>();				
				_dpDocuments.size();
				
				target.add(wmcInfo);
				target.add(_dpn);
				target.add(_wmcDocuments);				
			}
			
			@Override
			protected void onCancel(AjaxRequestTarget target, int processId) {
				
			}
		};
		_prp.setOutputMarkupId(true);
		add(_prp);
	}
	
	private void addToolBar(){	
		// Every button forwards its event name to processEvent. All buttons are created, but each
		// is added only for some views. Restore is added only for DELETED. List and calendar view,
		// tags, users, modules and merge are added only for NORMAL. Upload is added only for
		// NORMAL and only when an upload exists. Buttons that are not added are still made
		// invisible or visible by applyUserRestrictions.
		_toolBar = new Toolbar("toolbar"){
			private static final long serialVersionUID = 1L;
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event,target);
			}
		};	
		
		_btRestore = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btRestore.setUtf8Code("xe760");
		_btRestore.setEventName("Restore");
		_btRestore.setCssClass(toolbarCSS);	
		_btRestore.setAlternate(ResourceText.getText("tbRestore", this));			
		if(this._viewType == DocumentsListViewType.DELETED) _toolBar.add(_btRestore);
										
		_btAll = new ToolbarButton().
				setButtonType(ToolbarButtonType.ALL).
				setToolbarState(ToolbarState.STATE_VIEW);
		_btAll.setCssClass(toolbarCSS);	
		_btAll.setAlternate(ResourceText.getText("tbAll", this));			
		_toolBar.add(_btAll);					
				
		_btNone = new ToolbarButton().
				setButtonType(ToolbarButtonType.NONE).
				setToolbarState(ToolbarState.STATE_VIEW);
		_btNone.setCssClass(toolbarCSS);	
		_btNone.setAlternate(ResourceText.getText("tbNone", this));			
		_toolBar.add(_btNone);			
		
		_btDelete = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW);
		
		// In the deleted view the same Delete event means a full delete, so it gets its own label
		// and icon.
		if(this._viewType == DocumentsListViewType.DELETED){
			_btDelete.setAlternate(ResourceText.getText("tbFullDelete", this));			
			_btDelete.setUtf8Code("xe92b");			
		}
		else {
			_btDelete.setAlternate(ResourceText.getText("tbDelete", this));			
			_btDelete.setUtf8Code("xe872");
		}
		_btDelete.setEventName("Delete");
		_btDelete.setToolbarState(ToolbarState.STATE_VIEW);	
		_btDelete.setDefaultFormProcessing(false);
		_btDelete.setCssClass(toolbarCSS);			
		_btDelete.setOutputMarkupId(true);
		_toolBar.add(_btDelete);		
		
		_btRefresh = new ToolbarButton().
				setButtonType(ToolbarButtonType.REFRESH).
				setToolbarState(ToolbarState.STATE_VIEW);
		_btRefresh.setCssClass(toolbarCSS);	
		_btRefresh.setAlternate(ResourceText.getText("btRefresh", this));			
		_toolBar.add(_btRefresh);
				
		_btListView = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);                                        
		_btListView.setCssClass(toolbarCSS); 		
		_btListView.setUtf8Code("xe8ef");	
		_btListView.setEventName("ChangeListView");
		_btListView.setAlternate(ResourceText.getText("btListView", this));
		if(this._viewType == DocumentsListViewType.NORMAL) _toolBar.add(_btListView);
					
		_btCalendarView = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btCalendarView.setCssClass(toolbarCSS); 		
		_btCalendarView.setUtf8Code("xebcc");	
		_btCalendarView.setEventName("ChangeCalendarView");
		_btCalendarView.setAlternate(ResourceText.getText("btCalendarView", this));
		if(this._viewType == DocumentsListViewType.NORMAL) _toolBar.add(_btCalendarView);
		
		_btSEARCH = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btSEARCH.setCssClass(toolbarCSS);	
		_btSEARCH.setUtf8Code("xe8b6");	
		_btSEARCH.setEventName("SEARCH");
		_btSEARCH.setAlternate(ResourceText.getText("btSEARCH", this));
		_toolBar.add(_btSEARCH);
		
		_btTAGs = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btTAGs.setCssClass(toolbarCSS);	
		_btTAGs.setUtf8Code("xf05b");	 
		_btTAGs.setEventName("TAGS");
		_btTAGs.setAlternate(ResourceText.getText("btTAGs", this));
		if(this._viewType == DocumentsListViewType.NORMAL) _toolBar.add(_btTAGs);
		
		_btUSERs = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btUSERs.setCssClass(toolbarCSS);	
		_btUSERs.setUtf8Code("xe7ef");	 
		_btUSERs.setEventName("USERS");
		_btUSERs.setAlternate(ResourceText.getText("btUSERs", this));
		if(this._viewType == DocumentsListViewType.NORMAL) _toolBar.add(_btUSERs);
				
		_btUPLOAD = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btUPLOAD.setCssClass(toolbarCSS);	
		_btUPLOAD.setUtf8Code("xf09b");	 
		_btUPLOAD.setEventName("UPLOAD");
		_btUPLOAD.setAlternate(ResourceText.getText("btUPLOAD", this));
		if(this._viewType == DocumentsListViewType.NORMAL && this._uploadExists) _toolBar.add(_btUPLOAD);
		
		_btMODULES = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btMODULES.setCssClass(toolbarCSS);	
		_btMODULES.setUtf8Code("xe8f0");	 
		_btMODULES.setEventName("MODULES");
		_btMODULES.setAlternate(ResourceText.getText("btMODULES", this));
		if(this._viewType == DocumentsListViewType.NORMAL) _toolBar.add(_btMODULES);
		
		_btSortName = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btSortName.setCssClass(toolbarCSS);	
		_btSortName.setUtf8Code("xe053");		
		_btSortName.setEventName("SortName");
		_btSortName.setAlternate(ResourceText.getText("btSortName", this));
		_toolBar.add(_btSortName);
	
		_btSortDate = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btSortDate.setCssClass(toolbarCSS);	
		_btSortDate.setUtf8Code("xe164");	 
		_btSortDate.setEventName("SortDate");
		_btSortDate.setAlternate(ResourceText.getText("btSortDate", this));
		_toolBar.add(_btSortDate);
		
		_btMerge = new ToolbarButton().
				setButtonType(ToolbarButtonType.USER_DEFINED).
				setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btMerge.setCssClass(toolbarCSS);	
		_btMerge.setUtf8Code("xe14d");		
		_btMerge.setEventName("Merge");
		_btMerge.setAlternate(ResourceText.getText("btMerge", this));											
		if(this._viewType == DocumentsListViewType.NORMAL) _toolBar.add(_btMerge);
		
		// A placeholder tag lets checkNodata show the toolbar again through Ajax after hiding it.
		_toolBar.setOutputMarkupPlaceholderTag(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);	
		
		add(_toolBar);					
	}
	
	/**
	 * Handles toolbar clicks by event name. When the search box is visible, its open parts are
	 * closed first, for every event.
	 */
	private void processEvent(String event,AjaxRequestTarget target) {
		if(_sbbp.isVisible()) {
			_sbbp.closeAll(target);
		}
		
		// All and None change only the ids of documents on the current page; selections on other
		// pages are kept.
		if(event.equals("All")){
			fselectAll(true);				
			target.add(_wmcDocuments);
		}
		else if(event.equals("None")){
			fselectAll(false);
			target.add(_wmcDocuments);
		}
		else if(event.equals("Refresh")){
			// With the search box open, Refresh runs the search again and applies its condition.
			// Otherwise it only repaints the pager and list.
			if(_sbbp.isVisible()){
				refreshFromSearchBox(target);					
			}
			else{
				_dpDocuments.size();
				target.add(_dpn);
				target.add(_wmcDocuments);
			}
		}
		else if(event.equals("SEARCH")){
			showHideModules(_sbbp, target);
		}
		else if(event.equals("TAGS")){ 
			showHideModules(_tsbp, target);				
		}
		else if(event.equals("UPLOAD")){ 
			showHideModules(_upvl, target);				
		}
		else if(event.equals("USERS")){ 
			showHideModules(_usbp, target);				
		}
		else if(event.equals("MODULES")){ 
			showHideModules(_msbp, target);				
		}		
		else if(event.equals("SortName")){
			// Sort toggle. With no sort or a descending sort, it sorts ascending by title; with an
			// ascending sort, it sorts descending by title. The check does not look at which
			// property is sorted, so after an ascending date sort, pressing this button gives
			// title descending.
			if(_dpDocuments.getSort() == null || _dpDocuments.getSort().isAscending() == false) {
				_dpDocuments.setSort("title", SortOrder.ASCENDING);
			}
			else {
				if(_dpDocuments.getSort().isAscending() == true) {
					_dpDocuments.setSort("title", SortOrder.DESCENDING);
				}
			}			
			_dpDocuments.size();
			target.add(_wmcDocuments);	
		}
		else if(event.equals("SortDate")){
			if(_dpDocuments.getSort() == null || _dpDocuments.getSort().isAscending() == false) {
				_dpDocuments.setSort("documentdatum", SortOrder.ASCENDING);
			}
			else {
				if(_dpDocuments.getSort().isAscending() == true) {
					_dpDocuments.setSort("documentdatum", SortOrder.DESCENDING);
				}
			}			
			_dpDocuments.size();
			target.add(_wmcDocuments);	
		}
		else if(event.equals("Delete")){
			// Does nothing when nothing is selected, and also does nothing in the INBOX view.
			if(_selectionList.size() > 0){				
				if(_viewType == DocumentsListViewType.NORMAL) {
					_dpd.processDelete(target, _selectionList);
				}
				else if(_viewType == DocumentsListViewType.DELETED) {
					_dpd.processFullDelete(target, _selectionList);
				}
				else if(_viewType == DocumentsListViewType.ARCHIVED) {
					_dpd.processDelete(target, _selectionList);					
				}
			}				
		}
		else if(event.equals("Merge")){
			// A merge needs at least two selected documents.
			if(_selectionList.size() > 1){				
				_dpd.processMerge(target, _selectionList);
			}				
		}
		else if(event.equals("ChangeListView")) {
			// setResponsePage only chooses the next page, so the parameters are still stored after
			// it in the same request.
			DocumentsPage page = new DocumentsPage(_appPage,this.getPage().getPageReference(),DocumentsPage.Style.LIST);
			setResponsePage(page);
			
			storeParameters();
		}
		else if(event.equals("ChangeCalendarView")) {
			DocumentsPage page = new DocumentsPage(_appPage,this.getPage().getPageReference(),DocumentsPage.Style.CALENDAR);
			setResponsePage(page);
			
			storeParameters();
		}
		else if(event.equals("Restore")) {
			if(_selectionList.size() > 0){
				_dpd.processUndelete(target, _selectionList);
			}
		}
	}
	
	/**
	 * Reads the current page's documents straight from the provider, at offset page size times
	 * page index. When the view's size() is below the page size, that smaller number is read.
	 * Example: 20 per page on page 1 reads items 20 to 39; a size() of 7 on page 0 reads items 0
	 * to 6.
	 */
	private void fselectAll(boolean select){
		long itemsPerPage = _dvDocuments.getItemsPerPage();
		if(_dvDocuments.size() < itemsPerPage){
			itemsPerPage = _dvDocuments.size();
		}
		long currentPage = _dvDocuments.getCurrentPage();
		
		Iterator<?> iter = _dvDocuments.getDataProvider().iterator(_dvDocuments.getItemsPerPage()*currentPage,itemsPerPage);								
		while(iter.hasNext()){												
			Document ql = (Document)iter.next();							
				
			if(select){
				if(!_selectionList.contains(ql.getId())){								
					_selectionList.add(ql.getId());
				}
			}
			else{
				if(_selectionList.contains(ql.getId())) {
					_selectionList.remove(ql.getId());
				}
			}								
		}			
	}
	
	/**
	 * Returns the set in use now; later handlers may swap in a new set.
	 */
	public HashSet<Integer> getSelectionIds(){
		return _selectionList;
	}
	
	/**
	 * Hidden until a handler fills it. Handlers repaint wmcInfo instead of the infobox because the
	 * infobox has no placeholder tag.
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
	 * The text comes from the lblNoData resource with T1 replaced by the view name. Escaping is
	 * off, so markup in the resource is rendered. The label stays hidden until checkNodata finds
	 * the list empty.
	 */
	private void addNoData(){
		_wmcNoData = new WebMarkupContainer("nodata");
		_wmcNoData.setOutputMarkupId(true);
		add(_wmcNoData);
		
		String temp = ResourceText.getText("lblNoData", this);
		temp = temp.replace("T1", _documentKategorie == null ? "" : _documentKategorie);
		
		_lblNoData = new Label("lblnodata",temp);		
		_lblNoData.setVisible(false);
		_lblNoData.setEscapeModelStrings(false);
		_lblNoData.setOutputMarkupId(true);
		_wmcNoData.add(_lblNoData);
	}
	
	/**
	 * Starts both the provider filter and the search filter with the deleted and archived flags
	 * set to false, then applies the view's own settings. DELETED sets deleted to true and
	 * archived to null. ARCHIVED sets archived to true. INBOX only loads its parameters.
	 */
	private void initParameters() {
		
		_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.DELETED, false);
		_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.ARCHIVED,false);
		
		_dsfc.setObjectStatusType(DocumentStatusType.DELETED,false);
		_dsfc.setObjectStatusType(DocumentStatusType.ARCHIVED,false);
		
		switch(_viewType) {
			case NORMAL: {				
				_thisParameters = (DocumentsListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENTS);
									
				// The saved search filter is reused only if the search box was left open. In the
				// DELETED and ARCHIVED views the status flags are set after this, so they also
				// reach the reused object; in NORMAL the reused object keeps its own flags.
				if(_thisParameters.getFilterObject() != null && _thisParameters.isSearchVisible() == true)
					_dsfc = (DocumentOSFilterClass) _thisParameters.getFilterObject();
				    
				if (_thisParameters.getSortParam() != null)
					_dpDocuments.setSort(_thisParameters.getSortParam());	
				
				_documentKategorie = ResourceText.getText("lblDocuments", this);
			break;
			}
			case DELETED: {
				_thisParameters = (DocumentsListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENTS_DELETED);
				
				if(_thisParameters.getFilterObject() != null && _thisParameters.isSearchVisible() == true)
					_dsfc = (DocumentOSFilterClass) _thisParameters.getFilterObject();
				    
				if (_thisParameters.getSortParam() != null)
					_dpDocuments.setSort(_thisParameters.getSortParam());	
				
				_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.DELETED, true);
				_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.ARCHIVED,null);
				
				_dsfc.setObjectStatusType(DocumentStatusType.DELETED,true);
				_dsfc.setObjectStatusType(DocumentStatusType.ARCHIVED,null);
				
				_appPage = DmsWebApplicationPages.ApplicationPage.DELETED;
				_documentKategorie = ResourceText.getText("lblDeleted", this);
				break;				
			}
			case ARCHIVED: {
				_thisParameters = (DocumentsListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENTS_ARCHIVE);
				if(_thisParameters.getFilterObject() != null && _thisParameters.isSearchVisible() == true)
					_dsfc = (DocumentOSFilterClass) _thisParameters.getFilterObject();
				    
				if (_thisParameters.getSortParam() != null)
					_dpDocuments.setSort(_thisParameters.getSortParam());	
				
				_dpDocuments.getFilterState().setObjectStatusType(DocumentStatusType.ARCHIVED, true);
				_dsfc.setObjectStatusType(DocumentStatusType.ARCHIVED,true);
				
				_appPage = DmsWebApplicationPages.ApplicationPage.ARCHIVE;
				_documentKategorie = ResourceText.getText("lblArchive", this);
				break;
			}
			case INBOX:{
				_thisParameters = (DocumentsListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENTS_INBOX);
				break;
			}		
		}
						
		// Marks this view as shown in the tab style.
		_thisParameters.setCurrentDisplayStyle(DocumentsPage.Style.TAB);
			
		// -1 means there is no default importer. In that case, or when upload is not allowed, the
		// stored upload flag is forced off so onBeforeRender does not show the panel.
		if(DmsDBHelpersTag.getDefaultPDFImporterID() == -1 || !_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_DEFAULT_UPLOAD)){
			_uploadExists = false;
			_thisParameters.setUploadVisible(false);
		}
	}
	
	/**
	 * Writes the parameters back under the key for the current view. INBOX parameters are never
	 * written back here.
	 */
	private void storeParameters(){
		if(_viewType == DocumentsListViewType.NORMAL){ 
			_session.getSessionParameters().setParametersByType(SessionParameterTypes.DOCUMENTS, _thisParameters);
		}
		else if(_viewType == DocumentsListViewType.DELETED) { 
			_session.getSessionParameters().setParametersByType(SessionParameterTypes.DOCUMENTS_DELETED, _thisParameters);
		}
		else if(_viewType == DocumentsListViewType.ARCHIVED) { 
			_session.getSessionParameters().setParametersByType(SessionParameterTypes.DOCUMENTS_ARCHIVE, _thisParameters);
		}
	}
	
	private void addBehavior(){										
		// Bound to the documents container's markup id. A single click toggles the selection and
		// repaints only that tile. A double click opens the document and passes the search helper
		// when it holds a non-empty search string for that id. Resizing changes the page size only
		// in dynamic layout.
		DocumentsListAjaxBehavior dsab = new DocumentsListAjaxBehavior(_wmcDocuments.getMarkupId()){
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnDocumentClick(int documentId,AjaxRequestTarget target) {
				setSelectUnselect(documentId);
				componentSingelRefresh(target,documentId);
			}
			
			@Override
			protected void OnDocumentDblClick(int documentId, AjaxRequestTarget target) {	
				DocumentsPage page = null;
				SearchHelper sh = _sbbp.getSearchHelper(String.valueOf(documentId));
				
				if(sh != null && sh.getSearchString() != null && !sh.getSearchString().isEmpty()){						
					page = new DocumentsPage(_appPage,DocumentsSmallListPanel.this.getPage().getPageReference(),documentId,DocumentStateType.VIEW,sh);
				}
				else{
					page = new DocumentsPage(_appPage,DocumentsSmallListPanel.this.getPage().getPageReference(),documentId);
				}
				
				DocumentsSmallListPanel.this.setResponsePage(page);	
			}
			
			@Override
			protected void OnResizeView(AjaxRequestTarget target, int height,int width) {
				if(_thisParameters.isDynamicArrangeS()) resizeDvDocuments(target,height,width);
			}
		};
		
		add(dsab);
	}
	
	/**
	 * Toggles one id: it is removed if present and added if not.
	 */
	private void setSelectUnselect(int documentId){
		if(_selectionList.contains(documentId)) {
			_selectionList.remove(documentId);
		}
		else {
			_selectionList.add(documentId);
		}
	}
	
	/**
	 * Builds a new set that leaves out archived documents; the input set is not changed. If a
	 * lookup fails, the error is reported and that id is dropped. Example: for {4, 7} with 7
	 * archived, the result is {4}.
	 */
	private HashSet<Integer> filterArchivedDocuments(HashSet<Integer> selectionList) {
		HashSet<Integer> selectionListFilter = new HashSet<Integer>();
		
		for (Integer id : selectionList) {
			try {
				Document document = StaticLocators.getDocuments().getEntityById(id);
				if(!document.hasObjectStatusTypes(new IStatusType[]{DocumentStatusType.ARCHIVED})) selectionListFilter.add(id);
			}
			catch(Exception e) {
				DmsException dmsException = new DmsException(1000,"E", _className, "filterArchivedDocuments",null,e);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			}			
		}
		
		return selectionListFilter;
	}
	
	/**
	 * Searches the rendered items for one whose model is a Document with this id and repaints only
	 * that item. If the document is not on the current page, nothing is added to the target.
	 */
	private void componentSingelRefresh(AjaxRequestTarget target, int documentId) {		

		int indexToRefresh = -1;
		
		Item<?> documentItem = null;
		Iterator<Component> components = _dvDocuments.iterator();
		while (components.hasNext()) {		
			Component comp = components.next();
			documentItem = (Item<?>)comp;
		
			if(!(documentItem.getDefaultModelObject() instanceof Document)) {
				continue;
			}

			Document doc = (Document) documentItem.getDefaultModelObject();
			if (doc.getId() == documentId) {
				indexToRefresh = documentItem.getIndex();
				break;
			}		
		}
		
		if(indexToRefresh != -1) {
			target.add(_dvDocuments.get(indexToRefresh));
		}
		
	}
	
	private void addProcessingDialogs() {
		// Finishing and failing both show the message, unselect the current page, drop the
		// selection and repaint. checkNodata runs last so that deleting the last document switches
		// the panel to the no-data state.
		_dpd = new DocumentsProcessingDialogs("processingdialogs"){
			private static final long serialVersionUID = 1L;
			
			@Override
			protected void OnProcessFinished(AjaxRequestTarget target, ProcessType processType, String message,int sourceDocumentId, int targetDocumentId) {
				infobox.refresh(target,message,InfoboxPanel.INFOBOX_STATUS.success);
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
			protected void OnProcessError(AjaxRequestTarget target,ProcessType processType, String message) {
				infobox.refresh(target,message,InfoboxPanel.INFOBOX_STATUS.error);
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
	 * Collects the ids on the current page and builds an id-list filter with the active search
	 * string. The highlighting provider then returns the copies for those ids. If this fails, the
	 * error is reported and the cache stays empty.
	 */
	private void buildTempDocumentList() {
		try{
			_tempDocumentList.clear();
				
			// The offset is the current page size times the page index. Example: 20 per page on
			// page 2 reads items 40 to 59.
			Iterator<?> iter = _dvDocuments.getDataProvider().iterator(_dvDocuments.getItemsPerPage() * _dvDocuments.getCurrentPage(),_dvDocuments.getItemsPerPage()); 
			List<Integer> ids = new LinkedList<Integer>();
							
			while(iter.hasNext()) {
				ids.add(((Document)iter.next()).getId());
			}
				
			DocumentOSFilterClass dosfc = new DocumentOSFilterClass();
			dosfc.getIDList().addAll(ids);
			dosfc.setSize(ids.size());
			dosfc.setSearchString(_dsfc.getSearchString());
				
			DPSearchDocumentsHighlighted dpsd = new DPSearchDocumentsHighlighted();				
			_tempDocumentList.addAll(dpsd.getHightlightedDocuments(dosfc));		
		}
		catch(Exception e) {
			DmsException dmsException = new DmsException(1000,"E", _className, "buildTempDocumentList",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}
	
	/**
	 * Each tile row is counted as 272 px high and each column as 232 px wide, after adding 2 px to
	 * both dimensions. Example: a height of 820 and a width of 1000 become 822 and 1002, which
	 * gives 3 rows and 4 columns, so 12 items per page. A height from 240 to 271 gives 0 rows, and
	 * the check below skips that case. A repaint happens only when the count changes.
	 */
	private void resizeDvDocuments(AjaxRequestTarget target,int height, int width) {
			
		height=height+2;
		width=width+2;
		
		if(height < 240 || width < 232) return;
		
		int itemsY = (int) Math.floor(height / 272.0);
		int itemsX = (int) Math.floor(width / 232.0);
		
		int nbOfItems = itemsX * itemsY;
		
		if(nbOfItems != _dvDocuments.getItemsPerPage() && nbOfItems >= 1) {
			_dvDocuments.setItemsPerPage(nbOfItems);
			target.add(_wmcDocuments);
			target.add(_dpn);
		}
		
	}
	
	/**
	 * A null target, as passed from the constructor, only sets visibility for the first render.
	 * With a target, the toolbar, list, left column and no-data container are repainted.
	 */
	private void checkNodata(AjaxRequestTarget target) {		
		long numberOfDocuments = _dpDocuments.size();
		
		if(numberOfDocuments == 0) {		
			_toolBar.setVisible(false);
			_wmcDocuments.setVisible(false);
			_wmcLeft.setVisible(false);
			_dpn.setVisible(false);
			_lblNoData.setVisible(true);
		}		
		else {
			_toolBar.setVisible(true);
			_wmcDocuments.setVisible(true);
			_wmcLeft.setVisible(true);
			_dpn.setVisible(true);
			_lblNoData.setVisible(false);
		}		
		
		if(target != null) {
			target.add(_toolBar);
			target.add(_wmcDocuments);
			target.add(_wmcLeft);
			target.add(_wmcNoData);
		}
	}
	
	/**
	 * Runs the search box's query again and, if it has results, reapplies the condition and saves
	 * the filter. Without results the list is left as it was.
	 */
	private void refreshFromSearchBox(AjaxRequestTarget target){
		_sbbp.refresh(target);
		
		if(_sbbp.hasResults()){
			_dfcDocuments.setLinkedWhere(" id in (" + _sbbp.getCondition() + ")");
			_dpDocuments.setFilterState(_dfcDocuments);
			_dpDocuments.size();
							
			_thisParameters.setFilterObject(_dsfc);							
			storeParameters();										
													
			target.add(_dpn);
			target.add(_wmcDocuments);
		}
	}
	
	/**
	 * Toggles the given panel and its stored flag. It then checks all five side panels and adds
	 * the innercontent_tags_active class if any panel is visible, or removes it otherwise. The
	 * class is switched by script and dslpResize is called, instead of repainting the documents
	 * container.
	 */
	private void showHideModules(Panel panel,AjaxRequestTarget target){
		boolean setVisible = !panel.isVisible();
		boolean hideLeft = true;
		
		if(panel instanceof TaggingPanel){
			_thisParameters.setTagsVisible(setVisible);
		}
		else if(panel instanceof UsersSelectionPanel){
			_thisParameters.setUsersVisible(setVisible);
		}
		else if(panel instanceof SearchboxPanel){
			_thisParameters.setSearchVisible(setVisible);
		}
		else if(panel instanceof UploadPanelViewList) {
			_thisParameters.setUploadVisible(setVisible);
		}
		else if(panel instanceof ModulesSelectionPanel) {
			_thisParameters.setModulesVisible(setVisible);
		}
		
		panel.setVisible(setVisible);
		
		if(_tsbp.isVisible()){ 
			hideLeft = false;				
		}
		if(_usbp.isVisible()){
			hideLeft = false;	
		}
		if(_sbbp.isVisible()){
			hideLeft = false;	
		}
		if(_upvl.isVisible()){
			hideLeft = false;	
		}
		if(_msbp.isVisible()){
			hideLeft = false;	
		}
				
		if(hideLeft){ 
			target.appendJavaScript("document.getElementById(\"" + _wmcDocuments.getMarkupId() + "\").classList.remove('innercontent_tags_active');dslpResize();");					
		}
		else{ 
			target.appendJavaScript("document.getElementById(\"" + _wmcDocuments.getMarkupId() + "\").classList.add('innercontent_tags_active');dslpResize();");
		}
		
		storeParameters();
		target.add(_wmcLeft);
	}

	/**
	 * For each permission, a granted permission shows the toolbar button. A denied one hides the
	 * button and, for users, tags, upload and modules, also hides the matching panel. Merge and
	 * delete control only their buttons.
	 */
	private void applyUserRestrictions() {
		if(_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_USER_SELECTION)) {
			_btUSERs.setVisible(true);
		}
		else {
			_btUSERs.setVisible(false);
			_usbp.setVisible(false);
		}
		
		if(_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_TAG_SELECTION)) {
			_btTAGs.setVisible(true);
		}
		else {
			_btTAGs.setVisible(false);
			_tsbp.setVisible(false);
		}
		
		if(_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_DEFAULT_UPLOAD)) {
			_btUPLOAD.setVisible(true);
		}
		else {
			_btUPLOAD.setVisible(false);
			_upvl.setVisible(false);
		}
		
		if(_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_MODULE_SELECTION)) {
			_btMODULES.setVisible(true);
		}
		else {
			_btMODULES.setVisible(false);
			_msbp.setVisible(false);
		}
		
		if(_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_MERGE_DOCUMENT)) {
			_btMerge.setVisible(true);
		}
		else {
			_btMerge.setVisible(false);
		}
		
		if(_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_DELETE_DOCUMENT)) {
			_btDelete.setVisible(true);
		}
		else {
			_btDelete.setVisible(false);
		}
	}
}
