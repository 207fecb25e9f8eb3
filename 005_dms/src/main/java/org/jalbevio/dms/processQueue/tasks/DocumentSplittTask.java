/*
 * Runs a PDF split of one document as a queued background task and records the run as a process
 * entry. The constructor runs on a thread that already has a Wicket application and a
 * DmsWebSession; it captures the application, the mapper, a task name and a start status. doIt
 * later binds that application to the worker thread, opens the process entry, runs doSplitt and
 * closes the entry as END or ERROR. Progress and stop flags go out through the ProcessBridge
 * passed to doIt, which getProcessBridge then returns.
 */
package org.jalbevio.dms.processQueue.tasks;

import java.util.Date;
import java.util.List;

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
import org.jalbevio.dms.processing.pdf.SplittProcessing;

public class DocumentSplittTask implements IProcessQueueTask {
	private static final long serialVersionUID = 1L;
	private ProcessBridge _bridge;
	private ProcessType _processType = ProcessType.SPLITT;
	private String _taskName;	
	private String _message;
	private String _status;
	private Application application;
	/**
	 * Read when the task is built, so user, tenant and locale come from the creating thread and
	 * are reused on the worker thread.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();
	private final Document documentSource;
	private final PdfViewerResponse viewerResponse;
	private int sourceId;
	private int targetId;
	private int idProcess;
	private String titel;
	private boolean singleSplitt;
	private final DmsProcessingMapper _dmp;	
	
	
	public DocumentSplittTask(final Document documentSource, final PdfViewerResponse viewerResponse, final boolean singleSplitt) {
		application = Application.get();
		_dmp = StaticLocators.getDmsProcessingMapper();
		this.singleSplitt = singleSplitt;
		this.viewerResponse = viewerResponse;
		_taskName = _processType + "_" +_session.getCurrentUserId() + "_"+ StaticLocators.getDateTimeStamp();
		_status = "Start " + _processType.getDescription(_session.getLocaleParams().getLocaleCode());
		this.documentSource = documentSource;
		
	}

		
	@Override
	public void doIt(ProcessBridge bridge) {
		_bridge = bridge;
		bridge.setTaskName(_taskName);
		bridge.setStop(false);
		// The entry is saved as START before any work, so a failed split still leaves an entry,
		// which the final updateProcess closes as ERROR.
		org.jalbevio.dms.entity.Processing.Process process= ProcessingHelpers.getNextProcess(_dmp, _processType);
		process.setProcessStatusType(ProcessStatusType.START);
		ProcessingHelpers.updateProcess(_dmp, process);
		idProcess = process.getId();
		try{
			// The worker thread may have no Wicket application bound; the one captured in the
			// constructor is bound so code calling Application.get() can run there.
			if (!Application.exists()) {
				ThreadContext.setApplication(application);
			}
			// doSplitt returns null instead of throwing, so a null result is raised here to reach
			// this catch. The returned list is not used otherwise.
			if (doSplitt(bridge,documentSource,idProcess ) == null) {
				throw new IllegalStateException("Split failed");
			}
			stopWait(250);
			process.setProcessStatusType(ProcessStatusType.END);
		} catch (Exception e) {		
			// Only this failure path sets cancel; both paths then reach the lines below, which set
			// progress 100 and stop and save the end time.
			bridge.setProgress(100);
			bridge.setStop(true);
			bridge.setCancel(true);
			process.setProcessStatusType(ProcessStatusType.ERROR);
		}
		bridge.setProgress(100);
		bridge.setStop(true);
		process.setProcessEndTime(new Date());
		ProcessingHelpers.updateProcess(_dmp, process);
	}
	/**
	 * Runs one SplittProcessing for documentSource synchronously via call(), with process id,
	 * tenant and user taken from the session, and returns its list of documents or null, which
	 * doIt turns into ERROR.
	 */
	private List<Document> doSplitt(final ProcessBridge bridge, Document document, final int idProcssing) throws DmsException{
		try{
			SplittProcessing sp = new SplittProcessing(_dmp,documentSource,viewerResponse) {
				private static final long serialVersionUID = 1L;
				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus) {
					ProcessHelpers.setBridgeStatusMessage(bridge, processingStatus.getDescription(_session.getLocaleParams().getLocaleCode()), ProcessHelpers.getDocumentTitle(documentSource));
				}
			};
			sp.setProcessId(idProcssing);
			sp.setMultipleDocument(singleSplitt);			
			sp.setIdTenant(_session.getCurrentTenantId());
			sp.setUserName(_session.getCurrentUser());
			sp.setUserId(_session.getCurrentUserId());
			sp.setCleanUp(true);
			DocumentProcessing dp = sp.call();
			// A result counts only when its type is SPLITT_DOCUMENT and it carries a return value;
			// a result of another type, or one with no return, yields null.
			if (ProcessingType.SPLITT_DOCUMENT == dp.getProcessingType()) {
				if (dp.getReturn() != null) {					
					return (List<Document>) dp.getReturn();
				}
			}
			return null;			
		}catch (Exception e) {
			return null;
		}		
	}

	
	
	/**
	 * Every exception from the sleep is swallowed; an interruption ends the pause early, and since
	 * Thread.sleep clears the interrupt flag when it throws, the flag stays cleared.
	 */
	private synchronized void stopWait(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {

		}
	}
	/**
	 * The getters share this object's monitor with stopWait, so a call made during the 250 ms
	 * pause waits until it ends.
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
