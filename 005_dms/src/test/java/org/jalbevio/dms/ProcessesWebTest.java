package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.apache.wicket.util.visit.IVisit;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processQueue.ProcessQueue;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel.TabContent;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Processes page over more tasks than fit on one page (ten folder servers started from their
 * rows beside the Default PDF Importer): both pages list their tasks, a task is stopped and then
 * deleted from the list. Last, an importer marked autostart starts when the app connects to its
 * database (as at its start), and the others stay stopped. In name order on one app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProcessesWebTest {
	private static final String PANEL = "contentComponent";
	private static WebTestEnvironment env;
	private static WicketTester tester;

	@BeforeClass
	public static void setUp() throws Exception {
		env = WebTestEnvironment.configured("dms_test_processes");
		tester = env.tester;
	}

	private static ProcessQueue queue() {
		return DmsWebApplication.getProcessQueue();
	}

	private static String folder(String name) {
		File folder = new File(env.root, name);
		folder.mkdirs();
		return folder.getPath();
	}

	/** The task names in the rows of the processes table as rendered. */
	private static List<String> shownTasks() {
		List<String> names = new ArrayList<>();
		tester.getLastRenderedPage().visitChildren(Item.class, (Item<?> item, IVisit<Void> visit) -> {
			if ("rows".equals(item.getParent().getId()) && item.getDefaultModelObject() instanceof ProcessBridge)
				names.add(((ProcessBridge) item.getDefaultModelObject()).getTaskName());
		});
		return names;
	}

	private static void tickAndClick(String task, String event) {
		PageParts.tick(tester, PageParts.row(tester, o -> o instanceof ProcessBridge && task.equals(((ProcessBridge) o).getTaskName())));
		env.clickToolbar(PANEL + ":toolbar", event);
	}

	@Test
	public void a1_processesPageListsTheTasksOnTwoPages() throws Exception {
		for (int i = 1; i <= 10; i++) {
			AdminScreens.addServer(env, TabContent.FOLDER, -1, new String[0], "foldername", "P" + i, "uploadfolder", folder("p" + i));
			AdminScreens.control(env, TabContent.FOLDER, "P" + i, "start");
		}
		// the Default PDF Importer and nine folder servers take the ten threads; P10 waits
		WebTestEnvironment.waitFor("nine folder servers running", () -> queue().isRunning("P9"));
		assertEquals(11, queue().countTasks());

		env.openPage(ApplicationPage.PROCESSES);
		List<String> first = shownTasks();
		assertEquals(10, first.size());
		assertTrue(first.containsAll(List.of(WebTestEnvironment.DEFAULT_IMPORTER, "P1", "P9")));
		tester.clickLink(PANEL + ":navigation:navigator:next", true);
		List<String> second = shownTasks();
		assertEquals(1, second.size());
		assertTrue(Collections.disjoint(first, second));
	}

	@Test
	public void a2_aTaskIsStoppedAndDeleted() throws Exception {
		env.openPage(ApplicationPage.PROCESSES);
		tickAndClick("P1", "stop");
		WebTestEnvironment.waitFor("P1 finished", () -> !queue().isTaskRunning("P1"));
		// its thread goes to the waiting folder server
		WebTestEnvironment.waitFor("P10 running", () -> queue().isRunning("P10"));

		env.openPage(ApplicationPage.PROCESSES);
		tickAndClick("P1", "Delete");
		assertFalse(queue().hasTask("P1"));
		assertFalse(shownTasks().contains("P1"));
		assertEquals(10, queue().countTasks());
	}

	@Test
	public void a3_autostartImporterStartsWhenTheAppConnectsToItsDatabase() throws Exception {
		String in = folder("auto");
		AdminScreens.addServer(env, TabContent.FOLDER, -1, new String[0], "foldername", "Auto", "uploadfolder", in);
		AdminScreens.addImporter(env, "ImpAuto", "Auto", -1, -1, -1, true);
		assertFalse(queue().hasTask("ImpAuto"));

		// Config > PostgreSQL saved again: the app reconnects as it does when it starts
		env.openTab(ApplicationPage.CONFIG, 0);
		env.clickToolbar(WebTestEnvironment.TAB_TOOLBAR, "Edit");
		FormTester form = tester.newFormTester(WebTestEnvironment.TAB_PANEL + ":form", false);
		form.setValue("dburl", WebTestEnvironment.DB_SERVER + env.dbName);
		form.setValue("dbuser", "dms");
		form.setValue("dbpassword", "dms");
		env.clickToolbar(WebTestEnvironment.TAB_TOOLBAR, "Save");
		WebTestEnvironment.waitFor("autostart importer running", () -> queue().isRunning("ImpAuto") && queue().isRunning("Auto"));
		assertFalse(queue().isTaskRunning(WebTestEnvironment.DEFAULT_IMPORTER));

		File pdf = env.writePdf("auto.pdf", "Automatisch importiert");
		Files.copy(pdf.toPath(), new File(in, pdf.getName()).toPath());
		AdminScreens.waitForDocument(env, "auto");
	}
}
