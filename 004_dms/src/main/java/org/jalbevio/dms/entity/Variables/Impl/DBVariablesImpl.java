/*
 * Holds the database connection settings (password, user, url) as three STRING Variable entries
 * fixed to the "dmsDB" group and the CONFIG group type, with getters and setters on their values.
 * Unlike the other settings holders here it does not implement IVariablesImpl, and its audit
 * getters read only the "url" entry. getDefaultVariableFilterClass builds a filter object carrying
 * the same group type and group that setDefault stamps on each entry.
 */
package org.jalbevio.dms.entity.Variables.Impl;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.entity.Variables.VariableType;

public class DBVariablesImpl implements Serializable{
	public static final String variableGroup = "dmsDB";
	public static final VariableGroupType variableGroupType = VariableGroupType.CONFIG;
	private static final long serialVersionUID = 1L;
	private HashMap<String,Variable> hmVariables = new HashMap<String,Variable>();
	private List<String> lstVariableNames = new LinkedList<String>();
	
	public DBVariablesImpl(){
		hmVariables.put("password", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("user", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("url", new Variable().setVariableType(VariableType.STRING));
		setDefault();
	}
	
	/**
	 * Group and group type are set once here; no method changes the group later, unlike the server
	 * classes.
	 */
	private void setDefault(){
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroupType(variableGroupType);
			hmVariables.get(key).setVariableGroup(variableGroup);
			hmVariables.get(key).setVariableName(key);
			lstVariableNames.add(key);
		}
	}

	/**
	 * Replaces the entry with the same name and ignores null; lstVariableNames is not updated for
	 * a new name.
	 */
	public void setVariable(Variable variable) {
		if(variable != null){
			hmVariables.put(variable.getVariableName(), variable);
		}
	}

	public String getPassword() {
		return hmVariables.get("password").getVariableValue();
	}

	public void setPassword(String password) {
		hmVariables.get("password").setVariableValue(password);
	}

	public String getUser() {
		return hmVariables.get("user").getVariableValue();
	}

	public void setUser(String user) {
		hmVariables.get("user").setVariableValue(user);
	}

	public String getUrl() {
		return hmVariables.get("url").getVariableValue();
	}

	public void setUrl(String url) {
		hmVariables.get("url").setVariableValue(url);
	}

	public String getGeaendertVon() {
		// All four audit getters take their data from the "url" entry alone.
		return hmVariables.get("url").getGeaendertVon();
	}

	public Date getGeaendertAm() {
		return hmVariables.get("url").getGeaendertAm();
	}

	public String getErstelltVon() {
		return hmVariables.get("url").getErstelltVon();
	}

	public Date getErstelltAm() {
		return hmVariables.get("url").getErstelltAm();
	}

	public HashMap<String, Variable> getVariables() {
		return hmVariables;
	}
	public List<String> getVariableNames() {
		return lstVariableNames;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the url; a null url gives 31.
		result = prime * result + ((getUrl() == null) ? 0 : getUrl().hashCode());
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
		return false;
	}
	@Override
	public String toString() {
		// Each value is followed by "|", e.g. url "u", user "a" and password "p" give "u|a|p|"; a
		// null value prints as "null".
		StringBuilder sb = new StringBuilder();
		sb.append(getUrl() + "|");
		sb.append(getUser() + "|");
		sb.append(getPassword() + "|");
		return sb.toString();
	}

	public static VariableFilterClass getDefaultVariableFilterClass() {
		VariableFilterClass vfc = new VariableFilterClass();
		vfc.setVariableGroupType(DBVariablesImpl.variableGroupType);
		vfc.setVariableGroup(DBVariablesImpl.variableGroup);
		return vfc;
	}

	
}
