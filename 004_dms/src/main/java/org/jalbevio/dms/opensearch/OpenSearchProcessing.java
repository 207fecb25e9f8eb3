/*
 * Keeps an OpenSearch index of DMS documents in step with the database. It covers creating,
 * dropping and recreating the index, defining its field mapping, bulk reindexing in parallel
 * batches, and deleting, reindexing or updating the entries of a single document. Each public
 * method opens a new OsConnection from the mapper's OpenSearch config and looks up the index by
 * its configured name. Each wraps failures in a DmsException with its own code. The index has to
 * exist before createFields runs, and several entries can share one 1_docid, which is why the
 * per-document methods loop over every hit.
 */
package org.jalbevio.dms.opensearch;

import de.dalretra.os.OsConnection;
import de.dalretra.os.documents.OsDocument;
import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.fields.OsFieldType;
import de.dalretra.os.fields.OsFields;
import de.dalretra.os.indexes.OsIndex;
import de.dalretra.os.indexes.OsIndexes;
import de.dalretra.os.rest.query.term.TermQuery;
import de.dalretra.os.rest.search.OsSearch;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.loghelpers.OpenSearchProcessingLogObject;

public class OpenSearchProcessing implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final String className = "OpenSearchProcessing";
	/**
	 * When true, reindexDocuments prints the entity count, each batch number, each batch result
	 * and the merged totals to standard output.
	 */
	public boolean debug = true;
	
	/**
	 * Formats only the date part, so any time of day in the document date is dropped before it is
	 * written to 12_documentdate.
	 */
	private SimpleDateFormat sdfToOS = new SimpleDateFormat("yyyy-MM-dd");
	private DmsProcessingMapper dmp;

	private DocumentHelper dh = new DocumentHelper();

	/**
	 * Receives the merged result of every batch in reindexDocuments; it is never replaced in this
	 * class, so later runs are merged into the same object.
	 */
	private DocumentIndexerStatus di = new DocumentIndexerStatus();
	public synchronized DocumentIndexerStatus getDocumentIndexerStatus() {
		return di;
	}

	/**
	 * The field mapping sent by createFields; the numeric prefixes are part of the field names
	 * that every query and update below uses.
	 */
	private List<OsField> lstFields = new LinkedList<OsField>();
	
	/**
	 * Called once from the constructor; calling it again would append every field a second time.
	 * Text fields with term vectors keep positions and offsets for highlighting, and fielddata
	 * lets text fields be sorted or aggregated.
	 */
	private void initFields() {
		lstFields.add(new OsField().setName("1_docid").setType(OsFieldType.INTEGER));
		lstFields.add(new OsField().setName("2_docname").setType(OsFieldType.TEXT).setTermVector("with_positions_offsets").setFieldData(true));
		lstFields.add(new OsField().setName("3_docpage").setType(OsFieldType.INTEGER));
		lstFields.add(new OsField().setName("4_doccontent").setType(OsFieldType.TEXT).setTermVector("with_positions_offsets").setFieldData(true));
		lstFields.add(new OsField().setName("5_tenantid").setType(OsFieldType.INTEGER));
		lstFields.add(new OsField().setName("6_userid").setType(OsFieldType.INTEGER));
		lstFields.add(new OsField().setName("7_usergroupid").setType(OsFieldType.INTEGER));
		lstFields.add(new OsField().setName("8_tags").setType(OsFieldType.TEXT));
		lstFields.add(new OsField().setName("9_archive").setType(OsFieldType.BOOLEAN));
		lstFields.add(new OsField().setName("10_deleted").setType(OsFieldType.BOOLEAN));
		lstFields.add(new OsField().setName("11_keywords").setType(OsFieldType.TEXT).setFieldData(true));
		lstFields.add(new OsField().setName("12_documentdate").setType(OsFieldType.DATE));
		lstFields.add(new OsField().setName("98_users").setType(OsFieldType.TEXT).setFieldData(true));
		lstFields.add(new OsField().setName("99_usergroups").setType(OsFieldType.TEXT).setFieldData(true));
	}


	public OpenSearchProcessing (DmsProcessingMapper dmp) {
		this.dmp = dmp;
		this.initFields();
	}

	/**
	 * Reports only whether the lookup by name returned an index; a connection or lookup failure is
	 * raised as error 506 rather than returned as false.
	 */
	public boolean indexExists () throws DmsException {

		try {
			OsConnection conn = new OsConnection(dmp.getOpensearchConfig().getUrl());
			OsIndexes indexes = conn.getIndexes();
			OsIndex index = indexes.get(dmp.getOpensearchConfig().getIndexname());
			if (index == null)
				return false;
			return true;
		}
		catch (Exception e) {
			OpenSearchProcessingLogObject ospl = new OpenSearchProcessingLogObject();
			ospl.indexName = dmp.getOpensearchConfig().getIndexname();
			throw new DmsException(506, "E", className, "indexExists", null, e, ospl);
		}
	}


	public void dropIndex () throws DmsException {

		try {
			OsConnection conn = new OsConnection(dmp.getOpensearchConfig().getUrl());
			OsIndexes indexes = conn.getIndexes();

			OsIndex index = indexes.get(dmp.getOpensearchConfig().getIndexname());
			indexes.remove(index);
		}
		catch (Exception e) {
			OpenSearchProcessingLogObject ospl = new OpenSearchProcessingLogObject();
			ospl.indexName = dmp.getOpensearchConfig().getIndexname();
			throw new DmsException(507, "E", className, "dropIndex", null, e, ospl);
		}
	}


	
	/**
	 * One shard with no replicas and a one-second refresh, so new writes become searchable about a
	 * second later; no fields are mapped here, so createFields must follow.
	 */
	public void createIndex () throws DmsException {

		try {
			OsConnection conn = new OsConnection(dmp.getOpensearchConfig().getUrl());
			OsIndexes indexes = conn.getIndexes();

			OsIndex index = new OsIndex();
			index.setName(dmp.getOpensearchConfig().getIndexname());
			index.getSettings().setNumberOfReplicas(0).setNumberOfShards(1).setRefreshInterval("1s");			
			indexes.add(index);
		}
		catch (Exception e) {
			OpenSearchProcessingLogObject ospl = new OpenSearchProcessingLogObject();
			ospl.indexName = dmp.getOpensearchConfig().getIndexname();
			throw new DmsException(508, "E", className, "createIndex", "Not able create Index", e, ospl);
		}
	}
	
	
	/**
	 * DmsExceptions from the three steps are rethrown unchanged to keep their codes 506, 507 and
	 * 508; anything else becomes 500. Field mappings are not recreated here.
	 */
	public void reCreateIndex () throws DmsException {
		try {
			if (this.indexExists()) {
				this.dropIndex();
			}
			this.createIndex();
		}
		catch (DmsException e) {
			throw e;
		}
		catch (Exception e) {
			throw new DmsException (500, "E", className, "reCreateIndex", "Not able recreate Index", e);
		}
	}

	

	/**
	 * Needs the index to exist already; all fields in lstFields are collected first and then sent
	 * in a single createFields call.
	 */
	public void createFields () throws DmsException {

		try {
			OsConnection conn = new OsConnection(dmp.getOpensearchConfig().getUrl());
			OsIndexes indexes = conn.getIndexes();
			OsIndex index = indexes.get(dmp.getOpensearchConfig().getIndexname());
			OsFields fields = new OsFields(conn, index);

			for (OsField field : lstFields) {
				fields.add (field);
			}

			fields.createFields();
		}
		catch (Exception e) {
			throw new DmsException (501, "E", className, "createFields", "Not able create Fields", e);
		}
	}




	/**
	 * A default-constructed filter is used both to count documents and for every batch, so each
	 * task reads its own window of the same result set.
	 */
	public void reindexDocuments(int batchSize) throws DmsException {
		
		try {
            ExecutorService executor = Executors.newFixedThreadPool(10);
            CompletionService<DocumentIndexerStatus> completionService = new ExecutorCompletionService<DocumentIndexerStatus>(executor);
      
            DocumentFilterClass dfc = new DocumentFilterClass();
            
            int iNumberOfEntities = (int) dmp.getDocumentsDB().getNumberOfEntities(dfc);
            if (this.debug) System.out.println(iNumberOfEntities);
            
            int submitedTasks = 0;
            int received = 0;
            boolean errors = false;
            int tSize = batchSize;
            // With 25 documents and batchSize 10 this gives 2, so three tasks start at offsets 0,
            // 10 and 20, and the last covers the remaining 5. A batchSize of 0 divides by zero and
            // surfaces as error 502.
            int iterations = iNumberOfEntities / tSize;

            // one indexer task per batch, plus one for the remainder
            for (int k = 0; k < iterations+1; k++) {
            	if (this.debug) System.out.println("iteration " + k);
            	
            	DocumentIndexer di = new DocumentIndexer(this.dmp, tSize*k, tSize, dfc);
                completionService.submit(di);
                submitedTasks++;
            }
           
            // take blocks until the next task finishes in completion order. A failed batch sets
            // errors and ends the wait early, and shutdown still lets already submitted tasks run
            // to the end. A failure in take itself is only printed, and the loop tries again.
            while (received < submitedTasks && !errors) {
                Future<DocumentIndexerStatus> resultFuture;
				try {
					resultFuture = completionService.take();
	                try {
	                	DocumentIndexerStatus rc = resultFuture.get();
	                	this.di.merge(rc);
	                	if (this.debug) System.out.println(rc);
	                	received++;
	                }
	                catch (Exception e2) {
	                	e2.printStackTrace();
	                	errors = true;
	                }
				} catch (Exception e1) {
					e1.printStackTrace();
				}                                 
            }
            executor.shutdown();
            if (this.debug) System.out.println(this.di);
            // Thrown inside the try block, so the caller sees it wrapped as error 502.
            if (errors) throw new IllegalStateException("Not all batches were indexed");
		}
		catch (Exception e) {
			throw new DmsException(502, "E", className, "reindexDocuments", "Not able reindex all Documents", e);
		}
	}

	
	/**
	 * Finds up to 10000 entries whose 1_docid matches and deletes them from last to first, so
	 * positions not yet visited stay valid even if a delete shrinks the list; the final refresh
	 * reloads the collection.
	 */
	public void deleteOsDocument (String documentId) throws DmsException {
		
		try {
			OsConnection conn = new OsConnection(dmp.getOpensearchConfig().getUrl());
			OsIndexes indexes = conn.getIndexes();
			OsIndex index = indexes.get(dmp.getOpensearchConfig().getIndexname());

			TermQuery tm = new TermQuery();
			tm.setField("1_docid");
			tm.setValue(documentId);
			
			OsSearch search = new OsSearch();
			search.setQuery(tm);
			search.setSize(10000);

			OsDocuments documents = new OsDocuments(conn, index);
			documents.refresh(search);

			for (int i = documents.size() - 1; i >= 0; i--) {
				OsDocument document = documents.get(i);
				
				documents.delete(document);
			}
			documents.refresh();
		}
		catch (Exception e) {
			throw new DmsException(503, "E", className, "deleteOsDocument", "Not able delete OsDocument", e);
		}
	}

	

	
	/**
	 * Runs in three steps: the old entries are deleted one by one and then in a bulk request, a
	 * fresh collection is filled from the document's PDF by DocumentHelper, and that collection is
	 * bulk-inserted.
	 */
	public void reindexOsDocument (Document document) throws DmsException {
		
		try {
			OsConnection conn = new OsConnection(dmp.getOpensearchConfig().getUrl());
			OsIndexes indexes = conn.getIndexes();
			OsIndex index = indexes.get(dmp.getOpensearchConfig().getIndexname());

			TermQuery tm = new TermQuery();
			tm.setField("1_docid");
			tm.setValue(document.getId() + "");
			
			OsSearch search = new OsSearch();
			search.setQuery(tm);
			search.setSize(10000);

			OsDocuments documents = new OsDocuments(conn, index);
			documents.refresh(search);

			for (int i = documents.size() - 1; i >= 0; i--) {
				OsDocument osDocument = documents.get(i);
				documents.delete(osDocument);
			}
			
			// Any hit still listed is removed in one bulk request before the document is mapped
			// again.
			conn.doBulkDelete(index, documents, true);

			// A new collection is needed so the insert does not resend the entries that were just
			// deleted.
			documents = new OsDocuments(conn, index);
			this.dh.mapDocumentFromPDF(this.dmp, document, documents);
			
			conn.doBulkInsert(index, documents, false);
		}
		catch (Exception e) {
			throw new DmsException(504, "E", className, "reindexOsDocument", "Not able reindex OsDocument", e);
		}
	}
	

	/**
	 * Rewrites only the metadata fields of the existing entries, leaving 1_docid, 3_docpage and
	 * 4_doccontent as they were. If the document has no entries yet, the loop does nothing and no
	 * new entry is created.
	 */
	public void updateDocument (Document document) throws DmsException {

		try {
			String strDocDate = null;
			if (document.getDocumentDatum() != null) {
				strDocDate = this.sdfToOS.format(document.getDocumentDatum());
			}
			
			OsConnection conn = new OsConnection(dmp.getOpensearchConfig().getUrl());
			OsIndexes indexes = conn.getIndexes();
			OsIndex index = indexes.get(dmp.getOpensearchConfig().getIndexname());

			TermQuery tm = new TermQuery();
			tm.setField("1_docid");
			tm.setValue(document.getId() + "");
			
			OsSearch search = new OsSearch();
			search.setQuery(tm);
			search.setSize(10000);

			OsDocuments documents = new OsDocuments(conn, index);
			documents.refresh(search);

			for (int i = 0; i < documents.size(); i++) {
				OsDocument osDocument = documents.get(i);
				// The title takes precedence; the file name is used only when the title is null.
				if (document.getTitle() != null)
					osDocument.setFieldValue("2_docname", document.getTitle());
				else
					osDocument.setFieldValue("2_docname", document.getDocName());
				osDocument.setFieldValue("5_tenantid", document.getIdTenant());
				// 6_userid and 7_usergroupid are cleared on every update, and access is carried by
				// the relation-based 98_users and 99_usergroups fields instead.
				osDocument.setFieldValue("6_userid", null);
				osDocument.setFieldValue("7_usergroupid", null);
				osDocument.setFieldValue("8_tags", DocumentHelper.getRelatedId1sAsString(this.dmp, document, RelationType.TAG_TO_DOCUMENT));
				osDocument.setFieldValue("9_archive", document.hasObjectStatusTypes(DocumentStatusType.ARCHIVED));
				osDocument.setFieldValue("10_deleted", document.hasObjectStatusTypes(DocumentStatusType.DELETED));
				osDocument.setFieldValue("11_keywords", document.getKeyWords ());
				osDocument.setFieldValue("12_documentdate", strDocDate);
				osDocument.setFieldValue("98_users", DocumentHelper.getRelatedId2sAsString(this.dmp, document, RelationType.DOCUMENT_TO_USER));
				osDocument.setFieldValue("99_usergroups", DocumentHelper.getRelatedId2sAsString(this.dmp, document, RelationType.DOCUMENT_TO_USERGROUP));
			}
			
			// The modified entries are written back with the same bulk insert call that
			// reindexOsDocument uses for new entries.
			conn.doBulkInsert(index, documents, false);
		}
		catch(Exception  e) {
			throw new DmsException(505, "E", className, "updateDocument", "Not able update OsDocument", e);
		}
	}
}
