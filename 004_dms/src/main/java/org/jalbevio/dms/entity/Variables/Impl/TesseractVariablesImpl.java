/*
 * Holds the Tesseract settings as a map of named Variable objects, all under the fixed group
 * "Tesseract" and the CONFIG group type. Typed getters and setters convert values to and from the
 * stored strings. The constructor registers ten keys, and setDefault stamps each with the group
 * type, the group and its own key as its name. Numeric getters return -1 while a value is unset.
 * The interface members for id, server name and active flag return fixed values, and their setters
 * do nothing. The executableName variable carries the audit fields, and
 * getDefaultVariableFilterClass builds a filter that matches this group.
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

public class TesseractVariablesImpl implements IVariablesImpl, Serializable {
	/**
	 * Every variable is stamped with this constant group name, because there is no server name to
	 * group by.
	 */
	public static final String variableGroup = "Tesseract";
	public static final VariableGroupType variableGroupType = VariableGroupType.CONFIG;

	private static final long serialVersionUID = 1L;

	private HashMap<String, Variable> hmVariables = new HashMap<String, Variable>();
	private List<String> lstVariableNames = new LinkedList<String>();
	
	public TesseractVariablesImpl() {
		hmVariables.put("binaryFolder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("dataFolder", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("executableName", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("language", new Variable().setVariableType(VariableType.STRING));
		hmVariables.put("oem", new Variable().setVariableType(VariableType.NUMBER));
		hmVariables.put("PDFToTiffDPI", new Variable().setVariableType(VariableType.NUMBER));
		hmVariables.put("psm", new Variable().setVariableType(VariableType.NUMBER));
		hmVariables.put("dpi", new Variable().setVariableType(VariableType.NUMBER));
		hmVariables.put("ompthreadlimit", new Variable().setVariableType(VariableType.NUMBER));
		hmVariables.put("ompnumthreads", new Variable().setVariableType(VariableType.NUMBER));
		
		// This must follow the puts, because only keys already in the map get stamped and listed.
		setDefault();
	}

	private void setDefault() {
		// A HashMap iterates in hash order, so the name list does not follow the order of
		// registration.
		Set<String> keys = hmVariables.keySet();
		for (String key : keys) {
			hmVariables.get(key).setVariableGroupType(variableGroupType);
			hmVariables.get(key).setVariableGroup(variableGroup);
			hmVariables.get(key).setVariableName(key);

			lstVariableNames.add(key);
		}
	}

	/**
	 * Replaces the entry with the same name, and ignores null. The variable is stored without
	 * restamping its group or type. An unknown name adds a map entry but does not extend the name
	 * list.
	 */
	public void setVariable(Variable variable) {
		if (variable != null) {
			hmVariables.put(variable.getVariableName(), variable);
		}
	}
	
	public String getBinaryFolder() {
		return hmVariables.get("binaryFolder").getVariableValue();
	}

	public void setBinaryFolder(String binaryFolder) {
		hmVariables.get("binaryFolder").setVariableValue(binaryFolder);
	}

	public String getDataFolder() {
		return hmVariables.get("dataFolder").getVariableValue();
	}

	public void setDataFolder(String dataFolder) {
		hmVariables.get("dataFolder").setVariableValue(dataFolder);
	}

	public int getOem() {
		// An unset value returns -1. setOem(-1) stores "-1", which reads back as the same -1, so
		// the two cases look alike. Text that is not numeric throws NumberFormatException.
		if (hmVariables.get("oem").getVariableValue() != null) {
			return Integer.valueOf(hmVariables.get("oem").getVariableValue());
		} else {
			return -1;
		}
	}

	public void setOem(int oem) {
		// The value is stored as decimal text, so 3 becomes "3". The other numeric setters work
		// the same way.
		hmVariables.get("oem").setVariableValue(oem + "");
	}

	public int getPsm() {
		if (hmVariables.get("psm").getVariableValue() != null) {
			return Integer.valueOf(hmVariables.get("psm").getVariableValue());
		} else {
			return -1;
		}
	}

	public void setPsm(int psm) {
		hmVariables.get("psm").setVariableValue(psm + "");
	}
	
	public int getOmpThreadLimit() {
		if (hmVariables.get("ompthreadlimit").getVariableValue() != null) {
			return Integer.valueOf(hmVariables.get("ompthreadlimit").getVariableValue());
		} else {
			return -1;
		}
	}

	public void setOmpThreadLimit(int ompthreadlimit) {
		hmVariables.get("ompthreadlimit").setVariableValue(ompthreadlimit + "");
	}
	
	public int getOmpNumThreads() {
		if (hmVariables.get("ompnumthreads").getVariableValue() != null) {
			return Integer.valueOf(hmVariables.get("ompnumthreads").getVariableValue());
		} else {
			return -1;
		}
	}

	public void setOmpNumThreads(int ompnumthreads) {
		hmVariables.get("ompnumthreads").setVariableValue(ompnumthreads + "");
	}

	public int getDPI() {
		if (hmVariables.get("dpi").getVariableValue() != null) {
			return Integer.valueOf(hmVariables.get("dpi").getVariableValue());
		} else {
			return -1;
		}
	}

	public void setDPI(int dpi) {
		hmVariables.get("dpi").setVariableValue(dpi + "");
	}

	public int getPDFToTiffDPI() {
		if (hmVariables.get("PDFToTiffDPI").getVariableValue() != null) {
			return Integer.valueOf(hmVariables.get("PDFToTiffDPI").getVariableValue());
		} else {
			return -1;
		}
	}

	public void setPDFToTiffDPI(int PDFToTiffDPI) {
		hmVariables.get("PDFToTiffDPI").setVariableValue(PDFToTiffDPI + "");
	}

	public String getExecutableName() {
		return hmVariables.get("executableName").getVariableValue();
	}

	public void setExecutableName(String executableName) {
		hmVariables.get("executableName").setVariableValue(executableName);
	}

	public String getLanguage() {
		return hmVariables.get("language").getVariableValue();
	}

	public void setLanguage(String language) {
		hmVariables.get("language").setVariableValue(language);
	}

	public String getGeaendertVon() {
		// All four audit getters read from the executableName variable only.
		return hmVariables.get("executableName").getGeaendertVon();
	}

	public Date getGeaendertAm() {
		return hmVariables.get("executableName").getGeaendertAm();
	}

	public String getErstelltVon() {
		return hmVariables.get("executableName").getErstelltVon();
	}

	public Date getErstelltAm() {
		return hmVariables.get("executableName").getErstelltAm();
	}
	
	@Override
	public HashMap<String, Variable> getVariables() {
		return hmVariables;
	}
	
	@Override
	public List<String> getVariableNames() {
		return lstVariableNames;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getBinaryFolder() == null) ? 0 : getBinaryFolder().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		return false;
	}
	

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The result is pipe-joined in this order: binaryFolder, dataFolder, oem, PDFToTiffDPI,
		// executableName, language, psm. Unset strings print as "null", and unset numbers print as
		// -1. dpi and the two thread settings are not included.
		sb.append(getBinaryFolder() + "|");
		sb.append(getDataFolder() + "|");
		sb.append(getOem() + "|");
		sb.append(getPDFToTiffDPI() + "|");
		sb.append(getExecutableName() + "|");
		sb.append(getLanguage() + "|");
		sb.append(getPsm());
		
		return sb.toString();
	}

	@Override
	public int getId() {
		// There is no record id, so a fixed -1 is returned and setId ignores its argument.
		return -1;
	}

	@Override
	public void setId(int id) {
		
	}

	@Override
	public String getServerName() {
		// These settings have no server name, so this is always null, and setServerName ignores
		// its argument.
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
	
	public String getPrimaryVariable() {
		// There is no primary variable, so this returns null.
		return null;
	}

	public static VariableFilterClass getDefaultVariableFilterClass() {
		// The filter selects all variables with the CONFIG type and the "Tesseract" group, which
		// is what setDefault stamped on each one.
		VariableFilterClass vfc = new VariableFilterClass();
		vfc.setVariableGroupType(variableGroupType);
		vfc.setVariableGroup(variableGroup);
		
		return vfc;
	}
	
	@Override
	public VariableGroupType getGroupType() {
		return variableGroupType;
	}

}
