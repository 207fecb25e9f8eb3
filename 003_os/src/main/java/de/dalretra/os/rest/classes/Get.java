/*
 * Holds get statistics of an index, which Gson fills field by field from snake_case keys of the
 * same name; keys absent from the JSON leave the value at 0.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Get implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Counts and times come in pairs: total with time_in_millis, exists_total with
	 * exists_time_in_millis, and missing_total with missing_time_in_millis.
	 */
	private int total;
	private int time_in_millis;
	private int exists_total;
	private int exists_time_in_millis;
	private int missing_total;
	private int missing_time_in_millis;
	/**
	 * A single count with no matching time field.
	 */
	private int current;
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int in) {
		total = in;
	}
	
	public int getTimeInMillis() {
		return time_in_millis;
	}
	public void setTimeInMillis(int in) {
		time_in_millis = in;
	}	
	
	public int getExistsTotal() {
		return exists_total;
	}
	public void setExistsTotal(int in) {
		exists_total = in;
	}	
	
	public int getExistsTimeInMillis() {
		return exists_time_in_millis;
	}
	public void setExistsTimeInMillis(int in) {
		exists_time_in_millis = in;
	}	
	
	public int getMissingTotal() {
		return missing_total;
	}
	public void setMissingTotal(int in) {
		missing_total = in;
	}	
	
	public int getMissingTimeInMillis() {
		return missing_time_in_millis;
	}
	public void setMissingTimeInMillis(int in) {
		missing_time_in_millis = in;
	}
	
	public int getCurrent() {
		return current;
	}
	public void setCurrent(int in) {
		current = in;
	}
	
}
