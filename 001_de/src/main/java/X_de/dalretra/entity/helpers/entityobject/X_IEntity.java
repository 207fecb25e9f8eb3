/*
 * Declares what an entity object offers: an int id, a UUID string, a record status, audit fields
 * for who created and last changed it and when, changeable and retrievable flags, a process id,
 * merging from another object, and status flags exposed both as raw bytes and per IStatusType. The
 * interface holds no state and fixes no call order between its methods.
 */
package X_de.dalretra.entity.helpers.entityobject;

import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.util.Date;
import java.util.List;

public interface X_IEntity {
	int getId();

	void setId(int id);

	RecordStatusType getRecordStatus();

	void setRecordStatus(RecordStatusType recordstatus);

	String getUUID();

	void setUUID(String uuid);

	// geändert von
	void setGeaendertVon(String user);

	// geändert von
	String getGeaendertVon();

	// geändert am
	Date getGeaendertAm();

	// geändert am
	void setGeaendertAm(Date timestamp);

	// erstellt von
	void setErstelltVon(String user);

	// erstellt von
	String getErstelltVon();

	// erstellt am
	Date getErstelltAm();

	// erstellt am
	void setErstelltAm(Date timestamp);

	/**
	 * Boolean rather than boolean, so the flag can also be null.
	 */
	Boolean isChangeable();

	void setChangeable(Boolean changeable);

	Boolean isRetrievable();

	void setRetrievable(Boolean retrievable);

	int getProcessId();

	void setProcessId(int processId);

	boolean merge(Object changedObject, boolean strict) throws ObjectMergeException;

	/**
	 * The longer overload adds a flag to ignore timestamps and a list of ObjectMergeChange
	 * entries; both overloads return a boolean and may throw ObjectMergeException.
	 */
	boolean merge(Object newObject, boolean strict, boolean ignoreTimestamps, List<ObjectMergeChange> logentries) throws ObjectMergeException;

	/**
	 * Raw byte form of the same status flags that the IStatusType methods below read and write one
	 * at a time.
	 */
	byte[] getStatusTypes();

	void setStatusTypes(byte[] statusTypes);

	boolean getObjectStatusType(IStatusType statusType);

	void setObjectStatusType(IStatusType statusType, Boolean value);

	void replaceObjectStatusType(IStatusType removeStatusType, IStatusType existingStatusType);

	boolean hasObjectStatusTypes(IStatusType... statusTypes);

	boolean hasStatusTypes();
}
