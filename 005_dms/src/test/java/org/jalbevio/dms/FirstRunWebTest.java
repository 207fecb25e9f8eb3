/*
 * Runs the application's first start end to end through one shared WicketTester. The setup account
 * saves the DB tab, which creates the tables, default variables and the admin user. Admin then
 * saves the OpenSearch and folder tabs, starts the default importer, uploads a PDF and fetches it
 * back through the token in its /pdf URL. The environment, app, tester and captured token are
 * static and shared, so the NAME_ASCENDING order matters: each a-test builds on what the previous
 * one stored. The b-tests rely on the admin account from a2 and the data folder from a5.
 */
package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.wicket.Component;
import org.apache.wicket.extensions.ajax.markup.html.tabs.AjaxTabbedPanel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.auth.SignInPage;
import org.jalbevio.dms.config.WebAppConfig;
import org.jalbevio.dms.config.WebAppConfigParams;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel;
import org.jalbevio.dms.web.config.ConfigPage;
import org.jalbevio.dms.web.config.DBConfigPanel;
import org.jalbevio.dms.web.home.HomePage;
import org.jalbevio.dms.web.menu.MenuEntry;
import org.jalbevio.dms.web.server.importer.ImportServerPanelViewList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The first run of the web application as a user does it, through WicketTester against the test
 * PostgreSQL (a fresh database dms_test_web) and OpenSearch (an index with a unique name, deleted
 * at the end): setup/setup, the DB tab, admin/admin, the OpenSearch and DmsConfig tabs, an upload
 * and the /pdf resource; then the error branches. The tests run in name order and build on each
 * other. The app starts as the container starts it (WebTestEnvironment.start).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunWebTest {
	/**
	 * Fresh database for this class only; the other web test classes pass their own names, so
	 * their data never mixes.
	 */
	private static final String DB_NAME = "dms_test_web";
	private static final String OS_URL = WebTestEnvironment.OS_URL;
	private static final String TAB_PANEL = WebTestEnvironment.TAB_PANEL;

	/**
	 * Set once in startApplication; static because JUnit makes a new instance for each test
	 * method, while all tests must share one running app.
	 */
	private static WebTestEnvironment env;
	private static DmsWebApplication app;
	private static WicketTester tester;
	/**
	 * Captured from the DocBar image URL in a7 and requested in a8; if a7 fails it stays null and
	 * a8 requests pdf/null.
	 */
	private static String pdfToken;

	@BeforeClass
	public static void startApplication() throws Exception {
		// Starts the app as the container would, against the named database; app and tester are
		// copied out so the tests need not go through env.
		env = WebTestEnvironment.start(DB_NAME);
		app = env.app;
		tester = env.tester;
	}

	@AfterClass
	public static void stopApplication() throws Exception {
		// Guarded because start may throw before env is assigned, and then there is nothing to
		// close.
		if (env != null)
			env.close();
	}

	// ------------------------------------------------------------------ first run, in order

	@Test
	public void a1_setupSignInLandsOnConfigPageWithTheDbTabOnly() {
		tester.startPage(SignInPage.class);
		tester.assertContains("vtest");
		env.signIn("setup", "setup");
		tester.assertRenderedPage(ConfigPage.class);
		tester.assertComponent(TAB_PANEL, DBConfigPanel.class);
		// Before a database is configured the config page offers exactly one tab, the DB tab, so
		// setup cannot reach the other settings yet.
		assertEquals(1, ((AjaxTabbedPanel<?>) tester.getComponentFromLastRenderedPage("contentComponent:form:tabs")).getTabs().size());
	}

	@Test
	public void a2_dbTabSaveCreatesTablesDefaultDataAndAdmin() throws Exception {
		// Saving the DB tab is what creates the schema, so every count below depends on this step.
		env.saveDbConfig();
		tester.assertContains("Die Konfiguration wurde gespeichert.");

		// The backslash escapes the underscore, which LIKE would otherwise match as any single
		// character; only tables really named dms_... are counted.
		assertEquals(13, env.count("SELECT count(*) FROM information_schema.tables WHERE table_name LIKE 'dms\\_%'"));
		assertEquals(1, env.count("SELECT count(*) FROM dms_variables WHERE variablename='processname' AND variablegroup='Default PDF Importer'"));
		assertEquals(1, env.count("SELECT count(*) FROM dms_variables WHERE variablename='datafolder'"));
		// Only the prefix of the stored password text is checked, not the rest of it.
		assertEquals(1, env.count("SELECT count(*) FROM dms_users WHERE benutzername='admin' AND benutzerpassword LIKE '1300000:%'"));
		// the DB checker thread sees the stored URL and builds the stores
		env.waitForConfigured();

		// the same settings saved from a second setup session opened before (new params): one row
		WebAppConfigParams again = new WebAppConfig().getConfig();
		// A config id of -1 saves the params as new ones, like a second setup session opened
		// before the first save; the count below shows this still leaves one DMSCONFIG row.
		again.setConfigId(-1);
		new WebAppConfig().setConfig(again);
		// Goes through the connection the app keeps in the servlet context, so it reads the same
		// database the app writes.
		try (ResultSet rows = ((Connection) app.getServletContext().getAttribute("connection")).createStatement()
				.executeQuery("SELECT count(*) FROM DMSCONFIG")) {
			rows.next();
			assertEquals(1, rows.getInt(1));
		}
	}

	@Test
	public void a3_reinitThenAdminLandsOnHomePageWithAdminMenu() {
		// back to view mode, where the toolbar offers the restart
		env.reinit();
		tester.assertRenderedPage(SignInPage.class);
		env.signIn("admin", "admin");
		tester.assertRenderedPage(HomePage.class);
		// menuEntries compares the pages behind the menu items, not their rendered labels.
		List<ApplicationPage> menu = menuEntries();
		assertTrue(menu.toString(), menu.contains(ApplicationPage.CONFIG));
		assertTrue(menu.toString(), menu.contains(ApplicationPage.ADMINSTRATION));
		assertTrue(menu.toString(), menu.contains(ApplicationPage.HOME));
	}

	@Test
	public void a4_openSearchTabCreatesTheIndex() throws Exception {
		env.saveOpenSearchConfig();
		tester.assertContains("Die Konfiguration wurde gespeichert.");
		// Asks OpenSearch directly over HTTP, so a 200 on the index URL proves the index exists
		// apart from the app's own state.
		assertEquals(200, httpStatus(OS_URL + "/" + env.index));
		assertEquals(env.index, app.getDmsProcessingMapper().getOpensearchConfig().getIndexname());
	}

	@Test
	public void a5_dmsConfigTabSavesExistingFolders() {
		env.saveFolders();
		tester.assertContains("Die Konfiguration wurde gespeichert.");
		// b3 later checks that a refused edit leaves exactly this stored folder value untouched.
		assertEquals(new File(env.root, "data").getPath(), app.getDmsProcessingMapper().getDmsConfig().getDataFolder());
	}

	@Test
	public void a6_importersTabStartsTheDefaultImporter() {
		env.openTab(ApplicationPage.ADMINSTRATION, AdministrationTabedPanel.TabContent.IMPORTERS.getPos());
		tester.assertComponent(TAB_PANEL, ImportServerPanelViewList.class);
		tester.assertContains("Default PDF Importer");
		// the same tab again, "start" on the importer's row, then waits until it runs
		env.startDefaultImporter();
	}

	@Test
	public void a7_uploadedPdfIsImportedAndShowsOnTheDocBar() throws Exception {
		tester.startPage(HomePage.class);
		tester.assertRenderedPage(HomePage.class);
		tester.assertContains("Default PDF Importer");
		// Before any upload the doc bar shows its no-data label; this needs the importer from a2
		// and its start in a6.
		tester.assertVisible("contentComponent:docbar:nodata:lblnodata");

		// the upload form of the importer's row; waits for the upload task, then the processing
		// modal's timer notices the end and refreshes the home page's parts
		env.uploadPdf(env.writePdf("upload.pdf", "Marker Zebrafink on this page"));
		// assertContains takes a regular expression, hence the escaped parentheses.
		tester.assertContains("1 Dokument\\(e\\) hochgeladen.");

		DataView<?> docs = (DataView<?>) tester.getComponentFromLastRenderedPage("contentComponent:docbar:documents");
		assertEquals(1, docs.size());
		// The DocBar's image URL under /png/ carries the token that a8 sends to /pdf; the
		// character class stops at a quote or slash, so only the token is captured.
		Matcher m = Pattern.compile("/png/([A-Za-z0-9._-]+)").matcher(tester.getLastResponseAsString());
		assertTrue("DocBar image url", m.find());
		pdfToken = m.group(1);
	}

	@Test
	public void a8_pdfTokenServesThePdfOnlyToItsSession() throws Exception {
		tester.executeUrl("pdf/" + pdfToken);
		assertEquals(HttpServletResponse.SC_OK, tester.getLastResponse().getStatus());
		assertEquals("application/pdf", tester.getLastResponse().getContentType());
		// Parsing the bytes as a PDF and finding the marker word proves the served file is the
		// uploaded one, not just any response with that content type.
		try (PDDocument pdf = PDDocument.load(tester.getLastResponse().getBinaryContent())) {
			assertTrue(new PDFTextStripper().getText(pdf).contains("Zebrafink"));
		}

		// A new sign-in means a new session, and the token issued to the old session must then
		// give 404.
		env.signInAgain("admin", "admin");
		tester.assertRenderedPage(HomePage.class);
		tester.executeUrl("pdf/" + pdfToken);
		assertEquals(HttpServletResponse.SC_NOT_FOUND, tester.getLastResponse().getStatus());
	}

	// ------------------------------------------------------------------ error branches

	@Test
	public void b1_wrongPasswordShows3011AtThePassword() {
		env.signInAgain("admin", "wrong");
		tester.assertRenderedPage(SignInPage.class);
		// The wrong password keeps the sign-in page and puts the message next to the password
		// field, not the user name.
		assertEquals("Falsches Passwort.", tester.getComponentFromLastRenderedPage("form:password_info").getDefaultModelObjectAsString());
		tester.assertVisible("form:password_info");
	}

	@Test
	public void b2_unknownUserShows3010AtTheUserName() {
		tester.startPage(SignInPage.class);
		env.signIn("nobody", "admin");
		tester.assertRenderedPage(SignInPage.class);
		// Here the message goes to the user-name field, unlike b1.
		assertEquals("Unbekannter Benutzer.", tester.getComponentFromLastRenderedPage("form:username_info").getDefaultModelObjectAsString());
		tester.assertVisible("form:username_info");
	}

	@Test
	public void b3_dmsConfigTabRefusesAFolderThatDoesNotExist() throws Exception {
		tester.startPage(SignInPage.class);
		env.signIn("admin", "admin");
		tester.assertRenderedPage(HomePage.class);
		// Tab 2 of the config page holds the form with the datafolder field.
		env.openTab(ApplicationPage.CONFIG, 2);
		tester.assertRenderedPage(ConfigPage.class);
		// Edit first, so the form accepts input; the form tester's false flag keeps the other
		// fields' current values instead of blanking them.
		env.clickToolbar(TAB_PANEL + ":form:toolbar", "Edit");
		FormTester form = tester.newFormTester(TAB_PANEL + ":form", false);
		form.setValue("datafolder", new File(env.root, "missing").getPath());
		env.clickToolbar(TAB_PANEL + ":form:toolbar", "Save");
		// Only the start of the refusal message is matched.
		tester.assertContains("Die Konfiguration ist nicht g");
		tester.assertVisible(TAB_PANEL + ":form:datafolder_info");
		assertEquals("Der Ordner existiert nicht.", tester.getComponentFromLastRenderedPage(TAB_PANEL + ":form:datafolder_info").getDefaultModelObjectAsString());
		// The stored data folder is still the one from a5, so the refused save wrote nothing.
		assertEquals(1, env.count("SELECT count(*) FROM dms_variables WHERE variablename='datafolder' AND variablevalue='" + new File(env.root, "data").getPath() + "'"));
	}

	@Test
	public void b4_headerSignOutAndReinitLandOnTheSignInPage() {
		tester.startPage(SignInPage.class);
		env.signIn("admin", "admin");
		tester.assertRenderedPage(HomePage.class);
		// Signing out must redirect to a URL that, opened in a new session, shows the sign-in
		// page.
		followThroughTheAppsMappers(() -> tester.clickLink("headerPanel:logoutlink"));
		tester.startPage(HomePage.class);
		tester.assertRenderedPage(SignInPage.class);

		env.signIn("admin", "admin");
		env.openTab(ApplicationPage.CONFIG, 0);
		// The reinit button on the first config tab's toolbar must end on the sign-in page the
		// same way.
		followThroughTheAppsMappers(() -> env.clickToolbar(TAB_PANEL + ":form:toolbar", "reinit"));
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Runs the click without the tester's own redirect handling, then requests the redirect's URL
	 * in a new session, decoded by the app's CryptoMapper: it must show the sign-in page.
	 */
	private static void followThroughTheAppsMappers(Runnable click) {
		// Redirect following is off only for the click; finally turns it back on even if the click
		// throws, so later requests are not left without it.
		tester.setFollowRedirects(false);
		try {
			click.run();
		} finally {
			tester.setFollowRedirects(true);
		}
		// A missing redirect fails here, with the location as the assertion message.
		String location = tester.getLastResponse().getRedirectLocation();
		assertTrue(location, location != null);
		// the container serves the browser's next request in a session of its own
		app.getSessionStore().invalidate(tester.getRequestCycle().getRequest());
		// The location is relative to the clicked page; stripping leading ../ segments and one ./
		// makes it relative to the app root for executeUrl, e.g. ../../a/b becomes a/b and ./a
		// becomes a.
		tester.executeUrl(location.replaceFirst("^(\\.\\./)*(\\./)?", ""));
		tester.assertRenderedPage(SignInPage.class);
	}

	private static List<ApplicationPage> menuEntries() {
		List<ApplicationPage> pages = new ArrayList<>();
		// Every child of the menu's repeating view must be a MenuEntry whose model is the page it
		// opens; any other child fails the assertion.
		RepeatingView items = (RepeatingView) tester.getComponentFromLastRenderedPage("menuPanel:listItems");
		for (Component item : items) {
			assertTrue(item instanceof MenuEntry);
			pages.add((ApplicationPage) item.getDefaultModelObject());
		}
		return pages;
	}

	private static int httpStatus(String url) throws Exception {
		// A plain HTTP request outside the app; a 404 comes back as a status value, not as an
		// exception, and disconnect releases the connection whose body is never read.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		int status = con.getResponseCode();
		con.disconnect();
		return status;
	}
}
