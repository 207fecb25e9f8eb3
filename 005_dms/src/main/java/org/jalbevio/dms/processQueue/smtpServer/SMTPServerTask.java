/*
 * Runs an SMTP server as a process-queue task that accepts mail only from one configured sender
 * and saves named attachments with allowed extensions into a configured folder. The constructor
 * copies the server settings into fields and, when authentication is on, builds the password
 * validator. doIt then builds and starts the server and polls the ProcessBridge until a stop is
 * requested. For each mail the server asks SMTPServerMessageHandler for a handler: from checks the
 * sender, data parses the MIME message, getAttachmentNew collects the file parts,
 * isFileTypeSupported filters them and writeFile copies each into the folder.
 */
package org.jalbevio.dms.processQueue.smtpServer;

import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebMessageHandler;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Variables.Impl.SmtpServerImpl;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.MessageHandlerFactory;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.TooMuchDataException;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.server.SMTPServer;

public class SMTPServerTask implements IProcessQueueTask {

	private static final long serialVersionUID = 1L;
	private Application _application;
	private ProcessBridge _bridge;
	private ProcessType _processType = ProcessType.IMPORT_SMTP;
	private String _taskName;
	private String _message;
	private String _status;
	private SMTPServer _smtpServer;
	private int _smtpServerPort;
	private boolean _withAuthentication = false;
	private String _serverFolder;
	private String _from;
	/**
	 * Allowed extensions in lower case without the dot, as split from the semicolon list; an empty
	 * list admits every named file.
	 */
	private List<String> _fileTypes = new LinkedList<String>();
	/**
	 * Created only when authentication is on; otherwise it stays null and is never passed to the
	 * server.
	 */
	private SMTPPasswordAuthenticator upv;

	/**
	 * Constructor
	 * 
	 * @param smtpServerImpl
	 *            ServerImpl object.
	 */
	public SMTPServerTask(SmtpServerImpl smtpServerImpl) {
		_application = Application.get();
		_taskName = smtpServerImpl.getServerName();
		_status = "Start " + _processType.getDescription();
		this._smtpServerPort = smtpServerImpl.getServerPort();
		this._withAuthentication = smtpServerImpl.isWithAuthentication();
		this._serverFolder = smtpServerImpl.getServerFolder();
		this._from = smtpServerImpl.getFrom();
		// Example: "PDF;tif" becomes [pdf, tif], so a file named Scan.TIF is later accepted; a
		// null or empty setting leaves the list empty.
		if (smtpServerImpl.getSupportedFileTypes() != null
				&& smtpServerImpl.getSupportedFileTypes().length() > 0) {
			this._fileTypes.addAll(Arrays.asList(smtpServerImpl
					.getSupportedFileTypes().toLowerCase().split(";")));
		}
		if (this._withAuthentication) {
			upv = new SMTPPasswordAuthenticator(smtpServerImpl,
					StaticLocators.getDmsProcessingMapper());
		}
	}

	@Override
	/**
	 * This method starts the smtp server
	 */
	public void doIt(ProcessBridge processBridge) {
		this._bridge = processBridge;
		this._bridge.setTaskName(_taskName);
		_bridge.setStop(false);
		try {
			if (!Application.exists()) {
				ThreadContext.setApplication(_application);
			}
			boolean ikeepRun = true;
			// A server still running from an earlier call is reused, so the started message is
			// written only when a new server is built.
			if (_smtpServer == null || !_smtpServer.isRunning()) {
				// With authentication, requireAuth(true) makes clients log in through the
				// EasyAuthenticationHandlerFactory, which checks the supplied credentials with
				// upv.login.
				if (_withAuthentication) {

					// Startet SMTP Server mit Authentication
					_smtpServer = SMTPServer
							.port(_smtpServerPort)
							.authenticationHandlerFactory(
									new EasyAuthenticationHandlerFactory(upv))
							.messageHandlerFactory(
									new SMTPServerMessageHandler())
							.requireAuth(true).build();
				} else {
					// Startet SMTP Server ohne Authentication
					_smtpServer = SMTPServer.port(_smtpServerPort)
							.messageHandlerFactory(
									new SMTPServerMessageHandler())
							.requireAuth(false).build();

				}
				_smtpServer.start();

				createMessage(new DmsException(
						2000,
						"I", "SMTPServerTask", "doIt", _taskName
								+ " started", null, null), true);
			}
			// Polls the bridge every millisecond; the server runs on its own threads, so this loop
			// only keeps the task alive until a stop is requested.
			while (ikeepRun) {
				if (this._bridge.isStop()) {
					// Processing is stopped
					_smtpServer.stop();
					createMessage(new DmsException(
							2000,
							"I", "SMTPServerTask", "doIt",
							_taskName + " stopped", null, null), true);
					this._bridge.setProgress(100);
					this._bridge.setStop(true);
					ikeepRun = false;
				}
				// A cancel is turned into a stop, which the next pass of the loop carries out by
				// stopping the server.
				if (this._bridge.isCancel()) {
					// Processing is canceld
					this._bridge.setStop(true);
				}
				stopWait(1);
			}
			this._bridge.setProgress(100);
			this._bridge.setStop(true);
		} catch (Exception e) {
			// Start and stop errors are logged without changing the bridge message and are handed
			// to the bridge as the process exception.
			this.createMessage(new DmsException(
					1000,
					"E", "SMTPServerTask", "doIt", _taskName
							+ " error", null, e), false);
			this._bridge.setProcessException(e);
		}
	}

	private synchronized void createMessage(DmsException dmsInfo,
			boolean withBridgeStatus) {
		StaticLocators.getMessageHandler().createMessage(dmsInfo, null);
		if (this._bridge != null && withBridgeStatus) {
			this._bridge.setMessage(dmsInfo.getMessage());
		}

	}

	/**
	 * An interrupt during the sleep restores the interrupt flag and requests a stop, so the loop
	 * ends on its next pass.
	 */
	private synchronized void stopWait(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			this._bridge.setStop(true);
		}

	}

	/**
	 * This class implements the default message handler in the smtp server
	 * task.
	 */
	private class SMTPServerMessageHandler implements MessageHandlerFactory,
			Serializable {
		private static final long serialVersionUID = 1L;
		private DmsWebMessageHandler _messageHandler;

		public SMTPServerMessageHandler() {
			_messageHandler = new DmsWebMessageHandler(
					StaticLocators.getDmsProcessingMapper());
		}

		/**
		 * This method writes a file in to the serverfolder
		 * 
		 * @param fileName
		 * @param inputFiles
		 */
		private void writeFile(String fileName,
				HashMap<String, InputStream> inputFiles) {
			File f;
			try {
				_messageHandler.createMessage(new DmsException(
						2000,
						"I", "SMTPServerTask", "data",
						"Received file " + fileName, null, null), null);
				// only the plain file name is used so the file stays inside the server folder
				f = new File(_serverFolder + "/" + new File(fileName).getName());
				// The attachment stream is closed together with the output file; an existing file
				// with the same name is overwritten.
				try (FileOutputStream fos = new FileOutputStream(f);
						InputStream is = inputFiles.get(fileName)) {
					byte[] buf = new byte[4096];
					int bytesRead;
					while ((bytesRead = is.read(buf)) != -1) {
						fos.write(buf, 0, bytesRead);
					}
					fos.flush();
				}
			} catch (Exception e) {
				// Write errors are only logged, so data still returns normally and the mail counts
				// as accepted.
				_messageHandler.createMessage(
						new DmsException(1000,
								"E", "SMTPServerTask", "data",
								"Error writing " + fileName, null, e), null);

			}
		}

		/**
		 * This method checks if the filetype is supported by this server
		 * 
		 * @param fileName
		 * @return boolean value
		 */
		private boolean isFileTypeSupported(String fileName) {
			// A part without a file name is never written, even when the list is empty or contains
			// *.
			if (fileName == null || fileName.isEmpty()) {
				return false;
			}
			// No configured types, or a * entry, accept any named file.
			if (_fileTypes.size() == 0) {
				return true;
			}
			if (_fileTypes.contains("*")) {
				return true;
			}

			// Only the text after the last dot counts, so "report.final.PDF" gives "pdf"; a name
			// without a dot is refused when types are configured.
			int iPos = fileName.lastIndexOf(".");
			if (iPos == -1) {
				return false;
			}
			String temp = fileName.substring(iPos + 1).toLowerCase();
			if (!_fileTypes.contains(temp)) {
				return false;
			}
			return true;
		}

		@Override
		public MessageHandler create(MessageContext messagecontext) {
			return new MessageHandler() {
				@Override
				public void from(String from) throws RejectException {
					// The sender must equal the configured address exactly, including case; any
					// other sender is rejected before data is read.
					if (Strings.isEmpty(from)) {
						throw new RejectException("From not valid");
					} else if (!_from.equals(from)) {
						throw new RejectException("From not valid");
					} else {
						_messageHandler
								.createMessage(new DmsException(
										2000,
										"I", "SMTPServerTask",
										"from", "Received message from " + from,
										null, null), null);
					}
				}

				// Any recipient is accepted.
				@Override
				public void recipient(String recipient) throws RejectException {
				}

				@Override
				public String data(InputStream inputStream)
						throws RejectException, TooMuchDataException,
						IOException {

					// A session built on the system properties is needed only to parse the stream
					// into a MimeMessage.
					Properties props = System.getProperties();
					Session session = Session.getInstance(props, null);
					try {
						MimeMessage msg = new MimeMessage(session, inputStream);

						HashMap<String, InputStream> hmInputFiles = getAttachmentNew(msg);
						// A null result means a non-multipart body; such mail is accepted and
						// nothing is written.
						if (hmInputFiles != null) {
							Set<String> fileNames = hmInputFiles.keySet();
							for (String fileName : fileNames) {
								// Unsupported files are skipped with a warning, and the remaining
								// files are still written.
								if (!isFileTypeSupported(fileName)) {
									_messageHandler
											.createMessage(
													new DmsException(
															2000,
															"W",
															"SMTPServerTask",
															"data",
															"File "
																	+ fileName
																	+ " has an unssported filetype.",
															null, null), null);
									continue;
								}

								writeFile(fileName, hmInputFiles);

							}
							return null;
						}
					} catch (Exception e) {

						_messageHandler.createMessage(new DmsException(
								1000,
								"E", "SMTPServerTask", "data",
								null, null, e), null);
						// Parse errors are logged and turned into a RejectException, so the client
						// sees the mail as refused.
						throw new RejectException("Message could not be processed");
					}
					return null;
				}

				@Override
				public void done() {

				}
			};

		}

	}

	/**
	 * This method reads the files from a message object.
	 * 
	 * @param message
	 * @return
	 * @throws Exception
	 */
	private HashMap<String, InputStream> getAttachmentNew(Message message)
			throws Exception {
		// Plain-text content and any other non-multipart content return null. For multipart
		// content the parts are walked in order and merged into one map keyed by file name, so a
		// later part with the same name replaces an earlier one.
		Object content = message.getContent();
		if (content instanceof String)
			return null;
		else if (content instanceof Multipart) {
			Multipart multipart = (Multipart) content;
			HashMap<String, InputStream> result = new HashMap<String, InputStream>();
			for (int i = 0; i < multipart.getCount(); i++) {
				result.putAll(getAttachmentNew(multipart.getBodyPart(i)));
			}
			return result;
		}
		return null;
	}

	/**
	 * This method reads the files from a body part.
	 * 
	 * @param part
	 * @return
	 * @throws Exception
	 */
	private HashMap<String, InputStream> getAttachmentNew(BodyPart part)
			throws Exception {

		// A leaf part counts as a file when its disposition is attachment or it has a non-empty
		// file name; an attachment without a name is stored under a null key, which
		// isFileTypeSupported later rejects.
		HashMap<String, InputStream> result = new HashMap<String, InputStream>();
		Object content = part.getContent();
		if (content instanceof InputStream || content instanceof String) {
			if ("attachment".equalsIgnoreCase(part.getDisposition())
					|| (part.getFileName() != null && !part.getFileName()
							.isEmpty())) {
				result.put(part.getFileName(), part
						.getInputStream());
				return result;
			} else {
				return new HashMap<String, InputStream>();
			}
		} else if (content instanceof Multipart) {
			// Nested multiparts, such as an alternative section inside a mixed mail, are searched
			// recursively, and their files are merged into this result.
			Multipart multipart = (Multipart) content;
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart bodyPart = multipart.getBodyPart(i);
				result.putAll(getAttachmentNew(bodyPart));

			}
			return result;
		}
		// Any other content type yields an empty map.
		return result;
	}

	/**
	 * Returns the message text.
	 * 
	 * @return	String object
	 */
	public synchronized String getMessage() {
		return this._message;
	}

	/**
	 * Returns the task name.
	 * 
	 * @return	String object
	 */
	public synchronized String getTaskName() {
		return this._taskName;
	}

	/**
	 * Returns the Bridge object
	 * 
	 * @return	ProcessBridge object
	 */
	public synchronized ProcessBridge getProcessBridge() {
		return this._bridge;
	}

	/**
	 * Returns the process type
	 * 
	 * @return processType
	 */
	public synchronized ProcessType getProcessType() {
		return this._processType;
	}

	/**
	 * returns the source documentid, not used in server task
	 * 
	 * @return	int value
	 */
	public synchronized int getSourceDocumentId() {
		return -1;
	}

	/**
	 * returns the target documentid, not used in server task.
	 * 
	 * @return	int value
	 */
	public synchronized int getTargetDocumentId() {
		return -1;
	}

	/**
	 * returns the processid, not used in server task
	 * 
	 * @return	int value
	 */
	public synchronized int getIdProcess() {
		return -1;
	}

	/**
	 * Returns a text description of the status.
	 * 
	 * @return	String object
	 */
	public synchronized String getStatus() {
		// The status is set once in the constructor and is not updated when the server starts or
		// stops.
		return this._status;
	}
}
