/*
 * Removes documents together with their relations, stored files, fragments and index entries. For
 * a document that is not ARCHIVED, it first collects every document sharing its origin file name
 * and hard-deletes their relations. For an archived document, only that document is handled, and
 * its relations are marked DELETED rather than removed. For each batch the work runs in a fixed
 * order: relations, then pdf, thumbnail and input files on disk, then fragments, then the document
 * rows and their OpenSearch entries. Any step failing stops that document's batch. The error is
 * logged both in deleteDocument and again in startProcess, which then goes on with the next
 * document.
 */
package org.jalbevio.dms.processing.pdf;

import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentException;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Fragments.FragmentFilterClass;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.loghelpers.FullDeleteProcessingLogObject;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.files.ProcessingFile;
import org.jalbevio.dms.processing.files.ProcessingFileType;
import org.jalbevio.dms.processing.files.ProcessingFiles;

public class FullDeleteProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing {

	private static final long serialVersionUID = 1L;
	private static final String className = "FullDeleteProcessing";
	private static final ProcessingType processingType = ProcessingType.FULL_DELETE_DOCUMENT;

	private DmsProcessingMapper dmp;
	private OpenSearchProcessing _osp;

	/**
	 * Builds ProcessingFile descriptors and resolves their full paths when files are deleted.
	 */
	private ProcessingFiles pf = new ProcessingFiles();

	private final InfoHandler _infoHandler;

	private ProcessingStatus processingstatus;

	/**
	 * Written as the change author on relations that are only marked DELETED.
	 */
	private String user = "DeleteProcessing";
	/**
	 * -1 means no tenant filter on the document and relation queries.
	 */
	private int idTenant = -1;
	private int userId = 99999;
	private int processId = -1;

	/**
	 * Owned batch filled by the constructors; each entry may expand to several documents when it
	 * is not archived.
	 */
	private final List<Document> documentsToDelete = new LinkedList<>();

	/**
	 * Rejects a null document or one with id -1 before the store and index helpers are built.
	 */
	public FullDeleteProcessing(DmsProcessingMapper dmp, final Document documentToDelete) throws DmsException {

		if (documentToDelete == null || documentToDelete.getId() == -1) {
			throw new DmsException(280, "E", className, "FullDeleteProcessing", "No document provided.");
		}
		documentsToDelete.add(documentToDelete);
		this.dmp = dmp;
		_osp = new OpenSearchProcessing(dmp);
		_infoHandler = new InfoHandler(dmp, this);

	}

	/**
	 * Only the list is checked for null or empty; its elements are taken as given.
	 */
	public FullDeleteProcessing(DmsProcessingMapper dmp, final List<Document> documentsToDelete) throws DmsException {
		if (documentsToDelete == null || documentsToDelete.size() == 0) {
			throw new DmsException(281, "E", className, "FullDeleteProcessing", "No documents provided.");
		}
		this.documentsToDelete.addAll(documentsToDelete);
		this.dmp = dmp;
		_osp = new OpenSearchProcessing(dmp);
		_infoHandler = new InfoHandler(dmp, this);
	}

	/**
	 * Each document is processed on its own; a DmsException from one is logged as 288 and the loop
	 * continues.
	 */
	public void startProcess() throws DmsException {

		for (Document documentToDelete : documentsToDelete) {

			try {
				deleteDocument(documentToDelete);
			} catch (final Exception e) {
				final DmsException dmsException = new DmsException(288, "E", className, "startProcess", null, e, documentToDelete);
				_infoHandler.createMessage(dmsException);
			}

		}
	}

	/**
	 * fullDelete is true exactly when the document lacks the ARCHIVED status. It then selects both
	 * the set of documents collected and whether relations are removed or only flagged. Files,
	 * fragments and document rows are deleted in both cases.
	 */
	private void deleteDocument(Document documentToDelete) throws DmsException {
		boolean fullDelete = false;

		if (!documentToDelete.hasObjectStatusTypes(new IStatusType[] { DocumentStatusType.ARCHIVED })) {
			fullDelete = true;
			setProcessingStatus(ProcessingStatus.PROCESS_FULL_DELETE);
		} else {
			setProcessingStatus(ProcessingStatus.PROCESS_DELETE);
		}

		try {

			// Steps are passed straight to the hook without updating the stored status, so
			// getProcessingStatus keeps returning PROCESS_FULL_DELETE or PROCESS_DELETE for the
			// whole run.
			OnStatusChanged(ProcessingStatus.ANALYZE);

			List<Document> lstDocumentsToDelete = new LinkedList<>();

			// if the document is not archived yet, all documents with the same origin file name are deleted as well.
			if (!documentToDelete.hasObjectStatusTypes(new IStatusType[] { DocumentStatusType.ARCHIVED })) {

				DocumentFilterClass dfc = new DocumentFilterClass();
				// The query result replaces the single document. With three uploads sharing one
				// origin file name, all three are deleted, provided the tenant filter (when set)
				// matches them.
				dfc.setOriginFileName(documentToDelete.getOriginFileName());
				if (idTenant != -1) {
					dfc.setIdTenant(idTenant);
				}

				try {
					lstDocumentsToDelete.addAll(dmp.getDocumentsDB().getEntities(-1L, -1L, null, dfc));
				} catch (DocumentException e) {
					throw new DmsException(283, "E", className, "deleteDocument", null, e, documentToDelete);
				}

			} else {
				lstDocumentsToDelete.add(documentToDelete);
			}

			List<Relation> lstRelationsToDelete = new LinkedList<>();

			// Every relation is collected before anything is changed, so a failed query (282)
			// leaves the store untouched. A relation whose two ends are both in the batch is found
			// once from each side and so appears twice in the list.
			for (int i = 0; i < lstDocumentsToDelete.size(); i++) {
				Document document = lstDocumentsToDelete.get(i);

				// Document-to-document links are searched with the document on either side, while
				// tag links are matched only as the second id and user, user group and task links
				// only as the first.
				buildRelationsToDelete(lstRelationsToDelete, RelationType.DOCUMENT_TO_DOCUMENT, document.getId(), -1);
				buildRelationsToDelete(lstRelationsToDelete, RelationType.DOCUMENT_TO_DOCUMENT, -1, document.getId());

				buildRelationsToDelete(lstRelationsToDelete, RelationType.DOCUMENT_TO_DOCUMENT_MERGED, document.getId(), -1);
				buildRelationsToDelete(lstRelationsToDelete, RelationType.DOCUMENT_TO_DOCUMENT_MERGED, -1, document.getId());

				buildRelationsToDelete(lstRelationsToDelete, RelationType.TAG_TO_DOCUMENT, -1, document.getId());
				buildRelationsToDelete(lstRelationsToDelete, RelationType.DOCUMENT_TO_USER, document.getId(), -1);
				buildRelationsToDelete(lstRelationsToDelete, RelationType.DOCUMENT_TO_USERGROUP, document.getId(), -1);

				buildRelationsToDelete(lstRelationsToDelete, RelationType.DOCUMENT_TO_TASK, document.getId(), -1);

			}

			// build all files
			List<ProcessingFile> lstProcessingFiles = new LinkedList<>();

			for (int i = 0; i < lstDocumentsToDelete.size(); i++) {
				Document document = lstDocumentsToDelete.get(i);

				// check processing files
				String folder = ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(), document);

				ProcessingFile processingFile = pf.buildProcessingFile(Paths.get(folder), document.getDocName() + ".pdf", ProcessingFileType.pdf);
				if (processingFile.isExist()) {
					processingFile.setFolder(folder);
					lstProcessingFiles.add(processingFile);
				}
				// The thumbnail and input file names are built from the name the pdf descriptor
				// reports through getName. The input file also takes the document's input type as
				// its extension.
				ProcessingFile processingFileT = pf.buildProcessingFile(Paths.get(folder), processingFile.getName() + "_thumb.png", ProcessingFileType.thumb);
				if (processingFileT.isExist()) {
					processingFileT.setFolder(folder);
					lstProcessingFiles.add(processingFileT);
				}
				ProcessingFile processingFileI = pf.buildProcessingFile(Paths.get(folder), "I_" + processingFile.getName() + "." + document.getInputtype(), ProcessingFileType.input_source);
				if (processingFileI.isExist()) {
					processingFileI.setFolder(folder);
					lstProcessingFiles.add(processingFileI);
				}
			}

			// execute deletes.
			// Step 1: delete relations.
			if (fullDelete) {
				OnStatusChanged(ProcessingStatus.DELETE_RELATIONS);
			} else {
				OnStatusChanged(ProcessingStatus.CHANGE_RELATIONS);
			}

			for (int r = 0; r < lstRelationsToDelete.size(); r++) {
				Relation relation = lstRelationsToDelete.get(r);
				try {
					// Hard delete for unarchived batches. Otherwise the relation keeps its row,
					// with relation and record status both set to DELETED and the change time and
					// user stamped.
					if (fullDelete) {
						dmp.getRelationsDB().deleteEntityById(relation.getId());
					} else {
						relation.setRelationStatus(RelationStatusType.DELETED);
						relation.setRecordStatus(RecordStatusType.DELETED);
						relation.setGeaendertAm(new Date());
						relation.setGeaendertVon(user);
						dmp.getRelationsDB().updateEntity(relation);
					}
				} catch (Exception e) {
					throw new DmsException(284, "E", className, "deleteDocument", null, e, relation);
				}
			}

			// Step 2: delete files.
			OnStatusChanged(ProcessingStatus.DELETE_FILE);

			for (int p = 0; p < lstProcessingFiles.size(); p++) {
				ProcessingFile processingFile = lstProcessingFiles.get(p);
				// Existence is checked again just before deleting. A file that fails to delete
				// stops the batch with 285 after the relations have already been handled.
				if (processingFile.isExist()) {
					try {
						Files.delete(pf.getCompletePathFile(processingFile.getFolder(), processingFile));
					} catch (Exception e) {
						throw new DmsException(285, "E", className, "deleteDocument", null, e, processingFile);
					}
				}
			}
			// Step 3: delete fragments.
			OnStatusChanged(ProcessingStatus.DELETE_FRAGMENTS);

			// Fragments are looked up per document id and deleted one by one, so a failure (289)
			// can leave part of one document's fragments in place.
			for (int f = 0; f < lstDocumentsToDelete.size(); f++) {
				FragmentFilterClass ffc = new FragmentFilterClass();
				ffc.setIdDocument(lstDocumentsToDelete.get(f).getId());
				try {
					List<Fragment> entities = dmp.getFragmentsDB().getEntities(-1L, -1L, "", ffc);
					for (int j = 0; j < entities.size(); j++) {
						dmp.getFragmentsDB().deleteEntityById(entities.get(j).getId());
					}
				} catch (Exception e) {
					throw new DmsException(289, "E", className, "deleteDocument", null, e, lstDocumentsToDelete.get(f));
				}
			}

			// Step 4: delete document entities.
			OnStatusChanged(ProcessingStatus.DELETE_DOCUMENTS);

			for (int d = 0; d < lstDocumentsToDelete.size(); d++) {
				try {
					// The row is deleted before the index entry, which is addressed by the
					// document id as a string. An info message 287 is created only when both
					// succeed.
					dmp.getDocumentsDB().deleteEntityById(lstDocumentsToDelete.get(d).getId());

					_osp.deleteOsDocument(lstDocumentsToDelete.get(d).getId() + "");

					final DmsException dmsInfo = new DmsException(287, "I", className, "deleteDocument", null, null, lstDocumentsToDelete.get(d));
					_infoHandler.createMessage(dmsInfo);

				} catch (Exception e) {
					throw new DmsException(286, "E", className, "deleteDocument", null, e, lstDocumentsToDelete.get(d));
				}
			}

		} catch (final DmsException e) {
			_infoHandler.createMessage(e);
			throw new DmsException(e);
		}

	}

	private void printInfo(Document document) {
		Set<ProcessingFileType> keys = pf.getProcessingFiles().keySet();
		for (ProcessingFileType key : keys) {
			System.out.println(key + "->" + pf.getProcessingFiles().get(key));
		}
		System.out.println(document);
	}

	/**
	 * Appends matching relations of the given type to the caller's list. An id of -1 skips that
	 * side of the filter, and the tenant is added when set. For example (TAG_TO_DOCUMENT, -1, 7)
	 * returns every tag relation pointing at document 7.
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
			final FullDeleteProcessingLogObject fdpo = new FullDeleteProcessingLogObject();
			fdpo.relationType = relationType + "";
			fdpo.idRelation1 = idRelation1;
			fdpo.idRelation2 = idRelation2;

			throw new DmsException(282, "E", className, "deleteDocument", null, e, fdpo);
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
	 * The status field is null until setProcessingStatus has run once, so call this only after
	 * deleteDocument has started.
	 */
	public synchronized String getProcessingStatus() {
		return processingstatus.getDescription();
	}

	/**
	 * Synchronized so another thread reading the status sees the latest value; the hook is invoked
	 * inside the lock.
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
