/*
 * Holds indexing statistics of an index: counters and times for index and delete operations plus
 * throttling. Gson fills them from keys matching the snake_case names.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Indexing implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int index_total;
	private int index_time_in_millis;
	private int index_current;
	private int index_failed;
	private int delete_total;
	private int delete_time_in_millis;
	private int delete_current;
	private int noop_update_total;
	/**
	 * A Boolean rather than boolean, so it stays null when the key is absent, while the int fields
	 * default to 0.
	 */
	private Boolean is_throttled;
	/**
	 * Times are int milliseconds, each capped at Integer.MAX_VALUE.
	 */
	private int throttle_time_in_millis;
	
	public int getIndexTotal() {
		return index_total;
	}

	public void setIndexTotal(int index_total) {
		this.index_total = index_total;
	}

	public int getIndexTimeInMillis() {
		return index_time_in_millis;
	}

	public void setIndexTimeInMillis(int index_time_in_millis) {
		this.index_time_in_millis = index_time_in_millis;
	}

	public int getIndexCurrent() {
		return index_current;
	}

	public void setIndexCurrent(int index_current) {
		this.index_current = index_current;
	}

	public int getIndexFailed() {
		return index_failed;
	}

	public void setIndexFailed(int index_failed) {
		this.index_failed = index_failed;
	}

	public int getDeleteTotal() {
		return delete_total;
	}

	public void setDeleteTotal(int delete_total) {
		this.delete_total = delete_total;
	}	
	
	public int getDeleteTimeInMillis() {
		return delete_time_in_millis;
	}

	public void setDeleteTimeInMillis(int delete_time_in_millis) {
		this.delete_time_in_millis = delete_time_in_millis;
	}

	public int getDeleteCurrent() {
		return delete_current;
	}

	public void setDeleteCurrent(int delete_current) {
		this.delete_current = delete_current;
	}

	public int getNoopUpdateTotal() {
		return noop_update_total;
	}

	public void setNoopUpdateTotal(int noop_update_total) {
		this.noop_update_total = noop_update_total;
	}

	public Boolean getIsThrottled() {
		return is_throttled;
	}

	public void setIsThrottled(Boolean is_throttled) {
		this.is_throttled = is_throttled;
	}

	public int getThrottleTimeInMillis() {
		return throttle_time_in_millis;
	}

	public void setThrottleTimeInMillis(int throttle_time_in_millis) {
		this.throttle_time_in_millis = throttle_time_in_millis;
	}

	/**
	 * Joins all ten values in declaration order with a pipe after each one, including the last. A
	 * fresh instance gives 0|0|0|0|0|0|0|0|null|0| because is_throttled prints as null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(index_total+"|");
		sb.append(index_time_in_millis+"|");
		sb.append(index_current+"|");
		sb.append(index_failed+"|");
		sb.append(delete_total+"|");
		sb.append(delete_time_in_millis+"|");
		sb.append(delete_current+"|");
		sb.append(noop_update_total+"|");
		sb.append(is_throttled+"|");
		sb.append(throttle_time_in_millis+"|");
		return sb.toString();
	}

}
