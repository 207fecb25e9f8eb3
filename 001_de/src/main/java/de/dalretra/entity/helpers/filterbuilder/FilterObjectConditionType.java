package de.dalretra.entity.helpers.filterbuilder;

/**
 * Enum der den zu verwerndeneden Operator zum verbinden der Filterstatements festlegt
 * 
 * AND - Operator ist ein UND
 * OR - Operator ist ein Oder
 */
public enum FilterObjectConditionType {

	/**
	 * Das Statement wird mit einem UND - Operator angereiht
	 */
	AND,

	/**
	 * Das Statement wird mit einem ODER - Operator angereiht
	 */
	OR

}
