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
 * Builds {"match_phrase": {"<field>": {options}}}. The field name is the inner key, not a body
 * entry.
 */
public class MatchPhraseQuery implements Serializable, IQuery {

	private static final long serialVersionUID = 1L;
	private static final QueryType queryType = QueryType.match_phrase;
	/**
	 * Transient, so it is never written into the options object. It only supplies the key.
	 */
	private transient String field;

	/**
	 * These names are written as JSON keys exactly as spelled.
	 */
	private String query;
	private String analyzer;
	private Integer slop;
	/**
	 * Stored as the enum's getType() string. The getter converts it back on each call.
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
	public MatchPhraseQuery setQuery(String query) {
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
	public MatchPhraseQuery setAnalyzer(String analyzer) {
		this.analyzer = analyzer;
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
	public MatchPhraseQuery setSlop(Integer slop) {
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
	 * @return this object for FluentAPI
	 */
	public MatchPhraseQuery setZeroTermsQuery(ZeroTermsQueryType zeroTermsQuery) {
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

			// Null options and transient fields do not appear in the tree.
			jsonQueryElement = new Gson().toJsonTree(this);
			jsonField = new JsonObject();
			jsonField.add(getField(), jsonQueryElement);
			JsonObject jsonQuery = new JsonObject();
			jsonQuery.add(queryType.name(), jsonField);

			return jsonQuery;
		} catch (Exception e) {
			// The cause is reduced to its message.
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
		// Throws NullPointerException if field is null.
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
			// Streams written without the field name leave it unset.
			field = null;
		}
	}

}
