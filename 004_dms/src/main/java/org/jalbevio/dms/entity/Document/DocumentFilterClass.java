/*
 * Holds search criteria for documents. It extends Document, so plain document fields can carry
 * match values, and adds ranges for id, change date and document date, an explicit id list, extra
 * where text, a search string, a fuzzy flag and per-status conditions. Status conditions are kept
 * in two bit sets indexed by the status constant's ordinal: one for statuses required true and one
 * for statuses required false. Callers fill the object through setters and adders and read it back
 * through getters. The temporary ignore list can be filled and then reset between uses.
 */
package org.jalbevio.dms.entity.Document;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;
import de.dalretra.entity.types.IStatusType;

import java.util.BitSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DocumentFilterClass extends Document implements IFilterClass
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned as is; no method of this class reads it.
	 */
	private Object            _filterObject;
	
	/**
	 * addListID stores ids boxed as Integer and keeps this list free of duplicates; getIDList
	 * hands out this same list.
	 */
	private List<Object> _lstIds = new LinkedList<Object>();
	/**
	 * Both id bounds start at -1 until their setter is called.
	 */
	private int idFrom = -1;
	public int getIdFrom() { return idFrom; }
	public void setIdFrom(int idFrom) { this.idFrom = idFrom; }
	
	private int idTo = -1;
	public int getIdTo() { return idTo; }
	public void setIdTo(int idTo) { this.idTo = idTo; }
	

	private Date _aenderungsDatumFrom;
	public Date getAenderungsDatumFrom() { return _aenderungsDatumFrom; }
	public void setAenderungsDatumFrom(Date aenderungsDatumFrom) { this._aenderungsDatumFrom = aenderungsDatumFrom; }
	
	private Date _aenderungsDatumTo;
	public Date getAenderungsDatumTo() { return _aenderungsDatumTo; }
	public void setAenderungsDatumTo(Date aenderungsDatumTo) { this._aenderungsDatumTo = aenderungsDatumTo; }
	

	public void addListID(int id)
    {
	    // contains autoboxes id to Integer, so a repeated id is ignored and the list keeps
	    // insertion order.
	    if(!_lstIds.contains(id))
	      _lstIds.add(id);
    }
	
	public void removeListID(int id)
    {
	    // Removal goes through indexOf so that remove(int) gets a position. Calling remove(id)
	    // directly would treat the id as an index: id 5 would drop the sixth entry.
	    if(_lstIds.contains(id))
	      _lstIds.remove(_lstIds.indexOf(id));
    }
	
	public List<Object> getIDList()
    {
	    // Returns the live list, not a copy, so changes made by the caller alter this filter.
	    return _lstIds;
    }
  
	/**
	 * Backs getLinkedWhere and setLinkedWhere even though the names differ.
	 */
	protected String _additonalCondition;
	
	public String getLinkedWhere() {		return _additonalCondition;	}

	public void setLinkedWhere(String additonalCondition) {		this._additonalCondition = additonalCondition;	}
	
	@FilterObjectMethodToIgnore
	public Object getFilterObject()
  {
    return _filterObject;
  }

  public void setFilterObject(Object filterObject)
  {
    this._filterObject = filterObject; 
  }
	
	protected boolean _linkedWhereOnly;

	@FilterObjectMethodToIgnore
	public boolean isLinkedWhereOnly() {		return _linkedWhereOnly;	}

	public void setLinkedWhereOnly(boolean linkedWhereOnly) {		this._linkedWhereOnly = linkedWhereOnly;	}
	
	protected String _searchString;
	
	public void setSearchString(String search) { _searchString = search; }
	
	@FilterObjectMethodToIgnore
	public String getSearchString() { return _searchString; }
	
	
	
	/**
	 * Entries accumulate across calls to putTempMethodsToIgnore until removeTempMethodsToIgnore
	 * swaps in a new empty list.
	 */
	private List<String> _tempMethodsToIgnore = new LinkedList<String>();
	
	/**
	 * Appends every entry, duplicates included; a null argument makes addAll throw
	 * NullPointerException.
	 */
	public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore){	_tempMethodsToIgnore.addAll(tempMethodsToIgnore);	}
	
	/**
	 * Replaces the list rather than clearing it, so a list obtained earlier from
	 * retrieveTempMethodsToIgnore keeps its old entries.
	 */
	public void removeTempMethodsToIgnore(){		_tempMethodsToIgnore = new LinkedList<String>();		}
	
	public List<String> retrieveTempMethodsToIgnore(){		return _tempMethodsToIgnore;		}
	
	protected boolean _fuzzy = false;
	
	@FilterObjectMethodToIgnore
	public boolean isFuzzy() { return _fuzzy; }
	
	public void setFuzzy(boolean fuzzy) { _fuzzy = fuzzy; }
	
	protected String _joinedWhere;
	
	public String getJoinedWhere()
    {
	    return _joinedWhere;
    }

	public void setJoinedWhere(String joinedWhere)
    {
		_joinedWhere = joinedWhere;
    }

	/**
	 * 64 is only an initial size, and BitSet grows for larger ordinals. For any ordinal,
	 * setObjectStatusType leaves that bit on in at most one of the two sets.
	 */
	private BitSet _statusTypesTrue  = new BitSet(64);
	private BitSet _statusTypesFalse = new BitSet(64);
	
	@Override
	public void setObjectStatusType(IStatusType statusType, Boolean b)
	{
		// Tri-state per status: null clears both bits, so there is no condition; true sets only
		// the bit in the true set; false sets only the bit in the false set. For example, ordinal
		// 3 with true makes getStatusTypesTrue() return the single byte 8. statusType must not be
		// null, since every branch reads its ordinal.
		if(b==null)
		{
			_statusTypesTrue.set(statusType.ordinal(), false);
			_statusTypesFalse.set(statusType.ordinal(), false);
		}
		else if(b)
		{
			_statusTypesTrue.set(statusType.ordinal(), true);
			_statusTypesFalse.set(statusType.ordinal(), false);
		}
		else
		{
			_statusTypesTrue.set(statusType.ordinal(), false);
			_statusTypesFalse.set(statusType.ordinal(), true);
		}
	}
	
	/**
	 * toByteArray is little-endian by bit index and drops trailing zero bytes, so with no bit set
	 * it returns an empty array.
	 */
	public byte[] getStatusTypesTrue()
	{	return _statusTypesTrue.toByteArray(); }
	
	public byte[] getStatusTypesFalse()
	{	return _statusTypesFalse.toByteArray(); }

	private Date _documentDatumTimeFrom;

	public Date getDocumentDatumTimeFrom()
	{
		return _documentDatumTimeFrom;
	}

	public void setDocumentDatumTimeFrom(Date documentDatumTimeFrom)
	{
		_documentDatumTimeFrom = documentDatumTimeFrom;
	}

	private Date _documentDatumTimeTo;
	
	public Date getDocumentDatumTimeTo()
	{
		return _documentDatumTimeTo;
	}

	public void setDocumentDatumTimeTo(Date documentDatumTimeTo)
	{
		_documentDatumTimeTo = documentDatumTimeTo;
	}
}
