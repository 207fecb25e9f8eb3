/*
 * Holds one task record: user, group and tenant ids, audit names and dates, name, description and
 * due date, plus a bit set of status flags indexed by status type ordinal. Reflective helpers
 * built per instance compare and merge two tasks, and readObject rebuilds them after
 * deserialization. Equality rests on id and task name, while the hash uses only the id.
 */
package org.jalbevio.dms.entity.Tasks;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;
import de.dalretra.entity.helpers.objectmerge.ObjectMerge;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jalbevio.dms.entity.Helpers.ObjectCompare2;
import org.jalbevio.dms.entity.IEntity;

public class Task implements IEntity, Serializable {

	private static final long serialVersionUID = -1l;

	/**
	 * Built from the runtime class, so a TaskFilterClass instance gets helpers for its own class
	 * rather than for Task.
	 */
	private transient ObjectCompare2 _objectCompare = new ObjectCompare2(this.getClass());;
	private transient ObjectMerge _objMerge = new ObjectMerge(this.getClass());

	/**
	 * All ids start at -1 until set; equals and hashCode read _id, so changing it while the task
	 * sits in a hash-based collection loses it there.
	 */
	private int _id = -1;
	private int _idUser = -1;
	private int _idUserGroup = -1;
	private int _idTenant = -1;

	private String _uuid;
	private String _geaendertVon;
	private Date _aenderungsDatum;
	private String _erstelltVon;
	private Date _erstellungsDatum;

	private String Taskname;
	private String Description;
	private Date DueDate;

	/**
	 * Bit n belongs to the status type whose ordinal is n, so reordering enum constants changes
	 * what stored bytes mean.
	 */
	private BitSet _statusTypes = new BitSet();

	/** ID of the Pocess that this current instance belongs to */
	private int _processId = -1;

	private boolean _changeable = true;
	private boolean _retrievable = true;

	/**
	 * Both helpers are transient and would be null after deserialization, so they are recreated
	 * here; without this, merge, getDiffereces and isDifferent would fail on a deserialized task.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		_objectCompare = new ObjectCompare2(this.getClass());
		_objMerge = new ObjectMerge(this.getClass());
	}
	
	
	public String getTaskname() {
		return Taskname;
	}

	public void setTaskname(String taskname) {
		Taskname = taskname;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public Date getDueDate() {
		return DueDate;
	}

	public void setDueDate(Date dueDate) {
		DueDate = dueDate;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public int getId() {
		return _id;
	}

	@Override
	public void setId(int id) {
		_id = id;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getIdUser() {
		return _idUser;
	}

	public void setIdUser(int idUser) {
		_idUser = idUser;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getIdUserGroup() {
		return _idUserGroup;
	}

	public void setIdUserGroup(int idUserGroup) {
		_idUserGroup = idUserGroup;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getIdTenant() {
		return _idTenant;
	}

	public void setIdTenant(int idTenant) {
		_idTenant = idTenant;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public String getUUID() {
		return _uuid;
	}

	@Override
	public void setUUID(String uuid) {
		_uuid = uuid;
	}

	@ObjectCompareMethodToIgnore
	@Override
	public String getGeaendertVon() {
		return _geaendertVon;
	}

	@Override
	public void setGeaendertVon(String geaendertVon) {
		_geaendertVon = geaendertVon;
	}

	@ObjectCompareMethodToIgnore
	@Override
	public Date getGeaendertAm() {
		return _aenderungsDatum;
	}

	@Override
	public void setGeaendertAm(Date aenderungsDatum) {
		_aenderungsDatum = aenderungsDatum;
	}

	@Override
	public String getErstelltVon() {
		return _erstelltVon;
	}

	@Override
	public void setErstelltVon(String erstelltVon) {
		_erstelltVon = erstelltVon;
	}

	@ObjectCompareMethodToIgnore
	@Override
	public Date getErstelltAm() {
		return _erstellungsDatum;
	}

	@Override
	public void setErstelltAm(Date erstellungsDatum) {
		_erstellungsDatum = erstellungsDatum;
	}

	/**
	 * Sets bit 63 before encoding so toByteArray always yields eight bytes: an empty set would
	 * give a zero-length array, while with bit 63 set the highest set bit lands in byte 7. The
	 * call changes state, so afterwards hasStatusTypes returns true even if no status was ever
	 * set.
	 */
	@FilterObjectMethodToIgnore
	@Override
	public byte[] getStatusTypes() {
		_statusTypes.set(63, true);
		return _statusTypes.toByteArray();
	}

	@Override
	public void setStatusTypes(byte[] statusTypes) {
		if (statusTypes != null) {
			_statusTypes = BitSet.valueOf(statusTypes);
		}
	}

	@FilterObjectMethodToIgnore
	@Override
	public boolean getObjectStatusType(IStatusType statusType) {
		return _statusTypes.get(statusType.ordinal());
	}

	@Override
	public void setObjectStatusType(IStatusType statusType, Boolean b) {
		_statusTypes.set(statusType.ordinal(), b);
	}

	@Override
	public void replaceObjectStatusType(IStatusType replace, IStatusType with) {
		if (hasObjectStatusTypes(replace)) {
			setObjectStatusType(replace, false);
			setObjectStatusType(with, true);
		}
	}

	@Override
	public boolean hasObjectStatusTypes(IStatusType... statusTypes) {
		for (IStatusType mst : statusTypes) {
			if (getObjectStatusType(mst)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasStatusTypes() {
		if (_statusTypes.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public int getProcessId() {
		return _processId;
	}

	@Override
	public void setProcessId(int processId) {
		_processId = processId;
	}

	@Override
	public RecordStatusType getRecordStatus() {
		return null;
	}

	@Override
	public void setRecordStatus(RecordStatusType recordStatusType) {
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@FilterObjectMethodToIgnore
	@Override
	public Boolean isChangeable() {
		return _changeable;
	}

	@Override
	public void setChangeable(Boolean changeable) {
		_changeable = changeable;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@FilterObjectMethodToIgnore
	@Override
	public Boolean isRetrievable() {
		return _retrievable;
	}

	@Override
	public void setRetrievable(Boolean retrievable) {
		_retrievable = retrievable;
	}

	@Override
	public boolean merge(Object source, boolean full)
			throws ObjectMergeException {
		return merge(source, full, false, null);
	}

	/**
	 * A null source changes nothing and returns false. The classes must match exactly, so merging
	 * a TaskFilterClass into a plain Task throws instead of copying.
	 */
	@Override
	public boolean merge(Object source, boolean full, boolean overwriteNonEmpty, List<ObjectMergeChange> lstChanges) throws ObjectMergeException {
		if (source == null) { // nothing to do
			return false;
		}
		if (getClass() != source.getClass()) {
			throw new ObjectMergeException(new StringBuilder().append("Source wrong Class Type. Expected ")
			        .append(getClass()).append(" Provided ").append(source.getClass()).toString());
		}
		return _objMerge.mergeObject(this, source, full, overwriteNonEmpty, false, lstChanges);
	}

	/**
	 * Tasks are equal when ids match and task names match, two null names counting as equal; all
	 * other fields may differ. Subclasses such as TaskFilterClass pass the instanceof test.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof Task) {
			Task other = (Task) obj;
			if (other.getId() == this.getId() && Objects.equals(other.getTaskname(), this.getTaskname())) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Uses only the id, which stays consistent with equals because equal tasks share an id; for id
	 * 5 the result is 71 * 7 + 5 = 502, and every task still at id -1 hashes to 496.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 71 * hash + this._id;
		return hash;
	}

	/**
	 * Returns the compare helper's Differences for this task against other.
	 */
	public ObjectCompare2.Differences getDiffereces(Task other) throws Exception {
		return _objectCompare.compareObjectValues(this, other);
	}

	/**
	 * True when that comparison counts at least one differing value.
	 */
	public boolean isDifferent(Task other) throws Exception {
		if (_objectCompare.compareObjectValues(this, other).getDifferentValues() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Pipe-separated dump ending in a pipe; null fields print as null, and status bits, process id
	 * and the changeable and retrievable flags are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sbRC = new StringBuilder();
		sbRC.append(_id + "|");
		sbRC.append(_idUser + "|");
		sbRC.append(_idUserGroup + "|");
		sbRC.append(_idTenant + "|");
		sbRC.append(_uuid + "|");
		sbRC.append(Taskname + "|");
		sbRC.append(Description + "|");
		sbRC.append(DueDate + "|");
		
		sbRC.append(_erstellungsDatum + "|");
		sbRC.append(_erstelltVon + "|");
		sbRC.append(_aenderungsDatum + "|");
		sbRC.append(_geaendertVon + "|");
		return sbRC.toString();
	}
}
