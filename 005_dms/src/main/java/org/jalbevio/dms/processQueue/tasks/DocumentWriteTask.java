/*
 * Overwrites or versions one document as a queue task: the constructor captures the Wicket
 * Application, mapper and session on the request thread and stores the document, viewer response
 * and selections. It chooses OVERWRITE or VERSIONING from the overwrite flag. doIt later opens a
 * Process record and rebinds the Application if needed. It runs ChangeProcessing through
 * doDocumentWrite, records source and target document ids, and stores END or ERROR with the end
 * time. Synchronized getters expose the name, bridge, type, ids and status to polling threads.
 */
package org.jalbevio.dms.processQueue.tasks;

import java.util.Date;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.documents.pdf.PdfViewerResponse;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.pdf.ChangeProcessing;

/**
 * Processes the Overwrite or Versioning Of a Document.
 */
public class DocumentWriteTask implements IProcessQueueTask {

	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------------------------------
	private ProcessBridge _bridge;
	/**
	 * OVERWRITE by default; the constructor switches it to VERSIONING when overwrite is off, which
	 * changes the task name, status text, Process record type and status messages.
	 */
	private ProcessType _processType = ProcessType.OVERWRITE;
	private String _taskName;
	private String _message;
	private String _status;

	/**
	 * Captured on the constructing thread so doIt can bind it where no Application is set.
	 */
	private Application application;

	// ---------------------------------------------------------------------------------------------
	// session of the current user
	// ---------------------------------------------------------------------------------------------
	private DmsWebSession _session = DmsWebSession.getSession();

	// ---------------------------------------------------------------------------------------------
	// data
	// ---------------------------------------------------------------------------------------------
	private final PdfViewerResponse viewerResponse;
	private final Document document;
	private final boolean withOverwrite;
	/**
	 * Arrays are kept by reference and handed to ChangeProcessing as they are when doIt runs.
	 */
	private final int[] selectedTags, selectedUsers, selectedUserGroups;

	/**
	 * sourceId is the incoming document's id; targetId is set after the write (see doIt); both
	 * read 0 before doIt.
	 */
	private int sourceId;
	private int targetId;
	private int idProcess;

	// ---------------------------------------------------------------------------------------------
	// Processing mapper
	// ---------------------------------------------------------------------------------------------
	private final DmsProcessingMapper _dmp;

	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------
	public DocumentWriteTask(final Document document, final PdfViewerResponse viewerResponse, final int[] selectedTags,
			final int[] selectedUsers, final int[] selectedUserGroups, final boolean withOverwrite) {
		// Needs a bound Wicket Application, so the task must be created on a request thread.
		this.application = Application.get();
		this._dmp = StaticLocators.getDmsProcessingMapper();
		this.withOverwrite = withOverwrite;

		// The overwrite flag is the only thing that selects the process type.
		if (!withOverwrite) {
			_processType = ProcessType.VERSIONING;
		}

		// Name pattern is <processType>_<userId>_<timestamp>, using the enum's string form and
		// StaticLocators' date-time stamp.
		_taskName = _processType + "_" + _session.getCurrentUserId() + "_" + StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());

		// setting data
		this.document = document;
		this.viewerResponse = viewerResponse;
		this.selectedTags = selectedTags;
		this.selectedUsers = selectedUsers;
		this.selectedUserGroups = selectedUserGroups;
	}

	// ---------------------------------------------------------------------------------------------
	// Interface implementation
	// ---------------------------------------------------------------------------------------------
	@Override
	public void doIt(final ProcessBridge bridge) {
		this._bridge = bridge;
		_bridge.setTaskName(_taskName);
		// Stop is false while running and set true on every exit path after the try block.
		bridge.setStop(false);

		// ProcessEntity to be updated
		final org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);

		// idProcess is passed to ChangeProcessing so its work is tied to this record.
		idProcess = process.getId();

		try {
			Document documentTarget = null;

			// set the thread-depending Application object if necessary
			if (!Application.exists()) {
				// Binds only when the thread has no Application yet.
				ThreadContext.setApplication(application);
			}

			// ---------------------------------------------------------------------------------------------
			// prepare source and target
			// ---------------------------------------------------------------------------------------------
			if (withOverwrite) {
				// sourceId is set from the incoming document before the write, so it is available
				// even if the write fails.
				sourceId = this.document.getId();
				documentTarget = this.document;
			} else {
				sourceId = this.document.getId();
				documentTarget = this.document;
			}

			stopWait(100);

			// ---------------------------------------------------------------------------------------------
			// write ...
			// ---------------------------------------------------------------------------------------------
			final Document document = doDocumentWrite(bridge, documentTarget, idProcess);
			// targetId comes from the returned document only when overwriting and a document came
			// back; in versioning mode, or with a null result, it equals the source id.
			if (document != null && withOverwrite) {
				documentTarget = document;
				targetId = documentTarget.getId();
			} else {
				targetId = documentTarget.getId();
			}

			// ---------------------------------------------------------------------------------------------
			// persist and store for later use
			// ---------------------------------------------------------------------------------------------
			process.setProcessStatusType(ProcessStatusType.END);

		} catch (final Exception e) {
			// Any exception, including a DmsException from doDocumentWrite, marks the bridge
			// cancelled and the record ERROR; targetId then stays at its previous value.
			bridge.setCancel(true);
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}

		// Resets
		bridge.setProgress(100);
		// Progress 100 and stop are set for success and failure alike, so pollers always see
		// completion.
		bridge.setStop(true);

		// [Persist and store for later use]
		process.setProcessEndTime(new Date());
		// The end time and final status are persisted for every outcome.
		ProcessingHelpers.updateProcess(_dmp, process);
	}

	// ---------------------------------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------------------------------
	private Document doDocumentWrite(final ProcessBridge bridge, final Document document, final int idProcssing) throws DmsException {
		try {
			// Status messages show the process type's localized description with the document
			// title, not the individual processing status.
			final ChangeProcessing cp = new ChangeProcessing(_dmp, document) {
				private static final long serialVersionUID = 1L;

				protected void OnStatusChanged(final ProcessingStatus processingStatus) {
					ProcessHelpers.setBridgeStatusMessage(bridge,
							_processType.getDescription(_session.getLocaleParams().getLocaleCode()), ProcessHelpers.getDocumentTitle(document));
				}
			};
			cp.setUserId(_session.getCurrentUserId());
			cp.setUserName(_session.getCurrentUser());
			cp.setIdTenant(_session.getCurrentTenantId());
			// The viewer response is passed through unchanged; ChangeProcessing uses it together
			// with the tag, user and group selections.
			cp.setPdfViewerResponse(viewerResponse);
			cp.setSelectedTags(selectedTags);
			cp.setSelectedUsers(selectedUsers);
			cp.setSelectedUserGroups(selectedUserGroups);
			cp.setProcessId(idProcssing);

			// ChangeProcessing's overwrite flag mirrors withOverwrite; false yields the versioning
			// behaviour chosen in the constructor.
			if (withOverwrite) {
				cp.setOverwrite(true);
			} else {
				cp.setOverwrite(false);
			}

			// processing
			final DocumentProcessing dp = cp.call();

			// A document is returned only for a CHANGE_DOCUMENT result with a non-null return;
			// otherwise null, which doIt treats as keeping the input as target.
			if (dp.getProcessingType() == ProcessingType.CHANGE_DOCUMENT && dp.getReturn() != null) {
				return (Document) dp.getReturn();

			} else {
				return null;
			}
		} catch (final Exception e) {
			// Rethrown unchanged to doIt, whose catch marks the process ERROR.
			throw e;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------------
	/** Pauses the current thread for the given milliseconds. */
	private synchronized void stopWait(final int ms) {
		try {
			// sleep keeps this object's monitor, so the synchronized getters wait until the pause
			// ends; an interrupt just shortens it.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	// ---------------------------------------------------------------------------------------------
	// getter-methods
	// ---------------------------------------------------------------------------------------------
	@Override
	public synchronized String getTaskName() {
		// Synchronized on the same monitor as stopWait; a poll during the pause waits for it.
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
	public synchronized String getStatus() {
		return _status;
	}

	@Override
	public synchronized String getMessage() {
		return _message;
	}

	@Override
	public synchronized int getIdProcess() {
		return idProcess;
	}
}
