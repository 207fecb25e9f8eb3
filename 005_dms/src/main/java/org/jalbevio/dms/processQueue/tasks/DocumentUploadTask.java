/*
 * Imports a batch of uploaded files through one configured import server, as a queue task whose
 * work runs later in doIt. The constructor runs first: it captures the Wicket Application, the
 * session and the processing mapper, copies the upload list, and loads the import server by id. It
 * also creates the import folder and fetches the tag, module and user assignments. doIt then opens
 * a Process record, writes each upload into the folder, imports it with doImport and, when modules
 * are assigned, runs doModule on the result. It finally stores END or ERROR with the counts and
 * the end time. The synchronized getters let other threads poll the task name, bridge, status and
 * process id.
 */
package org.jalbevio.dms.processQueue.tasks;

import java.io.File;
import java.text.SimpleDateFormat;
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
import org.jalbevio.dms.dataprovider.config.DPImporters;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.helpers.ImportProcessHelpers;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.api.ModuleProcessing;
import org.jalbevio.dms.processing.imports.ImportProcessing;

/**
 * Imports uploaded documents in a separate thread.
 */
public class DocumentUploadTask implements IProcessQueueTask {

	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------------------------------
	private static final SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	/**
	 * Fixed to IMPORT_WEB; it selects which Process record getNextProcess hands out and supplies
	 * the localized text in _status.
	 */
	private ProcessType _processType = ProcessType.IMPORT_WEB;
	/**
	 * Captured in the constructor so doIt can bind it to a thread that has no Wicket Application
	 * yet.
	 */
	private Application application;
	/**
	 * Assigned only in doIt, so getProcessBridge returns null until the task has started.
	 */
	private ProcessBridge _bridge;
	private String _taskName;
	private String _message;
	private String _status;

	// ---------------------------------------------------------------------------------------------
	// Fetch Data for Process
	// ---------------------------------------------------------------------------------------------
	private ImportServerImpl _importServer;

	/**
	 * Import folder from the DMS config; every upload is written here, and doImport reads it back
	 * from here by file name.
	 */
	private Folder uploadFolder;
	/**
	 * Own list filled by addAll, so later changes to the caller's list do not change which files
	 * this task processes.
	 */
	private ArrayList<FileUpload> uploads = new ArrayList<>();

	// ---------------------------------------------------------------------------------------------
	// session of the current user
	// ---------------------------------------------------------------------------------------------
	private DmsWebSession _session = DmsWebSession.getSession();

	// ---------------------------------------------------------------------------------------------
	// results process
	// ---------------------------------------------------------------------------------------------
	private int sourceId;
	private int targetId;
	/**
	 * Id of the Process record obtained in doIt; it stays 0 until then and is passed to every
	 * import and module run.
	 */
	private int idProcess;

	// ---------------------------------------------------------------------------------------------
	// Fetched data for the process..
	// ---------------------------------------------------------------------------------------------
	private int[] assignedTags = null;
	/**
	 * Tags and modules stay null unless the import server enables them; a null assignedModules
	 * makes doIt skip doModule entirely.
	 */
	private int[] assignedUsers = null;
	private int[] assignedModules = null;
	private boolean isRebuildPdf = false;
	/**
	 * Defaults only; the constructor overwrites both flags from the import server settings.
	 */
	private boolean isArchiveInput = true;

	// ---------------------------------------------------------------------------------------------
	// statistics ...
	// ---------------------------------------------------------------------------------------------
	private int _numberOfUploads;
	/**
	 * Written to the process record as its number of updates when the batch ends.
	 */
	private int _numberOfDublicates;

	// ---------------------------------------------------------------------------------------------
	// Processing mapper
	// ---------------------------------------------------------------------------------------------
	private final DmsProcessingMapper _dmp;

	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------
	public DocumentUploadTask(ArrayList<FileUpload> uploads, int importProcessId) throws DmsException {
		// Application.get() needs a Wicket Application bound to the current thread, so the
		// constructor must be called from a request thread.
		this.application = Application.get();
		this.uploads.addAll(uploads);
		this._dmp = StaticLocators.getDmsProcessingMapper();

		// Fetch the ImportProcess based on its Id.
		DPImporters _qtdp = new DPImporters();
		// A missing import server yields null, which the next check turns into DmsException 1000
		// before any folder or assignment work.
		this._importServer = _qtdp.getImportServerById(importProcessId);

		if(_importServer==null){
			throw new DmsException(1000, "E",
					"DocumentUploadTask","init", "No ImportProcess "+importProcessId+" found.");
		}

		final String stamp;
		// _sdf is static and shared by every instance, and SimpleDateFormat keeps mutable state,
		// so formatting is serialized on it.
		synchronized (_sdf) {
			stamp = _sdf.format(new Date());
		}
		// Name pattern is U_<stamp>_<processName>_<userId>, where the stamp uses the
		// yyyyMMdd_HHmmss pattern.
		_taskName = ("U_" + stamp + "_" + _importServer.getProcessName() + "_" + _session.getCurrentUserId());
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());

		// prepare upload folder
		try {
			// mkdirs does nothing if the folder already exists; any exception here, for example a
			// missing config, becomes a DmsException and aborts construction.
			uploadFolder = new Folder(StaticLocators.getDmsProcessingMapper().getDmsConfig().getImportFolder());
			uploadFolder.mkdirs();
		} catch (Exception e) {
			throw new DmsException(1000, "E",
					"DocumentUploadTask","init", "Upload-Folder "+uploadFolder+" could not be created.");
		}

		// fetch attached parts and settings
		if(_importServer.isAssignTags()){
			// Fetched only when the import server has tag assignment switched on; otherwise null
			// is passed on to ImportProcessing.
			assignedTags = ImportProcessHelpers.getAssignedTagsToImportProcess(_importServer.getId());
		}
		if(_importServer.isUseKi()){
			assignedModules = ImportProcessHelpers.getAssignedModulesToImportProcess(_importServer.getId());
		}
		// Users are always fetched, with the current user id passed along with the import server
		// id.
		assignedUsers = ImportProcessHelpers.getAssignedUsersToImportProcess(_importServer.getId(), _session.getCurrentUserId());

		// Copying the flags here means doIt no longer needs _importServer.
		isRebuildPdf = _importServer.isRebuildPdf();
		isArchiveInput = _importServer.isArchiveafterImport();
	}

	// ---------------------------------------------------------------------------------------------
	// Interface implementation
	// ---------------------------------------------------------------------------------------------
	@Override
	public void doIt(final ProcessBridge bridge) {
		this._bridge = bridge;
		_bridge.setTaskName(_taskName);
		// Stop is false while the task runs and is set true on every exit path below, so pollers
		// can tell when it has finished.
		_bridge.setStop(false);

		// ProcessEntity to be updated
		final org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);

		idProcess = process.getId();

		try {
			// set the thread-depending Application object if necessary
			if (!Application.exists()) {
				// Only binds when the thread has none, so an already bound Application is left in
				// place.
				ThreadContext.setApplication(application);
			}

			// process
			for (FileUpload upload : uploads) {
				// Cancellation is checked before each file; files after the cancel point are
				// neither written nor imported, yet the record still ends as END.
				if (_bridge.isCancel()) {
					_bridge.setStop(true);
					break;
				}

				// getName() keeps only the last path element of the client-supplied name, so a
				// name such as dir/a.pdf is stored as a.pdf.
				String fileName = new File(upload.getClientFileName()).getName();
				File newFile = new File(uploadFolder, fileName);
				// Files whose canonical location is not directly in the upload folder (for example
				// a name of "..") are skipped without counting.
				if (!isInUploadFolder(newFile)) {
					continue;
				}
				// createNewFile only creates an empty file if none exists; writeTo then fills it
				// with the upload's content.
				newFile.createNewFile();
				upload.writeTo(newFile);

				try {
					// doImport returns null when the import produced no document, and doModule
					// then returns at once for that null.
					Document document = doImport(bridge, fileName, idProcess);

					if (assignedModules != null) {
						doModule(bridge, document, idProcess);
					}
					// Counted only when neither doImport nor doModule threw a DmsException; other
					// exceptions leave this loop for the outer catch.
					_numberOfUploads++;

				} catch (DmsException e) {
				}

				// short pause between uploads
				stopWait(250);
			}

			// Counts are stored only on this path; on ERROR the record keeps whatever counts it
			// had.
			process.setProcessStatusType(ProcessStatusType.END);
			process.setNumberOfInserts(_numberOfUploads);
			process.setNumberOfUpdates(_numberOfDublicates);

		} catch (Exception e) {
			// Any exception other than a per-file DmsException, such as an IOException while
			// writing a file, ends the whole batch and marks the bridge cancelled.
			_bridge.setCancel(true);
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}

		// [reset]
		_bridge.setProgress(100);
		// Progress 100 and stop are set after success and failure alike, so a polling UI always
		// sees the task finish.
		_bridge.setStop(true);

		// [Persist and store for later use]
		process.setProcessEndTime(new Date());
		// The end time is persisted for every outcome, including ERROR.
		ProcessingHelpers.updateProcess(_dmp, process);
	}

	// ---------------------------------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------------------------------
	private Document doImport(final ProcessBridge bridge, String fileName, int idProcssing) throws DmsException {
		// Anonymous subclass forwards each processing status to the bridge as a localized
		// description plus the file name.
		ImportProcessing ip = new ImportProcessing(_dmp, uploadFolder.toString(), fileName) {
			private static final long serialVersionUID = 1L;

			protected void OnStatusChanged(final ProcessingStatus processingStatus) {
				ProcessHelpers.setBridgeStatusMessage(bridge,
						processingStatus.getDescription(_session.getLocaleParams().getLocaleCode()), fileName);
			}
		};
		// User and tenant come from the session captured at construction, not from the thread
		// running doIt.
		ip.setUserId(_session.getCurrentUserId());
		ip.setUserName(_session.getCurrentUser());
		ip.setIdTenant(_session.getCurrentTenantId());
		ip.setProcessId(idProcssing);

		// Null tag or user arrays are passed through unchanged.
		ip.setSelectedTags(assignedTags);
		ip.setSelectedUsers(assignedUsers);
		ip.setRebuildPDF(isRebuildPdf);
		ip.setStoreDB(true);
		ip.setCleanUp(true);
		ip.setReimport(false);
		// The input file is removed after the import; archiving follows the import server's
		// archive-after-import setting.
		ip.setRemoveInput(true);
		ip.setArchiveDocument(isArchiveInput);

		// processing
		final DocumentProcessing dp = ip.call();

		// A document is returned only when the result is a DOCUMENT_IMPORT with a non-null return;
		// any other result yields null.
		if (dp.getProcessingType() == ProcessingType.DOCUMENT_IMPORT && dp.getReturn() != null) {
			return (Document) dp.getReturn();

		} else {
			return null;
		}
	}

	/**
	 * Runs every assigned module on the freshly imported document; doIt ignores the returned
	 * document and relies only on whether an exception was thrown.
	 */
	private Document doModule(final ProcessBridge bridge, Document document, int idProcssing) throws DmsException {
		if (document == null) {
			return null;
		}

		try {
			// ModuleProcessing is given the class loader of the Application's class.
			ModuleProcessing mp = new ModuleProcessing(_dmp, document, application.getClass().getClassLoader()) {
				private static final long serialVersionUID = 1L;

				protected void OnStatusChanged(ProcessingStatus processingStatus) {
					ProcessHelpers.setBridgeStatusMessage(bridge,
							processingStatus.getDescription(_session.getLocaleParams().getLocaleCode()), ProcessHelpers.getDocumentTitle(document));
				}
			};
			mp.setUserId(_session.getCurrentUserId());
			mp.setUserName(_session.getCurrentUser());
			mp.setIdTenant(_session.getCurrentTenantId());
			mp.setProcessId(idProcssing);
			// Overwrite is on, so module results replace data on the imported document.
			mp.setOverwrite(true);
			mp.setSelectedModules(assignedModules);

			// processing
			final DocumentProcessing dp = mp.call();

			// Mirrors doImport: a document is returned only for an APPLY_MODULE result with a
			// non-null return.
			if (dp.getProcessingType() == ProcessingType.APPLY_MODULE && dp.getReturn() != null) {
				return (Document) dp.getReturn();

			} else {
				return null;
			}

		} catch (DmsException dmsException) {
			// Rethrown so doIt skips the upload count for this file.
			throw dmsException;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------------
	/** Checks that the given file lies directly inside the upload folder. */
	private boolean isInUploadFolder(File file) throws java.io.IOException {
		// Canonicalizing resolves ".." and links before comparing; a path with no parent gives
		// null and is rejected.
		File parent = file.getCanonicalFile().getParentFile();
		// Only a direct child matches: a file in a subfolder of the upload folder has a different
		// parent and fails.
		return parent != null && parent.equals(uploadFolder.getCanonicalFile());
	}

	/** Pauses the current thread for the given milliseconds. */
	private synchronized void stopWait(int ms) {
		// Because the method is synchronized and sleep keeps the monitor, the synchronized getters
		// wait up to the pause length while it runs; an interrupt just ends the pause early.
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	// ---------------------------------------------------------------------------------------------
	// getter-methods
	// ---------------------------------------------------------------------------------------------
	@Override
	public synchronized String getTaskName() {
		// Getters share the object's monitor with stopWait, so a poll can briefly block during the
		// pause between uploads.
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
		return sourceId;
	}

	@Override
	public synchronized int getTargetDocumentId() {
		return targetId;
	}

	@Override
	public synchronized String getMessage() {
		return _message;
	}

	@Override
	public synchronized String getStatus() {
		return _status;
	}

	@Override
	public synchronized int getIdProcess() {
		// Reads 0 until doIt has obtained the Process record.
		return idProcess;
	}
}
