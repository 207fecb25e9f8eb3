/*
 * Holds the error object of a failed REST reply. Gson fills the fields from keys of the same name,
 * and OsIndexes joins type and reason into its exception message.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Error implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String type;
	private String reason;
	private String index_uuid;
	private String index;

	public String getType() {
		return type;
	}

	public String getReason() {
		return reason;
	}

	public String getIndexUuid() {
		return index_uuid;
	}

	public String getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return "Error [type=" + type + ", reason=" + reason + ", index_uuid=" + index_uuid + ", index=" + index + "]";
	}	

}
