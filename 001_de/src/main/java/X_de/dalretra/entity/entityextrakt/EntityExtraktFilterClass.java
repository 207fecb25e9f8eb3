package X_de.dalretra.entity.entityextrakt;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;
import de.dalretra.entity.types.IStatusType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

/**
 * Filter class for filter options for database requests with entity classes.
 * 
 */
public class EntityExtraktFilterClass  extends EntityExtrakt implements IFilterClass {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -6953002921102331205L;

	/**
	 * The filter object and id list are held by reference, not copied.
	 */
	private Object _filterObject; // object to filter the table
	private List<Object> _lstIds; // List of object ids to filter
	
	private int idFrom; // range search id from
	private int idTo; // range search id to

	private Date _aenderungsDatumFrom; // range search change date from
	private Date _aenderungsDatumTo; // range search change date to
	private String _additonalCondition; // additional condition
	private String _searchString;

	private String _joinedWhere;
	private boolean _linkedWhereOnly;
	private boolean fuzzy;
	
	private List<String> _tempMethodsToIgnore; // Methods to ignore from filter object
	
	/** Contains all TRUE statusTypes the object must have for filter operations. */		
	private BitSet _statusTypesTrue;
	/** Contains all FALSE statusTypes the object must have for filter operations. */
	private BitSet _statusTypesFalse;
	
	/**
	 * Constructor of the entity extrakt filter class.
	 */
	public EntityExtraktFilterClass() {
		
	}
	
	/**
	 * Gets the range search id from.
	 * 
	 * @return The range search id from.
	 */
	@Override
	public int getIdFrom() {
		return idFrom;
	}

	/**
	 * Sets the range search id from.
	 * 
	 * @param pIdFrom The range search id from.
	 */
	@Override
	public void setIdFrom(int pIdFrom) {
		idFrom = pIdFrom;
	}

	/**
	 * Gets the range search id to.
	 * 
	 * @return The range search id to.
	 */
	@Override
	public int getIdTo() {
		return idTo;
	}

	/**
	 * Sets the range search id to.
	 * 
	 * @param pIdTo The range search id to.
	 */
	@Override
	public void setIdTo(int pIdTo) {
		idTo = pIdTo;
	}

	/**
	 * Gets the range search change date from.
	 * 
	 * @return The range search change date from.
	 */
	@Override
	public Date getAenderungsDatumFrom() {
		return _aenderungsDatumFrom;
	}

	/**
	 * Sets the range search change date from.
	 * 
	 * @param pAenderungsDatumFrom The range search change date from.
	 */
	@Override
	public void setAenderungsDatumFrom(Date pAenderungsDatumFrom) {
		_aenderungsDatumFrom = pAenderungsDatumFrom;
	}

	/**
	 * Gets the range search change date to.
	 * 
	 * @return The range search change date to.
	 */
	@Override
	public Date getAenderungsDatumTo() {
		return _aenderungsDatumTo;
	}

	/**
	 * Sets the range search change date to.
	 * 
	 * @param pAenderungsDatumTo The range search change date to.
	 */
	@Override
	public void setAenderungsDatumTo(Date pAenderungsDatumTo) {
		_aenderungsDatumTo = pAenderungsDatumTo;
	}

	/**
	 * Adds an id to the list of object id's.
	 * 
	 * @param pId An object id.
	 */
	@Override
	public void addListID(int pId) {
		if (_lstIds == null) {
			_lstIds = new ArrayList<Object>();
		}
		// The int is autoboxed to Integer, so removeListID must pass an Integer to match it.
		_lstIds.add(pId);
	}

	/**
	 * Removes an id from the list of object id's.
	 * 
	 * @param pId An object id.
	 */
	@Override
	public void removeListID(int pId) {
		if (_lstIds != null) {
			// Integer.valueOf makes this the remove(Object) overload, not remove(int index). With
			// duplicates only the first match goes, and a missing id is ignored.
			_lstIds.remove(Integer.valueOf(pId));
		}
	}

	/**
	 * Gets the list of object id's.
	 * 
	 * @return The list of object id's.
	 */
	@Override
	public List<Object> getIDList() {
		// Returns the internal list itself, or null if no id was ever added.
		return _lstIds;
	}

	@Override
	public String getLinkedWhere() {
		// The linked where text is stored in _additonalCondition.
		return _additonalCondition;
	}

	@Override
	public void setLinkedWhere(String pWhere) {
		_additonalCondition = pWhere;
	}
	
	/**
	 * Gets the filter object.
	 * 
	 * @return The filter object for database selects.
	 */
	@Override
	@FilterObjectMethodToIgnore
	public Object getFilterObject() {
		return _filterObject;
	}
	
	/**
	 * Sets the filter object for type of object.
	 * 
	 * @param pFilterObject An object to filter before a selection is done.
	 */
	@Override
	public void setFilterObject(Object pFilterObject) { 
		_filterObject = pFilterObject;
	}
	
	/**
	 * Gets the flag that linked where clause only shall be used.
	 * 
	 */
	@Override
	@FilterObjectMethodToIgnore
	public boolean isLinkedWhereOnly() {
		return _linkedWhereOnly;
	}
	
	/**
	 * Sets the flag that linked where clause only shall be used.
	 * 
	 * @param pLinkedWhere
	 */
	@Override
	public void setLinkedWhereOnly(boolean pLinkedWhere) {
		_linkedWhereOnly = pLinkedWhere;
	}
	
	/**
	 * Sets the search string.
	 * 
	 * @param pSearchString
	 */
	@Override
	public void setSearchString(String pSearchString) {
		_searchString = pSearchString;
	}
	
	/**
	 * Gets the search string.
	 * 
	 * @return The search string.
	 */
	@Override
	public String getSearchString() {
		return _searchString;
	}
	
    /**
     * Puts the list of the method to ignore.
     * 
     * @param pMethodsToIgnore
     */
    @Override
    public void putTempMethodsToIgnore(List<String> pMethodsToIgnore) {
    	// Stores the caller's list itself, so later changes by the caller are visible here.
    	_tempMethodsToIgnore = pMethodsToIgnore;
    }

    /**
     * Removes the temporary copy of the methods to ignore.
     */
    @Override
    public void removeTempMethodsToIgnore() {
    	_tempMethodsToIgnore = null;
    }
    
    /**
     * Gets the temporary copy of the methods to ignore.
     * 
     */
    @Override
    public List<String> retrieveTempMethodsToIgnore() {
    	return _tempMethodsToIgnore;
    }
    
    /**
     * @return the fuzzy
     */
    @Override
    @FilterObjectMethodToIgnore
    public boolean isFuzzy() {
    	return fuzzy;
    }

    /**
     * @param fuzzy the fuzzy to set
     */
    @Override
    public void setFuzzy(boolean fuzzy) {
    	this.fuzzy = fuzzy;
    }

    /**
     * (non-Javadoc)
     * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#getJoinedWhere()
     */
    @Override
    public String getJoinedWhere() {
    	return _joinedWhere;
    }
    
    /**
     * (non-Javadoc)
     * @see de.dalretra.entity.helpers.filterbuilder.IFilterClass#setJoinedWhere(String)
     */
    @Override
    public void setJoinedWhere(String pJoinedWhere) {
    	_joinedWhere = pJoinedWhere;
    }

    
    /**
     * All searches in the select function will filter objects which have this status type being set to <B>TRUE</B> 
     * for being returned.
     * <BR>The rule of not both <B>TRUE</B> and <B>FALSE</B> selections are being validated, but this could not be crossed by different
     * objects like a status type could be set to TRUE but also <B>AND</B> to FALSE in another object. 
     * Aa result two OWNER-Object conditions could be declared at the same time.
     * 
     * @param pStatusType The status type which has to be <B>TRUE</B>.
     * @param pTrue <I>TRUE</I> to include this status type in the select, <I>FALSE</I> to exclude it.
     */
    @Override
    public void setObjectStatusType(IStatusType pStatusType, Boolean pTrue) {
		
	    // validate for change
	    if (pTrue == null || pStatusType == null) {
	        // A null type or flag leaves both sets unchanged; it does not clear the bit.
	        return;
	    }
	    
	    // Both sets are created together, so after any call with a non-null type and flag, neither
	    // is null.
	    if (_statusTypesTrue == null) { 
	        _statusTypesTrue = new BitSet(); 
	    }
	    if (_statusTypesFalse == null) {
	        _statusTypesFalse = new BitSet();
	    }
	    
	    // change for TRUE
	    if (pTrue.booleanValue()) { 
	        // Setting an ordinal on one side always clears it on the other, so this filter never
	        // requires a type to be both TRUE and FALSE.
	        _statusTypesTrue.set(pStatusType.getOrdinal(), true);
	        _statusTypesFalse.set(pStatusType.getOrdinal(), false);
	    }
	    
	    // or for FALSE
	    else {
	        _statusTypesTrue.set(pStatusType.getOrdinal(), false);
	        _statusTypesFalse.set(pStatusType.getOrdinal(), true);
	    }
	}
	
    /**
     * Returns the BitSet (<B>byte[]</B>) of the TRUE status types.
     * 
     * @return The BitSet (<B>byte[]</B>) of the TRUE status types.
     */
    public byte[] getStatusTypesTrue() {
	// null means no status type was ever set. If every TRUE bit was later moved to FALSE, the
	// array is empty, not null. BitSet orders bits little-endian: ordinals 0 and 9 give bytes
	// {0x01, 0x02}.
	return (_statusTypesTrue != null) ? _statusTypesTrue.toByteArray() : null;
    }
	
    /**
     * Returns the BitSet (<B>byte[]</B>) of the FALSE status types.
     * 
     * @return The BitSet (<B>byte[]</B>) of the FALSE status types.
     */
    public byte[] getStatusTypesFalse() {
	// Same encoding as the TRUE set. The two arrays can differ in length because each ends at its
	// own highest set bit.
	return (_statusTypesFalse != null) ? _statusTypesFalse.toByteArray() : null;
    }
    
    /**
     * Hash Code
     */
    @Override
    public int hashCode() {
		// Depends only on the three values printed by the inherited toString, so filters differing
		// only in criteria share a hash code.
		return toString().hashCode();
    }
	
	
}
