/*
 * Holds the refresh counters of an index's stats. With no setters, the fields stay 0 unless filled
 * reflectively; their snake-case names follow the JSON keys, while the getters use camel case.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

/**
 * Refresh counters under an index's primaries; times are in milliseconds.
 */
public class Refresh implements Serializable {

	private static final long serialVersionUID = 1L;
	private long total;
	private long total_time_in_millis;
	private long external_total;
	private long external_total_time_in_millis;
	private long listeners;

	public long getTotal() {
		return total;
	}

	public long getTotalTimeInMillis() {
		return total_time_in_millis;
	}

	public long getExternalTotal() {
		return external_total;
	}

	public long getExternalTotalTimeInMillis() {
		return external_total_time_in_millis;
	}

	public long getListeners() {
		return listeners;
	}

}
