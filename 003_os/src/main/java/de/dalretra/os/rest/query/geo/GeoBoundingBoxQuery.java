/*
 * Builds a geo_bounding_box filter for one field from two corner strings. getJsonQuery lets Gson
 * serialize top_left and bottom_right, the only non-transient instance fields, and puts that
 * object under the field name. It then adds validation_method and type by enum name beside it. The
 * result is {"geo_bounding_box": {field: {"top_left": ..., "bottom_right": ...},
 * "validation_method": ..., "type": ...}}.
 */
package de.dalretra.os.rest.query.geo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.types.GeoBoundingBoxType;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.query.types.ValidationMethodType;

import java.io.Serializable;

public class GeoBoundingBoxQuery implements Serializable, IQuery {
	private static final long serialVersionUID = 1L;
	private final transient QueryType queryType = QueryType.geo_bounding_box;
	
	private transient String field;

	/**
	 * Corner strings are passed through unchanged; a null corner is left out because Gson skips
	 * nulls by default.
	 */
	private String top_left;

	private String bottom_right;

	/**
	 * Transient so Gson does not place it inside the corner object; getJsonQuery adds it one level
	 * up, next to the field key, as does type.
	 */
	private transient ValidationMethodType validation_method;

	private transient GeoBoundingBoxType type;

	public GeoBoundingBoxQuery() {

	}

	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			//via GSON
			JsonElement jsonQueryElement = new Gson().toJsonTree(this);

			JsonObject jsonField = new JsonObject();
			// The field name becomes the key here, so it must be set before the query is rendered.
			jsonField.add(field, jsonQueryElement);

			if (validation_method != null) {
				jsonField.addProperty("validation_method", validation_method.name());
			}

			if (type != null) {
				jsonField.addProperty("type", type.name());
			}

			JsonObject jsonQuery = new JsonObject();
			jsonQuery.add(queryType.name(), jsonField);

			return jsonQuery;
		} catch (Exception e) {
			// Any failure is rethrown as OsError with the original message.
			throw new OsError("Query Generation error.\n" + e.getMessage());
		}
	}

	@Override
	public QueryType getQueryType() {
		return queryType;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setField(OsField field) {
		this.field = field.getName();
	}

	public String getTopLeft() {
		return top_left;
	}

	public void setTopLeft(String top_left) {
		this.top_left = top_left;
	}

	public String getBottomRight() {
		return bottom_right;
	}

	public void setBottomRight(String bottom_right) {
		this.bottom_right = bottom_right;
	}

	public ValidationMethodType getValidationMethod() {
		return validation_method;
	}

	public void setValidationMethod(ValidationMethodType validation_method) {
		this.validation_method = validation_method;
	}

	public GeoBoundingBoxType getType() {
		return type;
	}

	public void setType(GeoBoundingBoxType type) {
		this.type = type;
	}

}
