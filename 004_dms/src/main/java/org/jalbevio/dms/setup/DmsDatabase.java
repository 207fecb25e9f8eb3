package org.jalbevio.dms.setup;

import java.io.Serializable;

/**
 * Connection parameters collected by DmsSetup while checking the configuration. A port of -1
 * means that no port has been set yet.
 */
public class DmsDatabase implements Serializable {
	private static final long serialVersionUID = 1L;

	private String host;
	private int port = -1;
	private String database;
	private String username;
	private String password;
	private String lastMessage;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	/**
	 * Host, port and database; the credentials are left out because the text is shown as last
	 * message.
	 */
	@Override
	public String toString() {
		return "Host: " + host + " Port: " + port + " Database: " + database;
	}
}
