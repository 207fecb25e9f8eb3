package org.jalbevio.dms.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalretra.os.OsConnection;
import de.dalretra.os.fields.OsFields;

import java.util.Arrays;
import java.util.List;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsTestEnvironment;
import org.jalbevio.dms.entity.Helpers.SaltedMD5;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UserFilterClass;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * First-run setup as the DB and OpenSearch config pages drive it (the fixture runs it once):
 * tables, default data, admin user, index and fields; and the URL checks' error codes.
 */
public class SetupTest {
	private static DmsTestEnvironment env;

	@BeforeClass
	public static void setUp() throws Exception {
		env = DmsTestEnvironment.get();
	}

	@Test
	public void setupCreatesMissingTablesAndWritesDefaultData() throws Exception {
		// the fresh database had none of the tables: both checks reported 1013, every table was created
		assertEquals(Arrays.asList(1013, 1013), env.firstCheckCodes);
		assertTrue(env.tablesCreated.containsAll(Arrays.asList("dms_documents", "dms_fragments", "dms_tags", "dms_tasks",
				"dms_relations", "dms_variables", "dms_logs", "dms_processing", "dms_users", "dms_usergroups",
				"dms_userrelations", "dms_tenants")));
		DmsSetup check = new DmsSetup();
		check.checkDBJDBC(DmsTestEnvironment.DB_SERVER + DmsTestEnvironment.DB_NAME);
		check.checkDMSDBConnection(DmsTestEnvironment.DB_USER, DmsTestEnvironment.DB_PASSWORD);
		assertTrue(check.checkTables(DmsSetup.DMS_Tables.DATA));
		assertTrue(check.checkTables(DmsSetup.DMS_Tables.USER));

		// default variables: the loaded config carries the written defaults (OS URL replaced by the fixture)
		assertEquals("pdf;jpg;tiff", env.loadDmsConfig().getImportImageTypes());
		assertEquals("/usr/bin", env.loadTesseractConfig().getBinaryFolder());
		assertEquals("deu", env.loadTesseractConfig().getLanguage());
		assertEquals(200, env.loadTesseractConfig().getPDFToTiffDPI());

		// admin user with a salted hash of "admin"
		UserFilterClass ufc = new UserFilterClass();
		ufc.setBenutzerName("admin");
		List<User> users = env.dmp.getUsersDB().getEntities(-1, -1, "", ufc);
		assertEquals(1, users.size());
		String stored = users.get(0).getBenutzerPassword();
		assertTrue(stored.startsWith("1300000:"));
		assertTrue(SaltedMD5.validatePassword("admin", stored));
		assertFalse(SaltedMD5.validatePassword("Admin", stored));
	}

	@Test
	public void openSearchIndexIsCreatedWithItsFields() throws Exception {
		OpenSearchProcessing osp = new OpenSearchProcessing(env.dmp);
		assertTrue(osp.indexExists());
		OsConnection conn = new OsConnection(DmsTestEnvironment.OS_URL);
		OsFields fields = new OsFields(conn, conn.getIndexes().get(env.indexName));
		for (String name : new String[] { "1_docid", "2_docname", "3_docpage", "4_doccontent", "5_tenantid", "6_userid",
				"7_usergroupid", "8_tags", "9_archive", "10_deleted", "11_keywords", "12_documentdate", "98_users", "99_usergroups" })
			assertNotNull(name, fields.get(name));
		assertEquals(14, fields.size());

		// a second create of the same index is refused with 1027
		DmsSetup setup = new DmsSetup();
		setup.checkSearchJDBC(DmsTestEnvironment.OS_URL);
		assertCode(1027, () -> setup.createOpenSearchIndex(env.indexName));
	}

	@Test
	public void badJdbcUrlsAreRefused() throws Exception {
		DmsSetup setup = new DmsSetup();
		assertCode(1000, () -> setup.checkDBJDBC(""));
		assertCode(1000, () -> setup.checkDBJDBC("jdbc:mysql://127.0.0.1:3306/dms"));
		assertCode(1001, () -> setup.checkDBJDBC("jdbc:postgresql://127.0.0.1:port/dms"));
		assertCode(1002, () -> setup.checkDBJDBC("postgresql://127.0.0.1/dms"));
		assertCode(1024, () -> setup.checkSearchJDBC("ftp://127.0.0.1:9200"));

		// a good URL with a wrong password fails at the connection
		assertTrue(setup.checkDBJDBC("jdbc:postgresql://127.0.0.1/" + DmsTestEnvironment.DB_NAME));
		assertEquals(5432, setup.getDatabase().getPort());
		assertCode(1009, () -> setup.checkDMSDBConnection(DmsTestEnvironment.DB_USER, "wrong"));
	}

	interface Call {
		void run() throws Exception;
	}

	static void assertCode(int code, Call call) throws Exception {
		try {
			call.run();
			fail("DmsException " + code + " expected");
		} catch (DmsException e) {
			assertEquals(code, e.getCode());
		}
	}
}
