package de.dalretra.os.fields;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dalretra.os.OsConnection;
import de.dalretra.os.OsError;
import de.dalretra.os.indexes.OsIndex;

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

/**
 * A list of fields where names are unique. Once any field is known to exist on the server, removal
 * is refused because mappings can't drop fields.
 */
public class OsFields implements List<OsField>, Serializable {

	/*
	 * Connection
	 */
	private final OsConnection _conn;

	/*
	 * Index
	 */
	private final OsIndex _index;

	/*
	 * Serialize
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * Boolean if fields already exist on the server. (Set by "refreshFields"-method)
	 */
	private boolean fieldExists = false;

	/*
	 * Linked list with OsField
	 */
	private List<OsField> elements;

	/*
	 * Constructor for OsFields without a connection. Creates an in-memory
	 * object that is not saved or synced with Opensearch.
	 */
	public OsFields() {
		_conn = null;
		_index = null;

		elements = new LinkedList<>();
	}

	/*
	 * Constructor Call refreshFields() from constructor
	 */
	public OsFields(OsConnection conn, OsIndex index) {
		_conn = conn;
		_index = index;

		elements = new LinkedList<>();
		refreshFields();
	}

	@Override
	public boolean add(OsField element) {
		// Matching is by name only, so a field with a known name but other settings is rejected
		// unchanged.
		if (this.indexOf(element) == -1) {
			// If element is a new - it can be added.
			elements.add(element);
			return true;
		} else {
			// If it is a duplicate - add return false. The value of the field will be
			// ignored.
			// The user has to update an existing field that has the same name.
			return false;
		}
	}

	@Override
	public void add(int index, OsField element) {
		// Not supported
	}

	@Override
	public boolean addAll(Collection<? extends OsField> elementsIn) {
		// Replaces the current contents instead of appending. Within the input, the first field of
		// a name wins, and true is returned even when some are dropped.
		elements = new LinkedList<>();

		for (OsField element : elementsIn) {
			this.add(element);
		}

		return true;
	}

	@Override
	public boolean contains(Object o) {
		if (indexOf(o) > -1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public OsField get(int index) {
		return elements.get(index);
	}

	/**
	 * Returns the first field with this name, or null if there is none. Every stored field needs a
	 * non-null name.
	 */
	public OsField get(String name) {
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i).getName().equals(name)) {
				return elements.get(i);
			}
		}

		return null;
	}

	@Override
	public int indexOf(Object o) {
		// Objects of any other type are never found.
		if (o instanceof OsField) { // Check if object o is of type OsField
			OsField temp = (OsField) o;
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).getName().equals(temp.getName())) {
					// Element exists
					return i;
				}
			}

			return -1;
		} else {
			return -1;
		}
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	public boolean remove(Object o) {
		int indexToRemove = indexOf(o);

		if (indexToRemove > -1) {
			// Element exists and can be deleted
			if (remove(indexToRemove) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An index out of range throws from get before the try. When fields exist on the server, null
	 * is returned and the element stays.
	 */
	@Override
	public OsField remove(int index) {
		// remove not possible if fields exist in Opensearch

		// Check the element that should be removed
		OsField elementToRemove = this.get(index);

		if (elementToRemove != null) {
			try {
				// Fields can't be removed - only by a reindex
				if (fieldExists == false) {
					elements.remove(index);
					return elementToRemove;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return elementToRemove;
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public int lastIndexOf(Object o) {
		// Not supported
		return -1;
	}

	@Override
	public ListIterator<OsField> listIterator() {
		// Not supported
		return null;
	}

	@Override
	public ListIterator<OsField> listIterator(int index) {
		// Not supported
		return null;
	}

	@Override
	public List<OsField> subList(int fromIndex, int toIndex) {
		// Returns a view onto the internal list. Changes made through it skip the name check and
		// the removal guard.
		return elements.subList(fromIndex, toIndex);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		// Not supported
		return false;
	}

	@Override
	public boolean addAll(int index, Collection<? extends OsField> element) {
		// Not supported
		return false;
	}

	@Override
	public void clear() {
		// Not supported
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		// Not supported
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		// Not supported
		return false;
	}

	@Override
	public OsField set(int index, OsField element) {
		// Not supported
		return null;
	}

	@Override
	public Object[] toArray() {
		// Not supported
		return null;
	}

	@Override
	public <T> T[] toArray(T[] a) {
		// Not supported
		return null;
	}

	@Override
	public Iterator<OsField> iterator() {
		// Removing through this iterator skips the removal guard.
		return elements.iterator();
	}

	/*
	 * Load the fields that already exist inside the index. Make a Call to the
	 * server "/my_index/_mapping"
	 */
	private void refreshFields() {
		try {
			URL url = new URL(_conn.getURL(), "/" + _index.getName() + "/_mapping");
			InputStreamReader reader = new InputStreamReader(url.openStream());
			JsonObject jsonMappings;
			try {
				jsonMappings = JsonParser.parseReader(reader).getAsJsonObject()
						.get(_index.getName()).getAsJsonObject().get("mappings").getAsJsonObject();
			} finally {
				reader.close();
			}
			if (jsonMappings == null) {
				return; // Field is not set at creation
			}

			// The list is cleared only after the response has been parsed. An earlier failure is
			// printed and the previous contents stay.
			elements = new LinkedList<>();

			// Expects {"idx":{"mappings":{"properties":{"title":{...}}}}}. Each value under
			// mappings must be an object, or the refresh stops with the list partly filled.
			for (Map.Entry<String, JsonElement> entryMapping : jsonMappings.entrySet()) {
				JsonObject jsonProperties = entryMapping.getValue().getAsJsonObject();

				for (Map.Entry<String, JsonElement> entryPropery : jsonProperties.entrySet()) {
					String fieldName = entryPropery.getKey();

					OsField fld = new Gson().fromJson(entryPropery.getValue(), OsField.class);
					fld.setName(fieldName);
					elements.add(fld);

					// Set only when at least one field was read, and never set back to false.
					fieldExists = true; // Field exists at the server
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Send all fields to opensearch as properties of the index mapping. Make a
	 * Call to the server "/my_index/_mapping".
	 */
	public void createFields() throws OsError {
		// With no fields, nothing is sent and no error is raised.
		if (elements == null || elements.size() == 0) {
			return; // No fields set by the user
		}

		try {
			if (_index == null || _index.getName() == null || _index.getName().isEmpty()) {
				throw new Exception("No index provided.");
			}

			// * Add fields

			JsonObject jsonFields = new JsonObject();
			// Builds {"properties":{"title":{"type":"text"}}}. Names are unique because add
			// rejects duplicates.
			for (int i = 0; i < elements.size(); i++) {
				JsonElement jsonField = new Gson().toJsonTree(elements.get(i));
				jsonFields.add(elements.get(i).getName(), jsonField);
			}

			JsonObject jsonProperties = new JsonObject();
			jsonProperties.add("properties", jsonFields);
			String jsonToSend = jsonProperties.toString();

			// Make a Call to the server "/my_index/_mapping"
			URL url = new URL(_conn.getURL(), "/" + _index.getName() + "/_mapping");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("PUT");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");

			// Get the length of the data that will be send
			if (jsonToSend != null)
				jsonToSend = jsonToSend.trim();
			if (jsonToSend.length() > 0)
				connection.setRequestProperty("Content-Length", "" + jsonToSend.length());

			// Send the data
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			writer.write(jsonToSend);
			writer.flush();
			writer.close();

			// Check if transfer was OK
			if (connection.getResponseCode() == 200) {
				// Reloading from the server sets fieldExists, so later removals are refused.
				refreshFields();
			} else {

				// Catch error messages from Opensearch.
				InputStreamReader errorReader = new InputStreamReader(connection.getErrorStream());
				JsonObject jsonErrorObject;
				try {
					jsonErrorObject = JsonParser.parseReader(errorReader)
							.getAsJsonObject().getAsJsonObject("error");
				} finally {
					errorReader.close();
				}
				de.dalretra.os.rest.classes.Error error = new Gson().fromJson(jsonErrorObject,
						de.dalretra.os.rest.classes.Error.class);
				throw new Exception(error.getType() + "|" + error.getReason());
			}
		} catch (Exception e) {
			// Every failure, including a missing index, surfaces as an OsError carrying only the
			// message.
			throw new OsError(e.getMessage());
		}
	}
}
