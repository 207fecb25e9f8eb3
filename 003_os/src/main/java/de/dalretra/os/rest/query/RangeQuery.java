/*
 * Builds a range filter for one field. Gson serializes the non-null bounds and options, the
 * transient field name becomes the key around them, and the query type name wraps the whole. For
 * example, setField("price").setGte("10").setLt("20") gives
 * {"range":{"price":{"gte":"10","lt":"20"}}}.
 */
package de.dalretra.os.rest.query;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.query.types.RelationType;

import java.io.Serializable;

/**
 * Range Funktion.
 */
public class RangeQuery implements Serializable, IQuery {

	private static final long serialVersionUID = 1L;

	private final transient QueryType queryType = QueryType.range;

	/**
	 * Transient, so it is not part of the bounds object; getJsonQuery uses it as the key instead.
	 */
	private transient String field;

	/**
	 * Bounds are strings, so Gson writes them as JSON strings even for numeric ranges; unset
	 * bounds are omitted.
	 */
	private String gt;
	private String gte;
	private String lt;
	private String lte;

	private String format;

	private Float boost;

	private String relation;

	/**
	 * Erzeugt die Range Query; die Grenzen werden unter dem Feldnamen
	 * abgelegt.
	 */
	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			JsonElement jsonQueryElement = new Gson().toJsonTree(this);

			JsonObject jsonField = new JsonObject();
			// A null field throws here because JsonObject does not accept a null key, and the
			// catch turns that into an OsError.
			jsonField.add(this.field, jsonQueryElement);

			JsonObject jsonQuery = new JsonObject();
			jsonQuery.add(this.queryType.name(), jsonField);

			return jsonQuery;
		} catch (Exception e) {
			throw new OsError("Query Generation error.\n" + e.getMessage());
		}
	}

	public String getField() {
		return field;
	}

	public RangeQuery setField(String field) {
		this.field = field;
		return this;
	}

	public RangeQuery setField(OsField field) {
		this.field = field.getName();
		return this;
	}

	@Override
	public QueryType getQueryType() {
		return this.queryType;
	}

	public String getGt() {
		return gt;
	}

	public RangeQuery setGt(String gt) {
		this.gt = gt;
		return this;
	}

	public String getGte() {
		return gte;
	}

	public RangeQuery setGte(String gte) {
		this.gte = gte;
		return this;
	}

	public String getLt() {
		return lt;
	}

	public RangeQuery setLt(String lt) {
		this.lt = lt;
		return this;
	}

	public String getLte() {
		return lte;
	}

	public RangeQuery setLte(String lte) {
		this.lte = lte;
		return this;
	}

	public RelationType getRelationType() {
		return RelationType.getRelationType(relation);
	}

	public RangeQuery setRelationType(RelationType relation) {
		if (relation == null) {
			this.relation = null;
		} else {
			// Stored as the getType() string; getRelationType maps it back.
			this.relation = relation.getType();
		}
		return this;
	}

	public Float getBoost() {
		return boost;
	}

	/**
	 * Returns void, so it cannot be chained like the other setters.
	 */
	public void setBoost(Float boost) {
		this.boost = boost;
	}

	public String getFormat() {
		return format;
	}

	public RangeQuery setFormat(String format) {
		this.format = format;
		return this;
	}

}
