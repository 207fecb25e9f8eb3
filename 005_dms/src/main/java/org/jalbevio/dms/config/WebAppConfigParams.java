/*
 * Holds one set of database connection settings as a plain bean; nothing here checks or saves the
 * values.
 */
package org.jalbevio.dms.config;

import java.io.Serializable;

/**
 * Die DB-Verbindungsdaten einer Zeile der Tabelle DMSCONFIG. Eine configId von -1 heisst: noch nicht gespeichert.
 */
public class WebAppConfigParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _configId = -1;
	/**
	 * URL, user and password stay null until set and are kept exactly as given.
	 */
	private String _dbUrl;
	private String _dbUser;
	private String _dbPassword;

	public int getConfigId() {
		return _configId;
	}

	public void setConfigId(int configId) {
		_configId = configId;
	}

	public String getDBUrl() {
		return _dbUrl;
	}

	public void setDBUrl(String dbUrl) {
		_dbUrl = dbUrl;
	}

	public String getDBUser() {
		return _dbUser;
	}

	public void setDBUser(String dbUser) {
		_dbUser = dbUser;
	}

	public String getDBPassword() {
		return _dbPassword;
	}

	public void setDBPassword(String dbPassword) {
		_dbPassword = dbPassword;
	}
}
