/*
 * Holds the settings of one FTP server as four Variable entries (port, folder, description,
 * autostart) tagged with the FTP group type, with typed accessors over their string values. The
 * server name is the variable group shared by every entry: setServerName writes it into all of
 * them, and getServerName, getId and the audit getters read the "port" entry. Whether the server
 * is active is kept in a separate field outside the variables. Equality and hashing depend on the
 * server name only.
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

public class FTPServerImpl implements IVariablesImpl,Serializable{
	private static final long serialVersionUID = 1L;
	public static final String primaryVariable = "port";
	public static final VariableGroupType groupType = VariableGroupType.FTP;
	private HashMap<String,Variable> hmVariables = new HashMap<String,Variable>(); // VariableName, Variable
	private List<String> lstVariableNames = new LinkedList<String>();
	private boolean serverActive; //Self-defined
	
	public FTPServerImpl(){
		// Typed NUMBER, but the value is still held as a string and parsed in getServerPort.
		hmVariables.put("port", new Variable().setVariableType(VariableType.NUMBER));
		hmVariables.put("folder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("description", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("autostart", new Variable().setVariableType(VariableType.BOOLEAN));
		setDefault();
	}
	
	/**
	 * lstVariableNames takes HashMap iteration order, not the order of the puts in the
	 * constructor.
	 */
	private void setDefault(){
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroupType(groupType);
			hmVariables.get(key).setVariableName(key);
			lstVariableNames.add(key);
		}
	}

	/**
	 * Replaces the entry with the same name and ignores null; the name list is not updated.
	 */
	public void setVariable(Variable variable) {
		if(variable != null){
			hmVariables.put(variable.getVariableName(), variable);
		}
	}
	
	@Override
	public int getId() {
		// The id lives only on the "port" entry.
		return hmVariables.get("port").getId();
	}
	@Override
	public void setId(int id) {
		hmVariables.get("port").setId(id);
	}
	@Override
	@ToFilter
	public String getServerName() {
		return hmVariables.get("port").getVariableGroup();
	}
	@Override
	public void setServerName(String serverName) {
		// Writes the name into every entry so they share one group, which getServerName reads back
		// from "port".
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
	public int getServerPort() {
		// A null value returns 0 and "21" returns 21; text that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		if(hmVariables.get("port").getVariableValue() != null)
			return Integer.valueOf(hmVariables.get("port").getVariableValue());
		return 0;
	}
	public void setServerPort(int serverPort) {
		// Stored through concatenation, e.g. 21 becomes "21".
		hmVariables.get("port").setVariableValue(serverPort+"");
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
		// Boolean.valueOf gives false for null or any text other than "true", so an unset
		// autostart reads as false.
		return Boolean.valueOf(hmVariables.get("autostart").getVariableValue());
	}
	public void setServerAutostart(boolean serverAutostart) {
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
	
	@Override
	public HashMap<String, Variable> getVariables() {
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
		// Hashes only the server name, matching equals; a null name gives 31.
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
		if (obj instanceof FTPServerImpl) {
			FTPServerImpl other = (FTPServerImpl) obj;
			
			// Servers are equal when both names are null or the names are equal; port, folder and
			// the other settings are ignored.
			if (other.getServerName() == null ? this.getServerName() != null : !other.getServerName().equals(this.getServerName())) {
				return false;
			}
			return true;
		}
		return false;
	}
	@Override
	public String toString() {
		// serverActive is read from the field directly, since it has no Variable entry.
		return "FTPServerImpl [id=" + getId() + ", serverName=" + getServerName() + ", " +
				"serverFolder=" + getServerFolder() + ", serverPort=" + getServerPort() + ", serverActive=" + serverActive + ", " +
				"serverAutostart=" + isServerAutostart() + ", description=" + getDescription() + "]";
	}

	@Override
	public VariableGroupType getGroupType() {
		return groupType;
	}

	
}
