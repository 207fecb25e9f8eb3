/*
 * Feeds a Wicket sortable table with the application-wide lock list. size() counts the locks;
 * iterator() takes a copy of the list, sorts it by the table's current sort property and direction
 * and returns the requested page; model() wraps each Lock in a plain Model. Sorting starts on
 * aquiredTime ascending.
 */
package org.jalbevio.dms.lock;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsWebApplication;

/**
 * Data provider for the list of locks
 */
public class DPLocks extends SortableDataProvider<Lock, String>
{
  private static final long serialVersionUID = 1L;

  private String defaultSortColumn = "aquiredTime";

  public DPLocks()
  {
    super();

    //
    // initialize table sort
    setSort(defaultSortColumn, SortOrder.ASCENDING);
  }

  @Override
  public Iterator<? extends Lock> iterator(long start, long size)
  {
    // Locks.getLocks returns a new ArrayList, so sorting here does not reorder the shared list.
    List<Lock> lstLocks = DmsWebApplication.getLocks().getLocks();
    sortList(lstLocks, getSort().getProperty(), getSort().isAscending());
    // subList throws unless start+size lies within the copied list, so the page range must match
    // the count given by size().
    return lstLocks.subList((int) start, (int) (start + size)).iterator();

  }

  @Override
  public IModel<Lock> model(Lock object)
  {
    return Model.of(object);
  }

  @Override
  public long size()
  {
    return DmsWebApplication.getLocks().countLocks();
  }

  private void sortList(List<Lock> lstEntities, final String sortKey, final boolean isAscending)
  {
    // Any exception while sorting, such as a sort property the Lock has no getter for, is
    // swallowed and the page is served in whatever order the list was left.
    try
    {
      if (sortKey != null)
      {
        Collections.sort(lstEntities, new Comparator<Object>() {

          @Override
          public int compare(final Object c1, final Object c2)
          {
            int result = 1;
            // PropertyModel resolves sortKey as a property expression, e.g. "aquiredTime" reads
            // getAquiredTime() on each lock.
            PropertyModel<Comparable<?>> model1 = new PropertyModel<Comparable<?>>(c1, sortKey);
            PropertyModel<Comparable<?>> model2 = new PropertyModel<Comparable<?>>(c2, sortKey);

            // Null values sort after non-null ones when ascending; negating below puts them first
            // when descending.
            if ((model1.getObject() == null) && (model2.getObject() == null))
            {
              result = 0;
            }

            else if (model1.getObject() == null)
            {
              result = 1;
            }

            else if (model2.getObject() == null)
            {
              result = -1;
            }

            else
            {
              result = ((Comparable) model1.getObject()).compareTo(model2.getObject());
            }

            result = isAscending ? result : -result;
            return result;
          }
        });
      }
    }
    catch (Exception e)
    {
    }
  }
}
