package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Fielddata implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * An int field, so it holds at most Integer.MAX_VALUE, about 2 GiB.
	 */
	private int  memory_size_in_bytes;
	private int evictions;
	
	public int getMemorySizeInBytes() {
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
