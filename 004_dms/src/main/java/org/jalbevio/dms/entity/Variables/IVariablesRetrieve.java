/*
 * Declares the storage operations for Variable records: finding a record's id, inserting, updating
 * (plain or full), paged and ordered reads filtered by a VariableFilterClass, single-record and
 * count queries, lookup and delete by id, and counters of inserts, updates and deletes.
 */
package org.jalbevio.dms.entity.Variables;

import java.util.List;

public interface IVariablesRetrieve {

  public int getEntityId(Variable var) throws VariableException;

  public int addEntity(Variable var) throws VariableException;

  public void updateEntity(Variable var, boolean full) throws VariableException;

  public List<Variable> getEntities(long startEntry, long numEntries, String order, VariableFilterClass vfc) throws VariableException;

  public Variable getEntity(VariableFilterClass vfc) throws VariableException;

  public long getNumberOfEntities(VariableFilterClass vfc) throws VariableException;

  public Variable getEntityById(int id) throws VariableException;

  public void deleteEntityById(int id) throws VariableException;

  public int getNumberOfInserts();

  public int getNumberOfUpdates();

  public int getNumberOfDeletes();

}
