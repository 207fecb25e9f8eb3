/*
 * Declares the operations for storing and reading Tag records: look up an id, add, update, delete
 * by id, and fetch one, a page of records or a count. Records are selected through a
 * TagFilterClass. Counters report how many inserts, updates and deletes were made.
 */
package org.jalbevio.dms.entity.Tags;

import java.util.List;

public interface ITagRetrieve {

	public int getEntityId(final Tag pEntity) throws TagException;

	public int addEntity(final Tag pEntity) throws TagException;

	public void updateEntity(final Tag pEntity, final boolean pUpdate) throws TagException;

	/**
	 * pLimitFrom and pLimitTo bound the page, and pOrderByColumn names the sort column.
	 */
	public List<Tag> getEntities(final long pLimitFrom, final long pLimitTo, final String pOrderByColumn, final TagFilterClass pEntityFilter) throws TagException;

	public Tag getEntity(final TagFilterClass pEntityFilter) throws TagException;

	public long getNumberOfEntities(final TagFilterClass pEntityFilter) throws TagException;

	Tag getEntityById(int id) throws TagException;

	void deleteEntityById(int id) throws TagException;

	int getNumberOfInserts();

	int getNumberOfUpdates();

	int getNumberOfDeletes();
}
