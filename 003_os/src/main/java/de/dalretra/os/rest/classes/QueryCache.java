/*
 * Holds query cache statistics of an index. Gson fills them from keys matching the snake_case
 * names, and keys absent from the JSON leave the values at 0.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class QueryCache implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * A long, as byte counts pass Integer.MAX_VALUE.
	 */
	private long memory_size_in_bytes;
	/**
	 * Total, hit and miss counts are separate int fields read as sent; nothing here derives one
	 * from the others.
	 */
	private int total_count;
	private int hit_count;
	private int miss_count;
	/**
	 * cache_size and cache_count are two distinct counters.
	 */
	private int cache_size;
	private int cache_count;
	private int evictions;

	public long getMemorySizeInBytes() {
		return memory_size_in_bytes;
	}

	public int getTotalCount() {
		return total_count;
	}

	public int getHitCount() {
		return hit_count;
	}

	public int getMissCount() {
		return miss_count;
	}
	
	public int getCacheSize() {
		return cache_size;
	}

	public int getCacheCount() {
		return cache_count;
	}

	public int getEvictions() {
		return evictions;
	}
	
	/**
	 * Lists every field by its JSON name.
	 */
	@Override
	public String toString() {
		return "QueryCache [memory_size_in_bytes=" + memory_size_in_bytes + ", total_count=" + total_count + ", hit_count=" + hit_count
				+ ", miss_count=" + miss_count + ", cache_size=" + cache_size + ", cache_count=" + cache_count + ", evictions=" + evictions + "]";
	}

}
