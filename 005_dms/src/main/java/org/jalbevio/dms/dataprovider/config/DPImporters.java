/*
 * Supplies a sortable Wicket table with import processes, each an ImportServerImpl assembled from
 * the variables of one import-process group. A process is found by its "processname" variable, and
 * then every variable in that group is fed into the same object. The list loads lazily through
 * size() while empty and is rebuilt by refresh() and getImportServerById(). It is re-sorted by the
 * fixed default column on every iterator() call. Errors go to the message handler with a null
 * session instead of being thrown.
 */
package org.jalbevio.dms.dataprovider.config;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;

public class DPImporters extends SortableDataProvider<ImportServerImpl, String>
{
    private static final String _className = DPImporters.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private List<ImportServerImpl> lstImportProcesses = new LinkedList<ImportServerImpl>();
    /**
     * This property expression is resolved by PropertyModel against each ImportServerImpl, both as
     * the initial sort property and as the sort key in iterator().
     */
    private String _defaultSortColumn = "ProcessName";

    public DPImporters()
    {
        setSort(_defaultSortColumn, SortOrder.DESCENDING);
    }

    @Override
    public Iterator<? extends ImportServerImpl> iterator(long first, long count)
    {
        // The key is always the fixed column. The direction comes from the current sort state,
        // which the constructor sets to descending.
        sortList(lstImportProcesses, _defaultSortColumn, getSort().isAscending());
        return lstImportProcesses.subList((int) first, (int) first + (int) count).iterator();
    }

    @Override
    public IModel<ImportServerImpl> model(ImportServerImpl model)
    {
        return Model.of(model);
    }

    public long size()
    {
        // An empty load result leaves the list empty, so every size() call queries the variable
        // store again.
        if (lstImportProcesses.size() == 0)
            refreshImportProcess();

        return lstImportProcesses.size();
    }

    public void refresh()
    {
        refreshImportProcess();
    }
    
    public ImportServerImpl getImportServerById(int id)
    {
        // The list is reloaded before each lookup, so the match reflects current stored data. The
        // search is linear over the list and returns null when no process has the id.
        refreshImportProcess();
        
        for (ImportServerImpl impServer : lstImportProcesses)
        {
            if (impServer.getId() == id)
                return impServer;
        }
        
        return null;
    }

    private void sortList(List<ImportServerImpl> lstEntities, final String sortKey, final boolean isAscending)
    {
        try
        {
            if (sortKey != null)
            {
                Collections.sort(lstEntities, new Comparator<Object>()
                {
                    @SuppressWarnings("unchecked")
                    public int compare(Object c1, Object c2)
                    {
                        int result = 1;

                        PropertyModel<Comparable<?>> model1 = new PropertyModel<Comparable<?>>(c1, sortKey);
                        PropertyModel<Comparable<?>> model2 = new PropertyModel<Comparable<?>>(c2, sortKey);

                        // Nulls rank after non-null values, then the direction is applied, so a
                        // descending sort lists them first.
                        if (model1.getObject() == null && model2.getObject() == null)
                            result = 0;
                        else if (model1.getObject() == null)
                            result = 1;
                        else if (model2.getObject() == null)
                            result = -1;
                        else
                            result = ((Comparable) model1.getObject()).compareTo(model2.getObject());

                        result = (isAscending) ? result : -result;

                        return result;
                    }
                });
            }
        }
        catch (Exception e)
        {
            DmsException dmsException = new DmsException(1000, "E",  _className, "sortList", null, null, e);
            StaticLocators.getMessageHandler().createMessage(dmsException, null);
        }
    }

    private void refreshImportProcess()
    {
        try
        {
            // The list is cleared before loading, so an exception partway through leaves a partial
            // list.
            this.lstImportProcesses.clear();

            VariableFilterClass vfc = new VariableFilterClass();
            vfc.setVariableGroupType(VariableGroupType.IMPORT_PROCESS);
            // Filtering on the group type plus the name "processname" yields one variable per
            // process group. That variable anchors each entry.
            vfc.setVariableName("processname");

            List<Variable> entities = StaticLocators.getVariables().getEntities(-1L, -1L, "", vfc);

            for (Variable entity : entities)
            {
                ImportServerImpl importProcess = new ImportServerImpl();
                importProcess.setVariable(entity);

                // The same filter is reused. The group type stays IMPORT_PROCESS, the group is
                // narrowed to this process and the name filter is removed, so the next query
                // returns every variable of the group, including the "processname" one applied
                // above.
                vfc.setVariableGroup(entity.getVariableGroup());
                vfc.setVariableName(null);
                List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1L, -1L, "",vfc);

                for (Variable entity2 : entities2)
                {
                    // Each variable of the group is passed to setVariable in turn on the same
                    // object.
                    importProcess.setVariable(entity2);
                }

                lstImportProcesses.add(importProcess);
            }
        }
        catch (Exception e)
        {
            DmsException dmsException = new DmsException(1000, "E",  _className, "refreshImportProcess", null, null, e);
            StaticLocators.getMessageHandler().createMessage(dmsException, null);
        }
    }    
}
