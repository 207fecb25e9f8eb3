/*
 * Detachable Wicket model for a Tag: only the id is kept, and the tag is looked up again through
 * the tag service after each detach.
 */
package org.jalbevio.dms.models;

import org.apache.wicket.model.LoadableDetachableModel;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Tags.TagException;

public class TagModel extends LoadableDetachableModel<Tag>
{
  private static final long serialVersionUID = 1L;

  private int               id;

  public TagModel()
  {
  }

  public TagModel(int id)
  {
    this.id = id;
  }

  public TagModel(Tag entity)
  {
    super(entity);
    this.id = entity.getId();
  }

  public int getId()
  {
    return id;
  }

  @Override
  protected Tag load()
  {
    if (id == -1)
    {
      // An id of -1 yields a fresh, unsaved Tag.
      return new Tag();
    }
    try
    {
      return StaticLocators.getTags().getEntityById(id);
    }
    catch (TagException e)
    {
      // Lookup errors are not passed on; the model's object becomes null.
      return null;
    }
  }
}
