/*
 * Supplies aggregated fragment rows to a filterable, sortable Wicket table. The constructor builds
 * an aggregation description that selects Fragmentname and Fragmentvalue and adds two sum entries.
 * iterator and size both pass it with the filter to the fragments locator, so pages and count use
 * the same grouping. Before each query the filter's linked-where is rebuilt from the text captured
 * in setFilterState and a user condition. For USER access types, that condition restricts rows to
 * fragments of documents linked to the user. Failures are reported through the message handler and
 * yield an empty page or a zero count.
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
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Fragments.FragmentAggregationClass;
import org.jalbevio.dms.entity.Fragments.FragmentFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;

public class DPFragmentsAggregated extends SortableDataProvider<Fragment, String>
		implements
		IFilterStateLocator<FragmentFilterClass> {

	// Log
	private static final String _className = "DPFragmentsAggregated";

	private static final long serialVersionUID = 1L;

	/**
	 * Used for the initial descending sort and for the ascending fallback in buildDBSortCondition.
	 */
	private final String _defaultSortColumn = "fragmentvalue";

	/**
	 * Package-private and filled once in the constructor; the same instance is passed to every
	 * iterator and size query.
	 */
	FragmentAggregationClass _aggregationClass = new FragmentAggregationClass();

	private FragmentFilterClass _filterClass = new FragmentFilterClass();

	private long _size = 0;
	
	private String _userCondition = "";

	private String _linkedWhereCondition = "";

	private DmsWebSession _session = DmsWebSession.getSession();


	// ##############################################################################
	// Default constructor without limit
	public DPFragmentsAggregated() {
		super();
		setSort(_defaultSortColumn, SortOrder.DESCENDING);
		_aggregationClass.addObjectForSelect("Fragmentname");
		_aggregationClass.addObjectForSelect("Fragmentvalue");
		// Registered through addSumObjectForSelect, unlike the two plain select entries above.
		_aggregationClass.addSumObjectForSelect("idDocument");
		_aggregationClass.addSumObjectForSelect("idDocument_list");
		
		if (_session.getUserAccessType() == UsersAccessType.USER) {
			_userCondition = "dms_fragments.iddocument IN (SELECT dms_relations.Idrelation1 FROM dms_relations WHERE RelationType="
					+ RelationType.DOCUMENT_TO_USER.getCode() + " AND Idrelation2=" + _session.getCurrentUserId() + ")";
		}else{
			// A non-empty, always-true condition, so prepareUserFilterCondition always finds a
			// user condition and always overwrites the filter's linked-where.
			_userCondition = " 1=1 "; 
		}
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
			// Runs before each query so the where text reflects the latest setFilterState call;
			// size does the same.
			prepareUserFilterCondition();
			return StaticLocators.getFragments()
					.getEntities(first, count, buildDBSortCondition(getSort(), _defaultSortColumn), _filterClass, _aggregationClass).listIterator();
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, strMethodInfo, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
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
			prepareUserFilterCondition();
			_size = StaticLocators.getFragments().getNumberOfEntities(_filterClass, _aggregationClass);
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
		// Example: with no sort this yields " order by fragmentvalue ASC"; sort on "fragmentname"
		// descending yields " ORDER BY fragmentname DESC".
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
	private void prepareUserFilterCondition() {
		// Example: linked "fragmentname='x'" for an access type other than USER gives
		// "fragmentname='x' AND  1=1 ". Both constructor branches set _userCondition, so the first
		// or second branch is always taken.
		if (! Strings.isEmpty(_userCondition) && ! Strings.isEmpty(_linkedWhereCondition)) {
			_filterClass.setLinkedWhere(_linkedWhereCondition + " AND " + _userCondition);
		} else if (! Strings.isEmpty(_userCondition)) {
			_filterClass.setLinkedWhere(_userCondition);
		}
	}

	// ##############################################################################
	@Override
	public void setFilterState(final FragmentFilterClass filterClass) {
		_filterClass = filterClass;

		if (! Strings.isEmpty(_filterClass.getLinkedWhere())) {
			_linkedWhereCondition = _filterClass.getLinkedWhere();
		} else {
			// Stores an empty string, after which prepareUserFilterCondition uses the user
			// condition alone.
			_linkedWhereCondition = "";
		}

	}
}
