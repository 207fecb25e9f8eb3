/*
 * Carries search criteria for processes. As a Process subclass it can hold the entity's field
 * values, and it adds an id list, id and change-date ranges, free-text and where-clause strings,
 * and flags, each set and read on its own. Equality is inherited from Process, so two filters with
 * the same id compare equal whatever their criteria. The temporary ignore list keeps growing until
 * removeTempMethodsToIgnore replaces it.
 */
package org.jalbevio.dms.entity.Processing;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Diese Klasse wird zum Filtern auf der Datenbank verwendet.
 *
 */
public class ProcessFilterClass extends Process implements IFilterClass
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored as boxed Integers with no duplicates, because addListID checks contains first.
     */
    private List<Object> _lstIds = new LinkedList<>();
    /**
     * The id range bounds start at -1 until they are set.
     */
    private int idFrom = -1;
    private int idTo = -1;

    private Date _aenderungsDatumFrom;
    private Date _aenderungsDatumTo;

    // optionale Bedingungen
    private Object _filterObject;
    private String _additonalCondition;
    private String _searchString;
    private String _joinedWhere;
    private boolean _linkedWhereOnly;
    private boolean fuzzy = false;
    private List<String> _tempMethodsToIgnore = new LinkedList<>();

    public int getIdFrom()
    {
        return idFrom;
    }

    public void setIdFrom(int idFrom)
    {
        this.idFrom = idFrom;
    }

    public int getIdTo()
    {
        return idTo;
    }

    public void setIdTo(int idTo)
    {
        this.idTo = idTo;
    }

    public Date getAenderungsDatumFrom()
    {
        return _aenderungsDatumFrom;
    }

    public void setAenderungsDatumFrom(Date aenderungsDatumFrom)
    {
        this._aenderungsDatumFrom = aenderungsDatumFrom;
    }

    public Date getAenderungsDatumTo()
    {
        return _aenderungsDatumTo;
    }

    public void setAenderungsDatumTo(Date aenderungsDatumTo)
    {
        this._aenderungsDatumTo = aenderungsDatumTo;
    }

    public void addListID(int id)
    {
        if (!_lstIds.contains(id))
            _lstIds.add(id);
    }

    public void removeListID(int id)
    {
        // indexOf gives the position, so the int overload remove(index) deletes the matching
        // entry; calling remove(id) directly would remove by position.
        if (_lstIds.contains(id))
            _lstIds.remove(_lstIds.indexOf(id));
    }

    public List<Object> getIDList()
    {
        // The live list is returned, so edits by the caller change the filter.
        return _lstIds;
    }

    public String getLinkedWhere()
    {
        // Reads the _additonalCondition field; the linked-where accessors and that field hold the
        // same value.
        return _additonalCondition;
    }

    public void setLinkedWhere(String additonalCondition)
    {
        this._additonalCondition = additonalCondition;
    }

    @FilterObjectMethodToIgnore
    public Object getFilterObject()
    {
        return _filterObject;
    }

    public void setFilterObject(Object filterObject)
    {
        this._filterObject = filterObject;
    }

    @FilterObjectMethodToIgnore
    public boolean isLinkedWhereOnly()
    {
        return _linkedWhereOnly;
    }

    public void setLinkedWhereOnly(boolean linkedWhereOnly)
    {
        this._linkedWhereOnly = linkedWhereOnly;
    }

    public void setSearchString(String search)
    {
        this._searchString = search;
    }

    public String getSearchString()
    {
        return _searchString;
    }

    public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore)
    {
        // Appends, so entries pile up over repeated calls; a null list makes addAll throw
        // NullPointerException.
        _tempMethodsToIgnore.addAll(tempMethodsToIgnore);
    }

    public void removeTempMethodsToIgnore()
    {
        // A new list is assigned, so a list fetched earlier keeps its old entries.
        _tempMethodsToIgnore = new LinkedList<>();
    }

    public List<String> retrieveTempMethodsToIgnore()
    {
        return _tempMethodsToIgnore;
    }

    @FilterObjectMethodToIgnore
    public boolean isFuzzy()
    {
        return fuzzy;
    }

    public void setFuzzy(boolean fuzzy)
    {
        this.fuzzy = fuzzy;
    }

    public String getJoinedWhere()
    {
        return _joinedWhere;
    }

    public void setJoinedWhere(String joinedWhere)
    {
        this._joinedWhere = joinedWhere;
    }
}
