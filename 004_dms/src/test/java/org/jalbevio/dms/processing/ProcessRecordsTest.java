/*
 * Checks the records jobs leave behind, using the shared fixture. InfoHandler.createMessage turns
 * a DmsException into one log row that carries the job's process id, user and the exception's
 * details. ProcessingHelpers round-trips a process row of every ProcessType from creation through
 * START and END.
 */
package org.jalbevio.dms.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsTestEnvironment;
import org.jalbevio.dms.Types.EntityType;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Logentries.LogEntryFilterClass;
import org.jalbevio.dms.entity.Logentries.StatusType;
import org.jalbevio.dms.entity.Processing.Process;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bookkeeping every job writes: log rows through InfoHandler and process rows through
 * ProcessingHelpers (as the process queue tasks open and close them).
 */
public class ProcessRecordsTest {
	private static DmsTestEnvironment env;

	@BeforeClass
	public static void setUp() throws Exception {
		env = DmsTestEnvironment.get();
	}

	@Test
	public void infoHandlerWritesLogRow() throws Exception {
		// The archiver only carries the user and process that InfoHandler copies into the row; the
		// fresh IMPORT process gives the filter below a process with no other rows.
		DocumentArchiver processing = new DocumentArchiver(env.dmp);
		processing.setUserId(7);
		processing.setUserName("tester");
		processing.setProcessId(ProcessingHelpers.getNextProcess(env.dmp, ProcessType.IMPORT).getId());
		Document existing = new Document();
		existing.setId(41);
		Document duplicate = new Document();
		duplicate.setId(42);

		// Code 63 with status "W" and two documents. The row takes its entity id from the first
		// document (41), and the second one (42) shows up in the log object.
		new InfoHandler(env.dmp, processing).createMessage(
				new DmsException(63, "W", "ImportProcessing", "storeDocument", "Dublicate FileName detected", null, new Document[] { existing, duplicate }));

		LogEntryFilterClass lfc = new LogEntryFilterClass();
		lfc.setIdProcess(processing.getProcessId());
		List<LogEntry> rows = env.dmp.getLogDB().getEntities(-1, -1, "", lfc);
		// Exactly one row, because the process id was created for this test alone.
		assertEquals(1, rows.size());
		LogEntry row = rows.get(0);
		assertEquals(63, row.getMessageCode());
		assertEquals(StatusType.WARN, row.getStatusType());
		assertEquals(EntityType.DOCUMENTS, row.getEntityType());
		assertEquals(41, row.getIdEntity());
		assertEquals(7, row.getIdUser());
		assertEquals("tester", row.getErstelltVon());
		assertEquals("ImportProcessing", row.getClassName());
		assertEquals("storeDocument", row.getFunctionName());
		assertNotNull(row.getLogObject());
		assertTrue(row.getLogObject().contains("42"));
	}

	@Test
	public void processRowsOfEveryTypeAreWrittenAndReadBack() throws Exception {
		// Each type is written twice: START, then END with 3 inserts and an end time. It is read
		// back by id to prove the last update was stored for that type.
		for (ProcessType type : ProcessType.values()) {
			Process process = ProcessingHelpers.getNextProcess(env.dmp, type);
			assertNotNull(type.name(), process);
			process.setProcessStatusType(ProcessStatusType.START);
			ProcessingHelpers.updateProcess(env.dmp, process);
			process.setProcessStatusType(ProcessStatusType.END);
			process.setNumberOfInserts(3);
			process.setProcessEndTime(new Date());
			ProcessingHelpers.updateProcess(env.dmp, process);

			Process read = ProcessingHelpers.getProcessById(env.dmp, process.getId());
			assertNotNull(type.name(), read);
			assertEquals(type, read.getProcessType());
			assertEquals(ProcessStatusType.END, read.getProcessStatusType());
			assertEquals(3, read.getNumberOfInserts());
			assertNotNull(read.getProcessEndTime());
		}
	}
}
