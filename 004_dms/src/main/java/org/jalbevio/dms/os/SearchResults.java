package org.jalbevio.dms.os;

import java.util.ArrayList;

/**
 * The search results of a document, as built by SearchResultsBuilder.
 */
public class SearchResults extends ArrayList<SearchResult> {
	private static final long serialVersionUID = 1L;
}
