/*
 * Supplies a sortable Wicket table with SFTP servers, each an SFTPServerImpl assembled from
 * variables stored under that server's name. A server is found by its "port" variable in an SFTP
 * group. Four more named variables are then looked up one at a time and applied to it. The list
 * loads lazily in size() while empty, is rebuilt by refresh(), and is re-sorted by the fixed
 * serverName column on each iterator() call. Loading and sorting errors go to the message handler;
 * a failed single lookup yields null.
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
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;

public class DPSFtpServers extends SortableDataProvider<SFTPServerImpl, String>
{
    private static final long serialVersionUID = 1L;
    private static final String _className = DPSFtpServers.class.getSimpleName();
 
    /**
     * The session is taken when the provider is constructed and used for error messages from
     * loading and sorting.
     */
    private DmsWebSession _session = DmsWebSession.getSession();
    private List<SFTPServerImpl> lstServers = new LinkedList<SFTPServerImpl>();
    private String _defaultSortColumn = "serverName";

    public DPSFtpServers()
    {
        setSort(_defaultSortColumn, SortOrder.DESCENDING); 
    }

    @Override
    public Iterator<? extends SFTPServerImpl> iterator(long first, long count)
    {
        // The key is always serverName, and only the direction follows the sort state. The
        // constructor starts it descending, so for example "beta" is listed before "alpha".
        sortList(lstServers, _defaultSortColumn, getSort().isAscending());
        return lstServers.subList((int) first, (int) first + (int) count).iterator();
    }

    @Override
    public IModel<SFTPServerImpl> model(SFTPServerImpl model)
    {
        return Model.of(model);
    }

    public long size()
    {
        // Loading happens only while empty; a load that found no servers is retried on each size()
        // call.
        if (lstServers.size() == 0)
            refreshServers();
        
        return lstServers.size();
    }

    public void refresh()
    {
        refreshServers();
    }
    
    private void sortList(List<SFTPServerImpl> lstEntities, final String sortKey, final boolean isAscending)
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

                        // Nulls rank after non-null values, and the negation below then moves them
                        // first for descending sorts.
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
            // The list is cleared first, so an exception during the loop leaves the servers added
            // before it.
            this.lstServers.clear();
            
            VariableFilterClass vfc = new VariableFilterClass();
            vfc.setVariableGroupType(VariableGroupType.SFTP);
            // The "port" variable marks each SFTP server, giving one anchor variable per server
            // group.
            vfc.setVariableName("port");
            List<Variable> entities = StaticLocators.getVariables().getEntities(-1L, -1L, "", vfc);

            for (Variable entity : entities)
            {
                SFTPServerImpl server = new SFTPServerImpl();
                
                // The anchor is applied first because the following lookups read getServerName()
                // from the server object and use it as the variable group.
                server.setVariable(entity);                
                // Each remaining setting is fetched separately by group and name; a setting that
                // is missing or ambiguous arrives as null.
                server.setVariable(getSingelVariable(server.getServerName(), "hostprivatekey"));
                server.setVariable(getSingelVariable(server.getServerName(), "folder"));
                server.setVariable(getSingelVariable(server.getServerName(), "description"));
                server.setVariable(getSingelVariable(server.getServerName(), "autostart"));

                this.lstServers.add(server);
            }
        }
        catch (Exception e)
        {
            DmsException dmsException = new DmsException(1000, "E",  _className, "refreshServers", null, null, e);
            StaticLocators.getMessageHandler().createMessage(dmsException, _session); 
        }
    }
    
    /**
     * Returns a variable only when the filter matches exactly one. Zero or several matches, or any
     * exception, give null, and the caller still passes that null to setVariable.
     */
    private Variable getSingelVariable(String variableGroup, String variableName)
    {
        try
        {
            VariableFilterClass vfc = new VariableFilterClass();
            vfc.setVariableGroup(variableGroup);
            vfc.setVariableName(variableName);
    
            // Counting first avoids calling getEntity when the group and name match no entry or
            // several entries.
            if (StaticLocators.getVariables().getNumberOfEntities(vfc) != 1)
                return null;
    
            return StaticLocators.getVariables().getEntity(vfc);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
