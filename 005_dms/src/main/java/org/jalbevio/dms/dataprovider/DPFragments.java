/*
 * Supplies pages of Fragment entities to a filterable, sortable Wicket table through the fragments
 * locator. iterator passes paging bounds, the filter and an SQL ORDER BY fragment built from the
 * current sort. size asks the locator for the count under the same filter. No per-user restriction
 * is added here, so the filter set through setFilterState is used as given. Locator errors are
 * reported through the message handler and become an empty page or a zero count.
 */
package org.jalbevio.dms.dataprovider;

import java.util.Collections;
import java.util.Iterator;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.IFilterStateLocator;
import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Fragments.FragmentFilterClass;

public class DPFragments extends SortableDataProvider<Fragment, String>
		implements
		IFilterStateLocator<FragmentFilterClass> {

	// Log
	private static final String _className = "DPFragments";
	/**
	 * Read once at construction and used only as the target for error messages.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	private static final long serialVersionUID = 1L;

	private final String _defaultSortColumn = "id";

	private FragmentFilterClass _filterClass = new FragmentFilterClass();

	/**
	 * Count from the latest size call, reset to zero on failure.
	 */
	private long _size = 0;

	// ##############################################################################
	// Default constructor without limit
	public DPFragments() {
		super();
		// Starts sorted by id descending, so getSort is not null on the first request.
		setSort(_defaultSortColumn, SortOrder.DESCENDING);
	}

	// ##############################################################################
	// Standard-Methods of DataProvider-Implementation

	@Override
	public void detach() {
		super.detach();
	}

	// ##############################################################################
	@Override
	public Iterator<? extends Fragment> iterator(long first, long count) {
		String strMethodInfo = "iterator";

		try {
			return StaticLocators.getFragments()
					.getEntities(first, count, buildDBSortCondition(getSort(), _defaultSortColumn), _filterClass).listIterator();
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, strMethodInfo, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			// The error is reported and an empty iterator is returned, so nothing propagates to the table.
			return Collections.emptyIterator();
		}
	}

	@Override
	public IModel<Fragment> model(final Fragment entity) {
		return Model.of(entity);
	}

	public long size() {
		String strMethodInfo = "size";

		try {
			_size = StaticLocators.getFragments().getNumberOfEntities(_filterClass);
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, strMethodInfo, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			_size = 0l;
		}

		return _size;
	}

	@Override
	public FragmentFilterClass getFilterState() {
		return _filterClass;
	}

	// ##############################################################################
	private String buildDBSortCondition(SortParam<?> sort, String defaultColumn) {
		// Example: sort on "fragmentname" ascending gives " ORDER BY fragmentname ASC"; the
		// lowercase default appears only when sort is null.
		String strSortParam = " order by " + defaultColumn + " ASC";

		if (sort != null) {
			String sortProperty = sort.getProperty().toString();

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
	@Override
	public void setFilterState(final FragmentFilterClass filterClass) {
		// Only the reference is kept, so later changes to that object affect the next size and
		// iterator queries.
		_filterClass = filterClass;
	}
}
