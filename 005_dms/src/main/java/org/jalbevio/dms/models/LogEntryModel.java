/*
 * Wicket model that keeps only a log entry's id while detached and reloads that LogEntry through
 * the log entry service on the next access.
 */
package org.jalbevio.dms.models;

import org.apache.wicket.model.LoadableDetachableModel;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Logentries.LogEntryException;

public class LogEntryModel extends LoadableDetachableModel<LogEntry>
{
  private static final long serialVersionUID = 1L;

  private int               id;

  public LogEntryModel()
  {
  }

  public LogEntryModel(int id)
  {
    this.id = id;
  }

  /**
   * Starts attached with the given entity, so the first access after construction does no lookup;
   * entity must not be null.
   */
  public LogEntryModel(LogEntry entity)
  {
    super(entity);
    this.id = entity.getId();
  }

  public int getId()
  {
    return id;
  }

  @Override
  protected LogEntry load()
  {
    if (id == -1)
    {
      return new LogEntry();
    }
    try
    {
      return StaticLocators.getLogEntries().getEntityById(id);
    }
    catch (LogEntryException e)
    {
      // A failed lookup leaves the model holding null, so callers of getObject must expect that.
      return null;
    }
  }
}
