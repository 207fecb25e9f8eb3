/*
 * The tests run in name order against one configured app holding one three-page PDF, and each step
 * relies on the documents the earlier ones leave behind. a4 overwrites the document, a5 saves a
 * version 2 and archives the original, a6 splits a page off version 2, and a7 restores the
 * archived row as version 3; the later tests work on that version 3 or on the split. Helpers open
 * a document from a list tile, send the viewer's JavaScript callbacks, click dialog links and read
 * the stored PDF back to check page order and rotation. Tasks a dialog launches are run to their
 * end before the result is checked.
 */
package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.pdfviewer.PdfViewerPanel;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processQueue.tasks.DocumentDeleteTask;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.web.components.search.singelfield.SingleFieldSearchInput;
import org.jalbevio.dms.web.documents.page.small.DocumentSmallPanel;
import org.jalbevio.dms.web.documents.page.view.ContentPanel;
import org.jalbevio.dms.web.documents.page.view.DefaultPanel;
import org.jalbevio.dms.web.documents.page.view.DocumentPanel;
import org.jalbevio.dms.web.documents.page.view.FragmentsPanel;
import org.jalbevio.dms.web.documents.page.view.MetadataPanel;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The document view as a user works it on an imported three-page document: the tabs, the viewer's
 * paging, search and its callbacks (PdfDocument.js reports new order, rotations and deleted pages
 * through the panel's Ajax behaviour), saving as overwrite and as a new version, split, re-PDF,
 * unarchive, restore, the fragment mark and a failed save. In name order on one app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DocumentViewWebTest {
	private static final String VIEW = "contentComponent";
	private static final String VIEWER = VIEW + ":pdfx";
	/**
	 * The panel of the document info tabs; each tab replaces it with a different panel class.
	 */
	private static final String OPTIONS = VIEW + ":documentinfo:form:tabs:panel";
	/**
	 * Static because all tests share one app and rely on the state the earlier ones leave.
	 */
	private static WebTestEnvironment env;
	private static WicketTester tester;
	/**
	 * Id of the first import, "view"; from a5 on this is the archived version 1.
	 */
	private static int doc;

	@BeforeClass
	public static void setUp() throws Exception {
		env = WebTestEnvironment.configured("dms_test_view");
		tester = env.tester;
		// Each page carries its own marker word, so pages() can tell the pages apart after
		// reordering.
		env.uploadPdf(env.writePdf("view.pdf", "Alpha Seite", "Beta Seite", "Gamma Seite"));
		// count reads the single value the query returns, here the new document's id.
		doc = (int) env.count("SELECT id FROM dms_documents WHERE docname = 'view'");
	}

	/** From the list page the tile's View button, as a user opens a document. */
	private static void open(ApplicationPage list, int documentId) {
		env.openPage(list);
		// The tile is found by the id of its model document, so other documents on the list are
		// ignored.
		DocumentSmallPanel tile = PageParts.find(tester, null, DocumentSmallPanel.class,
				p -> ((Document) p.getDefaultModelObject()).getId() == documentId);
		env.clickToolbar(tile.get("wmc:toolbar").getPageRelativePath(), "View");
		tester.assertComponent(VIEW, DocumentPanel.class);
		tester.assertComponent(VIEWER, PdfViewerPanel.class);
	}

	/** The viewer's callback as PdfDocument.js sends it. */
	private static void viewerReports(String event, String actpage, String documentpages) {
		// Sends the full parameter set of a viewer callback; only event, actpage and documentpages
		// vary between calls. The scalemulti of 0.5 is what a2 later expects to be restored.
		PageParts.callback(tester, tester.getComponentFromLastRenderedPage(VIEWER), "id", "x", "event", event, "scalesingle", "X",
				"scalemulti", "0.5", "elementid", "", "filtered", "false", "actpage", actpage, "founditems", "0", "documentpages",
				documentpages);
	}

	private static void click(String path) {
		tester.executeAjaxEvent(path, "click");
	}

	private static void tab(int n) {
		// Tab 1 is the content panel, 2 metadata and 3 fragments; the default panel shows on
		// opening.
		click(VIEW + ":documentinfo:form:tabs:tabs-container:tabs:" + n + ":link");
	}

	private static void dialog(String modalId, String link) {
		// The modal is looked up by its component id, and the link by its id inside the modal's
		// content.
		CustomModalWindow modal = PageParts.find(tester, null, CustomModalWindow.class, m -> modalId.equals(m.getId()));
		click(modal.get("content:" + link).getPageRelativePath());
	}

	private static File pdf(int documentId) throws Exception {
		Document document = StaticLocators.getDocuments().getEntityById(documentId);
		// The PDF lies in the document's folder below the data folder under the environment root,
		// named <docName>.pdf.
		return new File(ProcessingHelpers.getDocumentFolder(new File(env.root, "data").getPath(), document), document.getDocName() + ".pdf");
	}

	/** Per page: its rotation and the marker word found in its text (Alpha, Beta, Gamma). */
	private static String pages(File file) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (PDDocument pdf = PDDocument.load(file)) {
			PDFTextStripper stripper = new PDFTextStripper();
			for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
				stripper.setStartPage(i);
				stripper.setEndPage(i);
				String text = stripper.getText(pdf).replaceAll("\\s", "");
				// Example: three pages in their first order give "Alpha0,Beta0,Gamma0"; a Gamma
				// page turned by 90 adds "Gamma90".
				for (String marker : new String[] { "Alpha", "Beta", "Gamma" })
					if (text.contains(marker))
						sb.append(sb.length() > 0 ? "," : "").append(marker).append(pdf.getPage(i - 1).getRotation());
			}
		}
		return sb.toString();
	}

	private static void edit() {
		env.clickToolbar(OPTIONS + ":form:toolbar", "Edit");
		// Edit mode is confirmed by the script that makes the viewer editable.
		tester.assertContains("setEditable\\(true\\)");
	}

	private static void save(String mode) {
		env.clickToolbar(OPTIONS + ":form:toolbar", "Save");
		// The task bridges are captured before the dialog, so finishTasksAfter deals only with the
		// tasks this save launches.
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		dialog("modalSave", mode);
		env.finishTasksAfter(before);
	}

	@Test
	public void a1_viewAndItsTabsRender() throws Exception {
		open(ApplicationPage.DOCUMENTS, doc);
		tester.assertComponent(OPTIONS, DefaultPanel.class);
		tester.assertContains("new PdfDocument\\(");
		// The viewer loads the PDF through the /pdf/ resource, whose DmsCrypt token starts with
		// the document id and a dot.
		tester.assertContains("\\.\\./pdf/" + doc + "\\.");
		// The viewer reports its first render with three pages, which the page counter then shows.
		viewerReports("RENDER", "1", "[{\"pagenum\":1},{\"pagenum\":2},{\"pagenum\":3}]");
		tester.assertContains("Seite 1 von 3");
		tab(1);
		tester.assertComponent(OPTIONS, ContentPanel.class);
		assertEquals("3", tester.getComponentFromLastRenderedPage(OPTIONS + ":form:nbofpages").getDefaultModelObjectAsString());
		tab(2);
		tester.assertComponent(OPTIONS, MetadataPanel.class);
		assertEquals("view.pdf", tester.getComponentFromLastRenderedPage(OPTIONS + ":filename").getDefaultModelObjectAsString());
	}

	@Test
	public void a2_pagingZoomAndMultiViewDriveTheViewerAndAreKept() throws Exception {
		open(ApplicationPage.DOCUMENTS, doc);
		String toolbar = VIEWER + ":pdftoolbar";
		env.clickToolbar(toolbar, "Next");
		// Generated JavaScript variable names vary, so they are matched with \w+.
		tester.assertContains("\\.increment\\(pdfB\\w+,1\\);");
		env.clickToolbar(toolbar, "ZoomIn");
		tester.assertContains("\\.setScale\\(pdfV\\w+\\.getScale\\(\\)\\+0\\.2,pdfB\\w+\\);");
		env.clickToolbar(toolbar, "Multipage");
		tester.assertContains("\\.renderPages\\(pdfB\\w+, 'ALL'\\);");
		viewerReports("RENDER", "ALL", "[]");
		// a double click on page 3 of the multi view shows that page alone
		PageParts.callback(tester, tester.getComponentFromLastRenderedPage(VIEWER), "event", "ONDBLCLICK", "elementid",
				"gd" + tester.getComponentFromLastRenderedPage(VIEWER).getMarkupId().replaceAll("id", "") + "pg3");
		tester.assertContains("\\.renderPages\\(pdfB\\w+, 3\\);");
		env.clickToolbar(toolbar, "Multipage");
		viewerReports("RENDER", "ALL", "[]");

		// Reopening shows the multi view again, together with the scale of 0.5 sent in the
		// callback.
		open(ApplicationPage.DOCUMENTS, doc);
		tester.assertContains("\\.setScaleMulti\\(0\\.5\\);");
		tester.assertContains("\\.renderPages\\(pdfB\\w+, 'ALL'\\);");
		env.clickToolbar(toolbar, "Singelpage");
		// Switching to the single view starts again at page 1.
		tester.assertContains("\\.renderPages\\(pdfB\\w+, '1'\\);");
	}

	@Test
	public void a3_searchMarksAndFiltersTheFoundPages() throws Exception {
		open(ApplicationPage.DOCUMENTS, doc);
		SingleFieldSearchInput input = PageParts.find(tester, (MarkupContainer) tester.getComponentFromLastRenderedPage(VIEWER),
				SingleFieldSearchInput.class, i -> true);
		Component field = input.get("singelfieldsearchform:searchinput");
		// The enter callback is the input's own Ajax behaviour that is not an event behaviour and
		// is declared inside SingleFieldSearchInput.
		AbstractDefaultAjaxBehavior enter = field.getBehaviors(AbstractDefaultAjaxBehavior.class).stream()
				.filter(b -> !(b instanceof AjaxEventBehavior) && b.getClass().getName().startsWith(SingleFieldSearchInput.class.getName() + "$"))
				.findFirst().get();
		tester.getRequest().setParameter("event", "enter");
		tester.getRequest().setParameter("query", "Beta");
		tester.getRequest().setParameter("found", "Beta");
		tester.executeBehavior(enter);
		tester.assertContains("\\.search\\('Beta'\\);");
		// (Wicket's Ajax response writes "]" of scripts as "]^")
		tester.assertContains("\\.setFilter\\(\\[2\\]\\^?\\);");
		click(input.get("singelfieldsearchform:clearbtn").getPageRelativePath());
		tester.assertContains("\\.removeFilter\\(\\);");
	}

	@Test
	public void a4_newOrderRotationAndDeletedPageSavedByOverwrite() throws Exception {
		open(ApplicationPage.DOCUMENTS, doc);
		edit();
		// page 2 deleted, page 3 dragged before page 1, page 1 turned right
		viewerReports("NEW_ORDER", "ALL", "[{\"pagenum\":3,\"rotation\":-1},{\"pagenum\":1,\"rotation\":90}]");
		save("overwrite");
		tester.assertContains("Das Dokument wurde gespeichert.");
		// Pages left out of the list are dropped, and rotation -1 keeps a page's rotation: pages 3
		// and 1 with -1 and 90 give Gamma0,Alpha90.
		assertEquals("Gamma0,Alpha90", pages(pdf(doc)));
		// The stored page count follows the saved file, 3 pages less the deleted one.
		assertEquals(2, env.count("SELECT numberofpages FROM dms_documents WHERE id = " + doc));
		// the viewer loads the saved PDF, so its page numbers are those of the new file
		tester.assertContains("pdfV\\w+=null;if\\(pdfV\\w+==null\\)");
	}

	@Test
	public void a5_newVersionSavedAndTheOldOneArchived() throws Exception {
		open(ApplicationPage.DOCUMENTS, doc);
		edit();
		// the turned page turned back, the pages swapped
		viewerReports("NEW_ORDER", "ALL", "[{\"pagenum\":2,\"rotation\":0},{\"pagenum\":1,\"rotation\":-1}]");
		save("versioning");
		tester.assertContains("Das Dokument wurde als neue Version gespeichert.");
		int version2 = (int) env.count("SELECT id FROM dms_documents WHERE docname = 'view' AND version = 2");
		// Page 2 of the overwritten file (Alpha) is turned back to 0 and comes first; page 1
		// (Gamma) keeps its rotation 0.
		assertEquals("Alpha0,Gamma0", pages(pdf(version2)));
		// The original row keeps its id and version 1 but is renamed to view_ followed by a
		// suffix, while its file keeps the a4 content.
		assertEquals(1, env.count("SELECT count(*) FROM dms_documents WHERE id = " + doc + " AND docname LIKE 'view\\_%' AND version = 1"));
		assertEquals("Gamma0,Alpha90", pages(pdf(doc)));
		env.openPage(ApplicationPage.ARCHIVE);
		PageParts.find(tester, null, DocumentSmallPanel.class, p -> ((Document) p.getDefaultModelObject()).getId() == doc);
	}

	@Test
	public void a6_selectedPagesSplitIntoANewDocument() throws Exception {
		int version2 = (int) env.count("SELECT id FROM dms_documents WHERE docname = 'view' AND version = 2");
		open(ApplicationPage.DOCUMENTS, version2);
		edit();
		// Page 2 of version 2, which holds Gamma, is selected for moving into a new document.
		viewerReports("SELECT", "ALL", "[{\"pagenum\":1,\"selected\":false},{\"pagenum\":2,\"selected\":true}]");
		env.clickToolbar(VIEWER + ":pdftoolbar", "MovePages");
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		dialog("modalSplitt", "splittsingle");
		env.finishTasksAfter(before);
		tester.assertContains("Das Dokument wurde getrennt.");
		// The split document is the newest row.
		int split = (int) env.count("SELECT max(id) FROM dms_documents");
		assertTrue(env.count("SELECT count(*) FROM dms_documents WHERE id = " + split + " AND docname LIKE 'view\\_%'") == 1);
		assertEquals("Gamma0", pages(pdf(split)));
		// Version 2 still has both pages after the split.
		assertEquals(2, env.count("SELECT numberofpages FROM dms_documents WHERE id = " + version2));
	}

	@Test
	public void a7_archivedVersionRestored() throws Exception {
		// doc is the row that a5 archived.
		open(ApplicationPage.ARCHIVE, doc);
		tester.assertContains("Dokument \\(archiviert\\)");
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		env.clickToolbar(OPTIONS + ":form:toolbar", "Unarchive");
		dialog("modalUnarchive", "unarchive");
		env.finishTasksAfter(before);
		// Restoring the archived row makes it the current document, as version 3.
		tester.assertContains("Das Dokument view \\(Version 3\\) wurde wiederhergestellt.");
		int version3 = (int) env.count("SELECT id FROM dms_documents WHERE docname = 'view' AND version = 3");
		// Version 3 holds the content of the archived original.
		assertEquals("Gamma0,Alpha90", pages(pdf(version3)));
		// The previous current version 2 is now renamed like an archived row.
		assertEquals(1, env.count("SELECT count(*) FROM dms_documents WHERE docname LIKE 'view\\_%' AND version = 2"));
	}

	@Test
	public void a8_rePdfRebuildsTheFile() throws Exception {
		int version3 = (int) env.count("SELECT id FROM dms_documents WHERE docname = 'view' AND version = 3");
		File file = pdf(version3);
		// The modification time is set to zero, so the rebuilt file shows by a later timestamp.
		assertTrue(file.setLastModified(0));
		open(ApplicationPage.DOCUMENTS, version3);
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		env.clickToolbar(OPTIONS + ":form:toolbar", "Repdf");
		dialog("modalRepdf", "repdf");
		env.finishTasksAfter(before);
		tester.assertContains("Die PDF-Datei wurde neu erzeugt.");
		assertTrue(file.lastModified() > 0);
		assertTrue(pages(file).contains("Gamma0"));
	}

	@Test
	public void a9_deletedDocumentRestoredFromItsView() throws Exception {
		// The split is the renamed row with one page; the archived rows both have two.
		int split = (int) env.count("SELECT max(id) FROM dms_documents WHERE docname LIKE 'view\\_%' AND numberofpages = 1");
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		// The delete is launched on the queue directly, without the UI, and only waited for.
		DmsWebApplication.getProcessQueue().launch(new DocumentDeleteTask(Collections.singletonList(StaticLocators.getDocuments().getEntityById(split))));
		WebTestEnvironment.waitForTasksAfter(before);
		assertTrue(StaticLocators.getDocuments().getEntityById(split).hasObjectStatusTypes(DocumentStatusType.DELETED));
		// A deleted document is opened from the DELETED list, where the toolbar offers Restore.
		open(ApplicationPage.DELETED, split);
		before = WebTestEnvironment.tasks();
		env.clickToolbar(OPTIONS + ":form:toolbar", "Restore");
		dialog("modalUndelete", "undelete");
		env.finishTasksAfter(before);
		tester.assertContains("Die Dokumente wurden wiederhergestellt.");
		assertFalse(StaticLocators.getDocuments().getEntityById(split).hasObjectStatusTypes(DocumentStatusType.DELETED));
	}

	@Test
	public void b1_fragmentListedAndMarkedInTheViewer() throws Exception {
		int version3 = (int) env.count("SELECT id FROM dms_documents WHERE docname = 'view' AND version = 3");
		Fragment fragment = new Fragment();
		fragment.setIdDocument(version3);
		fragment.setFragmentname("marker");
		fragment.setFragmentvalue("Gamma Seite");
		fragment.setFragmenttype("marker");
		fragment.setValid(true);
		// Page 1 is the page that holds Gamma in version 3.
		fragment.setPage(1);
		fragment.setErstelltAm(new Date());
		fragment.setGeaendertAm(new Date());
		// Stored before the view opens, so the fragments tab lists it.
		StaticLocators.getFragments().addEntity(fragment);
		open(ApplicationPage.DOCUMENTS, version3);
		tab(3);
		tester.assertComponent(OPTIONS, FragmentsPanel.class);
		tester.assertContains("Gamma Seite");
		Component link = PageParts.find(tester, (MarkupContainer) tester.getComponentFromLastRenderedPage(OPTIONS),
				Component.class, c -> "fragmentlink".equals(c.getId()));
		click(link.getPageRelativePath());
		// The link searches the viewer for the quoted fragment value in mark mode; the pattern
		// matches the escaped quotes of the script.
		tester.assertContains("\\.search\\('\\\\\"Gamma Seite\\\\\"', 'mark'\\);");
	}

	@Test
	public void b2_deleteWithoutSelectedPageAsksNothingAndDownloadRedirectsToThePdf() throws Exception {
		int version3 = (int) env.count("SELECT id FROM dms_documents WHERE docname = 'view' AND version = 3");
		open(ApplicationPage.DOCUMENTS, version3);
		edit();
		// This report marks no page as selected.
		viewerReports("RENDER", "ALL", "[{\"pagenum\":1},{\"pagenum\":2}]");
		env.clickToolbar(VIEWER + ":pdftoolbar", "Delete");
		// With nothing selected, Delete opens no confirmation.
		assertFalse(((CustomModalWindow) tester.getComponentFromLastRenderedPage(VIEWER + ":modalDefault")).isShown());
		viewerReports("SELECT", "ALL", "[{\"pagenum\":1,\"selected\":true},{\"pagenum\":2}]");
		env.clickToolbar(VIEWER + ":pdftoolbar", "Delete");
		assertTrue(((CustomModalWindow) tester.getComponentFromLastRenderedPage(VIEWER + ":modalDefault")).isShown());
		click(VIEWER + ":modalDefault:content:ok");
		// After OK, the viewer's delete script is sent.
		tester.assertContains("\\.delete\\(pdfB\\w+\\);");

		open(ApplicationPage.DOCUMENTS, version3);
		env.clickToolbar(VIEWER + ":pdftoolbar", "PDF");
		// the tester follows the redirect to the /pdf resource
		assertTrue(tester.getLastResponseAsString().startsWith("%PDF"));
		// The redirected response carries the stored file byte for byte in length.
		assertEquals(pdf(version3).length(), tester.getLastResponse().getBinaryContent().length);
	}

	@Test
	public void b3_failedSaveShowsItsError() throws Exception {
		int version3 = (int) env.count("SELECT id FROM dms_documents WHERE docname = 'view' AND version = 3");
		// The PDF is moved aside, so the save task cannot find it.
		File file = pdf(version3), moved = new File(file.getPath() + ".away");
		open(ApplicationPage.DOCUMENTS, version3);
		edit();
		// Moved only after opening, so the view renders normally and only the save fails.
		assertTrue(file.renameTo(moved));
		try {
			save("overwrite");
		} finally {
			assertTrue(moved.renameTo(file));
		}
		tester.assertContains("Das Dokument konnte nicht gespeichert werden.");
		tester.assertContainsNot("Das Dokument wurde gespeichert.");
		// After the failure, the view still shows version 3.
		assertEquals(version3, ((Document) tester.getComponentFromLastRenderedPage(OPTIONS).getDefaultModelObject()).getId());
	}
}
