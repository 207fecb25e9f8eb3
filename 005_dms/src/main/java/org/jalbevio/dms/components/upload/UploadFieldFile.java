package org.jalbevio.dms.components.upload;

import java.io.Serializable;

/**
 * A file the user picked or dropped on an UploadField, as the browser reports it before upload.
 */
public class UploadFieldFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final long size;
	private final String type;

	public UploadFieldFile(String name, long size, String type) {
		this.name = name;
		this.size = size;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getType() {
		return type;
	}
}
