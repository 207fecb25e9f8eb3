/*
 * Keeps a local mirror of the server's aliases behind the List interface. The constructor loads it
 * from GET /_aliases. Adding posts an add action and removing posts a remove action to POST
 * /_aliases. After each successful call the mirror is reloaded from the server, so elements shows
 * server state rather than local edits. Two entries count as equal when both alias name and index
 * match. Failures are printed and turned into false or null returns rather than thrown.
 */
package de.dalretra.os.aliases;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dalretra.os.OsConnection;
import de.dalretra.os.OsError;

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
 * List of the aliases on the server; adding and removing changes them on the server.
 */
public class OsAliases implements List<OsAlias>, Serializable {
	/**
	 * Supplies the base URL that every request is resolved against.
	 */
	private final OsConnection _conn;
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced as a whole by refreshAlias; its order follows the server's JSON.
	 */
	private List<OsAlias> elements = new LinkedList<>();

	public OsAliases(final OsConnection conn) {
		this._conn = conn;
		// Loads right away; if the request fails, the error is printed and the list stays empty.
		refreshAlias();
	}

	@Override
	public boolean add(OsAlias alias) {
		// A duplicate is the same alias and index pair. A missing name, a server error or a failed
		// connection throws from createAlias and gives false.
		if (this.indexOf(alias) == -1) {
			try {
				// createAlias reloads elements, so the new alias shows up only if the server then
				// lists it.
				createAlias(alias);
				return true;
			} catch (OsError e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public void add(int index, OsAlias alias) {
	}

	@Override
	public boolean addAll(Collection<? extends OsAlias> aliases) {
		// Because elements is emptied first, add finds no earlier aliases until a successful
		// createAlias reloads the list. The result is true whatever each add returns.
		this.elements = new LinkedList<>();
		for (OsAlias alias : aliases) {
			this.add(alias);
		}
		refreshAlias();

		return true;
	}

	@Override
	public boolean contains(Object o) {
		if (this.indexOf(o) > -1) {
			return true;
		}

		return false;
	}

	@Override
	public OsAlias get(int index) {
		return this.elements.get(index);
	}

	/**
	 * Matches by name alone. If an alias points at several indexes, the first one in list order is
	 * returned; no match gives null.
	 */
	public OsAlias get(String aliasname) {
		for (int i = 0; i < this.elements.size(); i++) {
			if (this.elements.get(i).getAlias().equals(aliasname)) {
				return this.elements.get(i);
			}
		}

		return null;
	}

	/**
	 * Compares alias name and index, not identity; anything that is not an OsAlias gives -1.
	 */
	@Override
	public int indexOf(Object o) {
		if (o instanceof OsAlias) {
			OsAlias temp = (OsAlias) o;

			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).getAlias().equals(temp.getAlias())
						&& elements.get(i).getIndex().equals(temp.getIndex())) {
					return i;
				}
			}
			return -1;
		}

		return -1;
	}

	@Override
	public boolean isEmpty() {
		return this.elements.isEmpty();
	}

	@Override
	public boolean remove(Object o) {
		int indexToRemove = this.indexOf(o);
		if (indexToRemove > -1) {
			// remove(int) returns null when the server call fails or the pair is still listed, so
			// that case gives false.
			if (this.remove(indexToRemove) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public OsAlias remove(int index) {
		// An out-of-range index throws from the underlying list before any request is sent.
		OsAlias aliasToRemove = this.get(index);
		if (aliasToRemove != null) {
			// remove alias on the server
			try {
				this.removeAlias(aliasToRemove);
				// removeAlias has just reloaded elements, so a pair still present means the server
				// kept it.
				if (this.indexOf(aliasToRemove) > -1) {
					return null;
				}
				this.elements.remove(aliasToRemove);
			} catch (OsError e) {
				e.printStackTrace();
				return null;
			}
		}

		return aliasToRemove;
	}

	@Override
	public int size() {
		return this.elements.size();
	}

	@Override
	public List<OsAlias> subList(int fromIndex, int toIndex) {
		// A view of the current list only; a later refresh swaps in a new list, which this view
		// does not follow.
		return this.elements.subList(fromIndex, toIndex);
	}

	public List<OsAlias> getAliasesByIndex(final String indexName) {
		// A new list with every alias whose index name matches exactly; it is empty when none
		// match.
		List<OsAlias> lstRC = new LinkedList<>();
		for (int i = 0; i < this.elements.size(); i++) {
			if (this.elements.get(i).getIndex().equals(indexName)) {
				lstRC.add(this.elements.get(i));
			}
		}

		return lstRC;
	}

	/**
	 * Reloads all aliases from the server.
	 */
	private void refreshAlias() {
		try {
			URL ux = new URL(_conn.getURL(), "_aliases");

			JsonObject jsonObject;
			try (InputStreamReader reader = new InputStreamReader(ux.openStream())) {
				jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
			}

			if (jsonObject == null) {
				return;
			}

			// Replaced only after the response has been parsed, so a failed request keeps the
			// previous contents.
			this.elements = new LinkedList<>();
			// for each index
			for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
				String indexName = entry.getKey();

				JsonObject docs = entry.getValue().getAsJsonObject().get("aliases").getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry2 : docs.entrySet()) {
					String aliasName = entry2.getKey();

					// Gson fills only the flags. The name and index live in the JSON keys, so they
					// are set afterwards.
					OsAlias alias = new Gson().fromJson(entry2.getValue(), OsAlias.class);
					alias.setAlias(aliasName);
					alias.setIndex(indexName);

					this.elements.add(alias);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null alias is ignored without a request. A missing alias or index name becomes an OsError
	 * before anything is sent.
	 */
	private void createAlias(final OsAlias alias) throws OsError {
		if (alias == null) {
			return;
		}

		try {
			if (alias.getAlias() == null || alias.getAlias().isEmpty()) {
				throw new Exception("No alias name provided.");

			} else if (alias.getIndex() == null || alias.getIndex().isEmpty()) {
				throw new Exception("No index name provided.");
			}

			// The whole OsAlias goes into the add action, so any flags set on it reach the server.
			// Example body: {"actions":[{"add":{"alias":"logs","index":"logs-1"}}]}.
			JsonElement jsonAlias = new Gson().toJsonTree(alias);
			JsonObject jsonAction = new JsonObject();
			jsonAction.add("add", jsonAlias);
			JsonArray jsonActions = new JsonArray();
			jsonActions.add(jsonAction);

			JsonObject jsonObject = new JsonObject();
			jsonObject.add("actions", jsonActions);
			String jsonToSend = jsonObject.toString();

			URL ux = new URL(this._conn.getURL(), "/_aliases");
			HttpURLConnection connection = (HttpURLConnection) ux.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");

			if (jsonToSend != null) {
				jsonToSend = jsonToSend.trim();
			}

			if (jsonToSend.length() > 0) {
				connection.setRequestProperty("Content-Length", "" + jsonToSend.length());
			}

			try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream())) {
				writer.write(jsonToSend);
				writer.flush();
			}

			// On a non-200 reply, the error type and reason are joined with "|". The exception is
			// caught below and thrown on as an OsError.
			if (connection.getResponseCode() != 200) {
				JsonObject jsonErrorObject;
				try (InputStreamReader errorReader = new InputStreamReader(connection.getErrorStream())) {
					jsonErrorObject = JsonParser.parseReader(errorReader).getAsJsonObject().getAsJsonObject("error");
				}

				de.dalretra.os.rest.classes.Error error = new Gson().fromJson(jsonErrorObject,
						de.dalretra.os.rest.classes.Error.class);

				throw new Exception(error.getType() + "|" + error.getReason());
			}
			// The success body is closed unread. The reload that follows brings the new alias into
			// elements.
			connection.getInputStream().close();

			refreshAlias();
		} catch (Exception e) {
			throw new OsError(e.getMessage(), e);
		}
	}

	private void removeAlias(final OsAlias alias) throws OsError {
		if (alias == null) {
			return;
		}

		try {
			if (alias.getAlias() == null || alias.getAlias().isEmpty()) {
				throw new Exception("No alias name provided.");

			} else if (alias.getIndex() == null || alias.getIndex().isEmpty()) {
				throw new Exception("No index name provided.");
			}

			// Only index and alias are sent, so flags on the object have no effect. Example:
			// {"actions":[{"remove":{"index":"logs-1","alias":"logs"}}]}.
			JsonObject jsonAlias = new JsonObject();
			jsonAlias.addProperty("index", alias.getIndex());
			jsonAlias.addProperty("alias", alias.getAlias());

			JsonObject jsonAction = new JsonObject();
			jsonAction.add("remove", jsonAlias);
			JsonArray jsonActions = new JsonArray();
			jsonActions.add(jsonAction);

			JsonObject jsonObject = new JsonObject();
			jsonObject.add("actions", jsonActions);

			String jsonToSend = jsonObject.toString();
			URL ux = new URL(this._conn.getURL(), "/_aliases");
			HttpURLConnection connection = (HttpURLConnection) ux.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");

			if (jsonToSend != null) {
				jsonToSend = jsonToSend.trim();
			}

			if (jsonToSend.length() > 0) {
				connection.setRequestProperty("Content-Length", "" + jsonToSend.length());
			}

			try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream())) {
				writer.write(jsonToSend);
				writer.flush();
			}

			// Handles errors the same way as createAlias: the server's error type and reason are
			// joined with "|" and thrown on as an OsError.
			if (connection.getResponseCode() != 200) {
				JsonObject jsonErrorObject;
				try (InputStreamReader errorReader = new InputStreamReader(connection.getErrorStream())) {
					jsonErrorObject = JsonParser.parseReader(errorReader).getAsJsonObject().getAsJsonObject("error");
				}

				de.dalretra.os.rest.classes.Error error = new Gson().fromJson(jsonErrorObject,
						de.dalretra.os.rest.classes.Error.class);

				throw new Exception(error.getType() + "|" + error.getReason());
			}
			connection.getInputStream().close();

			refreshAlias();
		} catch (

		Exception e) {
			throw new OsError(e.getMessage(), e);
		}
	}

	@Override
	public Iterator<OsAlias> iterator() {
		return null;
	}

	@Override
	public int lastIndexOf(Object o) {
		return -1;
	}

	@Override
	public ListIterator<OsAlias> listIterator() {
		return null;
	}

	@Override
	public ListIterator<OsAlias> listIterator(int index) {
		return null;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return false;
	}

	@Override
	public boolean addAll(int index, Collection<? extends OsAlias> aliases) {
		return false;
	}

	@Override
	public void clear() {

	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return false;
	}

	@Override
	public OsAlias set(int index, OsAlias element) {
		return null;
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

}
