/*
 * Shows the process queue's tasks in an Ajax table that refreshes itself, with columns for a
 * checkbox, per-row server controls, task name and message, plus a toolbar and a pager. Rows come
 * from a DPProcesses provider. Ticked rows are kept in _selectionList as the row objects
 * themselves. The checkboxes and the All and None buttons fill that set. Start, Stop, Delete and
 * Refresh use it, and each replaces it with an empty set. Starting goes through startProcess,
 * which matches a task to saved server or importer settings by name in lstProcesses. It then
 * either queues a new task built from those settings or starts the queued one.
 */
package org.jalbevio.dms.web.processes;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.extensions.ajax.markup.html.repeater.data.table.AjaxFallbackDefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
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
import org.apache.wicket.util.time.Duration;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.entity.Variables.Impl.FTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.FolderServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.SmtpServerImpl;
import org.jalbevio.dms.helpers.ImportProcessHelpers;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processQueue.ProcessLaunchedEvent;
import org.jalbevio.dms.processQueue.folderServer.FolderServerTask;
import org.jalbevio.dms.processQueue.ftpServer.FTPServerTask;
import org.jalbevio.dms.processQueue.importServer.ImportProcessTask;
import org.jalbevio.dms.processQueue.sftpServer.SFTPServerTask;
import org.jalbevio.dms.processQueue.smtpServer.SMTPServerTask;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.server.ServerControlPanel;

public class ProcessListPanel extends Panel
{
	private static final long serialVersionUID = 1L;

	// toolbar
	private Toolbar _toolBar;
	private ToolbarButton _btAll;
	private ToolbarButton _btNone;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btDelete;
	private ToolbarButton _btStart;
	private ToolbarButton _btStop;
	/**
	 * CSS class given to every toolbar button.
	 */
	private static final String toolbarCSS = "viewListToolbar";
	/**
	 * A HashSet, so membership uses the rows' equals and hashCode: a row fetched again on the next
	 * poll counts as ticked only if it compares equal to the stored object.
	 */
	private Set<Object> _selectionList = new HashSet<Object>();
	// main data
	private DPProcesses _qtdp = new DPProcesses();

	private AjaxFallbackDefaultDataTable<?, ?> _ddt;
	private Form<Object> _form;
	// infobox stuff
	private WebMarkupContainer wmcInfo;
	/**
	 * Created hidden by addInfobox, and this panel never makes it visible.
	 */
	private InfoboxPanel infobox;

	/**
	 * The pager is added to the panel itself, outside the form that refreshes on a timer.
	 */
	private DmsPagingNavigator _dpn;

	/**
	 * Saved settings of every process kind. findProcess matches task names against their server
	 * names.
	 */
	private List<IVariablesImpl> lstProcesses = new LinkedList<IVariablesImpl>();

	/**
	 * Stored list parameters for the process view. Only the sort is read from them.
	 */
	private StandardListParameters _thisParameters;
	private DmsWebSession _session = DmsWebSession.getSession();

	/**
	 * Rebuilds the list from importers, FTP, SFTP, SMTP, folder servers and modules, in that
	 * order. findProcess returns the first match, so this order decides which entry wins when two
	 * kinds share a server name.
	 */
	private void refreshProcessesList()
	{
		try
		{
			lstProcesses.clear();
			lstProcesses.addAll(ImportProcessHelpers.getImportProcesses());
			lstProcesses.addAll(ImportProcessHelpers.getServerFTPProcesses());
			lstProcesses.addAll(ImportProcessHelpers.getServerSFTPProcesses());
			lstProcesses.addAll(ImportProcessHelpers.getServerSMTPProcesses());
			lstProcesses.addAll(ImportProcessHelpers.getServerFolderProcesses());
			lstProcesses.addAll(ImportProcessHelpers.getModuleProcesses());

		}
		catch(Exception e)
		{
			// A failure in any helper is only printed, and the list keeps what was added before
			// it. For example, if the SFTP lookup throws, importers and FTP servers stay listed
			// and the later kinds are absent.
			e.printStackTrace();
		}
	}

	/**
	 * The settings list is read only here, so later timer refreshes re-read the queue but not the
	 * saved settings.
	 */
	public ProcessListPanel(String id)
	{
		super(id);
		initParameters();
		addInfobox();
		setOutputMarkupId(true);
		// Must run before the first render, because the control column looks up each task's name
		// in this list.
		refreshProcessesList();

		_form = new Form<Object>("dataform");
		_form.setOutputMarkupId(true);
		// Every 5 seconds the form is redrawn over Ajax. The table queries the provider again and
		// the control column is rebuilt with the current running state.
		_form.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(5)));

		List<IColumn<?, ?>> columns = new ArrayList<IColumn<?, ?>>();

		// The checkbox reads and writes _selectionList, not the row itself, so a tick survives
		// redraws as long as the row object still matches.
		columns.add(new CheckBoxColumn<ProcessBridge>(Model.of(""))
		{

			private static final long serialVersionUID = 1L;

			@Override
			protected IModel<Boolean> newCheckBoxModel(final IModel<ProcessBridge> rowModel)
			{
				return new AbstractCheckBoxModel()
				{
					private static final long serialVersionUID = 1L;

					@Override
					public void unselect()
					{
						// Removing a row that is not in the set leaves the set unchanged.
						_selectionList.remove(rowModel.getObject());
					}

					@Override
					public void select()
					{
						_selectionList.add(rowModel.getObject());
					}

					@Override
					public boolean isSelected()
					{
						return _selectionList.contains(rowModel.getObject());
					}

					@Override
					public void detach()
					{
						// Only the row model needs detaching; the selection set stays on the
						// panel.
						rowModel.detach();
					}
				};
			}
		});

		// Header-less column with start, stop and sync controls for tasks whose name matches saved
		// settings.
		columns.add(new AbstractColumn<ProcessBridge, String>(new Model<String>(""))
		{

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(final Item<ICellPopulator<ProcessBridge>> item, final String componentId,
					final IModel<ProcessBridge> rowModel)
			{
				// With no listed process of the task's name the cell shows NA instead of controls.
				IVariablesImpl varImpl = findProcess(rowModel.getObject().getTaskName());
				if(varImpl == null)
				{
					item.add(new Label(componentId, "NA"));
				}
				else
				{
					// The running flag is written into the shared settings object from
					// lstProcesses before the control panel is built, so each timer redraw shows
					// the queue's current state.
					if(DmsWebApplication.getProcessQueue().isRunning(varImpl.getServerName()))
					{
						varImpl.setServerActive(true);
					}
					else
					{
						varImpl.setServerActive(false);
					}
					ServerControlPanel serverControlPanel = new ServerControlPanel(componentId, varImpl)
					{
						private static final long serialVersionUID = 1L;

						@Override
						protected void OnServerStart(final AjaxRequestTarget target, final IVariablesImpl serverImpl)
						{
							startProcess(target, serverImpl);
						}

						@Override
						protected void OnServerStop(final AjaxRequestTarget target, final IVariablesImpl serverImpl)
						{
							// A stop request for a name that is not running does nothing.
							if(DmsWebApplication.getProcessQueue().isRunning(serverImpl.getServerName()))
							{
								DmsWebApplication.getProcessQueue().stop(serverImpl.getServerName());
							}
						}

						@Override
						protected void OnServerSync(final AjaxRequestTarget target, final IVariablesImpl serverImpl)
						{
							// Sync runs only while the process is running. As on the server tabs,
							// the task is removed and a new one built from the saved settings.
							if(DmsWebApplication.getProcessQueue().isRunning(serverImpl.getServerName()))
							{
								DmsWebApplication.getProcessQueue().remove(serverImpl.getServerName());
								startProcess(target, serverImpl);
							}
						}
					};
					serverControlPanel.setOutputMarkupId(true);
					item.add(serverControlPanel);
				}
			}
		});

		// Each property column reads the taskName or message bean property of the row, under a
		// header text from resources.
		columns.add(new PropertyColumn(ResourceText.getModelText("colTaskName", this), "taskName"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colMessage", this), "message"));

		// Ten rows per page; fselectAll's page offset is computed from this value.
		_ddt = new AjaxFallbackDefaultDataTable("processtable", columns, _qtdp, 10);
		_form.add(_ddt);
		addToolBar();
		add(_form);
		_dpn = new DmsPagingNavigator("navigation", _ddt, false, false, false, false);
		_dpn.setOutputMarkupId(true);
		add(_dpn);
	}

	/**
	 * Each click arrives as an event name. processEvent matches the built-in buttons by their
	 * names and the two user-defined buttons by the names set here, "start" and "stop".
	 */
	private void addToolBar()
	{
		_toolBar = new Toolbar("toolbar")
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(final String event, final AjaxRequestTarget target)
			{
				processEvent(event, target);
			}
		};
		add(_toolBar);

		// ALL
		_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btAll.setAlternate(ResourceText.getText("tbAltAll", this));
		_toolBar.add(_btAll);

		// NONE
		_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbAltNone", this));
		_toolBar.add(_btNone);

		// DELETE
		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE)
				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
		_toolBar.add(_btDelete);

		// REFRESH
		_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH)
				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
		_toolBar.add(_btRefresh);

		// START
		_btStart = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btStart.setUtf8Code("xf0d1");
		_btStart.setEventName("start");
		_btStart.setAlternate(ResourceText.getText("tbAltStart", this));
		_toolBar.add(_btStart);

		// STOP
		_btStop = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btStop.setUtf8Code("xef71");
		_btStop.setEventName("stop");
		_btStop.setAlternate(ResourceText.getText("tbAltStop", this));
		_toolBar.add(_btStop);

		add(_toolBar);

		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_toolBar.setVisible(true);
	}

	/**
	 * An unknown event name matches no branch and changes nothing. All and None keep the
	 * selection; every other branch replaces it with an empty set.
	 */
	private void processEvent(String event, AjaxRequestTarget target)
	{
		/* handles the toolbar button events */
		if(event.equals("All"))
		{
			// Ticks only the rows of the page currently shown, not every task in the queue.
			fselectAll(true);
			target.add(_ddt);
		}
		else if(event.equals("None"))
		{
			fselectAll(false);
			target.add(_ddt);
		}
		else if(event.equals("Refresh"))
		{
			// Only clears the selection; the rows are read again when the table is redrawn.
			_selectionList = new HashSet<Object>();
			target.add(_ddt);
		}
		else if(event.equals("start"))
		{
			// Entries that are not ProcessBridge are skipped. The selection is emptied afterwards,
			// so each start acts once. A listed server or importer starts as on its tab.
			for(Object object : _selectionList)
			{
				if(object instanceof ProcessBridge)
				{
					IVariablesImpl serverImpl = findProcess(((ProcessBridge)object).getTaskName());
					// A selected task with no matching settings is not restarted through the
					// queue; only its bridge's stop flag is cleared.
					if(serverImpl != null)
					{
						startProcess(target, serverImpl);
					}
					else
					{
						((ProcessBridge)object).setStop(false);
					}
				}
			}
			_selectionList = new HashSet<Object>();
			target.add(_ddt);
			return;
		}
		else if(event.equals("stop"))
		{
			// Stop only sets each selected bridge's stop flag. Unlike the control column, it does
			// not call the queue's stop.
			for(Object object : _selectionList)
			{
				if(object instanceof ProcessBridge)
				{
					((ProcessBridge)object).setStop(true);
				}
			}
			_selectionList = new HashSet<Object>();
			target.add(_ddt);
			return;
		}
		else if(event.equals("Delete"))
		{
			for(Object object : _selectionList)
			{
				if(object instanceof ProcessBridge)
				{
					// Removal is by task name, so the queue drops whatever task it holds under
					// that name.
					DmsWebApplication.getProcessQueue().remove(((ProcessBridge)object).getTaskName());
				}
			}
			_selectionList = new HashSet<Object>();
			target.add(_ddt);
		}
	}

	/**
	 * The listed process whose server name is the task name, or null.
	 */
	private IVariablesImpl findProcess(String taskName)
	{
		// Linear scan with a case-sensitive equals on each settings object's server name; the
		// first hit is returned.
		for(IVariablesImpl process : lstProcesses)
		{
			if(process.getServerName().equals(taskName))
			{
				return process;
			}
		}
		return null;
	}

	/**
	 * Starts a server or importer as its tab does: a task that has ended is pruned and a new one
	 * is queued from the settings; a queued task that is not running is started.
	 */
	private void startProcess(AjaxRequestTarget target, IVariablesImpl serverImpl)
	{
		// Pruning first means a finished task under the same name does not stop a new one from
		// being queued.
		DmsWebApplication.getProcessQueue().pruneFinishedTasks();
		if(!DmsWebApplication.getProcessQueue().hasTask(serverImpl.getServerName()))
		{
			DmsWebApplication.getProcessQueue().add(newTask(serverImpl));
			// Tells every component on the page, depth first, that a process was launched, and
			// passes the Ajax target so receivers can add themselves for redraw.
			getPage().send(getPage(), Broadcast.DEPTH, new ProcessLaunchedEvent(target));
		}
		else if(!DmsWebApplication.getProcessQueue().isRunning(serverImpl.getServerName()))
		{
			// A queued but idle task is started in place. A task that is already running is left
			// alone.
			DmsWebApplication.getProcessQueue().start(serverImpl.getServerName());
		}
	}

	/**
	 * The task each tab queues for its kind of settings.
	 */
	private static IProcessQueueTask newTask(IVariablesImpl serverImpl)
	{
		// Checks FTP, SFTP, SMTP and folder settings in that order. Any other settings object is
		// cast to ImportServerImpl, and the cast throws ClassCastException if the object is not
		// one.
		if(serverImpl instanceof FTPServerImpl)
		{
			return new FTPServerTask((FTPServerImpl)serverImpl);
		}
		if(serverImpl instanceof SFTPServerImpl)
		{
			return new SFTPServerTask((SFTPServerImpl)serverImpl);
		}
		if(serverImpl instanceof SmtpServerImpl)
		{
			return new SMTPServerTask((SmtpServerImpl)serverImpl);
		}
		if(serverImpl instanceof FolderServerImpl)
		{
			return new FolderServerTask((FolderServerImpl)serverImpl);
		}
		return new ImportProcessTask((ImportServerImpl)serverImpl);
	}

	/**
	 * Walks only the visible page. The offset is itemsPerPage times the zero-based current page:
	 * with 10 rows on page 2, rows 20 to 29 are fetched.
	 */
	private void fselectAll(boolean select)
	{
		final long itemsPerPage = _ddt.getItemsPerPage();
		final long currentPage = _ddt.getCurrentPage();
		final Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage * currentPage, itemsPerPage);

		while(iter.hasNext())
		{
			// The cast holds because the provider yields ProcessBridge rows.
			ProcessBridge ql = (ProcessBridge)iter.next();
			if(select)
			{
				if(!_selectionList.contains(ql))
				{
					_selectionList.add(ql);
				}
			}
			else
			{
				if(_selectionList.contains(ql))
				{
					_selectionList.remove(ql);
				}
			}
		}

	}

	/**
	 * The infobox sits inside an output-id container so Ajax can redraw the area. The infobox
	 * starts hidden.
	 */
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
	 * Expects the session to hold StandardListParameters under PROCESSES, since the cast and the
	 * sort read depend on it. A stored sort is applied to the provider, so the table opens with
	 * the last sort used.
	 */
	private void initParameters()
	{
		_thisParameters = (StandardListParameters)_session.getSessionParameters().getParametersByType(
				SessionParameterTypes.PROCESSES);
		if(_thisParameters.getSortParam() != null)
		{
			_qtdp.setSort(_thisParameters.getSortParam());
		}
	}

}
