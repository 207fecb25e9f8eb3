/*
 * Holds field data statistics of an index, which Gson fills from keys matching the snake_case
 * field names; the values are read-only.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Fielddata implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * A long, as byte counts pass Integer.MAX_VALUE.
	 */
	private long memory_size_in_bytes;
	/**
	 * Kept as an int, unlike the byte count above.
	 */
	private int evictions;
	
	public long getMemorySizeInBytes() {
		return memory_size_in_bytes;
	}

	public int getEvictions() {
		return evictions;
	}
	
	@Override
	public String toString() {
		return "Fielddata [memory_size_in_bytes=" + memory_size_in_bytes + ", evictions=" + evictions + "]";
	}

}
