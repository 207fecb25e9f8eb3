/*
 * Holds the state of one report field while the aggregation builder works on it: the types its
 * annotation allows, the one chosen, the getter and setter that move row values onto an entity,
 * and the SQL fragments it adds to select and group by. Every member is a plain getter or setter
 * without checks, so any consistency between these values is up to the caller.
 */
package de.dalretra.entity.helpers.aggregationbuilder;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Ein Feld mit ReportField - Annotation, wie es der AggregationBuilder aufbaut: Name, erlaubte Typen,
 * gewaehlter Typ, Getter/Setter der Aggregationsklasse und die erzeugten SQL - Fragmente.
 */
public class AggregationField implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _fieldName;
	private String _fieldDescription;
	private FieldType[] _fieldTypes;
	private Class<?> _clazz;
	/**
	 * Position and description have no getter here; they show up only in toString.
	 */
	private int _position;
	private FieldType _fieldType;
	private String _selectionName;
	// Methods are not serializable; the builder looks them up again on every build.
	private transient Method _get;
	private transient Method _set;
	// true once the field is part of the current selection
	private boolean _isSet = false;
	private String _sqlFragmentSelect;
	private String _sqlFragmentGroupBy;

	public String getFieldName() {
		return _fieldName;
	}

	public void setFieldName(String fieldName) {
		_fieldName = fieldName;
	}

	public void setFieldDescription(String fieldDescription) {
		_fieldDescription = fieldDescription;
	}

	public FieldType[] getFieldTypes() {
		return _fieldTypes;
	}

	public void setFieldTypes(FieldType[] fieldTypes) {
		_fieldTypes = fieldTypes;
	}

	public Class<?> getClazz() {
		return _clazz;
	}

	public void setClazz(Class<?> clazz) {
		_clazz = clazz;
	}

	public void setPosition(int position) {
		_position = position;
	}

	public FieldType getFieldType() {
		return _fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		_fieldType = fieldType;
	}

	public String getSelectionName() {
		return _selectionName;
	}

	public void setSelectionName(String selectionName) {
		_selectionName = selectionName;
	}

	public Method getGet() {
		return _get;
	}

	public void setGet(Method get) {
		_get = get;
	}

	public Method getSet() {
		return _set;
	}

	public void setSet(Method set) {
		_set = set;
	}

	public boolean isSet() {
		return _isSet;
	}

	/**
	 * Overload of setSet(Method): a boolean argument lands here and changes only the selection
	 * flag. setSet(null) resolves to the Method version, since null cannot be a primitive boolean.
	 */
	public void setSet(boolean isSet) {
		_isSet = isSet;
	}

	public String getSqlFragmentSelect() {
		return _sqlFragmentSelect;
	}

	public void setSqlFragmentSelect(String sqlFragmentSelect) {
		_sqlFragmentSelect = sqlFragmentSelect;
	}

	public String getSqlFragmentGroupBy() {
		return _sqlFragmentGroupBy;
	}

	public void setSqlFragmentGroupBy(String sqlFragmentGroupBy) {
		_sqlFragmentGroupBy = sqlFragmentGroupBy;
	}

	@Override
	public String toString() {
		// Prints every field except the two Methods; the field types go through Arrays.toString so
		// their names appear instead of the array's identity hash.
		return new StringBuilder("AggregationField [").append(_position).append("|").append(_fieldName).append("|").append(_fieldDescription)
				.append("|").append(Arrays.toString(_fieldTypes)).append("|").append(_clazz).append("|").append(_fieldType).append("|")
				.append(_selectionName).append("|").append(_isSet).append("|").append(_sqlFragmentSelect).append("|").append(_sqlFragmentGroupBy)
				.append("]").toString();
	}
}
