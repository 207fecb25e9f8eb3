package org.jalbevio.dms.processing.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;

/**
 * The Class Modules represents a list of available modules.
 */
public class Modules implements Serializable {	

	private static final long serialVersionUID = 1L;
	private ClassLoader parentClassLoader;
	private String moduleFolder;

	/**
	 * Keyed by ApiModuleImpl, so containsKey and get rely on its equals and hashCode. Lookups by
	 * id or server name scan the keys and return the first match in hash order.
	 */
	private HashMap<ApiModuleImpl, Module> hmClasses = new HashMap<ApiModuleImpl, Module>();
	
	/**
	 * With this constructor moduleFolder stays null until setModuleFolder is called.
	 */
	public Modules(ClassLoader parentClassLoader) {
		this.parentClassLoader = parentClassLoader;
	}
	
	public Modules(ClassLoader parentClassLoader, String moduleFolder) {
		this.parentClassLoader = parentClassLoader;
		this.moduleFolder = moduleFolder;
	}
	
	public void setModuleFolder(String moduleFolder) {
		this.moduleFolder = moduleFolder;
	}

	/**
	 * Load the module from moduleImpl and add to the module list.
	 * 
	 * @param moduleImpl instance of ApiModueImpl
	 * @throws DmsException the Dms Exception
	 */
	public void loadModule(ApiModuleImpl moduleImpl) throws DmsException
	{
		if (moduleImpl == null) throw new DmsException(1000, "E", "Modules", "loadModule"
				, "Module could not be null");
		try {
				// Loading is idempotent: a key already present keeps its existing Module and no
				// new one is constructed.
				if (hmClasses.containsKey(moduleImpl) == false) {			// Class not loaded
					Module module = new Module(moduleImpl, moduleFolder, parentClassLoader);
					hmClasses.put(moduleImpl, module);
				}
		} catch (DmsException e) {
			throw e;
		} catch (Exception e) {
			throw new DmsException(1000, "E", "Modules", "loadModule", null,e);
		}		
	}

	/**
	 * Gets the module.
	 *
	 * @param className name of the class
	 * @return the module as instance of Module class
	 * @throws DmsException the dms exception
	 */
	public Module getModule(String className) throws DmsException
	{
		if (hmClasses.isEmpty()) return null;										// No modules loaded
		Set<ApiModuleImpl> keys = hmClasses.keySet();
		for (ApiModuleImpl key : keys) {
			if (key.getServerName().equals(className)) {
				return hmClasses.get(key);
			}
		}
		return null;
	}

	public Module getModuleById(int moduleId) throws DmsException
	{
		if (hmClasses.isEmpty()) return null;										// No modules loaded
		Set<ApiModuleImpl> keys = hmClasses.keySet();
		for (ApiModuleImpl key : keys) {
			if (key.getId() == moduleId) {
				return hmClasses.get(key);
			}
		}
		return null;
	}

	/**
	 * Gets the module.
	 *
	 * @param moduleImpl instance of ApiModuleImpl
	 * @return the module as instance of Module class
	 * @throws DmsException the dms exception
	 */
	
	public Module getModule(ApiModuleImpl moduleImpl) throws DmsException {
		// Loads on demand, so this lookup can construct a Module and throw a DmsException.
		if (hmClasses.containsKey(moduleImpl) == false) {
			loadModule(moduleImpl);
		}
		return hmClasses.get(moduleImpl);
	}

	/**
	 * Checks if is loaded.
	 *
	 * @param className name of the class
	 * @return true, if is loaded
	 */
	public boolean isLoaded(String className) {
		if (hmClasses.isEmpty()) return false;										// No modules loaded
		Set<ApiModuleImpl> keys = hmClasses.keySet();
		for (ApiModuleImpl key : keys) {
			if (key.getServerName().equals(className)) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Checks if is loaded.
	 *
	 * @param moduleImpl instance of ApiModuleImpl
	 * @return true, if is loaded
	 */
	public boolean isLoaded(ApiModuleImpl moduleImpl) {
		if (hmClasses.containsKey(moduleImpl)) return true;
		return false;
	}

	/**
	 * Unload the module with given moduleImpl and remove it from the list.
	 * 
	 * @param moduleImpl instance of ApiModuleImpl
	 * @throws DmsException the dms exception
	 */
	public void unloadModule(ApiModuleImpl moduleImpl) throws DmsException
	{
		if (hmClasses.containsKey(moduleImpl)) {			// Class loaded
			// The module is unloaded before its entry is removed. An unknown moduleImpl is a
			// no-op.
			hmClasses.get(moduleImpl).unload();		// Unload the module
			hmClasses.remove(moduleImpl);			// Remove it from the list
		} 
	}
	
	/**
	 * Reloads a module.
	 *
	 * @param moduleImpl instance of ApiModuleImpl
	 * @throws DmsException the dms exception
	 */
	public void reLoadModule(ApiModuleImpl moduleImpl) throws DmsException
	{
		try {
			// Unload must come first, because loadModule skips keys that are still present and
			// would keep the old Module.
			unloadModule(moduleImpl);
			loadModule(moduleImpl);
		} catch (DmsException e) {
			throw e;
		} catch (Exception e) {
			throw new DmsException(1000, "E", "Modules", "reLoadModule", null,e);
		}		
	}
}
