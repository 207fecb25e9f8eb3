/*
 * Query-by-example filter for user groups. It inherits every UserGroup field, so set values act as
 * criteria, and it adds an id list, id and change-date ranges, search text, a fuzzy flag, extra
 * and joined where text, and a temporary list of getters to skip. UserGroupsDB hands an instance
 * to its ConditionBuilder or FilterObjectToPgSQLConverter and appends the resulting condition text
 * to its queries. Getters marked FilterObjectMethodToIgnore, plus several named in UserGroupsDB,
 * are registered with that converter as methods to ignore.
 */
package org.jalbevio.dms.entity.user.Usergroups;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class UserGroupFilterClass extends UserGroup implements IFilterClass
{
	 private static final long serialVersionUID = 1L;
     private Object _filterObject;

    //-----------------------------------------------------------------------
    //   IDLists

    
    private List<Object> _lstIds = new LinkedList<Object>();

    /**
     * -1 leaves a range bound unset, and UserGroupsDB registers -1 with its converter as a value
     * to ignore.
     */
    private int idFrom = -1;
    private int idTo = -1;

    //-----------------------------------------------------------------------
    //   from,to

    private Date _aenderungsDatumFrom;
    private Date _aenderungsDatumTo;
  

    /**
     * Backs getLinkedWhere and setLinkedWhere, despite the field's own name.
     */
    private String _additonalCondition;
    private String _searchString;
    private String _joinedWhere;

    private boolean _linkedWhereOnly;

    private boolean _fuzzy = false;
    
    
     /*
     * methodsToIgnore
     * 
     * Temporarily ignored methods; removeTempMethodsToIgnore() empties the list again.
     */
    private List<String> _tempMethodsToIgnore = new LinkedList<String>();


    public int getIdFrom()
    {
    	return this.idFrom;
    }

    public void setIdFrom(int id)
    {
        this.idFrom = id;
    }

    public int getIdTo()
    {
    	return this.idTo;
    }

    public void setIdTo(int id)
    {
        this.idTo = id;
    }

    public Date getAenderungsDatumFrom()
    {
        return _aenderungsDatumFrom;
    }

    public void setAenderungsDatumFrom(Date aenderungsDatumFrom)
    {
        _aenderungsDatumFrom = aenderungsDatumFrom;
    }

    public Date getAenderungsDatumTo()
    {
        return _aenderungsDatumTo;
    }

    public void setAenderungsDatumTo(Date aenderungsDatumTo)
    {
        _aenderungsDatumTo = aenderungsDatumTo;
    }

 

    /**
     * contains boxes the id to Integer, so the same id added twice is stored only once.
     */
    public void addListID(int id)
    {
        if (!_lstIds.contains(id))
        {
            _lstIds.add(id);
        }
    }

    /**
     * indexOf finds the position first because List.remove(int) removes by position. Passing the
     * id directly would drop the element at index id instead of the element equal to id.
     */
    public void removeListID(int id)
    {
        if (_lstIds.contains(id))
        {
            _lstIds.remove(_lstIds.indexOf(id));
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Object> getIDList()
    {
        return _lstIds;
    }
    



    /**
     * @return the additional condition
     */
    public String getLinkedWhere()
    {
        return _additonalCondition;
    }

    /**
     * Parameter um eine where-condition zu verknüpfen,
     * die nicht aus dem Filter resultiert
     * @param linkedWhere the additional condition to set
     */
    public void setLinkedWhere(String linkedWhere) 
    {
        this._additonalCondition = linkedWhere;
    }

    /**
     * @return the _filterObject
     */
    @FilterObjectMethodToIgnore
    public Object getFilterObject() 
    {
        return _filterObject;
    }

    /**
     * @param filterObject the _filterObject to set
     */
    public void setFilterObject(Object filterObject) 
    {
        this._filterObject = filterObject;
    }




    /**
     * @return the _linkedWhereOnly
     */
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

    public String getSearchString(){
        return this._searchString;
    }

    /**
     * Appends entries without dropping duplicates. The elements of the given list are added to the
     * internal list, and the given list itself is not kept.
     */
    public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore) {
        _tempMethodsToIgnore.addAll(tempMethodsToIgnore);
    }

    /**
     * Swaps in a fresh list instead of clearing the old one, so a list obtained earlier from
     * retrieveTempMethodsToIgnore keeps its old entries.
     */
    public void removeTempMethodsToIgnore()
    {
        _tempMethodsToIgnore = new LinkedList<String>();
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
    

    
}
