/*
 * Carries search criteria for log entries. As a subclass of LogEntry it can hold the entity's own
 * field values, and it adds an id list, id ranges, change-date and creation-date ranges, free-text
 * and where-clause strings, and flags. Each field is set and read on its own, so no call order is
 * needed. The one exception is the temporary ignore list, which keeps growing until
 * removeTempMethodsToIgnore replaces it. The three enum getters at the end turn inherited enum
 * values into integer codes.
 */
package org.jalbevio.dms.entity.Logentries;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Diese Klasse wird zum Filtern auf der Datenbank verwendet.
 *
 */
public class LogEntryFilterClass extends LogEntry implements IFilterClass
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids are stored as boxed Integers in insertion order, and addListID keeps them free of
     * duplicates.
     */
    private List<Object> _lstIds = new LinkedList<>();
    /**
     * Both id range bounds start at -1 until a caller sets them.
     */
    private int idFrom = -1;
    private int idTo = -1;

    private Date _aenderungsDatumFrom;
    private Date _aenderungsDatumTo;

    private Date _erstellungsDatumTimeFrom;
    private Date _erstellungsDatumTimeTo;

    // optionale Bedingungen
    private Object _filterObject;
    private String _additonalCondition;
    private String _searchString;
    private String _joinedWhere;
    private boolean _linkedWhereOnly;
    private boolean _fuzzy = false;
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
        // The int is autoboxed, so contains compares with Integer.equals, and adding 5 twice
        // leaves a single entry.
        if (!_lstIds.contains(id))
            _lstIds.add(id);
    }

    public void removeListID(int id)
    {
        // indexOf returns a position, so remove(int) deletes by index; passing the id straight to
        // remove would treat it as an index rather than a value.
        if (_lstIds.contains(id))
            _lstIds.remove(_lstIds.indexOf(id));
    }

    public List<Object> getIDList()
    {
        // Returns the live list, so changes the caller makes to it alter this filter.
        return _lstIds;
    }

    public String getLinkedWhere()
    {
        // The linked-where value is stored in the _additonalCondition field, and both accessor
        // names refer to that one string.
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
        // Appends to the current list, so repeated calls build up entries, duplicates included; a
        // null argument makes addAll throw NullPointerException.
        _tempMethodsToIgnore.addAll(tempMethodsToIgnore);
    }

    public void removeTempMethodsToIgnore()
    {
        // Assigns a new list instead of clearing the old one, so a list fetched earlier through
        // retrieveTempMethodsToIgnore keeps its old entries.
        _tempMethodsToIgnore = new LinkedList<>();
    }

    public List<String> retrieveTempMethodsToIgnore()
    {
        return _tempMethodsToIgnore;
    }

    @FilterObjectMethodToIgnore
    public boolean isFuzzy()
    {
        return _fuzzy;
    }

    public void setFuzzy(boolean fuzzy)
    {
        this._fuzzy = fuzzy;
    }

    public String getJoinedWhere()
    {
        return _joinedWhere;
    }

    public void setJoinedWhere(String joinedWhere)
    {
        this._joinedWhere = joinedWhere;
    }

    public Date getErstellungsDatumTimeFrom()
    {
        return _erstellungsDatumTimeFrom;
    }

    public void setErstellungsDatumTimeFrom(Date erstellungsDatumTimeFrom)
    {
        this._erstellungsDatumTimeFrom = erstellungsDatumTimeFrom;
    }

    public Date getErstellungsDatumTimeTo()
    {
        return _erstellungsDatumTimeTo;
    }

    public void setErstellungsDatumTimeTo(Date erstellungsDatumTimeTo)
    {
        this._erstellungsDatumTimeTo = erstellungsDatumTimeTo;
    }

    // Enum-Codes für den Filter
    public Integer getEntityTypeEnum()
    {
        // Returns null when no entity type is set, and otherwise that type's integer code boxed as
        // an Integer; the two getters below follow the same rule.
        if (getEntityType() == null)
            return null;

        return getEntityType().getCode();
    }

    public Integer getStatusTypeEnum()
    {
        if (getStatusType() == null)
            return null;

        return getStatusType().getCode();
    }

    public Integer getViewTypeEnum()
    {
        if (getViewType() == null)
            return null;

        return getViewType().getCode();
    }

}
