package de.dalretra.os.rest.classes;

import java.io.Serializable;

/**
 * Store sizes under an index's primaries, in bytes.
 */
public class Store implements Serializable {

	private static final long serialVersionUID = 1L;
	private long size_in_bytes;
	private long reserved_in_bytes;

	public long getSizeInBytes() {
		return size_in_bytes;
	}

	public long getReservedInBytes() {
		return reserved_in_bytes;
	}

}
