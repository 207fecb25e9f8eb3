/*
 * Applies one or more modules to one or more documents as a queue task. A constructor captures the
 * Wicket Application, mapper and session on the request thread and fills the module and document
 * id lists. doIt later opens a Process record and converts the module ids to an array. It loads
 * each document by id and runs all modules on it through ModuleProcessing, counting successes and
 * DmsException failures with a pause between documents. It ends by storing END or ERROR, the
 * update count, the number of documents and the end time. Synchronized getters expose the task
 * state to polling threads.
 */
package org.jalbevio.dms.processQueue.tasks;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.api.ModuleProcessing;

/**
 * Processes the Apply Module to a Document.
 */
public class ModuleApplyTask implements IProcessQueueTask {

	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------------------------------
	private ProcessBridge _bridge;
	/**
	 * Fixed to APPLY_MODULE; selects the Process record and the localized status text.
	 */
	private ProcessType _processType = ProcessType.APPLY_MODULE;
	private String _taskName;
	private String _message;
	private String _status;

	// Application object for thread-based usage
	private Application application;

	// ---------------------------------------------------------------------------------------------
	// session of the current user
	// ---------------------------------------------------------------------------------------------
	private DmsWebSession _session = DmsWebSession.getSession();

	// ---------------------------------------------------------------------------------------------
	// results process
	// ---------------------------------------------------------------------------------------------
	private int sourceId;
	private int targetId;
	private int idProcess;

	// ---------------------------------------------------------------------------------------------
	// Fetched data for the process..
	// ---------------------------------------------------------------------------------------------
	private final List<Integer> selectedDocuments = new LinkedList<>();
	/**
	 * Both lists are filled only by the constructors and read in doIt; every module in
	 * selectedModules is applied to each document.
	 */
	private final List<Integer> selectedModules = new LinkedList<>();

	// ---------------------------------------------------------------------------------------------
	// statistics ...
	// ---------------------------------------------------------------------------------------------
	private int _numberOfUpdates;
	private int _numberOfDublicates;
	/**
	 * Counts documents whose module run threw a DmsException; such documents are not counted in
	 * _numberOfUpdates.
	 */
	private int _numberOfErrors;

	// ---------------------------------------------------------------------------------------------
	// Processing mapper
	// ---------------------------------------------------------------------------------------------
	private final DmsProcessingMapper _dmp;

	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------
	public ModuleApplyTask(final int moduleId, final int documentId) {
		// Needs a bound Wicket Application, so the task must be created on a request thread.
		this.application = Application.get();
		this._dmp = StaticLocators.getDmsProcessingMapper();

		// Name pattern is <processType>_<userId>_<timestamp>, the same in both constructors.
		_taskName = _processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());

		// setting data
		selectedDocuments.add(documentId);
		// The single-id form becomes a one-element list of each kind.
		selectedModules.add(moduleId);
	}

	/**
	 * Element values are copied into the task's own lists, so later changes to the caller's lists
	 * do not affect this task.
	 */
	public ModuleApplyTask(final List<Integer> modules, final List<Integer> documents) {
		this.application = Application.get();
		this._dmp = StaticLocators.getDmsProcessingMapper();

		_taskName = _processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());

		// setting data
		selectedDocuments.addAll(documents);
		selectedModules.addAll(modules);
	}

	// ---------------------------------------------------------------------------------------------
	// Interface implementation
	// ---------------------------------------------------------------------------------------------
	@Override
	public void doIt(final ProcessBridge bridge) {
		this._bridge = bridge;
		_bridge.setTaskName(_taskName);
		_bridge.setStop(false);

		// ProcessEntity to be updated
		final org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
		// START is persisted first so the run is recorded before any document is loaded.
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);

		idProcess = process.getId();

		// ---------------------------------------------------------------------------------------------
		// User has no selection. Cancel directly
		// ---------------------------------------------------------------------------------------------
		if (selectedModules.isEmpty()) {
			// With no modules the bridge is cancelled and stopped, but the try block still runs:
			// the first document is loaded, the cancel check breaks the loop and the record ends
			// as END with 0 updates.
			_bridge.setCancel(true);
			_bridge.setStop(true);
		}

		// ---------------------------------------------------------------------------------------------
		// Start Main-Processing
		// ---------------------------------------------------------------------------------------------
		try {

			// set the thread-depending Application object if necessary
			if (!Application.exists()) {
				// Binds only when the thread has no Application yet.
				ThreadContext.setApplication(application);
			}
			int i;

			int[] assignedModules = new int[selectedModules.size()];
			for (i = 0; i < selectedModules.size(); i++) {
				// Unboxing a null module id would throw, which the outer catch turns into ERROR.
				assignedModules[i] = selectedModules.get(i);
			}

			// Process the selection ..
			for (i = 0; i < selectedDocuments.size(); i++) {
				// The document is loaded before the cancel check, so one lookup happens even on
				// the iteration that stops.
				final Document document = StaticLocators.getDocuments().getEntityById(selectedDocuments.get(i));

				// cancel
				if (_bridge.isCancel()) {
					_bridge.setStop(true);
					break;
				}

				// apply the module
				try {
					if (assignedModules != null && document != null) {
						// The module result is discarded; only whether a DmsException was thrown
						// affects the counts.
						doModule(bridge, assignedModules, document, idProcess);
					}
					// Counted when no DmsException occurred. For example, with three documents
					// where the second throws, updates is 2 and errors is 1.
					_numberOfUpdates++;

				} catch (final DmsException dmsException) {
					_numberOfErrors++;
				}

				// short pause between documents
				stopWait(250);
			}

			// Only updates are stored on the success path; on ERROR the record keeps no update
			// count from this run.
			process.setNumberOfUpdates(_numberOfUpdates);
			process.setProcessStatusType(ProcessStatusType.END);

		} catch (final Exception e) {
			// Any exception other than a per-document DmsException ends the whole run, cancels the
			// bridge and marks ERROR.
			_bridge.setCancel(true);
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}

		// ---------------------------------------------------------------------------------------------
		// [Reset and cleanup]
		// ---------------------------------------------------------------------------------------------
		_bridge.setProgress(100);
		// Progress 100 and stop are set for every outcome, so pollers see the task finish.
		_bridge.setStop(true);

		// ---------------------------------------------------------------------------------------------
		// [Persist and store for later use]
		// ---------------------------------------------------------------------------------------------
		process.setNumberOfRecords(selectedDocuments.size());
		// The number of records is the number of selected documents, whether or not each was
		// processed; it is stored with the end time for every outcome.
		process.setProcessEndTime(new Date());
		ProcessingHelpers.updateProcess(_dmp, process);
	}

	// ---------------------------------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------------------------------
	private Document doModule(final ProcessBridge bridge, final int[] assignedModules, final Document document, final int idProcssing)
			throws DmsException {
		// A missing document produces no module run and no exception.
		if (document == null) {
			return null;
		}

		try {
			// Status messages pair each localized processing status with the document title; the
			// module loader is the Application class's loader.
			final ModuleProcessing mp = new ModuleProcessing(_dmp, document, application.getClass().getClassLoader()) {
				private static final long serialVersionUID = 1L;

				protected void OnStatusChanged(final ProcessingStatus processingStatus) {
					ProcessHelpers.setBridgeStatusMessage(bridge,
							processingStatus.getDescription(_session.getLocaleParams().getLocaleCode()), ProcessHelpers.getDocumentTitle(document));
				}
			};
			mp.setUserId(_session.getCurrentUserId());
			mp.setUserName(_session.getCurrentUser());
			mp.setIdTenant(_session.getCurrentTenantId());
			mp.setProcessId(idProcssing);

			// Overwrite is on, so module results replace existing data on the document.
			mp.setOverwrite(true);
			mp.setSelectedModules(assignedModules);

			// processing
			final DocumentProcessing dp = mp.call();

			// A document is returned only for an APPLY_MODULE result with a non-null return;
			// otherwise null.
			if (dp.getProcessingType() == ProcessingType.APPLY_MODULE && dp.getReturn() != null) {
				return (Document) dp.getReturn();

			} else {
				return null;
			}

		} catch (final DmsException dmsException) {
			// The stack trace is printed and the exception rethrown so doIt counts the document as
			// an error.
			dmsException.printStackTrace();
			throw dmsException;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------------
	/** Pauses the current thread for the given milliseconds. */
	private synchronized void stopWait(final int ms) {
		try {
			// sleep keeps this object's monitor, so the synchronized getters wait during the
			// pause; an interrupt just shortens it.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	// ---------------------------------------------------------------------------------------------
	// getter-methods
	// ---------------------------------------------------------------------------------------------
	@Override
	public synchronized String getTaskName() {
		// Shares the monitor with stopWait, so a poll may wait for the pause between documents to
		// end.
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
