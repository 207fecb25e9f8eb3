/*
 * Shows the stored FTP server configurations as a paged, sortable Wicket table with row
 * checkboxes, a toolbar and a start/stop/sync control in each row. Toolbar clicks and row-control
 * callbacks both go to processEvent, which picks the action from the event string. The checkbox
 * models, fselectAll and the delete, start and stop actions all share the mutable _selectionList.
 * Server processes are looked up in the application process queue by server name. The current page
 * and sort are saved in session parameters, so initParameters must run before the table is built.
 */
package org.jalbevio.dms.web.server.ftp;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Component;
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
import org.jalbevio.dms.dataprovider.config.DPFtpServers;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.FTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.processQueue.ProcessLaunchedEvent;
import org.jalbevio.dms.processQueue.ftpServer.FTPServerTask;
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
 * The panel replaces itself with an editor when a server name is clicked, and it leaves the page
 * when "Add" is chosen.
 */
public class FTPServersPanelViewList extends Panel 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Passed as the source class name in the DmsException info messages raised on delete.
	 */
	private static final String _className = "FTPServersPanelViewList";
	
	private static final String toolbarCSS = "viewListToolbar";
	/**
	 * Session-held list state for the FTP list. The constructor reads the page number from it, and
	 * onPageChanged writes the page and sort back.
	 */
	private StandardListParameters _thisParameters;
	/**
	 * One provider instance serves the table, fselectAll and every refresh, so calling refresh
	 * here changes what the table shows.
	 */
	private DPFtpServers _qtdp = new DPFtpServers();
	private DefaultDataTable<?,?> _ddt; // The data tabel
	/**
	 * The HashSet compares entries through FTPServerImpl equals/hashCode. Actions replace the set
	 * with a new one rather than clearing it; the checkbox models read the field on each call, so
	 * they see the new set.
	 */
	private Set<FTPServerImpl> _selectionList = new HashSet<FTPServerImpl>(); // Parts which are seleted
	private Toolbar _toolBar;					// The Toolbar
	private ToolbarButton _btAll;	// Select all entities
	private ToolbarButton _btNone;	// Select none entities
	private ToolbarButton _btRefresh;
	private ToolbarButton _btAdd;	   // Add a ftp server
	private ToolbarButton _btDelete;  //  Delete ftp server(s)
	private ToolbarButton _btStart; // Start ftp server(s)
	private ToolbarButton _btStop;	// Stop ftp server(s)
	private Form<?> _form;
	
	/**
	 * The session is fetched once, when the panel is constructed, and reused for parameters and
	 * messages.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	private DmsPagingNavigator _dpn;
	
	 /**
	  * The delete confirmation dialog, configured and added in addModalDefault.
	  */
	 private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");
	
	/**
	 * The provider is refreshed before every render, so rows added or removed elsewhere show up
	 * without a Refresh click. A null provider is rebuilt here before refreshing.
	 */
	@Override
	protected void onBeforeRender() 
	{
	   if(_qtdp != null)
	   {
	      _qtdp.refresh();
	      _qtdp.size();
	   }
	   else
	   {
	      _qtdp = new DPFtpServers();
	      _qtdp.refresh();
	      _qtdp.size();
	   }
	   super.onBeforeRender();
	}
	
	// -----------------------------------------------
	public FTPServersPanelViewList(String id) 
	{
		// Order matters: initParameters loads the session state and sort that the table setup
		// below reads. The infobox and modal must exist before any event handler can use them.
		super(id);
		initParameters();
		setOutputMarkupId(true);
		addInfobox();
		addModalDefault();
		// Add form for ajax refreshing
		this._form = new Form<Object>("dataform");
		this._form.setOutputMarkupId(true);
		this.add(_form);
		// Build the columns for the data table
		List<IColumn<?,?>> columns = new ArrayList<IColumn<?,?>>();
		// Checked state lives in the panel-wide selection set, not in the row. Ticks therefore
		// survive paging, and delete, start and stop act on exactly this set.
		columns.add(new CheckBoxColumn<FTPServerImpl>(Model.of("")) {
			private static final long serialVersionUID = 1L;

			@Override
			protected IModel<Boolean> newCheckBoxModel( final IModel<FTPServerImpl> rowModel) {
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

					// Only the wrapped row model holds detachable state, so detaching is forwarded
					// to it.
					@Override
					public void detach() {
						rowModel.detach();
					}
				};
			}
		});
		// Clicking a server name swaps this whole panel for an FTPServerPanel with the same
		// component id, so the editor takes this panel's place in the markup. This panel is passed
		// to the editor as an argument.
		columns.add(new LinkColumn(ResourceText.getModelText("colServerName",this),"serverName","serverName"){
		   private static final long serialVersionUID = 1L;
		   
		   @Override
		   public void onClick(Item item,String componentId,IModel model)
		   {
		      FTPServerImpl server = (FTPServerImpl)model.getObject();
		      FTPServerPanel panel = new FTPServerPanel(FTPServersPanelViewList.this.getId(),server,FTPServersPanelViewList.this);
		      FTPServersPanelViewList.this.replaceWith(panel);
		   }
		});
		columns.add(new PropertyColumn(ResourceText.getModelText("colServerFolder",this),"serverFolder","serverFolder"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colServerPort",this),"serverPort","serverPort"));
		// Each time the cell is populated, the row's serverActive flag is set from the process
		// queue's isRunning for that server name. The ServerControlPanel built next therefore
		// shows the live state.
		columns.add(new AbstractColumn<IVariablesImpl,String>(new Model("")){
            
            private static final long serialVersionUID = 1L;
            public void populateItem(Item<ICellPopulator<IVariablesImpl>> item,
                  String componentId,
                  final IModel<IVariablesImpl> rowModel)
           {
               FTPServerImpl server = (FTPServerImpl)rowModel.getObject();
               if(DmsWebApplication.getProcessQueue().isRunning(server.getServerName()))
                  rowModel.getObject().setServerActive(true);
               else
                  rowModel.getObject().setServerActive(false);
               // The row callbacks pass the row's own server as serverImpl. processEvent then acts
               // on that single server instead of the checkbox selection.
               ServerControlPanel serverControlPanel = new ServerControlPanel(componentId,rowModel.getObject()){
                  
                  private static final long serialVersionUID = 1L;
                  @Override
                  protected void OnServerStart(AjaxRequestTarget target, IVariablesImpl ftpServerHelper) 
                  {                              
                     FTPServersPanelViewList.this.processEvent("start",target,ftpServerHelper);
                  }
                  
                  @Override
                  protected void OnServerStop(AjaxRequestTarget target, IVariablesImpl ftpServerHelper) 
                  {
                    FTPServersPanelViewList.this.processEvent("stop",target,ftpServerHelper);
                  }
                  
                  @Override
                  protected void OnServerSync(AjaxRequestTarget target,IVariablesImpl ftpServerHelper) 
                  {
                    FTPServersPanelViewList.this.processEvent("sync",target,ftpServerHelper);
                  }
               };
               serverControlPanel.setOutputMarkupId(true);
               item.add(serverControlPanel);       
           }
     });   
		// Shows the description cut to its first 100 characters. For example, a 150-character text
		// shows characters 0 to 99. A null description, or any exception while reading it, leaves
		// the cell showing "NA".
		columns.add(new AbstractColumn<FTPServerImpl,String>(ResourceText.getModelText("colBeschreibung",this)){
            
            private static final long serialVersionUID = 1L;
            public void populateItem(Item<ICellPopulator<FTPServerImpl>> item,
                  String componentId,
                  final IModel<FTPServerImpl> rowModel)
           {
              String temp = "NA";
              try{
                 if(rowModel.getObject().getDescription() != null)
                 {
                   temp = rowModel.getObject().getDescription();
                   if(temp.length() > 100)
                   {
                     temp = temp.substring(0 , 100);
                   }
                 }
              }
              catch (Exception e){}
           
              Label lbl = new Label(componentId, temp);
              item.add(lbl);
            
           }
      });
		// Build the data table
		this._ddt = new DefaultDataTable("datatable", columns,this._qtdp, 10){
	      private static final long serialVersionUID = 1L;
	      
	      @Override
	      protected void onPageChanged()
	      {
	         super.onPageChanged();
	         _thisParameters.setCurrentPageNumber(_ddt.getCurrentPage());
            _thisParameters.setSortParam(_qtdp.getSort());
	      }
	    };
		this._ddt.setOutputMarkupId(true);
		// Restores the page the user last viewed from the session.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());
		this.addToolBar(); 
		this._form.add(_ddt);
		// The navigator sits outside the form, so handlers that change the row count add _dpn to
		// the target separately.
		this._dpn = new DmsPagingNavigator("navigation",_ddt,false,false,false,false);
		this._dpn.setOutputMarkupId(true);
		this.add(_dpn);
	}
	
	/**
	 * For each selected server, in no fixed order: reject it if a relation of type
	 * IMPORT_FOLDER_TO_IMPORT_PROCESS uses its id as idrelation1. Reject it if it has a queued
	 * task that is not stopped, otherwise remove that task. Then delete each of its variable
	 * entities by id and post an info message with code 2000. The first rejection throws and jumps
	 * to the catch block. Servers already handled in the loop stay deleted, and the selection is
	 * left unchanged.
	 */
	private void deleteEntities(AjaxRequestTarget target)
	{
			try
			{
				for(FTPServerImpl ftpServer:_selectionList)
				{
					RelationFilterClass relationFilter = new RelationFilterClass();
					relationFilter.setIdrelation1(ftpServer.getId());
					relationFilter.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
      				if(StaticLocators.getRelations().getNumberOfEntities(relationFilter) > 0)
      					throw new Exception(ResourceText.getText("errServerUsed", this, ftpServer.getServerName()));
      				if(DmsWebApplication.getProcessQueue().hasTask(ftpServer.getServerName()))
      				{
      				  if(!DmsWebApplication.getProcessQueue().isStopped(ftpServer.getServerName()))
      				  {
      				    throw new Exception(ResourceText.getText("errServerStarted",this,ftpServer.getServerName()));
      				  }
      				  DmsWebApplication.getProcessQueue().remove(ftpServer.getServerName());
      				}
      				Set<String> keys = ftpServer.getVariables().keySet();
      				for(String key : keys)
      				{
      				  StaticLocators.getVariables().deleteEntityById(ftpServer.getVariables().get(key).getId());
      				}
      				DmsException dmsException = new DmsException(2000,"I",_className,"deleteEntities",ResourceText.getText("dmsInfoServerDeleted", this,ftpServer.getServerName()),null,ftpServer);
   				   StaticLocators.getMessageHandler().createMessage(dmsException,_session);
				}
				// Only on full success is the selection replaced with an empty set and a success
				// message shown.
				_selectionList = new HashSet<FTPServerImpl>();
				infobox.refresh(target, ResourceText.getText("infServerDeleted",this),InfoboxPanel.INFOBOX_STATUS.success);
			   infobox.setVisible(true);
			   target.add(wmcInfo);
				target.add(_form);
			}
			catch(Exception e)
			{
			   // The error text shown is the localized message followed by the exception's
			   // toString. Only the info container is re-rendered.
			   infobox.refresh(target, ResourceText.getText("errServerDeleted",this)+"\n"+e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
	         infobox.setVisible(true);
	         target.add(wmcInfo);
			}
	}
	
	private void addToolBar() 
	{
		// Every toolbar click goes to processEvent with a null server. For start and stop this
		// means "act on the checkbox selection".
		this._toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				FTPServersPanelViewList.this.processEvent(event, target,null);
				
			}
		};
		// All button
		this._btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		this._btAll.setAlternate(ResourceText.getText("tbAltAll", this));
		this._toolBar.add(_btAll);
		// None button
		this._btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		this._btNone.setAlternate(ResourceText.getText("tbAltNone", this));
		this._toolBar.add(this._btNone);
		this._btAdd = new ToolbarButton().setButtonType(ToolbarButtonType.ADD)
				.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		this._btAdd.setAlternate(ResourceText.getText("tbAltAdd", this));
		this._toolBar.add(_btAdd);
		this._btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE)
				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		this._btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
		this._toolBar.add(_btDelete);
		this._btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH)
				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		this._btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
		this._toolBar.add(_btRefresh);    
		// Start button
		this._btStart = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		this._btStart.setUtf8Code("xf0d1");
		this._btStart.setEventName("start");
		this._btStart.setAlternate(ResourceText.getText("tbAltStart",this));
		this._toolBar.add(_btStart);	

		// Stop button
		this._btStop = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		this._btStop.setUtf8Code("xef71");
		this._btStop.setEventName("stop");
		this._btStop.setAlternate(ResourceText.getText("tbAltStop", this));
		this._toolBar.add(_btStop);	
		
		this._toolBar.setOutputMarkupId(true);
		this._toolBar.setViewState(ToolbarState.STATE_VIEW);
		this.add(_toolBar);
	}

	/**
	 * Returns the live set, not a copy. A caller holding it keeps the old set once an action
	 * replaces _selectionList.
	 */
	public Set<FTPServerImpl> getSelection() {
		return this._selectionList;
	}

	/**
	 * Only rows on the current page are added or removed. The offset is itemsPerPage times the
	 * zero-based current page. For example, 10 per page on page 2 reads rows 20 to 29. With fewer
	 * servers than one page, for example 4, the count is reduced to 4; only page 0 exists then, so
	 * the offset is 0.
	 */
	private void fselectAll(boolean select) {
		Iterator<?> iter;
		long itemsPerPage = this._ddt.getItemsPerPage();
		if (this._qtdp.size()<itemsPerPage)
			itemsPerPage = this._qtdp.size();
		long currentPage = this._ddt.getCurrentPage();
		iter = this._ddt.getDataProvider().iterator(itemsPerPage*currentPage, itemsPerPage);
		while (iter.hasNext()) {
			FTPServerImpl entity = (FTPServerImpl) iter.next();
			if (select)
				_selectionList.add(entity);
			else
				_selectionList.remove(entity);
		}
	}
	
	/**
	 * Dispatches on an exact, case-sensitive match of the event name, and unknown names are
	 * ignored. "Delete" only opens the confirmation dialog, and only when something is selected;
	 * the deletion itself runs from the dialog's OK handler.
	 */
	private void processEvent(String event, AjaxRequestTarget target,IVariablesImpl serverImpl)
	{
		if (event.equals("All"))
		{
			this.fselectAll(true);
			target.add(this._ddt);
		} 
		else if (event.equals("None")) 
		{
			this.fselectAll(false);
			target.add(this._ddt);
		} 
		else if (event.equals("Delete")) {
			if (this._selectionList.size() > 0) 
			{
				 modalDefault.show(target);
			}
		} 
		else if(event.equals("Refresh")){
		 _qtdp.refresh();
		 _qtdp.size();
		  target.add(_dpn);
		  target.add(_ddt);
		}
		else if(event.equals("start"))
		{
		  // Start runs when either checkboxes are ticked or a row server was passed. The table and
		  // navigator are re-rendered in every case.
		  if(_selectionList.size() > 0 || serverImpl != null)
		  {
		    this.startFTPServers(target, serverImpl);
		  }
		  target.add(_ddt);
		  target.add(_dpn);
		}
		else if(event.equals("stop"))
		{
		  if(_selectionList.size() > 0 || serverImpl != null)
        {
          this.stopFTPServers(target, serverImpl);
        }
        target.add(_ddt);
        target.add(_dpn);
		}
		else if(event.equals("sync"))
		{
		  if(_selectionList.size() > 0 || serverImpl != null)
        {
		    // Sync is only sent by the row controls, so it acts on the passed row server and never
		    // on the selection.
		    syncFTPServer(target,serverImpl);
        }
        target.add(_ddt);
        target.add(_dpn);
        target.add(_form);
		}
		else if(event.equals("Add"))
		{
       // Leaves this panel for the administration page on its FTP tab. A reference to the current
       // page is passed to it.
       AdministrationPage adminPage = new AdministrationPage(this.getPage().getPageReference(),AdministrationTabedPanel.TabContent.FTP,true);
       setResponsePage(adminPage);
      }
	}
	
	/**
	 * A null server starts every selected server; otherwise only the given one is started. The
	 * selection is emptied in both cases.
	 */
	private void startFTPServers(AjaxRequestTarget target,IVariablesImpl ftpServerHelper)
   {
     if(ftpServerHelper == null)
     {
	     for(FTPServerImpl ftpServer:_selectionList)
	     {
	       startFTPServer(target,ftpServer);
	     }
     }
     else
     {
       startFTPServer(target,ftpServerHelper);
     }
     this._selectionList = new HashSet<FTPServerImpl>();
     infobox.refresh(target, ResourceText.getText("infServerStarted",this),InfoboxPanel.INFOBOX_STATUS.success);
     infobox.setVisible(true);
     target.add(wmcInfo);
     target.add(_form);
     
   }
	
	/**
	 * Mirrors startFTPServers: a null server means the whole selection, and the selection is
	 * emptied afterwards.
	 */
	private void stopFTPServers(AjaxRequestTarget target,IVariablesImpl ftpServerHelper)
   {
     if(ftpServerHelper == null)
     {
       for(FTPServerImpl ftpServer:_selectionList)
       {
         stopFTPServer(target,ftpServer);
       }
     }
     else
     {
       stopFTPServer(target,ftpServerHelper);
     }
     this._selectionList = new HashSet<FTPServerImpl>();
     infobox.refresh(target, ResourceText.getText("infServerStopped",this),InfoboxPanel.INFOBOX_STATUS.success);
     infobox.setVisible(true);
     target.add(wmcInfo);
     target.add(_form);
     
   }
	/**
	 * Finished tasks are pruned first. With no task under the server name, a new FTPServerTask is
	 * queued and a ProcessLaunchedEvent is broadcast depth-first through the page. With a task
	 * that is not running, that task is started by name without a broadcast. A running task is
	 * left alone.
	 */
	private void startFTPServer(AjaxRequestTarget target, IVariablesImpl ftpServerHelper)
   {
     DmsWebApplication.getProcessQueue().pruneFinishedTasks();
     FTPServerImpl server = (FTPServerImpl)ftpServerHelper;
     if(!DmsWebApplication.getProcessQueue().hasTask(server.getServerName()))
     {
       DmsWebApplication.getProcessQueue().add(new FTPServerTask((FTPServerImpl) ftpServerHelper));
       getPage().send(getPage(),Broadcast.DEPTH,new ProcessLaunchedEvent(target));
     }
     else
     {
        if(!DmsWebApplication.getProcessQueue().isRunning(server.getServerName()))
        {
          DmsWebApplication.getProcessQueue().start(server.getServerName());
        }
     }
   }
   
   /**
    * Stops and broadcasts only when a task exists and is running. A missing or already idle task
    * is a silent no-op.
    */
   private void stopFTPServer(AjaxRequestTarget target, IVariablesImpl ftpServerHelper)
   {
     DmsWebApplication.getProcessQueue().pruneFinishedTasks();
     FTPServerImpl server = (FTPServerImpl)ftpServerHelper;
     if(DmsWebApplication.getProcessQueue().hasTask(server.getServerName()) && DmsWebApplication.getProcessQueue().isRunning(server.getServerName()))
     {
       DmsWebApplication.getProcessQueue().stop(server.getServerName());
       getPage().send(getPage(),Broadcast.DEPTH, new ProcessLaunchedEvent(target));
     }
   }
   
   /**
    * A running task is stopped before it is removed from the queue, and the broadcast is sent only
    * if a task existed.
    */
   private void removeFTPServer(AjaxRequestTarget target, IVariablesImpl ftpServerHelper)
   {
     DmsWebApplication.getProcessQueue().pruneFinishedTasks();
     FTPServerImpl server = (FTPServerImpl)ftpServerHelper;
     if(DmsWebApplication.getProcessQueue().hasTask(server.getServerName()))
     {
       if(DmsWebApplication.getProcessQueue().isRunning(server.getServerName()))
       {
         DmsWebApplication.getProcessQueue().stop(server.getServerName());
       }
       DmsWebApplication.getProcessQueue().remove(server.getServerName());
       getPage().send(getPage(),Broadcast.DEPTH, new ProcessLaunchedEvent(target));
     }
   }
   
   /**
    * Remove must come before start. Once the old task is gone, startFTPServer finds no task under
    * the name and queues a fresh FTPServerTask built from this server object.
    */
   private void syncFTPServer(AjaxRequestTarget target, IVariablesImpl ftpServerHelper)
   {
     FTPServerImpl server = (FTPServerImpl)ftpServerHelper;
     removeFTPServer(target,server);
     startFTPServer(target, server);
     infobox.refresh(target, ResourceText.getText("infServerSynced",this),InfoboxPanel.INFOBOX_STATUS.success);
     infobox.setVisible(true);
     target.add(wmcInfo);
     target.add(_form);
   }
   
   /**
    * The infobox starts hidden. A hidden component renders no markup for Ajax to replace, so
    * handlers re-render the always-present wmcInfo container instead of the infobox itself.
    */
   private void addInfobox()
   {
      wmcInfo = new WebMarkupContainer("info");
      wmcInfo.setOutputMarkupId(true);
      this.add(wmcInfo);

      infobox = new InfoboxPanel("infobox");
      infobox.setVisible(false);
      infobox.setOutputMarkupId(true);
      wmcInfo.add(infobox);
   }
   
   
   /**
    * Takes the FTP list parameters from the session, cast to StandardListParameters. A saved sort
    * is copied onto the provider; a null sort leaves the provider's own default.
    */
   private void initParameters()
	{
	  this._thisParameters = (StandardListParameters)this._session.getSessionParameters().getParametersByType(SessionParameterTypes.FTP);
	  
	  // Sort definition
     if(_thisParameters.getSortParam() != null)
     {
        _qtdp.setSort(_thisParameters.getSortParam());
     }
	}
   
   /**
    * Builds a fixed 400x80 px, non-resizable delete confirmation with no unload prompt.
    */
   private void addModalDefault()
   {
     modalDefault.setAutoSize(false);
     modalDefault.setHeightUnit("px");
     modalDefault.setInitialHeight(80);
     modalDefault.setInitialWidth(400);
     modalDefault.setResizable(false);
     modalDefault.showUnloadConfirmation(false);  
     AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault){

       private static final long serialVersionUID = 1L;

       @Override
       public void onOk(AjaxRequestTarget target) 
       {
         // After deleting, the provider is refreshed and the navigator, table and form are
         // re-rendered, so the page count reflects the removed rows.
         FTPServersPanelViewList.this.deleteEntities(target);
         modalDefault.close(target);
         _qtdp.refresh();
         _qtdp.size();
         target.add(_dpn);
         target.add(_ddt);
         target.add(_form);   
       }

       @Override
       public void onCancel(AjaxRequestTarget target) 
       {
         modalDefault.close(target);
         // Cancel unticks only the rows on the current page; ticks on other pages stay in the
         // selection.
         fselectAll(false);
         target.add(_dpn);
         target.add(_form);   				
       }
     };
     _amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
     _amdp.setModalText(ResourceText.getText("titDialogDelete",this));
     modalDefault.setContent(_amdp);
     this.add(modalDefault); 
   }
}
