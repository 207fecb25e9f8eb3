package de.dalretra.os.rest.query.types;

/**
 * The constant's name() is the JSON key of the query, so the constants are spelled as OpenSearch
 * names them.
 */
public enum QueryType {
	bool, match, match_bool_prefix, match_phrase, match_phrase_prefix, multi_match, query_string,
	simple_query_string, range, sort, highlight, rescore, geo_distance, geo_bounding_box, terms,
	significant_text, term;
}
