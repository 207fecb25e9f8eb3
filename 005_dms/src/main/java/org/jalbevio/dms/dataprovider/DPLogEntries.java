/*
 * Supplies pages of log entries to a filterable, sortable Wicket table through the log-entry
 * locator. iterator sends paging bounds, the current filter and an SQL ORDER BY fragment. size
 * asks for the matching count and passes null when no filter is set. No user restriction is
 * applied. Errors are not routed to the message handler: the stack trace is printed and the table
 * sees an empty page or zero rows.
 */
package org.jalbevio.dms.dataprovider;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.IFilterStateLocator;
import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Logentries.LogEntryFilterClass;

public class DPLogEntries extends SortableDataProvider<LogEntry, String>
		implements
		IFilterStateLocator<LogEntryFilterClass> {

	private static final long serialVersionUID = -1l;

	/**
	 * Replaced as a whole by setFilterState and clearAll; may become null through setFilterState,
	 * a case size handles explicitly.
	 */
	private LogEntryFilterClass _filterClass = new LogEntryFilterClass();

	private final String defaultSortColumn = "id";

	private long _size = 0;

	@Override
	public void detach() {
		super.detach();
	}

	// Default constructor without limit
	public DPLogEntries() {
		super();
		// The table starts sorted by id descending, so getSort is not null at first.
		setSort(defaultSortColumn, SortOrder.DESCENDING);
	}

	@Override
	public Iterator<? extends LogEntry> iterator(long first, long count) {

		try {
			return StaticLocators.getLogEntries()
					.getEntities(first, count, buildDBSortCondition(getSort(), defaultSortColumn), _filterClass).listIterator();
		} catch (Exception e) {
			// Only a stack trace is printed, and the table receives an empty iterator.
			e.printStackTrace();
			return Collections.emptyIterator();
		}
	}

	public long size() {
		try {
			if (_filterClass == null) {
				// With no filter object, null is passed to the locator for the count.
				_size = StaticLocators.getLogEntries().getNumberOfEntities(null);
			} else {
				_size = StaticLocators.getLogEntries().getNumberOfEntities(_filterClass);
			}
		} catch (Exception e) {
			// Only a stack trace is printed, and zero rows are reported.
			e.printStackTrace();
			_size = 0L;
		}

		return _size;
	}

	@Override
	public IModel<LogEntry> model(final LogEntry object) {
		return Model.of(object);
	}

	@Override
	public LogEntryFilterClass getFilterState() {
		return _filterClass;
	}

	@Override
	public void setFilterState(LogEntryFilterClass filterClass) {
		_filterClass = filterClass;
	}

	public void clearAll() {
		// Resets every filter field by swapping in a fresh object; callers that kept the previous
		// object from getFilterState still hold its values.
		_filterClass = new LogEntryFilterClass();
	}

	
	// ##############################################################################
	private String buildDBSortCondition(SortParam<?> sort, String defaultColumn) {
		String strSortParam = " order by " + defaultColumn + " ASC";

		if (sort != null) {
			String sortProperty = sort.getProperty().toString();
			// The check ignores case, so "Score" also maps to id. Example: sort on "score"
			// descending yields " ORDER BY id DESC".
			if (sortProperty.toLowerCase().equals("score")) {
				sortProperty = "id"; // score is sorted as id
			}

			strSortParam = " ORDER BY " + sortProperty;
			if (sort.isAscending()) {
				strSortParam += " ASC";
			} else {
				strSortParam += " DESC";
			}
		}
		return strSortParam;
	}

	
	// ##############################################################################
	private void sortList(final List<LogEntry> lstEntities, final String sortKey, final boolean isAscending) {

		try {
			// Sortiere die Liste mit dem angegebenen Sortkey

			if (sortKey != null) {
				// Nulls sort after non-null values when ascending and before them when descending;
				// any exception is caught without a report.
				Collections.sort(lstEntities, new Comparator<Object>() {

					@Override
					public int compare(Object c1, Object c2) {
						int result = 1;

						PropertyModel<Comparable<?>> model1 = new PropertyModel<Comparable<?>>(c1, sortKey);
						PropertyModel<Comparable<?>> model2 = new PropertyModel<Comparable<?>>(c2, sortKey);

						if (model1.getObject() == null && model2.getObject() == null) {
							result = 0;
						} else if (model1.getObject() == null) {
							result = 1;
						} else if (model2.getObject() == null) {
							result = -1;
						} else {
							result = ((Comparable<Object>) model1.getObject()).compareTo(model2.getObject());
						}

						result = (isAscending ? result : -result);
						return result;
					}
				});
			}
		} catch (Exception e) {
			
		}

	}

}
