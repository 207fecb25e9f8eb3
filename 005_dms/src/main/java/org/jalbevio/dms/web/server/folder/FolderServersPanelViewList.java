/*
 * Shows the folder servers in a paged, sortable Wicket table with row checkboxes, a toolbar,
 * per-row start/stop/sync controls and a modal that confirms deletes. Rows come from
 * DPFolderServers through a DefaultDataTable. The checkbox models, the toolbar actions, the server
 * controls and the delete all share one selection set. Toolbar clicks and row controls both go
 * through processEvent, which picks the action by the event string. The current page and sort are
 * kept in session parameters, so they are restored when the panel is built again.
 */
package org.jalbevio.dms.web.server.folder;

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
import org.jalbevio.dms.dataprovider.config.DPFolderServers;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.FolderServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.processQueue.ProcessLaunchedEvent;
import org.jalbevio.dms.processQueue.folderServer.FolderServerTask;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.administration.AdministrationPage;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.htmlhelpers.LinkColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;
import org.jalbevio.dms.web.server.ServerControlPanel;

public class FolderServersPanelViewList extends Panel {

   /**
    * Passed as the class name into the DmsException info messages that deleteEntities logs for
    * each deleted server.
    */
   private static final String _className = "FolderServersPanelViewList";

   private static final long serialVersionUID = 1L;
   /**
    * CSS class set on every toolbar button.
    */
   private static final String toolbarCSS = "viewListToolbar";

   /**
    * Session-held list settings for the FOLDER parameter type. initParameters reads them, and
    * onPageChanged writes the page number and sort back, so a rebuilt panel reopens on the same
    * page with the same order.
    */
   private StandardListParameters _thisParameters;
   /**
    * Row source for the table. It is refreshed before every render and on the Refresh event, so
    * each table render shows current data.
    */
   private DPFolderServers _qtdp = new DPFolderServers();
   private DefaultDataTable<?, ?> _ddt;
   /**
    * The selection shared by the checkbox models, fselectAll, delete and start/stop. After a
    * successful delete, start or stop, this set is replaced rather than emptied, so a set returned
    * earlier by getSelection no longer tracks what is checked.
    */
   private Set<FolderServerImpl> _selectionList = new HashSet<FolderServerImpl>();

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
    * Confirmation dialog for deletes. It is configured and given its content in addModalDefault,
    * and opened only by the Delete event.
    */
   private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");

   /**
    * initParameters must run first, because the table's onPageChanged and setCurrentPage use
    * _thisParameters. addInfobox must run before any action that refreshes the infobox.
    */
   public FolderServersPanelViewList(String id) {
      super(id);
      initParameters();

      setOutputMarkupId(true);

      addInfobox();
      addModalDefault();

      _form = new Form<>("dataform");
      _form.setOutputMarkupId(true);
      add(_form);

      final List<IColumn<?, ?>> columns = new ArrayList<IColumn<?, ?>>();

      // The checkbox keeps no state of its own. Select, unselect and isSelected all go to
      // _selectionList, so a box shows as checked on any render where its row object is in the
      // set.
      columns.add(new CheckBoxColumn<FolderServerImpl>(Model.of("")) {
         private static final long serialVersionUID = 1L;

         @Override
         protected IModel<Boolean> newCheckBoxModel(final IModel<FolderServerImpl> rowModel) {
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
                  // Forwards the detach to the row model, so the row model is detached together
                  // with this checkbox model.
                  rowModel.detach();

               }
            };
         }
      });

      // Clicking a server name puts a FolderServerPanel in this panel's place, using the same
      // component id and passing this panel to it.
      columns.add(new LinkColumn(ResourceText.getModelText("colServerName", this), "serverName", "serverName") {
         private static final long serialVersionUID = 1L;

         @Override
         public void onClick(@SuppressWarnings("rawtypes") Item item, String componentId, @SuppressWarnings("rawtypes") IModel model) {
            FolderServerImpl fn = (FolderServerImpl) model.getObject();
            FolderServerPanel panel = new FolderServerPanel(FolderServersPanelViewList.this.getId(), fn, FolderServersPanelViewList.this);
            FolderServersPanelViewList.this.replaceWith(panel);
         }
      });

      // Plain text column. It shows serverFolder and sorts on the "serverFolder" property.
      columns.add(new PropertyColumn(ResourceText.getModelText("colServerFolder", this), "serverFolder", "serverFolder"));

      // Before the control is built, the row's serverActive flag is set from whether the process
      // queue reports a running task under the server name. The start, stop and sync callbacks
      // pass this row's server to processEvent, so they act on that one server and not on the
      // selection.
      columns.add(new AbstractColumn<IVariablesImpl, String>(new Model("")) {
         private static final long serialVersionUID = 1L;

         @Override
         public void populateItem(@SuppressWarnings("rawtypes") Item<ICellPopulator<IVariablesImpl>> item, String componentId, IModel<IVariablesImpl> rowModel) {
            FolderServerImpl fn = (FolderServerImpl) rowModel.getObject();
            if (DmsWebApplication.getProcessQueue().isRunning(fn.getServerName()))
               rowModel.getObject().setServerActive(true);
            else
               rowModel.getObject().setServerActive(false);

            ServerControlPanel serverControlPanel = new ServerControlPanel(componentId, rowModel.getObject()) {
               private static final long serialVersionUID = 1L;

               @Override
               protected void OnServerStart(AjaxRequestTarget target, IVariablesImpl serverImpl) {
                  processEvent("start", target, serverImpl);
               }

               @Override
               protected void OnServerStop(AjaxRequestTarget target, IVariablesImpl serverImpl) {
                  processEvent("stop", target, serverImpl);
               }

               @Override
               protected void OnServerSync(AjaxRequestTarget target, IVariablesImpl serverImpl) {
                  processEvent("sync", target, serverImpl);
               }

            };
            serverControlPanel.setOutputMarkupId(true);
            item.add(serverControlPanel);
         }
      });

      columns.add(new AbstractColumn<FolderServerImpl, String>(ResourceText.getModelText("colBeschreibung", this)) {
         private static final long serialVersionUID = 1L;

         @Override
         public void populateItem(@SuppressWarnings("rawtypes") Item<ICellPopulator<FolderServerImpl>> item, String componentId, IModel<FolderServerImpl> rowModel) {
            // Shows "NA" when the description is null or reading it throws. Longer text is cut to
            // its first 100 characters, so a 250-character description shows characters 0 to 99.
            String temp = "NA";
            try {
               if (rowModel.getObject().getDescription() != null) {
                  temp = rowModel.getObject().getDescription();
                  if (temp.length() > 100)
                     temp = temp.substring(0, 100);
               }
            } catch (Exception e) {
               /* Nicht behandlen */}
            Label lbl = new Label(componentId, temp);
            item.add(lbl);
         }
      });

      // Ten rows per page. On each page change, the new page index and the provider's current sort
      // are saved into the session parameters.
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
      // Reopens the page that was stored in the session.
      _ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());

      addToolBar();

      _form.add(_ddt);

      // The navigator sits outside the form, so the actions add it to the Ajax target separately
      // from _form.
      _dpn = new DmsPagingNavigator("navigation", _ddt, false, false, false, false);
      _dpn.setOutputMarkupId(true);
      add(_dpn);
   }

   @Override
   protected void onBeforeRender() {
      // The provider is refreshed and its size is queried before the children render, so the table
      // and navigator work from current rows.
      if (_qtdp != null) {
         _qtdp.refresh();
         _qtdp.size();
      }
      super.onBeforeRender();
   }

   /**
    * Checks each selected server in turn. It fails if any IMPORT_FOLDER_TO_IMPORT_PROCESS relation
    * uses the server. If the queue holds a task for the server, it fails unless that task is
    * stopped; otherwise it removes the task. It then deletes every entry in the server's variable
    * map by id and logs an info message with code 2000. The first failure throws and ends the
    * loop: servers already handled stay deleted, the selection is kept, and an error infobox is
    * shown. Only a full pass clears the selection.
    */
   private void deleteEntities(final AjaxRequestTarget target) {
      try {
         for (FolderServerImpl folderServer : _selectionList) {
            RelationFilterClass rfc = new RelationFilterClass();
            rfc.setIdrelation1(folderServer.getId());
            rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
            if (StaticLocators.getRelations().getNumberOfEntities(rfc) > 0)
               throw new Exception(ResourceText.getText("errServerUsed", this, folderServer.getServerFolder()));

            if (DmsWebApplication.getProcessQueue().hasTask(folderServer.getServerName())) {
               if (!DmsWebApplication.getProcessQueue().isStopped(folderServer.getServerName()))
                  throw new Exception(ResourceText.getText("errServerStarted", this, folderServer.getServerFolder()));
               else
                  DmsWebApplication.getProcessQueue().remove(folderServer.getServerName());
            }

            Set<String> keys = folderServer.getVariables().keySet();
            for (String key : keys)
               StaticLocators.getVariables().deleteEntityById(folderServer.getVariables().get(key).getId());

            DmsException dmsException = new DmsException(2000, "I", _className, "deleteEntities", ResourceText.getText("dmsInfoServerDeleted", this, folderServer.getServerName()), null,
                  folderServer);
            StaticLocators.getMessageHandler().createMessage(dmsException, _session);
         }

         // Nachdem alles ok war:
         _selectionList = new HashSet<FolderServerImpl>();
         infobox.refresh(target, ResourceText.getText("infServerDeleted", this), InfoboxPanel.INFOBOX_STATUS.success);
         infobox.setVisible(true);
         target.add(wmcInfo);
         target.add(_form);
      } catch (Exception e) {
         // TODO Exception richtig behandeln!
         infobox.refresh(target, ResourceText.getText("errServerDeleted", this) + "\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
         infobox.setVisible(true);
         target.add(wmcInfo);
      }
   }

   /**
    * Every button click goes to processEvent with a null server, so the toolbar's start and stop
    * act on the selection. The two user-defined buttons are given the lowercase event names
    * "start" and "stop", which the matching branches in processEvent test for.
    */
   private void addToolBar() {
      _toolBar = new Toolbar("toolbar") {
         private static final long serialVersionUID = 1L;

         @Override
         protected void OnButtonClick(String event, AjaxRequestTarget target) {
            processEvent(event, target, null);
         }
      };

      _btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
      _btAll.setAlternate(ResourceText.getText("tbAltAll", this));
      _toolBar.add(_btAll);

      // none
      _btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
      _btNone.setAlternate(ResourceText.getText("tbAltNone", this));
      _toolBar.add(_btNone);

      // add
      _btAdd = new ToolbarButton().setButtonType(ToolbarButtonType.ADD).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
      _btAdd.setAlternate(ResourceText.getText("tbAltAdd", this));
      _toolBar.add(_btAdd);

      // delete
      _btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
      _btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
      _toolBar.add(_btDelete);

      // refresh
      _btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
      _btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
      _toolBar.add(_btRefresh);

      // start
      _btStart = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
      _btStart.setUtf8Code("xf0d1");
      _btStart.setEventName("start");
      _btStart.setAlternate(ResourceText.getText("tbAltStart", this));
      _toolBar.add(_btStart);

      // stop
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
    * Returns the live set, not a copy, as it stands at the time of the call.
    */
   public Set<FolderServerImpl> getSelection() {
      return _selectionList;
   }

   /**
    * Checks or unchecks only the rows on the current page. The read offset is itemsPerPage times
    * currentPage. When there are fewer rows than fit on one page, the count is cut to the total:
    * with 4 servers and 10 per page this reads iterator(0, 4). With 25 servers on page index 2 it
    * reads iterator(20, 10).
    */
   private void fselectAll(boolean select) {
      long itemsPerPage = _ddt.getItemsPerPage();
      if (_qtdp.size() < itemsPerPage)
         itemsPerPage = _qtdp.size();
      long currentPage = _ddt.getCurrentPage();
      Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage * currentPage, itemsPerPage);
      while (iter.hasNext()) {
         FolderServerImpl ql = (FolderServerImpl) iter.next();
         if (select)
            _selectionList.add(ql);
         else
            _selectionList.remove(ql);
      }
   }

   /**
    * Picks the action by exact, case-sensitive event string. Unknown strings do nothing. Delete
    * only opens the confirmation dialog, and only when something is selected. Start, stop and sync
    * act when a row server is passed or the selection is not empty. With a row server, only that
    * server is handled.
    */
   private void processEvent(String event, AjaxRequestTarget target, IVariablesImpl serverImpl) {
      if (event.equals("All")) {
         fselectAll(true);
         target.add(_ddt);

      } else if (event.equals("None")) {
         fselectAll(false);
         target.add(_ddt);

      } else if (event.equals("Delete")) {
         if (_selectionList.size() > 0) {
            this.modalDefault.show(target);
         }

      } else if (event.equals("Refresh")) {
         this._qtdp.refresh();
         this._qtdp.size();
         target.add(_dpn);
         target.add(_ddt);

      } else if (event.equals("start")) {
         // Nur dann starten wenn das _selectionList nicht leer ist oder ein Server übergeben wurde.
         if (_selectionList.size() > 0 || serverImpl != null) {
            startServers(target, serverImpl);
         }
         target.add(_ddt);
         target.add(_dpn);

      } else if (event.equals("stop")) {
         // Nur dann stoppen wenn das _selectionList nicht leer ist, sicherheitshalber.
         if (_selectionList.size() > 0 || serverImpl != null) {
            stopServers(target, serverImpl);
         }
         target.add(_ddt);
         target.add(_dpn);

      } else if (event.equals("sync")) {
         // Nur dann synchronisieren wenn das _selectionList nicht leer ist, sicherheitshalber.
         if (_selectionList.size() > 0 || serverImpl != null) {
            refreshServer(target, serverImpl);
         }
         target.add(_ddt);
         target.add(_dpn);
         target.add(_form);

      } else if (event.equals("Add")) {
         // Leaves the list for the administration page, opened on the FOLDER tab with a reference
         // back to the current page.
         AdministrationPage ap = new AdministrationPage(getPage().getPageReference(), AdministrationTabedPanel.TabContent.FOLDER, true);
         setResponsePage(ap);
      }
   }

   /**
    * With no row server, every selected server is started. With a row server, only that one is
    * started, yet the selection is still cleared in both cases.
    */
   private void startServers(AjaxRequestTarget target, IVariablesImpl serverImpl) {
      if (serverImpl == null) {
         for (FolderServerImpl server : _selectionList) {
            startFolderServer(target, server);
         }
      } else
         startFolderServer(target, serverImpl);

      _selectionList = new HashSet<FolderServerImpl>();
      infobox.refresh(target, ResourceText.getText("infServerStarted", this), InfoboxPanel.INFOBOX_STATUS.success);
      infobox.setVisible(true);
      target.add(wmcInfo);
      target.add(_form);
   }

   /**
    * Follows the same pattern as startServers: it stops either the selection or the one row
    * server, then clears the selection and shows a success message.
    */
   private void stopServers(AjaxRequestTarget target, IVariablesImpl serverImpl) {
      if (serverImpl == null)
         for (FolderServerImpl server : _selectionList) {
            stopFolderServer(target, server);
         }
      else
         stopFolderServer(target, serverImpl);
      _selectionList = new HashSet<FolderServerImpl>();
      infobox.refresh(target, ResourceText.getText("infServerStopped", this), InfoboxPanel.INFOBOX_STATUS.success);
      infobox.setVisible(true);
      target.add(wmcInfo);
      target.add(_form);
   }

   /**
    * Finished tasks are pruned first, so a finished task does not count as existing and a new one
    * is queued. If there is no task, a FolderServerTask is added and a ProcessLaunchedEvent is
    * broadcast depth-first from the page. If a task exists but is not running, it is started. If
    * it is already running, nothing happens.
    */
   private void startFolderServer(AjaxRequestTarget target, IVariablesImpl serverImpl) {
      DmsWebApplication.getProcessQueue().pruneFinishedTasks();
      FolderServerImpl fn = (FolderServerImpl) serverImpl;
      if (!DmsWebApplication.getProcessQueue().hasTask(fn.getServerName())) {
         DmsWebApplication.getProcessQueue().add(new FolderServerTask(fn));
         getPage().send(getPage(), Broadcast.DEPTH, new ProcessLaunchedEvent(target));
      } else if (!DmsWebApplication.getProcessQueue().isRunning(fn.getServerName())) {
         DmsWebApplication.getProcessQueue().start(fn.getServerName());
      }
   }

   /**
    * Stops a server only when its task exists and is running. Otherwise the call does nothing.
    */
   private void stopFolderServer(AjaxRequestTarget target, IVariablesImpl serverImpl) {
      DmsWebApplication.getProcessQueue().pruneFinishedTasks();
      FolderServerImpl fn = (FolderServerImpl) serverImpl;
      if (DmsWebApplication.getProcessQueue().hasTask(fn.getServerName()))
         if (DmsWebApplication.getProcessQueue().isRunning(fn.getServerName()))
            DmsWebApplication.getProcessQueue().stop(fn.getServerName());
   }

   /**
    * Stops a running task before removing it. A server with no task is left as it is.
    */
   private void removeFolderServer(AjaxRequestTarget target, IVariablesImpl serverImpl) {
      DmsWebApplication.getProcessQueue().pruneFinishedTasks();
      FolderServerImpl fn = (FolderServerImpl) serverImpl;
      if (DmsWebApplication.getProcessQueue().hasTask(fn.getServerName())) {
         if (DmsWebApplication.getProcessQueue().isRunning(fn.getServerName()))
            DmsWebApplication.getProcessQueue().stop(fn.getServerName());
         DmsWebApplication.getProcessQueue().remove(fn.getServerName());
      }
   }

   /**
    * Removing first means hasTask is false inside startFolderServer. A sync therefore always
    * queues a new FolderServerTask built from the current server object and broadcasts the launch
    * event.
    */
   private void refreshServer(AjaxRequestTarget target, IVariablesImpl serverImpl) {
      removeFolderServer(target, serverImpl);
      startFolderServer(target, serverImpl);
   }

   /**
    * The infobox starts hidden. Since a hidden component renders no markup, the actions add the
    * always-rendered wmcInfo container to the Ajax target so the box can appear.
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
    * Casts the session's FOLDER entry to StandardListParameters. A stored sort is applied to the
    * provider only when it is not null; otherwise the provider keeps its own sort.
    */
   private void initParameters() {
      _thisParameters = (StandardListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.FOLDER);
      if (_thisParameters.getSortParam() != null)
         _qtdp.setSort(_thisParameters.getSortParam());
   }

   /**
    * Fixed 400 by 80 pixel dialog that cannot be resized. OK deletes the selection, closes the
    * dialog, reloads the provider and re-renders the navigator, table and form. Cancel unchecks
    * only the rows on the current page, so servers checked on other pages stay selected.
    */
   private void addModalDefault() {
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
            FolderServersPanelViewList.this.deleteEntities(target);
            FolderServersPanelViewList.this.modalDefault.close(target);
            FolderServersPanelViewList.this._qtdp.refresh();
            FolderServersPanelViewList.this._qtdp.size();
            target.add(FolderServersPanelViewList.this._dpn);
            target.add(FolderServersPanelViewList.this._ddt);
            target.add(FolderServersPanelViewList.this._form);
         }

         @Override
         public void onCancel(AjaxRequestTarget target) {
            FolderServersPanelViewList.this.modalDefault.close(target);
            FolderServersPanelViewList.this.fselectAll(false);
            target.add(FolderServersPanelViewList.this._dpn);
            target.add(FolderServersPanelViewList.this._form);
         }
      };
      _amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
      _amdp.setModalText(ResourceText.getText("titDialogDelete", this));
      modalDefault.setContent(_amdp);
      add(modalDefault);
   }

}
