package de.dalretra.os.rest.query.match;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.query.types.ZeroTermsQueryType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

/**
 * Builds {"match_phrase_prefix": {"<field>": {options}}}. The field name becomes the inner key,
 * not an entry in the options.
 */
public class MatchPhrasePrefixQuery implements Serializable, IQuery {

	private static final long serialVersionUID = 1L;
	private static final QueryType queryType = QueryType.match_phrase_prefix;
	/**
	 * Transient so Gson leaves it out of the options object. getJsonQuery uses it as the inner key
	 * instead.
	 */
	private transient String field;

	private String query;
	private String analyzer;
	/**
	 * Gson writes Java field names unchanged as JSON keys, so these snake_case names are the
	 * request keys. Renaming one changes the request.
	 */
	private Integer max_expansions;
	private Integer slop;
	/**
	 * Holds the string from ZeroTermsQueryType.getType() so Gson emits a plain string.
	 * getZeroTermsQuery maps it back.
	 */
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
	public MatchPhrasePrefixQuery setQuery(String query) {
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
	public MatchPhrasePrefixQuery setAnalyzer(String analyzer) {
		this.analyzer = analyzer;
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
	public MatchPhrasePrefixQuery setMaxExpansions(Integer maxExpansions) {
		this.max_expansions = maxExpansions;
		return this;
	}

	/**
	 * @return the slop
	 */
	public Integer getSlop() {
		return slop;
	}

	/**
	 * @param slop the slop to set
	 * @return this object for FluentAPI
	 */
	public MatchPhrasePrefixQuery setSlop(Integer slop) {
		this.slop = slop;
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
	 */
	public MatchPhrasePrefixQuery setZeroTermsQuery(ZeroTermsQueryType zeroTermsQuery) {
		// Passing null clears the option, so it is omitted from the JSON.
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

			// Gson skips transient and null fields, so only options that were set appear.
			jsonQueryElement = new Gson().toJsonTree(this);
			jsonField = new JsonObject();
			jsonField.add(getField(), jsonQueryElement);
			JsonObject jsonQuery = new JsonObject();
			jsonQuery.add(queryType.name(), jsonField);

			return jsonQuery;
		} catch (Exception e) {
			// Only the message of the cause is kept, not the exception itself.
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
	 * @param field the field name to set
	 */
	public void setField(OsField field) {
		// A null argument throws NullPointerException here.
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
			// Data written before the field name was stored carries no field name.
			field = null;
		}
	}
}
