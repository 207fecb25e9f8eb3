/*
 * Builds one shared test fixture and the helpers that drive the code under test the way the web
 * tasks do. get() runs init once and keeps the instance. init works in a fixed order: it recreates
 * the database, clears and recreates the folder tree, creates the tables and default data, gives
 * dmp its database accessors, rewrites the stored config, creates the index, then reloads the
 * config into dmp. The load methods read through dmp.getVariablesDB(), so they work only after the
 * accessors are set. The later helpers all go through dmp: they build inputs in importFolder, run
 * import and module jobs, and read back rows, files and index entries.
 */
package org.jalbevio.dms;

import de.dalretra.os.OsConnection;
import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.indexes.OsIndex;
import de.dalretra.os.rest.query.term.TermQuery;
import de.dalretra.os.rest.search.OsSearch;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentsDB;
import org.jalbevio.dms.entity.Document.DocumentsDBOS;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Fragments.FragmentFilterClass;
import org.jalbevio.dms.entity.Fragments.FragmentsDB;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Logentries.LogEntriesDB;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Processing.ProcessesDB;
import org.jalbevio.dms.entity.Relation.RelationsDB;
import org.jalbevio.dms.entity.Tags.TagsDB;
import org.jalbevio.dms.entity.Tasks.TasksDB;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Impl.DmsVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.OpenSearchVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.TesseractVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.entity.Variables.VariablesDB;
import org.jalbevio.dms.entity.user.Users.UsersDB;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.api.Module;
import org.jalbevio.dms.processing.api.ModuleImporter;
import org.jalbevio.dms.processing.api.ModuleProcessing;
import org.jalbevio.dms.processing.api.Modules;
import org.jalbevio.dms.processing.imports.ImportProcessing;
import org.jalbevio.dms.setup.DmsDefaultData;
import org.jalbevio.dms.setup.DmsSetup;
import org.jalbevio.dms.setup.DmsTable;

/**
 * Shared test fixture, built once per JVM on first use: a fresh PostgreSQL database
 * (dms_test_core), the tables and default data written through DmsSetup/DmsDefaultData the way
 * the DB config page does, the folders under target/dmstest, the config saved and loaded the way
 * the config pages and DmsWebApplication do, and an OpenSearch index with a unique name (deleted
 * when the JVM ends).
 */
public final class DmsTestEnvironment {
	/**
	 * Loaded by Class.forName in init, and passed with dbUrl to every database accessor and to
	 * DocumentsDBOS.
	 */
	public static final String DRIVER = "org.postgresql.Driver";
	/**
	 * Server URL without a database name; init appends "dms" for the admin connection, and DB_NAME
	 * for the setup check and dbUrl.
	 */
	public static final String DB_SERVER = "jdbc:postgresql://127.0.0.1:5432/";
	public static final String DB_NAME = "dms_test_core";
	public static final String DB_USER = "dms";
	public static final String DB_PASSWORD = "dms";
	/**
	 * Used directly by the setup check, refreshIndex and indexEntries; DocumentsDBOS and the
	 * shutdown hook take the URL from the saved OpenSearch config instead.
	 */
	public static final String OS_URL = "http://127.0.0.1:9200";
	/**
	 * Saved as the Tesseract data folder in init; the scanned-image import reads its language data
	 * from this folder.
	 */
	public static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

	/**
	 * Set only after init returns, so a failed init leaves it null and the next get() runs the
	 * whole setup again.
	 */
	private static DmsTestEnvironment instance;

	/**
	 * Fixed when the instance is built; the millisecond suffix gives each JVM run its own index,
	 * and the shutdown hook drops it.
	 */
	public final String indexName = "dmstest" + System.currentTimeMillis();
	/**
	 * Made absolute so the folder paths saved into the config do not depend on the working
	 * directory of later code.
	 */
	public final File root = new File("target/dmstest").getAbsoluteFile();
	public final File dataFolder = new File(root, "data");
	public final File tempFolder = new File(root, "temp");
	public final File archiveFolder = new File(root, "archive");
	public final File importFolder = new File(root, "import");
	public final File moduleFolder = new File(root, "api");

	/**
	 * The mapper every helper works through; init fills it, and ImportTest builds variant mappers
	 * from its accessors.
	 */
	public final DmsProcessingMapper dmp = new DmsProcessingMapper();
	/**
	 * The accessors get only a URL and a driver name, so the user and password travel as query
	 * parameters.
	 */
	public final String dbUrl = DB_SERVER + DB_NAME + "?user=" + DB_USER + "&password=" + DB_PASSWORD;
	/**
	 * Assigned at the end of init and used by ImportTest's search.
	 */
	public DocumentsDBOS documentsDBOS;

	/** What the setup found before it created the tables (checked by SetupTest). */
	public final List<Integer> firstCheckCodes = new ArrayList<>();
	/**
	 * Trimmed names of the tables that createTables marked for creation, in the order getTables
	 * returns them.
	 */
	public final List<String> tablesCreated = new ArrayList<>();
	/**
	 * Kept so createTables can read the tables and its database can be handed to DmsDefaultData.
	 */
	public DmsSetup dmsSetup;

	/**
	 * Synchronized so that test classes started in parallel cannot run init twice, or see a
	 * half-built instance.
	 */
	public static synchronized DmsTestEnvironment get() throws Exception {
		if (instance == null) {
			DmsTestEnvironment env = new DmsTestEnvironment();
			env.init();
			instance = env;
		}
		return instance;
	}

	private void init() throws Exception {
		// Registers the PostgreSQL driver before DriverManager is asked for a connection.
		Class.forName(DRIVER);
		// Connects to the "dms" database, because PostgreSQL refuses to drop the database that the
		// session is connected to.
		try (Connection c = DriverManager.getConnection(DB_SERVER + "dms", DB_USER, DB_PASSWORD);
				Statement st = c.createStatement()) {
			// FORCE ends any session still connected to the test database; without it the drop
			// fails while a connection from an earlier run is open.
			st.execute("DROP DATABASE IF EXISTS " + DB_NAME + " WITH (FORCE)");
			st.execute("CREATE DATABASE " + DB_NAME);
		}
		if (root.exists()) {
			// Reverse order visits children before their parents, so each folder is already empty
			// when its delete runs; for example, data/x.pdf goes before data, and data goes before
			// root.
			try (Stream<Path> walk = Files.walk(root.toPath())) {
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		// mkdirs also creates root and any other missing parents.
		for (File f : new File[] { dataFolder, tempFolder, archiveFolder, importFolder, moduleFolder })
			f.mkdirs();

		// DB config page: check URL and connection, create the missing tables, write default data
		dmsSetup = new DmsSetup();
		// Same order as the page: the URL check first, then the connection check with the
		// credentials.
		dmsSetup.checkDBJDBC(DB_SERVER + DB_NAME);
		dmsSetup.checkDMSDBConnection(DB_USER, DB_PASSWORD);
		// Default data is written only when the DATA tables had to be created; when checkTables
		// passes, createTables returns false and no data is written.
		if (createTables(DmsSetup.DMS_Tables.DATA)) {
			DmsDefaultData dd = new DmsDefaultData(dmsSetup.getDatabase());
			dd.writeDBData();
			dd.writeDefaultDmsConfig();
			dd.writeDefaultImporter();
			dd.writeOpenSearchData();
			dd.writeTesseractData();
		}
		// The default user is written only if the USER tables were created.
		if (createTables(DmsSetup.DMS_Tables.USER)) {
			new DmsDefaultData(dmsSetup.getDatabase()).createDefaultUser();
		}

		// DmsWebApplication.reinitDB
		dmp.setDocumentsDB(new DocumentsDB(dbUrl, DRIVER));
		dmp.setRelationsDB(new RelationsDB(dbUrl, DRIVER));
		dmp.setTagsDB(new TagsDB(dbUrl, DRIVER));
		dmp.setTasksDB(new TasksDB(dbUrl, DRIVER));
		dmp.setVariablesDB(new VariablesDB(dbUrl, DRIVER));
		dmp.setUsersDB(new UsersDB(dbUrl, DRIVER));
		dmp.setLogDB(new LogEntriesDB(dbUrl, DRIVER));
		dmp.setProcessesDB(new ProcessesDB(dbUrl, DRIVER));
		dmp.setFragmentsDB(new FragmentsDB(dbUrl, DRIVER));

		// config pages: the user replaces the default folders, tessdata folder and OpenSearch URL
		DmsVariablesImpl dmsConfig = loadDmsConfig();
		dmsConfig.setDataFolder(dataFolder.getPath());
		dmsConfig.setTempFolder(tempFolder.getPath());
		dmsConfig.setArchiveFolder(archiveFolder.getPath());
		dmsConfig.setImportFolder(importFolder.getPath());
		dmsConfig.setModuleFolder(moduleFolder.getPath());
		saveConfig(dmsConfig);
		TesseractVariablesImpl tsConfig = loadTesseractConfig();
		tsConfig.setDataFolder(TESSDATA);
		saveConfig(tsConfig);
		OpenSearchVariablesImpl osConfig = loadOpenSearchConfig();
		osConfig.setUrl(OS_URL);
		osConfig.setIndexname(indexName);
		saveConfig(osConfig);

		// OpenSearch config page: check URL and server, create the index
		DmsSetup osSetup = new DmsSetup();
		osSetup.checkSearchJDBC(OS_URL);
		osSetup.checkSocket();
		osSetup.createOpenSearchIndex(indexName);

		// DmsWebApplication.reinitConfig / reinitOS
		dmp.setDmsConfig(loadDmsConfig());
		dmp.setTesseractConfig(loadTesseractConfig());
		dmp.setOpensearchConfig(loadOpenSearchConfig());
		// Takes the URL and index name from the reloaded config, so searches hit the index created
		// above.
		documentsDBOS = new DocumentsDBOS(dbUrl, DRIVER, new OsConnection(dmp.getOpensearchConfig().getUrl()), dmp.getOpensearchConfig().getIndexname());

		// At JVM exit only the index is dropped, using dmp's config; the database and folders
		// stay. Errors are only printed.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				new OpenSearchProcessing(dmp).dropIndex();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
	}

	/** As DBConfigPanel.createTables: check, mark the missing tables, create them. */
	private boolean createTables(DmsSetup.DMS_Tables type) throws Exception {
		// checkTables reports missing tables by throwing DmsException; a normal return means
		// nothing needs creating. The exception's code is kept in firstCheckCodes.
		try {
			dmsSetup.checkTables(type);
			return false;
		} catch (DmsException e) {
			firstCheckCodes.add(e.getCode());
		}
		// Only tables whose exists flag is false get the create mark; createTables below acts on
		// those marks.
		for (DmsTable table : dmsSetup.getTables(type)) {
			if (!table.isExists()) {
				table.setCreate(true);
				tablesCreated.add(table.getTableName().trim());
			}
		}
		dmsSetup.createTables(type);
		return true;
	}

	/**
	 * Each load builds a fresh config object from the variables matched by the class's default
	 * filter, so it reflects the database at call time; the other two loads work the same way.
	 */
	public DmsVariablesImpl loadDmsConfig() throws Exception {
		DmsVariablesImpl config = new DmsVariablesImpl();
		for (Variable v : dmp.getVariablesDB().getEntities(-1, -1, "", DmsVariablesImpl.getDefaultVariableFilterClass()))
			config.setVariable(v);
		return config;
	}

	public TesseractVariablesImpl loadTesseractConfig() throws Exception {
		TesseractVariablesImpl config = new TesseractVariablesImpl();
		for (Variable v : dmp.getVariablesDB().getEntities(-1, -1, "", TesseractVariablesImpl.getDefaultVariableFilterClass()))
			config.setVariable(v);
		return config;
	}

	public OpenSearchVariablesImpl loadOpenSearchConfig() throws Exception {
		OpenSearchVariablesImpl config = new OpenSearchVariablesImpl();
		for (Variable v : dmp.getVariablesDB().getEntities(-1, -1, "", OpenSearchVariablesImpl.getDefaultVariableFilterClass()))
			config.setVariable(v);
		return config;
	}

	/** As DmsConfigPanel.save: add or update every variable of the config. */
	private void saveConfig(IVariablesImpl config) throws Exception {
		// One timestamp for the whole save. The UUID is set before the lookup, so the lookup, the
		// add and the update all see it. A lookup result of -1 adds a row with creation fields;
		// any other result updates the row in place.
		Date now = new Date();
		for (Variable var : config.getVariables().values()) {
			var.setGeaendertAm(now);
			var.setGeaendertVon("admin");
			var.setUUID(EntityUUID.createVariableUUID(var));
			if (dmp.getVariablesDB().getEntityId(var) == -1) {
				var.setErstelltAm(now);
				var.setErstelltVon("admin");
				dmp.getVariablesDB().addEntity(var);
			} else {
				dmp.getVariablesDB().updateEntity(var, true);
			}
		}
	}

	// ------------------------------------------------------------------ test inputs

	/** Writes an A5 PDF into the import folder, one page per text; lines split at '\n'. */
	public File writePdf(String fileName, String... pageTexts) throws Exception {
		// pdf.save writes to importFolder under the given name, replacing a file of that name.
		File file = new File(importFolder, fileName);
		try (PDDocument pdf = new PDDocument()) {
			for (String text : pageTexts) {
				// A5 is 420 x 595 points. Text starts 40 points from the left edge at y = 550, and
				// each newLine moves down by the 16 point leading; the third line sits at 550 - 2
				// * 16 = 518.
				PDPage page = new PDPage(PDRectangle.A5);
				pdf.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(pdf, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 12);
					cs.setLeading(16);
					cs.newLineAtOffset(40, 550);
					// showText cannot place a line break, so each '\n' becomes a newLine call.
					for (String line : text.split("\n")) {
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

	/** Page text with the given marker word and enough filler for DocumentAnalyzer.hasText. */
	public static String page(String word) {
		// Four lines, with the marker on the first; ImportTest also searches "dog", the last word
		// of the second line.
		return "Marker " + word + " on this page\nThe quick brown fox jumps over the lazy dog\n"
				+ "Pack my box with five dozen liquor jugs\nSphinx of black quartz judge my vow";
	}

	/** Draws a scan-like image with large printed words into the import folder. */
	public File writeImage(String fileName, String format, String... lines) throws Exception {
		// The height grows by 140 pixels per line. For two lines that is 200 + 280 = 480 pixels,
		// with baselines at 170 and 310.
		BufferedImage img = new BufferedImage(1400, 200 + 140 * lines.length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// A TYPE_INT_RGB image starts black, so it is filled white before the black text is drawn.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 80, 170 + 140 * i);
		g.dispose();
		File file = new File(importFolder, fileName);
		ImageIO.write(img, format, file);
		return file;
	}

	/** Imports a file of the import folder the way DocumentUploadTask.doImport does. */
	public Document importFile(String fileName) throws DmsException {
		// Runs the import with the shared mapper; the overload lets ImportTest use a mapper with a
		// different config.
		return importFile(dmp, fileName);
	}

	public Document importFile(DmsProcessingMapper mapper, String fileName) throws DmsException {
		// A fresh IMPORT_WEB process row; its id ties the import's log rows to this run.
		org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(mapper, ProcessType.IMPORT_WEB);
		ImportProcessing ip = new ImportProcessing(mapper, importFolder.getPath(), fileName);
		// Acts as user 1 "admin"; setSelectedUsers({1}) is the DOCUMENT_TO_USER relation that
		// ImportTest checks.
		ip.setUserId(1);
		ip.setUserName("admin");
		ip.setIdTenant(-1);
		ip.setProcessId(process.getId());
		ip.setSelectedTags(null);
		ip.setSelectedUsers(new int[] { 1 });
		ip.setRebuildPDF(false);
		ip.setStoreDB(true);
		ip.setCleanUp(true);
		ip.setReimport(false);
		// On success the input leaves the import folder and is archived in a zip; ImportTest
		// checks both.
		ip.setRemoveInput(true);
		ip.setArchiveDocument(true);
		// Runs the import on this thread; a DmsException propagates before the refresh, so a
		// failed import refreshes nothing.
		DocumentProcessing dp = ip.call();
		// The import's index entries become searchable at the next index refresh (1 s); a user
		// acts on a document only after it shows up, so the next job may rely on them.
		refreshIndexQuietly();
		// The job's return value is cast to Document; the caller reloads the row by its id when it
		// needs the stored fields.
		return (Document) dp.getReturn();
	}

	// ------------------------------------------------------------------ modules

	/** Saves a module jar to the module folder and imports it as ModuleUploadTask.doIt does. */
	public void uploadModule(File jar) throws Exception {
		// The copy goes into the module folder from dmp's config and replaces any file of the same
		// name, so the same jar can be uploaded again; the importer gets the copy's absolute path.
		File newFile = new File(dmp.getDmsConfig().getModuleFolder(), jar.getName());
		Files.copy(jar.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ModuleImporter mi = new ModuleImporter(dmp, newFile.getAbsolutePath(), getClass().getClassLoader());
		mi.setUserId(1);
		mi.setUserName("admin");
		mi.setIdTenant(-1);
		mi.setProcessId(ProcessingHelpers.getNextProcess(dmp, ProcessType.IMPORT_MODULE).getId());
		mi.setOverwrite(true);
		mi.importModule();
	}

	/** The stored variables of a module, read as ModuleProcessing.refreshApiModulesList does. */
	public ApiModuleImpl storedModule(String className) throws Exception {
		// Variables of group type API whose group equals the class name are the stored settings of
		// that one module.
		VariableFilterClass vfc = new VariableFilterClass();
		vfc.setVariableGroupType(VariableGroupType.API);
		vfc.setVariableGroup(className);
		ApiModuleImpl moduleImpl = new ApiModuleImpl();
		for (Variable v : dmp.getVariablesDB().getEntities(-1L, -1L, "", vfc))
			moduleImpl.setVariable(v);
		return moduleImpl;
	}

	/** Loads a module from the module folder as the module page's check does. */
	public Module loadModule(ApiModuleImpl moduleImpl) throws DmsException {
		// Loads from dmp's module folder with the test class loader, then looks the module up by
		// the stored class name.
		Modules modules = new Modules(getClass().getClassLoader(), dmp.getDmsConfig().getModuleFolder());
		modules.loadModule(moduleImpl);
		return modules.getModule(moduleImpl.getClassname());
	}

	/** Applies modules to a document as ModuleApplyTask.doModule does. */
	public Document applyModules(Document document, int... moduleIds) throws DmsException {
		// Runs the modules with the given ids on this thread, with overwrite on, under a fresh
		// APPLY_MODULE process.
		ModuleProcessing mp = new ModuleProcessing(dmp, document, getClass().getClassLoader());
		mp.setUserId(1);
		mp.setUserName("admin");
		mp.setIdTenant(-1);
		mp.setProcessId(ProcessingHelpers.getNextProcess(dmp, ProcessType.APPLY_MODULE).getId());
		mp.setOverwrite(true);
		mp.setSelectedModules(moduleIds);
		return (Document) mp.call().getReturn();
	}

	public List<Fragment> fragments(int documentId) throws Exception {
		// Only fragments whose document id matches are returned.
		FragmentFilterClass ffc = new FragmentFilterClass();
		ffc.setIdDocument(documentId);
		return dmp.getFragmentsDB().getEntities(-1L, -1L, "", ffc);
	}

	// ------------------------------------------------------------------ checks

	public Document load(int id) throws Exception {
		// Reads the row back from the database, so assertions check what was stored and not the
		// object the job returned.
		return dmp.getDocumentsDB().getEntityById(id);
	}

	public File documentFile(Document document, String suffix) {
		// The document's folder under the data folder plus docName and suffix; docName
		// "import_text" with "_thumb.png" gives import_text_thumb.png.
		return new File(ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(), document), document.getDocName() + suffix);
	}

	/** Text of one page (1-based) of a PDF. */
	public static String pdfText(File pdf, int page) throws Exception {
		// Start and end page are the same, so only that one page's text is extracted.
		try (PDDocument doc = PDDocument.load(pdf)) {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(page);
			stripper.setEndPage(page);
			return stripper.getText(doc);
		}
	}

	public static int pdfPages(File pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return doc.getNumberOfPages();
		}
	}

	/**
	 * Wraps checked exceptions in IllegalStateException, so importFile still declares only
	 * DmsException.
	 */
	private void refreshIndexQuietly() {
		try {
			refreshIndex();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the latest index changes visible to searches. */
	public void refreshIndex() throws Exception {
		// POST to the index's _refresh endpoint; any status other than 200 throws with that status
		// in the message.
		HttpURLConnection con = (HttpURLConnection) new URL(OS_URL + "/" + indexName + "/_refresh").openConnection();
		con.setRequestMethod("POST");
		if (con.getResponseCode() != 200)
			throw new IllegalStateException("refresh failed: " + con.getResponseCode());
		con.disconnect();
	}

	/** The index entries (one per page) of a document, read through 003_os. */
	public OsDocuments indexEntries(int documentId) throws Exception {
		// Refreshes first so entries from the latest job are visible. It reads at most 100
		// entries, matched by the document id as a string in 1_docid.
		refreshIndex();
		OsConnection conn = new OsConnection(OS_URL);
		OsIndex index = conn.getIndexes().get(indexName);
		TermQuery tq = new TermQuery();
		tq.setField("1_docid");
		tq.setValue(documentId + "");
		OsSearch search = new OsSearch();
		search.setQuery(tq);
		search.setSize(100);
		OsDocuments documents = new OsDocuments(conn, index);
		documents.refresh(search);
		return documents;
	}
}
