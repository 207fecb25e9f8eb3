/*
 * Holds an import process's settings as a map of named Variable entries of the IMPORT_PROCESS
 * group type. Typed accessors cover a filter, a description, a queue size and several boolean
 * switches. The constructor adds twelve entries, and setDefault tags each with the group type and
 * its key as name, listing the keys. The process name is stored as the group of every entry and
 * also serves as the server name through the interface methods. Id and audit fields are read from
 * the "processname" entry, while the active flag is a plain field outside the map.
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

public class ImportServerImpl implements IVariablesImpl, Serializable {

	private static final long serialVersionUID = 1L;

	public final static String primaryVariable = "processname";
	public final static VariableGroupType variableGroupType = VariableGroupType.IMPORT_PROCESS;
	/**
	 * Separate from the "processactive" entry in the map: isServerActive reads this field, while
	 * isProcessactive reads the entry.
	 */
	private boolean serverActive;

	/**
	 * Keys are the fixed strings each accessor uses; a missing key makes the matching accessor
	 * throw NullPointerException.
	 */
	private HashMap<String, Variable> hmVariables = new HashMap<>();

	private List<String> lstVariableNames = new LinkedList<>();

	public ImportServerImpl() {
		hmVariables.put("processname", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("filter", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("description", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("assigntousergroups", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("assigntouser", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("assigntags", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("processactive", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("archiveafterimport", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("useki", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("rebuildpdf", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("autostart", new Variable().setVariableType(VariableType.BOOLEAN));
		hmVariables.put("queuesize", new Variable().setVariableType(VariableType.NUMBER));
		setDefault();
	}

	@ToFilter
	public boolean isAssignToUsergroups() {
		return Boolean.valueOf( hmVariables.get("assigntousergroups").getVariableValue());
	}
	public void setAssignToUsergroups(boolean assigntousergroups) {
		// Stores the boolean as the text "true" or "false"; the other boolean setters do the same.
		hmVariables.get("assigntousergroups").setVariableValue(assigntousergroups+"");
	}
	@ToFilter
	public boolean isAssignToUsers() {
		return Boolean.valueOf( hmVariables.get("assigntouser").getVariableValue());
	}
	public void setAssignToUsers(boolean assigntouser) {
		hmVariables.get("assigntouser").setVariableValue(assigntouser+"");
	}
	@ToFilter
	public boolean isAssignTags() {
		return Boolean.valueOf( hmVariables.get("assigntags").getVariableValue());
	}
	public void setAssignTags(boolean assigntags) {
		hmVariables.get("assigntags").setVariableValue(assigntags+"");
	}
	@ToFilter
	public boolean isProcessactive() {
		return Boolean.valueOf( hmVariables.get("processactive").getVariableValue());
	}
	public void setProcessactive(boolean processactive) {
		hmVariables.get("processactive").setVariableValue(processactive+"");
	}
	@ToFilter
	public boolean isArchiveafterImport() {
		return Boolean.valueOf( hmVariables.get("archiveafterimport").getVariableValue());
	}
	public void setArchiveafterImport(boolean archiveafterimport) {
		hmVariables.get("archiveafterimport").setVariableValue(archiveafterimport+"");
	}
	@ToFilter
	public boolean isUseKi() {
		return Boolean.valueOf( hmVariables.get("useki").getVariableValue());	
	}
	public void setUseKi(boolean useki) {
		hmVariables.get("useki").setVariableValue(useki+"");
	}
	@ToFilter
	public boolean isRebuildPdf() {
		return Boolean.valueOf( hmVariables.get("rebuildpdf").getVariableValue());
	}
	public void setRebuildPdf(boolean rebuildpdf) {
		hmVariables.get("rebuildpdf").setVariableValue(rebuildpdf+"");
	}
	@ToFilter
	public boolean isServerAutostart() {
		return Boolean.valueOf( hmVariables.get("autostart").getVariableValue());
	}
	public void setServerAutostart(boolean serverAutostart) {
		hmVariables.get("autostart").setVariableValue(serverAutostart+"");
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
	/**
	 * Iterates the HashMap keys, so lstVariableNames follows hash order rather than the order of
	 * the puts in the constructor.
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
	 * Replaces the entry with the same name. The new object does not inherit the group written by
	 * setProcessName or other values set on the old one. An unknown name adds a map entry that is
	 * missing from lstVariableNames.
	 */
	public void setVariable(Variable variable) {
		if (variable != null)
			hmVariables.put(variable.getVariableName(), variable);
	}

	@Override
	public int getId() {
		// Only the "processname" entry carries the id used by getId and setId.
		return hmVariables.get("processname").getId();
	}

	@Override
	public void setId(int id) {
		hmVariables.get("processname").setId(id);
	}
	@ToFilter
	public String getProcessName() {
		return hmVariables.get("processname").getVariableGroup();
	}

	/**
	 * Writes the name into the group of all entries present now; entries added later through
	 * setVariable keep whatever group they bring.
	 */
	public void setProcessName(String processName) {
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroup(processName);
		}
	}
	@ToFilter
	public String getFilter() {
		return hmVariables.get("filter").getVariableValue();
	}

	public void setFilter(String filter) {
		hmVariables.get("filter").setVariableValue(filter);
	}
	@ToFilter
	public String getDescription() {
		return hmVariables.get("description").getVariableValue();
	}

	public void setDescription(String description) {
		hmVariables.get("description").setVariableValue(description);
	}
	@ToFilter
	public int getQueuesize() {
		if( hmVariables.get("queuesize").getVariableValue() != null)   
			return Integer.valueOf( hmVariables.get("queuesize").getVariableValue());
		else 
			return -1;
	}
	public void setQueuesize(int queuesize) {
		// Stored as decimal text, so 25 becomes "25", which getQueuesize parses back.
		hmVariables.get("queuesize").setVariableValue(queuesize+"");
	}
	@ToFilter
	public String getGeaendertVon() {
		return hmVariables.get("processname").getGeaendertVon();
	}
	public Date getGeaendertAm() {
		return hmVariables.get("processname").getGeaendertAm();
	}
	@ToFilter
	public String getErstelltVon() {
		return hmVariables.get("processname").getErstelltVon();
	}
	public Date getErstelltAm() {
		return hmVariables.get("processname").getErstelltAm();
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
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only the process name, as equals does, so two instances with the same name hash
		// alike; a null name gives 31.
		result = prime * result + ((getProcessName() == null) ? 0 : getProcessName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof ImportServerImpl) {
			ImportServerImpl other = (ImportServerImpl) obj;
			// Null-aware name comparison: two null names count as equal, while a null name against
			// a non-null one does not.
			if (other.getProcessName() == null ? this.getProcessName() != null : !other.getProcessName().equals(this.getProcessName()))
				return false;
			return true;
		}
		return false;
	}

	public String toString() {

		// Joins id, name, filter, description and six switches with "|", ending with a trailing
		// "|". Queue size, autostart and processactive are left out.
		StringBuilder sb = new StringBuilder();

		sb.append(getId() + "|");
		sb.append(getProcessName() + "|");
		sb.append(getFilter() + "|");
		sb.append(getDescription() + "|");
		sb.append(isArchiveafterImport() + "|");
		sb.append(isAssignTags() + "|");
		sb.append(isAssignToUsergroups() + "|");
		sb.append(isAssignToUsers() + "|");
		sb.append(isUseKi() + "|");
		sb.append(isRebuildPdf() + "|");

		return sb.toString();
	}

	@Override
	public String getServerName() {
		return getProcessName();
	}

	@Override
	public void setServerName(String name) {
		setProcessName(name);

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
