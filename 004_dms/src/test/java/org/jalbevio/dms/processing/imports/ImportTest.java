/*
 * Runs real imports against the shared fixture and checks every place their results land: the
 * document row, the data folder, the archive zip, the user relation and the index entries. All
 * tests share one database and index, so each uses its own file names and marker words to keep its
 * assertions from matching another test's data. search rebuilds the highlighted page search, and
 * mapperWith swaps in a different config while sharing the database accessors.
 */
package org.jalbevio.dms.processing.imports;

import static org.jalbevio.dms.DmsTestEnvironment.page;
import static org.jalbevio.dms.DmsTestEnvironment.pdfPages;
import static org.jalbevio.dms.DmsTestEnvironment.pdfText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalretra.os.OsHelpers;
import de.dalretra.os.documents.OsDocument;
import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.rest.query.BooleanQuery;
import de.dalretra.os.rest.query.HighlightQuery;
import de.dalretra.os.rest.query.SimpleQuery;
import de.dalretra.os.rest.query.SortQuery;
import de.dalretra.os.rest.query.types.HighlightingType;
import de.dalretra.os.rest.query.types.SortOrderType;
import de.dalretra.os.rest.search.OsSearch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsTestEnvironment;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Logentries.LogEntryFilterClass;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.DmsVariablesImpl;
import org.jalbevio.dms.os.EntityFieldToOsFieldMapping;
import org.jalbevio.dms.os.EntityToOsMappingStrategy;
import org.jalbevio.dms.os.SearchResult;
import org.jalbevio.dms.os.SearchResultHashCodeType;
import org.jalbevio.dms.os.SearchResultsBuilder;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ImportProcessing as DocumentUploadTask runs it (PDF with text, scanned image through
 * Tesseract), the search through DocumentsDBOS as DPSearchDocumentsHighlighted builds it, and the
 * import's error paths.
 */
public class ImportTest {
	private static DmsTestEnvironment env;

	@BeforeClass
	public static void setUp() throws Exception {
		env = DmsTestEnvironment.get();
	}

	@Test
	public void importPdfWithText() throws Exception {
		// Pages 1 to 3 carry alpha, bravo and charlie. The bytes are kept because the import
		// removes the input, and they are needed for the hash and for the rewrite below.
		File input = env.writePdf("import_text.pdf", page("alpha"), page("bravo"), page("charlie"));
		byte[] bytes = Files.readAllBytes(input.toPath());

		Document imported = env.importFile("import_text.pdf");

		Document row = env.load(imported.getId());
		assertEquals("import_text.pdf", row.getOriginFileName());
		assertEquals("import_text", row.getDocName());
		assertEquals(3, row.getNumberOfPages());
		assertEquals("pdf", row.getInputtype());
		// The file hash is the MD5 hex of the raw input bytes.
		assertEquals(DigestUtils.md5Hex(bytes), row.getHashValueFile());
		assertNotNull(row.getHashValueContent());
		assertTrue(row.getFirstLines().contains("alpha"));
		assertTrue(row.hasObjectStatusTypes(DocumentStatusType.IMPORTED, DocumentStatusType.ANALYZED));

		// data folder: pdf, thumbnail and the input source; the input left the import folder into a zip
		File pdf = env.documentFile(row, ".pdf");
		assertEquals(3, pdfPages(pdf));
		assertTrue(pdfText(pdf, 2).contains("bravo"));
		assertNotNull(ImageIO.read(env.documentFile(row, "_thumb.png")));
		// The input source is kept beside the PDF under an "I_" prefix.
		assertTrue(new File(pdf.getParentFile(), "I_import_text.pdf").isFile());
		assertFalse(input.exists());
		assertTrue(archivedInZip("import_text.pdf"));

		// user relation and one index entry per page
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setIdrelation1(row.getId());
		rfc.setRelationType(RelationType.DOCUMENT_TO_USER);
		// The first DOCUMENT_TO_USER relation of the row points at user 1, set by importFile's
		// selected users.
		assertEquals(1, env.dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc).get(0).getIdrelation2());
		OsDocuments entries = env.indexEntries(row.getId());
		assertEquals(3, entries.size());
		for (OsDocument entry : entries) {
			// Each entry's id is the document id, an underscore and the page: document 5, page 2
			// gives "5_2". Its content holds that page's marker at index p - 1, so page 2 holds
			// "bravo".
			int p = Integer.parseInt(entry.getFieldValue("3_docpage").toString());
			assertEquals(row.getId() + "_" + p, entry.getId());
			assertTrue(entry.getFieldValue("4_doccontent").toString().contains(new String[] { "alpha", "bravo", "charlie" }[p - 1]));
		}

		// the same file again is refused as a duplicate and adds no row
		Files.write(input.toPath(), bytes);
		try {
			env.importFile("import_text.pdf");
			fail("duplicate imported");
		} catch (DmsException e) {
			assertEquals(63, e.getCode());
		}
		assertEquals(1, documentsByOrigin("import_text.pdf").size());
	}

	@Test
	public void importScannedImageThroughTesseractAndRebuildItsPdf() throws Exception {
		// Two lines of large bold capitals in a JPEG, so the text can reach the PDF only through
		// OCR.
		env.writeImage("scan_ocr.jpg", "jpg", "WALFISCH ZITRONE", "KOMPASS LEUCHTTURM");

		Document imported = env.importFile("scan_ocr.jpg");

		Document row = env.load(imported.getId());
		assertEquals("jpg", row.getInputtype());
		assertEquals(1, row.getNumberOfPages());
		File pdf = env.documentFile(row, ".pdf");
		// Upper-casing makes the check independent of the case in which the OCR text came back.
		assertTrue(pdfText(pdf, 1).toUpperCase().contains("LEUCHTTURM"));
		assertTrue(new File(pdf.getParentFile(), "I_scan_ocr.jpg").isFile());
		// search does not refresh the index itself.
		env.refreshIndex();
		assertTrue(ids(search("zitrone")).contains(row.getId()));
		assertTrue(ids(search("kompass")).contains(row.getId()));

		// "PDF neu erzeugen", as DocumentRePdfTask.doRePdf runs it: the PDF is rebuilt from the
		// I_ copy of the image through Tesseract
		assertTrue(pdf.delete());
		ImportProcessing ip = new ImportProcessing(env.dmp, row);
		ip.setProcessId(ProcessingHelpers.getNextProcess(env.dmp, ProcessType.REPDF).getId());
		ip.setRebuildPDF(true);
		ip.setStoreDB(true);
		ip.setCleanUp(true);
		ip.setReimport(true);
		assertEquals(row.getId(), ((Document) ip.call().getReturn()).getId());
		assertTrue(pdfText(pdf, 1).toUpperCase().contains("LEUCHTTURM"));
		assertEquals(1, env.indexEntries(row.getId()).size());
	}

	@Test
	public void searchFindsDocumentAndPageOfTerm() throws Exception {
		// Marker words that no other test uses, so only this document can match.
		env.writePdf("search_doc.pdf", page("quokka"), page("narwhal"), page("axolotl"));
		Document imported = env.importFile("search_doc.pdf");
		env.refreshIndex();

		List<Document> hits = search("narwhal");

		assertEquals(1, hits.size());
		Document hit = hits.get(0);
		assertEquals(imported.getId(), hit.getId());
		// A single result, because narwhal appears only on page 2; the highlight marks the found
		// word with the pre and post tags set in search.
		assertEquals(1, hit.getSearchResults().size());
		SearchResult result = hit.getSearchResults().get(0);
		assertEquals(2, result.getPage());
		assertEquals("narwhal", result.getSearchedTerm());
		assertTrue(result.getFoundTerm(), result.getFoundTerm().contains("<mark>narwhal</mark>"));
		assertTrue(search("nosuchwordanywhere").isEmpty());
		// a word at a line end stays a word of its own
		assertTrue(ids(search("dog")).contains(imported.getId()));
	}

	@Test
	public void unsupportedFileTypeIsRefused() throws Exception {
		// The .txt file is written directly into the import folder. The import fails with code 42,
		// adds no row, keeps the input, and writes exactly one log row with that code; no other
		// test produces code 42.
		Files.write(new File(env.importFolder, "notes.txt").toPath(), "plain text, no document".getBytes());
		try {
			env.importFile("notes.txt");
			fail("txt imported");
		} catch (DmsException e) {
			assertEquals(42, e.getCode());
		}
		assertTrue(documentsByOrigin("notes.txt").isEmpty());
		assertTrue("a failed import keeps its input", new File(env.importFolder, "notes.txt").isFile());
		LogEntryFilterClass lfc = new LogEntryFilterClass();
		lfc.setMessageCode(42);
		List<LogEntry> logs = env.dmp.getLogDB().getEntities(-1, -1, "", lfc);
		assertEquals(1, logs.size());
		assertEquals("ImportProcessing", logs.get(0).getClassName());
	}

	@Test
	public void missingDataFolderFailsImportWithoutLeavingARow() throws Exception {
		// A copy of the config points at a folder that does not exist; mapperWith shares the
		// database accessors, so any row written would be visible to documentsByOrigin.
		DmsVariablesImpl config = env.loadDmsConfig();
		config.setDataFolder(new File(env.root, "missing").getPath());
		DmsProcessingMapper mapper = mapperWith(config);
		File input = env.writePdf("no_data_folder.pdf", page("delta"));
		byte[] bytes = Files.readAllBytes(input.toPath());
		try {
			env.importFile(mapper, "no_data_folder.pdf");
			fail("imported without data folder");
		} catch (DmsException e) {
			assertEquals(44, e.getCode());
		}
		assertTrue(documentsByOrigin("no_data_folder.pdf").isEmpty());

		// once the data folder exists the same file imports
		Files.write(input.toPath(), bytes);
		assertTrue(env.importFile("no_data_folder.pdf").getId() > 0);
	}

	// ------------------------------------------------------------------ helpers

	/** The highlighted page search of DPSearchDocumentsHighlighted (admin: no user filter). */
	static List<Document> search(String term) throws Exception {
		// A must query over content and name; with number_of_fragments 0, OpenSearch highlights
		// the whole field between the mark tags. Hits are sorted by page ascending.
		DocumentOSFilterClass dsfc = new DocumentOSFilterClass();
		dsfc.setSearchString(term);
		BooleanQuery bq = new BooleanQuery();
		SimpleQuery query = new SimpleQuery();
		query.addField("4_doccontent");
		query.addField("2_docname");
		query.setQuery(OsHelpers.convertToUtf8(term));
		bq.addMust(query);
		HighlightQuery hq = new HighlightQuery();
		hq.addField("4_doccontent");
		hq.addField("2_docname");
		hq.setNoMatchSize(0);
		hq.setNumberOfFragments(0);
		hq.setFragmentSize(18);
		hq.setType(HighlightingType.FVH);
		hq.setRequireFieldMatch(true);
		hq.setPreTags("<mark>");
		hq.setPostTags("</mark>");
		SortQuery sq = new SortQuery();
		sq.setField("3_docpage");
		sq.setOrder(SortOrderType.asc);
		OsSearch search = new OsSearch();
		search.setSource(true);
		search.setQuery(bq);
		search.setHighlight(hq);
		search.setSize(100);
		search.setSort(sq);

		// Maps the 1_docid, 3_docpage, 4_doccontent and 2_docname index fields onto Id, Page,
		// Resulttext and DocName of Document. The builder finds each marked term with the pattern
		// and cuts a fragment 40 characters before and 30 after it.
		EntityToOsMappingStrategy strategy = new EntityToOsMappingStrategy(Document.class);
		EntityFieldToOsFieldMapping idField = new EntityFieldToOsFieldMapping("1_docid", "Id", true);
		EntityFieldToOsFieldMapping pageField = new EntityFieldToOsFieldMapping("3_docpage", "Page", false);
		EntityFieldToOsFieldMapping contentField = new EntityFieldToOsFieldMapping("4_doccontent", "Resulttext", true);
		strategy.addFieldMapping(idField);
		strategy.addFieldMapping(pageField);
		strategy.addFieldMapping(contentField);
		strategy.addFieldMapping(new EntityFieldToOsFieldMapping("2_docname", "DocName", true));
		SearchResultsBuilder builder = new SearchResultsBuilder();
		builder.setSearchResultHashCodeType(SearchResultHashCodeType.foundTerm_documentId);
		builder.addContentField(contentField);
		builder.setIdField(idField);
		builder.setPageField(pageField);
		builder.setBuildResultFragment(true);
		builder.setOffsetEnd(30);
		builder.setOffsetStart(40);
		builder.setPattern("(<mark>(.*?)</mark>)");

		// Copied into an ArrayList, so callers get a list they can index and size.
		return new ArrayList<>(env.documentsDBOS.getOsFilteredEntities(-1L, -1L, "", dsfc, search, strategy, builder));
	}

	private static List<Integer> ids(List<Document> documents) {
		List<Integer> ids = new ArrayList<>();
		for (Document d : documents)
			ids.add(d.getId());
		return ids;
	}

	private static List<Document> documentsByOrigin(String originFileName) throws Exception {
		DocumentFilterClass dfc = new DocumentFilterClass();
		dfc.setOriginFileName(originFileName);
		return env.dmp.getDocumentsDB().getEntities(-1L, -1L, "", dfc);
	}

	private static boolean archivedInZip(String fileName) throws Exception {
		// listFiles returns null when the archive folder is missing, which counts as no zips. Only
		// arch_*.zip files are searched, and an entry counts only with a known size above 0;
		// ZipEntry reports -1 when the size is unknown.
		File[] zips = env.archiveFolder.listFiles((d, n) -> n.startsWith("arch_") && n.endsWith(".zip"));
		for (File zip : zips == null ? new File[0] : zips)
			try (ZipFile zf = new ZipFile(zip)) {
				if (zf.getEntry(fileName) != null && zf.getEntry(fileName).getSize() > 0)
					return true;
			}
		return false;
	}

	/**
	 * Shares all nine database accessors and the Tesseract and OpenSearch configs of env.dmp; only
	 * the DMS config is replaced.
	 */
	private static DmsProcessingMapper mapperWith(DmsVariablesImpl config) {
		DmsProcessingMapper m = new DmsProcessingMapper();
		m.setDocumentsDB(env.dmp.getDocumentsDB());
		m.setRelationsDB(env.dmp.getRelationsDB());
		m.setTagsDB(env.dmp.getTagsDB());
		m.setTasksDB(env.dmp.getTasksDB());
		m.setVariablesDB(env.dmp.getVariablesDB());
		m.setUsersDB(env.dmp.getUsersDB());
		m.setLogDB(env.dmp.getLogDB());
		m.setProcessesDB(env.dmp.getProcessesDB());
		m.setFragmentsDB(env.dmp.getFragmentsDB());
		m.setDmsConfig(config);
		m.setTesseractConfig(env.dmp.getTesseractConfig());
		m.setOpensearchConfig(env.dmp.getOpensearchConfig());
		return m;
	}
}
