package de.dalretra.entity.helpers.conditionbuilder;

/**
 * Enum der die Aufteilung der Filter festlegt
 * 
 * IN - Das Where wird als Subquery in einen INT IN Filter eingehaengt.
 * IN_DISTINCT - Das Where wird als Subquery in einen INT IN Filter eingehaengt, es werden jedoch nur distinct Ergebnisse des where Statements entgegengenommen.
 * ES - Das Where wird mittels ES gebaut
 *
 */
public enum WhereType {

	ANY_ARRAY,  

	IN,
 
	ES,

	IN_DISTINCT,

	WITHOUT_SUBSELECT

}
