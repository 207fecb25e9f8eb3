/*
 * Wraps one uploaded module jar so that its entry class can be instantiated at run time. The
 * constructor checks that the jar exists in the module folder and copies each nested jar entry
 * into a "lib" folder beside it. It then builds a URLClassLoader over the jar and those copies,
 * with the given parent, and loads the configured class name into `_cls`. The two factory methods
 * share that class, create instances through its no-argument constructor and call `init()`.
 * `unload` closes the shared loader, so it belongs after the last factory call.
 */
package org.jalbevio.dms.processing.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.api.IDocumentEntity;
import org.jalbevio.dms.api.IDocumentFragments;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;

/**
 * Module class is embedding an uploaded Module hosted in a jar file.
 * This class is extracting the jar file and is creating a distinct
 * ClassLoader to be able loading the classes inside the jar file.
 *
 */
public class Module implements Serializable
{
    private static final long serialVersionUID = 1L;
    private ApiModuleImpl _moduleImpl;
    private URLClassLoader _classLoader;
    /**
     * Loaded once in the constructor and reused by both factory methods, which differ only in the
     * interface they cast to.
     */
    private Class<?> _cls;

    public Module(ApiModuleImpl module, String moduleFolder, ClassLoader parentClassLoader) throws DmsException
    {
        _moduleImpl = module;
        try
        {
            File fIn = new File(moduleFolder + "/"+ module.getJar());
            if (!fIn.exists())
                throw new Exception("File " + module.getJar() + " not exists.");
            if (!fIn.canRead())
                throw new Exception("File " + module.getJar() + " readable.");
            // Passing false keeps lib jars already present from an earlier load instead of
            // rewriting them.
            URL[] urls = extractJARsToLib(fIn.getAbsolutePath(),false);
            // Delegating to the parent lets the module's references to IDocumentEntity and
            // IDocumentFragments resolve to the host's own interface types, which the casts in the
            // factory methods depend on.
            _classLoader = URLClassLoader.newInstance(urls,parentClassLoader);

            _cls = _classLoader.loadClass(module.getClassname());

        }
        catch (Exception e) 
        {
            // The loader exists only if the failure came after it was built, for example when the
            // class name is not in the jar; closing it releases its open jar files.
            if (_classLoader != null)
            {
                try { _classLoader.close(); } catch (Exception ce) { }
            }
            throw new DmsException(1000,"E", "Module", "init", null, e);
        }
    }

    public IDocumentEntity getDocumentEntityFromModule() throws DmsException 
    {
        try 
        {
            // Requires a no-argument constructor; a missing one or a failing `init()` surfaces as
            // DmsException code 1000.
            Constructor<?> constructor = _cls.getDeclaredConstructor();
            // A class that does not implement IDocumentEntity fails here with a
            // ClassCastException, which is wrapped like any other error.
            IDocumentEntity de = (IDocumentEntity) constructor.newInstance();
            de.init();
            return de;
        }
        catch (Exception e)
        {
            throw new DmsException(1000,"E", "Module", "getDocumentEntityFromModule", null, e);
        }
    }

    public IDocumentFragments getDocumentFragmentsFromModule() throws DmsException 
    {
        try 
        {
            Constructor<?> constructor = _cls.getDeclaredConstructor();
            // Same path as getDocumentEntityFromModule, but the instance must implement
            // IDocumentFragments.
            IDocumentFragments de = (IDocumentFragments) constructor.newInstance();
            de.init();
            return de;
        }
        catch (Exception e)
        {
            throw new DmsException(1000,"E", "Module", "getDocumentFragmentsFromModule", null, e);
        }
    }

    public void unload()throws DmsException
    {
        try 
        {
            // After the close, `System.gc()` runs and the thread pauses for 100 ms before
            // returning.
            _classLoader.close();
            System.gc();
            Thread.sleep(100);

        }
        catch (Exception e)
        {
            throw new DmsException(1000,"E", "Module", "unload", null, e);
        }

    }

    public String getClassName()
    {
        return _moduleImpl.getClassname();
    }
    
    /**
     * Returns the main jar as a `jar:` URL first, followed by one file URL per nested entry. For
     * example, /mods/a.jar containing libs/x.jar gives /mods/lib/x.jar as the second URL. Any
     * exception makes the whole result null.
     */
    private static URL[] extractJARsToLib(String pathToJar, boolean overwriteLib)
    {
        String libFolder = null;
        JarFile jarFile = null;
        try
        {
            File fIn = new File(pathToJar);
            if (fIn.exists())
            {
                libFolder = fIn.getParent() + "/lib";
                File folder = new File(libFolder);
                if (!folder.exists())
                {
                    folder.mkdir();
                }
            }

            List<URL> urlList = new LinkedList<>();
            urlList.add(new URL("jar:file:"+pathToJar+"!/"));
            // The nested jar entries are read through this JarFile of its own. A URLClassLoader on
            // the jar: URL would share the JVM-wide cached JarFile with the module loaders, and
            // closing it would close their open resource streams too.
            jarFile = new JarFile(pathToJar);
            Enumeration<JarEntry> e = jarFile.entries();
            while(e.hasMoreElements())
            {
                JarEntry je = e.nextElement();
                // Matches every entry whose name ends in "jar", whatever folder it sits in.
                if (je.getName().endsWith("jar"))
                {
                    // Only the file name is kept: "libs/x.jar" becomes "x.jar". Two entries with
                    // the same file name therefore map to one lib file, and only the first is
                    // copied.
                    String tempName = je.getName().substring(je.getName().lastIndexOf('/')+1);

                    InputStream resourceAsStream = jarFile.getInputStream(je);
                    File jarFileOut = new File(libFolder+"/"+tempName);

                    if (!jarFileOut.exists() || overwriteLib )
                    {
                        try (FileOutputStream out = new FileOutputStream(jarFileOut))
                        {
                            byte[] buffer = new byte[8192];
                            int bytesRead;
                            while (( bytesRead = resourceAsStream.read(buffer)) != -1) 
                            {
                                out.write(buffer, 0, bytesRead);
                            }
                            out.close();
                        } 
                        catch (Exception ew)
                        {
                            ew.printStackTrace();
                            // The partial copy is removed so that the exists check on a later load
                            // copies the file again.
                            jarFileOut.delete();
                        }       
                    }
                    if (resourceAsStream != null)
                        resourceAsStream.close();
                    URL url = jarFileOut.toURI().toURL();
                    urlList.add(url);
                }
            }
            return urlList.toArray(new URL[urlList.size()]);

        }
        catch (Exception e) 
        {
			return null;
        }
        finally
        {
            // Closing here covers both the normal return and the null return.
            try { if (jarFile != null) jarFile.close(); } catch (Exception ce) { }
        }
    }

    /**
     * Module implementation
     * @return the module implementation
     */
    public ApiModuleImpl getModuleImpl()
    {
        return _moduleImpl;
    }

}
