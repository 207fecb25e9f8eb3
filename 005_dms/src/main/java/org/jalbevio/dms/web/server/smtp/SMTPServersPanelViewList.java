/*
 * Shows the configured SMTP servers in a paged, sortable Wicket table and lets the user select,
 * add, delete, start, stop and resync them. Rows come from a DPSmtpServers provider. Ticked rows
 * go into one shared HashSet that the checkbox models, the toolbar actions, start/stop and the
 * delete dialog all read and reset. Toolbar buttons and the per-row ServerControlPanel both route
 * through processEvent. Server tasks are looked up in the application's process queue by server
 * name, and the current page and sort are kept in the session's SMTP list parameters.
 */
package org.jalbevio.dms.web.server.smtp;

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
import org.jalbevio.dms.dataprovider.config.DPSmtpServers;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.SmtpServerImpl;
import org.jalbevio.dms.processQueue.ProcessLaunchedEvent;
import org.jalbevio.dms.processQueue.smtpServer.SMTPServerTask;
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
 * Panel that owns the table, toolbar, paging navigator, infobox and delete-confirmation modal for
 * the SMTP server list.
 */
public class SMTPServersPanelViewList extends Panel {

	/**
	 * Passed as the source class name when the deletion info message is created.
	 */
	private static final String	_className			= "SMTPServersPanelViewList";
	private static final long	serialVersionUID	= 1L;

	private static final String	toolbarCSS			= "viewListToolbar";

	/**
	 * Session-held list state for the SMTP list. The constructor restores page and sort from it,
	 * and onPageChanged writes them back.
	 */
	private StandardListParameters _thisParameters;
	private DPSmtpServers _qtdp = new DPSmtpServers();
	private DefaultDataTable<?, ?> _ddt;
	/**
	 * Holds the selected rows across pages and re-renders. Because it is a HashSet, select,
	 * isSelected and removal depend on SmtpServerImpl's equals and hashCode. Start, stop and
	 * delete replace it with a new set rather than clearing it.
	 */
	private Set<SmtpServerImpl> _selectionList = new HashSet<>();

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
	 * Delete confirmation dialog, opened by the Delete toolbar event and configured in
	 * addModalDefault.
	 */
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");

	@Override
	protected void onBeforeRender() {
		// Reloads the provider before every render so the table and navigator reflect the current
		// server list, not rows cached from an earlier request.
		if (_qtdp!=null) {
			_qtdp.refresh();
			_qtdp.size();
		}
		super.onBeforeRender();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public SMTPServersPanelViewList(final String id) {
		super(id);

		// Must run before the table is built: it applies the saved sort to _qtdp, and
		// _thisParameters is read again when the starting page is restored.
		initParameters();

		setOutputMarkupId(true);
		addInfobox();

		addModalDefault();

		_form = new Form<>("dataform");
		_form.setOutputMarkupId(true);
		add(_form);

		List<IColumn<?, ?>> columns = new ArrayList<>();
		// The checkbox state lives only in _selectionList, not in the rows. A tick therefore
		// survives paging and provider refreshes, as long as the reloaded row object is equal to
		// the stored one.
		columns.add(new CheckBoxColumn<SmtpServerImpl>(Model.of("")) {
			private static final long serialVersionUID = 1L;

			@Override
			protected IModel<Boolean> newCheckBoxModel(final IModel<SmtpServerImpl> rowModel) {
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
						rowModel.detach();
					}
				};
			}
		});

		// Clicking the server name swaps this whole panel for an SMTPServerPanel under the same
		// component id. The detail panel receives this instance, so it can hand control back to
		// the list.
		columns.add(new LinkColumn(ResourceText.getModelText("colServerName", this), "serverName", "serverName") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(final Item item, final String componentId, final IModel model) {
				SmtpServerImpl fn = (SmtpServerImpl) model.getObject();
				SMTPServerPanel panel = new SMTPServerPanel(SMTPServersPanelViewList.this.getId(), fn,
						SMTPServersPanelViewList.this);
				SMTPServersPanelViewList.this.replaceWith(panel);
			}
		});

		columns.add(new PropertyColumn(ResourceText.getModelText("colServerFolder", this), "serverFolder",
				"serverFolder"));

		columns.add(new PropertyColumn(ResourceText.getModelText("colFrom", this), "From", "From"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colServerPort", this), "serverPort", "serverPort"));

		// Status and control column. At render time it copies the queue's running state into the
		// row's serverActive flag, so the ServerControlPanel reflects the queue rather than a
		// stored value. Each row callback passes its own server to processEvent, so only that
		// server is acted on, not the selection.
		columns.add(new AbstractColumn<IVariablesImpl, String>(new Model<String>("")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(final Item<ICellPopulator<IVariablesImpl>> item,
					final String componentId, final IModel<IVariablesImpl> rowModel) {
				SmtpServerImpl fn = (SmtpServerImpl) rowModel.getObject();
				if (DmsWebApplication.getProcessQueue().isRunning(fn.getServerName())) {
					rowModel.getObject().setServerActive(true);
				} else {
					rowModel.getObject().setServerActive(false);
				}
				ServerControlPanel serverControlPanel = new ServerControlPanel(componentId, rowModel.getObject()) {
					private static final long serialVersionUID = 1L;

					@Override
					protected void OnServerStart(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {
						processEvent("start", target, serverImpl);
					}

					@Override
					protected void OnServerStop(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {
						processEvent("stop", target, serverImpl);
					}

					@Override
					protected void OnServerSync(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {
						processEvent("sync", target, serverImpl);
					}
				};
				serverControlPanel.setOutputMarkupId(true);
				item.add(serverControlPanel);
			}
		});
	
		// Description column, showing at most the first 100 characters. For example, a
		// 250-character description shows characters 0 to 99. A null description, or any exception
		// while reading it, leaves the text "NA".
		columns.add(new AbstractColumn<SmtpServerImpl, String>(ResourceText.getModelText("colBeschreibung", this)) {
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(final Item<ICellPopulator<SmtpServerImpl>> item, final String componentId,
					final IModel<SmtpServerImpl> rowModel) {
				String temp = "NA";
				try {
					if (rowModel.getObject().getDescription() != null) {
						temp = rowModel.getObject().getDescription();
						if (temp.length()>100) {
							temp=temp.substring(0, 100);
						}
					}
				} catch (Exception e) {
				}

				Label lbl = new Label(componentId, temp);
				item.add(lbl);
			}
		});


		// Shows 10 rows per page. On each page change the new page index and the provider's
		// current sort are saved to the session parameters, so reopening the list returns to the
		// same place.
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
		// Restores the page saved in the session. This relies on initParameters having already set
		// _thisParameters.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());

		// The toolbar is added to the panel itself, not to _form, so re-rendering the form leaves
		// it untouched.
		addToolBar();

		_form.add(_ddt);

		_dpn = new DmsPagingNavigator("navigation", _ddt, false, false, false, false);
		_dpn.setOutputMarkupId(true);
		add(_dpn);
	}

	/**
	 * Deletes every selected server in turn. A server still linked by an
	 * IMPORT_FOLDER_TO_IMPORT_PROCESS relation aborts the whole loop, as does one whose queue task
	 * is not stopped. Servers handled before the failing one stay deleted, and the selection is
	 * not reset on failure.
	 */
	private void deleteEntities(final AjaxRequestTarget target) {
		try {
			for (SmtpServerImpl smtpServer : _selectionList) {

				RelationFilterClass rfc = new RelationFilterClass();
				rfc.setIdrelation1(smtpServer.getId());
				rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);

				if (StaticLocators.getRelations().getNumberOfEntities(rfc) > 0) {
					throw new Exception(ResourceText.getText("errServerUsed", this, smtpServer.getServerName()));
				}

				// A queued task is removed only when it is already stopped. A running or otherwise
				// active task makes the deletion fail with errServerStarted.
				if (DmsWebApplication.getProcessQueue().hasTask(smtpServer.getServerName())) {
					if (DmsWebApplication.getProcessQueue().isStopped(smtpServer.getServerName())) {
						DmsWebApplication.getProcessQueue().remove(smtpServer.getServerName());
					} else {
						throw new Exception(ResourceText.getText("errServerStarted", this, smtpServer.getServerName()));
					}
				}

				// Each entry in the server's variable map is deleted by its entity id, one call
				// per key.
				Set<String> keys = smtpServer.getVariables().keySet();
				for (String key : keys) {
					StaticLocators.getVariables()
							.deleteEntityById(smtpServer.getVariables().get(key).getId());
				}

				// Logs an info message that carries the deleted server object, through the
				// application message handler for the current session.
				DmsException dmsException = new DmsException(2000, "I", _className, "deleteEntities",
						ResourceText.getText("dmsInfoServerDeleted", this, smtpServer.getServerName()), null,
						smtpServer);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			}

			// Reached only when every selected server was processed without an exception.
			_selectionList = new HashSet<>();

			infobox.refresh(target, ResourceText.getText("infServerDeleted", this), InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
			target.add(wmcInfo);
			target.add(_form);

		} catch (Exception e) {
			// The exception text is appended to the error message. Only the infobox container is
			// re-rendered here, and the onOk caller refreshes the table afterwards.
			infobox.refresh(target, ResourceText.getText("errServerDeleted", this)+ "\n" + e.toString(),
					InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}

	@SuppressWarnings({ "rawtypes", "serial" })
	private void addToolBar() {
		// Toolbar clicks go to processEvent with a null server, which makes start and stop act on
		// the current selection.
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(final String event, final AjaxRequestTarget target) {
				processEvent(event, target, null);
			}
		};

		_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btAll.setAlternate(ResourceText.getText("tbAltAll", this));
		_toolBar.add(_btAll);

		_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbAltNone", this));
		_toolBar.add(_btNone);

		// The Add button combines the STATE_VIEW and WITH_EVENT flags with a bitwise OR. Every
		// other button here uses STATE_VIEW alone.
		_btAdd = new ToolbarButton().setButtonType(ToolbarButtonType.ADD)
				.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btAdd.setAlternate(ResourceText.getText("tbAltAdd", this));
		_toolBar.add(_btAdd);

		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
		_toolBar.add(_btDelete);

		_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
		_toolBar.add(_btRefresh);

		_btStart = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btStart.setUtf8Code("xf0d1");
		// The event name "start" routes this button to the start branch of processEvent.
		_btStart.setEventName("start");
		_btStart.setAlternate(ResourceText.getText("tbAltStart", this));
		_toolBar.add(_btStart);

		_btStop = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btStop.setUtf8Code("xef71");
		// The event name "stop" routes this button to the stop branch of processEvent.
		_btStop.setEventName("stop");
		_btStop.setAlternate(ResourceText.getText("tbAltStop", this));
		_toolBar.add(_btStop);

		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}

	/**
	 * Returns the live set. Callers keeping the reference hold a stale set once a start, stop or
	 * delete swaps in a new one.
	 */
	public Set<SmtpServerImpl> getSelection() {
		return _selectionList;
	}

	/**
	 * Selects or deselects only the rows on the current page. The start offset is pageSize times
	 * the page index, and the count is clipped to the total size when the total is smaller. With
	 * 10 per page, 25 servers and page 2, this calls iterator(20, 10). With 7 servers on page 0,
	 * it calls iterator(0, 7).
	 */
	private void fselectAll(final boolean select) {
		long itemsPerPage = _ddt.getItemsPerPage();
		if (_qtdp.size() < itemsPerPage) {
			itemsPerPage = _qtdp.size();
		}
		long currentPage = _ddt.getCurrentPage();

		@SuppressWarnings("unchecked")
		Iterator<SmtpServerImpl> iter = (Iterator<SmtpServerImpl>) _ddt.getDataProvider()
				.iterator(itemsPerPage * currentPage, itemsPerPage);
		while (iter.hasNext()) {
			SmtpServerImpl ql = iter.next();
			if (select) {
				_selectionList.add(ql);
			} else {
				_selectionList.remove(ql);
			}
		}
	}

	/**
	 * Dispatches by exact, case-sensitive event name, and unknown names do nothing. Delete only
	 * opens the confirmation dialog, and only when something is selected; the deletion itself
	 * happens in the dialog's onOk.
	 */
	private void processEvent(final String event, final AjaxRequestTarget target, final IVariablesImpl serverImpl) {
		if (event.equals("All")) {
			fselectAll(true);
			target.add(_ddt);
		} else if (event.equals("None")) {
			fselectAll(false);
			target.add(_ddt);
		} else if (event.equals("Delete")) {
			if (_selectionList.size() > 0) {
				modalDefault.show(target);
			}
		} else if (event.equals("Refresh")) {
			_qtdp.refresh();
			_qtdp.size();
			target.add(_dpn);
			target.add(_ddt);
		} else if (event.equals("start")) {
			// Runs only when there is a selection or a row server. The table and navigator are
			// redrawn either way.
			if ((_selectionList.size() > 0) || (serverImpl != null)) {
				startSMTPServers(target, serverImpl);
			}

			target.add(_ddt);
			target.add(_dpn);
		} else if (event.equals("stop")) {
			if ((_selectionList.size() > 0) || (serverImpl != null)) {
				stopSMTPServers(target, serverImpl);
			}

			target.add(_ddt);
			target.add(_dpn);
		} else if (event.equals("sync")) {
			// Passes the given row server to refreshSMTPServer, which removes the queued task and
			// then starts a new one.
			if ((_selectionList.size() > 0) || (serverImpl != null)) {
				refreshSMTPServer(target, serverImpl);
			}

			target.add(_ddt);
			target.add(_dpn);
			target.add(_form);
		} else if (event.equals("Add")) {
			// Opens a new administration page on the SMTP tab, handing it this page's reference.
			AdministrationPage ap = new AdministrationPage(getPage().getPageReference(), AdministrationTabedPanel.TabContent.SMTP, true);
			setResponsePage(ap);
		}
	}

	/**
	 * A non-null server means a row control was used, so only that server starts and the selection
	 * is ignored. The selection is still replaced afterwards, and the success message is shown
	 * regardless of each server's prior state.
	 */
	private void startSMTPServers(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {
		if (serverImpl == null) {
			for (SmtpServerImpl smtpServer : _selectionList) {
				startSMTPServer(target, smtpServer);
			}
		} else {
			startSMTPServer(target, serverImpl);
		}

		_selectionList = new HashSet<>();

		infobox.refresh(target, ResourceText.getText("infServerStarted", this), InfoboxPanel.INFOBOX_STATUS.success);
		infobox.setVisible(true);
		target.add(wmcInfo);
		target.add(_form);
	}

	/**
	 * Same shape as startSMTPServers: one row server, or else every selected one. The selection is
	 * then reset and a success message shown.
	 */
	private void stopSMTPServers(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {
		if (serverImpl == null) {
			for (SmtpServerImpl smtpServer : _selectionList) {
				stopSMTPServer(target, smtpServer);
			}
		} else {
			stopSMTPServer(target, serverImpl);
		}

		_selectionList = new HashSet<>();

		infobox.refresh(target, ResourceText.getText("infServerStopped", this), InfoboxPanel.INFOBOX_STATUS.success);
		infobox.setVisible(true);
		target.add(wmcInfo);
		target.add(_form);
	}

	/**
	 * Finished tasks are pruned first, so a server whose earlier task has ended gets a fresh
	 * SMTPServerTask instead of being treated as existing. A new task is followed by a
	 * ProcessLaunchedEvent broadcast depth-first from the page, so other components can react
	 * within the same AJAX request. An existing task that is not running is restarted instead.
	 */
	private void startSMTPServer(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {

		DmsWebApplication.getProcessQueue().pruneFinishedTasks();
		SmtpServerImpl fn = (SmtpServerImpl) serverImpl;
		if (!DmsWebApplication.getProcessQueue().hasTask(fn.getServerName())) {
			DmsWebApplication.getProcessQueue().add(new SMTPServerTask(fn));
			this.getPage().send(this.getPage(), Broadcast.DEPTH, new ProcessLaunchedEvent(target));
		} else {
			if (!DmsWebApplication.getProcessQueue().isRunning(fn.getServerName())) {
				DmsWebApplication.getProcessQueue().start(fn.getServerName());
			}
		}
	}

	/**
	 * Stops the task only if one exists for this name and it is running. Otherwise nothing
	 * happens.
	 */
	private void stopSMTPServer(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {

		DmsWebApplication.getProcessQueue().pruneFinishedTasks();
		SmtpServerImpl fn = (SmtpServerImpl) serverImpl;

		if (DmsWebApplication.getProcessQueue().hasTask(fn.getServerName())) {
			if (DmsWebApplication.getProcessQueue().isRunning(fn.getServerName())) {
				DmsWebApplication.getProcessQueue().stop(fn.getServerName());
			}
		}
	}

	/**
	 * Stops a running task before removing it from the queue, so the remove call always sees a
	 * stopped or finished task.
	 */
	private void removeSMTPServer(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {

		DmsWebApplication.getProcessQueue().pruneFinishedTasks();
		SmtpServerImpl fn = (SmtpServerImpl) serverImpl;
		if (DmsWebApplication.getProcessQueue().hasTask(fn.getServerName())) {
			if (DmsWebApplication.getProcessQueue().isRunning(fn.getServerName())) {
				DmsWebApplication.getProcessQueue().stop(fn.getServerName());
			}
			DmsWebApplication.getProcessQueue().remove(fn.getServerName());
		}
	}

	/**
	 * Order matters: once the old task is removed, hasTask is false, so startSMTPServer queues a
	 * brand-new SMTPServerTask built from the current row object.
	 */
	private void refreshSMTPServer(final AjaxRequestTarget target, final IVariablesImpl serverImpl) {
		removeSMTPServer(target, serverImpl);
		startSMTPServer(target, serverImpl);
	}

	/**
	 * The infobox starts hidden inside an always-visible container. AJAX responses add wmcInfo
	 * rather than the infobox, because Wicket cannot update a component that was rendered
	 * invisible without markup.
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
	 * Reads the SMTP list parameters from the session and casts them to StandardListParameters. A
	 * saved sort is applied to the provider only when one exists, otherwise its default sort
	 * remains.
	 */
	private void initParameters() {
		_thisParameters = (StandardListParameters) _session.getSessionParameters()
				.getParametersByType(SessionParameterTypes.SMTP);
		if (_thisParameters.getSortParam() != null) {
			_qtdp.setSort(_thisParameters.getSortParam());
		}
	}

	/**
	 * The delete confirmation is a fixed 400 by 80 pixel dialog with resizing and the unload
	 * prompt turned off.
	 */
	@SuppressWarnings("serial")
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
			public void onOk(final AjaxRequestTarget target) {
				// Deletes first and then reloads the provider, so the table and navigator no
				// longer show the removed servers. On failure they are redrawn with whatever was
				// deleted before the error.
				deleteEntities(target);
				modalDefault.close(target);
				_qtdp.refresh();
				_qtdp.size();
				target.add(_dpn);
				target.add(_ddt);
				target.add(_form);
			}

			@Override
			public void onCancel(final AjaxRequestTarget target) {
				modalDefault.close(target);
				// Cancelling deselects only the rows on the current page. Selections made on other
				// pages remain in _selectionList.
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
