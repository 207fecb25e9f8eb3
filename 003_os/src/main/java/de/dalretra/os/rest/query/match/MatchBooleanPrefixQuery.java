package de.dalretra.os.rest.query.match;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.types.QueryType;

import java.io.Serializable;

/**
 * Reuses every MatchQuery option. Only the outer key changes, to match_bool_prefix.
 */
public class MatchBooleanPrefixQuery extends MatchQuery implements Serializable, IQuery {

	private static final long serialVersionUID = 1L;
	/**
	 * Transient, and the parent's field of the same name is static, so Gson skips both instead of
	 * rejecting a duplicate field name.
	 */
	private final transient QueryType queryType = QueryType.match_bool_prefix;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			JsonElement jsonQueryElement;
			JsonObject jsonField;

			// Gson also walks the inherited MatchQuery fields. Options left null are omitted.
			jsonQueryElement = new Gson().toJsonTree(this);
			jsonField = new JsonObject();
			// The parent's field is private, hence the getter.
			jsonField.add(getField(), jsonQueryElement);
			JsonObject jsonQuery = new JsonObject();
			jsonQuery.add(queryType.name(), jsonField);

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

}
