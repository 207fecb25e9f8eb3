/*
 * Detachable Wicket model for a Variable: between requests only the id is kept, and the variable
 * is loaded again through the variable service when next read.
 */
package org.jalbevio.dms.models;

import org.apache.wicket.model.LoadableDetachableModel;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableException;

public class VariableModel extends LoadableDetachableModel<Variable>
{
  private static final long serialVersionUID = 1L;

  private int               id;

  public VariableModel()
  {
  }

  public VariableModel(int id)
  {
    this.id = id;
  }

  /**
   * Starts attached with the given variable and remembers its id for reloads.
   */
  public VariableModel(Variable entity)
  {
    super(entity);
    this.id = entity.getId();
  }

  public int getId()
  {
    return id;
  }

  @Override
  protected Variable load()
  {
    if (id == -1)
    {
      // Returns an unsaved Variable for id -1.
      return new Variable();
    }
    try
    {
      return StaticLocators.getVariables().getEntityById(id);
    }
    catch (VariableException e)
    {
      // When the lookup fails the model holds null.
      return null;
    }
  }
}
