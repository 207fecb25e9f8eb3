/*
 * Keeps a user's id and, when the detached model is read again, loads that User through the user
 * service; id -1 gives an empty User.
 */
package org.jalbevio.dms.models;

import org.apache.wicket.model.LoadableDetachableModel;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UserException;

public class UserModel extends LoadableDetachableModel<User>
{
  private static final long serialVersionUID = 1L;

  private int               id;

  public UserModel()
  {
  }

  public UserModel(int id)
  {
    this.id = id;
  }

  /**
   * Uses the given user as the attached object and takes its id for later reloads.
   */
  public UserModel(User entity)
  {
    super(entity);
    this.id = entity.getId();
  }

  public int getId()
  {
    return id;
  }

  @Override
  protected User load()
  {
    if (id == -1)
    {
      return new User();
    }
    try
    {
      return StaticLocators.getUsers().getEntityById(id);
    }
    catch (UserException e)
    {
      // Any lookup failure turns into a null object.
      return null;
    }
  }
}
