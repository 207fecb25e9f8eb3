package de.dalretra.os.rest.query.match;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.types.FuzzinessType;
import de.dalretra.os.rest.query.types.MultiMatchType;
import de.dalretra.os.rest.query.types.OperatorType;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.query.types.RewriteType;
import de.dalretra.os.rest.query.types.ZeroTermsQueryType;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Unlike the single-field queries, the fields sit inside the body as an array, e.g.
 * {"multi_match": {"fields": ["title", "body"], "query": "x"}}. No per-field wrapper is used.
 */
public class MultiMatchQuery implements Serializable, IQuery {

	private static final long serialVersionUID = 1L;
	private final transient QueryType queryType = QueryType.multi_match;

	/**
	 * Not transient, so Gson writes it as the "fields" array. It stays null, and so is absent from
	 * the JSON, until the first addField.
	 */
	private List<String> fields;
	private String query;
	private String analyzer;
	private String operator;
	/**
	 * These snake_case names are emitted verbatim as JSON keys. Renaming a field changes the
	 * request.
	 */
	private String minimum_should_match;
	private String fuzziness;
	private Boolean lenient;
	private Integer prefix_length;
	private Integer max_expansions;
	private String fuzzy_rewrite;
	private String zero_terms_query;
	/**
	 * Holds the MultiMatchType constant name from name(), not a getType() string as the other
	 * enum-backed options do.
	 */
	private String type;
	private Boolean auto_generate_synonyms_phrase_query;
	private Boolean fuzzy_transpositions;

	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @param query the query to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setQuery(String query) {
		this.query = query;
		return this;
	}

	/**
	 * @return the analyzer
	 */
	public String getAnalyzer() {
		return analyzer;
	}

	/**
	 * @param analyzer the analyzer to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setAnalyzer(String analyzer) {
		this.analyzer = analyzer;
		return this;
	}

	/**
	 * @return the auto_generate_synonyms_phrase_query
	 */
	public Boolean getAutoGenerateSynonymsPhraseQuery() {
		return auto_generate_synonyms_phrase_query;
	}

	/**
	 * @param autoGenerateSynonymsPhraseQuery the auto_generate_synonyms_phrase_query to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setAutoGenerateSynonymsPhraseQuery(Boolean autoGenerateSynonymsPhraseQuery) {
		this.auto_generate_synonyms_phrase_query = autoGenerateSynonymsPhraseQuery;
		return this;
	}

	/**
	 * @return the fuzziness
	 */
	public FuzzinessType getFuzziness() {
		return FuzzinessType.getFuzzinessType(fuzziness);
	}

	/**
	 * @param fuzziness the fuzziness to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setFuzzinessType(FuzzinessType fuzziness) {
		if (fuzziness == null) {
			this.fuzziness = null;
		} else {
			this.fuzziness = fuzziness.getType();
		}
		return this;
	}

	/**
	 * @return the max_expansions
	 */
	public Integer getMaxExpansions() {
		return max_expansions;
	}

	/**
	 * @param maxExpansions the max_expansions to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setMaxExpansions(Integer maxExpansions) {
		this.max_expansions = maxExpansions;
		return this;
	}

	/**
	 * @return the prefix_length
	 */
	public Integer getPrefixLength() {
		return prefix_length;
	}

	/**
	 * @param prefixLength the prefix_length to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setPrefixLength(Integer prefixLength) {
		this.prefix_length = prefixLength;
		return this;
	}

	/**
	 * @return the fuzzy_transpositions
	 */
	public Boolean getFuzzyTranspositions() {
		return fuzzy_transpositions;
	}

	/**
	 * @param fuzzyTranspositions the fuzzy_transpositions to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setFuzzyTranspositions(Boolean fuzzyTranspositions) {
		this.fuzzy_transpositions = fuzzyTranspositions;
		return this;
	}

	/**
	 * @return the fuzzy_rewrite
	 */
	public RewriteType getFuzzyRewrite() {
		return RewriteType.getRewriteType(fuzzy_rewrite);
	}

	/**
	 * @param fuzzyRewrite the fuzzy_rewrite to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setFuzzyRewrite(RewriteType fuzzyRewrite) {
		if (fuzzyRewrite == null) {
			this.fuzzy_rewrite = null;
		} else {
			this.fuzzy_rewrite = fuzzyRewrite.getType();
		}
		return this;
	}

	/**
	 * @return the lenient
	 */
	public Boolean getLenient() {
		return lenient;
	}

	/**
	 * @param lenient the lenient to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setLenient(Boolean lenient) {
		this.lenient = lenient;
		return this;
	}

	/**
	 * @return the operator
	 */
	public OperatorType getOperator() {
		return OperatorType.getOperatorType(operator);
	}

	/**
	 * @param operator the operator to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setOperator(OperatorType operator) {
		if (operator == null) {
			this.operator = null;
		} else {
			this.operator = operator.getType();
		}
		return this;
	}

	/**
	 * @return the minimum_should_match
	 */
	public String getMinimumShouldMatch() {
		return minimum_should_match;
	}

	/**
	 * @param minimumShouldMatch the minimum_should_match to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setMinimumShouldMatch(String minimumShouldMatch) {
		this.minimum_should_match = minimumShouldMatch;
		return this;
	}

	/**
	 * @return the zero_terms_query
	 */
	public ZeroTermsQueryType getZeroTermsQuery() {
		return ZeroTermsQueryType.getZeroTermsQueryType(zero_terms_query);
	}

	/**
	 * @param zeroTermsQuery the zero_terms_query to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setZeroTermsQuery(ZeroTermsQueryType zeroTermsQuery) {
		if (zeroTermsQuery == null) {
			this.zero_terms_query = null;
		} else {
			this.zero_terms_query = zeroTermsQuery.getType();
		}
		return this;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			JsonElement jsonQueryElement;

			// Null options are omitted. The body goes directly under the query key.
			jsonQueryElement = new Gson().toJsonTree(this);
			JsonObject jsonQuery = new JsonObject();
			// The key is the enum constant name, multi_match.
			jsonQuery.add(queryType.name(), jsonQueryElement);

			return jsonQuery;
		} catch (Exception e) {
			throw new OsError("Query Generation error.\n" + e.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryType getQueryType() {
		return queryType;
	}

	/**
	 * @return the fields
	 */
	public List<String> getFields() {
		// Returns the internal list itself, so changes made through it alter the query. The result
		// is null until a field has been added.
		return fields;
	}

	/**
	 * @param field the field to add
	 */
	public void addField(String field) {
		// The list is created lazily. LinkedList keeps insertion order, which is the order written
		// to the array.
		if (fields == null) {
			fields = new LinkedList<>();
		}
		// There is no check for null or repeated names. Every call appends, and duplicates are
		// written twice. This method returns void, so it cannot be chained.
		fields.add(field);
	}

	/**
	 * @param field the field to add
	 */
	public void addField(OsField field) {
		if (fields == null) {
			fields = new LinkedList<>();
		}
		// A null argument throws NullPointerException, after the list may already have been
		// created.
		fields.add(field.getName());
	}

	/**
	 * @return the type
	 */
	public MultiMatchType getType() {
		// Maps the stored constant name back through MultiMatchType.getMultiMatchType.
		return MultiMatchType.getMultiMatchType(type);
	}

	/**
	 * @param type the type to set
	 * @return this object for FluentAPI
	 */
	public MultiMatchQuery setType(MultiMatchType type) {
		// Passing null clears the type so it is omitted from the JSON.
		if (type == null) {
			this.type = null;
		} else {
			// The JSON value is the constant's name, so renaming a MultiMatchType constant changes
			// the request.
			this.type = type.name();
		}
		return this;
	}



}
