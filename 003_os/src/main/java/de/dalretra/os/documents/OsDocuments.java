/*
 * Keeps a local list of OsDocument objects for one index and mirrors reads and writes against the
 * server's /_doc and /_search REST endpoints over HttpURLConnection. insert, update and delete
 * send the remote PUT or DELETE first and change the local list only after it succeeds.
 * get(String) looks in the local list and falls back to a remote fetch whose result it appends.
 * refresh replaces the whole list with the hits of a search, or with aggregation buckets when
 * there are no hits, and records the hit statistics; indexOf, contains and remove match documents
 * by id rather than by instance.
 */
package de.dalretra.os.documents;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dalretra.os.OsConnection;
import de.dalretra.os.OsError;
import de.dalretra.os.OsHelpers;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.fields.OsFields;
import de.dalretra.os.indexes.OsIndex;
import de.dalretra.os.rest.search.OsSearch;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class OsDocuments implements List<OsDocument>, Serializable 
{
	private final OsConnection _conn;
	private final OsIndex _index;
	private final OsFields _fields;
	private static final long serialVersionUID = 1L;
	private List<OsDocument> elements;
	/**
	 * Used only as the size of the default OsSearch that refresh() builds.
	 */
	private int _size = 100;
	/**
	 * These three are filled by refreshStatistics from the last search response and keep their
	 * earlier values when a response lacks them.
	 */
	private double max_score;
	private int number_of_documents;
	private String relation;
	/**
	 * The last search given to refresh, reused by the no-argument refresh.
	 */
	private OsSearch search;
	
	public OsDocuments(OsConnection conn, OsIndex index) 
	{
		_conn = conn;
		_index = index;
		// Builds its own field list from the connection and index; the other constructor shares
		// one passed in.
		_fields = new OsFields(conn, index);
		elements = new LinkedList<OsDocument>();
	}
	
	public OsDocuments(OsConnection conn, OsIndex index, OsFields fields)
	{
		_conn = conn;
		_index = index;
		_fields = fields;
		elements = new LinkedList<OsDocument>();
	}
	
	public OsDocument newDocument(String id)
	{		
		// Only appends locally, with no remote write and no check for a duplicate id; the new
		// document is the last element.
		if (elements.add(new OsDocument(id, _fields)))
		{
			return elements.get(size() - 1);
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean add(OsDocument document) 
	{
		// get(String) also queries the server and appends a hit, so a document that exists
		// remotely but not locally is rejected here and the remote copy ends up in the list
		// instead. A null or empty id passes this check.
		if (get(document.getId()) != null)
		{
			return false;
		}		
		
		elements.add(document);
		return true;
	}
	
	public void insert(OsDocument document) throws OsError
	{
		// The id is checked on the server, not in the local list, and the PUT runs before the
		// local add, so a failed write leaves the list unchanged.
		if (getSingleDocument(document.getId()) == null)
		{
			putSingleDocument(document);
			add(document);
		}
		else
		{
			throw new OsError("Doucment with id " + document.getId() + " already exists.");
		}		
	}
	
	public void update(OsDocument document) throws OsError	
	{		
		putSingleDocument(document);
		// elements.indexOf compares with equals, which OsDocument does not override, so only this
		// exact instance is found. Otherwise the stored version is read back, and add's own lookup
		// through get(String) is what appends it.
		int position = elements.indexOf(document);		
		if (position == -1)
		{
			add(getSingleDocument(document.getId()));
		}
		else
		{
			elements.set(position, document);
		}
	}
	
	public void delete(OsDocument document) throws OsError	
	{		
		if (document == null)
		{
			throw new OsError("Document could not be null!");
		}
		
		if (document.getId() == null)
		{
			throw new OsError("Document id could not be null!");
		}
		
		delete(document.getId());
	}
	
	public void delete(String id) throws OsError	
	{		
		// The remote call runs first, so an OsError from it leaves the local entry in place;
		// afterwards the entry is removed by id if present.
		removeSingleDocument(id);
		int position = indexOf(id);
		if (position != -1)
		{
			remove(position);
		}				
	}
	

	public OsDocument get(String id)
	{
		// Null or empty ids return null without a request.
		if (id == null || id.isEmpty())
		{
			return null;
		}
		
		for (int i = 0; i < elements.size(); i++)
		{
			if (elements.get(i).getId().equals(id))
			{
				return elements.get(i);
			}
		}

		// Any fetch error is turned into null here, so a caller cannot tell a missing document
		// from a failed request.
		try
		{
			OsDocument document = getSingleDocument(id);
			if (document != null)
			{
				elements.add(document);
			}
			return document;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	@Override
	public OsDocument get(int index) 
	{
		return elements.get(index);
	}

	@Override
	public int size() 
	{
		return elements.size();
	}
	
	@Override
	public int indexOf(Object o)
	{
		// Accepts either a document or a bare id string and compares ids, so two distinct
		// instances with the same id count as the same entry; any other type gives -1.
		if (o instanceof OsDocument)
		{
			OsDocument temp = (OsDocument)o;
			
			for (int i = 0; i < elements.size(); i++)
			{
				if (elements.get(i).getId().equals(temp.getId()))
				{
					return i;
				}
			}
			
			return -1;
		}
		else if (o instanceof String)
		{	
			for (int i = 0; i < elements.size(); i++)
			{
				if (elements.get(i).getId().equals(o))
				{
					return i;
				}
			}
			
			return -1;
		}
		else
		{
			return -1;
		}
	}
	
	@Override
	public boolean contains(Object o) 
	{		
		if (indexOf(o) == -1)
		{
			return false;
		}
		else
		{
			return true;
		}

	}
	
	@Override
	public boolean isEmpty() 
	{
		return elements.isEmpty();
	}

	@Override
	public boolean containsAll(Collection<?> c) 
	{
		return false;
	}

	/**
	 * Iterators and subList work on the current backing list; refresh assigns a new list, so ones
	 * taken earlier no longer reflect this object.
	 */
	@Override
	public Iterator<OsDocument> iterator() 
	{
		return elements.iterator();
	}

	@Override
	public Object[] toArray() 
	{
		return null;
	}
	
	@Override
	public <T> T[] toArray(T[] a)
	{
		return null;
	}
	
	@Override
	public boolean addAll(Collection<? extends OsDocument> elements) 
	{
		return false;
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends OsDocument> elements)
	{
		return false;
	}

	@Override
	public void clear()
	{

	}

	@Override
	public List<OsDocument> subList(int fromIndex, int toIndex) 
	{
		return elements.subList(fromIndex, toIndex);
	}
	
	@Override
	public boolean remove(Object o)
	{
		int position = indexOf(o);
		if (position != -1)
		{
			elements.remove(position);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public OsDocument remove(int index) 
	{
		// -1 is accepted and gives null, so the result of indexOf can be passed straight in; other
		// out-of-range indexes still throw from the list.
		if (index != -1)
		{
			OsDocument document = elements.get(index);
			elements.remove(index);
			return document;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public boolean removeAll(Collection<?> c)
	{
		return false;
	}
	
	@Override
	public boolean retainAll(Collection<?> c)
	{
		return false;
	}

	@Override
	public int lastIndexOf(Object o) 
	{
		return -1;
	}
	
	/**
	 * Sends getFieldValues as the whole body of a PUT to /index/_doc/id, so fields that are null
	 * locally are omitted from what is stored. A failed or rejected write throws OsError, so insert
	 * and update stop before the local list is changed.
	 */
	private void putSingleDocument(OsDocument document) throws OsError
	{
		if (document == null)
		{
			throw new OsError("Document could no be null");
		}
					
		if (document.getId() == null)
		{
			throw new OsError("Document ID could no be null");
		}
		
		try
		{			
			Gson gson = new Gson();
			String toSend = gson.toJson(document.getFieldValues());
			
			// Example: index products and id 42 give /products/_doc/42, with the id appended as it
			// is.
			String url = "/" + _index.getName() + "/_doc/" + document.getId();
			
			HttpURLConnection connection = (HttpURLConnection)_conn.getConnection(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Counted in UTF-8 bytes to match what the writer sends, so a character such as é
            // counts as 2.
            connection.setRequestProperty("Content-Length", "" + toSend.getBytes(StandardCharsets.UTF_8).length);

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(toSend);
            writer.flush();
            writer.close();
            // HttpURLConnection only completes the exchange once the response is read; this call
            // makes the request actually happen. 200 replaces a document, 201 creates one.
            int responseCode = connection.getResponseCode();
            if (responseCode != 200 && responseCode != 201)
            {
            	throw new OsError("Response code " + responseCode);
            }
		}
		catch (Exception e)
		{
			// Every failure, including the response-code OsError just above, is wrapped again
			// here, so the message carries the id followed by the earlier text.
			throw new OsError("Could not put document with id " + document.getId() + ".\n" + e.toString());
		}
	}
	
	private void removeSingleDocument(String id) throws OsError
	{
		if (id == null)
		{
			throw new OsError("Id could no be null");
		}
					
		try
		{			
			String url = "/" + _index.getName() + "/_doc/" + id;
			HttpURLConnection connection = (HttpURLConnection)_conn.getConnection(url).openConnection();

            connection.setRequestMethod("DELETE");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Reading the code sends the request; its value is not checked, so only a transport
            // failure reaches the catch.
            connection.getResponseCode();            
		}
		catch (Exception e)
		{
			throw new OsError("Could not remove document with id " + id + ".\n" + e.toString());
		}
	}
	
	private OsDocument getSingleDocument(String id) throws OsError
	{
		if (id == null)
		{
			throw new OsError("Id could no be null");
		}
					
		try
		{
			String url = "/" + _index.getName() + "/_doc/" + id;
			HttpURLConnection connection = (HttpURLConnection)_conn.getConnection(url).openConnection();

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");		
            
            // Any code other than 200 and 404 goes on to the body read; for error statuses
            // getInputStream throws, and the catch turns that into OsError.
            if (connection.getResponseCode() != 200)
            {
            	if (connection.getResponseCode() == 404)
            	{
            		return null;
            	}
            }
                       
            JsonElement jsonElement;
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
            {
            	jsonElement = JsonParser.parseReader(reader);
            }
            
            if (jsonElement == null)
            {
            	return null;
            }

            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject == null)
            {
            	return null;
            }
            
            // A response without _source gives null, the same as a 404.
            if (jsonObject.has("_source") == false)
            {
            	return null;
            }
                                    
            OsDocument document = new OsDocument(id, _fields);
            if (jsonObject.has("_type")) document.setType(jsonObject.get("_type").getAsString());
            // A document fetched by id gets score 100 instead of the default -1.
            document.setScore(100);
            convertJsonResultRowsToDocumentValues(document, jsonObject);
                		            
            return document;
		}
		catch (Exception e)
		{
			throw new OsError("Could not find document with id " + id + ".\n" + e.toString());
		}
	}
	
	/**
	 * Refreshes {@link de.dalretra.os.documents.OsDocument} elements from {@link OsSearch} inside OsDocuments.
	 * @throws OsError 
	 */
	public void refresh() throws OsError
	{
		if (search == null)
		{
			// The first call creates a default search sized by _size and keeps it, so later calls
			// repeat that query until refresh(OsSearch) replaces it.
			search =  new OsSearch();
			search.setSize(_size);				
		}
		
		refresh(search);
	}

	/**
	 * Refreshes {@link de.dalretra.os.documents.OsDocument} elements from {@link OsSearch} inside OsDocuments.
	 * @param search {@link OsSearch}.
	 * @throws OsError 
	 */
	public void refresh(OsSearch search) throws OsError
	{
		if (search == null)
		{
			throw new OsError("Search could no be null");
		}
		
		// Stored before running, so even a failed request leaves this as the search refresh()
		// reuses.
		this.search = search;
		
		String jsonQuery = search.getJsonQuery().toString();
		
		refresh(jsonQuery);
	}

	/**
	 * Refreshes {@link de.dalretra.os.documents.OsDocument} elements from query-string inside OsDocuments.
	 * @param jsonQuery OpenSearch Query-String in JSON format.
	 * @throws OsError
	 */
	public void refresh(String jsonQuery) throws OsError	
	{
		try
		{				
			// The query is sent as the body of a GET to /index/_search.
			String url = "/" + _index.getName() + "/_search";
			HttpURLConnection connection = (HttpURLConnection)_conn.getConnection(url).openConnection();
            
	        connection.setRequestMethod("GET");
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	
	        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
	        connection.setRequestProperty("Content-Length", "" + jsonQuery.getBytes(StandardCharsets.UTF_8).length);
	        
	        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
	        writer.write(jsonQuery);
	        writer.flush();
	        writer.close();
	        // The status is not checked; an error status makes getInputStream throw, which ends in
	        // the OsError at the bottom.
	        connection.getResponseCode();
	       
	        JsonObject jsonObject;
	        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
	        {
	        	jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
	        }

	        if (jsonObject == null)
	        {
	        	return;
	        }
	        
	        // The old list is dropped only after a response has been parsed, so a request or parse
	        // failure before this point keeps the previous documents.
	        elements = new LinkedList<OsDocument>();
	        
	        JsonObject jsonResults = jsonObject.getAsJsonObject("hits");
	        refreshStatistics(jsonResults);

	        JsonArray jsonArrayHits = null;
	        if (jsonResults.has("hits")) 
	        {	        	
		        jsonArrayHits = jsonResults.getAsJsonArray("hits");
		        
		        for (int   i = 0; i < jsonArrayHits.size(); i++)
		        {
		        	JsonObject jsonObjectRow = jsonArrayHits.get(i).getAsJsonObject();
	        		String id = jsonObjectRow.get("_id").getAsString();
	        		OsDocument document = new OsDocument(id, _fields);
	        		
	                if (jsonObjectRow.has("_type")) document.setType(jsonObjectRow.get("_type").getAsString());
	                // A null _score leaves the document at the default -1.
	                if (jsonObjectRow.get("_score").isJsonNull() == false) document.setScore(jsonObjectRow.get("_score").getAsDouble());
	                convertJsonResultRowsToDocumentValues(document, jsonObjectRow);
	        		elements.add(document);
		        }
	        }
	        	        
	        // Buckets become documents only when no hits came back, as with a search of size 0.
	        // Example: a terms aggregation category with bucket {"key":"books","doc_count":12}
	        // yields a document with id books, and doc_count is stored only if a field of that
	        // name exists. Buckets of all aggregations go into one list, and aggregations without
	        // buckets are skipped.
	        if (jsonObject.has("aggregations") && (jsonArrayHits == null || jsonArrayHits.size() == 0))
	        {
	        	JsonObject row = jsonObject.get("aggregations").getAsJsonObject();
	        	
	        	try
	        	{			                      
		            Set<Map.Entry<String, JsonElement>> entries = row.entrySet();

	                for (Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator(); iterator.hasNext();) 
	                {
		                Map.Entry<String, JsonElement> entry = iterator.next();
		                String fieldName = entry.getKey();
		                		                
		                if (entry.getValue().getAsJsonObject().has("buckets"))
		                {
			                JsonArray buckets = entry.getValue().getAsJsonObject().getAsJsonArray("buckets");

			                for (int   i = 0; i < buckets.size(); i++)
				            {
			                	JsonObject xRow = buckets.get(i).getAsJsonObject();
			                	String id = buckets.get(i).getAsJsonObject().get("key").getAsString();
		
			                	OsDocument document = new OsDocument(id, _fields);
				                convertJsonResultRowToDocumentValues(document, xRow);
				    	        elements.add(document);
				            }
		                }		                
		            }
	        	}
	        	catch (Exception er)
	        	{
	        		throw new OsError("Could not retrieve aggregations.\n" + er.toString());
	        	}
	        }	       	       
		}
		catch (Exception e)
		{
			// Every failure, the aggregation OsError included, is wrapped once more here, so its
			// message begins with the refresh text.
			throw new OsError("Could not refresh documents.\n" + e.toString());
		}
	}
	
	private void convertJsonResultRowsToDocumentValues(OsDocument document, JsonObject jsonObject)
	{
		if (jsonObject == null)
		{
			return;
		}
				
		JsonObject row = null;
        // _source is preferred and fields is read only when _source is absent.
        if (jsonObject.has("_source")) 
        {	
        	row = jsonObject.get("_source").getAsJsonObject();
        	
        	if (row != null)
        	{
        		convertJsonResultRowToDocumentValues(document, row);
        	}
        }
        else if (jsonObject.has("fields")) 
        {	
        	row = jsonObject.get("fields").getAsJsonObject();
        	
        	if (row != null)
        	{
        		convertJsonResultRowToDocumentValues(document, row);
        	}
        }
        
        // Applied after the stored values, so a highlighted fragment overwrites the value of the
        // same field.
        if (jsonObject.has("highlight")) 
        {	
        	row = jsonObject.get("highlight").getAsJsonObject();
        	if (row != null)
        	{
        		convertJsonResultRowToDocumentValues(document, row);
        	}
        }
	}
	
	private void convertJsonResultRowToDocumentValues(OsDocument document, JsonObject jsonObject)
	{	        
        // Walks the field list rather than the JSON keys, so extra JSON properties are ignored and
        // fields missing from the JSON keep their value.
        for (OsField field : _fields)
		{
            JsonElement temp = jsonObject.get(field.getName());
            if (temp != null)
            {	            
	        	if (temp instanceof JsonArray)
	        	{
	        		JsonArray jsonArray = (JsonArray)temp;
	        		// Only the first element is used, e.g. ["a","b"] sets a, and an empty array
	        		// leaves the field untouched.
	        		if (jsonArray != null && jsonArray.size() > 0)
	        		{
	        			if (OsHelpers.converField(field))
	        			{
	        				document.setFieldValue(field.getName(), jsonArray.get(0).getAsString());
	        			}
	        			else
	        			{
	        				JsonElement element = jsonArray.get(0);
	        				if (element != null)
	        				{
	        					document.setFieldValue(field.getName(), element.getAsString());
	        				}                			
	        			}	    	        			
	        		}
	        	}
	    	    else
	        	{
	        		// Both branches store the text from getAsString, so non-array values always
	        		// arrive as strings.
	        		if (OsHelpers.converField(field))
	    			{
	    				document.setFieldValue(field.getName(), temp.getAsString());
	    			}
	    			else
	    			{
	    				document.setFieldValue(field.getName(), temp.getAsString());
	    			}
	        	}
            }
		}
	}    
	
	private void refreshStatistics(JsonObject jsonObject)
	{
		if (jsonObject == null)
		{
			return;
		}
		
		// Each statistic is optional, and a malformed value is skipped without error, leaving the
		// earlier one in place.
		if (jsonObject.has("max_score") && !jsonObject.get("max_score").isJsonNull())
        {
        	try
        	{
        		max_score = jsonObject.get("max_score").getAsDouble();        		
        	}
        	catch (Exception e) {}
        }
		
        if (jsonObject.has("total") && !jsonObject.get("total").isJsonNull())
        {
        	try
        	{
        		JsonObject jsonObjectTotal = jsonObject.get("total").getAsJsonObject();
            	// If relation fails after value was read, value is updated and relation keeps its
            	// old content.
            	number_of_documents = jsonObjectTotal.get("value").getAsInt();
            	relation = jsonObjectTotal.get("relation").getAsString();
        	}
        	catch (Exception e) {}
        }	        
	}

	@Override
	public OsDocument set(int index, OsDocument element)
	{
		// Replaces by position only; unlike add, it does not check the id.
		return elements.set(index, element);
	}

	@Override
	public void add(int index, OsDocument document) 
	{
		
	}

	@Override
	public ListIterator<OsDocument> listIterator()
	{		
		return elements.listIterator();
	}

	@Override
	public ListIterator<OsDocument> listIterator(int index)
	{
		return elements.listIterator(index);
	}

	/**
	 * Gets the maximal score.
	 * @return Maximal score.
	 */	
	public double getMaxScore() 
	{
		// Zero until a refresh response carries a max_score.
		return max_score;
	}

	/**
	 * Gets the total number of documents.
	 * @return Total number of documents.
	 */
	public int getTotalNumberOfDocuments()
	{
		// Zero until a response carries a total; when the relation is gte, this count is only a
		// lower bound, e.g. 10000 with gte means at least 10000 matches.
		return number_of_documents;
	}	

	/**
	 * Gets the relation.
	 * @return Relation.
	 */
	public String getRelation()
	{
		return relation;
	}
}
