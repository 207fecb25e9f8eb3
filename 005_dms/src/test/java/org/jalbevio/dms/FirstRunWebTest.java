package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.wicket.Application;
import org.apache.wicket.Component;
import org.apache.wicket.IApplicationListener;
import org.apache.wicket.Page;
import org.apache.wicket.extensions.ajax.markup.html.tabs.AjaxTabbedPanel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.mock.MockSessionStore;
import org.apache.wicket.protocol.http.WicketFilter;
import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.auth.SignInPage;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel;
import org.jalbevio.dms.web.config.ConfigPage;
import org.jalbevio.dms.web.config.DBConfigPanel;
import org.jalbevio.dms.web.home.HomePage;
import org.jalbevio.dms.web.menu.MenuEntry;
import org.jalbevio.dms.web.server.ServerControlPanel;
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
 * other. The container's part (the H2 connection in the servlet context attribute "connection"
 * and the filter init-param applicationVersion) is given as web.xml and H2ConnectionListener do.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunWebTest {
	private static final String DB_SERVER = "jdbc:postgresql://127.0.0.1:5432/";
	private static final String DB_NAME = "dms_test_web";
	private static final String OS_URL = "http://127.0.0.1:9200";
	private static final String INDEX = "dmswebtest" + System.currentTimeMillis();
	private static final long TIMEOUT_MS = 30000;

	private static final String TAB_PANEL = "contentComponent:form:tabs:panel";
	private static final File ROOT = new File("target/dmsweb").getAbsoluteFile();

	private static Connection h2;
	private static DmsWebApplication app;
	private static WicketTester tester;
	private static String pdfToken;

	@BeforeClass
	public static void startApplication() throws Exception {
		Class.forName("org.postgresql.Driver");
		try (Connection c = DriverManager.getConnection(DB_SERVER + "dms", "dms", "dms"); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + DB_NAME + " WITH (FORCE)");
			st.execute("CREATE DATABASE " + DB_NAME);
		}
		if (ROOT.exists()) {
			try (Stream<Path> walk = Files.walk(ROOT.toPath())) {
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		for (String folder : new String[] { "data", "temp", "archive", "import", "api" })
			new File(ROOT, folder).mkdirs();

		h2 = DriverManager.getConnection("jdbc:h2:mem:dmsweb;DB_CLOSE_DELAY=-1");
		app = new DmsWebApplication();
		MockServletContext context = new MockServletContext(app, null);
		context.setAttribute("connection", h2);
		Map<String, String> initParameters = new HashMap<>();
		initParameters.put("applicationVersion", "test");
		initParameters.put(WicketFilter.FILTER_MAPPING_PARAM, "/servlet/*");
		FilterConfig filterConfig = new FilterConfig() {
			public String getFilterName() {
				return "dms";
			}

			public ServletContext getServletContext() {
				return context;
			}

			public String getInitParameter(String name) {
				return initParameters.get(name);
			}

			public Enumeration<String> getInitParameterNames() {
				return Collections.enumeration(initParameters.keySet());
			}
		};
		app.setWicketFilter(new WicketFilter(app) {
			@Override
			public FilterConfig getFilterConfig() {
				return filterConfig;
			}
		});
		// Wicket's own test session store: an invalidated session is followed by a fresh one (the
		// container's HttpSession does that; the tester's MockHttpSession does not)
		app.getApplicationListeners().add(new IApplicationListener() {
			public void onAfterInitialized(Application application) {
				application.setSessionStoreProvider(MockSessionStore::new);
			}

			public void onBeforeDestroyed(Application application) {
			}
		});
		tester = new WicketTester(app, context);
	}

	@AfterClass
	public static void stopApplication() throws Exception {
		if (tester != null)
			tester.destroy();
		HttpURLConnection con = (HttpURLConnection) new URL(OS_URL + "/" + INDEX).openConnection();
		con.setRequestMethod("DELETE");
		con.getResponseCode();
		con.disconnect();
		if (h2 != null)
			h2.close();
	}

	// ------------------------------------------------------------------ first run, in order

	@Test
	public void a1_setupSignInLandsOnConfigPageWithTheDbTabOnly() {
		tester.startPage(SignInPage.class);
		tester.assertContains("vtest");
		signIn("setup", "setup");
		tester.assertRenderedPage(ConfigPage.class);
		tester.assertComponent(TAB_PANEL, DBConfigPanel.class);
		assertEquals(1, ((AjaxTabbedPanel<?>) tester.getComponentFromLastRenderedPage("contentComponent:form:tabs")).getTabs().size());
	}

	@Test
	public void a2_dbTabSaveCreatesTablesDefaultDataAndAdmin() throws Exception {
		FormTester form = tester.newFormTester(TAB_PANEL + ":form", false);
		form.setValue("dburl", DB_SERVER + DB_NAME);
		form.setValue("dbuser", "dms");
		form.setValue("dbpassword", "dms");
		clickToolbar(TAB_PANEL + ":form:toolbar", "Save");
		tester.assertContains("Die Konfiguration wurde gespeichert.");

		try (Connection c = DriverManager.getConnection(DB_SERVER + DB_NAME, "dms", "dms"); Statement st = c.createStatement()) {
			assertEquals(13, count(st, "SELECT count(*) FROM information_schema.tables WHERE table_name LIKE 'dms\\_%'"));
			assertEquals(1, count(st, "SELECT count(*) FROM dms_variables WHERE variablename='processname' AND variablegroup='Default PDF Importer'"));
			assertEquals(1, count(st, "SELECT count(*) FROM dms_variables WHERE variablename='datafolder'"));
			assertEquals(1, count(st, "SELECT count(*) FROM dms_users WHERE benutzername='admin' AND benutzerpassword LIKE '200:%'"));
		}
		// the DB checker thread sees the stored URL and builds the stores
		waitFor("application configured", () -> !app.isNoConfig() && app.getMessageHandler() != null);
	}

	@Test
	public void a3_reinitThenAdminLandsOnHomePageWithAdminMenu() {
		// back to view mode, where the toolbar offers the restart
		clickToolbar(TAB_PANEL + ":form:toolbar", "Cancel");
		clickToolbar(TAB_PANEL + ":form:toolbar", "reinit");
		tester.assertRenderedPage(SignInPage.class);
		signIn("admin", "admin");
		tester.assertRenderedPage(HomePage.class);
		List<ApplicationPage> menu = menuEntries();
		assertTrue(menu.toString(), menu.contains(ApplicationPage.CONFIG));
		assertTrue(menu.toString(), menu.contains(ApplicationPage.ADMINSTRATION));
		assertTrue(menu.toString(), menu.contains(ApplicationPage.HOME));
	}

	@Test
	public void a4_openSearchTabCreatesTheIndex() throws Exception {
		openConfigTab(1);
		clickToolbar(TAB_PANEL + ":form:toolbar", "Edit");
		FormTester form = tester.newFormTester(TAB_PANEL + ":form", false);
		form.setValue("osurl", OS_URL);
		form.setValue("osindex", INDEX);
		clickToolbar(TAB_PANEL + ":form:toolbar", "Save");
		tester.assertContains("Die Konfiguration wurde gespeichert.");
		assertEquals(200, httpStatus(OS_URL + "/" + INDEX));
		assertEquals(INDEX, app.getDmsProcessingMapper().getOpensearchConfig().getIndexname());
	}

	@Test
	public void a5_dmsConfigTabSavesExistingFolders() {
		openConfigTab(2);
		clickToolbar(TAB_PANEL + ":form:toolbar", "Edit");
		FormTester form = tester.newFormTester(TAB_PANEL + ":form", false);
		for (String folder : new String[] { "data", "temp", "archive", "import", "module" })
			form.setValue(folder + "folder", new File(ROOT, folder.equals("module") ? "api" : folder).getPath());
		clickToolbar(TAB_PANEL + ":form:toolbar", "Save");
		tester.assertContains("Die Konfiguration wurde gespeichert.");
		assertEquals(new File(ROOT, "data").getPath(), app.getDmsProcessingMapper().getDmsConfig().getDataFolder());
	}

	@Test
	public void a6_importersTabStartsTheDefaultImporter() {
		openTab(ApplicationPage.ADMINSTRATION, AdministrationTabedPanel.TabContent.IMPORTERS.getPos());
		tester.assertComponent(TAB_PANEL, ImportServerPanelViewList.class);
		tester.assertContains("Default PDF Importer");
		ServerControlPanel control = tester.getLastRenderedPage().visitChildren(ServerControlPanel.class,
				(ServerControlPanel c, IVisit<ServerControlPanel> visit) -> visit.stop(c));
		clickToolbar(control.get("toolbar").getPageRelativePath(), "start");
		waitFor("default importer running", () -> DmsWebApplication.getProcessQueue().isRunning("Default PDF Importer"));
	}

	@Test
	public void a7_uploadedPdfIsImportedAndShowsOnTheDocBar() throws Exception {
		tester.startPage(HomePage.class);
		tester.assertRenderedPage(HomePage.class);
		tester.assertContains("Default PDF Importer");
		tester.assertVisible("contentComponent:docbar:nodata:lblnodata");

		String uploadPanel = "contentComponent:uploadpanel:datatable:body:rows:1:cells:1:cell";
		File pdf = writePdf(new File(ROOT, "upload.pdf"), "Marker Zebrafink on this page");
		FormTester form = tester.newFormTester(uploadPanel + ":uploadform", false);
		form.setFile("fileInput:dropzone:file", new org.apache.wicket.util.file.File(pdf), "application/pdf");
		tester.executeAjaxEvent(uploadPanel + ":uploadform:submit", "click");

		waitFor("upload task finished", () -> {
			Iterator<ProcessBridge> it = DmsWebApplication.getProcessQueue().getTasksPage(0, (int) DmsWebApplication.getProcessQueue().countTasks());
			while (it.hasNext()) {
				ProcessBridge bridge = it.next();
				if (bridge.getTaskName().startsWith("U_") && bridge.isFinished())
					return true;
			}
			return false;
		});
		// the processing modal's timer notices the end and refreshes the home page's parts
		tester.executeAllTimerBehaviors(tester.getLastRenderedPage());
		tester.assertContains("1 Dokument\\(e\\) hochgeladen.");

		DataView<?> docs = (DataView<?>) tester.getComponentFromLastRenderedPage("contentComponent:docbar:documents");
		assertEquals(1, docs.size());
		Matcher m = Pattern.compile("/png/([A-Za-z0-9._-]+)").matcher(tester.getLastResponseAsString());
		assertTrue("DocBar image url", m.find());
		pdfToken = m.group(1);
	}

	@Test
	public void a8_pdfTokenServesThePdfOnlyToItsSession() throws Exception {
		tester.executeUrl("pdf/" + pdfToken);
		assertEquals(HttpServletResponse.SC_OK, tester.getLastResponse().getStatus());
		assertEquals("application/pdf", tester.getLastResponse().getContentType());
		try (PDDocument pdf = PDDocument.load(tester.getLastResponse().getBinaryContent())) {
			assertTrue(new PDFTextStripper().getText(pdf).contains("Zebrafink"));
		}

		tester.getSession().invalidateNow();
		tester.startPage(SignInPage.class);
		signIn("admin", "admin");
		tester.assertRenderedPage(HomePage.class);
		tester.executeUrl("pdf/" + pdfToken);
		assertEquals(HttpServletResponse.SC_NOT_FOUND, tester.getLastResponse().getStatus());
	}

	// ------------------------------------------------------------------ error branches

	@Test
	public void b1_wrongPasswordShows3011AtThePassword() {
		tester.getSession().invalidateNow();
		tester.startPage(SignInPage.class);
		signIn("admin", "wrong");
		tester.assertRenderedPage(SignInPage.class);
		assertEquals("Falsches Passwort.", tester.getComponentFromLastRenderedPage("form:password_info").getDefaultModelObjectAsString());
		tester.assertVisible("form:password_info");
	}

	@Test
	public void b2_unknownUserShows3010AtTheUserName() {
		tester.startPage(SignInPage.class);
		signIn("nobody", "admin");
		tester.assertRenderedPage(SignInPage.class);
		assertEquals("Unbekannter Benutzer.", tester.getComponentFromLastRenderedPage("form:username_info").getDefaultModelObjectAsString());
		tester.assertVisible("form:username_info");
	}

	@Test
	public void b3_dmsConfigTabRefusesAFolderThatDoesNotExist() throws Exception {
		tester.startPage(SignInPage.class);
		signIn("admin", "admin");
		tester.assertRenderedPage(HomePage.class);
		openConfigTab(2);
		clickToolbar(TAB_PANEL + ":form:toolbar", "Edit");
		FormTester form = tester.newFormTester(TAB_PANEL + ":form", false);
		form.setValue("datafolder", new File(ROOT, "missing").getPath());
		clickToolbar(TAB_PANEL + ":form:toolbar", "Save");
		tester.assertContains("Die Konfiguration ist nicht g");
		tester.assertVisible(TAB_PANEL + ":form:datafolder_info");
		assertEquals("Der Ordner existiert nicht.", tester.getComponentFromLastRenderedPage(TAB_PANEL + ":form:datafolder_info").getDefaultModelObjectAsString());
		try (Connection c = DriverManager.getConnection(DB_SERVER + DB_NAME, "dms", "dms"); Statement st = c.createStatement()) {
			assertEquals(1, count(st, "SELECT count(*) FROM dms_variables WHERE variablename='datafolder' AND variablevalue='" + new File(ROOT, "data").getPath() + "'"));
		}
	}

	// ------------------------------------------------------------------ helpers

	private static void signIn(String user, String password) {
		FormTester form = tester.newFormTester("form", false);
		form.setValue("username", user);
		form.setValue("password", password);
		tester.executeAjaxEvent("form:submit", "click");
	}

	private static void openConfigTab(int tab) {
		openTab(ApplicationPage.CONFIG, tab);
		tester.assertRenderedPage(ConfigPage.class);
	}

	/** From the home page's menu to a page with tabs, then the tab link (an Ajax submit). */
	private static void openTab(ApplicationPage page, int tab) {
		tester.startPage(HomePage.class);
		RepeatingView items = (RepeatingView) tester.getComponentFromLastRenderedPage("menuPanel:listItems");
		for (Component item : items) {
			if (item.getDefaultModelObject() == page) {
				tester.clickLink(item.getPageRelativePath() + ":navigationlink");
				break;
			}
		}
		tester.assertRenderedPage(page.getWebPageClass().asSubclass(Page.class));
		tester.executeAjaxEvent("contentComponent:form:tabs:tabs-container:tabs:" + tab + ":link", "click");
	}

	private static List<ApplicationPage> menuEntries() {
		List<ApplicationPage> pages = new ArrayList<>();
		RepeatingView items = (RepeatingView) tester.getComponentFromLastRenderedPage("menuPanel:listItems");
		for (Component item : items) {
			assertTrue(item instanceof MenuEntry);
			pages.add((ApplicationPage) item.getDefaultModelObject());
		}
		return pages;
	}

	private static void clickToolbar(String toolbarPath, String event) {
		Toolbar toolbar = (Toolbar) tester.getComponentFromLastRenderedPage(toolbarPath);
		for (ToolbarButton button : toolbar.getButtons()) {
			if (event.equals(button.getEventName())) {
				tester.executeAjaxEvent(button, "click");
				return;
			}
		}
		fail("no toolbar button " + event);
	}

	private static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for: " + what);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				fail("interrupted");
			}
		}
	}

	private static long count(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static int httpStatus(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		int status = con.getResponseCode();
		con.disconnect();
		return status;
	}

	/** An A5 PDF with one page of text (enough words for the import's text check). */
	private static File writePdf(File file, String marker) throws Exception {
		try (PDDocument pdf = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A5);
			pdf.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(pdf, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				cs.setLeading(16);
				cs.newLineAtOffset(40, 550);
				for (String line : new String[] { marker, "The quick brown fox jumps over the lazy dog",
						"Pack my box with five dozen liquor jugs", "Sphinx of black quartz judge my vow" }) {
					cs.showText(line);
					cs.newLine();
				}
				cs.endText();
			}
			pdf.save(file);
		}
		return file;
	}
}
