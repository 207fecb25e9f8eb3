/*
 * Base for index data parsed from a stats entry: Gson fills the uuid and the primaries statistics
 * tree, and subclasses inherit both.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Index implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String uuid;
	private Primaries primaries;
	
	public String getUuid() {
		return uuid;
	}
	
	public Primaries getPrimaries() {
		return primaries;
	}

}
