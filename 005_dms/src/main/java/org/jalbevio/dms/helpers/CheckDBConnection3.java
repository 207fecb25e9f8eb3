package org.jalbevio.dms.helpers;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Watches the database URL (it carries user and password): a JDBC connection is opened every few
 * seconds, and OnDBConnectionValid or OnDBConnectionInvalid is called when the state changes.
 */
public class CheckDBConnection3 extends CheckConnectionThread {

	public CheckDBConnection3() {
		super("CheckDBConnection3");
	}

	public void setDbURL(String dbUrl) {
		setUrl(dbUrl);
	}

	public String getDbUrl() {
		return getUrl();
	}

	@Override
	void check(String url) throws Exception {
		try (Connection connection = DriverManager.getConnection(url)) {
		}
	}

	@Override
	void onValid() {
		OnDBConnectionValid();
	}

	@Override
	void onInvalid(Exception ex) {
		OnDBConnectionInvalid(ex);
	}

	/**
	 * Zum Überschreiben: die Verbindung ist (wieder) möglich.
	 */
	protected void OnDBConnectionValid() {
	}

	/**
	 * Zum Überschreiben: die Verbindung ist nicht (mehr) möglich.
	 */
	protected void OnDBConnectionInvalid(Exception ex) {
	}
}
