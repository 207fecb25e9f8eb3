/*
 * Supplies pages of Document entities to a filterable, sortable Wicket table by querying the
 * documents locator from StaticLocators. Before each size and iterator call, the filter's
 * linked-where text is merged with a per-user restriction. The filter, the paging bounds and an
 * SQL ORDER BY fragment are then passed to the locator. Users with the USER access type only see
 * documents linked to them through a DOCUMENT_TO_USER relation; other access types see whatever
 * the filter allows. Errors are reported through the message handler with the current session and
 * become an empty page or a zero count.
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
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;

public class DPDocuments extends SortableDataProvider<Document, String>
		implements
		IFilterStateLocator<DocumentFilterClass> {

	// Log
	private static final String _className = "DPDocuments";

	private static final long serialVersionUID = 1L;

	private final String _defaultSortColumn = "id";

	/**
	 * Exposed to the table through getFilterState; prepareUserFilterCondition writes the combined
	 * where text back into this same object.
	 */
	private DocumentFilterClass _filterClass = new DocumentFilterClass();

	/**
	 * Holds the count from the latest size call, zero after a failure.
	 */
	private long _size = 0;

	/**
	 * Stays empty for access types other than USER, in which case no user restriction is added.
	 */
	private String _userCondition = "";

	/**
	 * Linked-where text captured by setFilterState; null or empty means the filter brings no
	 * condition of its own.
	 */
	private String _linkedWhereCondition = "";

	/**
	 * Read once when the provider is built, so the access type and user id are fixed for the
	 * provider's lifetime.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();


	// ##############################################################################
	// Default constructor without limit
	public DPDocuments() {
		super();
		// The table starts sorted by id descending, so getSort is not null on the first request.
		setSort(_defaultSortColumn, SortOrder.DESCENDING);

		if (_session.getUserAccessType() == UsersAccessType.USER) {
			// Example: for current user id 7 this selects documents whose ID appears as
			// Idrelation1 of a DOCUMENT_TO_USER relation whose Idrelation2 is 7.
			_userCondition = "dms_documents.ID IN (SELECT dms_relations.Idrelation1 FROM dms_relations WHERE RelationType="
					+ RelationType.DOCUMENT_TO_USER.getCode() + " AND Idrelation2=" + _session.getCurrentUserId() + ")";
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
	public Iterator<? extends Document> iterator(long first, long count) {
		String strMethodInfo = "iterator";

		try {
			// Must run before the query so the filter carries the user restriction; size does the
			// same, so count and pages use the same condition.
			prepareUserFilterCondition();
			return StaticLocators.getDocuments()
					.getEntities(first, count, buildDBSortCondition(getSort(), _defaultSortColumn), _filterClass)
					.listIterator();
		} catch (Exception e) {
			// Failures are reported through the message handler and yield an empty iterator
			// instead of an exception.
			DmsException dmsException = new DmsException(1000, "E", _className, strMethodInfo, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			return Collections.emptyIterator();
		}
	}

	@Override
	public IModel<Document> model(final Document entity) {
		return Model.of(entity);
	}

	public long size() {
		String strMethodInfo = "size";

		try {
			prepareUserFilterCondition();
			_size = StaticLocators.getDocuments().getNumberOfEntities(_filterClass);
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, strMethodInfo, null,
					e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			_size = 0l;
		}

		return _size;
	}

	@Override
	public DocumentFilterClass getFilterState() {
		return _filterClass;
	}

	// ##############################################################################
	private String buildDBSortCondition(SortParam<?> sort, String defaultColumn) {
		// The lowercase default is returned only when sort is null. Example: sort on "name"
		// descending yields " ORDER BY name DESC", and no sort with "id" yields " order by id
		// ASC".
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
	private void sortList(final List<Document> lstEntities, final String sortKey, final boolean isAscending) {
		String strMethodInfo = "sortList";

		try {
			// Sortiere die Liste mit dem angegebenen Sortkey

			if (sortKey != null) {
				// Nulls compare after non-null values before the direction is applied, so
				// ascending puts them last and descending first; failures are reported, not
				// thrown.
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

	// ##############################################################################
	private void prepareUserFilterCondition() {
		// Example: linked "Status=1" plus a user condition gives "Status=1 AND " followed by the
		// user condition. When both are empty, the filter's linked-where is left untouched.
		if (! Strings.isEmpty(_userCondition) && ! Strings.isEmpty(_linkedWhereCondition)) {
			_filterClass.setLinkedWhere(_linkedWhereCondition + " AND " + _userCondition);
		} else if (! Strings.isEmpty(_userCondition)) {
			_filterClass.setLinkedWhere(_userCondition);
		} else if (! Strings.isEmpty(_linkedWhereCondition)) {
			_filterClass.setLinkedWhere(_linkedWhereCondition);
		}
		
	}

	// ##############################################################################
	@Override
	public void setFilterState(final DocumentFilterClass filterClass) {
		_filterClass = filterClass;
		
		if (!Strings.isEmpty(filterClass.getLinkedWhere())) {
			_linkedWhereCondition = _filterClass.getLinkedWhere();
		} else {
			// Strings.isEmpty treats this null as empty, so prepareUserFilterCondition then uses
			// only the user condition.
			_linkedWhereCondition = null;
		}
	}
}
