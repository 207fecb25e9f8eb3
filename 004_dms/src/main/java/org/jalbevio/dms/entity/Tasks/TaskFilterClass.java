/*
 * Carries query criteria for tasks: the inherited Task fields serve as example values, and this
 * class adds id ranges, an explicit id list, change and due date ranges, condition and search
 * strings, a fuzzy flag and separate required and forbidden status bit sets. Callers fill one in
 * and pass it to the retrieval methods that take a TaskFilterClass.
 */
package org.jalbevio.dms.entity.Tasks;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;
import de.dalretra.entity.types.IStatusType;

import java.util.BitSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TaskFilterClass extends Task implements IFilterClass {

	private static final long serialVersionUID = 1L;

	private Object _filterObject;

	/**
	 * Holds boxed Integers; addListID skips duplicates, so each id appears at most once.
	 */
	private List<Object> _lstIds = new LinkedList<>();
	private int idFrom = -1;
	private int idTo = -1;

	private Date _aenderungsDatumFrom;
	private Date _aenderungsDatumTo;
	private Date _dueDateFrom;
	private Date _dueDateTo;


	private String _additonalCondition;
	private String _searchString;
	private String _joinedWhere;

	private boolean _linkedWhereOnly;
	private boolean _fuzzy = false;

	/**
	 * 64 is only the initial size; a BitSet grows for larger ordinals.
	 */
	private BitSet _statusTypesTrue = new BitSet(64);
	private BitSet _statusTypesFalse = new BitSet(64);

	private List<String> _tempMethodsToIgnore = new LinkedList<>();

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
		if (!_lstIds.contains(id)) {
			_lstIds.add(id);
		}
	}

	/**
	 * indexOf boxes id and returns its position, which remove(int) then removes by position: with
	 * list [7, 3], removing id 3 finds index 1 and removes that element rather than treating 3 as
	 * an index.
	 */
	public void removeListID(int id) {
		if (_lstIds.contains(id)) {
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

	@FilterObjectMethodToIgnore
	public Object getFilterObject() {
		return _filterObject;
	}

	public void setFilterObject(Object filterObject) {
		_filterObject = filterObject;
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

	@FilterObjectMethodToIgnore
	public String getSearchString() {
		return _searchString;
	}

	/**
	 * Appends without deduplication; removeTempMethodsToIgnore swaps in a new empty list, so a
	 * list fetched earlier from retrieveTempMethodsToIgnore keeps its old entries.
	 */
	public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore) {
		_tempMethodsToIgnore.addAll(tempMethodsToIgnore);
	}

	public void removeTempMethodsToIgnore() {
		_tempMethodsToIgnore = new LinkedList<>();
	}

	public List<String> retrieveTempMethodsToIgnore() {
		return _tempMethodsToIgnore;
	}

	@FilterObjectMethodToIgnore
	public boolean isFuzzy() {
		return _fuzzy;
	}

	public void setFuzzy(boolean fuzzy) {
		this._fuzzy = fuzzy;
	}

	public String getJoinedWhere() {
		return _joinedWhere;
	}

	public void setJoinedWhere(String joinedWhere) {
		_joinedWhere = joinedWhere;
	}

	/**
	 * Tracks the status in separate "must be set" and "must not be set" bit sets; null clears both.
	 */
	@Override
	public void setObjectStatusType(IStatusType statusType, Boolean b) {
		// Unlike the parent, the inherited _statusTypes set is left untouched, so
		// getObjectStatusType on a filter does not see these values; each branch leaves an ordinal
		// set in at most one of the two sets.
		if (b == null) {
			_statusTypesTrue.set(statusType.ordinal(), false);
			_statusTypesFalse.set(statusType.ordinal(), false);
		} else if (b) {
			_statusTypesTrue.set(statusType.ordinal(), true);
			_statusTypesFalse.set(statusType.ordinal(), false);
		}
		else {
			_statusTypesTrue.set(statusType.ordinal(), false);
			_statusTypesFalse.set(statusType.ordinal(), true);
		}
	}

	/**
	 * No padding bit is added, unlike getStatusTypes, so the length varies: with only ACTIVE
	 * (ordinal 2) required the array is the single byte 0x04, and with nothing required it is
	 * empty.
	 */
	public byte[] getStatusTypesTrue() {
		return _statusTypesTrue.toByteArray();
	}

	public byte[] getStatusTypesFalse() {
		return _statusTypesFalse.toByteArray();
	}

	public Date getDueDateFrom() {
		return _dueDateFrom;
	}

	public void setDueDateFrom(Date dueDateFrom) {
		_dueDateFrom = dueDateFrom;
	}

	public Date getDueDateTo() {
		return _dueDateTo;
	}

	public void setDueDateTo(Date dueDateTo) {
		_dueDateTo = dueDateTo;
	}
}
