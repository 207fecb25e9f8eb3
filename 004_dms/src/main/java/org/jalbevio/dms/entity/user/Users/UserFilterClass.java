/*
 * Turns a User into a query filter for IUsersRetrieve: inherited properties hold values to match,
 * and the added fields carry an id range, an explicit id list, change-date bounds, linked and
 * joined where strings, a search string, a fuzzy flag and a temporary list of method names to
 * ignore. All of these are plain state set by callers and read back through getters; nothing here
 * evaluates them. Because it extends User, equals and hashCode still depend only on the inherited
 * id.
 */
package org.jalbevio.dms.entity.user.Users;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class UserFilterClass extends User implements IFilterClass
{
    private static final long serialVersionUID = 1L;

    private Object _filterObject;

    /**
     * Holds Integer values autoboxed by addListID, without duplicates; typed Object to match
     * getIDList.
     */
    private List<Object> _lstIds = new LinkedList<Object>();

    /**
     * Both range ends default to -1; the setters accept any value and do not check that idFrom is
     * at most idTo.
     */
    private int idFrom = -1;

    private int idTo = -1;

    private Date _aenderungsDatumFrom;

    private Date _aenderungsDatumTo;

    /**
     * Backs getLinkedWhere and setLinkedWhere despite its different name.
     */
    private String _additonalCondition;
    private String _searchString;

    private String _joinedWhere;

    private boolean _linkedWhereOnly;

    private boolean _fuzzy = false;

    /**
     * Method names appended by putTempMethodsToIgnore and returned by retrieveTempMethodsToIgnore.
     */
    private List<String> _tempMethodsToIgnore = new LinkedList<String>();

    public int getIdFrom()
    {
        return idFrom;
    }

    public void setIdFrom( int idFrom )
    {
        this.idFrom = idFrom;
    }

    public int getIdTo()
    {
        return idTo;
    }

    public void setIdTo( int idTo )
    {
        this.idTo = idTo;
    }

    public Date getAenderungsDatumFrom()
    {
        return _aenderungsDatumFrom;
    }

    public void setAenderungsDatumFrom( Date aenderungsDatumFrom )
    {
        this._aenderungsDatumFrom = aenderungsDatumFrom;
    }

    public Date getAenderungsDatumTo()
    {
        return _aenderungsDatumTo;
    }

    public void setAenderungsDatumTo( Date aenderungsDatumTo )
    {
        this._aenderungsDatumTo = aenderungsDatumTo;
    }

    public void addListID( int id )
    {
        // contains boxes id to Integer and scans the whole list, so adding the same id twice keeps
        // a single entry.
        if( !this._lstIds.contains( id ) )
        {
            this._lstIds.add( id );
        }
    }

    public void removeListID( int id )
    {
        if( this._lstIds.contains( id ) )
        {
            // Removes by the index that indexOf finds, because remove(int) would treat id as a
            // position: for [7, 3], removing id 3 deletes index 1, while remove(3) would be out of
            // range.
            this._lstIds.remove( this._lstIds.indexOf( id ) );
        }
    }

    public List<Object> getIDList()
    {
        // Returns the live list, so callers that modify it change this filter.
        return this._lstIds;
    }

    public String getLinkedWhere()
    {
        return this._additonalCondition;
    }

    public void setLinkedWhere( String additonalCondition )
    {
        this._additonalCondition = additonalCondition;
    }

    @FilterObjectMethodToIgnore
    public Object getFilterObject()
    {
        return _filterObject;
    }

    public void setFilterObject( Object filterObject )
    {
        this._filterObject = filterObject;
    }

    @FilterObjectMethodToIgnore
    public boolean isLinkedWhereOnly()
    {
        return _linkedWhereOnly;
    }

    public void setLinkedWhereOnly( boolean linkedWhereOnly )
    {
        this._linkedWhereOnly = linkedWhereOnly;
    }

    public void setSearchString( String search )
    {
        _searchString = search;
    }

    public String getSearchString()
    {
        return _searchString;
    }

    public void putTempMethodsToIgnore( List<String> tempMethodsToIgnore )
    {
        // Appends to the current list and keeps duplicates; a null argument makes addAll throw
        // NullPointerException.
        this._tempMethodsToIgnore.addAll( tempMethodsToIgnore );
    }

    public void removeTempMethodsToIgnore()

    {
        // Swaps in a new list instead of clearing, so a list obtained earlier from
        // retrieveTempMethodsToIgnore keeps its old entries.
        this._tempMethodsToIgnore = new LinkedList<String>();
    }

    public List<String> retrieveTempMethodsToIgnore()
    {
        return this._tempMethodsToIgnore;
    }

    @FilterObjectMethodToIgnore
    public boolean isFuzzy()
    {
        return _fuzzy;
    }

    public void setFuzzy( boolean fuzzy )
    {
        this._fuzzy = fuzzy;
    }

    public String getJoinedWhere()
    {
        return _joinedWhere;
    }

    public void setJoinedWhere( String joinedWhere )
    {
        this._joinedWhere = joinedWhere;
    }

    /**
     * Returns the code of the inherited access type, for example 1 for ADMIN, or null when none is
     * set; unlike getAccessType it carries no FilterObjectMethodToIgnore tag.
     */
    public Integer getAccessTypeEnum()
    {
        if( super.getAccessType() == null )
        {
            return null;
        }
        return super.getAccessType().getCode();
    }

    @Override
    public void setChangeable( Boolean changeable )
    {
        if( changeable == null )
        {
            this._changeable = null;
        }
        else
        {
            this._changeable = changeable;
        }
    }

    @Override
    public void setRetrievable( Boolean retrievable )
    {
        if( retrievable == null )
        {
            this._retrievable = null;
        }
        else
        {
            this._retrievable = retrievable;
        }
    }
}
