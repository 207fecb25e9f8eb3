/*
 * Extends Tenant with query criteria for TenantsDB: the inherited Tenant and Description values,
 * an id list and id range, date bounds, raw condition strings, a search string and a fuzzy flag.
 * TenantsDB passes an instance to its ConditionBuilder to produce the condition text appended to
 * its queries. Its initFilterObject also lists the getters annotated here to be ignored, such as
 * isLinkedWhereOnly and isFuzzy. The hashCode override covers the id list, the two inherited
 * strings, the date bounds and the linked-where text.
 */
package org.jalbevio.dms.entity.user.Tenant;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TenantFilterClass extends Tenant implements IFilterClass {

	private static final long serialVersionUID = 5289874063066328876L;
 
	private Object _filterObject;
	
	private List<Object> _lstIds = new LinkedList<Object>();
	/**
	 * -1 is the unset value for both bounds; TenantsDB registers -1 as a value its converter
	 * ignores.
	 */
	private int idFrom = -1;
	private int idTo = -1;
	
	private Date _aenderungsDatumFrom;
	private Date _aenderungsDatumTo;
	
	
	private String _additonalCondition;
	private boolean _linkedWhereOnly;
	private String _searchString;
	
	
	
	public int getIdFrom() {
		return idFrom;
	}

	public void setIdFrom(int idFrom) {
		this.idFrom = idFrom;
	}

	public int getIdTo() {
		return idTo;
	}

	public void setIdTo(int idTo) {
		this.idTo = idTo;
	}


	
	public Date getAenderungsDatumFrom() {
		return _aenderungsDatumFrom;
	}

	public void setAenderungsDatumFrom(Date aenderungsDatumFrom) {
		_aenderungsDatumFrom = aenderungsDatumFrom;
	}

	public Date getAenderungsDatumTo() {
		return _aenderungsDatumTo;
	}

	public void setAenderungsDatumTo(Date aenderungsDatumTo) {
		_aenderungsDatumTo = aenderungsDatumTo;
	}

	public void addListID(int id) {
		// The list holds boxed Integers, so contains matches by value and an id that is already
		// present is not added again.
		if (!_lstIds.contains(id)) {
			_lstIds.add(id);
		}
	}

	public void removeListID(int id) {
		if (_lstIds.contains(id)) {
			// Removes by position found through indexOf, because passing the int id straight to
			// remove would select the remove-by-index overload.
			_lstIds.remove(_lstIds.indexOf(id));
		}
	}

	/**
	 * Returns the live list, so changes made by the caller affect this filter.
	 */
	public List<Object> getIDList() {
		return _lstIds;
	}

	public String getLinkedWhere() {
		return _additonalCondition;
	}

	public void setLinkedWhere(String additonalCondition) {
		_additonalCondition = additonalCondition;

	}

	public Object getFilterObject() {
		return _filterObject;
	}

	public void setFilterObject(Object aFilterObject) {
		_filterObject = aFilterObject;
	}

	@FilterObjectMethodToIgnore
	public boolean isLinkedWhereOnly() {
		return _linkedWhereOnly;
	}

	public void setLinkedWhereOnly(boolean linkedWhereOnly) {
		_linkedWhereOnly = linkedWhereOnly;
	}

	public void setSearchString(String search) {
		_searchString = search;
		
	}
	
	public String getSearchString() {
		return _searchString;
	}

	
	/**
	 * Leaves out idFrom, idTo, the search string, fuzzy and the joined-where text, so filters that
	 * differ only in those values hash the same.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + ((_lstIds == null) ? 0 : _lstIds.hashCode());

		result = 31 * result + ((getTenant() == null) ? 0 : getTenant().hashCode());
		result = 31 * result + ((getDescription() == null) ? 0 : getDescription().hashCode());
		
		result = 31 * result + ((_aenderungsDatumFrom == null) ? 0 : _aenderungsDatumFrom.hashCode());
		result = 31 * result + ((_aenderungsDatumTo == null) ? 0 : _aenderungsDatumTo.hashCode());
		
		result = 31 * result + ((_additonalCondition == null) ? 0 : _additonalCondition.hashCode());
		
		return result;
		
	}
	
	private List<String> _tempMethodsToIgnore = new LinkedList<String>();
	
	public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore) {
		// Appends to the current list, so names from repeated calls accumulate until
		// removeTempMethodsToIgnore swaps in an empty list.
		_tempMethodsToIgnore.addAll(tempMethodsToIgnore);
	}

	public void removeTempMethodsToIgnore() {
		_tempMethodsToIgnore = new LinkedList<String>();
	}

	public List<String> retrieveTempMethodsToIgnore() {
		return _tempMethodsToIgnore;
	}
	
	private boolean fuzzy = false;
	
	@FilterObjectMethodToIgnore
	public boolean isFuzzy() {
		return fuzzy;
	}

	public void setFuzzy(boolean fuzzy) {
		this.fuzzy = fuzzy;
	}
	
	private String _joinedWhere;
	
	public String getJoinedWhere() {
		return _joinedWhere;
	}

	public void setJoinedWhere(String joinedWhere) {
		_joinedWhere = joinedWhere;
	}

	

}
