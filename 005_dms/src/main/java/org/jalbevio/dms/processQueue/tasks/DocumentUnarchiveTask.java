/*
 * Runs RestoreProcessing for one or more documents as a background task and records the batch as
 * one process entry. The constructors capture the Wicket application, the mapper, a task name and
 * a start status on the creating thread. They also copy the documents into a private list. doIt
 * opens the entry, loops over the list calling doUnarchive, counts successes and failures, and
 * pauses between documents. It finally saves END or ERROR with the update count and the list size.
 * The bridge passed to doIt carries cancel requests in and progress and stop flags out.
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
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.pdf.RestoreProcessing;

public class DocumentUnarchiveTask implements IProcessQueueTask {
	private static final long serialVersionUID = 1L;
	private ProcessBridge _bridge;
	private ProcessType _processType = ProcessType.UNARCHIVE;
	private String _taskName;	
	private String _message;
	private String _status;
	private Application application;
	private DmsWebSession _session = DmsWebSession.getSession();
	
	/**
	 * Filled by copying the constructor argument, so later changes to the caller's list do not
	 * change which documents are processed; a null list makes addAll throw.
	 */
	private final List<Document> documents = new LinkedList<Document>();
	private int sourceId;
	private int targetId;
	private int idProcess;
	private int _numberOfUpdates;
	private int _numberOfErrors;
	private final DmsProcessingMapper _dmp;	
	
	
	public DocumentUnarchiveTask(final Document document) {
		application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();		
		_taskName = _processType + "_" +_session.getCurrentUserId() + "_"+ StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());
		documents.add(document);
		
	}
	public DocumentUnarchiveTask(final List<Document> documents ) {
		application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();		
		_taskName = _processType + "_" +_session.getCurrentUserId() + "_"+ StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());
		this.documents.addAll(documents);
		
	}
		
	@Override
	public void doIt(ProcessBridge bridge) {
		_bridge = bridge;
		_bridge.setTaskName(_taskName);
		_bridge.setStop(false);
		// Saved as START before the loop, so an entry exists even if processing throws and can
		// then be closed as ERROR.
		org.jalbevio.dms.entity.Processing.Process process= ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);
		idProcess = process.getId();
		try{
			if (!Application.exists()) {
				ThreadContext.setApplication(application);
			}	
			for (Document document : documents) {
				// Checked before each document: a cancel from the bridge, or an interrupt flag
				// restored by stopWait, ends the batch, and documents not yet reached are skipped.
				if(bridge.isCancel() || Thread.currentThread().isInterrupted()) {
					_bridge.setStop(true);
					break;
				}
				// Success means call() returned without an exception.
				if(doUnarchive(bridge,document, idProcess)){
					_numberOfUpdates++;
				}else{
					_numberOfErrors++;
				}
				// Pauses 1 s after each processed document, including the last; an interruption
				// during the pause is seen at the top of the next iteration.
				stopWait(1000);
			}			
			// END is set even after a cancel break. Records is the full list size, not the
			// processed count: with 5 documents and a cancel seen before the third, records is 5
			// and updates is at most 2.
			process.setProcessStatusType(ProcessStatusType.END);
			process.setNumberOfUpdates(_numberOfUpdates);
			process.setNumberOfRecords(documents.size());
		} catch (Exception e) {		
			// On an exception, only the ERROR status is written; the counts are not set on the
			// entry.
			bridge.setCancel(true);
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}
		bridge.setProgress(100);
		bridge.setStop(true);
		process.setProcessEndTime(new Date());
		ProcessingHelpers.updateProcess(_dmp, process);
	}
	
	/**
	 * Runs one RestoreProcessing synchronously for the document, with status changes forwarded to
	 * the bridge and user and tenant taken from the session.
	 */
	private boolean doUnarchive(final ProcessBridge bridge, Document document, final int idProcssing) throws DmsException{
		try{
			RestoreProcessing rp = new RestoreProcessing(_dmp,document) {
				private static final long serialVersionUID = 1L;
				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus) {
					ProcessHelpers.setBridgeStatusMessage(bridge, processingStatus.getDescription(_session.getLocaleParams().getLocaleCode()), ProcessHelpers.getDocumentTitle(document));					
				}
			};
			// Uses the idProcess field, which doIt sets to the same value it passes as
			// idProcssing.
			rp.setProcessId(idProcess);
			rp.setUserId(_session.getCurrentUserId());
			rp.setUserName(_session.getCurrentUser());
			rp.setIdTenant(_session.getCurrentTenantId());
			rp.setCleanUp(true);
			// the new version, named with its version in the finish message
			targetId = ((Document[]) rp.call().getReturn())[1].getId();
			return true;
		}catch (Exception e) {
			return false;
		}	
		
	}
	/**
	 * Interruption ends the wait and keeps the thread's interrupt flag set. The monitor is held
	 * during the sleep, so the synchronized getters
	 * block until it ends.
	 */
	private synchronized void stopWait(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * The getters share the monitor with stopWait, so a call made during a pause can wait up to 1
	 * s.
	 */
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
