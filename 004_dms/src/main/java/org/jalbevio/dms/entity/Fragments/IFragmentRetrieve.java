/*
 * Defines fragment storage operations: lookup by key fields, insert, update, filtered and paged
 * reads, single-result and by-id reads, counting, deletion and running operation counters.
 */
package org.jalbevio.dms.entity.Fragments;

import java.util.List;

public interface IFragmentRetrieve {

	int getEntityId(Fragment entity) throws FragmentException;
	int addEntity(Fragment entity) throws FragmentException;
	void updateEntity(Fragment entity, boolean backup) throws FragmentException;
	
	List<Fragment> getEntities(long first, long count, String sortCondition, FragmentFilterClass filterClass) throws FragmentException;
	Fragment getEntity(FragmentFilterClass filterClass) throws FragmentException;
	long getNumberOfEntities(FragmentFilterClass filterClass) throws FragmentException;

	Fragment getEntityById(int id) throws FragmentException;
	void deleteEntityById(int id) throws FragmentException;


	/**
	 * These counters report the inserts, updates and deletes made through one implementing
	 * instance.
	 */
	int getNumberOfInserts();
	int getNumberOfUpdates();
	int getNumberOfDeletes();
}
