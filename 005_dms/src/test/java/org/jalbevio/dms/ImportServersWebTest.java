/*
 * Checks the import servers the app runs itself: a folder, FTP, SFTP and SMTP server each get
 * filled in on their Administration tab, an importer linked to them and a start from the
 * importer's row. Then a PDF is delivered through a real client against localhost. assertStored
 * proves the delivery by waiting for the document's row, its PDF and thumbnail in the data folder
 * and exactly one index entry. Ports are picked once in setUp and reused, and later tests need the
 * servers, users and importers created earlier, so the NAME_ASCENDING order matters. a5 to a8
 * stop, restart and resync servers from the importer rows, the Processes page and the sync button,
 * and check that a port in use is refused.
 */
package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.client.subsystem.sftp.SftpClient;
import org.apache.sshd.client.subsystem.sftp.SftpClientFactory;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processQueue.ProcessQueue;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel.TabContent;
import org.jalbevio.dms.web.server.ServerControlPanel;
import org.jalbevio.dms.web.server.ftp.FTPServersPage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The import servers the app runs itself, each set up on its Administration tab with an importer
 * linked to it and started from the importer's row: a PDF copied into the folder, uploaded with an
 * FTP client, with an SFTP client and mailed to the SMTP server becomes a document (the folder's
 * importer also puts its tag, user and module on it); wrong passwords and a foreign sender are
 * refused; every server stops and starts again from its row. In name order on one app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImportServersWebTest {
	/**
	 * Written into the PDF of a1; the IBAN module must store exactly this text as a fragment of
	 * the document.
	 */
	private static final String IBAN = "DE89 3704 0044 0532 0130 00";
	/**
	 * The only sender the SMTP servers of a4 and a8 are given in their from field.
	 */
	private static final String SENDER = "scanner@example.org";
	private static WebTestEnvironment env;
	private static WicketTester tester;
	/**
	 * Picked once, before any server exists; a5 to a7 restart servers on the same ports, so a
	 * stopped server must release its port before it can listen again.
	 */
	private static int ftpPort, sftpPort, smtpPort;

	@BeforeClass
	public static void setUp() throws Exception {
		env = WebTestEnvironment.configured("dms_test_servers");
		tester = env.tester;
		ftpPort = AdminScreens.freePort();
		sftpPort = AdminScreens.freePort();
		smtpPort = AdminScreens.freePort();
	}

	private static ProcessQueue queue() {
		return DmsWebApplication.getProcessQueue();
	}

	/** An empty folder below the app's root. */
	private static String folder(String name) {
		File folder = new File(env.root, name);
		// The result of mkdirs is ignored, so a folder that already exists is reused as it is.
		folder.mkdirs();
		return folder.getPath();
	}

	/** The importer's row start button; waits until the importer and its server run (on port). */
	private static void startImporter(String importer, String server, int port) {
		AdminScreens.control(env, TabContent.IMPORTERS, importer, "start");
		// A port of -1 skips the listening check, as for the folder server, which has no port;
		// otherwise the importer task, the server task and an open port are all required.
		WebTestEnvironment.waitFor(importer + " running", () -> queue().isRunning(importer) && queue().isRunning(server)
				&& (port == -1 || AdminScreens.listening(port)));
	}

	/** The stored document: its files, index entry, and (when tagged) its tag, user and fragment. */
	private static long assertStored(String docName) throws Exception {
		// docName is the file name without .pdf: rechnung.pdf is found as rechnung, with the data
		// files rechnung.pdf and rechnung_thumb.png.
		long id = AdminScreens.waitForDocument(env, docName);
		assertTrue(AdminScreens.dataFile(env, docName + ".pdf"));
		assertTrue(AdminScreens.dataFile(env, docName + "_thumb.png"));
		// Indexing may finish after the files exist, so this waits; an IOException while asking
		// the index counts as not yet and is retried, and exactly one entry also rules out a
		// double index.
		WebTestEnvironment.waitFor("index entry of " + docName, () -> {
			try {
				return AdminScreens.indexEntries(env, id) == 1;
			} catch (IOException e) {
				return false;
			}
		});
		return id;
	}

	private static boolean ftpPut(String user, String password, File file) throws IOException {
		FTPClient ftp = new FTPClient();
		ftp.connect("127.0.0.1", ftpPort);
		try {
			// Returns false only for a refused login; a failed connect throws, and a failed store
			// fails the assertion.
			if (!ftp.login(user, password))
				return false;
			// Passive mode has the client open the data connection, and the binary type keeps the
			// PDF bytes unchanged.
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			try (InputStream in = Files.newInputStream(file.toPath())) {
				assertTrue(ftp.storeFile(file.getName(), in));
			}
			ftp.logout();
			return true;
		} finally {
			// Runs even after a refused login, so every call closes its control connection.
			ftp.disconnect();
		}
	}

	private static void sftpPut(String user, String password, File file) throws IOException {
		// A new SSH client per call, stopped in finally; any host key the server presents is
		// accepted.
		SshClient client = SshClient.setUpDefaultClient();
		client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
		client.start();
		try (ClientSession session = client.connect(user, "127.0.0.1", sftpPort).verify(10000).getSession()) {
			session.addPasswordIdentity(password);
			// Password login with a 10 second limit; a refused password makes verify throw an
			// IOException, which a3 expects.
			session.auth().verify(10000);
			// The file goes under its own name into the SFTP root; both resources close before the
			// session, which completes the upload.
			try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session);
					OutputStream out = sftp.write(file.getName())) {
				Files.copy(file.toPath(), out);
			}
		} finally {
			client.stop();
		}
	}

	private static void mail(String from, String user, String password, File file) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", "127.0.0.1");
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		// With mail.smtp.auth set, Transport.send logs in with the given user and password; a
		// refused login raises AuthenticationFailedException, which a4 expects.
		props.put("mail.smtp.auth", "true");
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(from));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress("dms@example.org"));
		message.setSubject("Scan");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("Scan anbei");
		MimeBodyPart pdf = new MimeBodyPart();
		pdf.attachFile(file);
		// A text body plus the PDF as attachment.
		message.setContent(new MimeMultipart(text, pdf));
		Transport.send(message, user, password);
	}

	@Test
	public void a1_pdfCopiedIntoTheFolderBecomesADocumentWithTagUserAndModule() throws Exception {
		// a tag (Tags page) and the IBAN module (Modules page) for the importer to apply
		env.openPage(ApplicationPage.TAGS);
		env.clickToolbar("contentComponent:toolbar", "Add");
		tester.newFormTester("contentComponent:form", false).setValue("tagname", "Eingang");
		env.clickToolbar("contentComponent:form:toolbar", "Ok");
		// env.count returns the query's single value, so here it reads the tag's id, not a count.
		long tagId = env.count("SELECT id FROM dms_tags WHERE tagname = 'Eingang'");
		env.openPage(ApplicationPage.MODULES);
		FormTester upload = tester.newFormTester("contentComponent:uploadform", false);
		// The jar the 007_ibantagger project builds, found relative to this project's working
		// directory.
		upload.setFile("fileInput:dropzone:file", new org.apache.wicket.util.file.File(
				new File("../007_ibantagger/target/007_ibantagger-1.0.0.jar").getAbsoluteFile()), "application/java-archive");
		tester.executeAjaxEvent("contentComponent:submit", "click");
		String moduleIdQuery = "SELECT id FROM dms_variables WHERE variablename = 'classname' AND variablegroup = 'org.jalbevio.dms.ki.modules.ibantagger.IbanTagger'";
		// The module import runs as a task, so this waits for its classname variable; counting
		// avoids reading an id before the row exists.
		WebTestEnvironment.waitFor("module stored", () -> {
			try {
				return env.count(moduleIdQuery.replace("id FROM", "count(*) FROM")) == 1;
			} catch (Exception e) {
				return false;
			}
		});
		long adminId = env.count("SELECT id FROM dms_users WHERE benutzername = 'admin'");

		String in = folder("in_folder");
		// The folder server gets -1 where the other servers get their user's id; the trailing
		// strings are field names each followed by its value.
		AdminScreens.addServer(env, TabContent.FOLDER, -1, new String[0], "foldername", "Ordner", "uploadfolder", in);
		// Only the folder's importer gets a tag, a user and a module; the other importers pass -1
		// for all three.
		AdminScreens.addImporter(env, "ImpOrdner", "Ordner", tagId, adminId, env.count(moduleIdQuery), false);
		startImporter("ImpOrdner", "Ordner", -1);
		File pdf = env.writePdf("rechnung.pdf", "Rechnung IBAN " + IBAN);
		// Copying into the watched folder is the delivery; no client is involved.
		Files.copy(pdf.toPath(), new File(in, pdf.getName()).toPath());

		long id = assertStored("rechnung");
		assertEquals(1, env.count("SELECT count(*) FROM dms_relations WHERE relationtype = " + RelationType.TAG_TO_DOCUMENT.getCode()
				+ " AND idrelation1 = " + tagId + " AND idrelation2 = " + id));
		assertEquals(1, env.count("SELECT count(*) FROM dms_relations WHERE relationtype = " + RelationType.DOCUMENT_TO_USER.getCode()
				+ " AND idrelation1 = " + id + " AND idrelation2 = " + adminId));
		WebTestEnvironment.waitFor("IBAN fragment", () -> {
			try {
				return env.count("SELECT count(*) FROM dms_fragments WHERE iddocument = " + id + " AND fragmentvalue = '" + IBAN + "'") == 1;
			} catch (Exception e) {
				return false;
			}
		});
		// The imported file is taken out of the input folder.
		assertFalse(new File(in, pdf.getName()).exists());

		// the same file again is a duplicate: its process ends with ERROR and the copy goes
		String errors = "SELECT count(*) FROM dms_processing WHERE processstatustype = " + ProcessStatusType.ERROR.getCode();
		// ERROR processes counted before, so exactly one more after the second copy shows the
		// duplicate was refused.
		long errorsBefore = env.count(errors);
		Files.copy(pdf.toPath(), new File(in, pdf.getName()).toPath());
		WebTestEnvironment.waitFor("duplicate import ended with ERROR", () -> {
			try {
				return env.count(errors) == errorsBefore + 1;
			} catch (Exception e) {
				return false;
			}
		});
		// Even the refused duplicate is removed from the folder.
		assertFalse(new File(in, pdf.getName()).exists());
	}

	@Test
	public void a2_ftpUploadBecomesADocumentAndAWrongPasswordIsRefused() throws Exception {
		// The FTP server is tied to this user, whose id the server form takes.
		long user = AdminScreens.addUser(env, "ftpnutzer", "ftppw", UsersAccessType.FTP);
		AdminScreens.addServer(env, TabContent.FTP, user, new String[0], "ftpname", "FTP", "ftpport", String.valueOf(ftpPort),
				"uploadfolder", folder("in_ftp"));
		AdminScreens.addImporter(env, "ImpFTP", "FTP", -1, -1, -1, false);
		startImporter("ImpFTP", "FTP", ftpPort);

		File pdf = env.writePdf("ftp.pdf", "Per FTP");
		// The wrong password first: ftpPut returns false at login, so nothing is uploaded before
		// the right one.
		assertFalse(ftpPut("ftpnutzer", "falsch", pdf));
		assertTrue(ftpPut("ftpnutzer", "ftppw", pdf));
		assertStored("ftp");
	}

	@Test
	public void a3_sftpUploadBecomesADocumentAndAWrongPasswordIsRefused() throws Exception {
		long user = AdminScreens.addUser(env, "sftpnutzer", "sftppw", UsersAccessType.SFTP);
		// The SFTP server also needs the path of a host key file below the root.
		AdminScreens.addServer(env, TabContent.SFTP, user, new String[0], "sftpname", "SFTP", "sftpport", String.valueOf(sftpPort),
				"hostprivatekey", new File(env.root, "hostkey.ser").getPath(), "uploadfolder", folder("in_sftp"));
		AdminScreens.addImporter(env, "ImpSFTP", "SFTP", -1, -1, -1, false);
		startImporter("ImpSFTP", "SFTP", sftpPort);

		File pdf = env.writePdf("sftp.pdf", "Per SFTP");
		assertThrows(IOException.class, () -> sftpPut("sftpnutzer", "falsch", pdf));
		sftpPut("sftpnutzer", "sftppw", pdf);
		assertStored("sftp");
	}

	@Test
	public void a4_mailFromTheSenderBecomesADocumentAndAWrongPasswordOrSenderIsRefused() throws Exception {
		long user = AdminScreens.addUser(env, "smtpnutzer", "smtppw", UsersAccessType.SMTP);
		// Only the SMTP server gets "withauth" in the extra array, and its from and
		// supportedfiletypes fields restrict the sender and the attachment type.
		AdminScreens.addServer(env, TabContent.SMTP, user, new String[] { "withauth" }, "smtpname", "SMTP", "smtpport",
				String.valueOf(smtpPort), "from", SENDER, "supportedfiletypes", "pdf", "uploadfolder", folder("in_smtp"));
		AdminScreens.addImporter(env, "ImpSMTP", "SMTP", -1, -1, -1, false);
		startImporter("ImpSMTP", "SMTP", smtpPort);

		File pdf = env.writePdf("mail.pdf", "Per Mail");
		assertThrows(AuthenticationFailedException.class, () -> mail(SENDER, "smtpnutzer", "falsch", pdf));
		// A correct login from another sender is refused too, with a plain MessagingException.
		assertThrows(MessagingException.class, () -> mail("fremd@example.org", "smtpnutzer", "smtppw", pdf));
		mail(SENDER, "smtpnutzer", "smtppw", pdf);
		assertStored("mail");
	}

	@Test
	public void a5_eachServerStopsAndStartsAgainFromItsRow() throws Exception {
		TabContent[] tabs = { TabContent.FTP, TabContent.SFTP, TabContent.SMTP };
		String[] names = { "FTP", "SFTP", "SMTP" };
		int[] ports = { ftpPort, sftpPort, smtpPort };
		// For each network server: stop, wait until its port no longer accepts connections, start,
		// wait until it does.
		for (int i = 0; i < tabs.length; i++) {
			int port = ports[i];
			AdminScreens.control(env, tabs[i], names[i], "stop");
			WebTestEnvironment.waitFor(names[i] + " stopped", () -> !AdminScreens.listening(port));
			AdminScreens.control(env, tabs[i], names[i], "start");
			WebTestEnvironment.waitFor(names[i] + " listening again", () -> AdminScreens.listening(port));
		}
		AdminScreens.control(env, TabContent.FOLDER, "Ordner", "stop");
		// The folder server has no port, so the queue's task state is watched instead.
		WebTestEnvironment.waitFor("folder server stopped", () -> !queue().isTaskRunning("Ordner"));
		AdminScreens.control(env, TabContent.FOLDER, "Ordner", "start");
		WebTestEnvironment.waitFor("folder server running", () -> queue().isRunning("Ordner"));

		// A fresh upload after the restarts proves the FTP server took up its settings again.
		assertTrue(ftpPut("ftpnutzer", "ftppw", env.writePdf("ftp2.pdf", "Nach dem Neustart")));
		assertStored("ftp2");
	}

	@Test
	public void a6_aStoppedFtpServerStartsAgainFromTheProcessesPage() throws Exception {
		AdminScreens.control(env, TabContent.FTP, "FTP", "stop");
		WebTestEnvironment.waitFor("FTP stopped", () -> !AdminScreens.listening(ftpPort));

		env.openPage(ApplicationPage.PROCESSES);
		// The Processes page row is the one whose model is the FTP task's ProcessBridge; start is
		// clicked on that row's ServerControlPanel toolbar.
		Item<?> row = PageParts.row(tester, o -> o instanceof ProcessBridge && "FTP".equals(((ProcessBridge) o).getTaskName()));
		env.clickToolbar(PageParts.find(tester, row, ServerControlPanel.class, c -> true).get("toolbar").getPageRelativePath(), "start");
		WebTestEnvironment.waitFor("FTP listening again", () -> AdminScreens.listening(ftpPort));

		assertTrue(ftpPut("ftpnutzer", "ftppw", env.writePdf("ftp3.pdf", "Vom Prozessbild gestartet")));
		assertStored("ftp3");
	}

	@Test
	public void a7_syncRestartsTheFtpServerWithANewTask() throws Exception {
		// Tasks before the sync; a task not in this set, named FTP and not stopping, shows that
		// sync started a new task rather than keeping the old one.
		Set<ProcessBridge> before = WebTestEnvironment.tasks();
		AdminScreens.control(env, TabContent.FTP, "FTP", "sync");
		WebTestEnvironment.waitFor("a new FTP task listening", () -> {
			Set<ProcessBridge> started = WebTestEnvironment.tasks();
			started.removeAll(before);
			return started.stream().anyMatch(b -> "FTP".equals(b.getTaskName()) && !b.isStop()) && AdminScreens.listening(ftpPort);
		});

		assertTrue(ftpPut("ftpnutzer", "ftppw", env.writePdf("ftp4.pdf", "Nach dem Synchronisieren")));
		assertStored("ftp4");
	}

	@Test
	public void a8_aServerOnAPortInUseIsNotStored() throws Exception {
		String inUse = "Dieser Port wird bereits verwendet.";
		// Port 0 lets the system pick a free port; the socket stays open for the whole block, so
		// the port stays in use.
		try (ServerSocket taken = new ServerSocket(0)) {
			String port = String.valueOf(taken.getLocalPort());
			// Each new server uses the taken port under a new name, and each save must be refused
			// with the in-use message.
			AdminScreens.addServer(env, TabContent.FTP, env.count("SELECT id FROM dms_users WHERE benutzername = 'ftpnutzer'"), new String[0],
					"ftpname", "FTP2", "ftpport", port, "uploadfolder", folder("in_ftp2"));
			tester.assertContains(inUse);
			AdminScreens.addServer(env, TabContent.SFTP, env.count("SELECT id FROM dms_users WHERE benutzername = 'sftpnutzer'"), new String[0],
					"sftpname", "SFTP2", "sftpport", port, "hostprivatekey", new File(env.root, "hostkey2.ser").getPath(), "uploadfolder", folder("in_sftp2"));
			tester.assertContains(inUse);
			AdminScreens.addServer(env, TabContent.SMTP, env.count("SELECT id FROM dms_users WHERE benutzername = 'smtpnutzer'"), new String[] { "withauth" },
					"smtpname", "SMTP2", "smtpport", port, "from", SENDER, "supportedfiletypes", "pdf", "uploadfolder", folder("in_smtp2"));
			tester.assertContains(inUse);

			// the stopped FTP server opened by its id: Cancel after a refused Save shows its own port again
			AdminScreens.control(env, TabContent.FTP, "FTP", "stop");
			WebTestEnvironment.waitFor("FTP stopped", () -> !AdminScreens.listening(ftpPort));
			// The page opens with the id of the FTP group's port variable, so the existing FTP
			// server is edited, not a new one.
			tester.startPage(new FTPServersPage(null, (int) env.count("SELECT id FROM dms_variables WHERE variablegroup = 'FTP' AND variablename = 'port'")));
			tester.assertModelValue("contentComponent:form:ftpport", ftpPort);
			env.clickToolbar("contentComponent:form:toolbar", "Edit");
			tester.newFormTester("contentComponent:form", false).setValue("ftpport", port);
			env.clickToolbar("contentComponent:form:toolbar", "Save");
			tester.assertContains(inUse);
			// After the refused Save, Cancel must show the stored port again, not the rejected
			// one.
			env.clickToolbar("contentComponent:form:toolbar", "Cancel");
			tester.assertModelValue("contentComponent:form:ftpport", ftpPort);
		}
	}
}
