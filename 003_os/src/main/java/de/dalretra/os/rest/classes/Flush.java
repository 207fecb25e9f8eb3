/*
 * Holds flush statistics of an index. Gson writes the fields directly from matching snake_case
 * keys, so the setters are not needed for parsing.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Flush implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int total;
	private int periodic;
	/**
	 * An int of milliseconds, so it holds at most Integer.MAX_VALUE, roughly 24.8 days.
	 */
	private int total_time_in_millis;
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int in) {
		total = in;
	}

	public int getPeriodic() {
		return periodic;
	}

	public void setPeriodic(int in) {
		periodic = in;
	}

	public int getTotalTimeInMillis() {
		return total_time_in_millis;
	}

	public void setTotalTimeInMillis(int in) {
		total_time_in_millis = in;
	}

	@Override
	public String toString() {
		return "Flush [total=" + total + ", periodic=" + periodic + ", total_time_in_millis=" + total_time_in_millis + "]";
	}	

}
