package org.jalbevio.dms.helpers;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;

/**
 * Watches the database URL: every few seconds it opens a JDBC connection and calls
 * OnDBConnectionValid or OnDBConnectionInvalid when the state changes. A new URL (set again even
 * if equal) counts as a change, so the next check reports its state. An empty URL is not checked.
 * The application of the creating thread is bound to this thread, so the callbacks can reach
 * Application.get(). Ends when interrupted.
 */
public class CheckDBConnection3 extends Thread {
	private static final long CHECK_INTERVAL_MS = 5000;

	private final Application _application;
	private final Object _lock = new Object();
	private volatile String _dbUrl = "";
	private int _urlVersion;

	public CheckDBConnection3() {
		super("CheckDBConnection3");
		setDaemon(true);
		_application = Application.exists() ? Application.get() : null;
	}

	public void setDbURL(String dbUrl) {
		synchronized (_lock) {
			_dbUrl = dbUrl == null ? "" : dbUrl;
			_urlVersion++;
			_lock.notifyAll();
		}
	}

	public String getDbUrl() {
		return _dbUrl;
	}

	@Override
	public void run() {
		if (_application != null) {
			ThreadContext.setApplication(_application);
		}
		Boolean valid = null;
		int checkedVersion = -1;
		while (!isInterrupted()) {
			int version;
			String url;
			synchronized (_lock) {
				version = _urlVersion;
				url = _dbUrl;
			}
			if (version != checkedVersion) {
				valid = null;
				checkedVersion = version;
			}
			if (!url.isEmpty()) {
				Exception failure = null;
				try (Connection connection = DriverManager.getConnection(url)) {
				} catch (Exception e) {
					failure = e;
				}
				try {
					if (failure == null && !Boolean.TRUE.equals(valid)) {
						valid = Boolean.TRUE;
						OnDBConnectionValid();
					} else if (failure != null && !Boolean.FALSE.equals(valid)) {
						valid = Boolean.FALSE;
						OnDBConnectionInvalid(failure);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				synchronized (_lock) {
					if (version == _urlVersion) {
						_lock.wait(CHECK_INTERVAL_MS);
					}
				}
			} catch (InterruptedException e) {
				break;
			}
		}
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
