/*
 * Keeps the application's database connection settings (URL, user, password) in a single-table H2
 * store, through a JDBC connection taken from the servlet context attribute "connection". Every
 * public method first returns quietly when that connection is null or closed. Exists probes the
 * table and is used by the other methods to choose between create, drop, insert and update.
 * Failures are not thrown; they are passed to OnConfigError. Successful changes are passed to
 * OnConfigChanged. Both hooks do nothing unless a subclass overrides them.
 */
package org.jalbevio.dms.config;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;

public class WebAppConfig implements Serializable {
	private static final String _className = "WebAppConfig";
	
	
	private static final long serialVersionUID = 1L;

	public static enum ConfigState {
		CHANGED,
		CREATED,
		DROPPED
	}

	private static final String tableName = "DMSCONFIG";
	private static final String SQL_CREATE_CONFIG = "CREATE TABLE " + tableName + "(ID INT, DBURL VARCHAR, DBUSER VARCHAR, DBPASSWORD VARCHAR);";
	private static final String SQL_DROP_CONFIG = "DROP TABLE " + tableName + ";";
	private static final String SQL_READ_CONFIG = "SELECT * FROM " + tableName + ";";
	private static final String SQL_INSERT_CONFIG = "INSERT INTO " + tableName + "(ID, DBURL, DBUSER, DBPASSWORD) VALUES(?,?,?,?);";
	private static final String SQL_UPDATE_CONFIG = "UPDATE " + tableName + " SET DBURL=?, DBUSER=?, DBPASSWORD=? where id=?;";
	private Connection _h2conn;

	public WebAppConfig() {
		try {
			Class.forName("org.h2.Driver");
			_h2conn = (Connection)DmsWebApplication.get().getServletContext().getAttribute("connection");
			// With auto-commit on, each statement below is committed as soon as it runs, and no
			// explicit commit is made anywhere.
			_h2conn.setAutoCommit(true);
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "init", null, e);
			OnConfigError(dmsException);
		}
	}
	
	public void initConfig() {
		try {
			if(_h2conn == null 
					|| _h2conn.isClosed()) 			{
				return;
			}
			if(!Exists()) {
				Statement st = _h2conn.createStatement();
				try {
					st.execute(SQL_CREATE_CONFIG);
				} finally {
					st.close();
				}
			}
			// Reported as CREATED even when the table was already there, since the event fires
			// after the existence check either way.
			OnConfigChanged(ConfigState.CREATED, null);
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "initConfig", null, e);
			OnConfigError(dmsException);
		}
	}

	public void removeConfig() {
		try {
			if(_h2conn == null 
					|| _h2conn.isClosed()) 			{
				return;
			}
			if(Exists()) {
				Statement st = _h2conn.createStatement();
				try {
					st.execute(SQL_DROP_CONFIG);
				} finally {
					st.close();
				}
				OnConfigChanged(ConfigState.DROPPED, null);
			}
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "removeConfig", null, e);
			OnConfigError(dmsException);
		}
	}

	/**
	 * The table counts as present when a SELECT on it runs without error, so any failure, not just
	 * a missing table, yields false.
	 */
	public boolean Exists() {
		try {
			if(_h2conn == null 
					|| _h2conn.isClosed()) 			{
				return false;
			}
			Statement st = _h2conn.createStatement();
			try {
				st.execute(SQL_READ_CONFIG);
			} finally {
				st.close();
			}
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Stores freshly constructed params through setConfig, so the stored row takes whatever values
	 * a new WebAppConfigParams holds.
	 */
	public void initParams() {
		WebAppConfigParams params = new WebAppConfigParams();
		setConfig(params);
	}

	public void setConfig(WebAppConfigParams config) {
		if(config == null) {
			return;
		}
		PreparedStatement ps = null;
		try {
			if(_h2conn == null 
					|| _h2conn.isClosed()) 			{
				return;
			}
			// New params (id -1) take the id of a stored row, so that row is updated and no second
			// one is inserted. Still -1 (no row) or a missing table takes the insert path with the
			// id forced to 1. Otherwise the row with the config's id is updated.
			WebAppConfigParams stored = config.getConfigId() == -1 ? getConfig() : null;
			if(stored != null) {
				config.setConfigId(stored.getConfigId());
			}
			if(config.getConfigId() == -1
					|| !Exists()) {
				config.setConfigId(1);
				ps = _h2conn.prepareStatement(SQL_INSERT_CONFIG);
				ps.setInt(1, config.getConfigId());
				ps.setString(2, config.getDBUrl());
				ps.setString(3, config.getDBUser());
				ps.setString(4, config.getDBPassword());
				ps.execute();
			} else {
				ps = _h2conn.prepareStatement(SQL_UPDATE_CONFIG);
				ps.setString(1, config.getDBUrl());
				ps.setString(2, config.getDBUser());
				ps.setString(3, config.getDBPassword());
				ps.setInt(4, config.getConfigId());
				ps.execute();
			}
			OnConfigChanged(ConfigState.CHANGED, config);
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "setConfig", null, e);
			OnConfigError(dmsException);
		} finally {
			if(ps != null) {
				try {
					ps.close();
				} catch(Exception e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Reads only the first row, taking its columns by position in the order the CREATE statement
	 * declares them. Returns null when there is no connection, no table or an error. When the
	 * table is empty, the new params object is returned as constructed.
	 */
	public WebAppConfigParams getConfig() {
		try {
			WebAppConfigParams config = new WebAppConfigParams();
			if(_h2conn == null 
					|| _h2conn.isClosed()) 			{
				return null;
			}
			if(Exists()) {
				try {
					PreparedStatement ps = _h2conn.prepareStatement(SQL_READ_CONFIG);
					ResultSet rs = ps.executeQuery();
					if(rs.next()) {
						config.setConfigId(rs.getInt(1));
						config.setDBUrl(rs.getString(2));
						config.setDBUser(rs.getString(3));
						config.setDBPassword(rs.getString(4));
					}
					rs.close();
					ps.close();
				} catch(Exception e) {
					
					// Rethrown so the outer catch passes it to OnConfigError unchanged rather than
					// wrapping it again.
					throw new DmsException(1000, "E", _className, "getConfig", null, e);
				}
				
			} else {
				return null;
			}
			return config;			
		} catch(DmsException e) {
			OnConfigError(e);
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "getConfig", null, e);
			OnConfigError(dmsException);
		}
		return null;
	}

	/**
	 * Zum leichteren Überschreiben -> Nichts tun
	 * @param configState
	 * @param wacp
	 */
	protected void OnConfigChanged(ConfigState configState, WebAppConfigParams wacp) {
		
	}
	
	/**
	 * Receives every failure of this class, including connection setup in the constructor, which
	 * may run before any subclass fields are initialised.
	 */
	protected void OnConfigError(DmsException e) {
		
	}
}
