/*
 * Supplies a Wicket table with API modules, each an ApiModuleImpl assembled from the variables of
 * one API group; the table is sortable and is also the filter-state locator. A group is recognised
 * by its "classname" variable, and all variables of that group are then fed into the module
 * object. size() reloads from the variable store on every call. iterator() sorts by whatever
 * property the current sort state names. Errors go to the message handler with the session
 * captured at construction.
 */
package org.jalbevio.dms.dataprovider.config;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.IFilterStateLocator;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;

public class DPModules extends SortableDataProvider<ApiModuleImpl, String> implements IFilterStateLocator<ApiModuleImpl>
{
    private static final long serialVersionUID = 1L;
    private static final String _className = DPModules.class.getSimpleName();
 
    /**
     * The session is read when the provider is created and reused for all later error reports.
     */
    private DmsWebSession _session = DmsWebSession.getSession();  
    private List<ApiModuleImpl> lstServers = new LinkedList<ApiModuleImpl>();
    /**
     * This is the initial sort property. It must name a property of ApiModuleImpl that
     * PropertyModel can read.
     */
    private String _defaultSortColumn = "serverName";

    public DPModules()
    {
        setSort(_defaultSortColumn, SortOrder.DESCENDING); 
    }

    @Override
    public Iterator<? extends ApiModuleImpl> iterator(long first, long count)
    {
        // The key comes from the current sort state, so choosing another column changes what is
        // compared. A null property skips sorting and leaves the list in load order.
        sortList(lstServers, getSort().getProperty(), getSort().isAscending());
        // Pages the list loaded by the most recent size() or refresh(). For example, first 0 and
        // count 10 returns the first ten modules.
        return  lstServers.subList((int) first, (int) first + (int) count).iterator();
    }

    @Override
    public IModel<ApiModuleImpl> model(ApiModuleImpl model)
    {
        return Model.of(model);
    }

    public long size()
    {     
        // Reloads unconditionally. Each call costs one query for the modules plus one per module
        // found.
        refreshServers();
        return lstServers.size();
    }

    public void refresh()
    {
        refreshServers();
    }
    
    private void sortList(List<ApiModuleImpl> lstEntities, final String sortKey, final boolean isAscending)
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

                        // Nulls rank after non-null values before the direction is applied; a
                        // descending sort therefore shows them first.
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
            StaticLocators.getMessageHandler().createMessage(dmsException, _session);
        }
    }

    private void refreshServers()
    {
        try
        {
            // The list is cleared before querying, so an exception mid-load leaves only the
            // modules added so far.
            this.lstServers.clear();
            
            VariableFilterClass vfc = new VariableFilterClass();
            vfc.setVariableGroupType(VariableGroupType.API);
            // The "classname" variable picks out one variable per API group, and each one becomes
            // one module.
            vfc.setVariableName("classname");

            List<Variable> entities = StaticLocators.getVariables().getEntities(-1L, -1L, "", vfc);

            for (Variable entity : entities)
            {
                ApiModuleImpl moduleImpl = new ApiModuleImpl();
                
                moduleImpl.setVariable(entity);
                
                // The shared filter keeps the API group type, is narrowed to this module's group
                // and drops the name, so the inner query returns every variable of that group.
                vfc.setVariableGroup(entity.getVariableGroup());
                vfc.setVariableName(null);
                List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1L, -1L, "", vfc);
                
                for (Variable entity2 : entities2)
                {
                    // All variables of the group, including the "classname" one already set, are
                    // applied to the same module in turn.
                    moduleImpl.setVariable(entity2);
                }
                
                this.lstServers.add(moduleImpl);
            }
        }
        catch (Exception e)
        {
            DmsException dmsException = new DmsException(1000, "E",  _className, "refreshServers", null, null, e);
            StaticLocators.getMessageHandler().createMessage(dmsException, _session); 
        }
    }

    @Override
    public ApiModuleImpl getFilterState()
    {
        return null;
    }

    @Override
    public void setFilterState(ApiModuleImpl arg0)
    {
        
    }  
    
    public ApiModuleImpl getApiModuleById(int id)
    {
        // Reloads before searching, then scans linearly. Returns null if no module has the id.
        refreshServers();
        
        for (ApiModuleImpl impApi : lstServers)
        {
            if (impApi.getId() == id)
                return impApi;
        }
        
        return null;
    }    
}
