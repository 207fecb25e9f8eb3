/*
 * Describes sorting on one field and renders it as {field: {"order": ...}}. Gson serializes only
 * order, because field and queryType are transient. The resulting object is then placed under the
 * field name as its key. The order starts as ascending until setOrder changes it.
 */
package de.dalretra.os.rest.query;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.query.types.SortOrderType;

import java.io.Serializable;

public class SortQuery implements IQuery, Serializable{
	private final transient QueryType queryType = QueryType.sort;
	private static final long serialVersionUID = 1L;

	private transient String field;

	private SortOrderType order = SortOrderType.asc;

	public String getField() {
		return field;
	}

	public SortQuery setField(String field) {
		this.field = field;

		return this;
	}

	public SortQuery setField(OsField field) {
		this.field = field.getName();

		return this;
	}

	public SortOrderType getOrder() {
		return order;
	}

	public SortQuery setOrder(SortOrderType order) {
		this.order = order;

		return this;
	}

	@Override
	public JsonElement getJsonQuery() {
		//via GSON
		JsonElement jsonQueryElement = new Gson().toJsonTree(this);

		JsonObject jsonField = new JsonObject();
		// The field name must be set first, since it becomes the key wrapping the serialized
		// order.
		jsonField.add(field, jsonQueryElement);

		JsonObject jsonQuery = new JsonObject();
		jsonQuery.add(queryType.name(), jsonField);

		return jsonField;
	}

	@Override
	public QueryType getQueryType() {
		return queryType;
	}

}
