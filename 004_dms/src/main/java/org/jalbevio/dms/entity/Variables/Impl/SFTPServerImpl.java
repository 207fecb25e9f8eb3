/*
 * Holds the settings of a server of the SFTP group type as a map of named Variable entries: port,
 * folder, host private key, description and autostart. Typed accessors read and write the values
 * of these entries. The constructor creates the entries, and setDefault names each by its key and
 * records the keys. The server name is the group shared by all entries and is read back from the
 * "port" entry, which also supplies id and audit fields. The active flag is a plain field, and
 * equality and hash rest on the server name alone.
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

public class SFTPServerImpl implements IVariablesImpl, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Same key as the entry that the id, server name and audit getters read.
	 */
	public final static String primaryVariable = "port";
	public final static VariableGroupType variableGroupType = VariableGroupType.SFTP; 

	/**
	 * Each accessor fetches a fixed key; a missing key makes it throw NullPointerException.
	 */
	private HashMap<String, Variable> hmVariables = new HashMap<>();
	private List<String> lstVariableNames = new LinkedList<>();
	private boolean serverActive;

	public SFTPServerImpl() {
		hmVariables.put("port", new Variable().setVariableType(VariableType.NUMBER));
		hmVariables.put("folder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("hostprivatekey", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("description", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("autostart", new Variable().setVariableType(VariableType.BOOLEAN));
		setDefault();
	}

	/**
	 * HashMap iteration order decides the order of lstVariableNames, not the put order in the
	 * constructor.
	 */
	private void setDefault() {
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroupType(variableGroupType);
			hmVariables.get(key).setVariableName(key);
			lstVariableNames.add(key);
		}

	}

	/**
	 * Swapping the "port" entry replaces the object that holds id, server name and audit fields,
	 * so values set on the old object are lost. Unknown names add entries that are not in
	 * lstVariableNames.
	 */
	public void setVariable(Variable variable) {
		if (variable != null)
			hmVariables.put(variable.getVariableName(), variable);
	}

	public int getId() {
		return hmVariables.get("port").getId();
	}

	public void setId(int id) {
		hmVariables.get("port").setId(id);
	}

	@ToFilter
	public String getServerName() {
		return hmVariables.get("port").getVariableGroup();
	}

	/**
	 * Writes the name into every current entry's group; getServerName reads it back from "port"
	 * only.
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
	public String getHostPrivateKey() {
		return hmVariables.get("hostprivatekey").getVariableValue();
	}

	public void setHostPrivateKey(String hostPrivateKey) {
		hmVariables.get("hostprivatekey").setVariableValue(hostPrivateKey);
	}
	@ToFilter
	public int getServerPort() {
		if (hmVariables.get("port").getVariableValue() != null)
			return Integer.valueOf(hmVariables.get("port").getVariableValue());
		else
			return 0;
	}

	public void setServerPort(int serverPort) {
		// Stores the port as decimal text, so 2222 becomes "2222".
		hmVariables.get("port").setVariableValue(serverPort + "");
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
	public boolean isServerAutostart() {
		// Boolean.valueOf returns true only for "true" in any letter case, so null reads as false.
		return Boolean.valueOf(hmVariables.get("autostart").getVariableValue());
	}

	public void setServerAutostart(boolean serverAutostart) {
		hmVariables.get("autostart").setVariableValue(serverAutostart + "");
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
		return hmVariables.get("port").getGeaendertVon();
	}

	public Date getGeaendertAm() {
		return hmVariables.get("port").getGeaendertAm();
	}
	@ToFilter
	public String getErstelltVon() {
		return hmVariables.get("port").getErstelltVon();
	}

	public Date getErstelltAm() {
		return hmVariables.get("port").getErstelltAm();
	}

	/**
	 * Returns the internal map itself, so changes by the caller affect this object.
	 */
	public HashMap<String, Variable> getVariables() {
		return hmVariables;
	}

	public Variable getVariableByKey(String key) {
		return hmVariables.get(key);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the server name feeds the hash, matching equals; a null name gives 31.
		result = prime * result + ((getServerName() == null) ? 0 : getServerName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof SFTPServerImpl) {
			SFTPServerImpl other = (SFTPServerImpl) obj;
			// Null-aware comparison: two null names are equal, while a null name against a set
			// name is not.
			if (other.getServerName() == null ? this.getServerName() != null : !other.getServerName().equals(this.getServerName()))
				return false;
			return true;
		}
		return false;
	}

	public String toString() {
		// Reads each value through its getter, so getServerPort can throw NumberFormatException
		// here too when the port text is not numeric.
		StringBuilder builder = new StringBuilder();
		builder.append("FTPServerImpl [id=");
		builder.append(getId());
		builder.append(", serverName=");
		builder.append(getServerName());
		builder.append(", serverFolder=");
		builder.append(getServerFolder());
		builder.append(", hostPrivateKey=");
		builder.append(getHostPrivateKey());
		builder.append(", serverPort=");
		builder.append(getServerPort());
		builder.append(", serverActive=");
		builder.append(serverActive);
		builder.append(", serverAutostart=");
		builder.append(isServerAutostart());
		builder.append(", description=");
		builder.append(getDescription() + "]");
		return builder.toString();
	}
	@Override
	public List<String> getVariableNames() {
		return lstVariableNames;
	}

	@Override
	public VariableGroupType getGroupType() {
		return variableGroupType;
	}
}
