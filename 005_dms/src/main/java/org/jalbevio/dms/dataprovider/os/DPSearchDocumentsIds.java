/*
 * Runs a source-less search with the same filter clauses as the highlighted search and returns
 * which documents, and optionally which pages, matched. getIdSearch assembles the boolean query,
 * aggregation and sort. getDocumentIds executes that query through OsDocuments, writes the total
 * hit count back into the filter and turns each hit id into a map entry keyed by document id. When
 * a search string is present, the aggregation switches from "1_docid" to "_id".
 */
package org.jalbevio.dms.dataprovider.os;

import de.dalretra.os.OsHelpers;
import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.rest.query.AggregationQuery;
import de.dalretra.os.rest.query.BooleanQuery;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.RangeQuery;
import de.dalretra.os.rest.query.SimpleQuery;
import de.dalretra.os.rest.query.SortQuery;
import de.dalretra.os.rest.query.match.MultiMatchQuery;
import de.dalretra.os.rest.query.term.TermQuery;
import de.dalretra.os.rest.query.types.MultiMatchType;
import de.dalretra.os.rest.query.types.SortOrderType;
import de.dalretra.os.rest.search.OsSearch;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedList;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;

public class DPSearchDocumentsIds implements Serializable
{
   /**
    * Shared by all instances, so each format call is synchronized on it because SimpleDateFormat
    * is not safe for concurrent use.
    */
   private static final SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
   
   private static final long serialVersionUID = 1L;
   
   private DmsWebSession _session = DmsWebSession.getSession();

   public DPSearchDocumentsIds()
   {
   }
   
   /**
    * Delegates with contentOnly false, so the text search also covers the document name.
    */
   public HashMap<String, LinkedList<String>> getDocumentIds(DocumentOSFilterClass dsfc, boolean withPageNumbers) 
   {
      return getDocumentIds(dsfc, withPageNumbers, false);
   }

   /**
    * Besides returning the map, this sets the filter's total document count; on any exception it
    * reports a DmsException through the message handler and returns null.
    */
   public HashMap<String, LinkedList<String>> getDocumentIds(DocumentOSFilterClass dsfc, boolean withPageNumbers, boolean contentOnly)
   {
      try
      {
         OsDocuments osDocuments = new OsDocuments(StaticLocators.getOSConnection(), StaticLocators.getOsIndex());
         
         // refresh executes the search; size and get below read its hits.
         osDocuments.refresh(getIdSearch(dsfc, contentOnly));
         
         dsfc.setTotalNumberOfDocuments(osDocuments.getTotalNumberOfDocuments());
         
         HashMap<String, LinkedList<String>> hmDocumentIds = new HashMap<String, LinkedList<String>>();
               
         // For example, hits "42_3", "42_5" and "7" give "42" mapped to ["3", "5"] in hit order
         // and "7" mapped to an empty list. A later "42" hit adds nothing. An id with more than
         // one underscore splits into more than two parts and is handled like a plain id, keyed by
         // its first part.
         for( int i = 0; i < osDocuments.size(); i++ )
         {
            // hit ids are either "<docId>" or "<docId>_<page>"
            String[] strArr = osDocuments.get(i).getId().split("_");
            
            if( strArr.length == 2)
            {
               if(hmDocumentIds.containsKey(strArr[0]))
               {
                  hmDocumentIds.get(strArr[0]).add(strArr[1]);
               }
               else
               {
                  LinkedList<String> lstX = new LinkedList<String>();
                  lstX.add(strArr[1]);
                  
                  hmDocumentIds.put(strArr[0], lstX);
               }
            }
            else
            {
               if(hmDocumentIds.containsKey(strArr[0]) == false)
               {
                  LinkedList<String> lstX = new LinkedList<String>();
                  hmDocumentIds.put(strArr[0], lstX);
               }
            }
         }
         
         return hmDocumentIds;
      }
      catch(Exception e)
      {
         DmsException dmsException = new DmsException(1000, "E", this.getClass().getSimpleName(), "getDocumentIds", null, e, dsfc);
         StaticLocators.getMessageHandler().createMessage(dmsException, _session);
      }
      
      return null;
   }
   
   /**
    * With contentOnly set, only "4_doccontent" is searched and matches in "2_docname" are ignored.
    */
   private IQuery getDocContentQuery(DocumentOSFilterClass dofc, boolean contentOnly)
   {
      String queryString = OsHelpers.convertToUtf8(dofc.getSearchString());
      
      SimpleQuery smq = new SimpleQuery();
      smq.addField("4_doccontent");
      
      if( contentOnly == false )
      {
         smq.addField("2_docname");
      }
      
      smq.setQuery(queryString);
      
      return smq;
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
    * Both bounds are inclusive and a null bound leaves that side open.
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
    * Bits are indexed by DocumentStatusType ordinal; for each status a set "false" bit takes
    * precedence over a set "true" bit, and no clause is added when neither is set.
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
    * Buckets distinct values of "1_docid", with up to 100000 buckets.
    */
   private AggregationQuery getAggregationQuery_Id()
   {
      AggregationQuery aggQuery = new AggregationQuery();
      aggQuery.setField("1_docid");
      aggQuery.setDistinctName("1_docid");
      aggQuery.setSize(100000);
      return aggQuery;
   }

   /**
    * Aggregates over "_id" instead, whose values carry the page suffix that getDocumentIds splits
    * off.
    */
   private AggregationQuery getAggregationQuery_Id_Page()
   {
      AggregationQuery aggQuery = new AggregationQuery();
      aggQuery.setField("_id");
      aggQuery.setDistinctName("1_docid");
      aggQuery.setSize(100000);
      return aggQuery;
   }
   
   private OsSearch getIdSearch(DocumentOSFilterClass dsfc, boolean contentOnly)
   {
      OsSearch search = new OsSearch();
      
      // This default is replaced below when a search string is given, so the last setAggregation
      // call decides which aggregation is sent.
      search.setAggregation(getAggregationQuery_Id());
      
      BooleanQuery bq = new BooleanQuery();
      
      if( _session.getUserAccessType() == UsersAccessType.USER )
      {
         TermQuery tm = new TermQuery();
         tm.setField("98_users");
         tm.setValue(""+_session.getCurrentUserId());
         bq.addMust(tm);
      }
      
      if( dsfc.getId() != -1 )
      {
         TermQuery tm = new TermQuery();
         tm.setField("1_docid");
         tm.setValue(""+dsfc.getId());
         bq.addMust(tm);
      }
      
      if( dsfc.getSearchString() != null && dsfc.getSearchString().isEmpty() == false )
      {
         bq.addMust(getDocContentQuery(dsfc, contentOnly));
         
         search.setAggregation(getAggregationQuery_Id_Page());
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
      
      // No stored source is fetched; only hit ids are read from the results.
      search.setSource(false);
      search.setQuery(bq);
      search.setSize(dsfc.getSize());
      
      // Hits are ordered by document id, highest first, which sets the order of page entries added
      // to each list.
      SortQuery sq = new SortQuery();
      sq.setField("1_docid");
      sq.setOrder(SortOrderType.desc);
      search.setSort(sq);
   
      return search;
   }
   
}
