package org.jalbevio.dms.entity.Relation;

import java.util.List;

public interface IRelationsRetrieve {

	/**
	 * returns entity id
	 * @param relation
	 * @return int -1 if relation not present in database, EntityID if present
	 */
	int getEntityId(Relation relation) throws RelationException;

	/**
	 * appends a entity to the database
	 * @param relation
	 */
	int addEntity(Relation relation) throws RelationException;

	/**
	 * updates a entity in the database
	 * @param relation
	 */
	void updateEntity(Relation relation) throws RelationException;

	/**
	 * updates a entity in the database
	 * @param relation
	 * @param overrideNull
	 */
	void updateEntity(Relation relation, boolean overrideNull) throws RelationException;
	
	/**
	 * returns a list of entity objects parted as start to stop by optional filtered by relationFilterClass
	 * @param start
	 * @param stop
	 * @param xOrderByForRetrieve
	 * @param filter
	 * @return List of entity objects
	 * @throws RelationException 
	 */
	List<Relation> getEntities(long start, long stop, String xOrderByForRetrieve, RelationFilterClass filter) throws RelationException;

	
	/**
	 * returns a entity object with the lowest id that match the filter condition
	 * @param filter
	 * @return entity
	 * @throws RelationException 
	 */
	Relation getEntity(RelationFilterClass filter) throws RelationException;

	
	/**
	 * returns the number of entity elements according to the filter
	 * @param filter
	 * @return number of entity elements according to the filter
	 */
	long getNumberOfEntities(RelationFilterClass filter)throws RelationException;;

	/**
	 * returns a entity by the database UID (not identifier!)
	 * @param idRel
	 * @return entity object
	 * @throws RelationException 
	 */
	Relation getEntityById(int idRel) throws RelationException;

	/**
	 * deletes the entity by the database UID (not identifier)
	 * @param idRel
	 * @throws RelationException 
	 */
	void deleteEntityById(int idRel) throws RelationException;
	
	int getNumberOfInserts();
	int getNumberOfUpdates();
	int getNumberOfDeletes();
}
