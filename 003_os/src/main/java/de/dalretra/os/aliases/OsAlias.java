/*
 * Holds one alias entry: the alias name, its target index and three optional flags. OsAliases
 * fills it from the server's alias listing with Gson and then sets the name and index itself. It
 * also serializes the whole object as the body of an add action.
 */
package de.dalretra.os.aliases;

import java.io.Serializable;

public class OsAlias implements Serializable {
	private static final long serialVersionUID = 1L;

	private String alias;
	private String index;
	/**
	 * Field names are the JSON keys, since Gson maps by field name here. Renaming one changes the
	 * request body and what is read back. Null flags are left out by Gson's default settings.
	 */
	private Boolean is_write_index;
	private Boolean must_exist;
	private Boolean is_hidden;

	public OsAlias(final String alias, final String index) {
		this.alias = alias;
		this.index = index;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public Boolean getIsWriteIndex() {
		return is_write_index;
	}

	public void setIsWriteIndex(Boolean is_write_index) {
		this.is_write_index = is_write_index;
	}

	public Boolean getMustExist() {
		return must_exist;
	}

	public void setMustExist(Boolean must_exist) {
		this.must_exist = must_exist;
	}

	public Boolean getIsHidden() {
		return is_hidden;
	}

	public void setIsHidden(Boolean is_hidden) {
		this.is_hidden = is_hidden;
	}

	@Override
	public String toString() {
		return "Alias [alias=" + alias + ", index=" + index + ", is_write_index=" + is_write_index + ", must_exist="
				+ must_exist + ", is_hidden=" + is_hidden + "]";
	}
}
