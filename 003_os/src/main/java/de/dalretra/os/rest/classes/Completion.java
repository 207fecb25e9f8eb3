/*
 * Holds the completion byte size from index stats, which Gson fills from the matching snake_case
 * key.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Completion implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private long size_in_bytes;
	
	public long getSizeInBytes() {
		return size_in_bytes;
	}

	@Override
	public String toString() {
		return "Completion [size_in_bytes=" + size_in_bytes + "]";
	}

}
