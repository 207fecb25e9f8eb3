package org.jalbevio.dms.entity.user.Userrelation;

import java.util.List;

public interface IUserRelationsRetrieve {

	/**
	 * Gets the entity id, that match the conditions of the UserRelation.
	 * 
	 * @param relation
	 *            the user relation
	 * @return the entity id
	 * @throws UserRelationException
	 *             the user relation exception
	 */
	public int getEntityId(UserRelation relation) throws UserRelationException;

	/**
	 * Creates the given UserRelation in Database.
	 * 
	 * @param relation
	 *            the user relation
	 * @return the created id
	 * @throws UserRelationException
	 *             the user relation exception
	 */
	public int addEntity(UserRelation relation) throws UserRelationException;

	/**
	 * Updates the given UserRelation.
	 * 
	 * @param relation
	 *            the user relation
	 * @throws UserRelationException
	 *             the user relation exception
	 */
	public void updateEntity(UserRelation relation) throws UserRelationException;

	/**
	 * Gets the entities.
	 * 
	 * @param first
	 *            the first element
	 * @param count
	 *            the count of elements
	 * @param sortCondition
	 *            the sort condition
	 * @param relationFilterClass
	 *            the user relation filter class
	 * @return the entities
	 * @throws UserRelationException
	 *             the user relation exception
	 */
	public List<UserRelation> getEntities(long first, long count, String sortCondition, UserRelationFilterClass relationFilterClass) throws UserRelationException;

	/**
	 * Gets the entity.
	 * 
	 * @param relationFilterClass
	 *            the user relation filter class
	 * @return the entity
	 * @throws UserRelationException
	 *             the user relation exception
	 */
	public UserRelation getEntity(UserRelationFilterClass relationFilterClass) throws UserRelationException;

	/**
	 * Gets the number of entities.
	 * 
	 * @param relationFilterClass
	 *            the relation filter class
	 * @return the number of entities
	 * @throws UserRelationException
	 *             the user relation exception
	 */
	public long getNumberOfEntities(UserRelationFilterClass relationFilterClass) throws UserRelationException;

	/**
	 * Gets the entity by id.
	 * 
	 * @param id
	 *            the id
	 * @return the entity by id
	 * @throws UserRelationException
	 *             the user relation exception
	 */
	public UserRelation getEntityById(int id) throws UserRelationException;

	/**
	 * Delete entity by id.
	 * 
	 * @param id
	 *            the id
	 * @throws UserRelationException
	 *             the user relation exception
	 */
	public void deleteEntityById(int id) throws UserRelationException;

	/**
	 * Gets the number of inserts.
	 * 
	 * @return the numberOfInserts
	 */
	public abstract int getNumberOfInserts();

	/**
	 * Gets the number of updates.
	 * 
	 * @return the numberOfUpdates
	 */
	public abstract int getNumberOfUpdates();

	/**
	 * Gets the number of deletes.
	 * 
	 * @return the numberOfDeletes
	 */
	public abstract int getNumberOfDeletes();
}
