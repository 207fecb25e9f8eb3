/*
 * Declares the storage contract for user groups: lookup by name, insert, update, paged and
 * filtered reads, single fetch by filter or id, and delete, each reporting failures as
 * UserGroupException. It also exposes read-only counters of the writes done.
 */
package org.jalbevio.dms.entity.user.Usergroups;

import java.util.List;

public interface IUserGroupsRetrieve 
{
	   public int getEntityId(UserGroup entity) throws UserGroupException;
	   
	   public int addEntity(UserGroup entity) throws UserGroupException;
	   
	  
	    public void updateEntity(UserGroup entity, boolean Backup) throws UserGroupException;
	    public List<UserGroup> getEntities(long first, long count, String sortCondition, UserGroupFilterClass filterClass) throws UserGroupException;
	    public UserGroup getEntity(UserGroupFilterClass filterClass)throws UserGroupException;
	  
	    public List<String> getUserGroupNames() throws UserGroupException;
		public long getNumberOfEntities(UserGroupFilterClass filterClass) throws UserGroupException;
	    public UserGroup getEntityById(int id) throws UserGroupException;
	    public void deleteEntityById(int id) throws UserGroupException;
	    
	    /**
	     * The three counters report how many inserts, updates and deletes the implementing
	     * instance has carried out.
	     */
	    public int getNumberOfInserts();
	    public int getNumberOfUpdates();
	    public int getNumberOfDeletes();
	    
	    
	  

	
}
