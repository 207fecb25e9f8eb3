package org.jalbevio.dms;

import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.components.select2.Select2;
import org.jalbevio.dms.dataprovider.config.DPImportServers.ImportSource;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel.TabContent;
import org.jalbevio.dms.web.server.ServerControlPanel;

/**
 * The Administration screens as the web tests work them: a tab's Add with its edit panel filled and
 * OK, the start/stop buttons of a row, the select2 boxes and check boxes of the edit panels; plus
 * free loopback ports and the checks on what an import stored.
 */
final class AdminScreens {
	static final String PANEL = WebTestEnvironment.TAB_PANEL;
	static final String FORM = PANEL + ":form";

	private AdminScreens() {
	}

	/** Administration, the tab, its list's Add: the tab's edit panel for a new entry. */
	@SuppressWarnings("unchecked")
	static FormTester add(WebTestEnvironment env, TabContent tab) {
		env.openTab(ApplicationPage.ADMINSTRATION, tab.getPos());
		env.clickToolbar(PANEL + ":toolbar", "Add");
		env.tester.assertComponent(PANEL, (Class<? extends Component>) tab.getWebPanelEditClass());
		return env.tester.newFormTester(FORM, false);
	}

	/** The OK button of the edit panel (stores and goes back to the list). */
	static void ok(WebTestEnvironment env) {
		env.clickToolbar(FORM + ":toolbar", "Ok");
	}

	/** Ticks a check box of the edit form (its Ajax onclick sends the new state). */
	static void check(WicketTester tester, String name) {
		CheckBox box = (CheckBox) tester.getComponentFromLastRenderedPage(FORM + ":" + name);
		tester.getRequest().setParameter(box.getInputName(), "true");
		tester.executeAjaxEvent(box, "click");
	}

	/** Picks the entry with that id in the select2 box with that id (its change callback). */
	static void select(WicketTester tester, String select2Id, long id) {
		Select2 box = PageParts.find(tester, null, Select2.class, s -> select2Id.equals(s.getId()));
		PageParts.callback(tester, box, "event", "change", "data", "[{\"id\":\"" + id + "\"}]");
	}

	/** A new user through UserPanel; returns its id. */
	static long addUser(WebTestEnvironment env, String name, String password, UsersAccessType accessType) throws Exception {
		FormTester form = add(env, TabContent.USERS);
		form.setValue("benutzername", name);
		form.setValue("accesstype", String.valueOf(accessType.getCode()));
		form.setValue("benutzerpassword", password);
		form.setValue("benutzerpasswordcompare", password);
		form.setValue("benutzeremail", name + "@example.org");
		ok(env);
		return env.count("SELECT id FROM dms_users WHERE benutzername = '" + name + "'");
	}

	/**
	 * A new server on its tab: the fields as name/value pairs, the check boxes named in checks
	 * ticked first, the user userId (when not -1) picked in its users box.
	 */
	static void addServer(WebTestEnvironment env, TabContent tab, long userId, String[] checks, String... nameValues) {
		add(env, tab);
		for (String name : checks)
			check(env.tester, name);
		if (userId != -1)
			select(env.tester, "usersselector", userId);
		FormTester form = env.tester.newFormTester(FORM, false);
		for (int i = 0; i < nameValues.length; i += 2)
			form.setValue(nameValues[i], nameValues[i + 1]);
		ok(env);
	}

	/**
	 * A new importer reading from the server source; tagId, userId and moduleId (when not -1) are
	 * ticked and picked; autostart ticks "Automatisch starten".
	 */
	static void addImporter(WebTestEnvironment env, String name, String source, long tagId, long userId, long moduleId, boolean autostart) {
		add(env, TabContent.IMPORTERS);
		WicketTester tester = env.tester;
		if (userId != -1) {
			check(tester, "assigntousers");
			select(tester, "usersselector", userId);
		}
		if (tagId != -1) {
			check(tester, "assigntags");
			select(tester, "tagpanel", tagId);
		}
		if (moduleId != -1) {
			check(tester, "useki");
			select(tester, "moduleselector", moduleId);
		}
		if (autostart)
			check(tester, "startautomatic");
		String sourceId = null;
		for (Object choice : ((DropDownChoice<?>) tester.getComponentFromLastRenderedPage(FORM + ":importsource")).getChoices()) {
			if (source.equals(((ImportSource) choice).getName()))
				sourceId = String.valueOf(((ImportSource) choice).getId());
		}
		assertNotNull("no import source " + source, sourceId);
		FormTester form = tester.newFormTester(FORM, false);
		form.setValue("processname", name);
		form.setValue("importsource", sourceId);
		ok(env);
	}

	/** The start, stop or sync button of the row named name on the tab (list opened afresh). */
	static void control(WebTestEnvironment env, TabContent tab, String name, String event) {
		env.openTab(ApplicationPage.ADMINSTRATION, tab.getPos());
		Item<?> row = PageParts.row(env.tester, o -> o instanceof IVariablesImpl && name.equals(((IVariablesImpl) o).getServerName()));
		ServerControlPanel control = PageParts.find(env.tester, row, ServerControlPanel.class, c -> true);
		env.clickToolbar(control.get("toolbar").getPageRelativePath(), event);
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Waits until the document named docName is stored and its import process has ended; its id. */
	static long waitForDocument(WebTestEnvironment env, String docName) throws Exception {
		String ended = "SELECT count(*) FROM dms_documents d JOIN dms_processing p ON p.id = d.processid WHERE d.docname = '"
				+ docName + "' AND p.processstatustype = 2";
		WebTestEnvironment.waitFor("document " + docName + " imported", () -> {
			try {
				return env.count(ended) == 1;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return env.count("SELECT id FROM dms_documents WHERE docname = '" + docName + "'");
	}

	/** Whether a file of that name lies in the data folder (below its date folders). */
	static boolean dataFile(WebTestEnvironment env, String fileName) throws IOException {
		try (Stream<Path> files = Files.walk(env.root.toPath().resolve("data"))) {
			return files.anyMatch(p -> p.getFileName().toString().equals(fileName));
		}
	}

	/** The number of index entries (pages) of the document in the app's OpenSearch index. */
	static long indexEntries(WebTestEnvironment env, long documentId) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(WebTestEnvironment.OS_URL + "/" + env.index
				+ "/_count?q=1_docid:" + documentId).openConnection();
		try (InputStream in = con.getInputStream()) {
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return Long.parseLong(json.replaceAll(".*\"count\":(\\d+).*", "$1"));
		}
	}
}
