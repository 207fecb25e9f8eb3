package de.dalretra.os.rest.classes;

import java.io.Serializable;

/**
 * Segment counters under an index's primaries; sizes are in bytes. The timestamp is -1 until an
 * auto-generated id has been indexed.
 */
public class Segments implements Serializable {

	private static final long serialVersionUID = 1L;
	private long count;
	private long memory_in_bytes;
	private long index_writer_memory_in_bytes;
	private long version_map_memory_in_bytes;
	private long fixed_bit_set_memory_in_bytes;
	private long max_unsafe_auto_id_timestamp;

	public long getCount() {
		return count;
	}

	public long getMemoryInBytes() {
		return memory_in_bytes;
	}

	public long getIndexWriterMemoryInBytes() {
		return index_writer_memory_in_bytes;
	}

	public long getVersionMapMemoryInBytes() {
		return version_map_memory_in_bytes;
	}

	public long getFixedBitSetMemoryInBytes() {
		return fixed_bit_set_memory_in_bytes;
	}

	public long getMaxUnsafeAutoIdTimestamp() {
		return max_unsafe_auto_id_timestamp;
	}

}
