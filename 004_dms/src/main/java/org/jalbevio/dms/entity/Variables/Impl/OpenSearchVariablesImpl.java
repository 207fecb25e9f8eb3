/*
 * Holds four string settings (password, user, url and index name) as Variable entries that all
 * share the fixed group variableGroup and the CONFIG group type. Unlike the server classes it has
 * no id, name or active state: those interface methods return -1, null or false, and their setters
 * do nothing. Audit fields are read from the "indexname" entry. getDefaultVariableFilterClass
 * builds a filter carrying the same group and type that setDefault stamps on every entry.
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

public class OpenSearchVariablesImpl implements IVariablesImpl,Serializable{
	
	public final static String variableGroup = "dmsOS";
	public final static VariableGroupType variableGroupType = VariableGroupType.CONFIG;

	private static final long serialVersionUID = 1L;
	private HashMap<String, Variable> hmVariables = new HashMap<>();
	private List<String> lstVariableNames = new LinkedList<>();

	public OpenSearchVariablesImpl() {
		hmVariables.put("password", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("user", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("url", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("indexname", new Variable().setVariableType(VariableType.STRING));
		setDefault();
	}

	private void setDefault() {
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroupType(variableGroupType);
			// Here the group is a fixed constant rather than a name set later, so every entry is
			// stored under the same group.
			hmVariables.get(key).setVariableGroup(variableGroup);
			hmVariables.get(key).setVariableName(key);
			lstVariableNames.add(key);
		}

	}

	/**
	 * An incoming variable keeps its own group and type rather than the fixed pair stamped by
	 * setDefault. A name outside the four keys adds an entry that lstVariableNames does not list.
	 */
	public void setVariable(Variable variable) {
		if (variable != null)
			hmVariables.put(variable.getVariableName(), variable);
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
	public String getIndexname() {
		return hmVariables.get("indexname").getVariableValue();
	}
	public void setIndexname(String indexname) {
		hmVariables.get("indexname").setVariableValue(indexname);
	}
	/**
	 * Audit data for the whole set comes from the "indexname" entry only.
	 */
	public String getGeaendertVon() {
		return hmVariables.get("indexname").getGeaendertVon();
	}
	public Date getGeaendertAm() {
		return hmVariables.get("indexname").getGeaendertAm();
	}
	public String getErstelltVon() {
		return hmVariables.get("indexname").getErstelltVon();
	}
	public Date getErstelltAm() {
		return hmVariables.get("indexname").getErstelltAm();
	}
	@Override
	public int getId() {
		return -1;
	}
	@Override
	public void setId(int id) {}

	@Override
	public HashMap<String, Variable> getVariables() {
		return hmVariables;
	}
	@Override
	public Variable getVariableByKey(String key) {
		return hmVariables.get(key);
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines url, then index name, as 31*(31 + hash(url)) + hash(indexname), with null
		// hashing as 0; for example, both null give 961.
		result = prime * result + ((getUrl() == null) ? 0 : getUrl().hashCode());
		result = prime * result + ((getIndexname() == null) ? 0 : getIndexname().hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Only the same instance counts as equal; any other object, including one with the same
		// url and index name, yields false.
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		return false;
		
	}
	@Override
	public String getServerName() {
		return null;
	}
	@Override
	public void setServerName(String serverName) {}
	
	@Override
	public boolean isServerActive() {
		return false;
	}
	@Override
	public void setServerActive(boolean serverActive) {}
	
	public String toString(){
		
		StringBuilder sb = new StringBuilder();
		sb.append(getIndexname() + "|");
		sb.append(getUrl() + "|");
		sb.append(getUser() + "|");
		// The literal "****" is appended in place of getPassword, so the stored password does not
		// appear in the text.
		sb.append("****" + "|");
		
		return sb.toString();
	}
	/**
	 * Builds a VariableFilterClass with the same group type and fixed group that setDefault
	 * assigns, so the filter carries the values every entry of this class holds.
	 */
	public static VariableFilterClass getDefaultVariableFilterClass() {
		VariableFilterClass vfc = new VariableFilterClass();
		vfc.setVariableGroupType(variableGroupType);
		vfc.setVariableGroup(variableGroup);
		return vfc;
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
