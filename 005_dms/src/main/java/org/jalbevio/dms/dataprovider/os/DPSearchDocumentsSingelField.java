/*
 * Runs a full-text document search against the search index and returns the result set built from
 * the hits. getSearchResults builds a boolean query in getSingleFieldSearch, where every active
 * filter becomes a must clause: user restriction, document id, search text, tags, date range and
 * archive/deleted status. The query and the static mapping strategy and results builder go to the
 * documents data source, and the SearchResults carried by the first returned document is handed
 * back. The mapping and builder are set up once in a static initializer, so all instances share
 * them.
 */
package org.jalbevio.dms.dataprovider.os;

import de.dalretra.os.OsHelpers;
import de.dalretra.os.rest.query.BooleanQuery;
import de.dalretra.os.rest.query.HighlightQuery;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.RangeQuery;
import de.dalretra.os.rest.query.match.MultiMatchQuery;
import de.dalretra.os.rest.query.term.TermQuery;
import de.dalretra.os.rest.query.types.HighlightingType;
import de.dalretra.os.rest.query.types.MultiMatchType;
import de.dalretra.os.rest.search.OsSearch;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.os.EntityFieldToOsFieldMapping;
import org.jalbevio.dms.os.EntityToOsMappingStrategy;
import org.jalbevio.dms.os.SearchResultHashCodeType;
import org.jalbevio.dms.os.SearchResults;
import org.jalbevio.dms.os.SearchResultsBuilder;

public class DPSearchDocumentsSingelField implements Serializable {
	private final static String _className="DPSearchDocumentsSingelField";
	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is static and shared, so
	 * getDateRangeQuery formats inside a lock on it.
	 */
	private final static SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");

	private static final long serialVersionUID = 1L;
	private static final EntityToOsMappingStrategy _strategy = new EntityToOsMappingStrategy(Document.class);
	private static final SearchResultsBuilder _searchResultsBuilder = new SearchResultsBuilder();
	/**
	 * Returned when nothing matches, so callers get an empty result object instead of null; the
	 * same instance is reused on each empty search.
	 */
	private final SearchResults dummySearchReslts = new SearchResults();
	/**
	 * Reused buffer, cleared at the start of each call, so it only ever holds the documents of the
	 * latest search.
	 */
	private final ArrayList<Document> lstDocuments = new ArrayList<Document> ();
	private DmsWebSession _session = DmsWebSession.getSession();

	static {
		// Runs once when the class loads, before any instance can search with the shared strategy
		// and builder.
		buildEntityMapping();
	}


	public SearchResults getSearchResults(DocumentOSFilterClass dsfc) {
		lstDocuments.clear();
		try {

			// The query asks for highlighting and takes its hit count from the filter's size.
			lstDocuments.addAll(
					StaticLocators.getDocumentsDBOS().getOsFilteredEntities(-1, -1, "", dsfc,
							getSingleFieldSearch(dsfc, true, dsfc.getSize()), _strategy, _searchResultsBuilder));
			if (lstDocuments.size()==0)
				return dummySearchReslts;
			// Only the first document's SearchResults is read; any further documents in the list
			// are not consulted.
			return lstDocuments.get(0).getSearchResults();
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "getSearchResults",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			// Unlike the no-hit case, a failure returns null after the error is passed to the
			// message handler.
			return null;
		}

	}

	/**
	 * Both content and name map to "Resulttext" and are both registered as content fields, so a
	 * hit in either field yields a result. The strategy and builder are static, so these
	 * mappings are added once and shared by all instances.
	 */
	private static void buildEntityMapping() {
		EntityFieldToOsFieldMapping idField = new EntityFieldToOsFieldMapping("1_docid", "Id", false);
		EntityFieldToOsFieldMapping pageField = new EntityFieldToOsFieldMapping("3_docpage", "Page", false);
		EntityFieldToOsFieldMapping contentField = new EntityFieldToOsFieldMapping("4_doccontent", "Resulttext", false);
		EntityFieldToOsFieldMapping docNameField = new EntityFieldToOsFieldMapping("2_docname", "Resulttext", false);

		_strategy.addFieldMapping(idField);
		_strategy.addFieldMapping(pageField);
		_strategy.addFieldMapping(contentField);
		_strategy.addFieldMapping(docNameField);
		_strategy.setMergeDBFields(false);
		_strategy.setMergeGroupBy(false);
		
		_searchResultsBuilder.setSearchResultHashCodeType(SearchResultHashCodeType.foundTerm);
		_searchResultsBuilder.addContentField(contentField);
		_searchResultsBuilder.addContentField(docNameField);
		_searchResultsBuilder.setIdField(idField);
		_searchResultsBuilder.setPageField(pageField);
		_searchResultsBuilder.setAddChild(true);
		_searchResultsBuilder.setBuildResultFragment(false);
		_searchResultsBuilder.setOffsetEnd(30);
		_searchResultsBuilder.setOffsetStart(40);
	}

	/**
	 * Each clause is added with addMust, so a document must satisfy all active filters at once;
	 * with no active filter only the status clauses, if any, remain.
	 */
	private OsSearch getSingleFieldSearch(DocumentOSFilterClass dsfc, boolean withHighlight, int searchSize) {
		BooleanQuery bq = new BooleanQuery();
		// Plain users only see documents whose "98_users" field holds their own id; other access
		// types get no such restriction.
		if (_session.getUserAccessType() == UsersAccessType.USER) {
			TermQuery tm = new TermQuery();
			tm.setField("98_users");
			tm.setValue(_session.getCurrentUserId() +"");
			bq.addMust(tm);
		}

		// An id of -1 means no id filter.
		if (dsfc.getId() != -1) {
			TermQuery tm = new TermQuery();
			tm.setField("1_docid");
			tm.setValue(dsfc.getId() + "");
			bq.addMust(tm);
		}
		if (dsfc.getSearchString() != null && !dsfc.getSearchString().isEmpty()) {

			bq.addMust(getDocContentQuery(dsfc));
		}
		if (dsfc.hasTags()) {
			bq.addMust(getTagQuery(dsfc));
		}

		if (dsfc.getDocumentDatumTimeFrom() != null || dsfc.getDocumentDatumTimeTo() != null) {
			bq.addMust(getDateRangeQuery(dsfc));
		}
		setDocumentConditionQuery(dsfc, bq);

		OsSearch search = new OsSearch();
		// The document source is not fetched; only "1_docid" is requested, plus highlights when
		// asked for.
		search.setSource(false);
		search.setQuery(bq);

		search.addField("1_docid");
		if (withHighlight) {
			HighlightQuery hq = new HighlightQuery();
			hq.addField("4_doccontent");
			hq.addField("2_docname");
			hq.setFragmentSize(18);
			hq.setNoMatchSize(0);
			hq.setNumberOfFragments(0);
			hq.setType(HighlightingType.FVH);
			// Highlights come only from the field that actually matched, content or name.
			hq.setRequireFieldMatch(true);
			search.setHighlight(hq);
		}

		search.setSize(searchSize);
		return search;

	}

	private IQuery getDocContentQuery(DocumentOSFilterClass dofc) {
		// The search text goes through OsHelpers.convertToUtf8 before it is matched against
		// content and name as a phrase prefix.
		String queryString = OsHelpers.convertToUtf8(dofc.getSearchString());
		MultiMatchQuery mmq = new MultiMatchQuery();
		mmq.setQuery(queryString);
		mmq.addField("4_doccontent");
		mmq.addField("2_docname");
		mmq.setType(MultiMatchType.phrase_prefix);
		return mmq;
	}

	private IQuery getTagQuery(DocumentOSFilterClass dofc) {
		MultiMatchQuery mmq = new MultiMatchQuery();
		mmq.setQuery(dofc.getTags());
		mmq.addField("8_tags");
		mmq.setType(MultiMatchType.cross_fields);
		return mmq;
	}

	private IQuery getDateRangeQuery(DocumentOSFilterClass dofc) {
		RangeQuery rq = new RangeQuery();
		rq.setField("12_documentdate");
		synchronized (_sdf) {
			// With only one bound set, the range is open on the other side; both bounds use the
			// yyyy-MM-dd form.
			if (dofc.getDocumentDatumTimeFrom() != null)
				rq.setGte(_sdf.format(dofc.getDocumentDatumTimeFrom()));
			if (dofc.getDocumentDatumTimeTo() != null)
				rq.setLte(_sdf.format(dofc.getDocumentDatumTimeTo()));
		}
		return rq;
	}

	private void setDocumentConditionQuery(DocumentOSFilterClass dofc, BooleanQuery bq) {
		// BitSet.valueOf reads the bytes least significant bit first, so status ordinal k is bit
		// k%8 of byte k/8.
		BitSet bytesFalse = BitSet.valueOf(dofc.getStatusTypesFalse());
		BitSet bytesTrue = BitSet.valueOf(dofc.getStatusTypesTrue());

		if (bytesFalse.get(DocumentStatusType.ARCHIVED.ordinal())
				|| bytesTrue.get(DocumentStatusType.ARCHIVED.ordinal())) {
			TermQuery tm = new TermQuery();
			tm.setField("9_archive");
			// If both the false and the true bit are set, false wins; if neither is set, no
			// archive clause is added at all.
			if (bytesFalse.get(DocumentStatusType.ARCHIVED.ordinal()))
				tm.setValue("false");
			else if (bytesTrue.get(DocumentStatusType.ARCHIVED.ordinal()))
				tm.setValue("true");
			bq.addMust(tm);
		}
		if (bytesFalse.get(DocumentStatusType.DELETED.ordinal())
				|| bytesTrue.get(DocumentStatusType.DELETED.ordinal())) {
			TermQuery tm = new TermQuery();
			tm.setField("10_deleted");
			// Same rule as for archive: false beats true, and no clause when neither bit is set.
			if (bytesFalse.get(DocumentStatusType.DELETED.ordinal()))
				tm.setValue("false");
			else if (bytesTrue.get(DocumentStatusType.DELETED.ordinal()))
				tm.setValue("true");
			bq.addMust(tm);
		}
	}
}
