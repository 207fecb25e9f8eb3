/*
 * Builds SQL select and group-by fragments from the fields of an aggregation class's superclass
 * that carry ReportField. buildSQLFragments first rebuilds the list of annotated fields, then
 * matches each name from getObjectsForSelect as a group-by field and each name from
 * getSumObjectsForSelect as sum, count, count distinct or string aggregation, filling the
 * selection list. getSelectPart and getGroupByPart join the fragments of the selected fields with
 * commas. Both lists are instance state, so those getters reflect the last build.
 */
package de.dalretra.entity.helpers.aggregationbuilder;

import de.dalretra.entity.helpers.annotations.ReportField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class AggregationBuilder implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every annotated field of the superclass in getDeclaredFields order, rebuilt on each
	 * buildAggregationFields call.
	 */
	private List<AggregationField> lstAggregationFields = new LinkedList<AggregationField>();
	/**
	 * Fields matched to the caller's selection names in selection order; only these feed the
	 * select and group-by parts.
	 */
	private List<AggregationField> lstSelectionFields = new LinkedList<AggregationField>();

	/**
	 * True when the field's annotation lists the given type among its fieldtypes.
	 */
	private boolean fieldTypeValid(AggregationField field, FieldType fieldType) {
		for (FieldType ft : field.getFieldTypes()) {
			if (ft.equals(fieldType)) {
				return true;
			}
		}
		return false;
	}

	public void buildAggregationFields(Class<? extends IAggregationClass> aggregationClass) {
		try {
			int position = 0;
			lstAggregationFields.clear();
			// Only the direct superclass is scanned, so annotations on the passed class itself or
			// on further ancestors are not seen.
			for (Field field : aggregationClass.getSuperclass().getDeclaredFields()) {
				if (field.isAnnotationPresent(ReportField.class)) {
					AggregationField aggField = new AggregationField();
					aggField.setFieldName(field.getName());
					aggField.setFieldDescription(field.getAnnotation(ReportField.class).description());
					aggField.setFieldTypes(field.getAnnotation(ReportField.class).fieldtypes());
					aggField.setClazz(field.getType());
					aggField.setPosition(position++);
					lstAggregationFields.add(aggField);
				}


			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first annotated field whose name matches the selection name, after a _YYYY or
	 * _YYYYMM suffix is stripped, and whose annotation allows fieldType, or null when none
	 * matches.
	 */
	private AggregationField getAggregationFieldBySelectionName(IAggregationClass aggregationClass, String name, FieldType fieldType) {
		try {
			for (AggregationField aggField : lstAggregationFields) {
				boolean detectedFieldFunction = false;
				String tempName = name.toLowerCase();
				// suffix is checked on the original name, stripped from the lowercased one
				if (name.endsWith("_YYYY")) {
					// For example 'created_YYYYMM' does not end with _YYYY, so it reaches the next
					// branch, is lowercased to 'created_yyyymm' and becomes 'created'; replaceAll
					// removes every occurrence of the text, not only the trailing one.
					tempName = tempName.replaceAll("_yyyy", "");
					detectedFieldFunction = true;
				}
				else if (name.endsWith("_YYYYMM")) {
					tempName = tempName.replaceAll("_yyyymm", "");
					detectedFieldFunction = true;
				}
				// Case is ignored only when the aggregation class asks for it (IAggregationClass.ignoreCase).
				boolean nameMatches = aggregationClass.ignoreCase()
						? aggField.getFieldName().equalsIgnoreCase(tempName)
						: aggField.getFieldName().equals(tempName);
				if (nameMatches && fieldTypeValid(aggField, fieldType)) {
					// The returned object is the one held in lstAggregationFields, so these
					// settings overwrite those of any earlier match of the same field.
					aggField.setFieldType(fieldType);
					aggField.setSelectionName(name);
					buildGetterSetter(aggregationClass, aggField);
					buildSQLFragments(aggField, detectedFieldFunction);
					return aggField;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the superclass's public methods named get or set plus the field name, compared
	 * case-insensitively; if several match, the last in getMethods order wins.
	 */
	private void buildGetterSetter(IAggregationClass aggregationClass, AggregationField aggField) {
		try {
			Method methods[] = aggregationClass.getClass().getSuperclass().getMethods();
			for (int j = 0; j < methods.length; j++) {
				Method mt = methods[j];

				if (mt.getName().toLowerCase().equals("get" + aggField.getFieldName().toLowerCase())) {
					aggField.setGet(mt);
				}
				else if (mt.getName().toLowerCase().equals("set" + aggField.getFieldName().toLowerCase())) {
					aggField.setSet(mt);
				}
			}
		}
		catch (Exception e1) {
			System.out.println(e1);
		}
	}

	private void buildSQLFragments(AggregationField aggField, boolean detectedFieldFunction) {
		if (aggField.getFieldType() == FieldType.groupby) {
			if (detectedFieldFunction) {
				if (aggField.getSelectionName().endsWith("_YYYY")) {
					// With suffix _YYYY each date becomes 1 January of its year under the original
					// column name and rows are grouped by the year text; _YYYYMM does the same per
					// month.
					aggField.setSqlFragmentSelect("to_date(to_char(" + aggField.getFieldName() + ", 'yyyy') || '0101', 'yyyymmdd') as " + aggField.getFieldName());
					aggField.setSqlFragmentGroupBy("to_char(" + aggField.getFieldName() + ", 'yyyy') ");
				}
				else if (aggField.getSelectionName().endsWith("_YYYYMM")) {
					aggField.setSqlFragmentSelect("to_date(to_char(" + aggField.getFieldName() + ", 'yyyymm') || '01', 'yyyymmdd') as " + aggField.getFieldName());
					aggField.setSqlFragmentGroupBy("to_char(" + aggField.getFieldName() + ", 'yyyymm') ");
				}
			}
			else {
				aggField.setSqlFragmentSelect(aggField.getFieldName());
				aggField.setSqlFragmentGroupBy(aggField.getFieldName());
			}
		}
		else if (aggField.getFieldType() == FieldType.sum) {
			// Sum, count and count distinct fill only the select fragment, so these fields add
			// nothing to the group-by part.
			aggField.setSqlFragmentSelect("sum(" + aggField.getFieldName() + ") as " + aggField.getFieldName());
		}
		else if (aggField.getFieldType() == FieldType.count) {
			aggField.setSqlFragmentSelect("count(" + aggField.getFieldName() + ") as " + aggField.getFieldName());
		}
		else if (aggField.getFieldType() == FieldType.count_distinct) {
			aggField.setSqlFragmentSelect("count(distinct " + aggField.getFieldName() + ") as " + aggField.getFieldName());
		}
		else if (aggField.getFieldType() == FieldType.string_aggregation) {
			String tempFieldName = aggField.getFieldName();
			// A field named 'order_list' aggregates column 'order': the ''|| concatenation turns
			// each value into text, and distinct values are joined with commas under the field's
			// own name.
			if (tempFieldName.endsWith("_list")) {
				tempFieldName = tempFieldName.replaceAll("_list", "");
			}
			aggField
					.setSqlFragmentSelect("string_agg(distinct ''||" + tempFieldName + ", ',')  AS " + aggField.getFieldName());
		}
	}

	public void buildSQLFragments(IAggregationClass aggregationClass) {
		try {
			// The runtime class is passed, so the annotated fields must sit on its superclass.
			buildAggregationFields(aggregationClass.getClass());
			lstSelectionFields.clear();
			int position = 0;

			if (aggregationClass.getObjectsForSelect() != null && !aggregationClass.getObjectsForSelect().isEmpty()) {
				for (String selectionName : aggregationClass.getObjectsForSelect()) {
					AggregationField aggField = getAggregationFieldBySelectionName(aggregationClass, selectionName,
							FieldType.groupby);
					// Unknown names, or names whose field does not allow groupby, are dropped
					// without notice.
					if (aggField != null) {
						aggField.setSet(true);
						// Positions replace those from buildAggregationFields and run across both
						// loops: two group-by names get 0 and 1, the first aggregate gets 2.
						aggField.setPosition(position++);
						lstSelectionFields.add(aggField);
					}
				}
			}

			if (aggregationClass.getSumObjectsForSelect() != null && !aggregationClass.getSumObjectsForSelect().isEmpty()) {
				// Types are tried in this order and the first one the field allows wins, so a
				// field annotated with both count and sum is summed.
				FieldType[] fieldTypes = new FieldType[] { FieldType.sum, FieldType.count, FieldType.count_distinct,FieldType.string_aggregation };
				for (String selectionName : aggregationClass.getSumObjectsForSelect()) {
					AggregationField aggField = null;
					for (FieldType fieldType : fieldTypes) {
						aggField = getAggregationFieldBySelectionName(aggregationClass, selectionName, fieldType);
						if (aggField != null) {
							aggField.setSet(true);
							aggField.setPosition(position++);
							lstSelectionFields.add(aggField);
							break;
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getGroupBy(IAggregationClass aggregationClass) {
		// Each call rebuilds both lists from the aggregation class before reading the part.
		buildSQLFragments(aggregationClass);
		return getGroupByPart();
	}

	public String getSelection(IAggregationClass aggregationClass) {
		buildSQLFragments(aggregationClass);
		return getSelectPart();
	}

	/**
	 * With onlySelection the types are ignored; a field allowing two of the asked types is added
	 * twice; with no types the internal list itself is returned.
	 */
	public List<AggregationField> getAggregationFields(boolean onlySelection, FieldType... fieldTypes) {
		if (onlySelection) {
			List<AggregationField> rc = new LinkedList<AggregationField>();
			for (AggregationField aggField : lstSelectionFields) {
				if (aggField.isSet()) {
					rc.add(aggField);
				}
			}
			return rc;
		}
		if (fieldTypes != null && fieldTypes.length > 0) {
			List<AggregationField> rc = new LinkedList<AggregationField>();
			for (AggregationField aggField : lstAggregationFields) {
				for (FieldType ft : fieldTypes) {
					if (fieldTypeValid(aggField, ft)) {
						rc.add(aggField);
					}
				}
			}
			return rc;
		}
		else {
			return lstAggregationFields;
		}
	}

	/**
	 * Selections groupby 'region' and sum 'amount' give 'region,sum(amount) as amount'.
	 */
	public String getSelectPart() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (AggregationField aggField : lstSelectionFields) {
			if (aggField.isSet() && aggField.getSqlFragmentSelect() != null) {
				if (count > 0) {
					sb.append(",");
				}
				sb.append("" + aggField.getSqlFragmentSelect());
				count++;
			}
		}
		return sb.toString();
	}

	public String getGroupByPart() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (AggregationField aggField : lstSelectionFields) {
			// Only groupby fields have a group-by fragment, so aggregates are skipped here.
			if (aggField.isSet() && aggField.getSqlFragmentGroupBy() != null) {
				if (count > 0) {
					sb.append(",");
				}
				sb.append("" + aggField.getSqlFragmentGroupBy());
				count++;
			}
		}
		return sb.toString();
	}

	/**
	 * Matches names exactly, returns them in field-list order rather than the caller's order, adds
	 * a field once per repeat of its name, and returns null for a null or empty list.
	 */
	public List<AggregationField> getAggregationFieldsByName(List<String> fieldNames) {
		if (fieldNames != null && !fieldNames.isEmpty()) {
			List<AggregationField> lstFields = getAggregationFields(false);
			List<AggregationField> rc = new LinkedList<AggregationField>();
			for (AggregationField aggField : lstFields) {
				for (String fieldName : fieldNames) {
					if (fieldName.equals(aggField.getFieldName())) {
						rc.add(aggField);
					}
				}
			}
			return rc;
		} else {
			return null;
		}
	}
}
