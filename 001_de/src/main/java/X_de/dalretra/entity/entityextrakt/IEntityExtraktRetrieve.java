/*
 * Contract for storing and querying EntityExtrakt records: lookup by source, target and type,
 * insert, update, filtered paged listing, single-result and count queries, fetch and delete by id,
 * and counters of writes done.
 */
package X_de.dalretra.entity.entityextrakt;

import java.util.List;

public interface IEntityExtraktRetrieve {
	/**
	 * finds the id for a entity by qualifier 
	 * @param entity
	 * @return id or -1 if not found
	 */
	int getEntityId(EntityExtrakt entity) throws EntityExtraktException;
	
	/**
	 * The implementation returns the new id, or -1 when nothing was inserted.
	 */
	int addEntity(EntityExtrakt entity) throws EntityExtraktException;
	
	void updateEntity(EntityExtrakt entity, boolean backup) throws EntityExtraktException;
	
	List<EntityExtrakt> getEntities(long first, long count, String sortCondition, EntityExtraktFilterClass filter) throws EntityExtraktException;
	
	EntityExtrakt getEntity(EntityExtraktFilterClass filter) throws EntityExtraktException;

	long getNumberOfEntities(EntityExtraktFilterClass filter) throws EntityExtraktException;
	
	EntityExtrakt getEntityById(int entityId) throws EntityExtraktException;
	
	void deleteEntityById(int entityId) throws EntityExtraktException;
	
	int getNumberOfInserts();
	
	int getNumberOfUpdates();
	
	int getNumberOfDeletes();
}
