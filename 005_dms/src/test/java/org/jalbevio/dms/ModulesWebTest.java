/*
 * Drives the Modules page with module jars built by sibling projects. Each jar goes through the
 * dropzone field, and the test waits for the import task; a module is then started, tested,
 * stopped or deleted through the control toolbar of its row. a2 starts the MetroTagger and applies
 * it to a new PDF from the documents page; a3 and a4 need the fragment and log line that run left,
 * so the NAME_ASCENDING order is needed. a5 uploads a jar that is no module and checks it is
 * refused, logged and removed. Rows are found by the type and fields of their model objects
 * through PageParts, not by fixed component paths.
 */
package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Set;

import com.google.gson.Gson;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.web.components.modules.ModulesSelectionPanel;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.documents.page.view.DocumentPanel;
import org.jalbevio.dms.web.fragments.FragmentDocuments;
import org.jalbevio.dms.web.logs.normal.LogDescription;
import org.jalbevio.dms.web.modules.ModulesListPanel;
import org.jalbevio.dms.web.modules.test.ModuleDocumentFragmentsTestPanel;
import org.jalbevio.dms.web.server.ServerControlPanel;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Modules page with the built module jars (007_ibantagger, 009_metrotagger; the root build
 * packages them before 005_dms): the IBAN tagger uploaded, started, tested on a typed text, stopped
 * and deleted; the MetroTagger applied to a document from the documents page; the fragment it stored
 * on the Fragments page; the log line of that run on the Logfile page. In name order on one app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModulesWebTest {
	/**
	 * The page's content panel, root of most component paths below.
	 */
	private static final String PANEL = "contentComponent";
	private static final String IBAN = "org.jalbevio.dms.ki.modules.ibantagger.IbanTagger";
	private static final String METRO = "org.jalbevio.dms.ki.modules.metrotagger.MetroTagger";
	/**
	 * Text written on the first page of the PDF in a2; a3 finds the fragment row by exactly this
	 * value.
	 */
	private static final String METRO_LINE = "14.06.2024/09:15/017/03/0456/2207";
	private static WebTestEnvironment env;
	private static WicketTester tester;

	@BeforeClass
	public static void setUp() throws Exception {
		env = WebTestEnvironment.configured("dms_test_modules");
		tester = env.tester;
	}

	private static File moduleJar(String module) {
		// Resolved from this project's working directory, so the sibling project must be built
		// first; a missing jar fails with its path in the message.
		File jar = new File("../" + module + "/target/" + module + "-1.0.0.jar").getAbsoluteFile();
		assertTrue("module jar not built: " + jar, jar.isFile());
		return jar;
	}

	/** Modules page, the jar through the upload field (its dummy submit), until the import ran. */
	private static void uploadModule(File jar) {
		env.openPage(ApplicationPage.MODULES);
		// Task snapshot before the submit, so the wait below is for tasks this upload started.
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		FormTester form = tester.newFormTester(PANEL + ":uploadform", false);
		form.setFile("fileInput:dropzone:file", new org.apache.wicket.util.file.File(jar), "application/java-archive");
		// The separate submit link sends the form by Ajax; setting the file alone uploads nothing.
		tester.executeAjaxEvent(PANEL + ":submit", "click");
		WebTestEnvironment.waitForTasksAfter(before);
		// Fires the page's timers once, so the page takes in the finished import as the browser's
		// polling would.
		tester.executeAllTimerBehaviors(tester.getLastRenderedPage());
	}

	/** The start/stop/test buttons of the module's row on the Modules page. */
	private static void moduleControl(String classname, String event) {
		// The row is found by its model, an ApiModuleImpl with this class name.
		Item<?> row = PageParts.row(tester, o -> o instanceof ApiModuleImpl && classname.equals(((ApiModuleImpl) o).getClassname()));
		env.clickToolbar(PageParts.find(tester, row, ServerControlPanel.class, c -> true).get("toolbar").getPageRelativePath(), event);
	}

	private static long moduleVariables(String classname) throws Exception {
		// A module's settings are stored with its class name as variable group, so the count is
		// above zero after upload and zero after delete.
		return env.count("SELECT count(*) FROM dms_variables WHERE variablegroup = '" + classname + "'");
	}

	@Test
	public void a1_ibanTaggerUploadedStartedTestedStoppedDeleted() throws Exception {
		uploadModule(moduleJar("007_ibantagger"));
		assertTrue(moduleVariables(IBAN) > 0);
		env.openPage(ApplicationPage.MODULES);
		tester.assertContains("007_ibantagger-1.0.0.jar");

		moduleControl(IBAN, "start");
		tester.assertContains("Die Module wurden gestartet.");
		moduleControl(IBAN, "test");
		tester.assertComponent(PANEL, ModuleDocumentFragmentsTestPanel.class);
		// typed: the text area's change behaviour takes the text (the run button does not submit it)
		Component text = tester.getComponentFromLastRenderedPage(PANEL + ":form:textinput");
		// The value is set under the field's input name, and inputchange then copies it into the
		// model before run is clicked.
		tester.getRequest().setParameter(((FormComponent<?>) text).getInputName(),
				"Bitte überweisen Sie den Betrag auf unser Konto IBAN: DE23 7209 6654 2870 7229 71 BIC: MUSTDEFFXXX");
		tester.executeAjaxEvent(text, "inputchange");
		env.clickToolbar(PANEL + ":form:toolbar", "run");
		tester.assertContains("DE23 7209 6654 2870 7229 71");

		env.clickToolbar(PANEL + ":form:toolbar", "Cancel");
		tester.assertComponent(PANEL, ModulesListPanel.class);
		moduleControl(IBAN, "stop");
		tester.assertContains("Die Module wurden angehalten.");
		// Delete acts on the ticked row and asks for confirmation, which confirm answers.
		PageParts.tick(tester, PageParts.row(tester, o -> o instanceof ApiModuleImpl && IBAN.equals(((ApiModuleImpl) o).getClassname())));
		env.clickToolbar(PANEL + ":toolbar", "Delete");
		PageParts.confirm(tester, PANEL);
		tester.assertContains("Die Module wurden gel");
		assertEquals(0, moduleVariables(IBAN));
		// Deleting also removes the jar from the api folder below the root.
		assertFalse(new File(env.root, "api/007_ibantagger-1.0.0.jar").exists());
	}

	@Test
	public void a2_metroTaggerAppliedFromTheDocumentsPage() throws Exception {
		uploadModule(moduleJar("009_metrotagger"));
		env.openPage(ApplicationPage.MODULES);
		moduleControl(METRO, "start");
		env.uploadPdf(env.writePdf("metro.pdf", "Datum Uhrzeit Markt Kasse Beleg Bediener " + METRO_LINE, "Seite 2"));
		// max(id) is the newest document, the one just uploaded, since the tests run in order on
		// one app.
		int documentId = (int) env.count("SELECT max(id) FROM dms_documents");

		env.openPage(ApplicationPage.DOCUMENTS);
		// The modules panel is toggled from the MODULES toolbar button, clicked only while the
		// panel is hidden.
		if (!PageParts.find(tester, null, ModulesSelectionPanel.class, p -> true).isVisible())
			env.clickToolbar(PageParts.toolbar(tester, null, "MODULES"), "MODULES");
		PageParts.clickDocument(tester, documentId);
		ModulesSelectionPanel modules = PageParts.find(tester, null, ModulesSelectionPanel.class, p -> true);
		// All selects every module; ApplyModules then runs them on the clicked document as a task,
		// waited for through the snapshot.
		env.clickToolbar(PageParts.toolbar(tester, modules, "ApplyModules"), "All");
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		env.clickToolbar(PageParts.toolbar(tester, modules, "ApplyModules"), "ApplyModules");
		WebTestEnvironment.waitForTasksAfter(before);

		// The title and document date come from the tagger's reading of the line; the ::date cast
		// compares the day only.
		assertEquals(1, env.count("SELECT count(*) FROM dms_documents WHERE id = " + documentId
				+ " AND title = 'METRO_RECHNUNG_14.06.2024' AND documentdatum::date = DATE '2024-06-14'"));
		assertEquals(1, env.count("SELECT count(*) FROM dms_relations WHERE relationtype = " + RelationType.TAG_TO_DOCUMENT.getCode()
				+ " AND idrelation2 = " + documentId + " AND idrelation1 = (SELECT id FROM dms_tags WHERE tagname = 'METRO')"));
	}

	@Test
	public void a3_fragmentListedWithItsDocumentAndDeleted() throws Exception {
		env.openPage(ApplicationPage.FRAGMENTS);
		// trim lets the match ignore whitespace around the stored value.
		Item<?> row = PageParts.row(tester, o -> o instanceof Fragment && METRO_LINE.equals(((Fragment) o).getFragmentvalue().trim()));
		PageParts.find(tester, row, FragmentDocuments.FragmentDocumentPanel.class, p -> true);
		tester.assertContains("METRO_RECHNUNG_14.06.2024");

		PageParts.tick(tester, row);
		env.clickToolbar(PANEL + ":toolbar", "Delete");
		PageParts.confirm(tester, PANEL);
		tester.assertContains("Keine Daten vorhanden.");
		// The fragment table is empty afterwards.
		assertEquals(0, env.count("SELECT count(*) FROM dms_fragments"));
	}

	@Test
	public void a4_logLineOfTheModuleRunLinksItsDocumentAndIsDeleted() throws Exception {
		env.openPage(ApplicationPage.LOGS);
		// The row is the log entry with message code 81, the line of the module run.
		Item<?> row = PageParts.row(tester, o -> o instanceof LogEntry && ((LogEntry) o).getMessageCode() == 81);
		LogDescription line = PageParts.find(tester, row, LogDescription.class, d -> true);
		tester.assertContains("Das Modul wurde auf das Dokument");
		// Inside that line, the link whose lbl1 label is the document's title; clicking it opens
		// the document on the documents page.
		AjaxLink<?> link = PageParts.find(tester, line, AjaxLink.class, l -> "METRO_RECHNUNG_14.06.2024".equals(l.get("lbl1").getDefaultModelObjectAsString()));
		tester.executeAjaxEvent(link, "click");
		tester.assertRenderedPage(DocumentsPage.class);
		tester.assertComponent(PANEL, DocumentPanel.class);

		// Total before the delete, so the last check shows lines were removed while other log
		// lines may remain.
		long lines = env.count("SELECT count(*) FROM dms_logs");
		env.openPage(ApplicationPage.LOGS);
		PageParts.tick(tester, PageParts.row(tester, o -> o instanceof LogEntry && ((LogEntry) o).getMessageCode() == 81));
		env.clickToolbar(PANEL + ":toolbar", "Delete");
		PageParts.confirm(tester, PANEL);
		tester.assertContains("Die Protokolleintr");
		assertEquals(0, env.count("SELECT count(*) FROM dms_logs WHERE messagecode = 81"));
		assertTrue(env.count("SELECT count(*) FROM dms_logs") < lines);
	}

	@Test
	public void a5_aJarThatIsNoModuleIsRefusedWith461AndRemoved() throws Exception {
		// a jar with module-info.class from the local Maven repository
		File gson = new File(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		uploadModule(gson);
		// The refusal is logged once with code 461, the copied jar is gone from the api folder,
		// and the import process still ends as END with no inserts.
		assertEquals(1, env.count("SELECT count(*) FROM dms_logs WHERE messagecode = 461"));
		assertFalse(new File(env.root, "api/" + gson.getName()).exists());
		assertEquals(1, env.count("SELECT count(*) FROM dms_processing WHERE processtype = " + ProcessType.IMPORT_MODULE.getCode()
				+ " AND processstatustype = " + ProcessStatusType.END.getCode() + " AND numberofinserts = 0"));
	}
}
