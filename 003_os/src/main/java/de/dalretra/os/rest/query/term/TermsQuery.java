package de.dalretra.os.rest.query.term;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.types.QueryType;

import java.io.Serializable;
import java.util.List;

/**
 * Builds {"terms": {"<field>": [values]}}: a hit has to hold one of the values exactly. Gson writes
 * each value by its runtime type, so numbers stay numbers.
 */
public class TermsQuery implements Serializable, IQuery {

	private static final long serialVersionUID = 1L;

	private final transient QueryType queryType = QueryType.terms;

	private String field;

	private List<Object> values;

	/**
	 * @param field the field to set
	 */
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * @param values the values of which one has to match
	 */
	public void setValues(List<Object> values) {
		this.values = values;
	}

	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			JsonObject jsonField = new JsonObject();
			jsonField.add(field, new Gson().toJsonTree(values));

			JsonObject jsonQuery = new JsonObject();
			jsonQuery.add(queryType.name(), jsonField);

			return jsonQuery;
		} catch (Exception e) {
			throw new OsError("Query Generation error.\n" + e.getMessage());
		}
	}

	@Override
	public QueryType getQueryType() {
		return queryType;
	}

}
