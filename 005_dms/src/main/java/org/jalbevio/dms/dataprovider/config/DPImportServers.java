/*
 * Builds the list of import sources shown in a sortable Wicket table. The list holds a fixed "Web"
 * entry, whose folder comes from the application's import folder setting, followed by one entry
 * per folder, FTP, SFTP and SMTP server returned by ImportProcessHelpers. The list is loaded
 * lazily by size() or getImportSources() while it is empty and is rebuilt by refresh(). iterator()
 * re-sorts the cached list by name on every call before returning the requested page. Errors while
 * loading or sorting are passed to the message handler with the session captured at construction
 * instead of being thrown.
 */
package org.jalbevio.dms.dataprovider.config;

import java.io.Serializable;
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
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.helpers.ImportProcessHelpers;

public class DPImportServers extends SortableDataProvider<DPImportServers.ImportSource, String>
{
    private static final String _className = DPImportServers.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Row type for the table. Only the Web entry gets a folder; server entries leave it null.
     * compareTo orders entries by name ignoring case and treats a pair as equal when either name
     * is null.
     */
    public class ImportSource implements Serializable, Comparable<ImportSource>
    {
        private static final long serialVersionUID = 1L;
        
        private int id;
        private String name;
        private String type;
        private String folder;
        
        @Override
        public String toString()
        {
            return new StringBuilder().append("ImportSource [id=").append(id).append(", name=").append(name)
                    .append(", type=").append(type).append(", folder=").append(folder).append("]").toString();
        }
        public int getId()
        {
            return id;
        }
        public void setId(int id)
        {
            this.id = id;
        }
        public String getName()
        {
            return name;
        }
        public void setName(String name)
        {
            this.name = name;
        }
        public String getType()
        {
            return type;
        }
        public void setType(String type)
        {
            this.type = type;
        }
        public String getFolder()
        {
            return folder;
        }
        public void setFolder(String folder)
        {
            this.folder = folder;
        }

        @Override
        public int compareTo(ImportSource other)
        {
            if (getName() != null && other.getName() != null)
                return getName().compareToIgnoreCase(other.getName());            
            return 0;
        }        
    }

    /**
     * The session is read once, when the provider is created, and reused for every error message
     * it reports later.
     */
    private DmsWebSession _session = DmsWebSession.getSession();  
    private List<ImportSource> lstImportSources = new LinkedList<ImportSource>();
    /**
     * This is a property expression that PropertyModel resolves on each ImportSource, so it must
     * match the name getter.
     */
    private String _defaultSortColumn = "name";

    public DPImportServers()
    {
        // Sorting starts descending, so sortList negates each comparison. For example, "Web" and
        // "Ftp1" come out as "Web" before "Ftp1".
        setSort(_defaultSortColumn, SortOrder.DESCENDING); 
    }

    @Override
    public Iterator<? extends ImportSource> iterator(long first, long count)
    {
        // The key is always the fixed name column. Only the direction follows the current sort
        // state, and the shared list is reordered in place on every page request.
        sortList(lstImportSources, _defaultSortColumn, getSort().isAscending());
        // first and count are narrowed to int to index the cached list. For example, first 10 and
        // count 5 return the entries at positions 10 to 14.
        return  lstImportSources.subList((int) first, (int) first + (int) count).iterator();
    }

    @Override
    public IModel<ImportSource> model(ImportSource model)
    {
        return Model.of(model);
    }

    public long size()
    {
        // Loading happens only while the list is empty, so a load that failed before adding
        // anything is tried again on the next size() call.
        if (lstImportSources.size() == 0)
            refreshImportServers();

        return lstImportSources.size();
    }

    public void refresh()
    {
        refreshImportServers();
    }

    private void sortList(List<ImportSource> lstEntities, final String sortKey, final boolean isAscending)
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
                        // Values read through the property are compared with their own compareTo,
                        // so names compare case-sensitively here, unlike in
                        // ImportSource.compareTo.
                        int result = 1;

                        PropertyModel<Comparable<?>> model1 = new PropertyModel<Comparable<?>>(c1, sortKey);
                        PropertyModel<Comparable<?>> model2 = new PropertyModel<Comparable<?>>(c2, sortKey);

                        // A null value ranks after a non-null one before the direction is applied.
                        // Ascending puts nulls last; descending puts them first.
                        if (model1.getObject() == null && model2.getObject() == null)
                            result = 0;
                        else if (model1.getObject() == null)
                            result = 1;
                        else if (model2.getObject() == null)
                            result = -1;
                        else
                            result = ((Comparable) model1.getObject()).compareTo(model2.getObject());

                        // Negation reverses the whole ordering for descending sorts, including the
                        // placement of nulls.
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

    private void refreshImportServers()
    {        
        try
        {
            // The list is cleared first, so an exception later in this method leaves only the
            // entries added before it.
            this.lstImportSources.clear();
            
            ImportSource impWeb = new ImportSource();
            impWeb.setId(1);
            impWeb.setName("Web");
            impWeb.setType("Default");
            // The Web entry's folder comes from the application-wide processing config rather than
            // from a server variable.
            impWeb.setFolder(DmsWebApplication.getApplication().getDmsProcessingMapper().getDmsConfig().getImportFolder());
            this.lstImportSources.add(impWeb);
            
            // The four server kinds are appended in this order. After the stable sort below, that
            // order survives only among entries with equal names.
            List<IVariablesImpl> lstVariables = new LinkedList<IVariablesImpl>();
            
            lstVariables.addAll(ImportProcessHelpers.getServerFolderProcesses());
            lstVariables.addAll(ImportProcessHelpers.getServerFTPProcesses());
            lstVariables.addAll(ImportProcessHelpers.getServerSFTPProcesses());
            lstVariables.addAll(ImportProcessHelpers.getServerSMTPProcesses());

            for (IVariablesImpl serverImpl : lstVariables)
            {
                ImportSource impSource = new ImportSource();
                impSource.setId(serverImpl.getId());
                impSource.setName(serverImpl.getServerName());
                // The type column shows the description of the server's group type. No folder is
                // set for server entries.
                impSource.setType(serverImpl.getGroupType().getDescription());
                
                this.lstImportSources.add(impSource);
            }
            
            // This is a case-insensitive sort through ImportSource.compareTo. iterator() re-sorts
            // later with the case-sensitive comparator.
            Collections.sort(this.lstImportSources);
        }
        catch (Exception e)
        {
            DmsException dmsException = new DmsException(1000, "E",  _className, "refreshImportServers", null, null, e);
            StaticLocators.getMessageHandler().createMessage(dmsException, _session);           
        }        
    }
    


    public List<ImportSource> getImportSources()
    {
        if (lstImportSources.isEmpty())
                refreshImportServers();
        
        // The provider's own list is returned, not a copy, so a later refresh clears and refills
        // the list the caller holds.
        return lstImportSources;
    }
}
