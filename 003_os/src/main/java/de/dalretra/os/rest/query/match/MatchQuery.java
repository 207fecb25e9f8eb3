package de.dalretra.os.rest.query.match;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.OsHelpers;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.types.FuzzinessType;
import de.dalretra.os.rest.query.types.OperatorType;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.query.types.RewriteType;
import de.dalretra.os.rest.query.types.ZeroTermsQueryType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

/**
 * Builds {"match": {"<field>": {options}}}. MatchBooleanPrefixQuery extends this class and reuses
 * all of these options and setters.
 */
public class MatchQuery implements Serializable, IQuery {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not serialized and keeps its value after Java deserialization. Subclasses
	 * declare their own queryType for their outer key.
	 */
	private static final QueryType queryType = QueryType.match;
	/**
	 * Private, so subclasses must read it through getField().
	 */
	private transient String field;

	private String query;
	private String analyzer;
	/**
	 * Gson uses Java field names as JSON keys unchanged, so these snake_case names must match the
	 * request keys exactly.
	 */
	private Boolean auto_generate_synonyms_phrase_query;
	/**
	 * The enum-backed options are kept as their getType() strings so Gson writes plain strings.
	 * Each getter maps the string back to its enum.
	 */
	private String fuzziness;
	private Integer max_expansions;
	private Integer prefix_length;
	private Boolean fuzzy_transpositions;
	private String fuzzy_rewrite;
	private Boolean lenient;
	private String operator;
	private String minimum_should_match;
	private String zero_terms_query;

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
	public MatchQuery setQuery(String query) {
		// Unlike the other match query classes, the text is passed through
		// OsHelpers.convertToUtf8. getQuery therefore returns the converted value, and subclasses
		// inherit this behaviour.
		this.query = OsHelpers.convertToUtf8(query);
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
	public MatchQuery setAnalyzer(String analyzer) {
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
	public MatchQuery setAutoGenerateSynonymsPhraseQuery(Boolean autoGenerateSynonymsPhraseQuery) {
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
	public MatchQuery setFuzzinessType(FuzzinessType fuzziness) {
		// Passing null clears the option so it drops out of the JSON.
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
	public MatchQuery setMaxExpansions(Integer maxExpansions) {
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
	public MatchQuery setPrefixLength(Integer prefixLength) {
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
	public MatchQuery setFuzzyTranspositions(Boolean fuzzyTranspositions) {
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
	public MatchQuery setFuzzyRewrite(RewriteType fuzzyRewrite) {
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
	public MatchQuery setLenient(Boolean lenient) {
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
	public MatchQuery setOperator(OperatorType operator) {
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
	public MatchQuery setMinimumShouldMatch(String minimumShouldMatch) {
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
	public MatchQuery setZeroTermsQuery(ZeroTermsQueryType zeroTermsQuery) {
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
			JsonObject jsonField;

			// Gson serializes every non-transient, non-static field, including those of a
			// subclass, and leaves out null values.
			jsonQueryElement = new Gson().toJsonTree(this);
			jsonField = new JsonObject();
			// A field that was never set gives a null key, which Gson's JsonObject rejects. That
			// failure surfaces as OsError.
			jsonField.add(field, jsonQueryElement);
			JsonObject jsonQuery = new JsonObject();
			// queryType.name() is the enum constant's name, so the constants must be spelled as
			// the query names.
			jsonQuery.add(queryType.name(), jsonField);

			return jsonQuery;
		} catch (Exception e) {
			// Only the message is kept; the cause and its stack trace are dropped.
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
	 * @return the field
	 */
	public String getField() {
		return field;
	}

	/**
	 * @param field the field to set
	 */
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * @param field the field to set
	 */
	public void setField(OsField field) {
		// A null argument throws NullPointerException.
		this.field = field.getName();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(field);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			field = (String) in.readObject();
		} catch (OptionalDataException e) {
			field = null;
		}
	}

}
