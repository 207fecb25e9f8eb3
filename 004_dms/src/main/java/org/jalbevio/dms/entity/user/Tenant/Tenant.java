/*
 * Holds one tenant record: an int id, the Tenant and Description strings, and four audit fields
 * with getter and setter pairs. Equality and hashing use the id alone, while isDifferent compares
 * property values through an ObjectCompare that skips the id and audit getters named in
 * MethodsToIgnore. The typed merge copies only Tenant and Description, and the Object-typed merge
 * overloads throw. The inherited status, record-status, process and UUID members return fixed
 * null, false or 0 values, and their setters store nothing.
 */
package org.jalbevio.dms.entity.user.Tenant;

import de.dalretra.entity.helpers.ObjectCompare;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jalbevio.dms.entity.IEntity;

public class Tenant implements IEntity, Serializable {
	

	private static final long serialVersionUID = -1;
	/**
	 * Getter names left out of value comparison, so two records that differ only in id or audit
	 * fields are not reported as different by isDifferent.
	 */
	private static final List<String> MethodsToIgnore = Arrays.asList("getId", "getErstelltVon", "getErstelltAm", "getGeaendertVon", "getGeaendertAm");
	/**
	 * Transient, so it is null after deserialization; isDifferent rebuilds it on first use.
	 */
	private transient ObjectCompare _objectCompare = new ObjectCompare(this.getClass(), MethodsToIgnore );
	
	public Tenant() {

	}

	/**
	 * -1 marks a record not yet stored: TenantsDB.addEntity inserts only when the id is -1, and
	 * updateEntity writes only when it is not.
	 */
	private int _id = -1;
	private String _geaendertVon;
	private Date _aenderungsDatum;
	private String _erstelltVon;
	private Date _erstellungsDatum;

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getId() {
		return this._id;
	}

	public void setId(int id) {
		_id = id;
	}
	
	
	private String Tenant;

	public String getTenant() {
		return Tenant;
	}

	public void setTenant(String d) {
		this.Tenant = d;
	}
	
	private String Description;

	public String getDescription() {
		return Description;
	}

	public void setDescription(String d) {
		this.Description = d;
	}
	

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getGeaendertVon() {
		return _geaendertVon;
	}

	public void setGeaendertVon(String geaendertVon) {
		_geaendertVon = geaendertVon;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public Date getGeaendertAm() {
		return _aenderungsDatum;
	}

	public void setGeaendertAm(Date aenderungsDatum) {
		_aenderungsDatum = aenderungsDatum;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getErstelltVon() {
		return _erstelltVon;
	}

	public void setErstelltVon(String erstelltVon) {
		_erstelltVon = erstelltVon;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public Date getErstelltAm() {
		return _erstellungsDatum;
	}

	public void setErstelltAm(Date erstellungsDatum) {
		_erstellungsDatum = erstellungsDatum;
	}


	/**
	 * Pipe-separated id, Tenant and Description with a trailing pipe; for example, id 3 with
	 * Tenant "main" and no description gives 3|main|null|.
	 */
	public String toString() {
		StringBuilder sbRC = new StringBuilder();
		sbRC.append( String.valueOf(_id) + "|");
		sbRC.append( String.valueOf(Tenant) + "|");
		sbRC.append( String.valueOf(Description) + "|");
		return sbRC.toString();

	}

	/**
	 * Equality rests on the id alone, so two unsaved records, both at -1, are equal even when
	 * their Tenant values differ.
	 */
	public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof Tenant) {
        	Tenant other = (Tenant) obj;
            if ( other.getId() != this.getId() ) {
            	return false;
            } else { 
            	return true;
            }
            
        }
        return false;
	}

	/**
	 * Uses only _id, which keeps it consistent with equals; for id 5 the hash is 71 * 7 + 5 = 502.
	 */
	public int hashCode() {
		int hash = 7;
		hash = 71 * hash + this._id;
		return hash;
	}

	/**
	 * Copies Tenant and Description from other and leaves the id and audit fields untouched; the
	 * full flag is not read. Returns false only when other is null.
	 */
	public  boolean  merge(Tenant other, boolean full) {
		if ( other == null ) {
			return false;
		}
		this.Tenant = other.Tenant;
		this.Description = other.Description;
		return true;
	}
	

	/**
	 * Returns true when compareObject reports that the two objects do not match, with the id and
	 * audit getters excluded from that comparison.
	 */
	public boolean isDifferent(Tenant other) throws Exception {

		if (_objectCompare == null) {
			_objectCompare = new ObjectCompare(this.getClass(), MethodsToIgnore);
		}
		return !_objectCompare.compareObject(this, other);

	}
	
	@Override
	public  boolean merge(Object other, boolean full) throws ObjectMergeException {
		// Delegates to the four-argument overload, which throws unconditionally, so merging
		// through the Object type fails; merge(Tenant, boolean) is the working path.
		return merge(other, full, false, null);
	}

	@Override
	public  boolean merge(Object other, boolean full, boolean overwriteNonEmpty, List<ObjectMergeChange> lstChanges) throws ObjectMergeException {
		throw new ObjectMergeException("Not supported");
	}
	

	@Override
	@FilterObjectMethodToIgnore
	public byte[] getStatusTypes() {
		return null;
	}

	@Override
	public void setStatusTypes(byte[] abStatusType) {
	}

	@Override
	@FilterObjectMethodToIgnore
	public boolean getObjectStatusType(IStatusType nameStatusType) {
		return false;
	}

	@Override
	public void setObjectStatusType(IStatusType nameStatusType, Boolean value) {
	}

	@Override
	public void replaceObjectStatusType(IStatusType oldStatusType, IStatusType newStatusType) {
		
	}

	@Override
	public boolean hasObjectStatusTypes(IStatusType... nameStatusType) {
		return false;
	}

	@Override
	public boolean hasStatusTypes() {
		return false;
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@FilterObjectMethodToIgnore
	public RecordStatusType getRecordStatus() {
		return null;
	}

	@Override
	public void setRecordStatus(RecordStatusType recordType) {
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@FilterObjectMethodToIgnore
	public Boolean isChangeable() {
		return null;
	}

	@Override
	public void setChangeable(Boolean isChangeable) {
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@FilterObjectMethodToIgnore
	public Boolean isRetrievable() {
		return null;
	}

	@Override
	public void setRetrievable(Boolean isRetrievable) {
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@FilterObjectMethodToIgnore
	public int getProcessId() {
		return 0;
	}

	@Override
	public void setProcessId(int processId) {
		
	}
	
	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getUUID() {
		return null;
	}
	
	@Override
	public void setUUID(String UUID) {
	}

	
}
