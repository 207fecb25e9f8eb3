/*
 * Serves relations to a filterable, sortable Wicket table from an in-memory list instead of paging
 * in the database. size reloads the whole list from the relations locator under the current
 * filter. iterator sorts that list and returns a sub-range of it, and the two lookup methods scan
 * the same list. Only size refreshes the list, so iterator and the lookups see the rows from the
 * latest size call. Errors are reported through the message handler with the session captured at
 * construction.
 */
package org.jalbevio.dms.dataprovider;

import java.util.ArrayList;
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
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;

public class DPRelations extends SortableDataProvider<Relation, String>
		implements
		IFilterStateLocator<RelationFilterClass> {

	private static final String _className = "DPRelations";
	private DmsWebSession _session = DmsWebSession.getSession();

	private static final long serialVersionUID = 1L;

	private final String _defaultSortColumn = "id";

	/**
	 * Shared by size, iterator and the lookup methods, and refilled by refreshEntities on each
	 * size call.
	 */
	private ArrayList<Relation> lstRelations = new ArrayList<Relation>();

	private RelationFilterClass _filterClass = new RelationFilterClass();
	

	// ##############################################################################
	// Default constructor without limit
	public DPRelations() {
		super();
		// Starts descending; iterator reads only the direction of the current sort and always
		// sorts by id.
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
	public Iterator<? extends Relation> iterator(long first, long count) {
		String strMethodInfo = "iterator";

		try {
			// Sorting happens in place on the shared list, so getRelationById1 and
			// getRelationById2 later return matches in this order.
			sortList(lstRelations, _defaultSortColumn, getSort().isAscending());
			// Example: first 10, count 5 gives elements 10 to 14. Any exception is reported and
			// an empty iterator is returned.
			return lstRelations.subList((int) first, (int) first + (int) count).iterator();
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, strMethodInfo, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			return Collections.emptyIterator();
		}
	}

	@Override
	public IModel<Relation> model(final Relation entity) {
		return Model.of(entity);
	}

	public long size() {
		refreshEntities();
		return lstRelations.size();
	}

	private void refreshEntities() {
		String strMethodInfo = "refreshEntities";

		try {
			// Clearing first means a failed load leaves the list empty, and size then reports 0
			// instead of stale rows.
			lstRelations.clear();
			// Fetches every matching relation in one call, passing -1 for first and count and an
			// empty sort string; ordering is done later by sortList.
			lstRelations.addAll(StaticLocators.getRelations().getEntities(-1l, -1l, "", _filterClass));
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, strMethodInfo, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}

	}

	@Override
	public RelationFilterClass getFilterState() {
		return _filterClass;
	}

	// ##############################################################################
	private String buildDBSortCondition(SortParam<?> sort, String defaultColumn) {
		// Builds the same ORDER BY fragment as the other providers. Example: " ORDER BY id DESC"
		// for id descending, or " order by id ASC" with no sort.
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
	private void sortList(final List<Relation> lstEntities, final String sortKey, final boolean isAscending) {
		String strMethodInfo = "sortList";

		try {
			// Sortiere die Liste mit dem angegebenen Sortkey

			if (sortKey != null) {
				// Reads sortKey through a PropertyModel on each element; nulls go after non-null
				// values ascending and before them descending.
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
			DmsException dmsException = new DmsException(1000, "E", _className, strMethodInfo, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}

	}

	/**
	 * Suche in der Relations eine bestimmte id
	 * 
	 * @param id
	 *            Gesuchte ID in relation.Idrelation1
	 */
	public ArrayList<Relation> getRelationById1(int id) {
		// Linear scan of the cached list. Returns an empty list, never null, when nothing matches
		// or size has not loaded any rows.
		ArrayList<Relation> rc = new ArrayList<Relation>();

		for (int i = 0; i < lstRelations.size(); i++) {
			if (lstRelations.get(i).getIdrelation1() == id) {
				rc.add(lstRelations.get(i));
			}
		}

		return rc;
	}

	/**
	 * Suche in der Relations eine bestimmte id
	 * 
	 * @param id
	 *            Gesuchte ID in relation.Idrelation2
	 */
	public ArrayList<Relation> getRelationById2(int id) {
		// Same scan as getRelationById1, matched against Idrelation2.
		ArrayList<Relation> rc = new ArrayList<Relation>();

		for (int i = 0; i < lstRelations.size(); i++) {
			if (lstRelations.get(i).getIdrelation2() == id) {
				rc.add(lstRelations.get(i));
			}
		}

		return rc;
	}

	// ##############################################################################
	@Override
	public void setFilterState(final RelationFilterClass filterClass) {
		_filterClass = filterClass;
	}

}
