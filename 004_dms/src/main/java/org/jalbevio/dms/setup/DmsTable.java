package org.jalbevio.dms.setup;

import java.io.Serializable;

/**
 * A table of one of the setup SQL scripts: its name and CREATE statement, whether it exists and
 * how many rows it holds, and the create/recreate marks DmsSetup acts on. Two tables are equal
 * when their names are equal.
 */
public class DmsTable implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tableName;
	private String createScript;
	private int numberOfRows;
	private boolean exists;
	private boolean create;
	private boolean recreate;

	public DmsTable(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getCreateScript() {
		return createScript;
	}

	public void setCreateScript(String createScript) {
		this.createScript = createScript;
	}

	public int getNumberOfRows() {
		return numberOfRows;
	}

	public void setNumberOfRows(int numberOfRows) {
		this.numberOfRows = numberOfRows;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean getCreate() {
		return create;
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public boolean getRecreate() {
		return recreate;
	}

	public void setRecreate(boolean recreate) {
		this.recreate = recreate;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof DmsTable))
			return false;
		DmsTable other = (DmsTable) obj;
		return tableName == null ? other.tableName == null : tableName.equals(other.tableName);
	}

	@Override
	public int hashCode() {
		return tableName == null ? 0 : tableName.hashCode();
	}
}
