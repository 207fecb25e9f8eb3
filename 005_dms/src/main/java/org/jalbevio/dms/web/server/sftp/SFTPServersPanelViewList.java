/*
 * Shows SFTP server configurations in a paged, sortable table with checkbox selection, a toolbar
 * and a control panel on each row. The selection lives in _selectionList. The checkbox models and
 * the All/None buttons fill it, and delete, start and stop consume it. Toolbar clicks and row
 * controls both go through processEvent, which dispatches on the event string. Start, stop and
 * sync act on the row's server when one is passed, otherwise on every selected server, and they
 * drive the application's process queue keyed by server name. Delete only opens a confirmation
 * modal, whose OK handler runs deleteEntities, and page number and sort are kept in session list
 * parameters.
 */
package org.jalbevio.dms.web.server.sftp;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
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
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.config.DPSFtpServers;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
import org.jalbevio.dms.processQueue.ProcessLaunchedEvent;
import org.jalbevio.dms.processQueue.sftpServer.SFTPServerTask;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.administration.AdministrationPage;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.htmlhelpers.LinkColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;
import org.jalbevio.dms.web.server.ServerControlPanel;

public class SFTPServersPanelViewList extends Panel {

	/**
	 * Used as the source name in the info message created for each deleted server.
	 */
	private static final String _className = "SFTPServersPanelViewList";
	private static final long serialVersionUID = 1L;

	/**
	 * CSS class given to every toolbar button.
	 */
	private static final String toolbarCSS = "viewListToolbar";

	/**
	 * SFTP list parameters from the session. They are read during construction and written back
	 * whenever the table page changes.
	 */
	private StandardListParameters _thisParameters;

	private DPSFtpServers _qtdp = new DPSFtpServers();
	private DefaultDataTable<?,?> _ddt;
	/**
	 * Membership depends on how SFTPServerImpl defines equality. Delete, start and stop replace
	 * this set with a new empty one instead of clearing it.
	 */
	private Set<SFTPServerImpl> _selectionList =  new HashSet<SFTPServerImpl>();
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

	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	private DmsPagingNavigator _dpn;

	/**
	 * Delete confirmation dialog, configured and added in addModalDefault.
	 */
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");

	@Override
	protected void onBeforeRender()	{
		// refresh the data provider and its size before rendering
		if (_qtdp != null) {
			_qtdp.refresh();
			_qtdp.size();
		}
		// The super call comes last so the table and navigator render from the freshly refreshed
		// provider.
		super.onBeforeRender();
	}

	public SFTPServersPanelViewList(String id) {

		super(id);

		// Must run before the table is built, because it sets the provider's sort and loads
		// _thisParameters, which is read when the page is restored below.
		initParameters();

		setOutputMarkupId(true);

		addInfobox();

		// The delete handlers built here use infobox and wmcInfo, so addInfobox has to run first.
		addModalDefault();

		_form = new Form<>("dataform");
		_form.setOutputMarkupId(true);

		add(_form);

		List<IColumn<?,?>> columns = new  ArrayList<IColumn<?,?>>();

		// The checkbox state is not stored per row; it is derived from membership of the row's
		// object in _selectionList.
		columns.add(new CheckBoxColumn<SFTPServerImpl>(Model.of("")) {

			private static final long serialVersionUID = 1L;

			@Override
			protected IModel<Boolean> newCheckBoxModel(final IModel<SFTPServerImpl> rowModel) {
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
						// Only the row model is detached; the selection set stays with the panel
						// across requests.
						rowModel.detach();
					}

				};
			}

		});

		columns.add(new LinkColumn(ResourceText.getModelText("colServerName", this),"serverName", "serverName") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(Item item, String componentId, IModel model) {

				// replace current panel with the server detail panel
				SFTPServerImpl server = (SFTPServerImpl) model.getObject();
				// The detail panel takes this panel's id so replaceWith can swap it in place, and
				// it receives this list panel as an argument.
				SFTPServerPanel panel = new SFTPServerPanel(SFTPServersPanelViewList.this.getId(), server, SFTPServersPanelViewList.this);

				SFTPServersPanelViewList.this.replaceWith(panel);
			}

		});

		// The second argument is the sort property, so these columns sort by the same names they
		// display.
		columns.add(new PropertyColumn(ResourceText.getModelText("colServerFolder", this), "serverFolder", "serverFolder"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colHostPrivateKey", this), "HostPrivateKey", "HostPrivateKey"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colServerPort", this), "serverPort", "serverPort"));

		// Control column with an empty header. The active flag is recomputed on every render from
		// the process queue, so a server whose task isRunning reports true shows as active even if
		// the stored value said otherwise.
		columns.add(new AbstractColumn<IVariablesImpl, String>(new Model<String>("")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<IVariablesImpl>> item, String componentId, IModel<IVariablesImpl> rowModel) {

				// update status
				SFTPServerImpl server = (SFTPServerImpl) rowModel.getObject();
				if (DmsWebApplication.getProcessQueue().isRunning(server.getServerName())) {
					rowModel.getObject().setServerActive(true);
				} else {
					rowModel.getObject().setServerActive(false);
				}

				// The callbacks pass this row's server to processEvent, so row actions affect only
				// that server and ignore the checkbox selection.
				ServerControlPanel serverControlPanel = new ServerControlPanel(componentId, rowModel.getObject()) {

					private static final long serialVersionUID = 1L;

					@Override
					protected void OnServerStart(AjaxRequestTarget target, IVariablesImpl serverImpl) {
						processEvent("start",target, serverImpl);
					}

					@Override
					protected void OnServerStop(AjaxRequestTarget target, IVariablesImpl serverImpl) {
						processEvent("stop",target, serverImpl);
					}

					@Override
					protected void OnServerSync(AjaxRequestTarget target, IVariablesImpl serverImpl) {
						processEvent("sync",target, serverImpl);
					}

				};

				serverControlPanel.setOutputMarkupId(true);
				item.add(serverControlPanel);

			}

		});

		columns.add(new AbstractColumn<SFTPServerImpl, String>(ResourceText.getModelText("colBeschreibung", this)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<SFTPServerImpl>> item, String componentId, IModel<SFTPServerImpl> rowModel) {

				// Falls back to "NA" for a null description or any exception while reading it.
				// Longer text is cut to 100 characters, so a 250-character description shows only
				// its first 100.
				String temp = "NA";
				try {
					if (rowModel.getObject().getDescription()!=null){
						temp = rowModel.getObject().getDescription();
						if (temp.length()>100) {
							temp = temp.substring(0, 100);
						}
					}
				} catch (Exception e){         	
				}

				Label lbl = new Label(componentId, temp);  		  
				item.add(lbl);
			}  

		});

		// Ten rows per page, with rows supplied by _qtdp.
		_ddt = new DefaultDataTable("datatable",
				columns,
				_qtdp,
				10) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onPageChanged() {
				super.onPageChanged();
				// Saves page and sort so a newly constructed list reopens at the same place.
				_thisParameters.setCurrentPageNumber(_ddt.getCurrentPage());
				_thisParameters.setSortParam(_qtdp.getSort());
			}

		};

		_ddt.setOutputMarkupId(true);
		// Restores the page saved in the session; initParameters has already restored the sort.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());

		addToolBar();

		_form.add(_ddt);

		// The navigator sits outside the form, so refresh paths add it to the Ajax target
		// separately.
		_dpn =  new DmsPagingNavigator("navigation", _ddt, false, false, false, false);
		_dpn.setOutputMarkupId(true);
		add(_dpn);

	}

	/**
	 * For each selected server, it first refuses if import-process relations use it or if a queued
	 * task is not stopped. It then removes a stopped task, deletes each of the server's variable
	 * entities by id and records an info message. Any exception ends the loop: servers already
	 * processed stay deleted, the selection is kept, and the error text is shown.
	 */
	private void deleteEntities(AjaxRequestTarget target) {
		try {

			// test if entities are used
			for (SFTPServerImpl sftpServer : _selectionList) {

				RelationFilterClass rfc =  new RelationFilterClass();		
				rfc.setIdrelation1(sftpServer.getId());			
				rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
				// Counts relations of type IMPORT_FOLDER_TO_IMPORT_PROCESS whose first id is this
				// server's id; any count above zero blocks deletion.
				if (StaticLocators.getRelations().getNumberOfEntities(rfc)>0) {
					throw new Exception (ResourceText.getText("errServerUsed", this, sftpServer.getServerName()));
				}

				// test if server is started
				if (DmsWebApplication.getProcessQueue().hasTask(sftpServer.getServerName())) {
					if (DmsWebApplication.getProcessQueue().isStopped(sftpServer.getServerName())) {
						DmsWebApplication.getProcessQueue().remove(sftpServer.getServerName());
					} else {
						throw new Exception (ResourceText.getText("errServerStarted", this, sftpServer.getServerName()));
					}
				}

				// delete variables
				Set<String> keys = sftpServer.getVariables().keySet();
				for (String key : keys) {
					StaticLocators.getVariables().deleteEntityById(sftpServer.getVariables().get(key).getId());
				}

				// Info-level message with code 2000 that carries the deleted server object.
				DmsException dmsException = new DmsException	(2000,
						"I",
						_className,
						"deleteEntities",
						ResourceText.getText("dmsInfoServerDeleted", this, sftpServer.getServerName()),
						null,
						sftpServer);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);

			}

			// Reached only when every selected server was processed without an exception.
			_selectionList = new HashSet<SFTPServerImpl>();

			infobox.refresh(target,
					ResourceText.getText("infServerDeleted", this),
					InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
			target.add(wmcInfo);
			target.add(_form);

		} catch (Exception e) {
			infobox.refresh(target,
					ResourceText.getText("errServerDeleted", this) + "\n" +
							e.toString() , 
							InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		} 

	}

	/**
	 * Every toolbar click reaches processEvent with a null server, so start and stop act on the
	 * selection. The toolbar has no sync button, so sync only ever arrives from a row control with
	 * a server.
	 */
	private void addToolBar()   {
		_toolBar = new Toolbar("toolbar")   {

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event, target,null);
			}

		};				

		// Create state buttons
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
		_btStart.setUtf8Code("xf0d1");
		// This event name must match the "start" branch in processEvent; the stop button likewise
		// uses "stop".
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
	 * Returns the live set. A caller holding it keeps the old set after delete, start or stop,
	 * because those replace the field.
	 */
	public Set<SFTPServerImpl> getSelection()  {
		return _selectionList;
	}

	/**
	 * Only the rows on the visible page are added or removed. With 23 rows, 10 per page and page
	 * 2, the offset is 20, so the provider is asked for 10 rows from 20 and returns the last 3.
	 * With 4 rows in total the count is lowered to 4, and the page can only be 0.
	 */
	private void fselectAll(boolean select) 	{	

		long itemsPerPage = _ddt.getItemsPerPage();
		if (_qtdp.size()<itemsPerPage) {
			itemsPerPage = _qtdp.size();
		}
		long currentPage = _ddt.getCurrentPage();

		@SuppressWarnings("unchecked")
		Iterator<SFTPServerImpl> iter = (Iterator<SFTPServerImpl>) _ddt.getDataProvider().iterator((itemsPerPage*currentPage), itemsPerPage);

		while (iter.hasNext()){
			SFTPServerImpl sftpServer = iter.next();
			if (select) {
				_selectionList.add(sftpServer);
			} else {
				_selectionList.remove(sftpServer);
			}
		}	

	}

	/**
	 * Events that match no branch are ignored. Start, stop and sync re-render the table and
	 * navigator even when there was nothing to act on.
	 */
	private void processEvent (String event, AjaxRequestTarget target, IVariablesImpl serverImpl) {

		if (event.equals("All")) {
			fselectAll(true);
			target.add(_ddt);
		} else if (event.equals("None")) {
			fselectAll(false);
			target.add(_ddt);
		} else if (event.equals("Delete")) {
			// The modal is opened only when something is selected, so an empty Delete click does
			// nothing.
			if (_selectionList.size()>0) {
				modalDefault.show(target);
			}
		} else if (event.equals("Refresh")) {
			_qtdp.refresh();
			_qtdp.size();
			target.add(_dpn);
			target.add(_ddt);
		} else if (event.equals("start")) {
			if ( (_selectionList.size()>0) || (serverImpl!=null) ) {
				startSFTPServers(target, serverImpl);
			}
			target.add(_ddt);
			target.add(_dpn);
		} else if (event.equals("stop")) {
			if ( (_selectionList.size()>0)  || (serverImpl!= null) ) {
				stopSFTPServers(target, serverImpl);
			}
			target.add(_ddt);
			target.add(_dpn);
		} else if (event.equals("sync")) {
			if ( (_selectionList.size()>0) || (serverImpl!= null) )	{
				refreshSFTPServer(target, serverImpl);
			}
			target.add(_ddt);
			target.add(_dpn);
			target.add(_form);
		} else if (event.equals("Add")) {
			// Leaves this Ajax flow for a full page response: the administration page on its SFTP
			// tab, with a reference back to the current page.
			AdministrationPage ap = new AdministrationPage(getPage().getPageReference(),
					AdministrationTabedPanel.TabContent.SFTP,
					true
			);
			setResponsePage(ap);
		} 

	}

	private void startSFTPServers(AjaxRequestTarget target, IVariablesImpl serverImpl)	{

		// A row's server takes precedence, and the selection is discarded in either case.
		if (serverImpl != null) {
			startSFTPServer(target, serverImpl);
		} else {	
			for (SFTPServerImpl sftpServer : _selectionList) {
				startSFTPServer(target, sftpServer);
			}
		}

		_selectionList = new HashSet<SFTPServerImpl>();

		// The success message is shown unconditionally, because starting an individual server
		// reports no failure here.
		infobox.refresh(target,
				ResourceText.getText("infServerStarted", this),
				InfoboxPanel.INFOBOX_STATUS.success);
		infobox.setVisible(true);
		target.add(wmcInfo);
		target.add(_form);
	}

	private void stopSFTPServers(AjaxRequestTarget target, IVariablesImpl serverImpl)	{

		if (serverImpl != null) {
			stopSFTPServer(target, serverImpl);
		} else {	

			for (SFTPServerImpl sftpServer : _selectionList) {
				stopSFTPServer(target, sftpServer);
			}
		}
		_selectionList = new HashSet<SFTPServerImpl>();

		infobox.refresh(target,
				ResourceText.getText("infServerStopped", this),
				InfoboxPanel.INFOBOX_STATUS.success);
		infobox.setVisible(true);
		target.add(wmcInfo);
		target.add(_form);

	}

	/**
	 * If a task exists under the server name but is not running, it is restarted. Otherwise a new
	 * SFTPServerTask is queued, and a ProcessLaunchedEvent is broadcast depth-first from the page
	 * to its components.
	 */
	private void startSFTPServer(AjaxRequestTarget target, IVariablesImpl serverImpl) {

		DmsWebApplication.getProcessQueue().pruneFinishedTasks(); 

		// The cast requires an SFTPServerImpl; any other IVariablesImpl throws ClassCastException.
		SFTPServerImpl server = (SFTPServerImpl) serverImpl; 

		if (DmsWebApplication.getProcessQueue().hasTask(server.getServerName())) {
			if (!DmsWebApplication.getProcessQueue().isRunning(server.getServerName())) {
				DmsWebApplication.getProcessQueue().start(server.getServerName());
			}
		} else { // task doesn't exists
			DmsWebApplication.getProcessQueue().add( new SFTPServerTask(server));
			getPage().send(getPage(), Broadcast.DEPTH, new ProcessLaunchedEvent(target));
		}

	}

	/**
	 * Does nothing when no task exists under the name or the task is not running. A stopped task
	 * stays in the queue, which lets deleteEntities remove it later.
	 */
	private void stopSFTPServer(AjaxRequestTarget target, IVariablesImpl serverImpl) {

		DmsWebApplication.getProcessQueue().pruneFinishedTasks(); 

		SFTPServerImpl server = (SFTPServerImpl) serverImpl; 

		if (DmsWebApplication.getProcessQueue().hasTask(server.getServerName())) {
			if (DmsWebApplication.getProcessQueue().isRunning(server.getServerName())) {
				DmsWebApplication.getProcessQueue().stop(server.getServerName());
			}
		}

	}

	/**
	 * Stops a running task before removing it from the queue; a missing task is ignored.
	 */
	private void removeSFTPServer(AjaxRequestTarget target, IVariablesImpl serverImpl) {

		DmsWebApplication.getProcessQueue().pruneFinishedTasks(); 

		SFTPServerImpl server = (SFTPServerImpl) serverImpl; 

		if (DmsWebApplication.getProcessQueue().hasTask(server.getServerName())) {
			if (DmsWebApplication.getProcessQueue().isRunning(server.getServerName())) {
				DmsWebApplication.getProcessQueue().stop(server.getServerName());
			}
			DmsWebApplication.getProcessQueue().remove(server.getServerName());
		}
	}

	/**
	 * Sync removes the existing task first, so the start that follows takes its add branch and
	 * queues a new task whenever the removal dropped the old one.
	 */
	private void refreshSFTPServer(AjaxRequestTarget target, IVariablesImpl serverImpl) {
		removeSFTPServer(target, serverImpl);
		startSFTPServer(target, serverImpl);
	}

	/**
	 * The infobox starts hidden, and hidden components render no markup Ajax can replace. Handlers
	 * therefore re-render the always-visible wmcInfo wrapper after making the infobox visible.
	 */
	private void addInfobox() {

		wmcInfo= new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);

		add(wmcInfo);

		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}

	private void initParameters() {
		// Assumes the session's SFTP parameters are a StandardListParameters instance; otherwise
		// the cast throws.
		_thisParameters = (StandardListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.SFTP);

		// set last sort param if exists
		if (_thisParameters.getSortParam()!=null){
			_qtdp.setSort(_thisParameters.getSortParam());
		}
	}

	private void addModalDefault() {

		// Fixed 400 by 80 pixel dialog that cannot be resized and shows no unload confirmation.
		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(400); 
		modalDefault.setResizable(false);
		modalDefault.showUnloadConfirmation(false);

		AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onOk(AjaxRequestTarget target) {
				// The dialog closes and the provider is refreshed whether or not deletion
				// succeeded.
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
				// Cancel deselects only the visible page, so rows selected on other pages stay
				// selected.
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

}
