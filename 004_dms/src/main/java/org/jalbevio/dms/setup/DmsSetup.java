package org.jalbevio.dms.setup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Variables.Impl.OpenSearchVariablesImpl;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;

public class DmsSetup implements Serializable {
	private static final long serialVersionUID = 1L;
	private final static String className = DmsSetup.class.getSimpleName();
	
	// Konfigurationssql Datendatenbank
	private static final String properyCreateDataSQL = "org/jalbevio/dms/Config/create_dms_tables.sql";

	// Konfigurationssql Userdatenbank
	private static final String properyCreateUserSQL = "org/jalbevio/dms/Config/create_user_tables.sql";

	// Enum um zu definieren, welche Tabellen geprüft werden sollen
	public enum DMS_Tables {
		DATA(properyCreateDataSQL), USER(properyCreateUserSQL);
		
		private String pfadToLoad;
		
		DMS_Tables(String pfadToLoad) {
			this.pfadToLoad = pfadToLoad;
		}
		
		public String getPfad() {
			return this.pfadToLoad;
		}
	}
	
	// Timeout für Konfigurationsprüfungen
	private int timeout = 100;

	// regex Prüfung Datenbank
	private final String regexDB = "jdbc:(.+)://(.+)/(.+)";
	private final Pattern ptDB = Pattern.compile(regexDB);
	
	// regex Prüfung Opensearch
	private final String regexOS = "(.+)://(.+)";
	private final Pattern ptOS = Pattern.compile(regexOS);

	private DmsDatabase _database = new DmsDatabase();
	private List<DmsTable> _dataTables = new LinkedList<DmsTable>();
	private List<DmsTable> _userTables = new LinkedList<DmsTable>();
	private String _searchProtocol = "http";
	
	/**
	 * The lists are cleared in place, so lists already returned by getTables stay the same
	 * objects. _database is replaced, so earlier getDatabase results no longer follow later
	 * checks.
	 */
	public void reinit() {
		_database = new DmsDatabase();
		_dataTables.clear();
		_userTables.clear();
	}
	
	public String getLastMessage() {
		return _database.getLastMessage();
	}
	
	public DmsDatabase getDatabase() {
		return _database;
	}
	
	/**
	 * Prüft die JDBC-URL zur Datenbank. 
	 * Die FORMAT-PARAMETER werden per regex ausgewertet und entsprechend im DmsDatabase gespeichert.
	 * @param dbURL JDBC-DB Connectionstring
	 * @return true if successful
	 * @throws DmsException
	 */
	public boolean checkDBJDBC(String dbURL) throws DmsException {
		String method = "checkDBJDBC";
		
		if (null == dbURL || dbURL.isEmpty())
			throw new DmsException(1000, "E", className, method, "No URL provided.");
		
		Matcher mt = ptDB.matcher(dbURL);
		
		if (!mt.matches())
			throw new DmsException(1002, "E", className, method, "No valid PostgreSQL JDBC Url.");
			
		if (!mt.group(1).toLowerCase().equals("postgresql"))
			throw new DmsException(1000, "E", className, method, "Driver " + mt.group(1) + " not supported.", null, mt.group(1));

		String temp = mt.group(2);
		
		// A port after the colon replaces the default. A non-numeric port raises 1001.
		if (temp.contains(":")) {
			String[] tempArr = temp.split(":", -1);
			_database.setHost(tempArr[0]);
			
			try {
				_database.setPort(Integer.parseInt(tempArr[1]));
			} catch (Exception e) {
				throw new DmsException(1001, "E", className, method, "Port " + tempArr[1] + " not valid.", null, tempArr[1]);
			}
			
		} else {
			_database.setHost(mt.group(2));
			_database.setPort(5432);
		}
		
		_database.setDatabase(mt.group(3));
		_database.setLastMessage(_database.toString());
		
		return true;
	}
	
	/**
	 * Prüft die URL zu Opensearch. 
	 * Die FORMAT-PARAMETER werden per regex ausgewertet und entsprechend im DmsDatabase gespeichert.
	 * @param dbURL Opensearch-URL-Connectionstring
	 * @return true if successful
	 * @throws DmsException
	 */
	public boolean checkSearchJDBC(String dbURL) throws DmsException {
		String method = "checkSearchJDBC";

		if (null == dbURL || dbURL.isEmpty())
			throw new DmsException(1000, "E", className, method, "No URL provided.");

		Matcher mt = ptOS.matcher(dbURL);
		
		if (!mt.matches())
			throw new DmsException(1026, "E", className, "checkJDBC", "No valid OpenSearch JDBC Url.", null, dbURL);
			
		if (!mt.group(1).toLowerCase().equals("http") && !mt.group(1).toLowerCase().equals("https"))
			throw new DmsException(1024, "E", className, method, "Protocoll " + mt.group(1) + " not supported.", null, mt.group(1));
		_searchProtocol = mt.group(1).toLowerCase();

		String temp = mt.group(2);
		
		if (temp.contains(":")) {
			String[] tempArr = temp.split(":", -1);
			// This writes into the same _database as checkDBJDBC, so the last check that succeeds
			// decides the host and port used later.
			_database.setHost(tempArr[0]);
			
			try {
				_database.setPort(Integer.parseInt(tempArr[1]));
			} catch (Exception e) {
				throw new DmsException(1025, "E", className, "checkJDBC", "Port " + tempArr[1] + " not valid.", null, tempArr[1]);
			}
			
		} else {
			_database.setHost(mt.group(2));
			_database.setPort(9200);
		}
		
		_database.setLastMessage(_database.toString());
		
		return true;
	}
	
	/**
	 * Every value other than DATA selects the user tables.
	 */
	public List<DmsTable> getTables(DMS_Tables dmsTable) {
		if (dmsTable == DMS_Tables.DATA) 
			return _dataTables;
		
		return _userTables;
	}
	
	/**
	 * Prüft den Host, der im DmsDatabase gespeichert ist.
	 * @return boolean true bei success
	 * @throws DmsException
	 */
	public boolean checkHost() throws DmsException {
		return checkHost(_database.getHost());
	}
	
	/**
	 * Prüft den übergebenen Host auf Erreichbarkeit.
	 * @param host
	 * @return boolean true bei success
	 * @throws DmsException
	 */
	public boolean checkHost(String host) throws DmsException {
		String method = "checkHost";
		
		if (null == host) 
			throw new DmsException(1003, "E", className, method, "No host provided.");

		try {
			InetAddress inet = InetAddress.getByName(host);
			// timeout is in milliseconds and is also used for the socket connect.
			if (!inet.isReachable(timeout)) 
				throw new DmsException(1004, "E", className, method, host + " not reachable", null, host);
		} catch (DmsException e) {
			throw e;
		} catch (Exception e) {
			throw new DmsException(1005, "E", className, method, null, e);
		}

		return true;
	}
	
	/**
	 * Prüft Verbindung zum im DmsDatabase gespeicherten Server mit einer Socketverbindung.
	 * @return boolean true bei success
	 * @throws DmsException
	 */
	public boolean checkSocket() throws DmsException {
		return checkSocket(_database.getHost(), _database.getPort());		
	}
	
	/**
	 * Prüft Verbindung zum Datenbankserver auf Port mit einer Socketverbindung.
	 * @param host
	 * @param port
	 * @return boolean true bei success
	 * @throws DmsException
	 */
	public boolean checkSocket(String host, int port) throws DmsException {
		String method = "checkSocket";
		
		if (null == host) 
			throw new DmsException(1006, "E", className, method, "No host provided");
		
		// A port of -1 is treated as "no port set".
		if (-1 == port) 
			throw new DmsException(1007, "E", className, method, "No port provided");

		SocketAddress sockaddr = new InetSocketAddress(host, port);
		Socket socket = new Socket();
		
		try {
			// The socket is only opened and closed. Any failure, including a timeout, becomes
			// 1008.
			socket.connect(sockaddr, timeout);
			socket.close();
		} catch (Exception e) {
			throw new DmsException(1008, "E", className, method, "No server response with the given parameters");
		}

		return true;
	}
	
	/**
	 * Prüfung der DB-Verbindung durch Angabe Benutzer und Passwort. Es wird versucht eine Tabelle anzulegen, um
	 * entsprechende Rechte zu prüfen.
	 * @param username
	 * @param password
	 * @return boolean true bei success
	 * @throws DmsException
	 */
	public boolean checkDMSDBConnection(String username, String password) throws DmsException {
		String method = "checkDMSDBConnection";
		Connection _dbConn = null;

		// Verbindung aufbauen
		try {
			// connectTimeout=1 and ConnectionRetryCount=0 keep a failing connect short during
			// setup.
			String _dburl = "jdbc:postgresql://" 
	    			+ _database.getHost() + ":"
	    			+ _database.getPort() + "/"
	    			+ _database.getDatabase() + "?connectTimeout=1&ConnectionRetryCount=0";
			_dbConn = DriverManager.getConnection(_dburl, username, password);
		} catch (Exception e) {
			throw new DmsException(1009, "E", className, method, "DB Connection not possible", e);
		}
		
		// Temporaer Tabelle bereit stellen, um Rechtesystem zu prüfen
		try {
			// Creating and dropping a temp table checks that the user has the rights needed to
			// create tables.
			Statement stmt = _dbConn.createStatement();
			stmt.execute("CREATE TEMP TABLE dmstest(id serial)");
			stmt.execute("DROP TABLE dmstest");
		} catch (Exception e) {
			try { _dbConn.close(); } catch (SQLException ce) { }
			throw new DmsException(1010, "E", className, method, "Table creation not possible.", e);
		}
		
		// Benutzername und Passwort im DmsDatabase ablegen
		try {
			// The credentials are stored only after the connection and the table test have both
			// succeeded. Every later connection uses them.
			_database.setUsername(username);
			_database.setPassword(password);
			_dbConn.close();
		} catch (SQLException e) {
			throw new DmsException(1011, "E", className, method, null, e);
		}
		
		return true;
	}
	
	/**
	 * Liest die Tabellen aus dem SQL-Script und prüft, ob sie in der Datenbank vorhanden 
	 * sind. Fehlt eine Tabelle, wird eine DmsException geworfen.
	 * @param dmsTable
	 * @return boolean true bei Success
	 * @throws DmsException 
	 */
	public boolean checkTables(DMS_Tables dmsTable) throws DmsException {
		if (dmsTable == DMS_Tables.DATA)
			return checkTables(dmsTable, _dataTables);
		
		return checkTables(dmsTable, _userTables);
		
	}	
	
	/**
	 * The script is loaded and parsed again on every call, so the list always follows the current
	 * script.
	 */
	private boolean checkTables(DMS_Tables dmsTable, List<DmsTable> tables) throws DmsException {
		String method = "checkTables";
		String createScript;
		
		try {
			createScript = loadTableScript(dmsTable.getPfad());
			
			if (null == createScript)
				throw new DmsException(1012, "E", className, method, "Not able parsing script.", null, dmsTable);
	
			getTables(tables, createScript);
			
			// Ueberpruefung aller Tabellen, ob sie existieren und wie viele Datensaetze vorhanden sind
			int notexists = 0;
			if (!tables.isEmpty()) {
				// Every table is checked before anything is thrown, so all exists flags and row
				// counts are filled even when 1013 follows.
				for (int i=0; i<tables.size(); i++) {
					checkTableExists(tables.get(i));
					if (!tables.get(i).isExists()) notexists++;
				}
			}
			
			if (notexists > 0) {
				// Missing tables are reported with severity "I", not "E".
				throw new DmsException(1013, "I",className, method, "Not all of the tables exists"); 
			}
		} catch (DmsException e) {
			throw e;
		} catch (Exception e) {
			throw new DmsException(1014, "E", className, method, null, e);
		}
		
		return true;
	}

	/**
	 * A new connection is opened for each table with the stored credentials.
	 */
	private boolean checkTableExists(DmsTable table) throws Exception {
		boolean rc = false;
		
		// Verbindung aufbauen
		String _dburl = "jdbc:postgresql://" 
    			+ _database.getHost() + ":"
    			+ _database.getPort() + "/"
    			+ _database.getDatabase();
		Connection _dbConn = DriverManager.getConnection(_dburl, _database.getUsername(), _database.getPassword());
		
		try {
			String query = "select count(*) from " + table.getTableName();
			PreparedStatement ps = _dbConn.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				table.setNumberOfRows(rs.getInt(1));
			}
			
			table.setExists(true);
		} catch (Exception e) {
			// Any failure of the count query, not only a missing table, marks the table as not
			// existing.
			table.setExists(false);
		}
		
		_dbConn.close();
		
		return rc;
	}
	
	public boolean dropTables(DMS_Tables dmsTable) throws DmsException {
		try {
			return dmsTable == DMS_Tables.DATA ? dropTables(_dataTables) : dropTables(_userTables);
		} catch (Exception e) {
			throw new DmsException(1015, "E", className, "dropTables", null, e);
		}
	}
	
	/**
	 * Only tables marked for recreation are dropped.
	 */
	private boolean dropTables(List<DmsTable> tables) throws DmsException {
		try {
			for (int i=0; i<tables.size(); i++) 
				if (tables.get(i).getRecreate()) 
					dropTable(tables.get(i));
		} catch (Exception e) {
			throw new DmsException(1016, "E", className, "dropTables", null, e);
		}
		
		return true;
	}
	
	private boolean dropTable(DmsTable table) throws DmsException {
		boolean rc = false;
		
		try {
			// Verbindung aufbauen
			String _dburl = "jdbc:postgresql://" 
	    			+ _database.getHost() + ":"
	    			+ _database.getPort() + "/"
	    			+ _database.getDatabase();
			Connection _dbConn = DriverManager.getConnection(_dburl, _database.getUsername(), _database.getPassword());
			
			try {
				Statement stmt = _dbConn.createStatement();
				// The table is marked as not existing whether or not the drop succeeds.
				stmt.execute("DROP TABLE " + table.getTableName());
				table.setExists(false);
			} catch (Exception e) {
				table.setExists(false);
				rc = false;
			}
			
			_dbConn.close();
		} catch (Exception e) {
			throw new DmsException(1017, "E", className, "dropTable", null, e);
		}
		
		return rc;
	}
	
	public boolean createTables(DMS_Tables dmsTable) throws DmsException {
		try {
			return (dmsTable == DMS_Tables.DATA) ? createTables(_dataTables) : 	createTables(_userTables);
		} catch (Exception e) {
			throw new DmsException(1018, "E", className, "createTables", null, e);
		}
	}
	
	/**
	 * Legt die zum Anlegen markierten Tabellen nach dem SQL-Script an. Zum Neuanlegen markierte Tabellen
	 * werden vorher gelöscht.
	 * @param tables
	 * @return boolean true bei Erfolg
	 * @throws DmsException
	 */
	private boolean createTables(List<DmsTable> tables) throws DmsException {
		try {
			// The create flag takes precedence over recreate. A table marked for recreation is
			// created again only when it is marked as missing after the drop.
			for (int i=0; i<tables.size(); i++) {
				if (tables.get(i).getCreate()) 
					createTable(tables.get(i));

				else if (tables.get(i).getRecreate()) {
					dropTable(tables.get(i));
					if (!tables.get(i).isExists()) 
						createTable(tables.get(i));
				}
			}
		} catch (Exception e) {
			throw new DmsException(1019, "E", className, "createTables", null, e);
		}
		
		return true;
	}

	/**
	 * A failing CREATE statement does not throw. It marks the table as not existing and stores the
	 * driver message as last message. Only connection failures raise 1020.
	 */
	private boolean createTable(DmsTable table) throws DmsException {
		// Verbindung aufbauen
		String _dburl = "jdbc:postgresql://" 
    			+ _database.getHost() + ":"
    			+ _database.getPort() + "/"
    			+ _database.getDatabase();

		try {
			Connection _dbConn = DriverManager.getConnection(_dburl, _database.getUsername(), _database.getPassword());
			
			try {
				Statement stmt = _dbConn.createStatement();
				stmt.execute(table.getCreateScript());
				table.setExists(true);
			} catch (Exception e) {
				table.setExists(false);
				_database.setLastMessage(e.getLocalizedMessage());
			}
			
			_dbConn.close();
		} catch (Exception e) {
			throw new DmsException(1020, "E", className, "createTable", null, e);
		}
		
		return true;
	}
	
	/**
	 * Lädt ein SQL-Script aus dem Classpath
	 * @param propertyFile
	 * @return Inhalt des SQL-Scripts
	 * @throws DmsException
	 */
	private String loadTableScript(String propertyFile) throws DmsException {
		try {
			// The script is read through the context class loader as UTF-8, with lines joined by
			// "\n". A missing resource ends in 1021.
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		   InputStream in = classLoader.getResourceAsStream(propertyFile);
		   
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		
			String line;
			while((line=reader.readLine()) != null) 
				sb.append(line).append("\n");
		
		   in.close();
			return sb.toString();
			
		} catch (Exception e) {
			throw new DmsException(1021, "E", className, "loadTableScript", "Create Script could not be loaded.", e, propertyFile);
		}
	}
	
	/**
	 * Wertet ein SQL-Script aus und befüllt die Tabellenliste mit den CREATE TABLE-Anweisungen
	 * @param tables
	 * @param tableScript
	 * @return boolean true bei success
	 * @throws DmsException
	 */
	private boolean getTables(List<DmsTable> tables, String tableScript) throws DmsException {
		try {
			// Statements are cut at every ";". Only pieces that start with an uppercase "CREATE
			// TABLE" are kept, and all other statements in the script are ignored.
			String[] statements = tableScript.split(";");
			for (int i=0; i<statements.length; i++) {
				// Newlines are removed and whitespace runs collapse to one space, so the pattern
				// below can match a whole statement without DOTALL. For example, "CREATE TABLE foo
				// (\n  id int\n)" becomes "CREATE TABLE foo ( id int )".
				String temp = statements[i].replaceAll("\n", "").replaceAll("\\s{1,}", " ").trim();
				
				// Group 2 is lazy and stops at the first "(". For "CREATE TABLE foo ( id int )" it
				// holds "foo ", including the trailing space.
				Pattern pt = Pattern.compile("(CREATE)\\s{1,}TABLE\\s{1,}(.+?)\\(.+");
				
				Matcher mt = pt.matcher(temp);
				
				if (mt.matches()) {
					DmsTable table = new DmsTable(mt.group(2));
					table.setCreateScript(temp);

					// An entry equal to the new one under DmsTable.equals is replaced, so parsing
					// the script again on a later check does not add duplicates.
					int index = tables.indexOf(table);
					if (index>-1) 
						tables.set(index, table);
					else 
						tables.add(table);
				}
			}
		} catch (Exception e) {
			throw new DmsException(1022, "E", className, "getTables", "Not able parsing table script.", null, tableScript);
		}
		
		return true;
	}
	
	/*
	 *  Weitere Konfigurationen
	 */
	
	// opensearch
	
	/**
	 * Erstellt einen Index innerhalb von Opensearch zur Nutzung der Suchfunktion
	 * @param indexName
	 * @throws DmsException but also if index already created
	 */
	public void createOpenSearchIndex(String indexName) throws DmsException {
		
		try {
			// URL zusammenbauen
			String osURL = _searchProtocol+"://"+_database.getHost()+":"+_database.getPort();

			// Konfig zum Angleichen übergeben
			OpenSearchVariablesImpl osVariables = new OpenSearchVariablesImpl();
			osVariables.setIndexname(indexName);
			osVariables.setUrl(osURL);
			
			DmsProcessingMapper dmp = new DmsProcessingMapper();
			dmp.setOpensearchConfig(osVariables);
			
			// Übergabe 
			OpenSearchProcessing osp = new OpenSearchProcessing(dmp);
			
			// An existing index is reported as 1027 and left untouched. The index is created
			// before its fields, because the fields are added to it.
			if (osp.indexExists()) {
				throw new DmsException(1027, "E", className, "createOpenSearchIndex", "Index "+indexName + " exists", null, indexName);
			}
	
			// Indize anlegen
			osp.createIndex();
			
			// Dem Index Felder anlegen
			osp.createFields();
			
		} catch (DmsException e) {
			// DmsException is rethrown as is, so 1027 keeps its code and is not wrapped as 1028.
			throw e;
		} catch (Exception e) {
			throw new DmsException(1028, "E", className, "createOpenSearchIndex", "Not able creating index "+indexName, null, indexName);
		}
		
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
