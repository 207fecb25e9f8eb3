package de.dalretra.os;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dalretra.os.documents.OsDocument;
import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.indexes.OsIndex;
import de.dalretra.os.indexes.OsIndexes;
import de.dalretra.os.rest.classes.Status;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * OpenSearch connection class
 *
 */
public class OsConnection implements Serializable {
	/**
	 * Only the URLs and settings are serialized; no open socket is held by this object.
	 */
	private static final long serialVersionUID = 1L;

	// Debug flag
	public boolean debug = false;

	// Connection
	private URL _u;

	// Connections
	private HashMap<String, URL> _connections = new HashMap<>();

	// Properties
	private String hostname;
	private int port;
	private String protocol;
	/**
	 * Used only as the connect timeout in getStatus and the bulk calls; no read timeout is set.
	 */
	private int timeOut = 10_000; // 10 seconds

	/**
	 * 
	 * Constructor
	 * 
	 * @param url
	 * @throws OsError
	 */
	public OsConnection(String url) throws OsError {
		try {
			_u = new URL(url);
			this.protocol = _u.getProtocol();
			// getPort returns -1 when the URL has no explicit port, and getStatus rejects that
			// value.
			this.port = _u.getPort();
			this.hostname = _u.getHost();
		} catch (Exception e) {
			// Fields not yet assigned when parsing failed appear as null or 0 in this message.
			throw new OsError("Could not connect to: " + this.protocol + "://" + this.hostname + ":" + this.port);
		}
	} // Constructor

	/**
	 * 
	 * Constructor
	 * 
	 * @param hostname
	 * @param port
	 * @param protocol
	 * @throws OsError
	 */
	public OsConnection(String hostname, int port, String protocol) throws OsError {
		this.hostname = hostname;
		this.port = port;
		// A null protocol falls back to plain http.
		if (protocol == null) {
			this.protocol = "http";
		} else {
			this.protocol = protocol;
		}

		try {
			_u = new URL(this.protocol + "://" + this.hostname + ":" + this.port);
		} catch (Exception e) {
			throw new OsError("Could not connect to: " + protocol + "://" + hostname + ":" + port);
		}
	} // Constructor

	/**
	 * 
	 * Get Connection URL
	 * 
	 * @return URL
	 */
	public URL getURL() {
		return _u;
	} // getURL

	/**
	 * 
	 * Get Indexes
	 * 
	 * @return List of all available indexes.
	 */
	public OsIndexes getIndexes() {
		return new OsIndexes(this);
	} // getIndexes

	/**
	 * Get the status of the server
	 * 
	 * @return the status, or null if the server did not answer with 200
	 * @throws OsError
	 */
	public Status getStatus() throws OsError {
		if (this.hostname != null && hostname.isEmpty() == false) {
			if (this.port == -1) {
				throw new OsError("Port had not been set");
			}
		} else {
			throw new OsError("Hostname had not been set");
		}

		try {
			HttpURLConnection connection;
			// getConnection returns null on a malformed path; the resulting exception is wrapped
			// in OsError below.
			connection = (HttpURLConnection) this.getConnection("/").openConnection();
			connection.setConnectTimeout(this.timeOut);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

			// Any other status yields null instead of an error, and test() reports that as "not
			// running".
			if (connection.getResponseCode() != 200) {
				connection.disconnect();
				return null;
			}

			JsonObject jsonObject;
			try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
				jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
			} finally {
				connection.disconnect();
			}

			Status status = new Gson().fromJson(jsonObject, Status.class);
			if(status == null) return null;
			
			return status;
		} catch (Exception e) {
			throw new OsError("Could not getStatus.\n" + e.toString());
		}
	} // getStatus

	/**
	 * Checks if the opensearch server is up and running
	 * 
	 * @return TRUE or FALSE
	 * @throws OsError
	 */
	public boolean test() throws OsError {
		// Never throws in practice: errors from getStatus are caught and mapped to false.
		boolean bRC = false;
		try {
			if (getStatus() == null) {
				return bRC;
			} else {
				bRC = true;
			}
		} catch (Exception e) {
			bRC = false;
		}
		return bRC;
	}

	/**
	 * Bulk Insert into Opensearch index.
	 * 
	 * @param index
	 * @param documents
	 * @param withRefresh wait until the index has been refreshed
	 */
	public void doBulkInsert(final OsIndex index, final OsDocuments documents, final boolean withRefresh) {
		// OpenSearch refuses a bulk request without a body.
		if (documents.isEmpty()) return;
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < documents.size(); i++) {
				OsDocument document = documents.get(i);
				// Gson quotes and escapes the id, so id 42 gives {"index":{"_id":"42"}}.
				sb.append("{\"index\":{\"_id\":" + new Gson().toJson(String.valueOf(document.getId())) + "}}")
						.append("\n");
				String toSend = new Gson().toJson(document.getFieldValues());
				// The bulk API reads newline-delimited JSON: one action line, then one source
				// line, each ending in "\n", including the last.
				sb.append(toSend).append("\n");
			}

			String bulkBody = sb.toString();
			if (this.debug) {
				System.out.println(bulkBody);
			}
			URL ux = null;
			if (withRefresh) {
				// wait_for makes the server answer only after the changes are visible to searches.
				ux = new URL(_u, "/" + index.getName() + "/_bulk?refresh=wait_for");
			} else {
				ux = new URL(_u, "/" + index.getName() + "/_bulk");
			}

			HttpURLConnection connection;
			connection = (HttpURLConnection) ux.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(this.timeOut);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			connection.setRequestProperty("Content-Length", "" + bulkBody.getBytes(StandardCharsets.UTF_8).length);
			try {
				OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
				writer.write(bulkBody);
				writer.flush();
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// Reading the response code makes the request complete; a non-2xx status is reported
			// as an exception.
			int responseCode = connection.getResponseCode();
			connection.disconnect();
			if (responseCode < 200 || responseCode >= 300) {
				throw new RuntimeException("Bulk insert failed with status " + responseCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not doBulkInsert.\n" + e.toString(), e);
		}
	} // doBulkInsert

	/**
	 * Bulk Delete from Opensearch index.
	 * 
	 * @param index
	 * @param documents
	 * @param withRefresh wait until the index has been refreshed
	 */
	public void doBulkDelete(final OsIndex index, final OsDocuments documents, final boolean withRefresh) {
		// OpenSearch refuses a bulk request without a body.
		if (documents.isEmpty()) return;
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < documents.size(); i++) {
				OsDocument document = documents.get(i);
				sb.append("{\"delete\":{\"_id\":" + new Gson().toJson(String.valueOf(document.getId())) + "}}")
						.append("\n");
			}
			String bulkBody = sb.toString();
			if (this.debug) {
				System.out.println(bulkBody);
			}
			URL ux = null;
			if (withRefresh) {
				ux = new URL(_u, "/" + index.getName() + "/_bulk?refresh=wait_for");
			} else {
				ux = new URL(_u, "/" + index.getName() + "/_bulk");
			}

			HttpURLConnection connection;
			connection = (HttpURLConnection) ux.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(this.timeOut);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			connection.setRequestProperty("Content-Length", "" + bulkBody.length());
			try {
				OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(bulkBody);
				writer.flush();
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// Reading the response code makes the request complete; status and message are
			// printed only in debug mode, and a non-2xx status is reported as an exception.
			int responseCode = connection.getResponseCode();
			if (this.debug) {
				System.out.println(responseCode);
			}
			if (this.debug) {
				System.out.println(connection.getResponseMessage());
			}

			connection.disconnect();
			if (responseCode < 200 || responseCode >= 300) {
				throw new RuntimeException("Bulk delete failed with status " + responseCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not doBulkDelete.\n" + e.toString(), e);
		}
	} // doBulkDelete

	/**
	 * Returns the cached URL for the given path relative to the base URL.
	 * 
	 * @param url
	 * @return the URL, or null if it could not be built
	 */
	public URL getConnection(String url) {
		try {
			// The cache is keyed by the exact path string, so "/" and "" are stored as separate
			// entries.
			if (_connections.containsKey(url)) {
				if (this.debug) {
					System.out.println("Connections Exists!");
				}
				return _connections.get(url);
			} else {
				if (this.debug) {
					System.out.println("Open new Connection!");
				}
				// A path that starts with "/" replaces any path in the base URL instead of
				// extending it.
				URL ux = new URL(_u, url);
				_connections.put(url, ux);
				return _connections.get(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	} // getConnection

	/**
	 * Set the Timeout for the connection in ms
	 * 
	 * @param timeOut
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	} // timeOut

	/**
	 * Get the Timeout of the connection
	 * 
	 * @return The timeout in ms
	 */
	public int getTimeOut() {
		return this.timeOut;
	} // getTimeOut

	/**
	 * Close the connection (destroy)
	 */
	public void close() {
		// After close, getURL returns null and any later request from this object fails.
		this._u = null;
		this._connections.clear();
	} // close

} // class OsConnection
