/*
 * Acts as a query filter for tags. Inherited Tag fields serve as example values, and this class
 * adds id and change-date ranges, a list of ids, free text for the where clause, a joined where, a
 * search string, a fuzzy flag and an arbitrary filter object. It also keeps, per instance, a list
 * of method names to skip in addition to the annotated getters.
 */
package org.jalbevio.dms.entity.Tags;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TagFilterClass extends Tag implements IFilterClass {

	private static final long serialVersionUID = 1L;
	private Object _filterObject;

	/**
	 * Holds boxed Integers from addListID. contains compares by equals, so an id already present
	 * is not added again.
	 */
	private List<Object> _lstIds = new LinkedList<Object>();
	/**
	 * Both ends start at -1.
	 */
	private int idFrom = -1;
	private int idTo = -1;

	private Date _aenderungsDatumFrom = null;
	private Date _aenderungsDatumTo = null;

	private String _additonalCondition = null;
	private String _searchString = null;
	private String _joinedWhere;

	private boolean _linkedWhereOnly;
	private boolean _fuzzy = false;

	private List<String> _tempMethodsToIgnore = new LinkedList<String>();

	/**
	 * The implicit Tag() call builds an ObjectCompare for TagFilterClass.
	 */
	public TagFilterClass() {}

	public int getIdFrom() {
		return idFrom;
	}

	public void setIdFrom(final int idFrom) {
		this.idFrom = idFrom;
	}

	public int getIdTo() {
		return idTo;
	}

	public void setIdTo(final int idTo) {
		this.idTo = idTo;
	}

	public Date getAenderungsDatumFrom() {
		return _aenderungsDatumFrom;
	}

	public void setAenderungsDatumFrom(final Date pAenderungsDatumFrom) {
		_aenderungsDatumFrom = pAenderungsDatumFrom;
	}

	public Date getAenderungsDatumTo() {
		return _aenderungsDatumTo;
	}

	public void setAenderungsDatumTo(final Date pAenderungsDatumTo) {
		_aenderungsDatumTo = pAenderungsDatumTo;
	}

	@Override
	public void addListID(final int pListId) {
		if (!_lstIds.contains(pListId)) {
			_lstIds.add(pListId);
		}
	}

	@Override
	public void removeListID(final int pListId) {
		if (_lstIds.contains(pListId)) {
			// Removal goes through indexOf because remove(pListId) with an int would resolve to
			// remove(int index) and drop by position.
			_lstIds.remove(_lstIds.indexOf(pListId));
		}
	}

	/**
	 * @return the list of ids
	 */
	@Override
	public List<Object> getIDList() {
		// Returns the live list, so changes a caller makes to it change this filter.
		return _lstIds;
	}

	@Override
	public String getLinkedWhere() {
		// The linked where is stored in _additonalCondition, separate from _joinedWhere.
		return _additonalCondition;
	}

	@Override
	public void setLinkedWhere(final String pWhere) {
		_additonalCondition = pWhere;
	}

	@FilterObjectMethodToIgnore
	@Override
	public Object getFilterObject() {
		return _filterObject;
	}

	@Override
	public void setFilterObject(final Object pFilterObject) {
		_filterObject = pFilterObject;
	}

	@FilterObjectMethodToIgnore
	@Override
	public boolean isLinkedWhereOnly() {
		return _linkedWhereOnly;
	}

	@Override
	public void setLinkedWhereOnly(final boolean pIsLinkedWhereOnly) {
		_linkedWhereOnly = pIsLinkedWhereOnly;
	}

	@Override
	public void setSearchString(final String pString) {
		_searchString = pString;
	}

	@Override
	public String getSearchString() {
		return _searchString;
	}

	/**
	 * Adds the given method names to the list of methods to ignore for this filter object
	 */
	@Override
	public void putTempMethodsToIgnore(final List<String> pMethodsToIgnore) {
		// Appends without removing duplicates; a null list throws NullPointerException.
		_tempMethodsToIgnore.addAll(pMethodsToIgnore);
	}

	/**
	 * Returns all method names marked to ignore
	 * 
	 * @return List<String>
	 */
	@Override
	public List<String> retrieveTempMethodsToIgnore() {
		return _tempMethodsToIgnore;
	}

	/**
	 * Removes all methods to ignore of this object
	 */
	@Override
	public void removeTempMethodsToIgnore() {
		// Replaces the list instead of clearing it, so a list returned earlier by
		// retrieveTempMethodsToIgnore keeps its old entries.
		_tempMethodsToIgnore = new LinkedList<String>();
	}

	/**
	 * @return the _fuzzy
	 */
	@FilterObjectMethodToIgnore
	public boolean isFuzzy() {
		return _fuzzy;
	}

	public void setFuzzy(final boolean pFuzzy) {
		_fuzzy = pFuzzy;
	}

	public String getJoinedWhere() {
		return _joinedWhere;
	}

	public void setJoinedWhere(final String _joinedWhere) {
		this._joinedWhere = _joinedWhere;
	}

}
