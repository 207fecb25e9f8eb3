/*
 * Holds the settings of one SMTP server as a map of named Variable objects, one per setting, so
 * they can be stored and edited as generic variables while typed getters and setters read and
 * write their string values. The constructor fills the map with seven keys, and setDefault then
 * stamps each variable with the SMTP group type and with its own key as its name. The port
 * variable also serves as the record header: the id, the server name and the audit fields are read
 * from it. setServerName writes the name into every variable so they stay grouped. Equality and
 * hash code depend only on the server name.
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

public class SmtpServerImpl implements IVariablesImpl, Serializable  {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is the key whose variable the methods below use for the id, the server name and the
	 * audit values.
	 */
	public static final String primaryVariable = "port";

	public static final VariableGroupType variableGroupType = VariableGroupType.SMTP;
	
	/**
	 * The map is owned by this instance, and getVariables hands it out directly, so changes made
	 * through that reference change this server.
	 */
	private HashMap<String, Variable> hmVariables = new HashMap<String, Variable>();
	/**
	 * Holds the key names in the order setDefault walked the map. Only setDefault appends to it.
	 */
	private List<String> lstVariableNames = new LinkedList<String>();
	
	/**
	 * The active flag is kept outside the map, so it is not among the Variable objects that
	 * getVariables returns.
	 */
	private boolean serverActive;
	
	public SmtpServerImpl() {
		super();
		hmVariables.put("port", new Variable().setVariableType(VariableType.NUMBER));
		hmVariables.put("folder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("description", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("autostart", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("withauth", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("from", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("supportedfiletypes", new Variable().setVariableType(VariableType.STRING));
		
		// This must run after all the puts above, because it only stamps keys that are already in
		// the map.
		setDefault();
	}
		
	private void setDefault() {
		Set<String> keys = hmVariables.keySet();
		// A HashMap iterates in hash order, not insertion order, so the name list does not follow
		// the order of the puts.
		for (String key : keys) {
			hmVariables.get(key).setVariableGroupType(variableGroupType);
			hmVariables.get(key).setVariableName(key);
			
			lstVariableNames.add(key);
		}
	}
	
	/**
	 * Replaces the entry with the same name, and ignores null. The new variable is stored as
	 * given, with no group type or name stamped on it. A name that is not yet known adds a map
	 * entry but is not appended to the name list.
	 */
	public void setVariable(Variable variable) {
		if(variable != null)
			hmVariables.put(variable.getVariableName(), variable);
	}
	
	@Override
	public int getId() {
		// The id lives on the port variable alone.
		return hmVariables.get("port").getId();
	}
	

	@Override
	public void setId(int id) {
		hmVariables.get("port").setId(id);
	}
	
	@ToFilter
	@Override
	public String getServerName() {
		// Reads the group from the port variable only. This works because setServerName writes the
		// same value into every variable.
		return hmVariables.get("port").getVariableGroup();
	}
		
	@Override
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
	public int getServerPort() {
		// An unset port reads as 0. Stored text that is not numeric makes Integer.valueOf throw
		// NumberFormatException.
		if(hmVariables.get("port").getVariableValue() != null)
			return Integer.valueOf(hmVariables.get("port").getVariableValue());
		else
			return 0;
	}
	
	public void setServerPort(int serverPort) {
		// The port is stored as decimal text, so 25 becomes "25".
		hmVariables.get("port").setVariableValue(serverPort+"");
	}
	
	@ToFilter
	@Override
	public boolean isServerActive() {
		return serverActive;
	}
	
	@Override
	public void setServerActive(boolean serverActive) {
		this.serverActive = serverActive;
	}
	
	@ToFilter
	public boolean isServerAutostart() {
		// Boolean.valueOf is true only for "true", in any case. A null value or any other text,
		// such as "yes", reads as false.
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
		// All four audit getters read from the port variable, so changes recorded on other
		// variables do not show here.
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
	
	@ToFilter
	public boolean isWithAuthentication() {
		return Boolean.valueOf(hmVariables.get("withauth").getVariableValue());
	}
	
	public void setWithAuthentication(boolean withAuthentication) {
		hmVariables.get("withauth").setVariableValue(withAuthentication+"");
	}
	
	@ToFilter
	public String getFrom() {
		return hmVariables.get("from").getVariableValue();
	}
	
	public void setFrom(String from) {
		hmVariables.get("from").setVariableValue(from);
	}
	
	@ToFilter
	public String getSupportedFileTypes() {
		return hmVariables.get("supportedfiletypes").getVariableValue();
	}
	
	public void setSupportedFileTypes(String supportedfiletypes) {
		hmVariables.get("supportedfiletypes").setVariableValue(supportedfiletypes);
	}
	
	@Override
	public HashMap<String, Variable> getVariables() {
		return hmVariables;
	}
	

	@Override
	public Variable getVariableByKey(String key) {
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
		// The hash comes from the server name only, which matches equals. Renaming a server
		// changes its hash, so do not rename one while it sits in a hash set or serves as a map
		// key.
		result = prime * result + ((getServerName() == null) ? 0 : getServerName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
        if (obj == null) return false;
        if (obj instanceof SmtpServerImpl) {
        	SmtpServerImpl other = (SmtpServerImpl) obj;
            if (!Objects.equals(other.getServerName(), this.getServerName())) 
              return false;
            return true;
        }
        return false;
	}

	@Override
	public String toString() {
		return "FTPServerImpl [id=" + this.getId() + ", serverName=" + this.getServerName() + ", serverFolder=" + this.getServerFolder() + ", serverPort=" + this.getServerPort() + ", serverActive=" + serverActive + ", serverAutostart=" + this.isServerAutostart() + ", description=" + this.getDescription() + "]";
	}

	@Override
	public VariableGroupType getGroupType() {
		return variableGroupType;
	}

}
