package org.jalbevio.dms.processQueue.sftpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.subsystem.sftp.SftpSubsystemFactory;
import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;

public class SFTPServerTask implements IProcessQueueTask {

	private static final long serialVersionUID = 1L;
	private static final String _className = "SFTPServerTask";
	private Application _application;
	private ProcessBridge _bridge;
	private ProcessType _processType = ProcessType.IMPORT_FTP;
	private String _taskName;
	private String _message;
	private String _status;
	private SshServer sshdServer;
	private SFTPServerImpl sftpServerImpl;
	private SFTPPasswordAuthenticator authenticator;

	public SFTPServerTask(SFTPServerImpl sftpServerImpl) {
		_application = Application.get();
		this.sftpServerImpl = sftpServerImpl;
		_taskName = sftpServerImpl.getServerName();
		_status = "Start " + _processType.getDescription();
		this.authenticator = new SFTPPasswordAuthenticator(sftpServerImpl,
				StaticLocators.getDmsProcessingMapper());
	}

	@Override
	/**
	 * Processes the stop/cancel request
	 * 
	 * @param processBridge	ProcessBridge object
	 */
	public void doIt(ProcessBridge processBridge) {

		this._bridge = processBridge;
		this._bridge.setTaskName(_taskName);
		_bridge.setStop(false);
		try {
			if (!Application.exists()) {
				ThreadContext.setApplication(_application);
			}
			this.createMessage(new DmsException(
					2000,
					"I", _className, "doIt", _taskName
							+ " started", null, null), true);
			boolean ikeepRun = true;
			if (sshdServer == null || sshdServer.isClosed()) {
				sshdServer = SshServer.setUpDefaultServer();
				sshdServer.setPort(sftpServerImpl.getServerPort());
				sshdServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(sftpServerImpl.getHostPrivateKey())));
				sshdServer.setPasswordAuthenticator(authenticator);
				sshdServer.setSubsystemFactories(Collections
						.singletonList(new SftpSubsystemFactory()));

				sshdServer.setFileSystemFactory(new VirtualFileSystemFactory() {

					@Override
					public FileSystem createFileSystem(Session session)
							throws IOException {

						super.setUserHomeDir(session.getUsername(),
								Paths.get(sftpServerImpl.getServerFolder()));
						return super.createFileSystem(session);
					}
				});

				sshdServer.start();
			}
			while (ikeepRun) {
				if (this._bridge.isStop()) {
					// Processing is stopped
					sshdServer.stop();
					this.createMessage(new DmsException(
							2000,
							"I", _className, "doIt",
							_taskName + " stopped", null, null), true);
					this._bridge.setProgress(100);
					this._bridge.setStop(true);
					ikeepRun = false;
				}
				if (this._bridge.isCancel()) {
					// Processing is canceld
					this._bridge.setStop(true);
				}
				stopWait(1);
			}
			this._bridge.setProgress(100);
			this._bridge.setStop(true);
		} catch (Exception e) {
			this.createMessage(new DmsException(
					1000,
					"E", _className, "doIt", _taskName
							+ " error", null, e), false);
			this._bridge.setProcessException(e);
		}
	}

	/**
	 * This method writes the DmsException object into the messagecable and
	 * (optional) reports to a bridge object.
	 * 
	 * @param dmsInfo	DmsException object.
	 * @param withBridgeStatus	Boolean value if status is included.
	 */
	private synchronized void createMessage(DmsException dmsInfo,
			boolean withBridgeStatus) {
		StaticLocators.getMessageHandler().createMessage(dmsInfo, null);
		if (this._bridge != null && withBridgeStatus) {
			this._bridge.setMessage(dmsInfo.getMessage());
		}
	}

	/**
	 * This method is a helper object to set a break
	 * 
	 * @param ms milliseconds for the break.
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
	 * Returns the message text.
	 * 
	 * @return	String object.
	 */
	public synchronized String getMessage() {
		return this._message;
	}

	/**
	 * Returns the task name.
	 * 
	 * @return	String object.
	 */
	public synchronized String getTaskName() {
		return this._taskName;
	}

	/**
	 * Returns the Bridge object
	 * 
	 * @return	ProcessBridge object.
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
	 * @return	int value.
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
	 * @return String object.
	 */
	public synchronized String getStatus() {
		return this._status;
	}
}
