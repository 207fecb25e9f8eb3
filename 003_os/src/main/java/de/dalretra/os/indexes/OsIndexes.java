/*
 * Keeps a local snapshot of the indices a cluster's REST API reports, reached through the base URL
 * of an OsConnection, and exposes it through the List interface. The snapshot is loaded from the
 * _stats endpoint plus one _settings request per index. This happens on construction and again
 * after each successful create or delete. add creates an index by name with a PUT and remove
 * deletes one with a DELETE; server failures are printed and reported as false or null. Lookups by
 * position or name read only the cached snapshot, so it can lag behind the server between
 * refreshes.
 */
package de.dalretra.os.indexes;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dalretra.os.OsConnection;
import de.dalretra.os.OsError;
import de.dalretra.os.rest.classes.Error;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class OsIndexes implements List<OsIndex>, Serializable {

	/**
	 * Supplies the base URL that every request is resolved against; it is fixed for the lifetime
	 * of the list.
	 */
	private final OsConnection _conn;
	private static final long serialVersionUID = 1L;
	/**
	 * Cached snapshot of the server's indices. refreshIndexList replaces the whole list rather
	 * than editing it, so references taken earlier keep the old snapshot.
	 */
	private List<OsIndex> elements = new LinkedList<OsIndex>();
	
	/**
	 * Loads the snapshot at once, so building an instance makes network requests before returning;
	 * a failed load is only printed and leaves the list empty.
	 */
	public OsIndexes(OsConnection conn) {
		this._conn = conn;
		refreshIndexList();
	}
	
	/**
	 * Creates the index on the server unless one with the same name is already in the cached
	 * snapshot. Returns true only when the PUT succeeded; it returns false for a known name or for
	 * a server error, whose stack trace is printed.
	 */
	@Override
	public boolean add(OsIndex e) {
		// Make sure it doesn't exist
		if (indexOf(e) == -1) {
			try {
				createIndex(e);
			} catch (OsError e1) {
				e1.printStackTrace();
				return false;
			}
			return true;
		}
		
		// Index already exists
		return false;
	}

	@Override
	public void add(int index, OsIndex element) {
	}

	@Override
	public boolean addAll(Collection<? extends OsIndex> indexes) {
		// Reloads first so the duplicate check in add sees the server's current indices rather
		// than a stale snapshot; the result is true whatever each add returned.
		refreshIndexList();
		for (OsIndex index: indexes) {
			add(index);
		}
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends OsIndex> indexes) {
		return false;
	}

	@Override
	public void clear() {
	}

	@Override
	public boolean contains(Object o) {
		// Matches by name through indexOf, so both an OsIndex and a plain String name are
		// accepted.
		if (indexOf(o) > -1) return true;
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> o) {
		return false;
	}

	@Override
	public OsIndex get(int index) {
		return elements.get(index);
	}
	
	/**
	 * Linear scan of the snapshot by exact, case-sensitive name; returns null when no entry
	 * matches.
	 */
	public OsIndex get(String name) {
		for (OsIndex ix : elements) {
			if (ix.getName().equals(name)) return ix;
		}
		
		return null;
	}

	/**
	 * Gives the position of the first snapshot entry whose name equals the given index's name or
	 * the given string. Any other type, or an OsIndex whose name is null, gives -1.
	 */
	@Override
	public int indexOf(Object o) {
		/*
		 * Index as object
		 */
		if (o instanceof OsIndex) {
			OsIndex temp = (OsIndex)o;
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).getName().equals(temp.getName())) return i;
			}
			return -1;
		}
		
		/*
		 * Index as string
		 */
		if (o instanceof String) {
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).getName().equals(o)) return i;
			}
			return -1;
		}
		
		/*
		 * Unknown Object!
		 */
		return -1;
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	public Iterator<OsIndex> iterator() {
		return null;
	}

	@Override
	public int lastIndexOf(Object o) {
		return -1;
	}

	@Override
	public ListIterator<OsIndex> listIterator() {
		return null;
	}

	@Override
	public ListIterator<OsIndex> listIterator(int index) {
		return null;
	}

	/**
	 * Resolves a name or OsIndex to its position and deletes that index; returns false if the name
	 * is not cached or the delete failed.
	 */
	@Override
	public boolean remove(Object o) {
		int indexToRemove = indexOf(o);
		if (indexToRemove > -1) {
			if (remove(indexToRemove) != null) return true;
		}
		return false;
	}

	@Override
	public OsIndex remove(int index) {
		// LinkedList.get throws IndexOutOfBoundsException for a position outside the snapshot,
		// before any request is sent.
		OsIndex toRemove = get(index);
		if (toRemove != null) {
			try {
				// On success the snapshot is reloaded, so the positions of the remaining entries
				// may shift; the returned object is the entry as it was before deletion.
				removeIndex(toRemove);
			} catch (OsError e) {
				e.printStackTrace();
				return null;
			}
		}
		return toRemove;
	}

	@Override
	public boolean removeAll(Collection<?> o) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> o) {
		return false;
	}

	@Override
	public OsIndex set(int index, OsIndex element) {
		return null;
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public List<OsIndex> subList(int fromIndex, int toIndex) {
		// Returns a view of the current snapshot list; a later refresh swaps in a new list, so the
		// view keeps showing the old entries.
		return elements.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return null;
	}

	@SuppressWarnings("hiding")
	@Override
	public <T> T[] toArray(T[] a) {
		return null;
	}
	
	/**
	 * Rebuilds the snapshot. One GET of _stats lists every index with its statistics, then one GET
	 * of each index's _settings adds shard count, replica count and creation date, so n indices
	 * cost n + 1 requests.
	 */
	private void refreshIndexList() {
		try {
			// A relative reference, so _stats is resolved against the directory of the base URL,
			// while the per-index paths below start with a slash and replace the base path
			// entirely.
			URL url = new URL(_conn.getURL(), "_stats");
	
			JsonObject jsonRootObject;
			try (InputStreamReader reader = new InputStreamReader(url.openStream())) {
				jsonRootObject = JsonParser.parseReader(reader).getAsJsonObject();
			}
			JsonElement elementIndices = jsonRootObject.get("indices");
			JsonObject jsonIndices = elementIndices.getAsJsonObject();
			if (jsonIndices == null) return;
		
			// Replaced only after the stats parsed, so a failed stats read keeps the previous
			// snapshot. An exception in the loop outside the settings block ends the loop and
			// leaves the entries added so far.
			elements = new LinkedList<OsIndex>();
			for (Map.Entry<String, JsonElement> entry : jsonIndices.entrySet()) {
				String indexName = entry.getKey();
				
				/*
				 * Deserialize our index from stats
				 */
				OsIndex index = new Gson().fromJson(entry.getValue(), OsIndex.class);
				// The name is transient, so Gson never reads it from JSON; it comes from the key
				// of the indices map.
				index.setName(indexName);
				
				/*
				 * Deserialize additional info from index settings
				 */
				try {
					URL settingsUrl = new URL(_conn.getURL(), "/" + indexName + "/_settings");
					JsonObject additionalIndexInfos;
					try (InputStreamReader reader = new InputStreamReader(settingsUrl.openStream())) {
						additionalIndexInfos = JsonParser.parseReader(reader).getAsJsonObject()
							.getAsJsonObject(indexName)
							.getAsJsonObject("settings")
							.getAsJsonObject("index");
					}
					// getAsInt and getAsLong also accept numbers sent as JSON strings; the long
					// creation date goes through setCreationDate(Long) into a Date of those
					// milliseconds.
					index.getSettings().setNumberOfReplicas(additionalIndexInfos.getAsJsonPrimitive("number_of_replicas").getAsInt());
					index.getSettings().setNumberOfShards(additionalIndexInfos.getAsJsonPrimitive("number_of_shards").getAsInt());
					index.setCreationDate(additionalIndexInfos.getAsJsonPrimitive("creation_date").getAsLong());					
				} catch (Exception e) {
					// A failing settings request only skips these three values; the index is still
					// added below with its stats.
					e.printStackTrace();
				}				
				
				/*
				 * Woohoo we finished this index
				 */
				elements.add(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a PUT to the index name with the index serialized as JSON; the transient name is left
	 * out of the body and travels only in the path. Any failure, including a non-200 reply,
	 * surfaces as an OsError carrying the message.
	 */
	private OsIndex createIndex(OsIndex index) throws OsError {
		if (index.getName() != null && !index.getName().isEmpty()) {
			try {
				// Convert object to json
				String jsonToSend = new Gson().toJson(index);
				
				// Create and set HTTP connection
				URL url = new URL(_conn.getURL(), "/" + index.getName());
				HttpURLConnection connection;
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("PUT");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(true);
				connection.setRequestProperty("Content-Type", "application/json");

				// Set size of this upload
				if (jsonToSend != null) jsonToSend = jsonToSend.trim();
				if (jsonToSend.length() > 0) {
					connection.setRequestProperty("Content-Length", "" + jsonToSend.length());
				}
				
				// Send request
				try {
					try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream())) {
						writer.write(jsonToSend);
						writer.flush();
					}

					// read response if any error happened
					if (connection.getResponseCode() != 200) {
						// A non-200 reply carries an error object whose type and reason are joined
						// with a pipe: type T and reason R give the OsError message T|R.
						JsonObject jsonObject;
						try (InputStreamReader reader = new InputStreamReader(connection.getErrorStream())) {
							jsonObject = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("error");
						}
						Error error = new Gson().fromJson(jsonObject, Error.class);
						throw new Exception(error.getType() + "|" + error.getReason());
					}
				} finally {
					// Disconnects before the refresh below, which opens connections of its own.
					connection.disconnect();
				}

				// Return new index
				refreshIndexList();
				// Returns the entry from the reloaded snapshot, or null if the server does not
				// list the new index yet.
				return get(index.getName());
			} catch (Exception e) {
				throw new OsError(e.getMessage());
			}
		}		
		
		// Reached for a null or empty name, without any request being made.
		throw new OsError("Name not set");
	}
	
	/**
	 * Sends a DELETE for the index name with no body and reloads the snapshot on a 200 reply;
	 * other replies become an OsError with the type|reason message, as in createIndex.
	 */
	private void removeIndex(OsIndex index) throws OsError {
		if (index != null && index.getName() != null && !index.getName().isEmpty()) {
			try {
				// Create and set HTTP connection
				URL url = new URL(_conn.getURL(), "/" + index.getName());
				HttpURLConnection connection;
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("DELETE");
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type", "application/json");
				
				// read response if any error happened
				try {
					if (connection.getResponseCode() != 200) {
						JsonObject jsonObject;
						try (InputStreamReader reader = new InputStreamReader(connection.getErrorStream())) {
							jsonObject = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("error");
						}
						Error error = new Gson().fromJson(jsonObject, Error.class);
						throw new Exception(error.getType() + "|" + error.getReason());
					}
				} finally {
					connection.disconnect();
				}

				// Return
				refreshIndexList();
				return;
			} catch (Exception e) {
				throw new OsError(e.getMessage());
			}
		}		
		
		// Reached for a null index or a null or empty name, without any request.
		throw new OsError("Name not set");
	}

}
