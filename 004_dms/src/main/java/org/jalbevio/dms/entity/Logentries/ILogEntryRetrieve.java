/*
 * Declares how LogEntry records are stored and read: insert, update and delete by id, lookup by id
 * or by a filter object, paged filtered listing, filtered counting, and counters of the writes
 * done so far.
 */
package org.jalbevio.dms.entity.Logentries;

import java.util.List;

public interface ILogEntryRetrieve {

	public int getEntityId(LogEntry entity) throws LogEntryException;

	public int addEntity(LogEntry entity) throws LogEntryException;

	public void updateEntity(LogEntry entity) throws LogEntryException;

	public List<LogEntry> getEntities(long firstRow, long maxResult, String sortColumn, LogEntryFilterClass filterClass) throws LogEntryException;

	public LogEntry getEntity(LogEntryFilterClass filterClass) throws LogEntryException;

	public long getNumberOfEntities(LogEntryFilterClass filterClass) throws LogEntryException;

	public LogEntry getEntityById(int id) throws LogEntryException;

	public void deleteEntityById(int id) throws LogEntryException;

	/**
	 * In LogEntriesDB these count the inserts, updates and deletes that the instance ran without
	 * an exception.
	 */
	public int getNumberOfInserts();

	public int getNumberOfUpdates();

	public int getNumberOfDeletes();

}
