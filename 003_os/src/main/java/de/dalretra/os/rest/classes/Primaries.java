/*
 * Groups the per-category statistics objects that Gson builds from the primaries object of an
 * index's stats, one field per JSON key. Any category absent from the response stays null, so each
 * getter result needs a null check.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class Primaries implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Docs docs;
	private Store store;
	private Indexing indexing;
	private Get get;
	private Search search;
	private Merges merges;
	private Refresh refresh;
	private Flush flush;
	private Warmer warmer;
	/**
	 * The snake_case name matches the JSON key query_cache, which Gson maps by field name.
	 */
	private QueryCache query_cache;
	private Fielddata fielddata;
	private Completion completion;
	private Segments segments;

	public Docs getDocs() {
		return docs;
	}
	
	public Store getStore() {
		return store;
	}
	
	public Indexing getIndexing() {
		return indexing;
	}
	
	public Refresh getRefresh() {
		return refresh;
	}
	
	public Get getGet() {
		return get;
	}
	
	public Search getSearch() {
		return search;
	}
	
	public Merges getMerges() {
		return merges;
	}
	
	public Flush getFlush() {
		return flush;
	}

	public Warmer getWarmer() {
		return warmer;
	}

	public QueryCache getQueryCache() {
		return query_cache;
	}	

	public Fielddata getFielddata() {
		return fielddata;
	}

	public Completion getCompletion() {
		return completion;
	}

	public Segments getSegments() {
		return segments;
	}

}
