package de.dalretra.os.rest.query;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.rest.query.types.QueryType;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Boolean Query
 */
public class BooleanQuery implements Serializable, IQuery {
		
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so it is not part of the serialized form and stays set after Java deserialization.
	 */
	private static final QueryType queryType = QueryType.bool;

	private Integer minimum_should_match;
	
	private List<IQuery> lstMust;

	private List<IQuery> lstShould;

	private List<IQuery> lstFilter;

	private List<IQuery> lstMustNot;

	/**
	 * Fügt eine Query der Must-Liste hinzu
	 * @param query Query
	 * @return BoolQuery selbst.
	 */
	public BooleanQuery addMust(IQuery query) {
		// Each list is created on its first add, so a clause that is never used stays null and is
		// skipped when the JSON is built.
		if (this.lstMust == null) {
			this.lstMust = new LinkedList<>();	
		}
		this.lstMust.add(query);		
		return this;		
	}
	
	/**
	 * Fügt eine Query der Should-Liste hinzu
	 * @param query Query
	 * @return BoolQuery selbst.
	 */
	public BooleanQuery addShould(IQuery query) {
		if (this.lstShould == null) {
			this.lstShould = new LinkedList<IQuery>();	
		}
		this.lstShould.add(query);		
		return this;		
	}
	
	/**
	 * Fügt eine Query der Filter-Liste hinzu
	 * @param query Query
	 * @return BoolQuery selbst.
	 */
	public BooleanQuery addFilter(IQuery query) {
		if (this.lstFilter == null) {
			this.lstFilter = new LinkedList<IQuery>();	
		}
		this.lstFilter.add(query);		
		return this;		
	}
	
	/**
	 * Fügt eine Query der MustNot-Liste hinzu
	 * @param query Query
	 * @return BoolQuery selbst.
	 */
	public BooleanQuery addMustNot(IQuery query) {
		if (this.lstMustNot == null) {
			this.lstMustNot = new LinkedList<IQuery>();	
		}
		this.lstMustNot.add(query);		
		return this;		
	}
	
	@Override
	public JsonElement getJsonQuery() throws OsError {
		try {
			JsonObject jsonRC = new JsonObject();
			// Null and empty lists are both omitted. A query with no clauses and no minimum yields
			// {"bool":{}}.
			if ((this.lstMust != null) && !this.lstMust.isEmpty()) {
				jsonRC.add("must", this.getJsonArray(this.lstMust));				
			}
			if ((this.lstShould != null) && !this.lstShould.isEmpty()) {
				jsonRC.add("should", this.getJsonArray(this.lstShould));				
			}
			if ((this.lstFilter != null) && !this.lstFilter.isEmpty()) {
				jsonRC.add("filter", this.getJsonArray(this.lstFilter));				
			}
			if ((this.lstMustNot != null) && !this.lstMustNot.isEmpty()) {
				jsonRC.add("must_not", this.getJsonArray(this.lstMustNot));				
			}
			// Written only when set. Any Integer, including 0 or a negative value, is passed
			// through unchanged.
			if (this.minimum_should_match != null) {
				jsonRC.addProperty("minimum_should_match", this.minimum_should_match);
			}
			
			// Example: addMust(a).addShould(b).setMinimumShouldMatch(1) gives
			// {"bool":{"must":[a],"should":[b],"minimum_should_match":1}}.
			JsonObject jsonQuery = new JsonObject();
			jsonQuery.add(this.queryType.name(), jsonRC);
			return jsonQuery;
		} catch (Exception e) {
			// Failures in child queries, including a null query added to a list, are rethrown as
			// OsError carrying only the message, not the cause.
			throw new OsError("Query Generation error.\n"
					+ e.getMessage());
		}
	}
	
	private JsonArray getJsonArray(List<IQuery> fromList) throws Exception {
		if (fromList == null) {
			return null;
		}
		JsonArray jsonArray = new JsonArray();
		// Children keep their insertion order in the array.
		for (IQuery query : fromList) {
			jsonArray.add(query.getJsonQuery());
		}
		return jsonArray;
	}

	@Override
	public QueryType getQueryType() {
		return this.queryType;
	}

	public Integer getMinimumShouldMatch() {
		return minimum_should_match;
	}

	/**
	 * Gibt an Anzahl von Should Queries an, die übereinstimmen müssen. 
	 * @param minimum_should_match ein fester oder negativer ganzzahliger Wert.
	 * @return BoolQuery selbst
	 */
	public BooleanQuery setMinimumShouldMatch(Integer minimum_should_match) {
		this.minimum_should_match = minimum_should_match;
		return this;
	}
		
}
