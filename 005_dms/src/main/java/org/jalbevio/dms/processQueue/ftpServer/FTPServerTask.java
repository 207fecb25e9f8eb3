/*
 * Runs an embedded Apache FTP server as a process-queue task that stays up until a stop or cancel
 * flag appears on its ProcessBridge. The constructor builds the server from the configured port
 * and folder, with a user manager that loads FTP users from the DMS database and an ftplet that
 * logs connects, disconnects and finished uploads. doIt starts the server and then polls the
 * bridge every millisecond, resuming the server if it is suspended and stopping it once a stop is
 * requested. Status lines go to the message handler and, while a bridge is set, to the bridge's
 * message.
 */
package org.jalbevio.dms.processQueue.ftpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebMessageHandler;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Variables.Impl.FTPServerImpl;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;

/**
 * This class provide access to a simple ftp-server.
 */
public class FTPServerTask implements IProcessQueueTask {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Captured on the constructing thread so doIt, which may run on a worker thread without a
	 * Wicket application bound, can bind it.
	 */
	private Application _application;
	
	private ProcessBridge _bridge;
	private ProcessType _processType = ProcessType.IMPORT_FTP;
	
	private String _taskName;
	private String _message;
	private String _status;

	private FtpServer ftpServer;
	
	private FTPServerUserManager ftpServerUserManager;
	
	/**
	 * Init with configuration parameters
	 * 
	 * @param ftpServerImpl
	 */
	public FTPServerTask(FTPServerImpl ftpServerImpl) {
		
		_application = Application.get();

		_taskName = ftpServerImpl.getServerName();
		
		// Set once here and never updated, so getStatus always reports this start text.
		_status = new StringBuilder("Start ").append(_processType.getDescription()).toString();
		
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory lisetnerFactory = new ListenerFactory();

        lisetnerFactory.setPort(ftpServerImpl.getServerPort());

        // A single listener on the configured port; nothing here sets a host, so the server uses
        // the library's default host binding.
        serverFactory.addListener("default", lisetnerFactory.createListener());
        
        // setDataFolder also loads the user list, so users already exist before the server is
        // created and started.
        ftpServerUserManager = new FTPServerUserManager(StaticLocators.getDmsProcessingMapper());
        ftpServerUserManager.setDataFolder(ftpServerImpl.getServerFolder());
        serverFactory.setUserManager(ftpServerUserManager);
        
        Map<String, Ftplet> ftplets = new LinkedHashMap<String, Ftplet>();
        // Keyed by class name; this ftplet only logs events and hands back the default result.
        ftplets.put(FTPServerLet.class.getName(), new FTPServerLet());
        serverFactory.setFtplets(ftplets);

        // The server is created here but stays stopped until doIt calls start.
        ftpServer = serverFactory.createServer();
 
	}
	
	/**
	 * Read all users from dms-database in internal-tables. The FTPServer use this tables for authentification.
	 */
	public void refresh() {
		// Rebuilds the user list from the database so users added or changed since construction
		// can log in without restarting the server.
		ftpServerUserManager.refreshFTPUsers();
	}

	@Override
	/**
	 * Let the ftpServer run and stop him after a stop-Signal from admin. Resumes the server
	 * if it was suspended.
	 */
	public void doIt(ProcessBridge processBridge) {
		_bridge = processBridge;
		
		_bridge.setTaskName(_taskName);
		_bridge.setStop(false);
		
		try {
			// Only the next line depends on this check; the start and the polling loop run in
			// every case.
			if (!Application.exists())
				ThreadContext.setApplication(_application);

				ftpServer.start();

				createMessage(new DmsException(
						2000,
						"I", // loglevel
						"FTPServerTask",
						"doIt",
						_taskName + " started", // message
						null,
						null), true);
				
				boolean stop = false;
				// Polls each millisecond; the server runs in its own threads, so this loop only
				// watches the bridge flags.
				while(!stop) {
					// Resume a suspended server
					if (ftpServer.isSuspended()) {
						ftpServer.resume();
						
						createMessage(new DmsException(
								2000,
								"I", // loglevel
								"FTPServerTask",
								"doIt",
								_taskName + " resumed", // message
								null,
								null), true);
					}
					
					// A stop request, whether external, from a cancel or from an interrupt in
					// stopWait, is acted on here in the next pass of the loop.
					if (_bridge.isStop()) {

						ftpServer.stop();
						
						createMessage(new DmsException(
								2000,
								"I", // loglevel
								"FTPServerTask",
								"doIt",
								_taskName + " stopped", // message
								null,
								null), true);

						_bridge.setProgress(100);
						_bridge.setStop(true);
						stop = true;
					}

					// Cancel is turned into a stop flag, so the server is stopped cleanly in the
					// following pass rather than in this one.
					if (_bridge.isCancel())
						_bridge.setStop(true);
					
					stopWait(1);
				}
				
				_bridge.setProgress(100);
				_bridge.setStop(true);
		}
		catch (Exception e) {
			// Logged without copying to the bridge message; the exception itself is handed to the
			// bridge so the queue can see the failure.
			createMessage(new DmsException(
					2000,
					"E", // loglevel
					"FTPServerTask",
					"doIt",
					_taskName + " error", // message
					null,
					e), false);

			_bridge.setProcessException(e);
		}
		
	}

	/**
	 * This helper create a logMessage.
	 * 
	 * @param dmsInfo
	 * @param withBridgeStatus
	 */
	private synchronized void createMessage(DmsException dmsInfo, boolean withBridgeStatus) {
		StaticLocators.getMessageHandler().createMessage(dmsInfo, null);
		if (_bridge != null && withBridgeStatus)
			_bridge.setMessage(dmsInfo.getMessage());
	}

	/**
	 * Wait before checking the serverstatus.
	 * 
	 * @param millies
	 */
	private synchronized void stopWait(int millies) {
		try {
			Thread.sleep(millies);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and requests a stop, so an interrupted worker shuts the
			// server down on the loop's next check.
			Thread.currentThread().interrupt();
			_bridge.setStop(true);
		}
	}

	@Override
	public synchronized String getMessage() {
		return _message; 
	}
   
	@Override
	public synchronized String getTaskName() {
		return _taskName; 
	}

	@Override
	public synchronized ProcessBridge getProcessBridge() {
		return _bridge; 
	}

	@Override
	public synchronized ProcessType getProcessType() {
		return _processType;
	}

	@Override
	public synchronized int getSourceDocumentId() {
		return -1;
	}

	@Override
	public synchronized int getTargetDocumentId() {
		return -1;
	}

	@Override
	public synchronized int getIdProcess() {
		return -1;
	}

	@Override
	public synchronized String getStatus() {
		return _status;
	}
	
	/**
	 * Inner class, so it reads the enclosing task's _taskName; it logs through its own message
	 * handler.
	 */
	private class FTPServerLet extends DefaultFtplet {
		
		private DmsWebMessageHandler _messageHandler = new DmsWebMessageHandler(StaticLocators.getDmsProcessingMapper());
		
		public FTPServerLet() {
			super();
		}

		@Override
		public FtpletResult onDisconnect(FtpSession session) throws FtpException, IOException {
			_messageHandler.createMessage(new DmsException(
					2000,
					"I", // loglevel
					"FTPServerLet",
					"onDisconnect",
					_taskName + " user " + session.getUser() + " disconnected", // message
					null,
					session.getSessionId().toString()), null);

			// Delegating to the default ftplet keeps the server's normal handling of the event.
			return super.onDisconnect(session);
		}

		@Override
		public FtpletResult onConnect(FtpSession session) throws FtpException, IOException {
			_messageHandler.createMessage(new DmsException(
					2000,
					"I", // loglevel
					"FTPServerLet",
					"onConnect",
					_taskName + " connect from " + session.getClientAddress(), // message
					null,
					session.getSessionId().toString()), null);

			return super.onConnect(session);
		}

		@Override
		public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
			// request.getArgument() is the file name the client sent with the upload command.
			_messageHandler.createMessage(new DmsException(
					2000,
					"I", // loglevel
					"FTPServerLet",
					"onUploadEnd",
					_taskName + " received file " + request.getArgument(), // message
					null,
					session.getSessionId().toString()), null);

			return super.onUploadEnd(session, request);
		}

		@Override
		public FtpletResult onLogin(FtpSession session, FtpRequest request) throws FtpException, IOException {
			return super.onLogin(session, request);
		}
		
	}

}
