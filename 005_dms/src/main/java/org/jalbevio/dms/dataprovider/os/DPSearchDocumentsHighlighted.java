/*
 * Runs a highlighted full-text search over indexed document pages and returns the matches as
 * Document entities. The constructor first sets up the field mapping and the result builder.
 * getHightlightedDocuments then asks getHighlightSearch for an OsSearch whose boolean query ANDs
 * together clauses from the helper methods, and passes that search with the mapping to the
 * documents data source. The returned list is an instance field that is cleared on every call, so
 * a caller's earlier result is overwritten by the next search.
 */
package org.jalbevio.dms.dataprovider.os;

import de.dalretra.os.OsHelpers;
import de.dalretra.os.rest.query.BooleanQuery;
import de.dalretra.os.rest.query.HighlightQuery;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.RangeQuery;
import de.dalretra.os.rest.query.SimpleQuery;
import de.dalretra.os.rest.query.SortQuery;
import de.dalretra.os.rest.query.match.MultiMatchQuery;
import de.dalretra.os.rest.query.term.TermQuery;
import de.dalretra.os.rest.query.term.TermsQuery;
import de.dalretra.os.rest.query.types.HighlightingType;
import de.dalretra.os.rest.query.types.MultiMatchType;
import de.dalretra.os.rest.query.types.SortOrderType;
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
import org.jalbevio.dms.os.SearchResultsBuilder;

public class DPSearchDocumentsHighlighted implements Serializable
{
   /**
    * SimpleDateFormat keeps mutable state and this instance is shared by all objects of the class,
    * so every use below formats inside a synchronized block on it.
    */
   private static final SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
   
   private static final long serialVersionUID = 1L;

   private EntityToOsMappingStrategy _strategy = new EntityToOsMappingStrategy(Document.class);
   private SearchResultsBuilder _searchResultsBuilder = new SearchResultsBuilder();
   /**
    * Reused for every search; the method hands out this same list rather than a copy.
    */
   private final ArrayList<Document> lstDocuments = new ArrayList<Document>();
   
   /**
    * Taken once when the object is built; it drives the user restriction and receives error
    * messages.
    */
   private DmsWebSession _session = DmsWebSession.getSession();

   public DPSearchDocumentsHighlighted()
   {
      buildEntityMapping();
   }
   
   /**
    * Clears the previous result, builds the search and adds whatever the data source returns; on
    * any exception it reports a DmsException through the message handler and returns null instead
    * of the list.
    */
   public ArrayList<Document> getHightlightedDocuments(DocumentOSFilterClass dsfc) 
   {
      lstDocuments.clear();
      
      try
      {
         OsSearch search = getHighlightSearch(dsfc);
         
         lstDocuments.addAll(StaticLocators.getDocumentsDBOS().getOsFilteredEntities(-1L, -1L, "", dsfc, search, _strategy, _searchResultsBuilder));
         
         return lstDocuments;
      }
      catch(Exception e)
      {
         DmsException dmsException = new DmsException(1000, "E", this.getClass().getSimpleName(), "getHightlightedDocuments", null, e, dsfc);
         StaticLocators.getMessageHandler().createMessage(dmsException, _session);
      }
      
      return null;
   }

   private OsSearch getHighlightSearch(DocumentOSFilterClass dsfc)
   {
      OsSearch search = new OsSearch();
      
      BooleanQuery bq = new BooleanQuery();
      
      // Only USER access adds this restriction, so the current user's id must appear in
      // "98_users"; other access types search without any user filter.
      if( _session.getUserAccessType() == UsersAccessType.USER )
      {
         TermQuery tm = new TermQuery();
         tm.setField("98_users");
         tm.setValue(""+_session.getCurrentUserId());
         bq.addMust(tm);
      }
      
      // An id of -1 means no single-document filter.
      if( dsfc.getId() != -1 )
      {
         TermQuery tm = new TermQuery();
         tm.setField("1_docid");
         tm.setValue(""+dsfc.getId());
         bq.addMust(tm);
      }
      
      // The single id and the id list are separate must clauses, so when both are set a hit has to
      // satisfy both.
      if( dsfc.getIDList() != null && dsfc.getIDList().size() > 0 )
      {         
         TermsQuery tsm = new TermsQuery();
         tsm.setField("1_docid");
         tsm.setValues(dsfc.getIDList());
         bq.addMust(tsm);
      }
      
      // A null or empty search string adds no text clause; the search then matches on the
      // remaining filters only.
      if( dsfc.getSearchString() != null && dsfc.getSearchString().isEmpty() == false )
      {
         bq.addMust(getDocContentQuery(dsfc));
      }
      
      if( dsfc.hasTags() )
      {
         bq.addMust(getTagQuery(dsfc));
      }
      
      if( dsfc.getDocumentDatumTimeFrom() != null || dsfc.getDocumentDatumTimeTo() != null )
      {
         bq.addMust(getDateRangeQuery(dsfc));
      }
      
      setDocumentConditionQuery(dsfc, bq);
      
      // The pre and post tags must stay identical to the pattern given to the result builder in
      // buildEntityMapping, which finds the marked spans by that regex.
      HighlightQuery hq = new HighlightQuery();
      hq.addField("4_doccontent");
      hq.addField("2_docname");
      hq.setNoMatchSize(0);
      hq.setNumberOfFragments(0);
      hq.setFragmentSize(18);
      hq.setType(HighlightingType.FVH);
      hq.setRequireFieldMatch(true);
      hq.setPreTags("<mark>");
      hq.setPostTags("</mark>");
         
      // Hits come back ordered by page number, lowest first.
      SortQuery sq = new SortQuery();
      sq.setField("3_docpage");
      sq.setOrder(SortOrderType.asc);
      
      search.setSource(true);
      search.setQuery(bq);
      search.setHighlight(hq);
      search.setSize(dsfc.getSize());
      search.setSort(sq);

      return search;
   }
   
   private IQuery getDocContentQuery(DocumentOSFilterClass dofc)
   {
      // The search string is passed through OsHelpers.convertToUtf8 before it is put into the
      // query.
      String queryString = OsHelpers.convertToUtf8(dofc.getSearchString());
      
      SimpleQuery query = new SimpleQuery();
      query.addField("4_doccontent");
      query.addField("2_docname");
      query.setQuery(queryString); 
      
      return query;
   }  
   
   private IQuery getTagQuery(DocumentOSFilterClass dofc)
   {
      MultiMatchQuery mmq = new MultiMatchQuery();
      mmq.setQuery(dofc.getTags());
      mmq.addField("8_tags");
      mmq.setType(MultiMatchType.cross_fields);
      
      return mmq;
   }

   /**
    * Both bounds are inclusive, and a null bound leaves that side open; a filter with only a start
    * date matches every later date.
    */
   private IQuery getDateRangeQuery(DocumentOSFilterClass dofc)
   {
      RangeQuery rq = new RangeQuery();
      rq.setField("12_documentdate");
      
      if( dofc.getDocumentDatumTimeFrom() != null )
      {
         synchronized( _sdf )
         {
            rq.setGte(_sdf.format(dofc.getDocumentDatumTimeFrom()));
         }
      }
      
      if( dofc.getDocumentDatumTimeTo() != null )
      {
         synchronized( _sdf )
         {
            rq.setLte(_sdf.format(dofc.getDocumentDatumTimeTo()));
         }
      }
      
      return rq;
   }
   
   /**
    * Both BitSets are indexed by DocumentStatusType ordinal. For each status a set "false" bit
    * wins over a set "true" bit: if both bits are set for ARCHIVED, the clause requires
    * "9_archive" to be "false". If neither bit is set, no clause is added for that status.
    */
   private void setDocumentConditionQuery(DocumentOSFilterClass dofc, BooleanQuery bq)
   {
      BitSet bytesFalse = BitSet.valueOf(dofc.getStatusTypesFalse());
      BitSet bytesTrue = BitSet.valueOf(dofc.getStatusTypesTrue());
      
      if (bytesFalse.get(DocumentStatusType.ARCHIVED.ordinal()) || bytesTrue.get(DocumentStatusType.ARCHIVED.ordinal()))
      {
         TermQuery tm = new TermQuery();
         tm.setField("9_archive");
         
         if( bytesFalse.get(DocumentStatusType.ARCHIVED.ordinal()) )
         {
            tm.setValue("false");
         }
         else if( bytesTrue.get(DocumentStatusType.ARCHIVED.ordinal()) )
         {
            tm.setValue("true");
         }
         
         bq.addMust(tm);
      }
      if (bytesFalse.get(DocumentStatusType.DELETED.ordinal()) || bytesTrue.get(DocumentStatusType.DELETED.ordinal()))
      {
         TermQuery tm = new TermQuery();
         tm.setField("10_deleted");
         
         if( bytesFalse.get(DocumentStatusType.DELETED.ordinal()) )
         {
            tm.setValue("false");
         }
         else if( bytesTrue.get(DocumentStatusType.DELETED.ordinal()) )
         {
            tm.setValue("true");
         }
         
         bq.addMust(tm);
      }
    }
   
   /**
    * The id, content and name mappings get true as the third argument and page gets false; the
    * same mapping objects are then passed to the result builder.
    */
   private void buildEntityMapping()
   {
      EntityFieldToOsFieldMapping idField = new EntityFieldToOsFieldMapping("1_docid", "Id", true);
      EntityFieldToOsFieldMapping pageField = new EntityFieldToOsFieldMapping("3_docpage", "Page", false);
      EntityFieldToOsFieldMapping contentField = new EntityFieldToOsFieldMapping("4_doccontent", "Resulttext", true);
      EntityFieldToOsFieldMapping docnameField = new EntityFieldToOsFieldMapping("2_docname", "DocName", true);

      _strategy.addFieldMapping(idField);
      _strategy.addFieldMapping(pageField);
      _strategy.addFieldMapping(contentField);
      _strategy.addFieldMapping(docnameField);

      _searchResultsBuilder.setSearchResultHashCodeType(SearchResultHashCodeType.foundTerm_documentId);
      _searchResultsBuilder.addContentField(contentField);
      _searchResultsBuilder.setIdField(idField);
      _searchResultsBuilder.setPageField(pageField);
      _searchResultsBuilder.setBuildResultFragment(true);
      _searchResultsBuilder.setOffsetEnd(30);
      _searchResultsBuilder.setOffsetStart(40);
      // Group 1 captures a whole marked span including its tags and group 2 captures only the text
      // between them; the non-greedy match keeps adjacent marks separate.
      _searchResultsBuilder.setPattern("(<mark>(.*?)</mark>)");
   }
}
