/*
 * Uses a Fragment as a filter description. Inherited fields act as match values, and the added
 * fields hold an id range, an id list, change-date and due-date ranges, extra where-clause
 * strings, a search string and a fuzzy flag. Status filters are split into two bit sets, one for
 * types that must be set and one for types that must be clear. The overridden setObjectStatusType
 * writes only into these two sets, while the inherited getObjectStatusType and getStatusTypes
 * still read the parent's own set.
 */
package org.jalbevio.dms.entity.Fragments;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;
import de.dalretra.entity.types.IStatusType;

import java.util.BitSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FragmentFilterClass extends Fragment implements IFilterClass {
    private static final long serialVersionUID = 1L;
    private Object _filterObject;
    private List<Object> _lstIds = new LinkedList<Object>();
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
     * The 64 is only an initial size hint for the BitSet and does not limit which bits can be set.
     */
    private BitSet _statusTypesTrue = new BitSet(64);
    private BitSet _statusTypesFalse = new BitSet(64);
    private List<String> _tempMethodsToIgnore = new LinkedList<String>();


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
        return this._aenderungsDatumFrom;
    }

    public void setAenderungsDatumFrom(Date aenderungsDatumFrom) {
        this._aenderungsDatumFrom = aenderungsDatumFrom;
    }

    public Date getAenderungsDatumTo() {
        return this._aenderungsDatumTo;
    }

    public void setAenderungsDatumTo(Date aenderungsDatumTo) {
        this._aenderungsDatumTo = aenderungsDatumTo;
    }

    public void addListID(int id) {
        // The int is boxed to an Integer, and contains compares by equals, so each id is stored at
        // most once.
        if (!_lstIds.contains(id)) {
            _lstIds.add(id);
        }
    }

    public void removeListID(int id) {
        if (_lstIds.contains(id)) {
            // indexOf finds the position first because passing the int straight to remove would
            // pick the remove-by-index overload. For example, with ids [5, 9], removing 9 finds
            // index 1 and removes that entry.
            _lstIds.remove(_lstIds.indexOf(id));
        }
    }

    public List<Object> getIDList() {
        return _lstIds;
    }

    public String getLinkedWhere() {
        return _additonalCondition;
    }

    public void setLinkedWhere(String additonalCondition) {
        this._additonalCondition = additonalCondition;
    }

    @FilterObjectMethodToIgnore
    public Object getFilterObject() {
        return _filterObject;
    }

    public void setFilterObject(Object filterObject) {
        this._filterObject = filterObject;
    }

    @FilterObjectMethodToIgnore
    public boolean isLinkedWhereOnly() {
        return _linkedWhereOnly;
    }

    public void setLinkedWhereOnly(boolean linkedWhereOnly) {
        this._linkedWhereOnly = linkedWhereOnly;
    }

    public void setSearchString(String search) {
        _searchString = search;
    }

    @FilterObjectMethodToIgnore
    public String getSearchString() {
        return this._searchString;
    }

    public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore) {
        // Appends to the current list without clearing it, so repeated calls accumulate names
        // until removeTempMethodsToIgnore runs.
        this._tempMethodsToIgnore.addAll(tempMethodsToIgnore);
    }

    public void removeTempMethodsToIgnore() {
        // Installs a new list rather than clearing the old one, so a list returned earlier by
        // retrieveTempMethodsToIgnore keeps its contents.
        this._tempMethodsToIgnore = new LinkedList<String>();
    }

    public List<String> retrieveTempMethodsToIgnore() {
        return _tempMethodsToIgnore;
    }

    @FilterObjectMethodToIgnore
    public boolean isFuzzy() {
        return _fuzzy;
    }

    public void setFuzzy(boolean fuzzy) {
        _fuzzy = fuzzy;
    }

    public String getJoinedWhere() {
        return _joinedWhere;
    }

    public void setJoinedWhere(String joinedWhere) {
        this._joinedWhere = joinedWhere;
    }

    @Override
    public void setObjectStatusType(IStatusType statusType, Boolean b) {
        // null clears the status type from both the true and the false filter
        if (b == null) {
            _statusTypesTrue.set(statusType.ordinal(), false);
            _statusTypesFalse.set(statusType.ordinal(), false);
        } else if (b == true) {
            _statusTypesTrue.set(statusType.ordinal(), true);
            _statusTypesFalse.set(statusType.ordinal(), false);
        } else {
            _statusTypesTrue.set(statusType.ordinal(), false);
            _statusTypesFalse.set(statusType.ordinal(), true);
        }
    }

    public byte[] getStatusTypesTrue() {
        // The length follows the highest set bit, and an empty set gives a zero-length array.
        // Unlike the parent's getStatusTypes, no bit is forced here.
        return _statusTypesTrue.toByteArray();
    }

    public byte[] getStatusTypesFalse() {
        return _statusTypesFalse.toByteArray();
    }

    public Date getDueDateFrom() {
        return _dueDateFrom;
    }

    public void setDueDateFrom(Date dueDateFrom) {
        this._dueDateFrom = dueDateFrom;
    }

    public Date getDueDateTo() {
        return _dueDateTo;
    }

    public void setDueDateTo(Date dueDateTo) {
        this._dueDateTo = dueDateTo;
    }

}
