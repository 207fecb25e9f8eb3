/*
 * Declares the persistence operations for User records: add, update, delete, fetch by id or by
 * UserFilterClass, paged listing, counting, and lists of all names and emails, plus counters of
 * inserts, updates and deletes. Every method except those three counters reports failure as
 * UserException.
 */
package org.jalbevio.dms.entity.user.Users;

import java.util.List;

public interface IUsersRetrieve
{

	int getEntityId( User user ) throws UserException;

	int addEntity( User user ) throws UserException;

	void updateEntity( User user, boolean behaveAsNew ) throws UserException;

	List<User> getEntities( long first, long count, String SQLOrderString, UserFilterClass filter ) throws UserException;

	User getEntity( UserFilterClass filter ) throws UserException;

	List<String> getUserNames() throws UserException;

	List<String> getUserEMails() throws UserException;

	long getNumberOfEntities( UserFilterClass filter ) throws UserException;

	User getEntityById( int id ) throws UserException;
	
	void deleteEntityById( int id ) throws UserException;
	
	int getNumberOfInserts();

	int getNumberOfUpdates();
	
	int getNumberOfDeletes();
	
}
