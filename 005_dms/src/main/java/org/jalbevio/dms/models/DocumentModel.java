/*
 * Wicket model that keeps only a document's id between requests and loads the Document through the
 * document service whenever the model is attached again.
 */
package org.jalbevio.dms.models;

import org.apache.wicket.model.LoadableDetachableModel;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentException;

public class DocumentModel extends LoadableDetachableModel<Document>
{
  private static final long serialVersionUID = 1L;

  private int               id;

  public DocumentModel()
  {
  }

  public DocumentModel(int id)
  {
    this.id = id;
  }

  public DocumentModel(Document entity)
  {
    super(entity);
    this.id = entity.getId();
  }

  public int getId()
  {
    return id;
  }

  /**
   * Fetches again right away and replaces the cached document, rather than waiting for the next
   * detach and attach cycle.
   */
  public void reload()
  {
    setObject(load());
  }

  @Override
  protected Document load()
  {
    // An id of -1 stands for a document not yet stored, so an empty Document is returned instead
    // of a lookup.
    if (id == -1)
    {
      return new Document();
    }
    try
    {
      return StaticLocators.getDocuments().getEntityById(id);
    }
    catch (DocumentException e)
    {
      return null;
    }
  }
}
