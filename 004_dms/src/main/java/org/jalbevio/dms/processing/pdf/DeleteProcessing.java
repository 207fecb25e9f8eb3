/*
 * Soft-deletes one or more documents: for each one it deletes its document-to-task relations, then
 * marks the document DELETED, stamps the change time and user, saves it and sends the updated
 * entity to the OpenSearch index. call() runs startProcess and wraps the run in a
 * DocumentProcessing result of type DELETE_DOCUMENT. A failure on one document becomes a
 * DmsException message through the InfoHandler, and the loop moves on to the next document. A
 * tenant id set before the run narrows the relation lookup. setProcessingStatus keeps the current
 * step and passes it to the OnStatusChanged hook.
 */
package org.jalbevio.dms.processing.pdf;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.loghelpers.DeleteProcessingLogObject;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;

public class DeleteProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing {

	private static final long serialVersionUID = 1L;
	private static final String className = "DeleteProcessing";
	private static final ProcessingType processingType = ProcessingType.DELETE_DOCUMENT;

	private DmsProcessingMapper dmp;
	private OpenSearchProcessing _osp;

	private final InfoHandler _infoHandler;

	private ProcessingStatus processingstatus;

	/**
	 * Written as the change author on each deleted document unless setUserName is called before
	 * the run.
	 */
	private String user = "DeleteProcessing";
	/**
	 * -1 means no tenant restriction; any other value is added to the relation filter.
	 */
	private int idTenant = -1;
	private int userId = 99999;
	/**
	 * Only carried into the DocumentProcessing result; -1 until setProcessId is called.
	 */
	private int processId = -1;

	/**
	 * Owned copy: the constructors add the caller's documents here, so later changes to the
	 * caller's list do not change the batch.
	 */
	private final List<Document> documentsToDelete = new LinkedList<>();

	/**
	 * Rejects a null document or one whose id is still -1 before any store or index helper is
	 * built.
	 */
	public DeleteProcessing(DmsProcessingMapper dmp, final Document documentToDelete) throws DmsException {
		if (documentToDelete == null || documentToDelete.getId() == -1) {
			throw new DmsException(280, "E", className, "DeleteProcessing", "No document provided.");
		}
		documentsToDelete.add(documentToDelete);

		this.dmp = dmp;
		_osp = new OpenSearchProcessing(dmp);
		_infoHandler = new InfoHandler(dmp, this);

	}

	/**
	 * Only the list itself is checked for null or empty; its elements are not checked here.
	 */
	public DeleteProcessing(DmsProcessingMapper dmp, final List<Document> documentsToDelete) throws DmsException {
		if (documentsToDelete == null || documentsToDelete.size() == 0) {
			throw new DmsException(281, "E", className, "DeleteProcessing", "No documents provided.");
		}
		this.documentsToDelete.addAll(documentsToDelete);
		this.dmp = dmp;
		_osp = new OpenSearchProcessing(dmp);
		_infoHandler = new InfoHandler(dmp, this);
	}

	/**
	 * Status is set to PROCESS_DELETE once, and each document then moves it through its own steps;
	 * a thrown DmsException is logged and does not stop the remaining documents.
	 */
	public void startProcess() throws DmsException {

		setProcessingStatus(ProcessingStatus.PROCESS_DELETE);

		for (Document documentToDelete : documentsToDelete) {

			try {
				deleteDocument(documentToDelete);
			} catch (final Exception e) {
				final DmsException dmsException = new DmsException(388, "E", className, "startProcess", null, e, documentToDelete);
				_infoHandler.createMessage(dmsException);
			}
		}
	}

	/**
	 * Relations are removed before the document is marked, so if a relation delete fails (384) the
	 * document keeps its status.
	 */
	private void deleteDocument(Document documentToDelete) throws DmsException {

		List<Relation> lstRelationsToDelete = new LinkedList<>();

		buildRelationsToDelete(lstRelationsToDelete, RelationType.DOCUMENT_TO_TASK, documentToDelete.getId(), -1);

		// The DELETE_RELATIONS status is only reported when at least one task relation was found.
		if (lstRelationsToDelete.size() > 0) {
			setProcessingStatus(ProcessingStatus.DELETE_RELATIONS);
			for (int i = 0; i < lstRelationsToDelete.size(); i++) {
				Relation relation = lstRelationsToDelete.get(i);
				try {
					dmp.getRelationsDB().deleteEntityById(relation.getId());
				} catch (Exception e) {
					throw new DmsException(384, "E", className, "deleteDocument", null, e, relation);
				}
			}
		}

		try {
			setProcessingStatus(ProcessingStatus.UPDATE_DOCUMENT_ENTITIES);
			documentToDelete.setObjectStatusType(DocumentStatusType.DELETED, true);
			documentToDelete.setGeaendertAm(new Date());
			documentToDelete.setGeaendertVon(user);
			// The database is updated before the index, so if the index update fails the stored
			// entity is already DELETED while the error is reported as 382.
			dmp.getDocumentsDB().updateEntity(documentToDelete, true);

			_osp.updateDocument(documentToDelete);

			// A severity "I" entry records each successful delete in the info messages.
			final DmsException dmsInfo = new DmsException(383, "I", className, "deleteDocument", null, null, documentToDelete);
			_infoHandler.createMessage(dmsInfo);

		} catch (Exception e) {
			throw new DmsException(382, "E", className, "deleteDocument", null, e, documentToDelete);
		}

	}

	/**
	 * Appends to the given list any relations of the type whose first and second ids match; an id
	 * of -1 leaves that side unfiltered. For example (DOCUMENT_TO_TASK, 42, -1) finds every task
	 * relation that starts at document 42.
	 */
	private void buildRelationsToDelete(List<Relation> lstRelationsToDelete, RelationType relationType, int idRelation1, int idRelation2) throws DmsException {
		RelationFilterClass rfc = new RelationFilterClass();

		rfc.setRelationType(relationType);

		if (idRelation1 != -1) {
			rfc.setIdrelation1(idRelation1);
		}
		if (idRelation2 != -1) {
			rfc.setIdrelation2(idRelation2);
		}
		if (idTenant != -1) {
			rfc.setIdTenant(idTenant);
		}

		try {
			lstRelationsToDelete.addAll(dmp.getRelationsDB().getEntities(-1L, -1L, null, rfc));
		} catch (Exception e) {
			final DeleteProcessingLogObject dplo = new DeleteProcessingLogObject();
			dplo.relationType = relationType + "";
			dplo.idRelation1 = idRelation1;
			dplo.idRelation2 = idRelation2;

			// The log object carries the filter values, so the failing query can be rebuilt from
			// the message.
			throw new DmsException(385, "E", className, "deleteDocument", null, e, dplo);
		}

	}

	@Override
	public void setUserName(String user) {
		this.user = user;
	}

	@Override
	public String getUserName() {
		return user;
	}

	@Override
	public void setIdTenant(int idTenant) {
		this.idTenant = idTenant;
	}

	@Override
	public int getIdTenant() {
		return idTenant;
	}

	@Override
	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public int getUserId() {
		return userId;
	}

	@Override
	public void setProcessId(int processId) {
		this.processId = processId;
	}

	@Override
	public int getProcessId() {
		return processId;
	}

	@Override
	public String getProcessingName() {
		return className;
	}

	/**
	 * The status field starts null, so this may only be called once setProcessingStatus has run.
	 */
	public synchronized String getProcessingStatus() {
		return processingstatus.getDescription();
	}

	/**
	 * Synchronized so a reader on another thread sees the step set by the worker; the hook runs
	 * while the lock is held.
	 */
	public synchronized void setProcessingStatus(ProcessingStatus processingStatus) {
		this.processingstatus = processingStatus;
		OnStatusChanged(processingStatus);
	}

	// for override
	protected void OnStatusChanged(ProcessingStatus processingStatus) {
	}

	@Override
	public DocumentProcessing call() throws DmsException {
		startProcess();
		DocumentProcessing dp = new DocumentProcessing();
		dp.setProcessingType(processingType);
		dp.setProcessId(processId);
		dp.setReturn(true);
		return dp;
	}

}
