/*
 * Models a simple_query_string search whose optional settings are filled through chained setters.
 * getJsonQuery lets Gson serialize every non-transient instance field under its Java name, then
 * wraps the result as {"simple_query_string": {...}}. Gson leaves null fields out by default, so
 * only settings that were actually set reach the JSON. The default operator is stored as its
 * string form so it serializes as plain text, while its getter and setter convert to and from
 * OperatorType.
 */
package de.dalretra.os.rest.query;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.OsHelpers;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.types.OperatorType;
import de.dalretra.os.rest.query.types.QueryType;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SimpleQuery implements Serializable, IQuery {
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so Gson skips it; its enum name supplies the wrapper key in getJsonQuery.
	 */
	private final transient QueryType queryType = QueryType.simple_query_string;
	
	private String query;

	private List<String> fields;

	private String analyzer;

	private String flags;

	private Boolean fuzzy_transpositions;

	private Integer fuzzy_max_expansions;

	private Integer fuzzy_prefix_length;

	/**
	 * Declared as Object so a caller can pass either a number or text; Gson writes it by its
	 * runtime type, e.g. 2 as a number and "75%" as a string.
	 */
	private Object minimum_should_match;

	private String default_operator;

	private Boolean lenient;

	private String quote_field_suffix;

	private Boolean analyze_wildcard;

	private Boolean auto_generate_synonyms_phrase_query;

	public String getQuery() {
		return query;
	}

	public SimpleQuery setQuery(String query) {
		// The text passes through OsHelpers.convertToUtf8 before it is stored, so getQuery returns
		// the converted value rather than the argument.
		this.query = OsHelpers.convertToUtf8(query);

		return this;
	}

	public List<String> getFields() {
		return fields;
	}

	public void addField(String field) {
		// The list is created on the first add, so fields stays null and is left out of the JSON
		// until a field is added; duplicates are kept in insertion order.
		if (fields == null) {
			fields = new LinkedList<String>();
		}

		fields.add(field);
	}

	public void addField(OsField field) {
		if (fields == null) {
			fields = new LinkedList<String>();
		}

		// Only the field's name is stored, so the JSON holds a plain string list whichever
		// overload was used.
		fields.add(field.getName());
	}

	public String getAnalyzer() {
		return analyzer;
	}

	public SimpleQuery setAnalyzer(String analyzer) {
		this.analyzer = analyzer;

		return this;
	}

	public Boolean getAutoGenerateSynonymsPhraseQuery() {
		return auto_generate_synonyms_phrase_query;
	}

	public SimpleQuery setAutoGenerateSynonymsPhraseQuery(Boolean auto_generate_synonyms_phrase_query) {
		this.auto_generate_synonyms_phrase_query = auto_generate_synonyms_phrase_query;

		return this;
	}

	public Integer getFuzzyMaxExpansions() {
		return fuzzy_max_expansions;
	}

	public SimpleQuery setFuzzyMaxExpansions(Integer fuzzy_max_expansions) {
		this.fuzzy_max_expansions = fuzzy_max_expansions;

		return this;
	}

	public Integer getFuzzyPrefixLength() {
		return fuzzy_prefix_length;
	}

	public SimpleQuery setFuzzyPrefixLength(Integer fuzzy_prefix_length) {
		this.fuzzy_prefix_length = fuzzy_prefix_length;

		return this;
	}

	public Boolean getFuzzyTranspositions() {
		return fuzzy_transpositions;
	}

	public SimpleQuery setFuzzyTranspositions(Boolean fuzzy_transpositions) {
		this.fuzzy_transpositions = fuzzy_transpositions;

		return this;
	}

	public Boolean getLenient() {
		return lenient;
	}

	public SimpleQuery setLenient(Boolean lenient) {
		this.lenient = lenient;

		return this;
	}

	public OperatorType getDefaultOperator() {
		return OperatorType.getOperatorType(default_operator);
	}

	public SimpleQuery setDefaultOperator(OperatorType operator) {
		// Passing null clears the operator, so it is omitted from the JSON again.
		if (operator == null){
			default_operator = null;
		} else {
			default_operator = operator.getType();
		}

		return this;
	}

	public Object getMinimumShouldMatch() {
		return minimum_should_match;
	}

	public SimpleQuery setMinimumShouldMatch(Object minimum_should_match) {
		this.minimum_should_match = minimum_should_match;

		return this;
	}

	public Boolean getAnalyze_wildcard() {
		return analyze_wildcard;
	}

	public SimpleQuery setAnalyze_wildcard(Boolean analyze_wildcard) {
		this.analyze_wildcard = analyze_wildcard;

		return this;
	}

	public String getQuote_field_suffix() {
		return quote_field_suffix;
	}

	public SimpleQuery setQuote_field_suffix(String quote_field_suffix) {
		this.quote_field_suffix = quote_field_suffix;

		return this;
	}

	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			JsonElement jsonQueryElement = new Gson().toJsonTree(this);

			JsonObject jsonQuery = new JsonObject();
		    jsonQuery.add(queryType.name(), jsonQueryElement);

		    return jsonQuery;
		} catch (Exception e) {
			// Any serialization failure is rethrown as OsError carrying the original message.
			throw new OsError("Query Generation error.\n" + e.getMessage());
		}
	}

	@Override
	public QueryType getQueryType() {
		return queryType;
	}

	public String getFlags() {
		return flags;
	}

	public SimpleQuery setFlags(String flags) {
		this.flags = flags;

		return this;
	}
}
