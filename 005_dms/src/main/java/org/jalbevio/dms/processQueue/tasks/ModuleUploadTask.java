/*
 * Copies each uploaded jar into the configured module folder and hands it to a ModuleImporter,
 * counting the jars that import without a DmsException. The constructor runs on the request
 * thread. It captures the Application, the session and the processing mapper, builds the task name
 * and start status, and creates the module folder. doIt runs later on a queue thread. It takes the
 * next processing record, walks the uploads until the bridge's cancel flag is set, and writes the
 * record back with END or ERROR, the import count and the end time. The getters are synchronized
 * so other threads can read the task's state.
 */
package org.jalbevio.dms.processQueue.tasks;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.apache.wicket.markup.html.form.upload.FileUpload;
import org.apache.wicket.util.file.Folder;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.api.ModuleImporter;

/**
 * Saves uploaded module jars to the module folder and imports the modules they hold, in a separate
 * thread.
 */
public class ModuleUploadTask implements IProcessQueueTask {

	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------------------------------
	private ProcessType _processType = ProcessType.IMPORT_MODULE;
	/**
	 * Bound into the ThreadContext of the pool thread when that thread has no Application, and its
	 * class loader is passed to each importer.
	 */
	private Application application;
	/**
	 * Set only when doIt starts, so getProcessBridge returns null before the task has run.
	 */
	private ProcessBridge _bridge;
	private String _taskName;
	private String _message;
	private String _status;

	/**
	 * Created in the constructor; every upload is written directly into it, and temporary backups
	 * of replaced jars are created here too.
	 */
	private Folder moduleFolder;
	/**
	 * Filled with a copy of the caller's list, so later changes to that list do not change what is
	 * imported.
	 */
	private ArrayList<FileUpload> uploads = new ArrayList<>();

	// ---------------------------------------------------------------------------------------------
	// session of the current user
	// ---------------------------------------------------------------------------------------------
	private DmsWebSession _session = DmsWebSession.getSession();

	// ---------------------------------------------------------------------------------------------
	// results process
	// ---------------------------------------------------------------------------------------------
	private int idProcess;
	/**
	 * Counts only jars whose import returned normally; it becomes the record's number of inserts.
	 */
	private int _numberOfUploads;

	// ---------------------------------------------------------------------------------------------
	// Processing mapper
	// ---------------------------------------------------------------------------------------------
	private final DmsProcessingMapper _dmp;

	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------
	/**
	 * The import process id is not used: modules belong to no import process.
	 */
	public ModuleUploadTask(ArrayList<FileUpload> uploads, int importProcessId) throws DmsException {
		// The Application is taken from the constructing request thread, because doIt runs on a
		// pool thread.
		this.application = Application.get();
		this.uploads.addAll(uploads);
		this._dmp = StaticLocators.getDmsProcessingMapper();

		// The name joins the process type, the current user id and a date-time stamp with
		// underscores.
		_taskName = _processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());

		// An exception while reading the configured folder or creating it fails the constructor
		// with DmsException 1000, so no task is built.
		try {
			moduleFolder = new Folder(_dmp.getDmsConfig().getModuleFolder());
			moduleFolder.mkdirs();
		} catch (Exception e) {
			throw new DmsException(1000, "E", "ModuleUploadTask", "init", "Module-Folder " + moduleFolder + " could not be created.");
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Interface implementation
	// ---------------------------------------------------------------------------------------------
	@Override
	public void doIt(final ProcessBridge bridge) {
		// Stored first so the queue and views can reach the bridge through getProcessBridge while
		// the task runs.
		this._bridge = bridge;
		_bridge.setTaskName(_taskName);
		_bridge.setStop(false);

		// A fresh processing record for this run; its id is passed to every importer, tying the
		// imported modules to it.
		final org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);

		idProcess = process.getId();

		try {
			// The pool thread normally has no Wicket Application bound; binding the captured one
			// lets code that calls Application.get work during the import.
			if (!Application.exists()) {
				ThreadContext.setApplication(application);
			}

			for (FileUpload upload : uploads) {
				// Cancellation is checked only between files: a jar already being imported
				// finishes first, and after the break the record is still marked END.
				if (_bridge.isCancel()) {
					_bridge.setStop(true);
					break;
				}

				// Only the last path segment of the client-supplied name is kept; a name that
				// still leads outside the module folder is skipped.
				final String fileName = new File(upload.getClientFileName()).getName();
				File newFile = new File(moduleFolder, fileName);
				// Example: a client name ending in ".." keeps ".." as its last segment, so newFile
				// resolves to the folder's parent and its canonical parent is one level higher
				// still, so the upload is skipped.
				if (!newFile.getCanonicalFile().getParentFile().equals(moduleFolder.getCanonicalFile())) {
					continue;
				}
				File backup = null;
				// An existing jar of the same name is first copied to a uniquely named temp file,
				// so it can be restored if the new jar fails to import.
				if (newFile.exists()) {
					backup = File.createTempFile("module", ".bak", moduleFolder);
					Files.copy(newFile.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				// An IOException here is not caught per file; the outer catch then marks the whole
				// process ERROR and the remaining uploads are not processed.
				upload.writeTo(newFile);

				try {
					// The anonymous subclass forwards each status change of the importer to the
					// bridge, with the file name as the message.
					ModuleImporter mi = new ModuleImporter(_dmp, newFile.getAbsolutePath(), application.getClass().getClassLoader()) {
						private static final long serialVersionUID = 1L;

						protected void OnStatusChanged(final ProcessingStatus processingStatus) {
							ProcessHelpers.setBridgeStatusMessage(bridge,
									processingStatus.getDescription(_session.getLocaleParams().getLocaleCode()), fileName);
						}
					};
					// User, tenant and process come from the session captured at construction,
					// because the pool thread has no request session.
					mi.setUserId(_session.getCurrentUserId());
					mi.setUserName(_session.getCurrentUser());
					mi.setIdTenant(_session.getCurrentTenantId());
					mi.setProcessId(idProcess);
					// An uploaded jar replaces the file of the same name, so the stored module
					// data is updated as well.
					mi.setOverwrite(true);
					mi.importModule();
					// Counted only after importModule returns, so jars that fail do not add to the
					// inserts.
					_numberOfUploads++;
					if (backup != null) {
						backup.delete();
					}
				} catch (DmsException e) {
					// A jar that could not be imported is not left in the module folder; a jar it
					// replaced is put back.
					newFile.delete();
					// The failed jar was deleted first, so renameTo can put the old jar back under
					// its original name.
					if (backup != null) {
						backup.renameTo(newFile);
					}
					// The error becomes a message in the user's session, and the loop goes on with
					// the next upload.
					StaticLocators.getMessageHandler().createMessage(e, _session);
				}
			}

			// END is set even when the loop broke on cancel or some jars failed.
			process.setProcessStatusType(ProcessStatusType.END);
			process.setNumberOfInserts(_numberOfUploads);

		} catch (Exception e) {
			// Any other exception marks the bridge cancelled and the process ERROR; the number of
			// inserts is then not written.
			_bridge.setCancel(true);
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}

		// Reached on both paths, so the queue always sees the task stopped with full progress.
		_bridge.setProgress(100);
		_bridge.setStop(true);

		// The number of records is the full upload count, including skipped and failed files and,
		// after a cancel, files never reached.
		process.setNumberOfRecords(uploads.size());
		process.setProcessEndTime(new Date());
		ProcessingHelpers.updateProcess(_dmp, process);
	}

	// ---------------------------------------------------------------------------------------------
	// getter-methods
	// ---------------------------------------------------------------------------------------------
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

	/**
	 * No document is involved in a module upload, so both document ids are -1.
	 */
	@Override
	public synchronized int getSourceDocumentId() {
		return -1;
	}

	@Override
	public synchronized int getTargetDocumentId() {
		return -1;
	}

	@Override
	public synchronized String getMessage() {
		return _message;
	}

	@Override
	public synchronized String getStatus() {
		return _status;
	}

	/**
	 * Stays 0 until doIt has taken its processing record.
	 */
	@Override
	public synchronized int getIdProcess() {
		return idProcess;
	}
}
