/*
 * Carries the same criteria as DocumentFilterClass, re-declared here with private fields. It adds
 * tags built into the inherited tags string, a list of selected tag ids, a dMin/dMax date pair, a
 * bit set of SearchStatusType flags, three more where strings and result statistics. Status
 * conditions use the same two-bit-set scheme keyed by ordinal, and search flags are a third bit
 * set keyed by SearchStatusType ordinal. The statistics start at 0, and clearStats sets all three
 * to -1 together while leaving every criterion untouched.
 */
package org.jalbevio.dms.entity.Document;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;
import de.dalretra.entity.types.IStatusType;

import java.util.BitSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.Types.SearchStatusType;

public class DocumentOSFilterClass extends Document implements IFilterClass
{
	private static final long serialVersionUID = 1L;

	private Object            _filterObject;
	
	/**
	 * addListID stores ids boxed as Integer without duplicates; getIDList returns this list
	 * itself, not a copy.
	 */
	private List<Object> _lstIds = new LinkedList<Object>();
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
	    if(!_lstIds.contains(id))
	      _lstIds.add(id);
    }
	
	public void removeListID(int id)
    {
	    // indexOf turns the value into a position, so remove(int) deletes the matching entry
	    // rather than the element at index id.
	    if(_lstIds.contains(id))
	      _lstIds.remove(_lstIds.indexOf(id));
    }
	
	public List<Object> getIDList()
    {
	    return _lstIds;
    }
  
	private String _additonalCondition;
	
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
	
	private boolean _linkedWhereOnly;

	@FilterObjectMethodToIgnore
	public boolean isLinkedWhereOnly() {		return _linkedWhereOnly;	}

	public void setLinkedWhereOnly(boolean linkedWhereOnly) {		this._linkedWhereOnly = linkedWhereOnly;	}
	
	private String _searchString;
	
	public void setSearchString(String search) { _searchString = search; }
	
	@FilterObjectMethodToIgnore
	public String getSearchString() { return _searchString; }
	
	
 
	
	/**
	 * Filled by putTempMethodsToIgnore and reset by replacement, so references taken earlier
	 * through retrieveTempMethodsToIgnore still see the old entries.
	 */
	private List<String> _tempMethodsToIgnore = new LinkedList<String>();
	
	public void putTempMethodsToIgnore(List<String> tempMethodsToIgnore){	_tempMethodsToIgnore.addAll(tempMethodsToIgnore);	}
	
	public void removeTempMethodsToIgnore(){		_tempMethodsToIgnore = new LinkedList<String>();		}
	
	public List<String> retrieveTempMethodsToIgnore(){		return _tempMethodsToIgnore;		}
	
	private boolean _fuzzy = false;
	
	@FilterObjectMethodToIgnore
	public boolean isFuzzy() { return _fuzzy; }
	
	public void setFuzzy(boolean fuzzy) { _fuzzy = fuzzy; }
	
	private String _joinedWhere;
	
	public String getJoinedWhere()
    {
	    return _joinedWhere;
    }

	public void setJoinedWhere(String joinedWhere)
    {
		_joinedWhere = joinedWhere;
    }

	private BitSet _statusTypesTrue  = new BitSet(64);
	private BitSet _statusTypesFalse = new BitSet(64);
	
	@Override
	public void setObjectStatusType(IStatusType statusType, Boolean b)
	{
		// null clears both bits for the ordinal, true sets only the true bit, and false sets only
		// the false bit, so this method never puts a status in both sets. statusType must not be
		// null.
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
	 * Little-endian byte form: ordinal 9 set to true yields the bytes {0, 2}, and no set bits
	 * yields an empty array.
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



	public void clearTags()
	{
		// Resets the inherited tags string to empty rather than null, so hasTags then returns
		// false and the next addTag stores its tag without a leading space.
		tags = new String();
	}
	private List<Integer> _selectedTagIds = new LinkedList<Integer>(); 
	
	@FilterObjectMethodToIgnore
	public List<Integer> getSelectedTagIds()
	{
		return _selectedTagIds;
	}

	public void setSelectedTagIds(List<Integer> selectedTagIds)
	{
		// Clearing first and then copying keeps the same list instance that getSelectedTagIds
		// returned earlier; a null argument leaves it empty.
		_selectedTagIds.clear();
		if(selectedTagIds!=null)
			_selectedTagIds.addAll(selectedTagIds);
	}

	@FilterObjectMethodToIgnore
	public void addTag(String tag)
	{
		// A null tags string is first replaced by an empty one so the length check below can run.
		if (tags==null)
		{
			tags = new String();
		}		
		// Tags are joined with one space: with tags "a", addTag("b") gives "a b"; with empty tags
		// the new tag is stored as is.
		if ((tags != null) && (tags.length() > 0))
				tags = tags + " " + tag;
		else
			tags = tag;
	}
	
	@FilterObjectMethodToIgnore
	public boolean hasTags(){
		
		// Both null and empty count as no tags.
		if (tags == null || tags.length() == 0)
			return false;
		else
				return true;
		
	}
	
	private Date dMax = null;
	
	@FilterObjectMethodToIgnore
	public Date getdMax() {
		return dMax;
	}

	public void setdMax(Date dMax) {
		this.dMax = dMax;
	}


	private Date dMin = null;
	
	@FilterObjectMethodToIgnore
	public Date getdMin()
	{
		return dMin;
	}

	public void setdMin(Date dMin)
	{
		this.dMin = dMin;
	}

	/**
	 * Indexed by SearchStatusType ordinal; a flag never set reads as false.
	 */
	private BitSet _searchStatusTypes = new BitSet();
	
	@FilterObjectMethodToIgnore
	public boolean getSearchStatusType(SearchStatusType SearchstatusType)
	{
		return _searchStatusTypes.get(SearchstatusType.ordinal());
	}

	public void setSearchStatusType(SearchStatusType SearchstatusType, Boolean b)
	{
		// BitSet.set(int, boolean) unboxes b, so a null b throws NullPointerException here,
		// whereas setObjectStatusType accepts null.
		_searchStatusTypes.set(SearchstatusType.ordinal(), b); 

	}

	private String SingelFieldSearchWhere;

	@FilterObjectMethodToIgnore
	public String getSingelFieldSearchWhere()
	{
		return SingelFieldSearchWhere;
	}

	public void setSingelFieldSearchWhere(String singelFieldSearchWhere)
	{
		SingelFieldSearchWhere = singelFieldSearchWhere;
	}

	private String DateSearchWhere;

	@FilterObjectMethodToIgnore
	public String getDateSearchWhere()
	{
		return DateSearchWhere;
	}

	public void setDateSearchWhere(String dateSearchWhere)
	{
		DateSearchWhere = dateSearchWhere;
	}

	private String TagsSearchWhere;

	@FilterObjectMethodToIgnore
	public String getTagsSearchWhere()
	{
		return TagsSearchWhere;
	}

	public void setTagsSearchWhere(String tagsSearchWhere)
	{
		TagsSearchWhere = tagsSearchWhere;
	}


	/**
	 * Together with _resultSize and _maxScore, this defaults to 0 until set; clearStats puts -1 in
	 * each.
	 */
	private int _totalNumberOfDocuments;

	@FilterObjectMethodToIgnore
	public int getTotalNumberOfDocuments()
	{
		return _totalNumberOfDocuments;
	}

	public void setTotalNumberOfDocuments(int totalNumberOfDocuments)
	{
		_totalNumberOfDocuments = totalNumberOfDocuments;
	}

	private int _resultSize;

	@FilterObjectMethodToIgnore
	public int getResultSize()
	{
		return _resultSize;
	}

	public void setResultSize(int resultSize)
	{
		_resultSize = resultSize;
	}

	private double _maxScore;

	@FilterObjectMethodToIgnore
	public double getMaxScore()
	{
		return _maxScore;
	}

	public void setMaxScore(double maxScore)
	{
		_maxScore = maxScore;
	}
	
	public void clearStats()
	{
		_maxScore = -1;
		_resultSize = -1;
		_totalNumberOfDocuments = -1;
	}

	
}
