package org.jalbevio.dms.helpers;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;

/**
 * Watches the OpenSearch URL: every few seconds it sends a GET and calls OnEsConnectionValid (HTTP
 * 200) or OnEsConnectionInvalid when the state changes. A new URL (set again even if equal) counts
 * as a change. An empty URL is not checked. The application of the creating thread is bound to
 * this thread, so the callbacks can reach Application.get(). Ends when interrupted.
 */
public class CheckESConnection3 extends Thread {
	private static final long CHECK_INTERVAL_MS = 5000;
	private static final int TIMEOUT_MS = 5000;

	private final Application _application;
	private final Object _lock = new Object();
	private volatile String _esUrl = "";
	private int _urlVersion;

	public CheckESConnection3() {
		super("CheckESConnection3");
		setDaemon(true);
		_application = Application.exists() ? Application.get() : null;
	}

	public void setEsURL(String esUrl) {
		synchronized (_lock) {
			_esUrl = esUrl == null ? "" : esUrl;
			_urlVersion++;
			_lock.notifyAll();
		}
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
				url = _esUrl;
			}
			if (version != checkedVersion) {
				valid = null;
				checkedVersion = version;
			}
			if (!url.isEmpty()) {
				Exception failure = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					int code = connection.getResponseCode();
					connection.disconnect();
					if (code != HttpURLConnection.HTTP_OK) {
						failure = new Exception("GET " + url + " returned HTTP " + code);
					}
				} catch (Exception e) {
					failure = e;
				}
				try {
					if (failure == null && !Boolean.TRUE.equals(valid)) {
						valid = Boolean.TRUE;
						OnEsConnectionValid();
					} else if (failure != null && !Boolean.FALSE.equals(valid)) {
						valid = Boolean.FALSE;
						OnEsConnectionInvalid(failure);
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
	 * Zum Überschreiben: OpenSearch ist (wieder) erreichbar.
	 */
	protected void OnEsConnectionValid() {
	}

	/**
	 * Reports the failure through the application's message handler, once one exists.
	 */
	protected void OnEsConnectionInvalid(Exception ex) {
		if (DmsWebApplication.getApplication().getMessageHandler() != null) {
			DmsException dmsException = new DmsException(1000, "E", "CheckESConnection3", "OnEsConnectionInvalid", null, ex);
			DmsWebApplication.getApplication().getMessageHandler().createMessage(dmsException, null);
		}
	}
}
