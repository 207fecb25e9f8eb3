/*
 * Builds a geo_distance filter that matches points within a distance of one location on a field.
 * getJsonQuery assembles the JSON by hand from the distance string, the location as a two-element
 * array keyed by the field name, and the optional distance type and validation method written by
 * enum name. The coordinates are kept as separate nullable values and are combined only when both
 * are set.
 */
package de.dalretra.os.rest.query.geo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.types.DistanceType;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.query.types.ValidationMethodType;

import java.io.Serializable;

public class GeoDistanceQuery implements Serializable, IQuery{
	private static final long serialVersionUID = 1L;
	private final transient QueryType queryType = QueryType.geo_distance;

	private transient String field;

	/**
	 * Transient like lng: neither becomes its own key, only part of the location array.
	 */
	private transient Double lat;

	private transient Double lng;

	private String distance;

	private DistanceType distance_type;

	private transient ValidationMethodType validation_method;

	public GeoDistanceQuery() {

	}

	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			JsonObject jsonField = new JsonObject();

			// Written unconditionally, unlike the optional keys below; a null distance becomes a
			// JSON null through Gson's addProperty.
			jsonField.addProperty("distance", distance);

			// The location is omitted unless both coordinates are set. When present it is written
			// as [lng, lat], longitude first.
			if (lat != null && lng != null){
				Double[] values = new Double[2];
				values[0] = lng;
				values[1] = lat;

				//via GSON
				JsonElement jsonLocation = new Gson().toJsonTree(values);

				// The field name is the key, so it must be set whenever both coordinates are.
				jsonField.add(field, jsonLocation);
			}

			if (distance_type != null) {
				// Enum values are written by their constant name via name().
				jsonField.addProperty("distance_type", distance_type.name());
			}

			if (validation_method != null) {
				jsonField.addProperty("validation_method", validation_method.name());
			}

			JsonObject jsonQuery = new JsonObject();
			// Result: {"geo_distance": {"distance": ..., field: [lng, lat], ...}}.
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

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public ValidationMethodType getValidationMethodType() {
		return validation_method;
	}

	public void setValidationMethodType(ValidationMethodType validation_method) {
		this.validation_method = validation_method;
	}

	public DistanceType getDistanceType() {
		return distance_type;
	}

	public void setDistanceType(DistanceType distance_type) {
		this.distance_type = distance_type;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}


}
