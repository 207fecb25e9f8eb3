package de.dalretra.os.rest.classes;

import java.io.Serializable;

/**
 * Warmer counters under an index's primaries; times are in milliseconds.
 */
public class Warmer implements Serializable {

	private static final long serialVersionUID = 1L;
	private long current;
	private long total;
	private long total_time_in_millis;

	public long getCurrent() {
		return current;
	}

	public long getTotal() {
		return total;
	}

	public long getTotalTimeInMillis() {
		return total_time_in_millis;
	}

}
