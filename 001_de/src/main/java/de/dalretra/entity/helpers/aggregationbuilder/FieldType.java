/*
 * Kinds of grouping or aggregate role a report field may allow.
 */
package de.dalretra.entity.helpers.aggregationbuilder;

public enum FieldType
{
	count, sum, groupby, ignore, string_aggregation, count_distinct, max;
}
