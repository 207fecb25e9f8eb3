/*
 * Integration tests for the OpenSearch client, run against a node at a fixed local address.
 * waitForNode runs once before all tests and polls the node so the tests do not start before it
 * answers. Most tests check one call each: reading the status, failing without the port, reading
 * byte counts through Gson, and refusing an alias or index the node rejects.
 * indexSearchAggregateDelete runs a full round trip on a fresh index: fields, bulk insert, a
 * rejected write, a highlighted boolean search and a terms aggregation, then removes the index in
 * a finally block.
 */
package de.dalretra.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;

import de.dalretra.os.aliases.OsAlias;
import de.dalretra.os.aliases.OsAliases;
import de.dalretra.os.documents.OsDocument;
import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.fields.OsFieldType;
import de.dalretra.os.fields.OsFields;
import de.dalretra.os.indexes.OsIndex;
import de.dalretra.os.indexes.OsIndexes;
import de.dalretra.os.rest.classes.Status;
import de.dalretra.os.rest.query.AggregationQuery;
import de.dalretra.os.rest.query.BooleanQuery;
import de.dalretra.os.rest.query.HighlightQuery;
import de.dalretra.os.rest.query.SimpleQuery;
import de.dalretra.os.rest.query.term.TermQuery;
import de.dalretra.os.rest.query.types.HighlightingType;
import de.dalretra.os.rest.search.OsSearch;

/**
 * Runs against the OpenSearch node on 127.0.0.1:9200 (started by stubs/services.sh).
 */
public class OsClientTest {

	private static final String URL = "http://127.0.0.1:9200";

	@BeforeClass
	public static void waitForNode() throws Exception {
		OsConnection conn = new OsConnection(URL);
		// Stops as soon as conn.test() returns true or after 60 tries, about a minute; if the node
		// never answers, the tests still run and fail on their own.
		for (int i = 0; i < 60 && !conn.test(); i++) {
			Thread.sleep(1000);
		}
	}

	@Test
	public void statusReadsTheNodeAnswer() throws Exception {
		Status status = new OsConnection(URL).getStatus();
		assertEquals("opensearch", status.getVersion().getDistribution());
		assertFalse(status.getClusterName().isEmpty());
	}

	@Test(expected = OsError.class)
	public void statusWithoutPortFails() throws Exception {
		// The URL lacks the node's port, so getStatus is expected to throw OsError.
		new OsConnection("http://127.0.0.1").getStatus();
	}

	@Test
	public void statsWithByteCountsPastTwoGiBAreRead() {
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so Gson can read it only into long
		// fields.
		OsIndex index = new Gson().fromJson("{\"primaries\":{\"merges\":{\"total_size_in_bytes\":3000000000},"
				+ "\"query_cache\":{\"memory_size_in_bytes\":3000000000}}}", OsIndex.class);
		assertEquals(3000000000L, index.getPrimaries().getMerges().getTotalSizeInBytes());
		assertEquals(3000000000L, index.getPrimaries().getQueryCache().getMemorySizeInBytes());
	}

	@Test
	public void aliasOfAMissingIndexIsNotAdded() throws Exception {
		// The alias points at an index that does not exist; add answers false instead of throwing.
		assertFalse(new OsAliases(new OsConnection(URL)).add(new OsAlias("dms_no_alias", "dms_no_such_index")));
	}

	@Test
	public void invalidIndexNameIsNotCreated() throws Exception {
		OsIndexes indexes = new OsConnection(URL).getIndexes();
		// OpenSearch index names must be lowercase, so the node rejects this name and add returns
		// false.
		assertFalse(indexes.add(new OsIndex().setName("Upper_Case_" + System.nanoTime())));
	}

	@Test
	public void indexSearchAggregateDelete() throws Exception {
		OsConnection conn = new OsConnection(URL);
		// The nanoTime suffix keeps the name unique across runs.
		String name = "os003_test_" + System.nanoTime();
		OsIndexes indexes = conn.getIndexes();
		OsIndex newIndex = new OsIndex().setName(name);
		newIndex.getSettings().setNumberOfShards(1).setNumberOfReplicas(0);
		assertTrue(indexes.add(newIndex));
		// The index already exists, so a second add with the same name returns false.
		assertFalse(indexes.add(new OsIndex().setName(name)));
		OsIndex index = indexes.get(name);
		assertEquals(Integer.valueOf(0), index.getSettings().getNumberOfReplicas());
		try {
			OsFields fields = new OsFields(conn, index);
			fields.add(new OsField().setName("1_docid").setType(OsFieldType.INTEGER));
			// The fvh highlighter used below needs term vectors with positions and offsets on this
			// field.
			fields.add(new OsField().setName("4_doccontent").setType(OsFieldType.TEXT)
					.setTermVector("with_positions_offsets"));
			// Fielddata lets the terms aggregation below run on a text field.
			fields.add(new OsField().setName("11_keywords").setType(OsFieldType.TEXT).setFieldData(true));
			fields.createFields();
			assertEquals(OsFieldType.INTEGER, new OsFields(conn, index).get("1_docid").getType());

			OsDocuments documents = new OsDocuments(conn, index, fields);
			documents.newDocument("1").setFieldValue("1_docid", 1)
					.setFieldValue("4_doccontent", "Rechnung über 100 Euro")
					.setFieldValue("11_keywords", "rechnung euro");
			documents.newDocument("2").setFieldValue("1_docid", 2)
					.setFieldValue("4_doccontent", "Mahnung zur Rechnung über 100 Euro")
					.setFieldValue("11_keywords", "mahnung rechnung");
			conn.doBulkInsert(index, documents, true);
			// a write the node rejects (text in the integer field) fails and is not listed
			OsDocuments writes = new OsDocuments(conn, index, fields);
			try {
				// Text in the integer field makes the node reject the write; insert throws OsError
				// and writes stays empty.
				writes.insert(new OsDocument("3", fields).setFieldValue("1_docid", "drei"));
				fail("rejected insert");
			} catch (OsError e) {
				assertTrue(writes.isEmpty());
			}

			TermQuery term = new TermQuery();
			term.setField("1_docid");
			term.setValue("2");
			SimpleQuery simple = new SimpleQuery();
			simple.addField("4_doccontent");
			simple.setQuery("Rechnung");
			HighlightQuery highlight = new HighlightQuery();
			highlight.addField("4_doccontent");
			// With zero fragments the whole field comes back with marks, which is why the check
			// below compares the full content.
			highlight.setType(HighlightingType.FVH).setNumberOfFragments(0).setPreTags("<mark>")
					.setPostTags("</mark>");
			OsDocuments hits = new OsDocuments(conn, index, fields);
			// Both documents contain "Rechnung", but only document 2 also has 1_docid 2, so
			// exactly one hit remains.
			hits.refresh(new OsSearch().setQuery(new BooleanQuery().addMust(term).addMust(simple))
					.setHighlight(highlight));
			assertEquals(1, hits.getTotalNumberOfDocuments());
			assertEquals("2", hits.get(0).getId());
			assertEquals("Mahnung zur <mark>Rechnung</mark> über 100 Euro",
					hits.get(0).getFieldValue("4_doccontent"));

			OsFields bucketFields = new OsFields();
			bucketFields.add(new OsField().setName("doc_count").setType(OsFieldType.INTEGER));
			OsDocuments buckets = new OsDocuments(conn, index, bucketFields);
			// Size 0 returns only the aggregation. The keywords give rechnung (2), euro (1) and
			// mahnung (1), so three buckets with rechnung first and doc_count "2".
			buckets.refresh(new OsSearch().setSize(0)
					.setAggregation(new AggregationQuery().setField("11_keywords").setDistinctName("keywords")));
			assertEquals(3, buckets.size());
			assertEquals("rechnung", buckets.get(0).getId());
			assertEquals("2", buckets.get(0).getFieldValue("doc_count"));
		} finally {
			// Runs even when an assertion fails, so no test index is left behind.
			indexes.remove(name);
		}
		assertNull(conn.getIndexes().get(name));
	}
}
