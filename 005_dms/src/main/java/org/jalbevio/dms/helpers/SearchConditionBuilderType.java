/*
 * Selects which filter fragments buildCondition joins, in call order.
 */
package org.jalbevio.dms.helpers;

public enum SearchConditionBuilderType {
	SINGLEFIELD, DATE, TAGS;
}
