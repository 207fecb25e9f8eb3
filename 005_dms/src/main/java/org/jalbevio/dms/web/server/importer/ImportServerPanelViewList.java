/*
 * Shows the configured import servers in a paged Wicket data table where rows can be selected,
 * opened for editing, and started, stopped or re-synced in the application's process queue.
 * Toolbar buttons and each row's ServerControlPanel both feed event strings into processEvent,
 * which selects rows, asks for delete confirmation, reloads the provider, or calls the
 * start/stop/sync helpers built on the process queue. Selected rows live in _selectionList, which
 * the checkbox column, fselectAll and the bulk actions share; start, stop and delete replace it
 * with an empty set. Page number and sort order persist in session parameters, so initParameters
 * must run before the table is built.
 */
package org.jalbevio.dms.web.server.importer;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.model.AbstractCheckBoxModel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.modulebox.ModulesBoxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.components.tagbox.TagsBoxPanel;
import org.jalbevio.dms.components.userbox.UsersBoxPanel;
import org.jalbevio.dms.dataprovider.config.DPImporters;
import org.jalbevio.dms.dataprovider.config.DPModules;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.helpers.ImportProcessHelpers;
import org.jalbevio.dms.processQueue.ProcessLaunchedEvent;
import org.jalbevio.dms.processQueue.importServer.ImportProcessTask;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.administration.AdministrationPage;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.htmlhelpers.LinkColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;
import org.jalbevio.dms.web.server.ServerControlPanel;

/**
 * The markup must provide the wicket ids info (holding infobox), modalDefault, dataform (holding
 * datatable), toolbar and navigation, matching the add calls below.
 */
public class ImportServerPanelViewList extends Panel {

	/**
	 * Passed as the class label in every DmsException this panel reports.
	 */
	private final static String _className = "ImportServerPanelViewList";
	private static final long serialVersionUID = 1L;

	private static final String toolbarCSS = "viewListToolbar";

	/**
	 * Data provider behind _ddt; its sort is seeded from the session in initParameters and written
	 * back in onPageChanged.
	 */
	private DPImporters _qtdp = new DPImporters();
	private DefaultDataTable<?,?> _ddt;
	/**
	 * HashSet membership relies on ImportServerImpl's equals and hashCode, because each render
	 * hands the checkbox models row objects fresh from the provider.
	 */
	private Set<ImportServerImpl> _selectionList = new HashSet<ImportServerImpl>();

	private Toolbar _toolBar;
	private ToolbarButton _btAll;
	private ToolbarButton _btNone;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btAdd;
	private ToolbarButton _btDelete;
	private ToolbarButton _btStart;
	private ToolbarButton _btStop;

	private Form<?> _form;

	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * Session-scoped list state for the IMPORTERS type; it keeps page and sort across new
	 * instances of this panel.
	 */
	private StandardListParameters _thisParameters;

	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;

	private DmsPagingNavigator _dpn;

	/**
	 * Confirmation dialog that processEvent opens on Delete; deletion itself only runs from its
	 * onOk.
	 */
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");
	
	/**
	 * Filled once in initParameters and never reloaded, so the source column resolves names
	 * against the list as it stood when the panel was built.
	 */
	private List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();

	/**
	 * Refreshing the provider here means each full render, not only the Refresh button, shows the
	 * current rows to the table and navigator rendered as children.
	 */
	@Override
	protected void onBeforeRender() {
		if (_qtdp != null) {
			_qtdp.refresh();
			_qtdp.size();

		}
		super.onBeforeRender();
	}

	/**
	 * Konstruktor
	 * 
	 * @param id id des wicketpanels
	 */
	@SuppressWarnings("unchecked")
	public ImportServerPanelViewList(String id) {
		super(id);

		// Must come before the table is created: it sets the provider sort and loads
		// _thisParameters, which setCurrentPage and onPageChanged read.
		initParameters();
		setOutputMarkupId(true);

		// The infobox and modal exist before any column or toolbar callback can run, since
		// deleteEntities and the start/stop helpers write into infobox.
		addInfobox();
		addModalDefault();
		// Form initialisieren
		_form = new Form<Object>("dataform");
		_form.setOutputMarkupId(true);
		add(_form);
		// Header für die Datentabelle
		List<IColumn<?,?>> columns = new ArrayList<IColumn<?,?>>();

		// Spalte für Selectionbox ------------------------------------------------------------------
		columns.add(new CheckBoxColumn<ImportServerImpl>(Model.of("")) {

			private static final long serialVersionUID = 1L;

			@Override
			protected IModel<Boolean> newCheckBoxModel(final IModel<ImportServerImpl> rowModel) {
				// The model reads and writes _selectionList directly, so ticking a box on form
				// submit adds the row object, and fselectAll's changes show up as checked boxes on
				// the next render.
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

					@Override
					public void detach() {
						// Forwarding detach lets the row model release its object at the end of
						// the request.
						rowModel.detach();
					}

				};
			}
		});

		
		// Clicking a server name swaps this panel in place for an ImportServerPanel under the same
		// component id, handing over the clicked server and this list panel.
		columns.add(new LinkColumn(ResourceText.getModelText("colServerName",this),"serverName","serverName") {
			
			private static final long serialVersionUID = 1L;

			public void onClick(final Item item, String componentId, final IModel model) {
				ImportServerImpl server = (ImportServerImpl) model.getObject();
				ImportServerPanel panel = new ImportServerPanel(ImportServerPanelViewList.this.getId(), server, ImportServerPanelViewList.this);
				ImportServerPanelViewList.this.replaceWith(panel);
			}
			
		});
		
		// Shows one of two glyph entities depending on isServerAutostart, styled with the
		// tablesymbol class.
		columns.add(new AbstractColumn<ImportServerImpl, String> (new Model(ResourceText.getText("colServerAutostart", this)) ) {

			private static final long serialVersionUID = 1L;
			
			@Override
			public void populateItem(Item<ICellPopulator<ImportServerImpl>> item, String componentId, IModel<ImportServerImpl> rowModel) {

				Label lbl = null;
				if (rowModel.getObject().isServerAutostart()) {
					lbl = new Label(componentId,"&#xe834;");
				} else {
					lbl = new Label(componentId,"&#xe835;");
				}
				lbl.add(new AttributeModifier("class","tablesymbol"));
				
				// Escaping is off so the entity reaches the browser as a character rather than as
				// literal ampersand text.
				lbl.setEscapeModelStrings(false);
				item.add(lbl);
				
			}
			
		});
		
		// Before each render the row's serverActive flag is set from the process queue, so the
		// control panel reflects whether the task is running now. Its start, stop and sync
		// callbacks pass that one row's server to processEvent, which then acts on it instead of
		// the selection.
		columns.add(new AbstractColumn<IVariablesImpl, String>(new Model("")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<IVariablesImpl>> item, String componentId, IModel<IVariablesImpl> rowModel) {

				final ImportServerImpl server = (ImportServerImpl) rowModel.getObject();
				if (DmsWebApplication.getProcessQueue().isRunning(server.getProcessName())) {
					rowModel.getObject().setServerActive(true);
				} else {
					rowModel.getObject().setServerActive(false);
				}

				ServerControlPanel serverControlPanel = new ServerControlPanel(componentId, server) {
					private static final long serialVersionUID = 1L;

					@Override
					protected void OnServerStart(AjaxRequestTarget target, IVariablesImpl importProcess) {
						processEvent("start", target, importProcess);
					}

					@Override
					protected void OnServerStop(AjaxRequestTarget target, IVariablesImpl importProcess) {
						processEvent("stop", target, importProcess);
					}

					@Override
					protected void OnServerSync(AjaxRequestTarget target, IVariablesImpl importProcess) {
						processEvent("sync", target, importProcess);
					}

				};

				serverControlPanel.setOutputMarkupId(true);
				item.add(serverControlPanel);

			}
		});
		
		columns.add(new AbstractColumn<ImportServerImpl, String>(ResourceText.getModelText("colServerBeschreibung", this)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<ImportServerImpl>> item, String componentId, IModel<ImportServerImpl> rowModel) {
				// Null description or any exception while reading it leaves "NA"; a 150-character
				// description is cut to its first 100 characters.
				String temp = "NA";
				try {
					if (rowModel.getObject().getDescription() != null) {
						temp = rowModel.getObject().getDescription();
						if (temp.length() > 100)
							temp = temp.substring(0, 100);
					}
				} catch (Exception e) {
				}
				final Label lbl = new Label(componentId, temp);
				item.add(lbl);
			}
		});
		
		columns.add(new AbstractColumn<ImportServerImpl, String>(ResourceText.getModelText("colServerSource", this)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<ImportServerImpl>> item, String componentId, IModel<ImportServerImpl> rowModel) {
				
				// Finds the IMPORT_FOLDER_TO_IMPORT_PROCESS relation whose idrelation2 is this
				// row's id, then shows the name of the first entry in lstServers whose id equals
				// the relation's idrelation1. No relation, no match or any exception leaves "NA".
				String temp = "NA";
				try {
					
					RelationFilterClass rfc = new RelationFilterClass();
					rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
					rfc.setIdrelation2(rowModel.getObject().getId());
					Relation relation = StaticLocators.getRelations().getEntity(rfc);
					
					for (IVariablesImpl serverProcess : lstServers) {
						if (serverProcess.getId() == relation.getIdrelation1()) {
							temp = serverProcess.getServerName();
							break;
						}
					}					
				} catch (Exception e) {
				}
				item.add(new Label(componentId, temp));
			}
		});

		columns.add(new AbstractColumn<IVariablesImpl, String>(ResourceText.getModelText("colServerUser", this)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<IVariablesImpl>> item, String componentId, IModel<IVariablesImpl> rowModel) {

				// Users are listed only when isAssignToUsers is set; each render runs one relation
				// query plus one user lookup per related user.
				final ImportServerImpl server = (ImportServerImpl) rowModel.getObject();
				if (server.isAssignToUsers()) {
					UsersBoxPanel usersBox = new UsersBoxPanel(componentId);
					usersBox.setUsers(refreshUsersList(server.getId()));
					usersBox.setUsersBoxClassName("associatedusers");
					usersBox.setUserClassName("associateduser");
					usersBox.setOutputMarkupId(true);
					item.add(usersBox);
				} else {
					item.add(new Label(componentId, "NA"));
				}
			}
		});

		columns.add(new AbstractColumn<IVariablesImpl, String>(ResourceText.getModelText("colServerTags", this)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<IVariablesImpl>> item, String componentId, IModel<IVariablesImpl> rowModel) {

				// Tags are listed only when isAssignTags is set, via refreshTagList for this row's
				// id.
				final ImportServerImpl server = (ImportServerImpl) rowModel.getObject();
				if (server.isAssignTags()) {
					TagsBoxPanel tagsBox = new TagsBoxPanel(componentId);
					tagsBox.setTagsBoxClassName("associatedtags");
					tagsBox.setTagClassName("associatedtag");
					tagsBox.setTags(refreshTagList(server.getId()));
					tagsBox.setOutputMarkupId(true);
					item.add(tagsBox);

				} else {
					item.add(new Label(componentId, "NA"));
				}
			}
		});

		columns.add(new AbstractColumn<IVariablesImpl, String>(ResourceText.getModelText("colServerModule", this)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<IVariablesImpl>> item, String componentId, IModel<IVariablesImpl> rowModel) {

				// The module box appears only when isUseKi is set; modules come from
				// refreshModulesList.
				final ImportServerImpl server = (ImportServerImpl) rowModel.getObject();
				if (server.isUseKi()) {
					ModulesBoxPanel modulesBox = new ModulesBoxPanel(componentId);
					modulesBox.setModules(refreshModulesList(server.getId()));
					modulesBox.setModulesBoxClassName("associatedmodules");
					modulesBox.setModuleClassName("associatedmodule");
					modulesBox.setOutputMarkupId(true);
					item.add(modulesBox);
					
				} else {
					item.add(new Label(componentId, "NA"));
				}

			}
		});

		// Ten rows per page. On every page change the page number and provider sort go back to the
		// session so a new instance of this panel restores them.
		_ddt = new DefaultDataTable("datatable", columns, _qtdp, 10) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onPageChanged() {
				super.onPageChanged();
				_thisParameters.setCurrentPageNumber(_ddt.getCurrentPage());
				_thisParameters.setSortParam(_qtdp.getSort());
			}
		};

		_ddt.setOutputMarkupId(true);
		// Restores the page stored in the session, which is why _thisParameters had to be loaded
		// first.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());
		
		// The toolbar is added to the panel, not the form, so Ajax repaints of _form leave it
		// untouched.
		addToolBar();
		
		_form.add(_ddt);

		// Paging Navigator --------------------------------------------------------------------------
		_dpn = new DmsPagingNavigator("navigation", _ddt, false, false, false, false);
		_dpn.setOutputMarkupId(true);
		add(_dpn);

	}

	/**
	 * Loads every relation of the given type whose idrelation2 is processId within tenantId, then
	 * deletes each by id. Errors go to the message handler and are not rethrown, so the caller
	 * moves on to the next relation type.
	 */
	private void deleteRelation(int processId, int tenantId, RelationType relationType) {
		try {
			// Delete Ralation
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(relationType);
			rfc.setIdrelation2(processId);
			rfc.setIdTenant(tenantId);
			List<Relation> lstRelations = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			for (Relation relation : lstRelations) {
				StaticLocators.getRelations().deleteEntityById(relation.getId());
			}
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", ImportServerPanelViewList.this._className, "deleteRelation", null, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}
	
	
	/**
	 * For each selected server: a queued task must already be stopped and is removed from the
	 * queue; a task that is not stopped throws, ending the loop. The server's four relation types
	 * are then removed and every variable entity in its variables map is deleted. HashSet order is
	 * unspecified, so which servers were handled before a throw is not fixed, and on that path the
	 * selection is kept.
	 */
	private void deleteEntities(AjaxRequestTarget target) {

		try {
			for (ImportServerImpl importProcess : _selectionList) {

				if (DmsWebApplication.getProcessQueue().hasTask(importProcess.getProcessName())) {
					if (DmsWebApplication.getProcessQueue().isStopped(importProcess.getProcessName())) { 
						DmsWebApplication.getProcessQueue().remove(importProcess.getProcessName());
					} else {
						throw new Exception(ResourceText.getText("errServerStarted", this, importProcess.getProcessName()));
					}
					
				}

				// Delete Ralations
				deleteRelation(importProcess.getId(), _session.getCurrentTenantId(), RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS); 
				deleteRelation(importProcess.getId(), _session.getCurrentTenantId(), RelationType.TAG_TO_IMPORT_PROCESS);
				deleteRelation(importProcess.getId(), _session.getCurrentTenantId(), RelationType.USER_TO_IMPORT_PROCESS);
				deleteRelation(importProcess.getId(), _session.getCurrentTenantId(), RelationType.USERGROUP_TO_IMPORT_PROCESS);

				// Delete Variables
				Set<String> keys = importProcess.getVariables().keySet();
				for (String key : keys) {
					StaticLocators.getVariables().deleteEntityById(importProcess.getVariables().get(key).getId());
				}

				DmsException dmsException = new DmsException(2000, "I", ImportServerPanelViewList.this._className, "deleteEntities", ResourceText.getText("dmsInfoServerDeleted", this, importProcess.getProcessName()), null, (Object) importProcess);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				 
			}

			// Cleared only after all selected servers are handled; the catch path leaves the
			// selection as it was.
			_selectionList = new HashSet<ImportServerImpl>();

			// Schreibe Info message
			infobox.refresh(target, ResourceText.getText("infImportProcessDeleted", this), InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
			target.add(wmcInfo);

			target.add(_form);

		} catch (Exception e) {
			// The exception text is appended after a line break so the infobox names the failing
			// server.
			infobox.refresh(target, ResourceText.getText("errImportProcessDeleted", this) + "\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}

	}

	/**
	 * Every toolbar click reaches processEvent with a null server, so Start and Stop act on the
	 * checked rows. The two user-defined buttons set lowercase event names start and stop to match
	 * processEvent's branches; the other branches compare against All, None, Add, Delete and
	 * Refresh.
	 */
	private void addToolBar() {
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event, target, null);
			}
		};

		// Alternate aus den Resourcen einstellen

		_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btAll.setAlternate(ResourceText.getText("tbAltAll", this));
		_toolBar.add(_btAll);

		_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbAltNone", this));
		_toolBar.add(_btNone);

		_btAdd = new ToolbarButton().setButtonType(ToolbarButtonType.ADD).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btAdd.setAlternate(ResourceText.getText("tbAltAdd", this));
		_toolBar.add(_btAdd);

		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
		_toolBar.add(_btDelete);

		_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
		_toolBar.add(_btRefresh);
		
		_btStart = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		// Glyph code for the start button; Stop below uses its own code.
		_btStart.setUtf8Code("xf0d1");
		_btStart.setEventName("start");
		_btStart.setAlternate(ResourceText.getText("tbAltStart", this));
		_toolBar.add(_btStart);

		_btStop = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btStop.setUtf8Code("xef71");
		_btStop.setEventName("stop");
		_btStop.setAlternate(ResourceText.getText("tbAltStop", this));
		_toolBar.add(_btStop);
		
		_toolBar.setOutputMarkupId(true);

		_toolBar.setViewState(ToolbarState.STATE_VIEW);

		add(_toolBar);
	}

	/**
	 * Returns the live set; start, stop and delete replace it later, so a reference obtained
	 * earlier does not see those resets.
	 */
	public Set<ImportServerImpl> getSelection() {
		return _selectionList;
	}

	/**
	 * Works on the visible page only. With 23 rows and 10 per page on page index 1 it asks the
	 * provider for 10 rows from offset 10; with 4 rows in total the count drops to 4 from offset
	 * 0. Rows whose id equals the default PDF importer id are skipped, so only the checkbox column
	 * can select that row.
	 */
	private void fselectAll(boolean select) {

		int idDefaultPanel = DmsDBHelpersTag.getDefaultPDFImporterID();
		// Alle Selektieren Interner Selectset --------------------------------------
		long itemsPerPage = _ddt.getItemsPerPage();
		if (_qtdp.size() < itemsPerPage)
			itemsPerPage = _qtdp.size();

		long currentPage = _ddt.getCurrentPage();
		Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage * currentPage, itemsPerPage);

		while (iter.hasNext()) {
			ImportServerImpl importServer = (ImportServerImpl) iter.next();
			if (importServer.getId() != idDefaultPanel) {
				if (select) {
					_selectionList.add(importServer);
				} else {
					_selectionList.remove(importServer);
				}
			}

		}
	}

	
	/**
	 * Event names are matched case-sensitively. For start, stop and sync a non-null serverImpl
	 * from a row panel takes precedence over the selection; with neither, nothing runs but the
	 * table is still repainted. In this panel only the row control panel sends sync.
	 */
	private void processEvent(String event, AjaxRequestTarget target, IVariablesImpl serverImpl) {
		// All ------------------------------------------------------------------------------------
		if ( event.equals("All")) {
			fselectAll(true);
			target.add(_ddt);
		}
		// None -----------------------------------------------------------------------------------
		else if ( event.equals("None")) {
			fselectAll(false);
			target.add(_ddt);
		}
		// Delete ---------------------------------------------------------------------------------
		else if (event.equals("Delete")) {
			// Opening the modal is all that happens here; deletion runs in the modal's onOk.
			if (_selectionList.size() > 0) {
				modalDefault.show(target);
			}
		}
		// Refresh --------------------------------------------------------------------------------
		else if ( event.equals("Refresh")) {
			_qtdp.refresh();
			_qtdp.size();
			target.add(_dpn);
			target.add(_ddt);
		}
		// Start Click -------------------------------------------------------------------------------
		else if ( event.equals("start")) {
			if (_selectionList.size() > 0 || serverImpl != null) {
				startImportProcesses(target,serverImpl);
			}
			target.add(_ddt);
			target.add(_dpn);
		}		
		// Stop Click -------------------------------------------------------------------------------
		else if ( event.equals("stop")) {
			if (_selectionList.size() > 0 || serverImpl != null) {
				stopImportProcesses(target,serverImpl);
			}
			target.add(_ddt);
			target.add(_dpn);
		}
		// Sync Click -------------------------------------------------------------------------------
		else if ( event.equals("sync")) {
			if (_selectionList.size() > 0 || serverImpl != null) {
				refreshTask(target, serverImpl);
			}
			target.add(_ddt);
			target.add(_dpn);
			target.add(_form);
		}
		// Add Click -------------------------------------------------------------------------------
		else if ( event.equals("Add")) {
			// Add leaves Ajax and sends a full AdministrationPage response on the importers tab,
			// passing this page's reference.
			AdministrationPage adminPage = new AdministrationPage(getPage().getPageReference(), AdministrationTabedPanel.TabContent.IMPORTERS,true);
			setResponsePage(adminPage);
		} 

	}

	/**
	 * The selection is reset on both paths, so starting a single row from its control panel also
	 * clears any checked boxes.
	 */
	private void startImportProcesses(AjaxRequestTarget target, IVariablesImpl importProcessHelper) {
		if ( importProcessHelper == null) {
			for (ImportServerImpl importServer : _selectionList) {
				startTask(target, importServer);
			}	
		} else {
			startTask(target, importProcessHelper);
		}

		_selectionList = new HashSet<ImportServerImpl>();

		// Schreibe Info message
		infobox.refresh(target, ResourceText.getText("infImportProcessStarted", this), InfoboxPanel.INFOBOX_STATUS.success);
		infobox.setVisible(true);
		target.add(wmcInfo);

		target.add(_form);

	}

	/**
	 * Same pattern as startImportProcesses: a row server overrides the selection, and the
	 * selection is cleared afterwards.
	 */
	private void stopImportProcesses(AjaxRequestTarget target, IVariablesImpl importProcessHelper) {
		if ( importProcessHelper == null) {
			for (ImportServerImpl importProcess : _selectionList) {
				stopTask(target, importProcess);
			}	
		} else {
			stopTask(target, importProcessHelper);
		}

		_selectionList = new HashSet<ImportServerImpl>();

		// Schreibe Info message
		infobox.refresh(target, ResourceText.getText("infImportProcessStopped", this), InfoboxPanel.INFOBOX_STATUS.success);
		infobox.setVisible(true);
		target.add(wmcInfo);

		target.add(_form);

	}


	/**
	 * Tasks are keyed by the server's process name. The queue is pruned of finished tasks before
	 * the check. With no task for that name, a new ImportProcessTask is queued and a
	 * ProcessLaunchedEvent is broadcast depth-first through the page with this request's target.
	 * An existing task that is not running is just restarted, with no broadcast.
	 */
	private void startTask(AjaxRequestTarget target, IVariablesImpl importProcessHelper) {
		DmsWebApplication.getProcessQueue().pruneFinishedTasks();
		ImportServerImpl server = (ImportServerImpl)importProcessHelper;	
		if (!DmsWebApplication.getProcessQueue().hasTask(server.getProcessName())) {
			DmsWebApplication.getProcessQueue().add(new ImportProcessTask(server));
			getPage().send(getPage(), Broadcast.DEPTH, new ProcessLaunchedEvent(target));
		} else {
			if (!DmsWebApplication.getProcessQueue().isRunning(server.getProcessName()))  {
				DmsWebApplication.getProcessQueue().start(server.getProcessName());
			}
		}
	}

	/**
	 * Stops only a queued, running task and leaves it in the queue; that stopped state is what
	 * deleteEntities needs before it can remove the task.
	 */
	private void stopTask(AjaxRequestTarget target, IVariablesImpl importProcessHelper) {
		DmsWebApplication.getProcessQueue().pruneFinishedTasks();
		ImportServerImpl server = (ImportServerImpl)importProcessHelper;
		if (DmsWebApplication.getProcessQueue().hasTask(server.getProcessName())) {
			if (DmsWebApplication.getProcessQueue().isRunning(server.getProcessName())) {
				DmsWebApplication.getProcessQueue().stop(server.getProcessName());
			}
		}
	}

	/**
	 * Stops a running task before removing it, and prunes finished tasks before and after.
	 */
	private void removeTask(AjaxRequestTarget target, IVariablesImpl importProcessHelper) {
		DmsWebApplication.getProcessQueue().pruneFinishedTasks();
		ImportServerImpl server = (ImportServerImpl)importProcessHelper;
		if (DmsWebApplication.getProcessQueue().hasTask(server.getProcessName())) {
			if (DmsWebApplication.getProcessQueue().isRunning(server.getProcessName())) {
				DmsWebApplication.getProcessQueue().stop(server.getProcessName());
			}
			DmsWebApplication.getProcessQueue().remove(server.getProcessName());
		}
		DmsWebApplication.getProcessQueue().pruneFinishedTasks();
	}

	/**
	 * Removal first lets startTask take its new-task branch, so sync builds a fresh
	 * ImportProcessTask from the server's current settings and broadcasts the launch event.
	 */
	private void refreshTask(AjaxRequestTarget target, IVariablesImpl importProcessHelper) {
		removeTask(target,importProcessHelper);
		startTask(target,importProcessHelper);
	}

	/**
	 * wmcInfo is always rendered with a markup id, so it can be targeted even while the nested
	 * infobox is hidden.
	 */
	private void addInfobox() {
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);

	}

	/**
	 * An absent stored sort leaves the provider's own default. If loading server processes fails,
	 * the error is reported and lstServers stays empty, so every source cell shows "NA".
	 */
	private void initParameters() {
		_thisParameters = (StandardListParameters)_session.getSessionParameters().getParametersByType(SessionParameterTypes.IMPORTERS);

		if (_thisParameters.getSortParam() != null) {
			_qtdp.setSort(_thisParameters.getSortParam());
		}

		try {
			lstServers.addAll(ImportProcessHelpers.getServerProcesses());
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", ImportServerPanelViewList.this._className, "initParameters", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	/**
	 * Fixed 400 by 80 pixel dialog, not resizable and with no unload confirmation.
	 */
	private void addModalDefault() {

		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(400);
		modalDefault.setResizable(false);

		modalDefault.showUnloadConfirmation(false);

		AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault){
			private static final long serialVersionUID = 1L;

			@Override
			public void onOk(AjaxRequestTarget target) {
				// Delete runs before the provider refresh, so the refreshed table and navigator no
				// longer count the removed servers.
				deleteEntities(target);
				modalDefault.close(target);
				_qtdp.refresh();
				_qtdp.size();
				target.add(_dpn);
				target.add(_ddt);
				target.add(_form);
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalDefault.close(target);
				// Cancel unchecks the current page's rows through fselectAll, leaving selections
				// on other pages and a checked default importer in place.
				fselectAll(false);
				target.add(_dpn);
				target.add(_form);
			}
		};
		
		_amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
		_amdp.setModalText(ResourceText.getText("titDialogDelete", this));

		modalDefault.setContent(_amdp);

		add(modalDefault);
	}

	/**
	 * Each TAG_TO_IMPORT_PROCESS relation with idrelation2 equal to implId gives a tag id in
	 * idrelation1. Tags are sorted by name ignoring case, so "beta" and "Alpha" come back as
	 * "Alpha", "beta". On an exception the tags gathered so far are returned unsorted.
	 */
	private List<Tag> refreshTagList(int implId) {
		List<Tag> lstTags = new LinkedList<Tag>();
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation2(implId);
			rfc.setRelationType(RelationType.TAG_TO_IMPORT_PROCESS);

			ArrayList<Relation> alRelations = new ArrayList<Relation>();
			alRelations.addAll(StaticLocators.getRelations().getEntities(-1, -1, "", rfc));

			for (Relation relation : alRelations) {
				lstTags.add(StaticLocators.getTags().getEntityById(relation.getIdrelation1()));
			}

			Collections.sort(lstTags, new Comparator<Tag>() {
				public int compare(Tag o1, Tag o2) {
					return o1.getTagName().compareToIgnoreCase(o2.getTagName());
				}
			});
			return lstTags;
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", ImportServerPanelViewList.this._className, "refreshTagList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
		return lstTags;
	}

	/**
	 * Same lookup for USER_TO_IMPORT_PROCESS, sorted by getBenutzerName ignoring case; on an
	 * exception the partial, unsorted list is returned.
	 */
	private List<User> refreshUsersList(int implId) {
		List<User> lstUsers = new LinkedList<User>();
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation2(implId);
			rfc.setRelationType(RelationType.USER_TO_IMPORT_PROCESS);
			ArrayList<Relation> alRelations = new ArrayList<Relation>();
			alRelations.addAll(StaticLocators.getRelations().getEntities(-1, -1, "", rfc));
			for (Relation relation : alRelations) {
				lstUsers.add(StaticLocators.getUsers().getEntityById(relation.getIdrelation1()));
			}

			Collections.sort(lstUsers, new Comparator<User>() {
				public int compare(User o1, User o2) {
					return o1.getBenutzerName().compareToIgnoreCase(o2.getBenutzerName());
				}
			});
			return lstUsers;
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", ImportServerPanelViewList.this._className, "refreshUsersList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
		return lstUsers;
	}

	/**
	 * Same lookup for MODULE_TO_IMPORT_PROCESS, with modules resolved through a new DPModules on
	 * each call and sorted by getServerName ignoring case.
	 */
	private List<ApiModuleImpl> refreshModulesList(int implId) {
		List<ApiModuleImpl> lstModules = new LinkedList<ApiModuleImpl>();
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation2(implId);
			rfc.setRelationType(RelationType.MODULE_TO_IMPORT_PROCESS);
			
			ArrayList<Relation> alRelations = new ArrayList<Relation>();
			alRelations.addAll(StaticLocators.getRelations().getEntities(-1, -1, "", rfc));
			
			DPModules dpModules = new DPModules();
			for (Relation relation : alRelations) {
				lstModules.add(dpModules.getApiModuleById(relation.getIdrelation1()));
			}

			Collections.sort(lstModules, new Comparator<ApiModuleImpl>() {
				public int compare(ApiModuleImpl o1, ApiModuleImpl o2) {
					return o1.getServerName().compareToIgnoreCase(o2.getServerName());
				}
			});
			
			return lstModules;
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", ImportServerPanelViewList.this._className, "refreshModulesList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
		return lstModules;
	}

}
