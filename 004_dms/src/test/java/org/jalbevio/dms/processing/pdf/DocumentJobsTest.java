/*
 * Runs each document job (ChangeProcessing in overwrite and versioning mode, RestoreProcessing,
 * MergeProcessing, SplittProcessing, DeleteProcessing, UndeleteProcessing, FullDeleteProcessing)
 * against a test environment and then checks the database row, the stored files, the relations and
 * the per-page search index entries. Each test writes its own PDF with one known word per page and
 * imports it. It then configures the job with user 1, user name admin, tenant -1 and a process id
 * from ProcessingHelpers, calls call() and reads the job's result from getReturn(). The static env
 * is the only state the tests share, so every test uses its own file names.
 */
package org.jalbevio.dms.processing.pdf;

import static org.jalbevio.dms.DmsTestEnvironment.page;
import static org.jalbevio.dms.DmsTestEnvironment.pdfPages;
import static org.jalbevio.dms.DmsTestEnvironment.pdfText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalretra.os.documents.OsDocument;
import de.dalretra.os.documents.OsDocuments;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsTestEnvironment;
import org.jalbevio.dms.documents.pdf.PdfViewerResponse;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The document jobs set up the way the process queue tasks (DocumentWriteTask, DocumentMergeTask,
 * DocumentSplittTask, DocumentDeleteTask, DocumentUndeleteTask, DocumentFullDeleteTask,
 * DocumentUnarchiveTask) call them, each on a document imported for it.
 */
public class DocumentJobsTest {
	/**
	 * Set once in the class setup and read by every test and helper, so all tests work on the same
	 * database, file store and index.
	 */
	private static DmsTestEnvironment env;

	@BeforeClass
	public static void setUp() throws Exception {
		env = DmsTestEnvironment.get();
	}

	@Test
	public void changeOverwriteDropsReordersAndRotatesPages() throws Exception {
		// Four pages, each carrying one word, so the order of the pages after the change can be
		// checked by text.
		env.writePdf("change_over.pdf", page("apple"), page("banana"), page("cherry"), page("damson"));
		int id = env.importFile("change_over.pdf").getId();

		// The order of the page list is the new page order: page 3 comes first and is turned by 90
		// degrees, then page 1. Pages 2 and 4 are left out, so they are dropped.
		change(env.load(id), true, "[{\"pagenum\":3,\"rotation\":90},{\"pagenum\":1,\"rotation\":0}]");

		Document row = env.load(id);
		assertEquals(2, row.getNumberOfPages());
		// Overwrite keeps the same row and id, so the version stays 1.
		assertEquals(1, row.getVersion());
		assertEquals(210, row.getWidth()); // A5 turned by 90 degrees
		assertEquals(148, row.getHeight());
		File pdf = env.documentFile(row, ".pdf");
		assertTrue(pdfText(pdf, 1).contains("cherry"));
		assertTrue(pdfText(pdf, 2).contains("apple"));
		// PDFBox counts pages from 0, while the viewer's pagenum counts from 1; the rotation must
		// be written into the page itself.
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(90, doc.getPage(0).getRotation());
			assertEquals(0, doc.getPage(1).getRotation());
		}
		// one entry per remaining page: the entries of the dropped pages 2 and 4 are gone
		OsDocuments entries = env.indexEntries(id);
		assertEquals(2, entries.size());
		// Index entries are keyed by document id, an underscore and the 1-based page number, and
		// 4_doccontent holds that page's text.
		assertTrue(entries.get(id + "_1").getFieldValue("4_doccontent").toString().contains("cherry"));
		assertTrue(entries.get(id + "_2").getFieldValue("4_doccontent").toString().contains("apple"));
	}

	@Test
	public void changeAsNewVersionWithoutPagesFailsAndKeepsTheDocument() throws Exception {
		env.writePdf("change_none.pdf", page("nectarine"));
		int id = env.importFile("change_none.pdf").getId();
		try {
			// An empty page list in versioning mode must throw a DmsException before anything is
			// kept.
			change(env.load(id), false, "[]");
			fail("saved a version without pages");
		} catch (DmsException e) {
			// the rollback must leave the existing document as it was
		}
		// The old row must not be archived and must keep its file name without the archive suffix,
		// and its single index entry must still be there.
		Document row = env.load(id);
		assertFalse(row.hasObjectStatusTypes(DocumentStatusType.ARCHIVED));
		assertEquals("change_none.pdf", row.getFileName());
		assertEquals(1, env.indexEntries(id).size());
	}

	@Test
	public void changeAsNewVersionArchivesOldOneAndRestoreBringsItBack() throws Exception {
		env.writePdf("change_ver.pdf", page("kiwi"), page("lemon"), page("mango"));
		int oldId = env.importFile("change_ver.pdf").getId();

		// Pages 2 and 1 in that order with no rotation key; page 3 is dropped from the new
		// version.
		Document newDoc = change(env.load(oldId), false, "[{\"pagenum\":2},{\"pagenum\":1}]");

		Document oldRow = env.load(oldId);
		Document newRow = env.load(newDoc.getId());
		// Versioning makes a new row with version 2 that takes the original file name, while the
		// old row is archived and renamed with an 8-digit and a 6-digit suffix.
		assertNotEquals(oldId, newRow.getId());
		assertTrue(oldRow.hasObjectStatusTypes(DocumentStatusType.ARCHIVED));
		assertFalse(newRow.hasObjectStatusTypes(DocumentStatusType.ARCHIVED));
		assertEquals(2, newRow.getVersion());
		assertEquals("change_ver.pdf", newRow.getFileName());
		assertTrue(oldRow.getFileName(), oldRow.getFileName().matches("change_ver_\\d{8}_\\d{6}\\.pdf"));
		// The archived version keeps all 3 pages and its thumbnail; only the new row gets the
		// reduced PDF.
		assertEquals(3, pdfPages(env.documentFile(oldRow, ".pdf")));
		assertTrue(env.documentFile(oldRow, "_thumb.png").isFile());
		assertEquals(2, pdfPages(env.documentFile(newRow, ".pdf")));
		assertTrue(pdfText(env.documentFile(newRow, ".pdf"), 1).contains("lemon"));
		// The versioning relation runs from the old id (idrelation1) to the new id (idrelation2).
		List<Relation> relations = relations(RelationType.DOCUMENT_TO_DOCUMENT, oldId, -1);
		assertEquals(1, relations.size());
		assertEquals(newRow.getId(), relations.get(0).getIdrelation2());
		assertEquals(2, env.indexEntries(newRow.getId()).size());
		// Each index entry of the archived version must carry 9_archive set to true.
		for (OsDocument entry : env.indexEntries(oldId))
			assertEquals("true", entry.getFieldValue("9_archive").toString());

		// restore the archived version: it becomes version 3, version 2 is archived
		waitForNextSecond(); // archive file names carry the second
		RestoreProcessing rp = new RestoreProcessing(env.dmp, oldRow);
		rp.setProcessId(process(ProcessType.UNARCHIVE));
		rp.setUserId(1);
		rp.setUserName("admin");
		rp.setIdTenant(-1);
		rp.setCleanUp(true);
		// The restore job returns an array of documents, and the test reads element 1 as the new
		// live row.
		Document restored = ((Document[]) rp.call().getReturn())[1];

		Document restoredRow = env.load(restored.getId());
		// The restored row becomes version 3 with the content of the archived first version (3
		// pages, kiwi first), and version 2 is archived in turn.
		assertEquals(3, restoredRow.getVersion());
		assertEquals("change_ver.pdf", restoredRow.getFileName());
		assertFalse(restoredRow.hasObjectStatusTypes(DocumentStatusType.ARCHIVED));
		File restoredPdf = env.documentFile(restoredRow, ".pdf");
		assertEquals(3, pdfPages(restoredPdf));
		assertTrue(pdfText(restoredPdf, 1).contains("kiwi"));
		Document version2 = env.load(newRow.getId());
		assertTrue(version2.hasObjectStatusTypes(DocumentStatusType.ARCHIVED));
		assertTrue(pdfText(env.documentFile(version2, ".pdf"), 1).contains("lemon"));
		assertEquals(3, env.indexEntries(restoredRow.getId()).size());
	}

	@Test
	public void mergeImportsOneDocumentOfAllPages() throws Exception {
		env.writePdf("merge_a.pdf", page("orca"), page("puffin"));
		env.writePdf("merge_b.pdf", page("quail"));
		Document a = env.load(env.importFile("merge_a.pdf").getId());
		Document b = env.load(env.importFile("merge_b.pdf").getId());

		// Sources are merged in list order, so the pages run orca, puffin, quail and quail ends up
		// on page 3.
		MergeProcessing mp = new MergeProcessing(env.dmp, Arrays.asList(a, b));
		mp.setProcessId(process(ProcessType.MERGE));
		mp.setUserId(1);
		mp.setUserName("admin");
		mp.setIdTenant(-1);
		mp.setCleanUp(true);
		Document merged = env.load(((Document) mp.call().getReturn()).getId());

		// The merged document's origin file name gets the prefix M_.
		assertTrue(merged.getOriginFileName().startsWith("M_"));
		assertEquals(3, merged.getNumberOfPages());
		File pdf = env.documentFile(merged, ".pdf");
		assertTrue(pdfText(pdf, 1).contains("orca"));
		assertTrue(pdfText(pdf, 3).contains("quail"));
		HashSet<Integer> sources = new HashSet<>();
		// Each merge relation points from a source (idrelation1) to the merged document
		// (idrelation2); collecting them into a set makes the check independent of order.
		for (Relation r : relations(RelationType.DOCUMENT_TO_DOCUMENT_MERGED, -1, merged.getId()))
			sources.add(r.getIdrelation1());
		assertEquals(new HashSet<>(Arrays.asList(a.getId(), b.getId())), sources);
		assertEquals(3, env.indexEntries(merged.getId()).size());
	}

	@Test
	public void splitImportsOneDocumentPerSelectedPage() throws Exception {
		env.writePdf("split_src.pdf", page("raven"), page("salmon"), page("tiger"));
		Document source = env.load(env.importFile("split_src.pdf").getId());
		// Pages 1 and 3 are selected and page 2 is not, so two parts are expected, in page order:
		// raven, then tiger.
		PdfViewerResponse response = PdfViewerResponse.of("viewer", "splitt", "pdf", false, "1", 0,
				"[{\"pagenum\":1,\"selected\":true},{\"pagenum\":2,\"selected\":false},{\"pagenum\":3,\"selected\":true}]");

		SplittProcessing sp = new SplittProcessing(env.dmp, source, response);
		sp.setProcessId(process(ProcessType.SPLITT));
		// Multiple-document mode gives one new document per selected page.
		sp.setMultipleDocument(true);
		sp.setIdTenant(-1);
		sp.setUserName("admin");
		sp.setUserId(1);
		sp.setCleanUp(true);
		@SuppressWarnings("unchecked")
		List<Document> parts = (List<Document>) sp.call().getReturn();

		assertEquals(2, parts.size());
		String[] words = { "raven", "tiger" };
		for (int i = 0; i < 2; i++) {
			Document part = env.load(parts.get(i).getId());
			assertEquals(1, part.getNumberOfPages());
			assertTrue(pdfText(env.documentFile(part, ".pdf"), 1).contains(words[i]));
			// Each part relates to its source with the part as idrelation1, the opposite direction
			// to the versioning relation.
			assertEquals(source.getId(), relations(RelationType.DOCUMENT_TO_DOCUMENT, part.getId(), -1).get(0).getIdrelation2());
			assertEquals(1, env.indexEntries(part.getId()).size());
		}
		// Splitting leaves the source PDF with all 3 pages.
		assertEquals(3, pdfPages(env.documentFile(env.load(source.getId()), ".pdf")));
	}

	@Test
	public void deleteMarksDocumentDeletedAndUndeleteClearsIt() throws Exception {
		env.writePdf("delete_me.pdf", page("umbrella"), page("violin"));
		int id = env.importFile("delete_me.pdf").getId();

		DeleteProcessing dp = new DeleteProcessing(env.dmp, env.load(id));
		dp.setUserId(1);
		dp.setIdTenant(-1);
		dp.setUserName("admin");
		dp.setProcessId(process(ProcessType.DELETE));
		// The delete job's result is Boolean.TRUE on success.
		assertEquals(Boolean.TRUE, dp.call().getReturn());

		Document row = env.load(id);
		assertTrue(row.hasObjectStatusTypes(DocumentStatusType.DELETED));
		// Delete only marks the row; the PDF stays on disk and each of the two page entries gets
		// 10_deleted set to true.
		assertTrue(env.documentFile(row, ".pdf").isFile());
		OsDocuments entries = env.indexEntries(id);
		assertEquals(2, entries.size());
		for (OsDocument entry : entries)
			assertEquals("true", entry.getFieldValue("10_deleted").toString());

		// Undelete is given the row loaded after the delete, so it starts from the DELETED status.
		UndeleteProcessing up = new UndeleteProcessing(env.dmp, row);
		up.setUserId(1);
		up.setIdTenant(-1);
		up.setUserName("admin");
		up.setProcessId(process(ProcessType.UNDELETE));
		up.call();

		assertFalse(env.load(id).hasObjectStatusTypes(DocumentStatusType.DELETED));
		for (OsDocument entry : env.indexEntries(id))
			assertEquals("false", entry.getFieldValue("10_deleted").toString());
	}

	@Test
	public void fullDeleteRemovesRowFilesRelationsAndEveryIndexEntry() throws Exception {
		env.writePdf("full_delete.pdf", page("walrus"), page("xylophone"), page("yak"));
		Document row = env.load(env.importFile("full_delete.pdf").getId());
		File pdf = env.documentFile(row, ".pdf");
		File thumb = env.documentFile(row, "_thumb.png");
		// The imported source is kept next to the PDF under the original name with the prefix I_.
		File source = new File(pdf.getParentFile(), "I_full_delete.pdf");
		// Checked first so that their absence after the job shows the job removed them.
		assertTrue(pdf.isFile() && thumb.isFile() && source.isFile());
		assertEquals(3, env.indexEntries(row.getId()).size());

		FullDeleteProcessing fp = new FullDeleteProcessing(env.dmp, row);
		fp.setUserId(1);
		fp.setIdTenant(-1);
		fp.setUserName("admin");
		fp.setProcessId(process(ProcessType.FULLDELETE));
		fp.call();

		// Loading the removed row returns null.
		assertNull(env.load(row.getId()));
		assertFalse(pdf.exists());
		assertFalse(thumb.exists());
		assertFalse(source.exists());
		assertTrue(relations(RelationType.DOCUMENT_TO_USER, row.getId(), -1).isEmpty());
		assertEquals(0, env.indexEntries(row.getId()).size());
	}

	// ------------------------------------------------------------------ helpers

	/** As DocumentWriteTask.doDocumentWrite with the viewer's page list. */
	private static Document change(Document document, boolean overwrite, String pages) throws Exception {
		// Builds the change job as the viewer's save would. The JSON page list sets the order, the
		// rotation and which pages are kept, user 1 is the selected user, tags and groups are
		// null, and overwrite also picks the process type.
		ChangeProcessing cp = new ChangeProcessing(env.dmp, document);
		cp.setUserId(1);
		cp.setUserName("admin");
		cp.setIdTenant(-1);
		cp.setPdfViewerResponse(PdfViewerResponse.of("viewer", "save", "pdf", false, "1", 0, pages));
		cp.setSelectedTags(null);
		cp.setSelectedUsers(new int[] { 1 });
		cp.setSelectedUserGroups(null);
		cp.setProcessId(process(overwrite ? ProcessType.OVERWRITE : ProcessType.VERSIONING));
		cp.setOverwrite(overwrite);
		// The job's result is the written document: the same row when overwriting, the new version
		// when versioning.
		return (Document) cp.call().getReturn();
	}

	/**
	 * Each job is given the id of the next process of its type, as created by ProcessingHelpers.
	 */
	private static int process(ProcessType type) {
		return ProcessingHelpers.getNextProcess(env.dmp, type).getId();
	}

	/**
	 * An id of -1 means that side of the relation is not filtered, so -1 can never be filtered on
	 * as a real id.
	 */
	private static List<Relation> relations(RelationType type, int id1, int id2) throws Exception {
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setRelationType(type);
		if (id1 != -1)
			rfc.setIdrelation1(id1);
		if (id2 != -1)
			rfc.setIdrelation2(id2);
		return env.dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc);
	}

	/**
	 * Polls every 20 ms until the epoch second changes, so it returns within about one second.
	 */
	private static void waitForNextSecond() throws InterruptedException {
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second)
			Thread.sleep(20);
	}
}
