/*
 * Holds one serializable entity extract record: an id, process, source, target and entity-type
 * numbers, who created and last changed it and when, plus an entity name with a source fragment
 * and the fragment extracted from it. Each field is read and written through its own getter and
 * setter with no checks, so callers may fill it in any order. toString renders only the name and
 * the two fragments.
 */
package X_de.dalretra.entity.entityextrakt;

import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class EntityExtrakt implements Serializable {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All int ids start at 0 until a setter runs, so an unset id reads the same as an id of 0.
	 */
	private int _id;
	private int _processId;
	private int _sourceId;
	private int _targetId;
	private int _entityType;
	
	/**
	 * The date setters store the caller's Date object itself, so later changes to that object show
	 * through the getters.
	 */
	private String _geaendertVon;
	private Date _aenderungsDatum;
	private String _erstelltVon;
	private Date _erstellungsDatum;
	
	// values of toString
	private String _entityName;
	/**
	 * Both fragments are plain strings that stay null until set; nothing ties the extracted
	 * fragment to the source fragment.
	 */
	private String _sourceFragment;
	private String _extraktedFragment;

	
	
	public int getId() {
		return _id;
	}
	public void setId(int pId) {
		_id = pId;
	}
	
	public RecordStatusType getRecordStatus() {
		return null;
	}
	public void setRecordStatus(RecordStatusType pType) {
	}
	
	public String getUUID() {
		return null;
	}
	public void setUUID(String pUUID) {
	}
	
	public String getGeaendertVon() {
		return _geaendertVon;
	}
	public void setGeaendertVon(String pChanged) {
		this._geaendertVon = pChanged;
	}

	public Date getGeaendertAm() {
		return _aenderungsDatum;
	}
		
	public void setGeaendertAm(Date pChanged) {
		this._aenderungsDatum = pChanged;
	}
	
	public String getErstelltVon() {
		return _erstelltVon;
	}
		
	public void setErstelltVon(String pChanged) {
		this._erstelltVon = pChanged;
	}
	
	public Date getErstelltAm() {
		return _erstellungsDatum;
	}
		
	public void setErstelltAm(Date pChanged) {
		this._erstellungsDatum = pChanged;
	}
	
	public Boolean isChangeable() {
		return null;
	}
	public void setChangeable(Boolean pChangeable) {
	}
	
	public Boolean isRetrievable() {
		return null;
	}
	public void setRetrievable(Boolean pRetrivable) {
	}
	
	public int getProcessId() {
		return _processId;
	}
	public void setProcessId(int pProcessId) {
		_processId = pProcessId;
	}
	
	public boolean merge(Object pMergeObject, boolean pIgnoreNulls) throws ObjectMergeException {
		return false;
	}
	public boolean merge(Object pMergeObject, boolean pIgnoreNulls,	boolean pOnlyDifferentObjects,
			List<ObjectMergeChange> pObjectMergeList) throws ObjectMergeException {
		return false;
	}
	
	public byte[] getStatusTypes() {
		return null;
	}
	public void setStatusTypes(byte[] pStatusTypes) {
	}
	
	public boolean getObjectStatusType(IStatusType pStatusType) {
		return false;
	}
	
	public void setObjectStatusType(IStatusType pStatusType, Boolean pValue) {
	}
	
	public void replaceObjectStatusType(IStatusType pOldType, IStatusType pNewStatusType) {
	}
	
	public boolean hasObjectStatusTypes(IStatusType... pStatusTypes) {
		return false;
	}
	
	public boolean hasStatusTypes() {
		return false;
	}

	public int getSourceId() {
		return _sourceId;
	}
	public void setSourceId(int pSourceId) {
		_sourceId = pSourceId;
	}
	
	public int getTargetId() {
		return _targetId;
	}
	public void setTargetId(int pTargetId) {
		_targetId = pTargetId;
	}
	
	public int getEntityType() {
		return _entityType;
	}
	
	public void setEntityType(int pEntityType) {
		_entityType = pEntityType;
	}
	
	public String getEntityName() {
		return _entityName;
	}
	
	public void setEntityName(String pEntityName) {
		_entityName = pEntityName;
	}
	
	public String getExtraktedFragment() {
		return _extraktedFragment;
	}
	
	public void setExtraktedFragment(String pExtrakt) {
		_extraktedFragment = pExtrakt;
	}
	
	public String getSourceFragment() {
		return _sourceFragment;
	}
	
	public void setSourceFragment(String pSourceString) {
		_sourceFragment = pSourceString;
	}

	@Override
	public String toString() {
		// Ids and audit fields are left out, so two records with equal name and fragments give the
		// same string; null fields appear as "null". EntityExtraktFilterClass hashes this string,
		// so changing the format changes its hash codes.
		return "EntityExtrakt [entityName=" + _entityName + ", sourceFragment=" + _sourceFragment
				+ ", extraktedFragment=" + _extraktedFragment + "]";
	}
	
}
