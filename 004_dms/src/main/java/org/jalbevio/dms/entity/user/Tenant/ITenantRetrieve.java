/*
 * Declares the persistence contract for Tenant records: finding an id for an entity, insert,
 * update, filtered paged reads, single reads, counting, read and delete by id, and counters of the
 * inserts, updates and deletes performed.
 */
package org.jalbevio.dms.entity.user.Tenant;

import java.util.List;

public interface ITenantRetrieve {
	public int getEntityId(Tenant entity) throws TenantException;
	public int addEntity(Tenant entity) throws TenantException;
	public void updateEntity(Tenant entity, boolean Backup) throws TenantException;
	public List<Tenant> getEntities(long start, long count, String sortcondition, TenantFilterClass filterClass) throws TenantException;
	public Tenant getEntity(TenantFilterClass filterClass) throws TenantException;
	public long getNumberOfEntities(TenantFilterClass filterClass) throws TenantException;
	public Tenant getEntityById(int id) throws TenantException;
	public void deleteEntityById(int id) throws TenantException;
	public int getNumberOfInserts();
	public int getNumberOfUpdates();
	public int getNumberOfDeletes();

}
