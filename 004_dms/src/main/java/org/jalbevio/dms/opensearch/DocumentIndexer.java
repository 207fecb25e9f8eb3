/*
 * Indexes one slice of the document table into the configured search index. call() connects using
 * the mapper's search config and looks up the index by name. It loads at most batchSize documents
 * from offset through the filter, and DocumentHelper adds one search document per PDF page to a
 * shared OsDocuments buffer while a fresh DocumentIndexerStatus counts documents and pages. The
 * buffer goes out in one bulk insert, and the status is returned; any failure surfaces as
 * DmsException code 20.
 */
package org.jalbevio.dms.opensearch;

import de.dalretra.os.OsConnection;
import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.indexes.OsIndex;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;

public class DocumentIndexer implements Callable<DocumentIndexerStatus>, Serializable {
	private static final long serialVersionUID = 1L;
	private static final String className = "DocumentIndexer";

	private DmsProcessingMapper dmp;
	private DocumentFilterClass dfc;
	private int offset;
	private int batchSize;

	private DocumentHelper dh = new DocumentHelper();

	/**
	 * Creating a documents indexing object to index one batch of PDF documents.
	 *
	 * @param dmp {@link DmsProcessingMapper}
	 * @param offset Offset for the database query
	 * @param batchSize Batch size for the database query
	 * @param dfc {@link DocumentFilterClass}
	 */
	public DocumentIndexer(DmsProcessingMapper dmp, int offset, int batchSize, DocumentFilterClass dfc) {
		super();
		this.dmp = dmp;
		this.dfc = dfc;
		this.offset = offset;
		this.batchSize = batchSize;
	}

	@Override
	public DocumentIndexerStatus call() throws DmsException {
		try {
			OsConnection conn = new OsConnection(dmp.getOpensearchConfig().getUrl());
			OsIndex index = conn.getIndexes().get(dmp.getOpensearchConfig().getIndexname());
			OsDocuments documents = new OsDocuments(conn, index);
			DocumentIndexerStatus di = new DocumentIndexerStatus();
			// ORDER BY ID fixes the row order, so instances given different offsets read
			// non-overlapping slices.
			List<Document> entities = dmp.getDocumentsDB().getEntities(offset, batchSize, " ORDER BY ID", dfc);
			for(int j = 0; j < entities.size(); j++) {
				// A document whose PDF file is missing adds no pages and no search entries, but
				// the next line still counts it.
				dh.mapDocumentFromPDF(dmp, entities.get(j), documents, di);
				di.incNbOfDocuments();
			}
			// Runs only after every document has been mapped; an exception in the loop skips the
			// insert for the whole batch.
			conn.doBulkInsert(index, documents, false);
			return di;
		}catch(Exception e) {
			throw new DmsException(20, "E", className, "call", null, e);
		}
	}

}
