/*
 * Declares the storage operations for Task records: reading one or many by filter, by id or by a
 * window of first and count with a sort condition, counting matches for a filter, inserting,
 * updating, deleting by id, and counters for inserts, updates and deletes.
 */
package org.jalbevio.dms.entity.Tasks;

import java.util.List;

public interface ITaskRetrieve {

	public abstract int getEntityId(Task taskentity)
			throws TaskException;

	public abstract int addEntity(Task entity)
			throws TaskException;

	public abstract void updateEntity(Task entity, boolean bUpdate)
			throws TaskException;

	public abstract List<Task> getEntities(long first, long count,
			String sortCondition, TaskFilterClass fC)
			throws TaskException;

	public abstract Task getEntity(TaskFilterClass fc)
			throws TaskException;

	public abstract long getNumberOfEntities(
			TaskFilterClass fc) throws TaskException;

	public abstract Task getEntityById(int id)
			throws TaskException;

	public abstract void deleteEntityById(int id)
			throws TaskException;

	public abstract int getNumberOfInserts();

	public abstract int getNumberOfUpdates();

	public abstract int getNumberOfDeletes();

}
