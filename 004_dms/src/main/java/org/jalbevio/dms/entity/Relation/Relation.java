/*
 * Relation is a serializable, cloneable entity that links two ids, idrelation1 and idrelation2,
 * under a RelationType and RelationStatusType, with tenant, process and audit fields. Annotations
 * on the getters tell the helper library which properties to leave out of filter conversion,
 * object comparison and merging. Many IEntity methods are implemented as no-ops that return null
 * or false, so record status, UUID, changeable and retrievable flags, status-type bytes and
 * merging carry no data in this class. Ids default to -1 to mark them as unset.
 */
package org.jalbevio.dms.entity.Relation;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jalbevio.dms.entity.IEntity;

public class Relation implements IEntity, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * -1 means the relation has no database id yet.
	 */
	private int _id = -1;
	private int _idTenant = -1;

	private String _geaendertVon = null;
	private Date   _aenderungsDatum = null;
	private String _erstelltVon = null;
	private Date   _erstellungsDatum = null;

	private RelationStatusType _relationStatus;
	private RelationType _relationType;
	/**
	 * Both linked ids start at -1 until set.
	 */
	private int _idrelation1 = -1;
	private int _idrelation2 = -1;
	
	
	private int _processId = -1;

	/**
	 * Excluded from filtering, comparison and merging by its getter's annotations, and not part of
	 * toString.
	 */
	private String relationIdList;

	public Relation() {
		super();
	}

	
	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getId() {
		return _id;
	}

	/**
	 * setzt Entity ID
	 * @param id Datenbank UID
	 */
	@Override
	public void setId(int id) {
		_id = id;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getIdTenant() {
		return _idTenant;
	}
	public void setIdTenant(int idTenant) {
		this._idTenant = idTenant;
	}
	

	@Override
	public void setGeaendertVon(String geaendertVon) {
		_geaendertVon = geaendertVon;
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getGeaendertVon() {
		return _geaendertVon;
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public Date getGeaendertAm() {
		return _aenderungsDatum;
	}

	@Override
	public void setGeaendertAm(Date aenderungsDatum) {
		_aenderungsDatum = aenderungsDatum;
	}

	@Override
	public void setErstelltVon(String erstelltVon) {
		_erstelltVon = erstelltVon;
	}
	
	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getErstelltVon() {
		return _erstelltVon;
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public Date getErstelltAm() {
		return _erstellungsDatum;
	}

	@Override
	public void setErstelltAm(Date ersellungsDatum) {
		_erstellungsDatum = ersellungsDatum;
	}

	/**
	 * Marked so filter conversion skips it; the idrelation getters carry no marks and so take part
	 * in filtering, comparison and merging.
	 */
	@FilterObjectMethodToIgnore
	public RelationType getRelationType() {
		return _relationType;
	}

	public void setRelationType(RelationType relationType) {
		this._relationType = relationType;
	}

	public int getIdrelation1() {
		return _idrelation1;
	}

	public void setIdrelation1(int idrelation1) {
		this._idrelation1 = idrelation1;
	}

	public int getIdrelation2() {
		return _idrelation2;
	}

	public void setIdrelation2(int idrelation2) {
		this._idrelation2 = idrelation2;
	}

	@FilterObjectMethodToIgnore
	public RelationStatusType getRelationStatus() {
		return _relationStatus;
	}

	public void setRelationStatus(RelationStatusType relationStatus) {
		this._relationStatus = relationStatus;
	}
	
	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getRelationIdList() {
		return relationIdList;
	}

	public void setRelationIdList(String relationIdList) {
		this.relationIdList = relationIdList;
	}

	/**
	 * Pipe-separated, with a trailing pipe; for id 5 linking 10 and 20 with every other field null
	 * it gives "5|null|10|20|null|null|null|null|null|". Tenant, process id and relationIdList are
	 * not included.
	 */
	@Override
	public String toString() {
		StringBuilder sbRC = new StringBuilder();
		sbRC.append(""+_id+"|");
		sbRC.append(_relationType+"|");
		sbRC.append(""+_idrelation1+"|");
		sbRC.append(""+_idrelation2+"|");
		sbRC.append(_relationStatus+"|");
		sbRC.append(_aenderungsDatum+"|");
		sbRC.append(""+_geaendertVon+"|");
		sbRC.append(_erstellungsDatum+"|");
		sbRC.append(_erstelltVon+"|");

		return sbRC.toString();
	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the same Date instances as the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    @Override
    @FilterObjectMethodToIgnore
    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
	public RecordStatusType getRecordStatus() {
		// Record status is not stored: the getter returns null and the setter discards its
		// argument.
		return null;
	}

	@Override
	public void setRecordStatus(RecordStatusType recordStatus) {
	}
	
    @Override
    @FilterObjectMethodToIgnore
    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
	public String getUUID() {
		return null;
	}

	@Override
	public void setUUID(String UUID) {
	}

    @Override
    @FilterObjectMethodToIgnore
    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
	public Boolean isChangeable() {
		return null;
	}

	@Override
	public void setChangeable(Boolean changeable) {
		
	}

    @Override
    @FilterObjectMethodToIgnore
    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
	public Boolean isRetrievable() {
		return null;
	}

	@Override
	public void setRetrievable(Boolean retrievable) {
		
	}
	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getProcessId() {
		return _processId;
	}

	@Override
	public void setProcessId(int processId) {
		this._processId = processId;
	}

	/**
	 * Both merge overloads return false without touching either object.
	 */
	@Override
	public boolean merge(Object source,
			boolean onlyNullOrEmptyProperey)
			throws ObjectMergeException {
		return false;
	}

	@Override
	public boolean merge(Object objSource,
			boolean onlyNullOrEmptyProperey,
			boolean returnSkippedProperey,
			List<ObjectMergeChange> propereyWithValueSkipped)
			throws ObjectMergeException {
		return false;
	}

	@Override
	public void replaceObjectStatusType(IStatusType replace, IStatusType with) {
		// getObjectStatusType always returns false here, so hasObjectStatusTypes is false and no
		// status is ever replaced.
		if(hasObjectStatusTypes(replace)){
			setObjectStatusType(replace, false);
			setObjectStatusType(with, true);
		}
	}

	@FilterObjectMethodToIgnore
	@Override
	public boolean hasObjectStatusTypes(IStatusType... statusTypes) {
		// Returns true on the first status type that reports as set; with no arguments the loop is
		// skipped and the result is false.
		for (IStatusType mst : statusTypes) {
			if(getObjectStatusType(mst)){
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean getObjectStatusType(IStatusType statusType) {
		return false;
	}


	@Override
	public byte[] getStatusTypes() {
		return null;
	}

	@Override
	public boolean hasStatusTypes() {
		return false;
	}

	@Override
	public void setObjectStatusType(IStatusType statusType, Boolean value) {
	}

	@Override
	public void setStatusTypes(byte[] statusTypes) {
	}
}
