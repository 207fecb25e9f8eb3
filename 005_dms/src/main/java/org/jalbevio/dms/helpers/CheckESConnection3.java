package org.jalbevio.dms.helpers;

import java.net.HttpURLConnection;
import java.net.URL;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;

/**
 * Watches the OpenSearch URL: a GET is sent every few seconds, and OnEsConnectionValid (HTTP 200)
 * or OnEsConnectionInvalid is called when the state changes.
 */
public class CheckESConnection3 extends CheckConnectionThread {
	private static final int TIMEOUT_MS = 5000;

	public CheckESConnection3() {
		super("CheckESConnection3");
	}

	public void setEsURL(String esUrl) {
		setUrl(esUrl);
	}

	@Override
	void check(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		int code = connection.getResponseCode();
		connection.disconnect();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new Exception("GET " + url + " returned HTTP " + code);
		}
	}

	@Override
	void onValid() {
		OnEsConnectionValid();
	}

	@Override
	void onInvalid(Exception ex) {
		OnEsConnectionInvalid(ex);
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
