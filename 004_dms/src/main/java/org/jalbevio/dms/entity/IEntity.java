/*
 * Declares what every DMS entity offers: an integer id and a UUID, who created or changed it and
 * when, changeable and retrievable flags, a process id, a record status, merging from another
 * object, and status flags addressed by IStatusType that can also move as a byte array.
 */
package org.jalbevio.dms.entity;

import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.util.Date;
import java.util.List;

public interface IEntity {
	public int getId();
	public void setId(int newid);

	public RecordStatusType getRecordStatus();
	public void setRecordStatus(RecordStatusType newrecordStatesType);
	
	public String getUUID();
	public void setUUID(String uuid);
	
	public void setGeaendertVon( String nv);
	public String getGeaendertVon();
	public Date getGeaendertAm();
	public void setGeaendertAm(Date d);
	public void setErstelltVon( String nv);
	public String getErstelltVon();
	public Date getErstelltAm();
	public void setErstelltAm(Date d);
	
	public Boolean isChangeable();
	public void setChangeable(Boolean changeable);
	
	public Boolean isRetrievable();
	public void setRetrievable(Boolean retrievable);
	
	public int getProcessId();
	public void setProcessId(int processId);

	public boolean merge(Object source, boolean full) throws ObjectMergeException;
	/**
	 * In Document the two-argument form calls this one with overwriteNonEmpty false and a null
	 * change list.
	 */
	public boolean merge(Object source, boolean full, boolean overwriteNonEmpty,  List<ObjectMergeChange> lstChanges ) throws ObjectMergeException;
	
	public byte[] getStatusTypes();
	public void setStatusTypes(byte[] statusTypes);

	public boolean getObjectStatusType(IStatusType objectStatusType);
	public void setObjectStatusType(IStatusType statusTypes, Boolean value);
	public void replaceObjectStatusType(IStatusType remove, IStatusType add);
	/**
	 * In Document, true when at least one of the given flags is set.
	 */
	public boolean hasObjectStatusTypes(IStatusType... types);
	
	boolean hasStatusTypes();
}
