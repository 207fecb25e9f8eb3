/*
 * Holds the search counters of an index's stats plus the number of open contexts. The counters
 * form two groups, query and fetch, each with a total, a time in milliseconds and a current count.
 * The fields have no setters, and their snake-case names follow the JSON keys while the getters
 * use camel case.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

/**
 * Search counters under an index's primaries; times are in milliseconds.
 */
public class Search implements Serializable {

	private static final long serialVersionUID = 1L;
	private long open_contexts;
	private long query_total;
	private long query_time_in_millis;
	private long query_current;
	private long fetch_total;
	private long fetch_time_in_millis;
	private long fetch_current;

	public long getOpenContexts() {
		return open_contexts;
	}

	public long getQueryTotal() {
		return query_total;
	}

	public long getQueryTimeInMillis() {
		return query_time_in_millis;
	}

	public long getQueryCurrent() {
		return query_current;
	}

	public long getFetchTotal() {
		return fetch_total;
	}

	public long getFetchTimeInMillis() {
		return fetch_time_in_millis;
	}

	public long getFetchCurrent() {
		return fetch_current;
	}

}
