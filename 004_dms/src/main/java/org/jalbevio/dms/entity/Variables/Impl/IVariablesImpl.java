/*
 * Common contract for settings objects backed by named Variable entries: id, server name, active
 * flag, group type and access to the entries and their names.
 */
package org.jalbevio.dms.entity.Variables.Impl;

import java.util.HashMap;
import java.util.List;

import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableGroupType;

public interface IVariablesImpl {

	int getId();

	void setId(int id);

	String getServerName();

	void setServerName(String name);

	boolean isServerActive();

	void setServerActive(boolean serverActive);

	List<String> getVariableNames();

	VariableGroupType getGroupType();

	HashMap<String, Variable> getVariables();

	Variable getVariableByKey(String key);

}
