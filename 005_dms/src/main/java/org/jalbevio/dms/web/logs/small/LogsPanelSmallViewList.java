/*
 * Shows log entries in a paged Ajax table whose rows come from a DPLogEntries provider, filtered
 * by document, by process and, for plain users, by their own user id. The constructor first
 * narrows the provider's filter state, then builds the column list, then wraps both in the data
 * table, so the filters are in place before the table first queries the provider. Each cell is
 * filled by a helper: a date in the session's long date pattern, a resolved user name, an
 * unescaped status icon, or a LogDescription component.
 */
package org.jalbevio.dms.web.logs.small;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.extensions.ajax.markup.html.repeater.data.table.AjaxFallbackDefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.dataprovider.DPLogEntries;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Logentries.StatusType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.web.logs.normal.LogDescription;

public class LogsPanelSmallViewList extends Panel {

	public enum LogViewType {
		small, document, upload
	}

	private static final long serialVersionUID = 1L;

	private final LogViewType viewType;
	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * Built from the session locale's long date pattern; this works only because _session is
	 * declared above, since field initializers run in declaration order.
	 */
	private final SimpleDateFormat _sdf = new SimpleDateFormat(_session.getLocaleParams().getDateFormatLong());
	private DPLogEntries _qtdp = new DPLogEntries();
	private AjaxFallbackDefaultDataTable<?, ?> _ddt;

	/**
	 * Defaults to no document or process filter and the small column layout.
	 */
	public LogsPanelSmallViewList(final String id) {
		this(id, -1, -1, LogViewType.small);
	}

	public LogsPanelSmallViewList(final String id, final int documentId, final int processId,
			LogViewType logsViewType) {
		super(id);
		this.viewType = logsViewType;
		setOutputMarkupId(true);

		// -1 means no filter; any other value restricts the provider's idEntity filter to that
		// document id.
		if (documentId != -1) {
			_qtdp.getFilterState().setIdEntity(documentId);
		}

		if (processId != -1) {
			_qtdp.getFilterState().setIdProcess(processId);
		}

		if (_session.getUserAccessType() == UsersAccessType.USER) {
			// Plain users only see their own entries, without message code 1000
			String linkedFilter = " messagecode != 1000 and iduser = " + _session.getCurrentUserId();
			_qtdp.getFilterState().setLinkedWhere(linkedFilter);
		}

		List<IColumn<?, ?>> columns = new ArrayList<>();

		if (LogViewType.small == viewType) {
			this.buildSmallViewColumns(columns);
		}

		// Ten rows per page; the output markup ids on panel and table let Ajax paging and sorting
		// rerender them in place.
		_ddt = new AjaxFallbackDefaultDataTable("datatable", columns, _qtdp, 10) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onPageChanged() {
				super.onPageChanged();
			}
		};
		_ddt.setOutputMarkupId(true);
		add(_ddt);

	}

	private void buildSmallViewColumns(List<IColumn<?, ?>> columns) {
		// The sort property AenderungsDatum makes this column sortable; a missing row, a missing
		// date or a formatting failure leaves the cell as NA.
		columns.add(new AbstractColumn<LogEntry, String>(new Model("Zeitpunkt"), "AenderungsDatum") {
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(final Item<ICellPopulator<LogEntry>> item, final String componentId,
					final IModel<LogEntry> rowModel) {
				String label = "NA";
				try {
					label = _sdf.format(rowModel.getObject().getAenderungsDatum());
				} catch (Exception ex) {

				}
				Label lbl = new Label(componentId, label);
				item.add(lbl);
			}

		});
		// No sort property is given, so the user column cannot be sorted.
		columns.add(new AbstractColumn<LogEntry, String>(new Model("User")) {
			private static final long serialVersionUID = 1L;

			public void populateItem(Item<ICellPopulator<LogEntry>> item, String componentId, IModel<LogEntry> rowModel) {
				setUserName(item, componentId, rowModel.getObject());
			}

		});
		// Empty header; the cell holds only the status icon.
		columns.add(new AbstractColumn<LogEntry, String>(new Model("")) {
			private static final long serialVersionUID = 1L;

			public void populateItem(Item<ICellPopulator<LogEntry>> item, String componentId, IModel<LogEntry> rowModel) {
				buildStatusCell(item, componentId, rowModel.getObject().getStatusType());
			}

		});
		columns.add(new AbstractColumn<LogEntry, String>(new Model("LogDescription"), "LogDescription") {
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(final Item<ICellPopulator<LogEntry>> item, final String componentId,
					final IModel<LogEntry> rowModel) {
				// A null row object gets a plain NA label instead of a LogDescription.
				if (rowModel.getObject() != null) {
					item.add(new LogDescription(componentId, rowModel.getObject()));
				} else {
					String label = "NA";
					Label lbl = new Label(componentId, label);
					item.add(lbl);
				}
			}
		});
	}

	/**
	 * Resolves the display name: id 99999 shows "System", a found user shows its BenutzerName, a
	 * null name falls back to "ID: n", and any exception during lookup falls back to "UserID: n",
	 * e.g. "UserID: 7".
	 */
	private void setUserName(Item<ICellPopulator<LogEntry>> item, String componentId, LogEntry logEntry) {
		String temp = "NA";
		try {
			if (logEntry.getIdUser() == 99999) {
				temp = "System";
			} else {
				temp = StaticLocators.getUsers().getEntityById(logEntry.getIdUser()).getBenutzerName();
				if (temp == null) {
					temp = "ID: " + logEntry.getIdUser();
				}
			}
		} catch (Exception ex) {
			temp = "UserID: " + logEntry.getIdUser();
		}

		Label lbl = new Label(componentId, temp);
		lbl.setOutputMarkupId(true);
		item.add(lbl);
	}

	/**
	 * Maps the status to icon markup. Escaping is turned off so the span is sent as HTML rather
	 * than as text. UNKNOWN yields an empty label.
	 */
	private void buildStatusCell(Item<ICellPopulator<LogEntry>> item, String componentId, StatusType statusType) {

		Label lbl = null;

		switch (statusType) {
		case UNKNOWN:
			lbl = new Label(componentId, "");
			break;
		case ERROR:
			lbl = new Label(componentId, "<span class=\"statusType error\">&#xe000;</span>");
			break;
		case INFO:
			lbl = new Label(componentId, "<span class=\"statusType info\">&#xe2e6;</span>");
			break;
		case WARN:
			lbl = new Label(componentId, "<span class=\"statusType warning\">&#xe002;</span>");
			break;
		}

		lbl.setEscapeModelStrings(false);
		lbl.setOutputMarkupId(true);
		item.add(lbl);
	}
}
