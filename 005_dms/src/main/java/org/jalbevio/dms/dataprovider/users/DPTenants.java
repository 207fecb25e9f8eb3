/*
 * Feeds a Wicket sortable, filterable table of tenants. iterator loads one page from the tenant
 * store with an ORDER BY clause built from the current sort, and size counts with the same filter
 * object, so paging and total stay consistent. Errors go to the message handler and yield an empty
 * page or a size of 0 instead of an exception.
 */
package org.jalbevio.dms.dataprovider.users;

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
import org.jalbevio.dms.entity.user.Tenant.Tenant;
import org.jalbevio.dms.entity.user.Tenant.TenantFilterClass;

public class DPTenants extends SortableDataProvider<Tenant, String> implements IFilterStateLocator<TenantFilterClass> {
	private final static String _className="DPTenants";
	
	private DmsWebSession _session = DmsWebSession.getSession();
	private static final long serialVersionUID = -1L;
	private TenantFilterClass _filterClass = new TenantFilterClass();

	private final String defaultSortColumn="id";
	/**
	 * Holds the last count; it is set to 0 when counting fails.
	 */
	private long _size = 0;

	@Override
	public void detach() {
		super.detach();
	}

	public DPTenants() {
		// Newest ids first until the user picks another column.
		setSort("id", SortOrder.DESCENDING);
	}

	/**
	 * On failure the error is reported and an empty iterator is returned.
	 */
	@Override
	public Iterator<? extends Tenant> iterator(long first, long count) {
		try {
			return StaticLocators.getTenants().getEntities(first, count,
					buildDBSortCondition(getSort(),defaultSortColumn), _filterClass).listIterator();
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "iterator",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			return Collections.emptyIterator();
		}

	}

	@Override
	public long size() {
		try {
			// A filter set to null through setFilterState is counted as no filter.
			if(_filterClass == null)
				_size = StaticLocators.getTenants().getNumberOfEntities(null);
			else 
				_size = StaticLocators.getTenants().getNumberOfEntities(_filterClass);
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "size",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			_size = 0;
		}
		return _size;
	}

	@Override
	public IModel<Tenant> model(Tenant entity) {
		// Wraps the entity itself, so the model holds the full object across requests.
		return Model.of(entity);
	}

	
	@Override
	public TenantFilterClass getFilterState() {
		return _filterClass;
	}

	@Override
	public void setFilterState(TenantFilterClass filterClass) {
		_filterClass = filterClass;

	}
	/**
	 * Builds the clause passed to the tenant store; the default " order by id ASC" is used only
	 * when there is no sort. A "score" sort in any letter case is replaced by id. Example: a
	 * descending sort on "name" gives " ORDER BY name DESC".
	 */
	private String buildDBSortCondition(SortParam<?> sort, String defaultColumn) {
		String strSortParam = new StringBuilder(" order by ").append(defaultColumn).append(" ASC").toString();
		if (sort != null) {
			String sortProperty = sort.getProperty().toString();
			if (sortProperty.toLowerCase().equals("score"))
				sortProperty = "id";

			strSortParam = new StringBuilder(" ORDER BY ").append(sortProperty).toString();
			if (sort.isAscending())
				strSortParam = new StringBuilder(strSortParam).append(" ASC").toString();
			else
				strSortParam = new StringBuilder(strSortParam).append(" DESC").toString();
		}
		return strSortParam;
	}
}
