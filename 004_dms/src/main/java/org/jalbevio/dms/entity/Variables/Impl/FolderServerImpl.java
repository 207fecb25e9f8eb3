/*
 * Holds a folder server's settings as a map of named Variable entries, with typed getters and
 * setters that each read or write the value of one fixed key. The constructor creates four
 * entries. setDefault then gives each entry the FOLDERS group type, uses its key as its name and
 * records the keys in a list. The server name is kept as the group of every entry, while id and
 * audit fields come from the "folder" entry alone. The active flag lives outside the map, and
 * equality and hash use only the server name.
 */
package org.jalbevio.dms.entity.Variables.Impl;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.entity.Variables.VariableType;

public class FolderServerImpl implements IVariablesImpl, Serializable {

	private static final long serialVersionUID = 1L;
	public final static String primaryVariable = "folder"; 
	public final static VariableGroupType groupType = VariableGroupType.FOLDERS;
	/**
	 * Keyed by variable name; each accessor looks up a fixed key, so removing or renaming an entry
	 * makes that accessor throw NullPointerException.
	 */
	private HashMap<String, Variable> hmVariables = new HashMap<>();
	/**
	 * Filled once by setDefault in HashMap iteration order, not in the order the constructor adds
	 * entries.
	 */
	private List<String> lstVariableNames = new LinkedList<>();
	/**
	 * Kept apart from the map, so it is not among the entries getVariables returns.
	 */
	private boolean serverActive;
	
	public FolderServerImpl() {
		hmVariables.put("folder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("description", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("autostart", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("supportedfiletypes", new Variable().setVariableType(VariableType.STRING));
		setDefault();
	}

	/**
	 * Naming each variable after its key keeps setVariable, which files by getVariableName,
	 * aligned with the constructor's keys.
	 */
	private void setDefault() {
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroupType(groupType);
			hmVariables.get(key).setVariableName(key);
			lstVariableNames.add(key);
		}

	}

	/**
	 * Replaces the entry with the same name, so a variable named "folder" swaps the object that
	 * id, server name and audit fields are read from. Values set on the old object are not carried
	 * over. A name outside the preset keys adds an entry that lstVariableNames does not list.
	 */
	public void setVariable(Variable variable) {
		if (variable != null)
			hmVariables.put(variable.getVariableName(), variable);
	}

	public int getId() {
		// The id is stored only on the "folder" entry; ids on the other entries are not read here.
		return hmVariables.get("folder").getId();
	}

	public void setId(int id) {
		hmVariables.get("folder").setId(id);
	}

	@ToFilter
	public String getServerName() {
		return hmVariables.get("folder").getVariableGroup();
	}

	/**
	 * Writes the name into every current entry's group; getServerName reads it back from the
	 * "folder" entry only.
	 */
	public void setServerName(String serverName) {
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroup(serverName);
		}
	}
	@ToFilter
	public String getServerFolder() {
		return hmVariables.get("folder").getVariableValue();
	}

	public void setServerFolder(String serverFolder) {
		hmVariables.get("folder").setVariableValue(serverFolder);
	}
	
	@ToFilter
	public boolean isServerActive() {
		return serverActive;
	}

	public void setServerActive(boolean serverActive) {
		this.serverActive = serverActive;
	}
	@ToFilter
	public boolean isServerAutostart() {
		// Boolean.valueOf yields true only for "true" in any letter case, so a null value reads as
		// false.
		return Boolean.valueOf( hmVariables.get("autostart").getVariableValue());
	}

	public void setServerAutostart(boolean serverAutostart) {
		// Stored as the text "true" or "false", which the getter parses back.
		hmVariables.get("autostart").setVariableValue(serverAutostart+"");
	}
	@ToFilter
	public String getDescription() {
		return hmVariables.get("description").getVariableValue();
	}
	public void setDescription(String description) {
		hmVariables.get("description").setVariableValue(description);
	}
	@ToFilter
	public String getGeaendertVon() {
		return hmVariables.get("folder").getGeaendertVon();
	}
	public Date getGeaendertAm() {
		return hmVariables.get("folder").getGeaendertAm();
	}
	@ToFilter
	public String getErstelltVon() {
		return hmVariables.get("folder").getErstelltVon();
	}
	public Date getErstelltAm() {
		return hmVariables.get("folder").getErstelltAm();
	}

	public String getSupportedFileTypes() {
		return hmVariables.get("supportedfiletypes").getVariableValue();
	}
	public void setSupportedFileTypes(String supportedfiletypes) {
		hmVariables.get("supportedfiletypes").setVariableValue(supportedfiletypes);
	}

	/**
	 * Returns the internal map itself, so changes by the caller alter this object.
	 */
	public HashMap<String, Variable> getVariables() {
		return hmVariables;
	}

	public Variable getVariableByKey(String key) {
		return hmVariables.get(key);
	}

	@Override
	public int hashCode() {
		// A null name gives 31; otherwise the result is 31 plus the name's hash code, matching
		// equals, which also compares only the name.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getServerName() == null) ? 0 : getServerName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof FolderServerImpl) {
			FolderServerImpl other = (FolderServerImpl) obj;
			if (!Objects.equals(other.getServerName(), this.getServerName()))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public List<String> getVariableNames() {
		return lstVariableNames;
	}

	@Override
	public VariableGroupType getGroupType() {
		return groupType;
	}
}
