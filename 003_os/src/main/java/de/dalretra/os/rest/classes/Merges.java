/*
 * Holds merge statistics of an index, with a group of current_* fields and a group of total_*
 * fields. Gson fills them from matching snake_case keys, and absent keys leave them at 0.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Merges implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int current;
	/**
	 * Document counts are int, like the operation counts.
	 */
	private int current_docs;
	/**
	 * Byte counts are long. Times are int, so each holds at most Integer.MAX_VALUE: about 24.8
	 * days in milliseconds.
	 */
	private long current_size_in_bytes;
	/**
	 * Start of the total_* group, which pairs an operation count with a document count, a byte
	 * size and several times.
	 */
	private int total;
	private int total_time_in_millis;
	private int total_docs;
	private long total_size_in_bytes;
	/**
	 * Stopped and throttled times are separate int millisecond totals.
	 */
	private int total_stopped_time_in_millis;
	private int total_throttled_time_in_millis;
	/**
	 * The one byte field outside the size pairs; it is long like the other byte counts.
	 */
	private long total_auto_throttle_in_bytes;
	
	public int getCurrent() {
		return current;
	}
	public void setCurrent(int in) {
		current = in;
	}
	
	public int getCurrentDocs() {
		return current_docs;
	}
	public void setCurrentDocs(int in) {
		current_docs = in;
	}	

	public long getCurrentSizeInBytes() {
		return current_size_in_bytes;
	}
	public void setCurrentSizeInBytes(long in) {
		current_size_in_bytes = in;
	}	

	public int getTotal() {
		return total;
	}
	public void setTotal(int in) {
		total = in;
	}	

	public int getTotalTimeInMillis() {
		return total_time_in_millis;
	}
	public void setTotalTimeInMillis(int in) {
		total_time_in_millis = in;
	}	

	public int getTotalDocs() {
		return total_docs;
	}
	public void setTotalDocs(int in) {
		total_docs = in;
	}	

	public long getTotalSizeInBytes() {
		return total_size_in_bytes;
	}
	public void setTotalSizeInBytes(long in) {
		total_size_in_bytes = in;
	}	

	public int getTotalStoppedTimeInMillis() {
		return total_stopped_time_in_millis;
	}
	public void setTotalStoppedTimeInMillis(int in) {
		total_stopped_time_in_millis = in;
	}	

	public int getTotalThrottledTimeInMillis() {
		return total_throttled_time_in_millis;
	}
	public void setTotalThrottledTimeInMillis(int in) {
		total_throttled_time_in_millis = in;
	}	

	public long getTotalAutoThrottleInBytes() {
		return total_auto_throttle_in_bytes;
	}
	public void setTotalAutoThrottleInBytes(long in) {
		total_auto_throttle_in_bytes = in;
	}	

}
