package org.jalbevio.dms;

import static org.junit.Assert.assertNull;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.wicket.Application;
import org.apache.wicket.Component;
import org.apache.wicket.IApplicationListener;
import org.apache.wicket.Page;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.mock.MockSessionStore;
import org.apache.wicket.protocol.http.WicketFilter;
import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.apache.wicket.util.visit.IVisit;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.auth.SignInPage;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel;
import org.jalbevio.dms.web.config.ConfigPage;
import org.jalbevio.dms.web.home.HomePage;
import org.jalbevio.dms.web.server.ServerControlPanel;

/**
 * The web application in WicketTester as the container starts it (the H2 connection in the servlet
 * context attribute "connection", the filter init-param applicationVersion), against the test
 * PostgreSQL (a fresh database per name) and OpenSearch (an own index, deleted when the JVM ends),
 * with folders under target/&lt;name&gt;.
 * {@link #start(String)} gives an app before its first run; {@link #configured(String)} gives the one
 * app of this JVM after the first run done through the UI (DB, OpenSearch, DmsConfig and Tesseract
 * tabs, Default PDF Importer started) with admin signed in. The app's process queue, locks and
 * modules are static and its checker and task threads keep the app they were started for, so one
 * JVM holds one app: surefire runs each test class in its own JVM (005_dms/pom.xml).
 */
public class WebTestEnvironment {
	public static final String DB_SERVER = "jdbc:postgresql://127.0.0.1:5432/";
	public static final String OS_URL = "http://127.0.0.1:9200";
	public static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";
	public static final long TIMEOUT_MS = 30000;
	/** The tab panel of the Config and Administration pages. */
	public static final String TAB_PANEL = "contentComponent:form:tabs:panel";
	public static final String TAB_TOOLBAR = TAB_PANEL + ":form:toolbar";
	public static final String DEFAULT_IMPORTER = "Default PDF Importer";

	private static WebTestEnvironment configured;

	/** Database name (on DB_SERVER, user/password dms/dms). */
	public final String dbName;
	/** OpenSearch index of this app. */
	public final String index;
	/** target/&lt;name&gt;, with the folders data, temp, archive, import, api. */
	public final File root;
	public final DmsWebApplication app;
	public final WicketTester tester;
	private final Connection h2;
	private boolean closed;

	private WebTestEnvironment(String dbName) throws Exception {
		this.dbName = dbName;
		index = dbName.toLowerCase() + "_" + System.currentTimeMillis();
		root = new File("target/" + dbName).getAbsoluteFile();

		Class.forName("org.postgresql.Driver");
		try (Connection c = DriverManager.getConnection(DB_SERVER + "dms", "dms", "dms"); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + dbName + " WITH (FORCE)");
			st.execute("CREATE DATABASE " + dbName);
		}
		if (root.exists()) {
			try (Stream<Path> walk = Files.walk(root.toPath())) {
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		for (String folder : new String[] { "data", "temp", "archive", "import", "api" })
			new File(root, folder).mkdirs();

		h2 = DriverManager.getConnection("jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1");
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
		Runtime.getRuntime().addShutdownHook(new Thread(this::close));
	}

	/** A fresh app before its first run (fresh database dbName, empty folders). */
	public static WebTestEnvironment start(String dbName) throws Exception {
		return new WebTestEnvironment(dbName);
	}

	/**
	 * The configured app of this JVM, made on the first call (about 5 s): first run through the UI,
	 * Default PDF Importer started, admin signed in on the home page.
	 */
	public static synchronized WebTestEnvironment configured(String dbName) throws Exception {
		if (configured != null) {
			if (!configured.dbName.equals(dbName))
				throw new IllegalStateException("this JVM's app runs on " + configured.dbName);
			return configured;
		}
		WebTestEnvironment env = start(dbName);
		env.tester.startPage(SignInPage.class);
		env.signIn("setup", "setup");
		env.tester.assertRenderedPage(ConfigPage.class);
		env.saveDbConfig();
		env.tester.assertContains("Die Konfiguration wurde gespeichert.");
		env.waitForConfigured();
		env.reinit();
		env.signIn("admin", "admin");
		env.tester.assertRenderedPage(HomePage.class);
		for (Runnable step : new Runnable[] { env::saveOpenSearchConfig, env::saveFolders, env::saveTesseractConfig }) {
			step.run();
			env.tester.assertContains("Die Konfiguration wurde gespeichert.");
		}
		env.startDefaultImporter();
		env.tester.startPage(HomePage.class);
		configured = env;
		return env;
	}

	/** Stops the app and deletes its OpenSearch index; also run when the JVM ends. */
	public synchronized void close() {
		if (closed)
			return;
		closed = true;
		try {
			tester.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(OS_URL + "/" + index).openConnection();
			con.setRequestMethod("DELETE");
			con.getResponseCode();
			con.disconnect();
			h2.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ first run steps

	/** On the DB tab (shown after setup/setup): URL of dbName, dms/dms, Save. */
	public void saveDbConfig() {
		FormTester form = tester.newFormTester(TAB_PANEL + ":form", false);
		form.setValue("dburl", DB_SERVER + dbName);
		form.setValue("dbuser", "dms");
		form.setValue("dbpassword", "dms");
		clickToolbar(TAB_TOOLBAR, "Save");
	}

	/** The DB checker thread sees the stored URL and builds the stores. */
	public void waitForConfigured() {
		waitFor("application configured", () -> !app.isNoConfig() && app.getMessageHandler() != null);
	}

	/** On the DB tab after Save: back to view mode, then the restart (signs out, SignInPage). */
	public void reinit() {
		clickToolbar(TAB_TOOLBAR, "Cancel");
		clickToolbar(TAB_TOOLBAR, "reinit");
	}

	/** Config > Opensearch: Edit, URL and this app's index, Save. */
	public void saveOpenSearchConfig() {
		editConfigTab(1);
		FormTester form = tester.newFormTester(TAB_PANEL + ":form", false);
		form.setValue("osurl", OS_URL);
		form.setValue("osindex", index);
		clickToolbar(TAB_TOOLBAR, "Save");
	}

	/** Config > DmsConfig: Edit, the five folders under root, Save. */
	public void saveFolders() {
		editConfigTab(2);
		FormTester form = tester.newFormTester(TAB_PANEL + ":form", false);
		for (String folder : new String[] { "data", "temp", "archive", "import", "module" })
			form.setValue(folder + "folder", new File(root, folder.equals("module") ? "api" : folder).getPath());
		clickToolbar(TAB_TOOLBAR, "Save");
	}

	/** Config > Tesseract-OCR: Edit, Debian's tessdata folder, Save. */
	public void saveTesseractConfig() {
		editConfigTab(3);
		tester.newFormTester(TAB_PANEL + ":form", false).setValue("datafolder", TESSDATA);
		clickToolbar(TAB_TOOLBAR, "Save");
	}

	/** Administration > Importer: "start" on the Default PDF Importer row, wait until it runs. */
	public void startDefaultImporter() {
		openTab(ApplicationPage.ADMINSTRATION, AdministrationTabedPanel.TabContent.IMPORTERS.getPos());
		tester.assertContains(DEFAULT_IMPORTER);
		ServerControlPanel control = tester.getLastRenderedPage().visitChildren(ServerControlPanel.class,
				(ServerControlPanel c, IVisit<ServerControlPanel> visit) -> visit.stop(c));
		clickToolbar(control.get("toolbar").getPageRelativePath(), "start");
		waitFor("default importer running", () -> DmsWebApplication.getProcessQueue().isRunning(DEFAULT_IMPORTER));
	}

	private void editConfigTab(int tab) {
		openTab(ApplicationPage.CONFIG, tab);
		tester.assertRenderedPage(ConfigPage.class);
		clickToolbar(TAB_TOOLBAR, "Edit");
	}

	// ------------------------------------------------------------------ helpers

	/** Fills and submits the sign-in form of the SignInPage just rendered. */
	public void signIn(String user, String password) {
		FormTester form = tester.newFormTester("form", false);
		form.setValue("username", user);
		form.setValue("password", password);
		tester.executeAjaxEvent("form:submit", "click");
	}

	/** A new session (signed out), the SignInPage, then signIn. */
	public void signInAgain(String user, String password) {
		tester.getSession().invalidateNow();
		tester.startPage(SignInPage.class);
		signIn(user, password);
	}

	/** From the home page the menu entry of page (a link), as a user does. */
	public void openPage(ApplicationPage page) {
		tester.startPage(HomePage.class);
		RepeatingView items = (RepeatingView) tester.getComponentFromLastRenderedPage("menuPanel:listItems");
		for (Component item : items) {
			if (item.getDefaultModelObject() == page) {
				tester.clickLink(item.getPageRelativePath() + ":navigationlink");
				tester.assertRenderedPage(page.getWebPageClass().asSubclass(Page.class));
				return;
			}
		}
		fail("no menu entry " + page);
	}

	/** openPage, then the tab link at position tab (an Ajax submit); its panel is TAB_PANEL. */
	public void openTab(ApplicationPage page, int tab) {
		openPage(page);
		tester.executeAjaxEvent("contentComponent:form:tabs:tabs-container:tabs:" + tab + ":link", "click");
	}

	/** Clicks the button of the Toolbar at toolbarPath whose event name is event (Edit, Save, ...). */
	public void clickToolbar(String toolbarPath, String event) {
		Toolbar toolbar = (Toolbar) tester.getComponentFromLastRenderedPage(toolbarPath);
		for (ToolbarButton button : toolbar.getButtons()) {
			if (event.equals(button.getEventName())) {
				tester.executeAjaxEvent(button, "click");
				return;
			}
		}
		fail("no toolbar button " + event);
	}

	/** Polls condition every 100 ms; fails after TIMEOUT_MS. */
	public static void waitFor(String what, BooleanSupplier condition) {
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

	/** The first column of the first row of sql (count, max, ...) in this app's database. */
	public long count(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_SERVER + dbName, "dms", "dms"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * An A5 PDF root/fileName, one page per entry of pages: that text, then three lines of words
	 * (enough for the import's text check).
	 */
	public File writePdf(String fileName, String... pages) throws Exception {
		File file = new File(root, fileName);
		try (PDDocument pdf = new PDDocument()) {
			for (String marker : pages) {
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
			}
			pdf.save(file);
		}
		return file;
	}

	/**
	 * On the home page (started here) the upload form of the Default PDF Importer's row: pdf is
	 * sent, then waits until its upload task (U_...) has finished the import and runs the page's
	 * timers (the processing modal notices the end and refreshes the home page's parts).
	 */
	public void uploadPdf(File pdf) {
		Set<ProcessBridge> before = tasks();
		tester.startPage(HomePage.class);
		String uploadPanel = "contentComponent:uploadpanel:datatable:body:rows:1:cells:1:cell";
		FormTester form = tester.newFormTester(uploadPanel + ":uploadform", false);
		form.setFile("fileInput:dropzone:file", new org.apache.wicket.util.file.File(pdf), "application/pdf");
		tester.executeAjaxEvent(uploadPanel + ":uploadform:submit", "click");
		ProcessBridge[] upload = new ProcessBridge[1];
		waitFor("upload task of " + pdf.getName() + " finished", () -> {
			for (ProcessBridge bridge : tasks()) {
				if (!before.contains(bridge) && bridge.getTaskName().startsWith("U_") && bridge.isFinished()) {
					upload[0] = bridge;
					return true;
				}
			}
			return false;
		});
		assertNull(upload[0].getProcessException());
		tester.executeAllTimerBehaviors(tester.getLastRenderedPage());
	}

	/** The tasks of the app's process queue now, by identity (a snapshot to compare with later). */
	public static Set<ProcessBridge> tasks() {
		Set<ProcessBridge> tasks = Collections.newSetFromMap(new IdentityHashMap<>());
		DmsWebApplication.getProcessQueue().getTasksPage(0, (int) DmsWebApplication.getProcessQueue().countTasks()).forEachRemaining(tasks::add);
		return tasks;
	}

	/** Waits until a task started after the snapshot before is there and every such task finished. */
	public static void waitForTasksAfter(Set<ProcessBridge> before) {
		waitFor("the started task finished", () -> {
			Set<ProcessBridge> started = tasks();
			started.removeAll(before);
			return !started.isEmpty() && started.stream().allMatch(ProcessBridge::isFinished);
		});
	}

	/** waitForTasksAfter, then the page's timers (its processing dialog notices the end). */
	public void finishTasksAfter(Set<ProcessBridge> before) {
		waitForTasksAfter(before);
		tester.executeAllTimerBehaviors(tester.getLastRenderedPage());
	}
}
