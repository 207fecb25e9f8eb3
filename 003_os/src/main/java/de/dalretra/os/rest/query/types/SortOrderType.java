package de.dalretra.os.rest.query.types;

/**
 * Gson writes an enum by its name(), so the constants are the sort orders as OpenSearch expects
 * them.
 */
public enum SortOrderType {
	asc, desc;
}
