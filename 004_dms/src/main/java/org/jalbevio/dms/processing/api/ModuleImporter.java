/*
 * Imports every module class found in one jar into the variables store through
 * DmsProcessingMapper. `importModule` opens the jar and a temporary URLClassLoader, then handles
 * each `.class` entry in turn. It loads the class and looks up an existing API "classname"
 * variable, then skips or merges with it depending on `overwrite`. It hashes the jar, sets the
 * module type from the class's interfaces, and requires the ProcessName, ProcessAuthor and
 * Description annotations. Finally it fills an ApiModuleImpl and, when `storeDB` is set, passes it
 * to `storeModule`. The setters for overwrite, storeDB, user and tenant must run before
 * `importModule`. Status changes go through `setProcessingStatus` to the `OnStatusChanged` hook.
 */
package org.jalbevio.dms.processing.api;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.codec.digest.DigestUtils;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.api.ConfiguredTag;
import org.jalbevio.dms.api.Description;
import org.jalbevio.dms.api.IDocumentEntity;
import org.jalbevio.dms.api.IDocumentFragments;
import org.jalbevio.dms.api.ProcessAuthor;
import org.jalbevio.dms.api.ProcessName;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.loghelpers.ModuleImportLogObject;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingStatus;

/**
 * ModuleImporter class is managing the import of Modules into the DMS system.
 * A Module can be one of the following types.
 * - org.jalbevio.dms.api.IDocumentEntity
 * - org.jalbevio.dms.api.IDocumentFragments
 * 
 * The import will also update the module informations when existing module
 * is updated.
 *
 */
public class ModuleImporter implements Serializable, IPdfDocumentProcessing
{
    private static final long serialVersionUID = 1L;
    private static final String className = "ModuleImporter";
    private final InfoHandler _infoHandler;
    private ProcessingStatus processingstatus;
    private DmsProcessingMapper dmp;
    /**
     * Default author name written into created and changed variables until `setUserName` replaces
     * it.
     */
    private String user = className;
    /**
     * Copied into newly created variables; it stays -1 unless `setIdTenant` is called first.
     */
    private int idTenant = -1;
    private int userId = 99999;
    private int processId = -1;
    /**
     * Transient, so it is null after deserialization, and `getClassLoader` then builds a loader
     * without an explicit parent.
     */
    private transient ClassLoader parentClassLoader;

    private String jarFileIn;
    /**
     * When false, classes are still analysed and the database is still queried for existing
     * modules, but nothing is written.
     */
    private boolean storeDB = true;
    /**
     * Controls two places: whether an existing classname variable causes a skip, and whether
     * `storeModule` updates variables it finds already stored.
     */
    private boolean overwrite = false;

    public void setStoreDB(boolean storeDB) 
    {
        this.storeDB = storeDB;
    }

    public void setOverwrite(boolean overwrite) 
    {
        this.overwrite = overwrite;
    }


    public ModuleImporter(DmsProcessingMapper dmp, String jarFileIn) throws DmsException 
    {
        this(dmp, jarFileIn, null);
    }

    public ModuleImporter(DmsProcessingMapper dmp, String jarFileIn, ClassLoader parentClassLoader) throws DmsException 
    {
        this.dmp = dmp;
        this.parentClassLoader = parentClassLoader;
        this.jarFileIn = jarFileIn;
        // Receives the warning and info messages (459, 460, 457) that do not abort the import.
        _infoHandler = new InfoHandler(dmp, this);
    }

    /**
     * Fails with 451 for a null path, 452 for a missing file, 453 to 455 for a missing annotation,
     * and 461 for load or I/O errors. A missing annotation on one module class stops the scan for
     * all classes after it.
     */
    public void importModule() throws DmsException {
        setProcessingStatus(ProcessingStatus.ANALYZE_MODULE);
        if (jarFileIn == null) 
        {
            throw new DmsException(451,"E", className, "importModule", null);
        }

        File fIn = new File(jarFileIn);
        if (!fIn.exists()) 
        {
            ModuleImportLogObject milo = new ModuleImportLogObject();
            milo.jarFileIn = jarFileIn;
            throw new DmsException(452,"E", className, "importModule", null, null, milo);
        }

        String fileName = fIn.getName();

        try 
        {
            // Both resources are closed when the scan ends, so the loaded classes serve only for
            // inspection here; Module builds its own loader later.
            try (JarFile jarFile = new JarFile(jarFileIn);
                 URLClassLoader classLoader = getClassLoader(jarFileIn))
            {
            Enumeration<JarEntry> e = jarFile.entries();
            while (e.hasMoreElements()) 
            {
                JarEntry je = e.nextElement();
                if(je.isDirectory() || !je.getName().endsWith(".class")) 
                {
                    continue;
                }
                // -6 because of .class
                String className = je.getName().substring(0,je.getName().length()-6);
                className = className.replace('/', '.');
                // Every class in the jar is loaded, not only module classes, so one class that
                // fails to load or link aborts the whole import.
                Class<?> c = classLoader.loadClass(className);

                //check if Module already exists
                VariableFilterClass vfc = new VariableFilterClass();
                // An existing module is recognised by an API-group variable named "classname"
                // whose group is the fully qualified class name.
                vfc.setVariableGroupType(VariableGroupType.API);
                vfc.setVariableName("classname");
                vfc.setVariableGroup(className);
                Variable varX = dmp.getVariablesDB().getEntity(vfc);
                // Without overwrite, a known class only produces warning 459 and the loop moves on
                // to the next class.
                if (varX!=null && overwrite == false)
                {
                    ModuleImportLogObject milo = new ModuleImportLogObject();
                    milo.jarFile = ""+jarFile;
                    milo.jarFileIn = jarFileIn;
                    milo.className = className;
                    DmsException dmsInfo = new DmsException(459,"W", ModuleImporter.className, "importModule", "A Module with the provided name allready exists.", null, milo);
                    _infoHandler.createMessage(dmsInfo);
                    continue;
                }
             
                ApiModuleImpl apiModule = new ApiModuleImpl();
                //if overwrite set allready existing variables in group
                if (varX!=null)
                {

                    // Seeds the module with the stored classname variable and then every variable
                    // of its group, found by clearing the name filter. The stored values and ids
                    // thus travel into storeModule.
                    apiModule.setVariable(varX);
                    vfc.setVariableGroup(varX.getVariableGroup());
                    vfc.setVariableName(null);
                    List<Variable> entities2 = dmp.getVariablesDB().getEntities(-1L, -1L, "",vfc);
                    for (Variable entity2 : entities2) 
                    {
                        apiModule.setVariable(entity2);
                    }
                }

                // The hash covers the whole jar file, so each module class from the same jar gets
                // the same value.
                generateFileHash(Paths.get(jarFileIn), apiModule);
                // Only interfaces declared directly on the class are checked. If both are
                // declared, the later one in `getInterfaces()` order sets the type.
                for (Class<?> interf : c.getInterfaces()) {
                    if (interf.equals(IDocumentEntity.class)) 
                    {
                        apiModule.setType("DocumentEntity");
                    } 
                    else if (interf.equals(IDocumentFragments.class)) 
                    {
                        apiModule.setType("DocumentFragments");
                    }
                }

                // Classes implementing neither interface, such as helpers, are skipped without a
                // message.
                if (apiModule.getType() == null || apiModule.getType().isEmpty()) 
                {
                    continue;
                }
                //validate annotation
                ProcessName pn = c.getAnnotation(ProcessName.class);
                // The annotations are checked only after the type test, so helper classes need
                // none of them.
                if (pn == null) 
                {
                    ModuleImportLogObject milo = new ModuleImportLogObject();
                    milo.jarFile = ""+jarFile;
                    milo.jarFileIn = jarFileIn;
                    throw new DmsException(453,"E", className, "importModule", "ProcessName Annotation missing", null, milo);
                }

                ProcessAuthor pa = c.getAnnotation(ProcessAuthor.class);
                if (pa == null) 
                {
                    ModuleImportLogObject milo = new ModuleImportLogObject();
                    milo.jarFile = ""+jarFile;
                    milo.jarFileIn = jarFileIn;
                    throw new DmsException(454,"E", className, "importModule", "ProcessAuthor Annotation missing", null, milo);
                }

                Description desc = c.getAnnotation(Description.class);
                if (desc == null)
                {
                    ModuleImportLogObject milo = new ModuleImportLogObject();
                    milo.jarFile = ""+jarFile;
                    milo.jarFileIn = jarFileIn;
                    throw new DmsException(455,"E", className, "importModule", "Description Annotation missing", null, milo);
                }

                // Empty when no field carries ConfiguredTag.
                String tags = checkForTags(c);
                apiModule.setTags(tags);
                apiModule.setAuthor(pa.author());
                apiModule.setClassname(className);
                apiModule.setDescription(desc.value());
                apiModule.setJar(fileName);
                apiModule.setUrl(pa.url());
                // Set to true for every imported module; no annotation changes it.
                apiModule.setFirstpageOnly(true);

                // Example: major 2 and minor 5 give "2.5".
                String version = pa.major()+"."+pa.minor();
                apiModule.setVersion(version);
                if(storeDB)
                {
                    setProcessingStatus(ProcessingStatus.ADD_MODULE);
                    storeModule(apiModule);
                }
            }
            }
        } 
        catch (DmsException e)
        {
            // Passed through unchanged so that codes 453 to 455 are not rewrapped as 461 by the
            // next catch.
            throw e;
        }
        catch (Exception | LinkageError e) 
        {
            // A class that cannot be linked (e.g. module-info of a jar that is no module) fails
            // the import like any other load error.
            ModuleImportLogObject milo = new ModuleImportLogObject();
            milo.jarFileIn = jarFileIn;
            throw new DmsException(461,"E", className, "importModule", null, e, milo);
        }
    }

    /**
     * Reads public fields only, inherited ones included, and encodes each ConfiguredTag as
     * "tagvalue|fgcolor|bgcolor". Entries are joined with ";", e.g. "t1|f1|b1;t2|f2|b2". Any
     * exception yields null.
     */
    private String checkForTags(Class<?> c)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (Field field : c.getFields()) {
                if (field.isAnnotationPresent(ConfiguredTag.class)) 
                {                    
                    ConfiguredTag ct = field.getAnnotation(ConfiguredTag.class);
                    String temp = ct.tagvalue()+"|"+ct.fgcolor()+"|"+ct.bgcolor();
                    if(!sb.isEmpty())
                        sb.append(";");
                    sb.append(temp);
                }
            }
            return sb.toString();
        }
        catch (Exception e) 
        {
			return null;
        }
    }

    /**
     * Branches on whether the module already has an id. The update branch stamps every variable
     * with one change date and the user, then updates it if it has an id and inserts it otherwise,
     * with creation set equal to change. The create branch stamps creation data and the tenant,
     * and inserts only variables the store does not already hold. Any failure becomes error 458.
     */
    private void storeModule(ApiModuleImpl module) throws DmsException
    {
        try
        {
            HashMap<String, Variable> hmVariables = module.getVariables();
            Set<String> keys = hmVariables.keySet();
            if (module.getId()!=-1)        
            {
                Date aenderungsDatum = new Date();
                for (String key : keys) 
                {
                    Variable var = hmVariables.get(key);
                    var.setGeaendertAm(aenderungsDatum);
                    var.setGeaendertVon(user);
                    // Computed after the stamps are set, so the UUID is built from the variable as
                    // it will be stored.
                    var.setUUID(EntityUUID.createVariableUUID(var));

                    if (var.getId() != -1)
                    {
                        dmp.getVariablesDB().updateEntity(var, true);
                    }
                    else
                    {
                        var.setErstelltAm(var.getGeaendertAm());
                        var.setErstelltVon(var.getGeaendertVon());
                        dmp.getVariablesDB().addEntity(var);
                    }
                }
                ModuleImportLogObject milo = new ModuleImportLogObject();
                milo.className = module.getServerName();
                DmsException dmsInfo = new DmsException(460,"I", className, "storeModule", null, null, milo);
                _infoHandler.createMessage(dmsInfo);
            }
            else
            {
                Date erstellungsDatum = new Date();
                for (String key : keys) 
                {
                    Variable var = hmVariables.get(key);
                    var.setErstelltAm(erstellungsDatum);
                    var.setGeaendertAm(erstellungsDatum);
                    var.setErstelltVon(user);
                    var.setIdTenant(idTenant);
                    var.setGeaendertVon(var.getErstelltVon());
                    var.setUUID(EntityUUID.createVariableUUID(var));

                    //check if variable exists -> avoid duplicate keys
                    int varID = dmp.getVariablesDB().getEntityId(var);
                    //var id not present, adding ..
                    if (-1 == varID)
                    {
                        varID = dmp.getVariablesDB().addEntity(var);
                        if (var.getVariableName().equals("classname"))
                        {
                            // The new id of the "classname" variable becomes the module id; the
                            // other variables' ids do not.
                            module.setId(varID);
                        }
                    }
                    else if (overwrite)
                    {
                        // Without overwrite, an already stored variable is left as it is.
                        dmp.getVariablesDB().updateEntity(var, true);
                    }
                }
                ModuleImportLogObject milo = new ModuleImportLogObject();
                milo.className = module.getServerName();
                DmsException dmsInfo = new DmsException(457,"I", className, "storeModule", null, null, milo);
                _infoHandler.createMessage(dmsInfo);
            }
        }
        catch (Exception e) 
        {
            ModuleImportLogObject milo = new ModuleImportLogObject();
            milo.className = module.getClassname();
            throw new DmsException(458,"E", className, "storeModule", "Not able storing Module inside DB", e, milo);
        }
    }

    private URLClassLoader getClassLoader(String pathToJar) throws DmsException 
    {
        URLClassLoader classLoader = null;
        try 
        {
            // Holds only the module jar itself, not its nested lib jars. A class that needs one of
            // those fails to link here, which the import reports as 461.
            URL[] urls = {new URL("jar:file:"+pathToJar+"!/")};
            if (parentClassLoader == null)
                classLoader = URLClassLoader.newInstance(urls);
            else
                classLoader = URLClassLoader.newInstance(urls,parentClassLoader);

        }
        catch (Exception e) 
        {
            ModuleImportLogObject milo = new ModuleImportLogObject();
            milo.pathToJar = pathToJar;
            throw new DmsException(456,"E", className, "getClassLoader", null, e, milo);
        }
        return classLoader;
    }

    @Override
    public void setUserName(String user) 
    {
        this.user = user;        
    }

    @Override
    public String getUserName() 
    {
        return user;
    }

    @Override
    public void setIdTenant(int idTenant) 
    {
		this.idTenant = idTenant;
    }
    
    @Override
    public int getIdTenant() 
    {
        return idTenant;
    }

    @Override
    public void setUserId(int userId) 
    {
		this.userId = userId;        
    }

    @Override
    public int getUserId() 
    {
        return userId;
    }

    @Override
    public void setProcessId(int processId) 
    {
		this.processId = processId;        
    }

    @Override
    public int getProcessId() 
    {
        return processId;
    }

    @Override
    public String getProcessingName() 
    {
        return className;
    }

    private void generateFileHash(Path pathFileIn, ApiModuleImpl module) throws DmsException 
    {
        try (InputStream is = Files.newInputStream(pathFileIn))
        {
            // Reads the whole file as a stream; the try block closes it whether hashing succeeds
            // or not.
            String md5 = DigestUtils.md5Hex(is);

            module.setHashValueFile(md5);
        }
        catch (Exception e)
        {
            ModuleImportLogObject milo = new ModuleImportLogObject();
            milo.pathFileIn = ""+pathFileIn;
            throw new DmsException(123,"E", className, "generateFileHash", null, e, milo);
        }
    }

    public synchronized String getProcessingStatus()
    {
        // Reports the last status set; `importModule` sets ANALYZE_MODULE before any other step.
        return processingstatus.getDescription();
    }

    public synchronized void setProcessingStatus(ProcessingStatus processingStatus)
    {
        this.processingstatus = processingStatus;
        // The hook runs while the lock is still held, so an override calling back into these
        // synchronized methods on another thread would wait.
        OnStatusChanged(processingStatus);
    }

    /**
     * Empty by default; subclasses override it to observe status changes such as ANALYZE_MODULE
     * and ADD_MODULE.
     */
    protected void OnStatusChanged(ProcessingStatus processingStatus) 
    {
        
    }
}
