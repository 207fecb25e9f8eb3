/*
 * Holds search criteria for relations on top of the Relation fields it inherits: id and
 * change-date ranges, free text, extra where clauses, a fuzzy flag, an id list and yes/no flags
 * per status type. Callers set criteria through the setters and read them back through the
 * getters. The status flags are exposed as byte arrays, and relation type and status are exposed
 * as integer codes.
 */
package org.jalbevio.dms.entity.Relation;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;
import de.dalretra.entity.types.IStatusType;

import java.util.BitSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RelationFilterClass extends Relation implements IFilterClass {

	private static final long serialVersionUID = 1L;

	private Object _filterObject;

	private List<Object> _lstIds = new LinkedList<Object>();

	/**
	 * Both id bounds start at -1 until a setter changes them.
	 */
	private int idFrom = -1;

	private int idTo = -1;

	private Date _aenderungsDatumFrom;

	private Date _aenderungsDatumTo;

	private String _additonalCondition;

	private String _searchString;

	private String _joinedWhere;

	private boolean _linkedWhereOnly;

	private boolean fuzzy = false;

	private List<String> _tempMethodsToIgnore = new LinkedList<String>();

	/**
	 * A status type's ordinal selects one bit. setObjectStatusType marks true types in the first
	 * set and false types in the second. The 64 is only an initial size, since a BitSet grows as
	 * needed.
	 */
	private BitSet _statusTypesTrue = new BitSet(64);
	private BitSet _statusTypesFalse = new BitSet(64);

	public int getIdFrom() {
		return this.idFrom;
	}

	public void setIdFrom(int idFrom) {
		this.idFrom = idFrom;
	}

	public int getIdTo() {
		return this.idTo;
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

	/**
	 * The linked-where text is stored in _additonalCondition, and this getter/setter pair is the
	 * only access to that field.
	 */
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

	public String getSearchString() {
		return _searchString;
	}

	/**
	 * Appends without checking for duplicates, so the list keeps growing until
	 * removeTempMethodsToIgnore replaces it.
	 */
	public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore) {
		_tempMethodsToIgnore.addAll(tempMethodsToIgnore);
	}

	public void removeTempMethodsToIgnore() {
		// A new list is assigned instead of clearing the old one, so a list returned earlier by
		// retrieveTempMethodsToIgnore keeps its old entries.
		_tempMethodsToIgnore = new LinkedList<String>();
	}

	/**
	 * Returns the live list, so a caller's changes alter this filter directly.
	 */
	public List<String> retrieveTempMethodsToIgnore() {
		return _tempMethodsToIgnore;
	}

	@FilterObjectMethodToIgnore
	public boolean isFuzzy() {
		return fuzzy;
	}

	public void setFuzzy(boolean fuzzy) {
		this.fuzzy = fuzzy;
	}

	public String getJoinedWhere() {
		return _joinedWhere;
	}

	public void setJoinedWhere(String joinedWhere) {
		this._joinedWhere = joinedWhere;
	}

	public void addListID(int id) {
		// contains boxes the int to an Integer, so an id that is already present is not added
		// twice.
		if (!_lstIds.contains(id)) {
			_lstIds.add(id);
		}
	}

	public void removeListID(int id) {
		if (_lstIds.contains(id)) {
			// remove is given the index from indexOf because remove(int) on a List<Object> would
			// treat id as a position, not a value.
			_lstIds.remove(_lstIds.indexOf(id));
		}
	}

	public List<Object> getIDList() {
		return _lstIds;
	}

	@Override
	public void setObjectStatusType(IStatusType statusType, Boolean b) {
		// null clears the type from both sets, which is the only way to unset a bit.
		if (b == null) {
			_statusTypesTrue.set(statusType.ordinal(), false);
			_statusTypesFalse.set(statusType.ordinal(), false);
		} else if (b) {
			_statusTypesTrue.set(statusType.ordinal(), true);
		} else {
			_statusTypesFalse.set(statusType.ordinal(), true);
		}
	}

	public byte[] getStatusTypesTrue() {
		// toByteArray packs bits little-endian, so ordinal 9 alone gives two bytes {0x00, 0x02}.
		// An empty set gives a zero-length array.
		return _statusTypesTrue.toByteArray();
	}

	public byte[] getStatusTypesFalse() {
		return _statusTypesFalse.toByteArray();
	}

	public Integer getRelationTypeEnum() {
		// Returns null when no relation type is set instead of calling getCode on null.
		if (getRelationType() == null) {
			return null;
		}
		return getRelationType().getCode();
	}

	public Integer getRelationStatusEnum() {
		if (getRelationStatus() == null) {
			return null;
		}
		return getRelationStatus().getCode();
	}

}
