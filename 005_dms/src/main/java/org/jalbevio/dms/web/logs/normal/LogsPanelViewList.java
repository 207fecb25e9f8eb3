/*
 * A Wicket panel that lists log entries in a paged table fed by the DPLogEntries provider, with a
 * toolbar, a collapsible filter box, an infobox and a delete-confirmation modal. The constructor
 * first narrows the provider's filter state by document, by process and, for plain users, to their
 * own entries. It then restores page, sort and search-box state from the session parameters and
 * builds the components. Admins get a checkbox column and All, None and Delete buttons, and these
 * share _selectionList. Toolbar clicks go through processEvent, and Delete opens the modal, whose
 * OK runs deleteEntities and then checkNodata to swap between the table and the no-data label.
 */
package org.jalbevio.dms.web.logs.normal;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Component;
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
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.Types.EntityType;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.DPLogEntries;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Logentries.StatusType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.session.parameters.LogsListParameters;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;

public class LogsPanelViewList extends Panel {
	private static final long serialVersionUID = 1L;
	/**
	 * CSS class given to every toolbar button built in addToolBar.
	 */
	private static final String toolbarCSS = "viewListToolbar";

	private LogsListParameters _thisParameters;
	private Toolbar _toolBar;
	private ToolbarButton _btAll;
	private ToolbarButton _btNone;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btDelete;
	private ToolbarButton _btSEARCH;
	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * One formatter built from the session's long date format when the panel is created; both date
	 * columns use it.
	 */
	private final SimpleDateFormat _sdf= new SimpleDateFormat(_session.getLocaleParams().getDateFormatLong());
	private DPLogEntries _qtdp = new DPLogEntries();
	private DefaultDataTable<?, ?> _ddt;
	/**
	 * Selected log entries, matched by LogEntry equality. The checkbox models and fselectAll fill
	 * it, and deleteEntities reads it and then replaces it with a new empty set.
	 */
	private Set<LogEntry> _selectionList = new HashSet<>();
	private FilterForm<?> _form;
	private WebMarkupContainer wmcInfo;
	private WebMarkupContainer _wmcContent;
	private WebMarkupContainer _wmcNoData;
	private WebMarkupContainer _wmcFilter;
	private WebMarkupContainer _wmcFilterBox;
	private InfoboxPanel infobox;
	private DmsPagingNavigator _dpn;
	private Label _lblNoData;
	
	/**
	 * Modal used only for the delete confirmation; addModalDefault configures it and adds it to
	 * the panel.
	 */
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");
	

	public LogsPanelViewList(String id) {
		// -1 for both ids means no document or process filter is set.
		this(id,-1,-1);
	}

	/**
	 * An id of -1 leaves that filter unset, so new LogsPanelViewList("x", 42, -1) filters by
	 * entity 42 only.
	 */
	public LogsPanelViewList(String id, int documentId, int processId) {
		super(id);
		if(documentId != -1)
			_qtdp.getFilterState().setIdEntity(documentId);
		if(processId != -1)
			_qtdp.getFilterState().setIdProcess(processId);
		
		// USER accounts get an extra where fragment that keeps only their own entries and excludes
		// message code 1000. The user id is appended into the fragment as text.
		if(_session.getUserAccessType() == UsersAccessType.USER) {
			String linkedFilter = new StringBuilder(" messagecode != 1000 and iduser = ")
								.append(_session.getCurrentUserId())
								.toString();
			
			_qtdp.getFilterState().setLinkedWhere(linkedFilter);
		}
		
		// Must run before the filter box and table are built, because both read _thisParameters
		// and the provider's sort must be set first.
		initParameters();

		setOutputMarkupId(true);
		addInfobox();
		addToolBar();
		addNoData();
		addModalDefault();

		_form = new FilterForm("dataform", _qtdp);
		_form.setOutputMarkupId(true);
		
		_wmcFilter = new WebMarkupContainer("filter");
		_wmcFilter.setOutputMarkupId(true);
		_wmcFilterBox = new WebMarkupContainer("filterbox");
		// The search box opens in the state saved in the session by the SEARCH toggle.
		_wmcFilterBox.setVisible(_thisParameters.isSearchVisible());
		_wmcFilterBox.setOutputMarkupId(true);
		_wmcFilter.add(_wmcFilterBox);

		// The column layout depends on access type; only the admin layout has the checkbox column
		// that feeds _selectionList.
		List<IColumn<?,?>> columns = new ArrayList<>();
		if(_session.getUserAccessType() == UsersAccessType.ADMIN)
			buildColumns(columns);
		else
			buildUserViewColumns(columns);
		
		// Ten rows per page. onPageChanged writes the page and current sort back to the session,
		// so a panel built later reopens at the same place.
		_ddt = new DefaultDataTable(	"datatable", 
										columns, 
										_qtdp, 
										10) {
			private static final long serialVersionUID = 1L;
			@Override
		    protected void onPageChanged() {
		        super.onPageChanged();
		        _thisParameters.setCurrentPageNumber(_ddt.getCurrentPage());
		        _thisParameters.setSortParam(_qtdp.getSort());
		    }		
		};
		_ddt.setOutputMarkupId(true);
		// Restores the page number saved by onPageChanged.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());
		_form.add(_ddt);

		_dpn = new DmsPagingNavigator("navigation", _ddt, false, false, false, false);
		_dpn.setOutputMarkupId(true);
		add(_dpn);
		
		_wmcContent = new WebMarkupContainer("wmccontent");
		_wmcContent .setOutputMarkupId(true);
		add(_wmcContent);
		
		_wmcContent.add(_form);
		_wmcContent.add(_wmcFilter);
		
		// A null target only sets the initial visibility; nothing is queued for an Ajax repaint.
		checkNodata(null);
		
	}

	/**
	 * User layout: id, change date, status icon and description.
	 */
	private void buildUserViewColumns(List<IColumn<?, ?>> columns) {

		columns.add(new PropertyColumn(ResourceText.getModelText("colId",this),"Id", "Id"));

		columns.add(new AbstractColumn<LogEntry, String>(ResourceText.getModelText("colAenderungsDatum",this),"AenderungsDatum") {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<LogEntry>> item, String componentId, IModel<LogEntry> rowModel) {
				// "NA" stays if the entry or its date is null or formatting throws, because the
				// exception is swallowed.
				String label = "NA";
				try{
					label = _sdf.format(rowModel.getObject().getAenderungsDatum());
				}
				catch(Exception e){}

				Label lbl = new Label(componentId,label);
				item.add(lbl);
			}
		});
		
		columns.add(new AbstractColumn<LogEntry, String>(new Model("")) {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(	Item<ICellPopulator<LogEntry>> item, 
										String componentId,
										IModel<LogEntry> rowModel) {
				buildStatusCell(item,componentId,rowModel.getObject().getStatusType());
			}
		});
		
		columns.add(new AbstractColumn<LogEntry, String>(ResourceText.getModelText("colLogDescription",this)) {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<LogEntry>> item, String componentId, IModel<LogEntry> rowModel) {
				// A null row renders "NA" instead of a LogDescription.
				if(rowModel.getObject() != null) {
					item.add(new LogDescription(componentId,rowModel.getObject()));
				}
				else {
					String label = "NA";
					Label lbl = new Label(componentId,label);
					item.add(lbl);
				}
			}
		});
		
	}

	/**
	 * Admin layout: a selection checkbox, ids, status icon, user, entity type, raw log fields,
	 * description and change date.
	 */
	private void buildColumns(List<IColumn<?,?>> columns) {
		columns.add(new CheckBoxColumn<LogEntry>(Model.of("")) {
			private static final long serialVersionUID = 1L;

			@Override
			protected IModel<Boolean> newCheckBoxModel(final IModel<LogEntry> rowModel) {
				// The checkbox holds no state of its own. Its value is membership in
				// _selectionList, so the All and None buttons and the checkboxes always agree.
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
						// Only the row model needs detaching; the selection set lives on the
						// panel.
						rowModel.detach();
					}
				};
			}
		});

		columns.add(new PropertyColumn(ResourceText.getModelText("colId",this),"Id", "Id"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colIdProcess",this),"IdProcess", "IdProcess"));

		columns.add(new AbstractColumn<LogEntry, String>(new Model("")) {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(	Item<ICellPopulator<LogEntry>> item, 
										String componentId,
										IModel<LogEntry> rowModel) {
				buildStatusCell(item,componentId,rowModel.getObject().getStatusType());
			}
		});
		
		columns.add(new AbstractColumn<LogEntry, String>(ResourceText.getModelText("colUser",this)) {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<LogEntry>> item, String componentId, IModel<LogEntry> rowModel) {
				setUserName(item,componentId,rowModel.getObject());
			}
		});

		columns.add(new AbstractColumn<LogEntry, String>(ResourceText.getModelText("colEntityType",this),"EntityType") {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<LogEntry>> item, String componentId, IModel<LogEntry> rowModel) {
				// A null entity type shows the text of EntityType.UNKNOWN; any exception leaves
				// "NA".
				String label = "NA";
				try{
					if(rowModel.getObject().getEntityType() != null)
						label = rowModel.getObject().getEntityType().toString();
					else
						label = EntityType.UNKNOWN.toString();
				}
				catch(Exception e){}

				Label lbl = new Label(componentId,label);
				item.add(lbl);
			}
		});

		columns.add(new PropertyColumn(ResourceText.getModelText("colMessageCode",this),"MessageCode", "MessageCode"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colClassName",this),"ClassName", "ClassName"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colFunctionName",this),"FunctionName", "FunctionName"));
		// The status is also shown here as plain text, in addition to the icon column.
		columns.add(new PropertyColumn(ResourceText.getModelText("colStatusType",this),"StatusType", "StatusType"));
		columns.add(new AbstractColumn<LogEntry, String>(ResourceText.getModelText("colLogDescription",this)) {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<LogEntry>> item, String componentId, IModel<LogEntry> rowModel) {
				if(rowModel.getObject() != null) {
					item.add(new LogDescription(componentId,rowModel.getObject()));
				}
				else {
					String label = "NA";
					Label lbl = new Label(componentId,label);
					item.add(lbl);
				}
			}
		});
		
		

		columns.add(new AbstractColumn<LogEntry, String>(ResourceText.getModelText("colAenderungsDatum",this),"AenderungsDatum") {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<LogEntry>> item, String componentId, IModel<LogEntry> rowModel) {
				String label = "NA";
				try{
					label = _sdf.format(rowModel.getObject().getAenderungsDatum());
				}
				catch(Exception e){}

				Label lbl = new Label(componentId,label);
				item.add(lbl);
			}
		});

	}

	private void addToolBar() {
		// Every button click is routed by its event name to processEvent.
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;
			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event, target);
			}
		};

		// Selection, delete and search buttons exist only for ADMIN; all users get Refresh.
		if(_session.getUserAccessType() == UsersAccessType.ADMIN) {
			_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
			_btAll.setAlternate(ResourceText.getText("tbAltAll",this));
			_toolBar.add(_btAll);

			_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
			_btNone.setAlternate(ResourceText.getText("tbAltNone",this));
			_toolBar.add(_btNone);

			_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
			_btDelete.setAlternate(ResourceText.getText("tbAltDelete",this));
			_toolBar.add(_btDelete);
			
			// The state flags are OR-ed together. The event name "SEARCH" is the string
			// processEvent matches for the filter toggle.
			_btSEARCH = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
			_btSEARCH.setAlternate(ResourceText.getText("tbAltSearch",this));
			_btSEARCH.setUtf8Code("xe8b6");
			_btSEARCH.setEventName("SEARCH");
		}
		
		_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh",this));
		_toolBar.add(_btRefresh);

		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}

	/**
	 * Returns the set itself, not a copy. After a delete the field points to a new set, so a
	 * reference taken earlier no longer tracks the selection.
	 */
	public Set<LogEntry> getSelection() {
		return _selectionList;
	}

	/**
	 * Works only on the rows of the current page. With 10 per page and 4 entries in total,
	 * itemsPerPage drops to 4 and the iterator reads from offset 0. With 25 entries on page 2 it
	 * reads from offset 20 with count 10.
	 */
	private void fselectAll(boolean select) {
		long itemsPerPage = _ddt.getItemsPerPage();
		if (_qtdp.size() < itemsPerPage)
			itemsPerPage = _qtdp.size();

		long currentPage = _ddt.getCurrentPage();
		Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage * currentPage, itemsPerPage);

		while (iter.hasNext()) {
			LogEntry ql = (LogEntry) iter.next();

			if (select)
				_selectionList.add(ql);
			else
				_selectionList.remove(ql);
		}
	}

	/**
	 * Dispatches on the exact event strings "All", "None", "Delete", "Refresh" and "SEARCH"; any
	 * other string is ignored.
	 */
	private void processEvent(String event, AjaxRequestTarget target) {
		if (event.equals("All")) {
			fselectAll(true);
			target.add(_ddt);
		} else if (event.equals("None")) {
			fselectAll(false);
			target.add(_ddt);
		}else if (event.equals("Delete")) {
			// Delete with nothing selected does nothing; otherwise the modal asks for confirmation
			// before deleteEntities runs.
			if(_selectionList.size()>0)
				modalDefault.show(target);
		} else if (event.equals("Refresh")) {
			_ddt.size();
			target.add(_ddt);
		} else if (event.equals("SEARCH")) {
			// Toggles the filter box and saves the state in the session. The outer _wmcFilter is
			// repainted because a hidden component renders no markup that Ajax could replace.
			if(_wmcFilterBox.isVisible()) {
				_thisParameters.setSearchVisible(false);
				_wmcFilterBox.setVisible(false);
			}
			else {
				_thisParameters.setSearchVisible(true);
				_wmcFilterBox.setVisible(true);
			}
			target.add(_wmcFilter);
		}

	}

	private void addInfobox() {
		// The infobox starts hidden inside an always-rendered wrapper, so deleteEntities can show
		// it by repainting wmcInfo.
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);

		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}

	private void initParameters() {
		// The cast expects the USERLOGS entry to be a LogsListParameters. A saved sort is applied
		// to the provider before the table reads it.
		_thisParameters = (LogsListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.USERLOGS);
		if(_thisParameters.getSortParam() != null)
			_qtdp.setSort(_thisParameters.getSortParam());
	}

	private void setUserName(	Item<ICellPopulator<LogEntry>> item,
								String componentId, 
								LogEntry logEntry) {
		// Falls back in steps. A null user name gives "ID: n". Any exception gives "UserID: n",
		// including a lookup returning null, since calling getBenutzerName on it throws. For id 7
		// with no such user, the cell shows "UserID: 7".
		String temp = "NA";
		try {			
			// 99999 is the id under which the system itself writes log entries
			if (logEntry.getIdUser() == 99999) 
				temp = "System";
			else {
				temp = StaticLocators.getUsers().getEntityById(logEntry.getIdUser()).getBenutzerName();
				if(temp == null) 
					temp = new StringBuilder("ID: ").append(logEntry.getIdUser()).toString();
			}
		}
		catch(Exception e) {			
			temp = new StringBuilder("UserID: ").append(logEntry.getIdUser()).toString();
		}
		Label lbl = new Label(componentId,temp);
		lbl.setOutputMarkupId(true);
		item.add(lbl);
	}
	
	private void buildStatusCell(	Item<ICellPopulator<LogEntry>> item,
									String componentId,
									StatusType statusType) {
		Label lbl = null;

		// Each of the four status values maps to an icon span or an empty label.
		switch (statusType) {
			case UNKNOWN: lbl = new Label(componentId,"");
						break;
			case ERROR: lbl = new Label(componentId,"<span class=\"statusType error\">&#xe000;</span>");
						break;
			case INFO: lbl = new Label(componentId,"<span class=\"statusType info\">&#xe2e6;</span>");
						break;
			case WARN: lbl = new Label(componentId,"<span class=\"statusType warning\">&#xe002;</span>");
						break;
		}
		// Escaping is off so the span is rendered as markup rather than shown as text.
		lbl.setEscapeModelStrings(false);
		lbl.setOutputMarkupId(true);
		item.add(lbl);
	}
	
	/**
	 * Deletes by id one entry at a time. If a deletion throws, the loop stops; entries already
	 * deleted stay deleted, and the error text gets the exception message appended on a new line.
	 */
	private void deleteEntities(AjaxRequestTarget target) {

		try {
			for (LogEntry entityToDelete : _selectionList) {
				StaticLocators.getLogEntries().deleteEntityById(entityToDelete.getId());
			}
			infobox.refresh(target, 
					ResourceText.getText("infLogEntryDeleted",this), 
					InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
		}catch (Exception e) {
			infobox.refresh(target, 
					new StringBuilder(String.valueOf(ResourceText.getText("errLogEntryDeleted",this)))
							.append("\n")
							.append(e.getMessage())
							.toString(), 
							InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
		}

		// The selection is cleared whether the deletion succeeded or failed.
		_selectionList = new HashSet<LogEntry>();

		// Repaints the infobox wrapper, the form, the table and the navigator so the removed rows
		// and the new page count show up.
		target.add(wmcInfo);
		target.add(_form);
		target.add(_ddt);
		target.add(_dpn);

	}

	private void addModalDefault() {
		// Fixed 400 by 80 pixel dialog, not resizable, with no unload confirmation.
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
				deleteEntities(target);
				modalDefault.close(target);
				_ddt.size();
				target.add(_dpn);
				target.add(_form);
				checkNodata(target);
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalDefault.close(target);
				fselectAll(false);
				
				target.add(_dpn);
				target.add(_form);
			}

		};
		_amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
		_amdp.setModalText(ResourceText.getText("titDialogDelete",this));
		modalDefault.setContent(_amdp);

		add(modalDefault);
	}

	private void addNoData() {
		// The wrapper is always rendered so the label inside it can be shown or hidden by an Ajax
		// repaint. Escaping is off so the resource text may contain markup.
		_wmcNoData = new WebMarkupContainer("nodata");
		_wmcNoData.setOutputMarkupId(true);
		add(_wmcNoData);
		
		String temp = ResourceText.getText("lblNoData",this);

		_lblNoData = new Label("lblnodata",temp);
		_lblNoData.setVisible(false);
		_lblNoData.setEscapeModelStrings(false);
		_lblNoData.setOutputMarkupId(true);
		_wmcNoData.add(_lblNoData);
	}

	/**
	 * Shows either the toolbar, content and navigator, or only the no-data label, depending on
	 * whether the provider reports zero rows.
	 */
	private void checkNodata(AjaxRequestTarget target) {
		if(_qtdp.size() == 0) {
			_toolBar.setVisible(false);
			_wmcContent.setVisible(false);
			_dpn.setVisible(false);
			_lblNoData.setVisible(true);
		}
		else {
			_toolBar.setVisible(true);
			_wmcContent.setVisible(true);
			_dpn.setVisible(true);
			_lblNoData.setVisible(false);
		}
		// The target is null only during construction, when the first render picks up the
		// visibility anyway.
		if(target != null) {
			target.add(_toolBar);
			target.add(_wmcContent);
			target.add(_wmcNoData);
		}
	}

}
