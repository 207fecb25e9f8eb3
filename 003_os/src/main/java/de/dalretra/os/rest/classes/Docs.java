package de.dalretra.os.rest.classes;

import java.io.Serializable;

/**
 * Document counts under an index's primaries, filled by Gson from the _stats response.
 */
public class Docs implements Serializable {

	private static final long serialVersionUID = 1L;
	private long count;
	private long deleted;

	public long getCount() {
		return count;
	}

	public long getDeleted() {
		return deleted;
	}

}
