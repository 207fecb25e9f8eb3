/*
 * Runs UndeleteProcessing for one or more documents as a background task and records the batch as
 * one process entry. The constructors capture the Wicket application, the mapper, a task name and
 * a start status on the creating thread, and copy the documents into a private list. doIt opens
 * the entry as START and calls doUnDelete for each document, counting true and false results. It
 * checks for cancel or interruption between documents and saves END or ERROR with the update
 * count. The bridge passed in carries cancel requests in and progress and stop flags out.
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
import org.jalbevio.dms.processing.pdf.UndeleteProcessing;

public class DocumentUndeleteTask implements IProcessQueueTask{
	private static final long serialVersionUID = 1L;
	private ProcessBridge _bridge;
	private ProcessType _processType = ProcessType.UNDELETE;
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
	
	public DocumentUndeleteTask(final Document document) {	
		application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();		
		_taskName = _processType + "_" +_session.getCurrentUserId() + "_"+ StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());
		documents.add(document);
		
	}
	
	public DocumentUndeleteTask(final List<Document> documents ) {
		application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();		
		_taskName = _processType + "_" +_session.getCurrentUserId() + "_"+ StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());
		this.documents.addAll(documents);
		
	}

	@Override
	public void doIt(ProcessBridge bridge) {
		_bridge = bridge;
		bridge.setTaskName(_taskName);
		bridge.setStop(false);
		// Saved as START before the loop, so an entry exists even if processing throws and can
		// then be closed as ERROR.
		org.jalbevio.dms.entity.Processing.Process process= ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);
		idProcess = process.getId();
		try{
			// The worker thread may have no Wicket application bound, so the one captured at
			// construction is bound here.
			if (!Application.exists()) {
				ThreadContext.setApplication(application);
			}	
			for (Document document : documents) {
				// A cancel from the bridge, or an interrupt flag restored by stopWait, ends the
				// batch before the next document, and the remaining documents are skipped.
				if(_bridge.isCancel() || Thread.currentThread().isInterrupted()) {
					_bridge.setStop(true);
					break;
				}
				// A document counts as updated only when doUnDelete returns true; false covers
				// both a processing result of false and any failure.
				if(doUnDelete(bridge,document,idProcess)){
					_numberOfUpdates++;
				}else{
					_numberOfErrors++;
				}
				// Pauses 100 ms after each processed document, including the last.
				stopWait(100);
			}			
			// END is set even after a cancel break; only the update count is written to the entry.
			process.setProcessStatusType(ProcessStatusType.END);
			process.setNumberOfUpdates(_numberOfUpdates);
		} catch (Exception e) {		
			// On an exception, only cancel and ERROR are set; the update count is not written.
			bridge.setCancel(true);
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}
		bridge.setProgress(100);
		bridge.setStop(true);
		process.setProcessEndTime(new Date());
		ProcessingHelpers.updateProcess(_dmp, process);
	}
	/**
	 * Builds an UndeleteProcessing that forwards each status change to the bridge with the
	 * document title, sets user, tenant and process id from the session and doIt, then runs it
	 * synchronously via call().
	 */
	private boolean doUnDelete(final ProcessBridge bridge, Document document, final int idProcssing) throws DmsException{
		try{
			UndeleteProcessing dc = new UndeleteProcessing(_dmp,document) {
				private static final long serialVersionUID = 1L;
				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus) {
					ProcessHelpers.setBridgeStatusMessage(bridge, processingStatus.getDescription(_session.getLocaleParams().getLocaleCode()), ProcessHelpers.getDocumentTitle(document));					
				}
			};
			dc.setUserId(_session.getCurrentUserId());
			dc.setIdTenant(_session.getCurrentTenantId());
			dc.setUserName(_session.getCurrentUser());
			dc.setProcessId(idProcssing);
			DocumentProcessing dp = dc.call();	
			// The result decides only when its type is UNDELETE_DOCUMENT and it has a return
			// value; for example, such a result returning Boolean.TRUE gives true, while any other
			// type gives false.
			if (ProcessingType.UNDELETE_DOCUMENT == dp.getProcessingType()) {
				if (dp.getReturn() != null) {
					return (Boolean) dp.getReturn();
				}
			}
			return false;
		}catch (Exception e) {
			return false;
		}
		
	}
	/**
	 * Interruption ends the sleep and keeps the thread's interrupt flag set. The monitor is held during the sleep, so the synchronized getters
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
	 * The getters share the monitor with stopWait, so a call made during a pause can wait up to
	 * 100 ms.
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
