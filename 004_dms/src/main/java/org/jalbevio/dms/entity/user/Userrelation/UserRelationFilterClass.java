package org.jalbevio.dms.entity.user.Userrelation;

import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class UserRelationFilterClass.
 */
public class UserRelationFilterClass extends UserRelation implements IFilterClass {

	private static final long serialVersionUID = 1L;

	private Object _filterObject;
	private int idFrom = -1;
	private int idTo = -1;
	private Date _datumUhrZeitFrom;
	private Date _datumUhrZeitTo;
	private Date _aenderungsDatumFrom;
	private Date _aenderungsDatumTo;
	private String _additonalCondition;
	private boolean _linkedWhereOnly;
	private String _searchString;

	/**
	 * Gets the id from.
	 * 
	 * @return the idFrom
	 */
	public int getIdFrom() {
		return idFrom;
	}

	/**
	 * Sets the id from.
	 * 
	 * @param idFrom
	 *            the idFrom to set
	 */
	public void setIdFrom(int idFrom) {
		this.idFrom = idFrom;
	}

	/**
	 * Gets the id to.
	 * 
	 * @return the idTo
	 */
	public int getIdTo() {
		return idTo;
	}

	/**
	 * Sets the id to.
	 * 
	 * @param idTo
	 *            the idTo to set
	 */
	public void setIdTo(int idTo) {
		this.idTo = idTo;
	}

	/**
	 * Gets the aenderungs datum from.
	 * 
	 * @return the aenderungsDatumFrom
	 */
	public Date getAenderungsDatumFrom() {
		return _aenderungsDatumFrom;
	}

	/**
	 * Sets the aenderungs datum from.
	 * 
	 * @param aenderungsDatumFrom
	 *            the aenderungsDatumFrom to set
	 */
	public void setAenderungsDatumFrom(Date aenderungsDatumFrom) {
		this._aenderungsDatumFrom = aenderungsDatumFrom;
	}

	/**
	 * Gets the aenderungs datum to.
	 * 
	 * @return the aenderungsDatumTo
	 */
	public Date getAenderungsDatumTo() {
		return _aenderungsDatumTo;
	}

	/**
	 * Sets the aenderungs datum to.
	 * 
	 * @param aenderungsDatumTo
	 *            the aenderungsDatumTo to set
	 */
	public void setAenderungsDatumTo(Date aenderungsDatumTo) {
		this._aenderungsDatumTo = aenderungsDatumTo;
	}

	/**
	 * Gets the datum uhr zeit from.
	 * 
	 * @return the datumUhrZeitFrom
	 */
	public Date getDatumUhrZeitFrom() {
		return _datumUhrZeitFrom;
	}

	/**
	 * Sets the datum uhr zeit from.
	 * 
	 * @param datumUhrZeitFrom
	 *            the datumUhrZeitFrom to set
	 */
	public void setDatumUhrZeitFrom(Date datumUhrZeitFrom) {
		this._datumUhrZeitFrom = datumUhrZeitFrom;
	}

	/**
	 * Gets the datum uhr zeit to.
	 * 
	 * @return the datumUhrZeitTo
	 */
	public Date getDatumUhrZeitTo() {
		return _datumUhrZeitTo;
	}

	/**
	 * Sets the datum uhr zeit to.
	 * 
	 * @param datumUhrZeitTo
	 *            the datumUhrZeitTo to set
	 */
	public void setDatumUhrZeitTo(Date datumUhrZeitTo) {
		this._datumUhrZeitTo = datumUhrZeitTo;
	}

	/**
	 * Gets the user relation type enum.
	 * 
	 * @return the userRelationTypeEnum
	 */
	public Integer getUserRelationTypeEnum() {
		if (getUserRelationType() == null) {
			return null;
		}
		return getUserRelationType().getCode();
	}

	/**
	 * Gets the linked where.
	 * 
	 * @return the linked where
	 */
	public String getLinkedWhere() {
		return _additonalCondition;
	}

	/**
	 * Sets the linked where.
	 * 
	 * @param additonalCondition
	 *            the new linked where
	 */
	public void setLinkedWhere(String additonalCondition) {
		this._additonalCondition = additonalCondition;
	}

	/**
	 * Gets the filter object.
	 * 
	 * @return the filter object
	 */
	public Object getFilterObject() {
		return _filterObject;
	}

	/**
	 * Sets the filter object.
	 * 
	 * @param filterObject
	 *            the new filter object
	 */
	public void setFilterObject(Object filterObject) {
		this._filterObject = filterObject;
	}

	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#isLinkedWhereOnly()
	 */
	public boolean isLinkedWhereOnly() {
		return _linkedWhereOnly;
	}

	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#setLinkedWhereOnly(boolean)
	 */
	public void setLinkedWhereOnly(boolean linkedWhereOnly) {
		this._linkedWhereOnly = linkedWhereOnly;
	}

	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#setSearchString(java.lang.String)
	 */
	public void setSearchString(String search) {
		this._searchString = search;
	}

	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#getSearchString()
	 */
	public String getSearchString() {
		return _searchString;
	}
	
	private List<String> _tempMethodsToIgnore = new LinkedList<String>();

	
	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#putTempMethodsToIgnore(java.util.List)
	 */
	public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore) {
		this._tempMethodsToIgnore.addAll(tempMethodsToIgnore);
	}

	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#removeTempMethodsToIgnore()
	 */
	public void removeTempMethodsToIgnore() {
		this._tempMethodsToIgnore = new LinkedList<String>();
	}

	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#retrieveTempMethodsToIgnore()
	 */
	public List<String> retrieveTempMethodsToIgnore() {
		return _tempMethodsToIgnore;
	}

	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#isFuzzy()
	 */
	public boolean isFuzzy() {
		return false;
	}

	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#setFuzzy(boolean)
	 */
	public void setFuzzy(boolean fuzzy) {
		
	}
	
	private String _joinedWhere;
	
	

	/**
	 * Gets the joined where.
	 * 
	 * @return The joined where.
	 */
	public String getJoinedWhere() {
		return _joinedWhere;
	}
	
	/**
	 * Sets the joined where.
	 * 
	 * @param joinedWhere
	 *            The joined where.
	 */
	public void setJoinedWhere(String joinedWhere) {
		this._joinedWhere = joinedWhere;
	}
	
	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#addListID(int)
	 */
	public void addListID(int id) {
		
	}
	
	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#getIDList()
	 */
	public List<Object> getIDList() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#removeListID(int)
	 */
	public void removeListID(int id) {
		
	}

}
