/*
 * Turns fields annotated with ReportField into SQL select and group-by fragments for an
 * aggregation query. buildSQLFragments(IAggregationClass) first rebuilds the list of all annotated
 * fields. It then looks up each group-by name and each aggregate name and keeps the matched
 * fields, with their fragments, in a selection list. getSelectPart and getGroupByPart join those
 * fragments with commas. Both lists are instance state rebuilt on every build, so the part getters
 * reflect only the latest build, while getSelection and getGroupBy build first and then join.
 */
package de.dalretra.entity.helpers.aggregationbuilder;

import de.dalretra.entity.helpers.annotations.ReportField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * Baut SQL-String für Aggregation und Gruppierung.
 */
public class AggregationBuilder_BAC implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every annotated field from the last build, numbered from 0 in scan order;
	 * getAggregationFields returns this list itself when no filter is given.
	 */
	private List<AggregationField> lstAggregationFields = new LinkedList<>();

	/**
	 * Fields matched in the last build, group-by names first and aggregate names after, each
	 * marked set and renumbered from 0; the part getters read only this list.
	 */
	private List<AggregationField> lstSelectionFields = new LinkedList<>();

	/**
	 * True if the field's annotation lists the given type; an empty type array never matches.
	 */
	private boolean fieldTypeValid(AggregationField field, FieldType fieldType) {
		for (final FieldType ft : field.getFieldTypes()) {
			if (ft.equals(fieldType))
				return true;
		}
		return false;
	}

	public void buildAggregationFields(Class<? extends IAggregationClass> aggregationClass) {

		try {
			int position = 0;
			// Clearing first means each build works on new AggregationField objects, so settings
			// from an earlier build never carry over.
			lstAggregationFields.clear();

			// Only fields declared directly on the immediate superclass are scanned, not the class
			// itself or further ancestors; getDeclaredFields guarantees no order, so positions
			// follow whatever order reflection returns.
			for (final Field field : aggregationClass.getSuperclass().getDeclaredFields()) {

				if (field.isAnnotationPresent(ReportField.class)) {
					final AggregationField aggField = new AggregationField();
					aggField.setFieldName(field.getName());
					aggField.setFieldDescription(field.getAnnotation(ReportField.class).description());
					aggField.setFieldTypes(field.getAnnotation(ReportField.class).fieldtypes());
					aggField.setClazz(field.getType());
					aggField.setPosition(position++);
					lstAggregationFields.add(aggField);
					System.out.println(aggField);

				}
			}
		} catch (Exception e) {
			// A failure is printed and swallowed, leaving whatever fields were added before it.
			e.printStackTrace();
		}

	}

	/**
	 * Unless the whole name matches a field, text before the first underscore is matched as the field
	 * name, and the part after it is used as a date format, as in "created_YYYY-MM". The first field with that name that allows
	 * fieldType wins, and that shared object is modified. Returns null when nothing matches.
	 */
	private AggregationField getAggregationFieldBySelectionName(IAggregationClass aggregationClass, String name,
			FieldType fieldType) {
		try {
			// A name that is itself a field name (e.g. "iddocument_list") is not cut at the underscore.
			boolean exactName = false;
			// This check ignores field types, so an exact name prevents splitting even when that
			// field lacks the requested type.
			for (AggregationField field : lstAggregationFields) {
				if (aggregationClass.ignoreCase()
						? field.getFieldName().toLowerCase().equals(name.toLowerCase())
						: field.getFieldName().equals(name)) {
					exactName = true;
					break;
				}
			}
			for (AggregationField aggField : lstAggregationFields) {
				System.out.println(aggField);
				boolean detectedFieldFunction = false;
				String tempName = name;
				if (tempName.contains("_") && !exactName)
				{
					// Only the text before the first underscore becomes the field name, so "a_b_c"
					// looks up "a"; the flag makes buildSQLFragments build a date expression.
					String[] tempArr = tempName.split("_");
					tempName = tempArr[0];
					detectedFieldFunction = true;
				}
				if (aggregationClass.ignoreCase()) {
					if (aggField.getFieldName().toLowerCase().equals(tempName.toLowerCase())
							&& fieldTypeValid(aggField, fieldType)) {
						// On a match the shared object takes the requested type and raw selection
						// name, gets its accessors and fragments, and is returned at once without
						// checking later fields.
						aggField.setFieldType(fieldType);
						aggField.setSelectionName(name);
						buildGetterSetter(aggregationClass, aggField);
						buildSQLFragments(aggField, detectedFieldFunction);
						return aggField;
					}
				} else {
					if (aggField.getFieldName().equals(tempName) && fieldTypeValid(aggField, fieldType)) {
						aggField.setFieldType(fieldType);
						aggField.setSelectionName(name);
						buildGetterSetter(aggregationClass, aggField);
						buildSQLFragments(aggField, detectedFieldFunction);
						return aggField;
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares public methods, inherited ones included, of the superclass of the request's runtime
	 * class with get or set plus the field name, ignoring case; field "created" matches getCreated
	 * and setCreated. If several methods share a matching name, the last one in the array wins.
	 */
	private void buildGetterSetter(IAggregationClass aggregationClass, AggregationField aggField) {
		try {
			final Method[] methods = aggregationClass.getClass().getSuperclass().getMethods();
			for (int j = 0; j < methods.length; j++) {
				final Method mt = methods[j];

				if (mt.getName().toLowerCase().equals("get" + aggField.getFieldName().toLowerCase())) {
					aggField.setGet(mt);
				} else

				if (mt.getName().toLowerCase().equals("set" + aggField.getFieldName().toLowerCase())) {
					aggField.setSet(mt);
				}

			}

		} catch (Exception e1) {
			System.out.println(e1);
		}
	}

	/**
	 * Sets the select fragment from the field's current type, and the group-by fragment only for
	 * groupby; aggregates are aliased back to the field name, e.g. sum on amount gives
	 * "sum(amount) as amount".
	 */
	private void buildSQLFragments(AggregationField aggField, boolean detectedFieldFunction) {
		
		if (aggField.getFieldType() == FieldType.groupby) {
			System.out.println(aggField + " " + detectedFieldFunction);
			
			if (detectedFieldFunction) {
				if (aggField.getSelectionName().contains("_"))
				{
					// Selection "created_YYYY-MM" gives format "YYYY-MM", select
					// "to_timestamp(to_char(created, 'YYYY-MM'), 'YYYY-MM')::timestamp without
					// time zone as created" and group-by "to_char(created, 'YYYY-MM') "; only text
					// between the first and second underscore is used.
					String[] tempArr = aggField.getSelectionName().split("_");
					// Hochkommas im Datumsformat maskieren, damit das SQL-Literal nicht verlassen werden kann
					String format = tempArr[1].replace("'", "''");
					aggField.setSqlFragmentSelect("to_timestamp(to_char(" + aggField.getFieldName() + ", '" + format + "'), '"+ format +"')::timestamp without time zone as " + aggField.getFieldName());
					aggField.setSqlFragmentGroupBy("to_char(" + aggField.getFieldName() + ", '"+ format +"') ");
				}
			} else
			{
				// A plain group-by name selects and groups by the column itself.
				aggField.setSqlFragmentSelect(aggField.getFieldName());
				aggField.setSqlFragmentGroupBy(aggField.getFieldName());
			}
		} else if (aggField.getFieldType() == FieldType.sum) {
			aggField.setSqlFragmentSelect("sum(" + aggField.getFieldName() + ") as " + aggField.getFieldName());
		} else if (aggField.getFieldType() == FieldType.count) {
			aggField.setSqlFragmentSelect("count(" + aggField.getFieldName() + ") as " + aggField.getFieldName());
		} else if (aggField.getFieldType() == FieldType.max) {
			aggField.setSqlFragmentSelect("max(" + aggField.getFieldName() + ") as " + aggField.getFieldName());
		} else if (aggField.getFieldType() == FieldType.count_distinct) {
			aggField.setSqlFragmentSelect("count(distinct " + aggField.getFieldName() + ") as " + aggField.getFieldName());
		} else if (aggField.getFieldType() == FieldType.string_aggregation) {
			String tempFieldName = aggField.getFieldName();
			if (tempFieldName.endsWith("_list"))
			{
				// A field "tags_list" aggregates column "tags" under alias tags_list; replaceAll
				// removes every "_list", not only the suffix, and the empty-string concatenation
				// turns each value into text for string_agg.
				tempFieldName = tempFieldName.replaceAll("_list", "");
			}
			aggField.setSqlFragmentSelect("string_agg(distinct ''||" + tempFieldName + ", ',')  AS " +  aggField.getFieldName());
			System.out.println(aggField);
		}
	}

	/**
	 * Both passes share one position counter, so group-by fields take positions 0 to n-1 and
	 * aggregates follow. Names that match nothing are skipped silently, and an exception is
	 * printed and leaves the lists partly filled.
	 */
	public void buildSQLFragments(IAggregationClass aggregationClass) {

		try {

			buildAggregationFields(aggregationClass.getClass());
			// Ergebnis Liste löschen
			lstSelectionFields.clear();

			int position = 0;
			if (aggregationClass.getObjectsForSelect() != null && !aggregationClass.getObjectsForSelect().isEmpty()) {

				// Group By 
				for (String selectionName : aggregationClass.getObjectsForSelect()) {
					final AggregationField aggField = getAggregationFieldBySelectionName(aggregationClass, selectionName,
							FieldType.groupby);

					if (aggField != null) {
						// Selecting one name twice adds the same object twice, which then carries
						// the later position.
						aggField.setSet(true);
						aggField.setPosition(position++);
						lstSelectionFields.add(aggField);
					}

				}
			}

			// Sicherstellen das alle Summen Felder berücksichtigt werden
			if (aggregationClass.getSumObjectsForSelect() != null
					&& !aggregationClass.getSumObjectsForSelect().isEmpty()) {
				// An aggregate name takes the first of these types its annotation allows, so a
				// field annotated with count and max is counted.
				final FieldType[] fieldTypes = { FieldType.sum, FieldType.count, FieldType.count_distinct, FieldType.string_aggregation, FieldType.max};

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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call rebuilds all state, so fetching both selection and group-by for one query builds
	 * twice.
	 */
	public String getGroupBy(IAggregationClass aggregationClass) {
		this.buildSQLFragments(aggregationClass);
		return getGroupByPart();
	}

	public String getSelection(IAggregationClass aggregationClass) {
		this.buildSQLFragments(aggregationClass);
		return getSelectPart();
	}

	/**
	 * With onlySelection, returns a new list of the set fields. With types, returns a new list of
	 * fields allowing any of them, adding a field twice if it allows two listed types. Otherwise
	 * returns the internal list, so changing it changes the builder.
	 */
	public List<AggregationField> getAggregationFields(boolean onlySelection, FieldType... fieldTypes) {

		if (onlySelection) {
			final List<AggregationField> rc = new LinkedList<>();
			for (AggregationField aggField : lstSelectionFields) {
				if (aggField.isSet())
					rc.add(aggField);
			}
			return rc;
		}

		if (fieldTypes != null && fieldTypes.length > 0) {
			final List<AggregationField> rc = new LinkedList<>();
			for (AggregationField aggField : lstAggregationFields) {

				for (FieldType ft : fieldTypes) {
					if (fieldTypeValid(aggField, ft))
						rc.add(aggField);
				}
			}
			return rc;
		}

		return lstAggregationFields;
	}


	/**
	 * Joins select fragments of set fields in position order with bare commas; empty string when
	 * nothing was selected or no build ran.
	 */
	public String getSelectPart() {

		final StringBuilder sb = new StringBuilder();
		int count = 0;
		for (AggregationField aggField : lstSelectionFields) {
			if (aggField.isSet() && aggField.getSqlFragmentSelect() != null) {
				if (count > 0)
					sb.append(",");
				sb.append(aggField.getSqlFragmentSelect());
				count++;
			}
		}
		return sb.toString();
	}

	/**
	 * Only the groupby branch sets group-by fragments, so aggregates add nothing here.
	 */
	public String getGroupByPart() {

		final StringBuilder sb = new StringBuilder();
		int count = 0;
		for (AggregationField aggField : lstSelectionFields) {
			if (aggField.isSet() && aggField.getSqlFragmentGroupBy() != null) {
				if (count > 0)
					sb.append(",");
				sb.append(aggField.getSqlFragmentGroupBy());
				count++;
			}
		}

		return sb.toString();
	}

	/**
	 * Matches names exactly and case-sensitively against all fields of the last build, in field
	 * order; a name listed twice adds its field twice, and null or empty input gives null.
	 */
	public List<AggregationField> getAggregationFieldsByName(List<String> fieldNames) {
		if (fieldNames == null || fieldNames.isEmpty())
			return null;

		final List<AggregationField> lstFields = getAggregationFields(false);
		final List<AggregationField> rc = new LinkedList<>();

		for (AggregationField aggField : lstFields) {

			for (String fieldName : fieldNames) {

				if (fieldName.equals(aggField.getFieldName()))
					rc.add(aggField);
			}
		}

		return rc;
	}
}
