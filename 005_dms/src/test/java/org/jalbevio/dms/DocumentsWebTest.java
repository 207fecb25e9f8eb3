/*
 * Drives the documents pages through WicketTester against one configured environment holding three
 * uploaded PDFs. Each user action is checked on the rendered page and also in the database and the
 * search index. setUp stores the three document ids in static fields that later tests read. The
 * helpers turn a gesture (a drop, a dialog confirm, Enter in the search field, a date pick) into
 * the request parameters and behaviour call that the page's script would send. Tests run in name
 * order and share state: a5 creates the tag that a6 looks up, a8 fully deletes pelikan, and b1
 * writes a new version of kolibri.
 */
package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.apache.wicket.util.visit.IVisit;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.datepicker.DatePicker;
import org.jalbevio.dms.components.modulebox.ModuleBoxPanel;
import org.jalbevio.dms.components.modulebox.ModulesBoxPanel;
import org.jalbevio.dms.components.select2.Select2;
import org.jalbevio.dms.components.tagbox.TagBoxPanel;
import org.jalbevio.dms.components.tagbox.TagsBoxPanel;
import org.jalbevio.dms.components.userbox.UserBoxPanel;
import org.jalbevio.dms.documents.pdf.PdfViewerResponse;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processQueue.tasks.DocumentWriteTask;
import org.jalbevio.dms.web.components.modules.ModulesSelectionPanel;
import org.jalbevio.dms.web.components.search.searchbox.SearchboxPanel;
import org.jalbevio.dms.web.components.search.singelfield.SingleFieldSearchInput;
import org.jalbevio.dms.web.components.tags.TaggingPanel;
import org.jalbevio.dms.web.components.users.UsersSelectionPanel;
import org.jalbevio.dms.web.documents.page.normal.DocumentNormalPanel;
import org.jalbevio.dms.web.documents.page.normal.DocumentsNormalListPanel;
import org.jalbevio.dms.web.documents.page.small.DocumentSmallPanel;
import org.jalbevio.dms.web.documents.page.small.DocumentsSmallListPanel;
import org.jalbevio.dms.web.documents.page.timeline.DocumentsTimeLineListPanel;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import wicketdnd.DropTarget;

/**
 * The documents pages as a user works them on three imported documents (kolibri, pelikan, metro):
 * the tile, list and timeline views; the text search with its highlights; the MetroTagger dropped
 * on a document; the date range and tag searches; tagging the selected documents and dropping a tag
 * on a timeline item; assigning a user; delete, undelete and full delete; merge; the Archive view.
 * In name order on one app; each step builds on the ones before.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DocumentsWebTest {
	/**
	 * Page-relative path of the content view, whose class shows which view (tile, list or
	 * timeline) is current; TOOLBAR is that view's toolbar.
	 */
	private static final String PANEL = "contentComponent";
	private static final String TOOLBAR = PANEL + ":toolbar";
	private static WebTestEnvironment env;
	private static WicketTester tester;
	/**
	 * Set once in setUp from the database; tests address the documents by these ids, never by
	 * position on the page.
	 */
	private static int kolibri, pelikan, metro;

	@BeforeClass
	public static void setUp() throws Exception {
		env = WebTestEnvironment.configured("dms_test_docs");
		// Every helper below sends its requests through this one shared tester, so the session,
		// and with it the chosen view, carries over from test to test.
		tester = env.tester;
		env.uploadPdf(env.writePdf("kolibri.pdf", "Vogel Kolibri Nest"));
		// Pelikan gets a second text. The index counts later expect two pages for pelikan and one
		// each for kolibri and metro, e.g. 1 + 2 = 3 entries carry the tag in a5.
		env.uploadPdf(env.writePdf("pelikan.pdf", "Vogel Pelikan Teich", "Seite zwei"));
		// Metro's text is the receipt line that the MetroTagger module reads in a3. That test
		// expects a title and a document date taken from this line.
		env.uploadPdf(env.writePdf("metro.pdf", "Datum Uhrzeit Markt Kasse Beleg Bediener 14.06.2024/09:15/017/03/0456/2207"));
		// Looked up only after all three uploads, because each id query reads the row that its
		// upload stored.
		kolibri = id("kolibri");
		pelikan = id("pelikan");
		metro = id("metro");
	}

	private static int id(String docname) throws Exception {
		// env.count returns the single value of the query, here the id rather than a count. The
		// name is concatenated into the SQL, and every caller passes a fixed literal.
		return (int) env.count("SELECT id FROM dms_documents WHERE docname = '" + docname + "'");
	}

	/** Document panels (tiles or rows) of the type rendered on the page now. */
	private static int shown(Class<? extends Panel> type) {
		// An AtomicInteger, because the visitor lambda cannot assign to a local int.
		AtomicInteger n = new AtomicInteger();
		// Counts every descendant of the given type, so 3 means all three documents are shown in
		// that view.
		tester.getLastRenderedPage().visitChildren(type, (Panel p, IVisit<Void> v) -> n.incrementAndGet());
		return n.get();
	}

	private static DocumentSmallPanel tile(int documentId) {
		// Matches the document id in the panel's model. a4 and b1 call it alone, as a check that
		// the tile for that id is on the page.
		return PageParts.find(tester, null, DocumentSmallPanel.class, p -> ((Document) p.getDefaultModelObject()).getId() == documentId);
	}

	/** The side panel of type shown (its toolbar button toggles it). */
	private static <P extends Panel> P sidePanel(Class<P> type, String event) {
		// Clicks only when the panel is hidden, because the button toggles it and a click on a
		// shown panel would hide it again.
		if (!PageParts.find(tester, null, type, p -> true).isVisible())
			env.clickToolbar(TOOLBAR, event);
		// Looked up again after the possible click, so the caller gets the panel as the page is
		// now rendered.
		return PageParts.find(tester, null, type, p -> true);
	}

	/** A drop as wicket-dnd's script sends it: dragged (a tile of source's box) onto the element dropId. */
	private static void drop(Component source, Component dragged, Component dropTarget, String dropId) {
		tester.getRequest().setParameter("phase", "drop");
		tester.getRequest().setParameter("operation", "MOVE");
		// The source is the container of the box that the item is dragged from, given by its
		// page-relative path. The drag is the markup id of the dragged item.
		tester.getRequest().setParameter("source", source.getPageRelativePath());
		tester.getRequest().setParameter("drag", dragged.getMarkupId());
		// The element dropped on, by markup id. On the timeline this is an item id such as
		// "docid_" plus the document id, not a component of its own.
		tester.getRequest().setParameter("component", dropId);
		tester.getRequest().setParameter("anchor", "CENTER");
		// Runs the target's first DropTarget behaviour directly, with the parameters set above.
		tester.executeBehavior(dropTarget.getBehaviors(DropTarget.class).get(0));
	}

	/** The first link of the dialog modalId of the documents list (delete, undelete, merge, ...). */
	private static void confirm(String modalId, String link) {
		// The dialog is matched by its component id; the link sits under its "content" child, e.g.
		// "content:delete".
		CustomModalWindow modal = PageParts.find(tester, null, CustomModalWindow.class, m -> modalId.equals(m.getId()));
		tester.executeAjaxEvent(modal.get("content:" + link), "click");
	}

	/** Index entries (pages) matching the query string, e.g. "1_docid:3 AND 10_deleted:true". */
	private static long indexed(String query) throws Exception {
		// Refreshes the index first, so pages written moments ago are visible to _count; without
		// it a recent change could be missed.
		HttpURLConnection refresh = (HttpURLConnection) new URL(WebTestEnvironment.OS_URL + "/" + env.index + "/_refresh").openConnection();
		refresh.setRequestMethod("POST");
		// getResponseCode sends the POST and waits for the reply before counting.
		refresh.getResponseCode();
		refresh.disconnect();
		// The query goes in the q parameter in query-string syntax, URL-encoded because of spaces,
		// colons and quotes.
		URL count = new URL(WebTestEnvironment.OS_URL + "/" + env.index + "/_count?q=" + URLEncoder.encode(query, "UTF-8"));
		Matcher m = Pattern.compile("\"count\":(\\d+)").matcher(new String(count.openStream().readAllBytes(), StandardCharsets.UTF_8));
		// Fails when the body holds no count field, as in an error response, instead of returning
		// a wrong number.
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	private static long relations(RelationType type, String condition) throws Exception {
		// The condition is plain SQL. The order of the ids depends on the type: for
		// TAG_TO_DOCUMENT idrelation1 is the tag, for DOCUMENT_TO_USER it is the document.
		return env.count("SELECT count(*) FROM dms_relations WHERE relationtype = " + type.getCode() + " AND " + condition);
	}

	/** The search field's callback as its script sends it on Enter. */
	private static void searchText(String text) {
		// The search input is looked up inside the search box panel, which therefore has to be on
		// the page.
		SingleFieldSearchInput input = PageParts.find(tester, PageParts.find(tester, null, SearchboxPanel.class, p -> true),
				SingleFieldSearchInput.class, i -> true);
		Component field = input.get("singelfieldsearchform:searchinput");
		// Picks the field's own callback: an AbstractDefaultAjaxBehavior that is not an event
		// behaviour and whose class is nested in SingleFieldSearchInput. If none exists, get()
		// throws.
		AbstractDefaultAjaxBehavior callback = field.getBehaviors(AbstractDefaultAjaxBehavior.class).stream()
				.filter(b -> !(b instanceof AjaxEventBehavior) && b.getClass().getName().startsWith(SingleFieldSearchInput.class.getName() + "$"))
				.findFirst().get();
		// Sends the text as both the query and the found value, as the script does on Enter.
		tester.getRequest().setParameter("event", "enter");
		tester.getRequest().setParameter("query", text);
		tester.getRequest().setParameter("found", text);
		tester.executeBehavior(callback);
	}

	/** A date picked in the search box's picker id (documentdatefrom, documentdateto); null clears it. */
	private static void pickDate(String id, String date) {
		// The picker is matched by its component id. A change sends the date in day.month.year
		// form as a quoted JSON string, and a clear sends no value.
		DatePicker picker = PageParts.find(tester, null, DatePicker.class, d -> id.equals(d.getId()));
		if (date == null)
			PageParts.callback(tester, picker, "event", "clear");
		else
			PageParts.callback(tester, picker, "event", "change", "value", "\"" + date + "\"");
	}

	/** The documents page in the tile view (the view last chosen is kept in the session). */
	private static void openTiles() {
		// The page opens in the view last chosen in this session, so the view is switched from
		// whatever is current.
		env.openPage(ApplicationPage.DOCUMENTS);
		Component view = tester.getComponentFromLastRenderedPage(PANEL);
		// In the list view ChangeListView toggles back to tiles, as a2 also shows; from the
		// timeline, ChangeSmallListView leads there.
		if (view instanceof DocumentsNormalListPanel)
			env.clickToolbar(TOOLBAR, "ChangeListView");
		else if (view instanceof DocumentsTimeLineListPanel)
			env.clickToolbar(TOOLBAR, "ChangeSmallListView");
		tester.assertComponent(PANEL, DocumentsSmallListPanel.class);
	}

	@Test
	public void a1_tileListAndTimelineViewsShowTheDocuments() throws Exception {
		// On the first open of the session the tile view is shown with all three documents.
		env.openPage(ApplicationPage.DOCUMENTS);
		tester.assertComponent(PANEL, DocumentsSmallListPanel.class);
		assertEquals(3, shown(DocumentSmallPanel.class));

		env.clickToolbar(TOOLBAR, "ChangeListView");
		tester.assertComponent(PANEL, DocumentsNormalListPanel.class);
		assertEquals(3, shown(DocumentNormalPanel.class));

		env.clickToolbar(TOOLBAR, "ChangeCalendarView");
		tester.assertComponent(PANEL, DocumentsTimeLineListPanel.class);
		// The timeline renders its items as JSON, so each document name is looked for as a
		// "content" value.
		for (String name : new String[] { "kolibri", "pelikan", "metro" })
			tester.assertContains("\"content\":\"" + name + "\"");

		env.clickToolbar(TOOLBAR, "ChangeSmallListView");
		tester.assertComponent(PANEL, DocumentsSmallListPanel.class);
	}

	@Test
	public void a2_textSearchNarrowsTheListAndMarksTheHit() throws Exception {
		env.openPage(ApplicationPage.DOCUMENTS);
		env.clickToolbar(TOOLBAR, "ChangeListView");
		sidePanel(SearchboxPanel.class, "SEARCH");
		// Only kolibri's text holds this word, so one row remains and the hit is wrapped in mark
		// in the output.
		searchText("Kolibri");
		assertEquals(1, shown(DocumentNormalPanel.class));
		tester.assertContains("<mark>Kolibri</mark>");

		tester.executeAjaxEvent(PageParts.find(tester, null, SearchboxPanel.class, p -> true).get("searchform:clear"), "click");
		assertEquals(3, shown(DocumentNormalPanel.class));
		// A second ChangeListView returns to the tile view, which leaves the session there for the
		// next tests.
		env.clickToolbar(TOOLBAR, "ChangeListView");
		tester.assertComponent(PANEL, DocumentsSmallListPanel.class);
	}

	@Test
	public void a3_moduleDroppedOnADocumentRunsOnIt() throws Exception {
		// Resolved against the working directory; the module must be built beforehand, or the
		// assertion below stops the test.
		File jar = new File("../009_metrotagger/target/009_metrotagger-1.0.0.jar").getAbsoluteFile();
		assertTrue("module jar not built: " + jar, jar.isFile());
		env.openPage(ApplicationPage.MODULES);
		// The task set is snapshotted before the upload, so finishTasksAfter handles only the
		// tasks that this upload starts.
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		FormTester form = tester.newFormTester(PANEL + ":uploadform", false);
		form.setFile("fileInput:dropzone:file", new org.apache.wicket.util.file.File(jar), "application/java-archive");
		tester.executeAjaxEvent(PANEL + ":submit", "click");
		env.finishTasksAfter(before);

		openTiles();
		ModulesBoxPanel box = PageParts.find(tester, sidePanel(ModulesSelectionPanel.class, "MODULES"), ModulesBoxPanel.class, b -> true);
		ModuleBoxPanel module = PageParts.find(tester, box, ModuleBoxPanel.class, m -> m.getModule().getClassname().endsWith("MetroTagger"));
		Component image = tile(metro).get("wmc:dvimage");
		before = WebTestEnvironment.tasks();
		// Drags the MetroTagger box from the modules box onto metro's tile image, so the module
		// runs on that one document.
		drop(box.get("content"), module, image, image.getMarkupId());
		env.finishTasksAfter(before);
		tester.assertContains("Das Modul wurde auf die Dokumente angewendet.");
		assertEquals(1, env.count("SELECT count(*) FROM dms_documents WHERE id = " + metro
				+ " AND title = 'METRO_RECHNUNG_14.06.2024' AND documentdatum::date = DATE '2024-06-14'"));
		// Polled, because the index update may lag behind the database write. The checked
		// exception is wrapped so the lambda can throw it.
		WebTestEnvironment.waitFor("new date indexed", () -> {
			try {
				return indexed("1_docid:" + metro + " AND 12_documentdate:\"2024-06-14\"") == 1;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void a4_dateRangeNarrowsTheListAndAnEmptyRangeSaysSo() throws Exception {
		openTiles();
		sidePanel(SearchboxPanel.class, "SEARCH");
		// Depends on a3, which set metro's document date; this range holds that date and leaves
		// metro's tile as the only one.
		pickDate("documentdatefrom", "01.06.2024");
		pickDate("documentdateto", "30.06.2024");
		assertEquals(1, shown(DocumentSmallPanel.class));
		tile(metro);

		// The from date now falls after the to date, so no document can match and the page shows
		// its no-hits message.
		pickDate("documentdatefrom", "01.07.2024");
		tester.assertContains("Die Suche ergab keine Treffer.");
		// Clearing both pickers drops the date filter, and all three tiles come back.
		pickDate("documentdatefrom", null);
		pickDate("documentdateto", null);
		assertEquals(3, shown(DocumentSmallPanel.class));
	}

	@Test
	public void a5_selectedDocumentsTaggedAndFoundByTag() throws Exception {
		Tag tag = new Tag();
		tag.setTagName("Voegel");
		tag.setTagValue("Voegel");
		tag.setTagBgColor("3355aa");
		tag.setTagFgColor("ffffff");
		tag.setGeaendertAm(new Date());
		tag.setErstelltAm(new Date());
		// The tag is created through the locator, not through the UI; its id identifies the tag
		// box and the relations below.
		int tagId = StaticLocators.getTags().addEntity(tag);

		openTiles();
		TaggingPanel tagging = sidePanel(TaggingPanel.class, "TAGS");
		// one by its tile's select button, one by a click on the tile
		env.clickToolbar(tile(kolibri).get("wmc:toolbar").getPageRelativePath(), "Select");
		PageParts.clickDocument(tester, pelikan);
		// A click on the tag box chooses the tag that AddTags then applies to the selected
		// documents.
		tester.executeAjaxEvent(PageParts.find(tester, tagging, TagBoxPanel.class, b -> b.getTag().getId() == tagId), "click");
		env.clickToolbar(PageParts.toolbar(tester, tagging, "AddTags"), "AddTags");
		assertEquals(2, relations(RelationType.TAG_TO_DOCUMENT, "idrelation1 = " + tagId));
		// One index entry per page carries the tag: 1 for kolibri plus 2 for pelikan gives 3.
		assertEquals(3, indexed("8_tags:" + tagId));

		openTiles();
		Select2 tags = PageParts.find(tester, sidePanel(SearchboxPanel.class, "SEARCH"), Select2.class, s -> true);
		// Select2 sends its choice as a JSON array of ids; filtering by the tag leaves the two
		// tagged documents, and an empty array removes the filter.
		PageParts.callback(tester, tags, "event", "change", "data", "[{\"id\":\"" + tagId + "\"}]");
		assertEquals(2, shown(DocumentSmallPanel.class));
		PageParts.callback(tester, tags, "event", "change", "data", "[]");
		assertEquals(3, shown(DocumentSmallPanel.class));
		// the search box's tag and date lookups logged no error on the way
		assertEquals(0, env.count("SELECT count(*) FROM dms_logs WHERE exception <> ''"));
	}

	@Test
	public void a6_tagDroppedOnATimelineItem() throws Exception {
		// The tag that a5 created, found by its name, so this test relies on a5 having run first.
		int tagId = (int) env.count("SELECT id FROM dms_tags WHERE tagname = 'Voegel'");
		openTiles();
		env.clickToolbar(TOOLBAR, "ChangeCalendarView");
		TagsBoxPanel box = PageParts.find(tester, sidePanel(TaggingPanel.class, "TAGS"), TagsBoxPanel.class, b -> true);
		TagBoxPanel tag = PageParts.find(tester, box, TagBoxPanel.class, b -> b.getTag().getId() == tagId);
		// The drop goes to the timeline's container, with the metro item's id as the element
		// dropped on.
		drop(box.get("content"), tag, tester.getComponentFromLastRenderedPage(PANEL + ":wmcdocuments"), "docid_" + metro);
		// The page is still the documents page after the drop, and exactly one tag relation to
		// metro exists.
		tester.assertRenderedPage(org.jalbevio.dms.web.documents.DocumentsPage.class);
		assertEquals(1, relations(RelationType.TAG_TO_DOCUMENT, "idrelation1 = " + tagId + " AND idrelation2 = " + metro));
		// Switches back to the tile view for the tests that follow.
		env.clickToolbar(TOOLBAR, "ChangeSmallListView");
	}

	@Test
	public void a7_userAssignedToTheSelectedDocument() throws Exception {
		User user = new User();
		user.setBenutzerName("maria");
		user.setBenutzerPassword("maria123");
		user.setAccessType(UsersAccessType.USER);
		user.setGesperrt(false);
		user.setAenderungsDatum(new Date());
		user.setErstellungsDatum(new Date());
		int userId = StaticLocators.getUsers().addEntity(user);

		openTiles();
		UsersSelectionPanel users = sidePanel(UsersSelectionPanel.class, "USERS");
		// Kolibri is the selected document and maria the chosen user, and AddUsers links the two.
		PageParts.clickDocument(tester, kolibri);
		tester.executeAjaxEvent(PageParts.find(tester, users, UserBoxPanel.class, b -> b.getUser().getId() == userId), "click");
		env.clickToolbar(PageParts.toolbar(tester, users, "AddUsers"), "AddUsers");
		assertEquals(1, relations(RelationType.DOCUMENT_TO_USER, "idrelation1 = " + kolibri + " AND idrelation2 = " + userId));
		// The user relation also reaches the index, on kolibri's single page.
		assertEquals(1, indexed("1_docid:" + kolibri + " AND 98_users:" + userId));

		// replacing gives maria an inbox task on the document, removing her takes it away again
		for (String event : new String[] { "ReplaceUsers", "RemoveUsers" }) {
			// Each pass selects the document and the user again before the toolbar action.
			PageParts.clickDocument(tester, kolibri);
			tester.executeAjaxEvent(PageParts.find(tester, users, UserBoxPanel.class, b -> b.getUser().getId() == userId), "click");
			env.clickToolbar(PageParts.toolbar(tester, users, event), event);
		}
		// After RemoveUsers no user relation, no task relation and no task for maria are left.
		assertEquals(0, relations(RelationType.DOCUMENT_TO_USER, "idrelation1 = " + kolibri));
		assertEquals(0, relations(RelationType.DOCUMENT_TO_TASK, "idrelation1 = " + kolibri));
		assertEquals(0, env.count("SELECT count(*) FROM dms_tasks WHERE iduser = " + userId));

		// a box drawn a second time keeps its one label and its two click behaviours
		UserBoxPanel box = tester.startComponentInPage(new UserBoxPanel("user", user, true));
		tester.startPage(tester.getLastRenderedPage());
		assertEquals(2, box.getBehaviors().size());
	}

	@Test
	public void a8_deletedUndeletedAndFullyDeleted() throws Exception {
		// in the list view, selected by the row's select button
		openTiles();
		env.clickToolbar(TOOLBAR, "ChangeListView");
		DocumentNormalPanel row = PageParts.find(tester, null, DocumentNormalPanel.class, p -> ((Document) p.getDefaultModelObject()).getId() == pelikan);
		// Pelikan is selected through the row's own select button in the list view.
		env.clickToolbar(PageParts.toolbar(tester, row, "Select"), "Select");
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		env.clickToolbar(TOOLBAR, "Delete");
		confirm("modalDelete", "delete");
		// Waits for the tasks that the delete started before checking the message and the rows.
		env.finishTasksAfter(before);
		// Matched by the start of the message only.
		tester.assertContains("Die Dokumente wurden gel");
		assertEquals(2, shown(DocumentNormalPanel.class));
		// clearing the search keeps the deleted document out
		sidePanel(SearchboxPanel.class, "SEARCH");
		tester.executeAjaxEvent(PageParts.find(tester, null, SearchboxPanel.class, p -> true).get("searchform:clear"), "click");
		assertEquals(2, shown(DocumentNormalPanel.class));
		// Both of pelikan's pages are marked deleted in the index, hence 2.
		assertEquals(2, indexed("1_docid:" + pelikan + " AND 10_deleted:true"));

		env.openPage(ApplicationPage.DELETED);
		// The deleted page lists only pelikan.
		assertEquals(1, shown(DocumentSmallPanel.class));
		PageParts.clickDocument(tester, pelikan);
		before = WebTestEnvironment.tasks();
		env.clickToolbar(TOOLBAR, "Restore");
		confirm("modalUndelete", "undelete");
		env.finishTasksAfter(before);
		tester.assertContains("Die Dokumente wurden wiederhergestellt.");
		// Restoring flips the flag back on both index entries.
		assertEquals(2, indexed("1_docid:" + pelikan + " AND 10_deleted:false"));

		openTiles();
		PageParts.clickDocument(tester, pelikan);
		before = WebTestEnvironment.tasks();
		env.clickToolbar(TOOLBAR, "Delete");
		// Pelikan is deleted again so that it shows up on the deleted page for the full delete.
		confirm("modalDelete", "delete");
		env.finishTasksAfter(before);
		env.openPage(ApplicationPage.DELETED);
		PageParts.clickDocument(tester, pelikan);
		before = WebTestEnvironment.tasks();
		env.clickToolbar(TOOLBAR, "Delete");
		// On the deleted page the same Delete button opens the full-delete dialog instead of the
		// plain one.
		confirm("modalFulldelete", "delete");
		env.finishTasksAfter(before);
		tester.assertContains("Die Dokumente wurden endg");
		tester.assertContains("Keine Daten vorhanden.");
		// After a full delete the database row, every index entry and every file under data whose
		// name starts with pelikan are gone.
		assertEquals(0, env.count("SELECT count(*) FROM dms_documents WHERE id = " + pelikan));
		assertEquals(0, indexed("1_docid:" + pelikan));
		try (Stream<Path> files = Files.walk(new File(env.root, "data").toPath())) {
			assertFalse(files.anyMatch(f -> f.getFileName().toString().startsWith("pelikan")));
		}
	}

	@Test
	public void a9_twoDocumentsMergedIntoANewOne() throws Exception {
		// Counted before the merge, so the new document shows as exactly one more.
		long documents = env.count("SELECT count(*) FROM dms_documents");
		openTiles();
		PageParts.clickDocument(tester, kolibri);
		// Pelikan is gone since a8, so kolibri and metro are the two one-page documents to merge.
		PageParts.clickDocument(tester, metro);
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		env.clickToolbar(TOOLBAR, "Merge");
		confirm("modalMerge", "merge");
		env.finishTasksAfter(before);
		tester.assertContains("Die Dokumente wurden zusammengefasst.");
		assertEquals(documents + 1, env.count("SELECT count(*) FROM dms_documents"));
		// The merged document is taken to be the one with the highest id.
		int merged = (int) env.count("SELECT max(id) FROM dms_documents");
		// Pages add up: 1 from kolibri plus 1 from metro gives 2, with one index entry per page.
		assertEquals(2, env.count("SELECT numberofpages FROM dms_documents WHERE id = " + merged));
		assertEquals(2, indexed("1_docid:" + merged));
	}

	@Test
	public void b1_archiveListsTheOldVersion() throws Exception {
		Document document = StaticLocators.getDocuments().getEntityById(kolibri);
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		// Writes kolibri straight through the process queue. The viewer response rotates page 1 by
		// 90 degrees and saves, which gives the document a new version.
		DmsWebApplication.getProcessQueue().launch(new DocumentWriteTask(document,
				PdfViewerResponse.of("viewer", "save", "pdf", false, "1", 0, "[{\"pagenum\":1,\"rotation\":90}]"), null, new int[] { 1 }, null, false));
		WebTestEnvironment.waitForTasksAfter(before);

		// The archive lists the earlier version of kolibri as its one tile.
		env.openPage(ApplicationPage.ARCHIVE);
		tester.assertComponent(PANEL, DocumentsSmallListPanel.class);
		assertEquals(1, shown(DocumentSmallPanel.class));
		tile(kolibri);
		openTiles();
		// The write left kolibri at version 2.
		assertEquals(1, env.count("SELECT count(*) FROM dms_documents WHERE docname = 'kolibri' AND version = 2"));
	}
}
