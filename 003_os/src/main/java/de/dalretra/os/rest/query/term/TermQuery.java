package de.dalretra.os.rest.query.term;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.types.QueryType;

import java.io.Serializable;

/**
 * Builds {"term": {"<field>": {"value": "<value>"}}}. The value is matched exactly, without
 * analysis.
 */
public class TermQuery implements Serializable, IQuery {

	private static final long serialVersionUID = 1L;

	private final transient QueryType queryType = QueryType.term;

	/**
	 * Transient, so it becomes the key instead of a member of the body.
	 */
	private transient String field;

	private String value;

	/**
	 * @param field the field to set
	 */
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * @param value the exact value to look for
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			JsonObject jsonField = new JsonObject();
			jsonField.add(field, new Gson().toJsonTree(this));

			JsonObject jsonQuery = new JsonObject();
			jsonQuery.add(queryType.name(), jsonField);

			return jsonQuery;
		} catch (Exception e) {
			// A field that was never set gives a null key, which surfaces here as OsError.
			throw new OsError("Query Generation error.\n" + e.getMessage());
		}
	}

	@Override
	public QueryType getQueryType() {
		return queryType;
	}

}
