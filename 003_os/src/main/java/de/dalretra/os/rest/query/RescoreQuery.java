/*
 * Holds the settings of a rescore step and turns them into a JSON object for the request body.
 * getJsonQuery builds that object by hand rather than through Gson. It nests the inner query's own
 * getJsonQuery output under "query". It adds window_size, both weights and score_mode only when
 * they are non-null. setRescoreQuery must be called before getJsonQuery, because the inner query
 * is the only value read without a null check.
 */
package de.dalretra.os.rest.query;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.rest.query.types.QueryType;

import java.io.Serializable;

public class RescoreQuery implements Serializable, IQuery{
	private static final long serialVersionUID = 1L;

	/**
	 * getQueryType always reports rescore; the value is fixed at construction and has no setter.
	 */
	private final transient QueryType queryType = QueryType.rescore;

	private transient Integer window_size;

	private String score_mode;

	private transient Float query_weight;

	private transient Float rescore_query_weight;

	private transient IQuery rescore_query;

	@Override
	public JsonElement getJsonQuery() {
		// Result shape: {"window_size": n, "query": {"rescore_query": ..., "query_weight": w,
		// "rescore_query_weight": r, "score_mode": m}}, with unset values left out.
		try {
			JsonObject jsoRescoreQuery = new JsonObject();

			if (window_size != null){
				jsoRescoreQuery.addProperty("window_size", window_size);
			}

			JsonObject jsoQuery = new JsonObject();
			// Delegates to the inner query; if none was set, the exception is caught below and the
			// method returns null.
			jsoQuery.add("rescore_query", rescore_query.getJsonQuery());

		    if (query_weight != null){
		    	jsoQuery.addProperty("query_weight", query_weight);
		    }

		    if (rescore_query_weight != null){
		    	jsoQuery.addProperty("rescore_query_weight", rescore_query_weight);
		    }

		    if (score_mode != null){
		    	jsoQuery.addProperty("score_mode", score_mode);
		    }

			jsoRescoreQuery.add("query", jsoQuery);

		    return jsoRescoreQuery;

		} catch (Exception e) {
			// Failures are only printed, not thrown, unlike the other query classes here, which
			// wrap them in OsError, so callers must check for a null result.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public QueryType getQueryType() {

		return queryType;
	}

	public Integer getWindowSize() {
		return window_size;
	}

	public void setWindowSize(Integer window_size) {
		this.window_size = window_size;
	}

	public Float getQueryWeight() {
		return query_weight;
	}

	public void setQueryWeight(Float query_weight) {
		this.query_weight = query_weight;
	}

	public Float getRescoreQueryWeight() {
		return rescore_query_weight;
	}

	public void setRescoreQueryWeight(Float rescore_query_weight) {
		this.rescore_query_weight = rescore_query_weight;
	}

	public String getScoreMode() {
		return score_mode;
	}

	public void setScoreMode(String score_mode) {
		this.score_mode = score_mode;
	}

	public IQuery getRescoreQuery() {
		return rescore_query;
	}

	public void setRescoreQuery(IQuery rescore_query) {
		this.rescore_query = rescore_query;
	}

}
