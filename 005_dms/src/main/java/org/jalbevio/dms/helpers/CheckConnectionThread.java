package org.jalbevio.dms.helpers;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;

/**
 * The watch loop of CheckDBConnection3 and CheckESConnection3: every few seconds it checks the URL
 * and calls onValid or onInvalid when the state changes. A new URL (set again even if equal)
 * counts as a change, so the next check reports its state. An empty URL is not checked. The
 * application of the creating thread is bound to this thread, so the callbacks can reach
 * Application.get(). Ends when interrupted.
 */
abstract class CheckConnectionThread extends Thread {
	private static final long CHECK_INTERVAL_MS = 5000;

	private final Application _application;
	private final Object _lock = new Object();
	private volatile String _url = "";
	private int _urlVersion;

	CheckConnectionThread(String name) {
		super(name);
		setDaemon(true);
		_application = Application.exists() ? Application.get() : null;
	}

	void setUrl(String url) {
		synchronized (_lock) {
			_url = url == null ? "" : url;
			_urlVersion++;
			_lock.notifyAll();
		}
	}

	String getUrl() {
		return _url;
	}

	/** Throws when the URL cannot be reached. */
	abstract void check(String url) throws Exception;

	abstract void onValid();

	abstract void onInvalid(Exception ex);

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
				url = _url;
			}
			if (version != checkedVersion) {
				valid = null;
				checkedVersion = version;
			}
			if (!url.isEmpty()) {
				Exception failure = null;
				try {
					check(url);
				} catch (Exception e) {
					failure = e;
				}
				try {
					if (failure == null && !Boolean.TRUE.equals(valid)) {
						valid = Boolean.TRUE;
						onValid();
					} else if (failure != null && !Boolean.FALSE.equals(valid)) {
						valid = Boolean.FALSE;
						onInvalid(failure);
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
}
