/*
 * Holds the settings of one API module as a fixed set of named Variable entries tagged with the
 * API group type, with typed getters and setters that read and write the string value of the
 * matching map entry. The module's name is not a stored value but the variable group shared by
 * every entry: setServerName writes it into all of them, while getServerName, getId and the audit
 * getters read only the "classname" entry. Boolean settings are kept as "true"/"false" strings and
 * parsed back with Boolean.valueOf. Equality and hashing depend on the module name alone.
 */
package org.jalbevio.dms.entity.Variables.Impl;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.entity.Variables.VariableType;

public class ApiModuleImpl implements IVariablesImpl,Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the entry that carries the module's id, group and audit data.
	 */
	public static final String primaryVariable = "classname";
	public static final VariableGroupType groupType = VariableGroupType.API;
	
	/**
	 * Keyed by variable name; every getter dereferences its entry directly, so each key created in
	 * the constructor has to stay in the map.
	 */
	private HashMap<String,Variable> hmVariables = new HashMap<String,Variable>();
	private List<String> lstVariableNames = new LinkedList<String>();
	/**
	 * Kept as a plain field rather than a Variable, so it is not part of getVariables or
	 * getVariableNames.
	 */
	private boolean serverActive; //Self-defined
	
	public ApiModuleImpl(){
		hmVariables.put("classname", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("version", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("jar", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("type", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("author", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("url", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("description", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("overwrite", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("valid", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("filehash", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("tags", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("firstpageonly", new Variable().setVariableType(VariableType.BOOLEAN));
		// Must run after all the puts above, because it only stamps group type and name on entries
		// already in the map.
		setDefault();
	}
	
	@ToFilter
	public String getClassname() {
		// The class name is the shared variable group, not the value of the "classname" entry, so
		// setClassname and setServerName do the same thing.
		return getServerName();
	}
	public void setClassname(String classname) {
		setServerName(classname);
	}
	@ToFilter
	public String getJar() {
		return hmVariables.get("jar").getVariableValue();
	}

	public void setJar(String jar) {
		hmVariables.get("jar").setVariableValue(jar);
	}

	@ToFilter
	public String getVersion() {
		return hmVariables.get("version").getVariableValue();
	}

	public void setVersion(String version) {
		hmVariables.get("version").setVariableValue(version);
	}

	@ToFilter
	public String getType() {
		return hmVariables.get("type").getVariableValue();
	}

	public void setType(String type) {
		hmVariables.get("type").setVariableValue(type);
	}

	@ToFilter
	public String getAuthor() {
		return hmVariables.get("author").getVariableValue();
	}

	public void setAuthor(String author) {
		hmVariables.get("author").setVariableValue(author);
	}

	@ToFilter
	public String getUrl() {
		return hmVariables.get("url").getVariableValue();
	}

	public void setUrl(String url) {
		hmVariables.get("url").setVariableValue(url);
	}

	@ToFilter
	public boolean isOverwrite() {
		// Boolean.valueOf yields false for null or any text other than "true" (case ignored), so
		// an unset flag reads as false.
		return Boolean.valueOf(hmVariables.get("overwrite").getVariableValue());
	}

	public void setOverwrite(boolean overwrite) {
		// Stored as the string "true" or "false" through concatenation.
		hmVariables.get("overwrite").setVariableValue(overwrite+"");
	}

	@ToFilter
	public boolean isFirstpageOnly() {
		return Boolean.valueOf(hmVariables.get("firstpageonly").getVariableValue());
	}

	public void setFirstpageOnly(boolean firstpageonly) {
		hmVariables.get("firstpageonly").setVariableValue(firstpageonly+"");
	}

	@ToFilter
	public boolean isValid() {
		return Boolean.valueOf(hmVariables.get("valid").getVariableValue());
	}

	public void setValid(boolean valid) {
		hmVariables.get("valid").setVariableValue(valid+"");
	}

	@ToFilter
	public String getDescription() {
		return hmVariables.get("description").getVariableValue();
	}

	public void setDescription(String description) {
		hmVariables.get("description").setVariableValue(description);
	}
	
	public String getHashValueFile() {
		return hmVariables.get("filehash").getVariableValue();
	}

	public void setHashValueFile(String filehash) {
		hmVariables.get("filehash").setVariableValue(filehash);
	}


	public String getTags() {
		return hmVariables.get("tags").getVariableValue();
	}
	public void setTags(String tags) {
		hmVariables.get("tags").setVariableValue(tags);
	}
	
	private void setDefault(){
		// The order of lstVariableNames follows HashMap iteration order, not the order of the puts
		// in the constructor.
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroupType(groupType);
			hmVariables.get(key).setVariableName(key);
			lstVariableNames.add(key);
		}
	}

	/**
	 * Replaces the entry with the same name and ignores null; the name list is not touched, so a
	 * variable under a new name shows up in getVariables but not in getVariableNames.
	 */
	public void setVariable(Variable variable) {
		if(variable != null){
			hmVariables.put(variable.getVariableName(), variable);
		}
	}

	@Override
	public int getId() {
		// The id lives only on the "classname" entry.
		return hmVariables.get("classname").getId();
	}
	@Override
	public void setId(int id) {
		hmVariables.get("classname").setId(id);
	}
	@Override
	@ToFilter
	public String getServerName() {
		return hmVariables.get("classname").getVariableGroup();
	}
	@Override
	public void setServerName(String serverName) {
		// Writes the name into every entry so all variables of the module share one group;
		// getServerName then reads it back from "classname".
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroup(serverName);
		}
	}
	
	@Override
	@ToFilter
	public boolean isServerActive() {
		return serverActive;
	}
	@Override
	public void setServerActive(boolean serverActive) {
		this.serverActive = serverActive;
	}
	
	@ToFilter
	public String getGeaendertVon() {
		return hmVariables.get("classname").getGeaendertVon();
	}
	public Date getGeaendertAm() {
		return hmVariables.get("classname").getGeaendertAm();
	}
	@ToFilter
	public String getErstelltVon() {
		return hmVariables.get("classname").getErstelltVon();
	}
	public Date getErstelltAm() {
		return hmVariables.get("classname").getErstelltAm();
	}
	@Override
	public HashMap<String, Variable> getVariables() {
		// Returns the internal map itself, so changes made by callers alter this module.
		return hmVariables;
	}
	@Override
	public Variable getVariableByKey(String key){
		return hmVariables.get(key);
	}
	@Override
	public List<String> getVariableNames() {
		return lstVariableNames;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the server name, matching equals; a null name gives 31 * 1 + 0 = 31.
		result = prime * result + ((getServerName() == null) ? 0 : getServerName().hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof ApiModuleImpl) {
			ApiModuleImpl other = (ApiModuleImpl) obj;
			
			// Two modules are equal when both names are null or the names are equal; every other
			// setting is ignored.
			if (other.getServerName() == null ? this.getServerName() != null : !other.getServerName().equals(this.getServerName())) {
				return false;
			}
			return true;
		}
		return false;
	}
	@Override
	public String toString() {
		return "ApiModuleImpl [id=" + getId() + ", serverName=" + getServerName() + ", " +
				"type=" + getType() + ", version=" + getVersion() + ", isOverwrite=" + isOverwrite() + ", " +
				"description=" + getDescription() + ", jar=" + getJar() + ", fileHash=" + getHashValueFile() + "]";
	}
	@Override
	public VariableGroupType getGroupType() {
		return groupType;
	}

	
}
