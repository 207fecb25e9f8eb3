/*
 * Shows users in a sortable, paged Wicket data table with a checkbox column that feeds one
 * selection set, plus a toolbar that selects, refreshes, adds, deletes, locks and unlocks. Toolbar
 * clicks go through processEvent. Delete, lock and unlock first open a confirmation modal, and its
 * OK handler reads the stored modal type to call deleteEntities or lockEntities, which act on the
 * selection set, post info messages, clear the set and show the outcome in the infobox. The
 * current page and sort are read from the session's list parameters before the table is built and
 * written back whenever the page changes.
 */
package org.jalbevio.dms.web.users;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.FilterForm;
import org.apache.wicket.extensions.model.AbstractCheckBoxModel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.users.DPUsers;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.user.Userrelation.UserRelation;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationFilterClass;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationType;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.helpers.DmsDBHelpersUser;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.administration.AdministrationPage;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.htmlhelpers.LinkColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel.ModalType;

public class UsersPanelViewList extends Panel {
	private static final String _className="UsersPanelViewList";
	private static final long serialVersionUID = 1L;
	private static final String toolbarCSS="viewListToolbar";
	/**
	 * Both date formats are static and shared by every panel instance, and SimpleDateFormat is not
	 * thread-safe, so each format call below synchronizes on the instance it uses.
	 */
	private static final SimpleDateFormat _sdf=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static final SimpleDateFormat _sdf2=new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private DPUsers _qtdp=new DPUsers();
	private DefaultDataTable <?, ?>_ddt; 
	/**
	 * Shared by the checkbox models, the toolbar handlers and the modal actions; membership
	 * follows User's equals and hashCode because this is a HashSet.
	 */
	private Set <User>_selectionList=new HashSet<User>();

	//ToolBar
	private Toolbar _toolBar;
	private ToolbarButton _btAll;
	private ToolbarButton _btNone;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btAdd;
	private ToolbarButton _btDelete;
	private ToolbarButton _btLock;
	private ToolbarButton _btUnlock;

	private FilterForm <?>_form;
	private DmsWebSession _session=DmsWebSession.getSession();
	private StandardListParameters _thisParameters;
	//Infobox
	private WebMarkupContainer wmcInfo; 
	private InfoboxPanel infobox;

	/* Paging Navigator */
	private DmsPagingNavigator _dpn;
	private CustomModalWindow modalDefault =new CustomModalWindow("modalDefault");
	private AbstractModalDefaultPanel _amdp;
	
	public UsersPanelViewList(String id){
		super(id);
		// Must run before the table is built, because setCurrentPage and onPageChanged below read
		// _thisParameters and the provider's sort is restored here.
		initParameters();
		//Neccessary for updating forms
		setOutputMarkupId(true);

		// The infobox and modal must exist before any toolbar event can reach lockEntities,
		// deleteEntities or showModal.
		addInfobox();
		addModalDefault();
		_form=new FilterForm("dataform",_qtdp);		
		_form.setOutputMarkupId(true);
		add(_form);
		List<IColumn<?,?>>columns= new ArrayList<IColumn<?,?>>();

		columns.add(new CheckBoxColumn<User>(Model.of("")){
			private static final long serialVersionUID = 1L;
			protected IModel<Boolean> newCheckBoxModel(IModel<User> rowModel) {
			
				// Ticking a row adds its User to _selectionList and unticking removes it, so the
				// selection survives paging and re-rendering.
				return new AbstractCheckBoxModel() {
					private static final long serialVersionUID = 1L;				
					
					@Override
					public void unselect() {
						_selectionList.remove(rowModel.getObject());					
					}
					
					@Override
					public void select() {
						_selectionList.add(rowModel.getObject());					
					}
					
					@Override
					public boolean isSelected() {					
						return _selectionList.contains(rowModel.getObject());					
					}
					
					public void detach() {
						rowModel.detach();
					}
				};
			}
			
		});
		
		columns.add(new LinkColumn(ResourceText.getModelText("colUserName", this), "BenutzerName","BenutzerName") {
			private static final long serialVersionUID = 1L;

			public void onClick(Item item, String componentId, IModel model) {
				
				User fn=(User) model.getObject();
				UserPanel panel =new UserPanel(getId(),fn.getId(),UsersPanelViewList.this);
				UsersPanelViewList.this.replaceWith(panel);
			}
        });
		
		// Without a sort property this column is not sortable, and a null header model gives it no
		// title.
		columns.add(new PropertyColumn<User, String>(null, "AccessType.Description"));

		columns.add(new AbstractColumn<User, String>(ResourceText.getModelText("colUserLastAccessDate",this),"LastAccessDate") {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void populateItem(Item<ICellPopulator<User>> item,
					String componentId, IModel<User> rowModel) {
				// Stays NA when the user has never accessed the system or when formatting throws.
				String temp="NA";
				try{
					if (rowModel.getObject().getLastAccessDate()!=null){
						synchronized (_sdf) {
							temp= _sdf.format(rowModel.getObject().getLastAccessDate());
						}
					}
				}
				catch (Exception e) {
					
				}
				item.add(new Label(componentId, temp));
			}
		
		});

		columns.add(new AbstractColumn<User, String>(Model.of("")) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<User>> item,String componentId, IModel<User> rowModel) {
				// Admin and regular user accounts both get the lock-state icon; every other access
				// type gets an empty cell.
				if (rowModel.getObject().getAccessType()==UsersAccessType.ADMIN) {
					buildUserLocked(item, componentId, (rowModel.getObject().isGesperrt()));
				}
				else if (rowModel.getObject().getAccessType()==UsersAccessType.USER) {
					buildUserLocked(item, componentId, (rowModel.getObject().isGesperrt()));
				}
				else {
					item.add(new Label(componentId, ""));
				}

			}
		});

		columns.add(new AbstractColumn<User, String>(ResourceText.getModelText("colUserBeschreibung",this),"Beschreibung") {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void populateItem(Item<ICellPopulator<User>> item,
					String componentId, IModel<User> rowModel) {
				String temp="NA";
				try{
					// A null description shows NA, and longer text is cut to its first 40
					// characters, so a 55-character description shows characters 0 to 39.
					temp=rowModel.getObject().getBeschreibung();
					if (temp!=null){
						if (temp.length()>40){
							temp=temp.substring(0, 40);
						}
					}
					else
						temp="NA";
				}
				catch (Exception e) {
					
				}
				item.add(new Label(componentId, temp));
			}		
		});

		columns.add(new AbstractColumn<User, String>(ResourceText.getModelText("colUserAenderungsDatum",this),"AenderungsDatum") {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void populateItem(Item<ICellPopulator<User>> item,
					String componentId, IModel<User> rowModel) {
				String label="NA";
				try{
					synchronized (_sdf2) {
						// Any exception from this call, such as one caused by a null date, leaves
						// the label at NA.
						label=_sdf2.format(rowModel.getObject().getAenderungsDatum());
					}
				}
				catch (Exception e) {					
				}
				Label lbl=new Label(componentId, label);
				item.add(lbl);
			}
		});

		columns.add(new AbstractColumn<User, String>(Model.of("Verbunden mit")) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<User>> item,String componentId, IModel<User> rowModel) {
				String label="NA";
				try {
					User user=rowModel.getObject();
					List<IVariablesImpl>serverImpls=new LinkedList<IVariablesImpl>();
					// Only accounts that are neither ADMIN nor USER are looked up, across FTP,
					// SFTP and SMTP server relations, all collected into one list.
					if ((user.getAccessType()!=UsersAccessType.ADMIN)&&(user.getAccessType()!=UsersAccessType.USER)) {
						DmsDBHelpersUser.retrieveServerProcessesFromServerUser(serverImpls, user, RelationType.FTP_USER_TO_FTP_SERVER);
						DmsDBHelpersUser.retrieveServerProcessesFromServerUser(serverImpls, user, RelationType.SFTP_USER_TO_SFTP_SERVER);
						DmsDBHelpersUser.retrieveServerProcessesFromServerUser(serverImpls, user, RelationType.SMTP_USER_TO_SMTP_SERVER);
					}
					if (serverImpls.size()>0){
						StringBuilder sb=new StringBuilder();
						// Server names are joined with a comma and a space, so servers a and b
						// show as "a, b"; an empty list keeps NA.
						for (int i=0;i<serverImpls.size();i++) {
							if (i>0){
								sb.append(", ");
							}
							sb.append(serverImpls.get(i).getServerName());
						}
						label=sb.toString();
					}
				}
				catch (Exception e) {
					//nothing to do
				}
				Label lbl=new Label(componentId, label);
				
				item.add(lbl);
			}
		});
		
		// Ten rows per page; each page change stores the new page number and the provider's
		// current sort in the session parameters so the list reopens where it was left.
		_ddt=new DefaultDataTable("datatable",columns,_qtdp,10){
			private static final long serialVersionUID = 1L;
			@Override
			protected void onPageChanged() {				
				super.onPageChanged();
				_thisParameters.setCurrentPageNumber(_ddt.getCurrentPage());
				_thisParameters.setSortParam(_qtdp.getSort());
			}
			
		};
		
		_ddt.setOutputMarkupId(true);
		// Restores the page saved in the session parameters from an earlier visit.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());
		addToolBar();
		_form.add(_ddt);
		
		/*
		 * Paging Navigator
		 */
		_dpn=new DmsPagingNavigator("navigation",_ddt,false, false,false,false);
		_dpn.setOutputMarkupId(true);
		add(_dpn);
	}
	
	/**
	 * Sets or clears the locked flag on each selected user, stamps every change with the same date
	 * and the session's current user, saves it and posts an info message per user.
	 */
	private void lockEntities(AjaxRequestTarget target,boolean lock){
		try{
			Date changeDate=new Date();
			for (User entity: _selectionList) {
				// Entries that fail this id check against the session's current user are skipped
				// silently, and the success text is still shown afterwards.
				if (entity.getId()!=_session.getCurrentUserId()) {
					if (lock){
						entity.setGesperrt(true);
					}
					else{
						entity.setGesperrt(false);
					}
					entity.setAenderungsDatum(changeDate);
					entity.setGeaendertVon(_session.getCurrentUser());
					StaticLocators.getUsers().updateEntity(entity,true);
					DmsException dmsInfo=null;
					if (entity.isGesperrt()){
						dmsInfo=new DmsException(2000,"I", _className, "lockEntities", ResourceText.getText("dmsInfoUserLocked", this, entity.getBenutzerName()), null, entity);
					}
					else{
						dmsInfo=new DmsException(2000,"I", _className, "lockEntities", ResourceText.getText("dmsInfoUserUnlocked", this, entity.getBenutzerName()), null, entity);
					} 
					StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
				}
			}
			// A new set is assigned instead of clearing the old one, so a set obtained earlier
			// through getSelection no longer tracks the selection; on an exception this line is
			// never reached and the selection is kept.
			_selectionList=new HashSet<User>();
			if (lock){
				infobox.refresh(target, ResourceText.getText("infUserLocked", this), InfoboxPanel.INFOBOX_STATUS.success);
			}
			else{
				infobox.refresh(target, ResourceText.getText("infUserUnlocked", this), InfoboxPanel.INFOBOX_STATUS.success);				
			}
		}catch (Exception e) {
			if (lock){
				// The exception message is appended on a new line after the localized error text.
				infobox.refresh(target,ResourceText.getText("errUserLocked",this)+"\n"+e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
			}
			else{
				infobox.refresh(target,ResourceText.getText("errUserUnlocked",this)+"\n"+e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);				
			}
		}
		// The infobox starts hidden, so it is made visible here and its wrapping container is
		// re-rendered through Ajax.
		infobox.setVisible(true);
		target.add(wmcInfo);
	}
	
	/**
	 * Deletes the selected users except the logged-on one and any non-admin, non-user account that
	 * is still linked to a server, then reports success only when nothing was held back.
	 */
	private void deleteEntities(AjaxRequestTarget target){
		try {
			//Check if we have a user which should be deleted but corresponds to a user on a server
			List<User>entitiesToDelete=new LinkedList<User>();
			for (User entityToDelete:_selectionList) {
				//Check if user is the same as the one currently logged on
				if (entityToDelete.getId()!=_session.getCurrentUserId()) {
					//Admins and regular users can always be deleted
					if ((entityToDelete.getAccessType()==UsersAccessType.ADMIN)||(entityToDelete.getAccessType()==UsersAccessType.USER)) {
						entitiesToDelete.add(entityToDelete);
					}
					else {
						if (DmsDBHelpersUser.isUserLinkedToServer(entityToDelete)) {
							//We have dependencies
						}
						else {
							entitiesToDelete.add(entityToDelete);
						}						
					}
				}
			}
			for (User entityToDelete:entitiesToDelete) {
				DmsDBHelpersUser.deleteUser(entityToDelete, _session.getCurrentUser(), _session.getCurrentTenantId());
				DmsException dmsInfo=new DmsException(2000,"I", _className, "deleteEntities", ResourceText.getText("dmsInfoUserDeleted", this,entityToDelete.getBenutzerName()), null, entityToDelete.getBenutzerName());
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			}			
			// Example: three users selected, one is the current user and one is linked to a
			// server, so one is deleted and 1 differs from 3, which gives the warning text instead
			// of the success text.
			if (entitiesToDelete.size()==_selectionList.size()) {
				infobox.refresh(target, ResourceText.getText("infUserDeleted", this), InfoboxPanel.INFOBOX_STATUS.success);
			}
			else {
				infobox.refresh(target, ResourceText.getText("warnUserDeleted", this), InfoboxPanel.INFOBOX_STATUS.warning);				
			}
			// Reset only after a successful pass; on an exception the previous selection stays in
			// place.
			_selectionList=new HashSet<User>();
		}catch (Exception e) {
			infobox.refresh(target, ResourceText.getText("errUserDeleted",this)+"\n"+e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
		}
		infobox.setVisible(true);
		target.add(wmcInfo);
		
	}


	private void addToolBar(){
												
		// Every button click is passed as an event name to processEvent.
		_toolBar = new Toolbar("toolbar"){
			private static final long serialVersionUID = 1L;
			@Override
			protected void OnButtonClick(String event,AjaxRequestTarget target) {				
				processEvent(event,target);
			}			
		};
			
		_btAll=new ToolbarButton().setButtonType(ToolbarButtonType.ALL)				
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btAll.setAlternate(ResourceText.getText("tbAltAll", this));
		_toolBar.add(_btAll);

		_btNone=new ToolbarButton().setButtonType(ToolbarButtonType.NONE)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbAltNone", this));
		_toolBar.add(_btNone);
		
		// Only the add button also carries WITH_EVENT in its state.
		_btAdd = new ToolbarButton().setButtonType(ToolbarButtonType.ADD)				
				.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT)
				.setCssClass(toolbarCSS);

		_btAdd.setAlternate(ResourceText.getText("tbAltAdd", this));
		_toolBar.add(_btAdd);

		_btDelete=new ToolbarButton().setButtonType(ToolbarButtonType.DELETE)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
		_toolBar.add(_btDelete);
		
		_btRefresh=new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
		_toolBar.add(_btRefresh);
		
		_btLock=new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		// The two user-defined buttons take their icons from these codes, and their event names
		// lock and unlock are the strings processEvent matches.
		_btLock.setUtf8Code("xe897");
		_btLock.setAlternate(ResourceText.getText("tbAltLock", this));
		_btLock.setEventName("lock");
		_btLock.setCssClass(toolbarCSS);		
		_toolBar.add(_btLock);
		
		_btUnlock=new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		_btUnlock.setUtf8Code("xe898");
		_btUnlock.setEventName("unlock");
		_btUnlock.setAlternate(ResourceText.getText("tbAltUnlock", this));
		_btUnlock.setCssClass(toolbarCSS);		
		_toolBar.add(_btUnlock);
		
		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}
	
	/**
	 * Returns the live set, which lockEntities and deleteEntities later replace with a new
	 * instance.
	 */
	public Set <User>getSelection(){
		return _selectionList;
	}
	
	/**
	 * Adds or removes only the rows of the currently shown page, reading them straight from the
	 * table's data provider.
	 */
	private void fselectAll(boolean select){
		long itemsPerPage=_ddt.getItemsPerPage();
		// When the provider has fewer rows than a page holds, the count is reduced to that size:
		// with 7 users and 10 per page it reads 7 rows from offset 0.
		if (_qtdp.size()<itemsPerPage){
			itemsPerPage=_qtdp.size();
		}
		long currentPage=_ddt.getCurrentPage();
		// The offset is page index times page size, so page 2 at 10 per page reads rows 20 to 29.
		Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage*currentPage, itemsPerPage);
		while (iter.hasNext()){
			User ql=(User)iter.next();
			// Rows whose changeable flag is explicitly false are never selected or unselected; a
			// null flag counts as changeable.
			if ((ql.isChangeable() != null)&&(!(ql.isChangeable()))){
				continue;				
			}
			if (select){
				_selectionList.add(ql);
			}
			else{
				_selectionList.remove(ql);
			}
		}
	}

	
	private void processEvent(String event, AjaxRequestTarget target) {
		
		// All and None re-render only the table, which is enough to refresh the checkboxes.
		if (event.equals("All")){
			fselectAll(true);
			target.add(_ddt);
		}
		else if (event.equals("None")){
			fselectAll(false);
			target.add(_ddt);
		}
		else if (event.equals("Delete")){
			// Delete, lock and unlock do nothing when the selection is empty; otherwise they only
			// open the confirmation modal.
			if (_selectionList.size()>0){
				showModal(target, ModalType.DELETE);
			}
		}
		else if (event.equals("Refresh")){
			// Both the navigator and the table are re-rendered so the page links match the current
			// row count.
			_qtdp.size();
			target.add(_dpn);
			target.add(_ddt);
		}
		else if (event.equals("Add")){
			// Leaves this panel and opens the administration page on the users tab.
			AdministrationPage ap=new AdministrationPage(getPage().getPageReference(),AdministrationTabedPanel.TabContent.USERS,true);
			setResponsePage(ap);
		}
		else if (event.equals("unlock")){
			if (_selectionList.size()>0){
				showModal(target, ModalType.UNLOCK);
			}
		}
		else if (event.equals("lock")){
			if (_selectionList.size()>0){
				showModal(target, ModalType.LOCK);
			}
		}

		
	}
	
	/**
	 * Builds a comma-separated list of the names of the groups holding this user, from at most the
	 * first 100 group-to-user relations.
	 */
	private String getUserGroups(User user){
		try{
			StringBuilder sb=new StringBuilder();
			UserRelationFilterClass urfc=new UserRelationFilterClass();
			urfc.setIdrelation2(user.getId());
			urfc.setUserRelationType(UserRelationType.GROUP_TO_USER);
			List<UserRelation> entities = StaticLocators.getUserRelations().getEntities(0, 100, "", urfc);
			if (entities!=null && !entities.isEmpty()){
				// x counts only names actually appended, so a failed group lookup is skipped
				// without leaving a doubled comma.
				int x=0; 
				for (int i=0;i<entities.size();i++){
					try{
						if (x>0){
							sb.append(",");
						}
						sb.append(StaticLocators.getUserGroups().getEntityById(entities.get(i).getIdrelation1()).getName());
						x++;
					}catch(Exception e){
						
					}
				}
				// An empty or null relation list falls through to the empty string, as does any
				// outer failure after it has been reported to the message handler.
				return sb.toString();
			}
		}
		catch(Exception e){
			DmsException dmsException=new DmsException(1000, "E", _className, "getUserGroups",null, e, user);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
		return "";
	}
	
	private void buildUserLocked(Item<ICellPopulator<User>> item, String componentId, boolean islocked){
		Label lbl=null;
		if (islocked){
			// The label holds raw span markup, which is why escaping is switched off below so the
			// icon renders as HTML.
			lbl=new Label(componentId, "<span class=\"statusType\" title=\""+ResourceText.getText("lblTitleUserLocked", this)+"\">&#xe897;</span>");
		}
		else{
			lbl=new Label(componentId, "<span class=\"statusType\" title=\""+ResourceText.getText("lblTitleUserNotLocked", this)+"\">&#xe898;</span>");
		}
		lbl.setEscapeModelStrings(false);
		item.add(lbl);
		// The style is set on the whole table cell, not only on the label.
		item.add(AttributeModifier.replace("style", "text-align:center;font-size:20px;border:0px;width:10px"));		
	}
	
	private void addInfobox(){
		// The container always renders its markup id, so Ajax can re-render it and reveal the
		// infobox that starts hidden.
		wmcInfo=new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);

	}
	
	private void initParameters(){
		// The session entry for USERS is cast to StandardListParameters; the provider's sort is
		// restored only when one was saved.
		_thisParameters=(StandardListParameters)_session.getSessionParameters().getParametersByType(SessionParameterTypes.USERS);
		if (_thisParameters.getSortParam() != null){
			_qtdp.setSort(_thisParameters.getSortParam());
		}
	}
	
	/**
	 * Stores the action type and its dialog text on the shared modal panel before showing it,
	 * because onOk reads the type back to decide what to run.
	 */
	private void showModal(AjaxRequestTarget target, ModalType modalType){
		if (modalType==ModalType.DELETE){
			_amdp.setModalType(ModalType.DELETE);
			_amdp.setModalText(ResourceText.getText("titDialogDelete",this));
			modalDefault.show(target);
		}
		else if (modalType==ModalType.LOCK){
			_amdp.setModalType(ModalType.LOCK);
			_amdp.setModalText(ResourceText.getText("titDialogLock",this));
			modalDefault.show(target);
		}
		else if (modalType==ModalType.UNLOCK){
			_amdp.setModalType(ModalType.UNLOCK);
			_amdp.setModalText(ResourceText.getText("titDialogUnlock",this));
			modalDefault.show(target);
		}
	}
		
	private void addModalDefault(){		
		// Fixed 400 by 80 pixels, neither resizable nor auto-sized.
		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(400);
		modalDefault.setResizable(false);
		modalDefault.showUnloadConfirmation(false);
		
		_amdp=new AbstractModalDefaultPanel(modalDefault) {
			private static final long serialVersionUID = 1L;
			@Override
			public void onOk(AjaxRequestTarget target) {
				// Runs the confirmed action, closes the modal, then re-renders the navigator and
				// table so deleted or re-locked rows show their new state.
				if (_amdp.getModalType()==ModalType.DELETE){
					deleteEntities(target);
				}
				else if (_amdp.getModalType()==ModalType.LOCK){
					lockEntities(target,true);
				}
				else if (_amdp.getModalType()==ModalType.UNLOCK){
					lockEntities(target,false);
				}
				modalDefault.close(target);
				_ddt.size();
				target.add(_dpn);
				target.add(_ddt);
			}
			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalDefault.close(target);
				// Cancelling also unticks the rows of the current page; selections made on other
				// pages are kept.
				fselectAll(false);
				target.add(_dpn);
				target.add(_ddt);
			}
		};

		
		modalDefault.setContent(_amdp);
		add(modalDefault);
	}

}
