/*
 * Holds the DMS folder and import settings as six STRING Variable entries in the fixed "dms" group
 * of CONFIG type, with getters and setters on their values. It implements IVariablesImpl, but
 * because the group is fixed the identity part of that interface is stubbed: the id is -1, the
 * server name null, activity false, and their setters do nothing. Audit getters read the
 * "datafolder" entry, and getDefaultVariableFilterClass returns a filter with this class's group
 * type and group.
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

public class DmsVariablesImpl implements IVariablesImpl,Serializable {
	public static final String variableGroup = "dms";
	public static final VariableGroupType variableGroupType = VariableGroupType.CONFIG;
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by variable name; each getter dereferences its entry directly, so every key created in
	 * the constructor must stay present.
	 */
	private HashMap<String,Variable> hmVariables = new HashMap<String,Variable>();
	private List<String> lstVariableNames = new LinkedList<String>();
	
	public DmsVariablesImpl(){
		// Keys are case-sensitive: this one is camel case while the rest are lower case, and the
		// getters use these exact spellings.
		hmVariables.put("importImageTypes", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("datafolder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("tempfolder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("archivefolder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("importfolder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("modulefolder", new Variable().setVariableType(VariableType.STRING));
		setDefault();
	}
	
	/**
	 * lstVariableNames gets HashMap iteration order, not the order of the puts above.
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
	 * Replaces the entry with the same name and ignores null; the name list is left as is.
	 */
	public void setVariable(Variable variable) {
		if(variable != null){
			hmVariables.put(variable.getVariableName(), variable);
		}
	}

	public String getImportImageTypes() {
		return hmVariables.get("importImageTypes").getVariableValue();
	}

	public void setImportImageTypes(String importImageTypes) {
		hmVariables.get("importImageTypes").setVariableValue(importImageTypes);
	}

	public String getDataFolder() {
		return hmVariables.get("datafolder").getVariableValue();
	}

	public void setDataFolder(String datafolder) {
		hmVariables.get("datafolder").setVariableValue(datafolder);
	}

	public String getTempFolder() {
		return hmVariables.get("tempfolder").getVariableValue();
	}

	public void setTempFolder(String tempfolder) {
		hmVariables.get("tempfolder").setVariableValue(tempfolder);
	}

	public String getArchiveFolder() {
		return hmVariables.get("archivefolder").getVariableValue();
	}

	public void setArchiveFolder(String archivefolder) {
		hmVariables.get("archivefolder").setVariableValue(archivefolder);
	}

	public String getImportFolder() {
		return hmVariables.get("importfolder").getVariableValue();
	}

	public void setImportFolder(String importfolder) {
		hmVariables.get("importfolder").setVariableValue(importfolder);
	}

	public String getModuleFolder() {
		return hmVariables.get("modulefolder").getVariableValue();
	}

	public void setModuleFolder(String modulefolder) {
		hmVariables.get("modulefolder").setVariableValue(modulefolder);
	}
	
	public String getGeaendertVon() {
		// All four audit getters read the "datafolder" entry only.
		return hmVariables.get("datafolder").getGeaendertVon();
	}

	public Date getGeaendertAm() {
		return hmVariables.get("datafolder").getGeaendertAm();
	}

	public String getErstelltVon() {
		return hmVariables.get("datafolder").getErstelltVon();
	}

	public Date getErstelltAm() {
		return hmVariables.get("datafolder").getErstelltAm();
	}

	@Override
	public HashMap<String, Variable> getVariables() {
		// Returns the live internal map, not a copy.
		return hmVariables;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines five values in a fixed order with factor 31, leaving out modulefolder; with all
		// values null the result goes 31, 961, 29791, 923521, 28629151.
		result = prime * result + ((getImportImageTypes() == null) ? 0 : getImportImageTypes().hashCode());
		result = prime * result + ((getDataFolder() == null) ? 0 : getDataFolder().hashCode());
		result = prime * result + ((getTempFolder() == null) ? 0 : getTempFolder().hashCode());
		result = prime * result + ((getArchiveFolder() == null) ? 0 : getArchiveFolder().hashCode());
		result = prime * result + ((getImportFolder() == null) ? 0 : getImportFolder().hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Only the same instance is equal, even though hashCode is computed from the values.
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
		// Values are joined by "|" with no trailing separator; modulefolder is not included.
		StringBuilder sb = new StringBuilder();
		sb.append(getDataFolder() + "|");
		sb.append(getImportImageTypes() + "|");
		sb.append(getTempFolder() + "|");
		sb.append(getArchiveFolder() + "|");
		sb.append(getImportFolder());
		return sb.toString();
	}

	public static VariableFilterClass getDefaultVariableFilterClass() {
		VariableFilterClass vfc = new VariableFilterClass();
		vfc.setVariableGroupType(DmsVariablesImpl.variableGroupType);
		vfc.setVariableGroup(DmsVariablesImpl.variableGroup);
		return vfc;
	}

	@Override
	public int getId() {
		// The group has no per-record id, so a constant -1 is returned and setId ignores its
		// argument.
		return -1;
	}

	@Override
	public void setId(int id) {
	}

	@Override
	public String getServerName() {
		return null;
	}

	@Override
	public void setServerName(String serverName) {
	}

	@Override
	public boolean isServerActive() {
		return false;
	}

	@Override
	public void setServerActive(boolean serverActive) {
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
	public VariableGroupType getGroupType() {
		return variableGroupType;
	}

	
}
