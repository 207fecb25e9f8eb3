/*
 * Wicket model that holds a user group by id only and fetches it through the user group service on
 * the first access after each detach, so the group itself is not kept between requests.
 */
package org.jalbevio.dms.models;

import org.apache.wicket.model.LoadableDetachableModel;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Usergroups.UserGroupException;

public class UserGroupModel extends LoadableDetachableModel<UserGroup>
{
  private static final long serialVersionUID = 1L;

  private int               id;

  public UserGroupModel()
  {
  }

  public UserGroupModel(int id)
  {
    this.id = id;
  }

  /**
   * Takes the id from the given group and starts with it already attached.
   */
  public UserGroupModel(UserGroup entity)
  {
    super(entity);
    this.id = entity.getId();
  }

  public int getId()
  {
    return id;
  }

  @Override
  protected UserGroup load()
  {
    if (id == -1)
    {
      // An id of -1 means a group still to be created, so no lookup is done.
      return new UserGroup();
    }
    try
    {
      return StaticLocators.getUserGroups().getEntityById(id);
    }
    catch (UserGroupException e)
    {
      return null;
    }
  }
}
