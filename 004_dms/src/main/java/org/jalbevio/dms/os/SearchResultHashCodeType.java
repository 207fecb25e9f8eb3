package org.jalbevio.dms.os;

/**
 * Decides which values make two SearchResults equal, so that SearchResultsBuilder adds each of
 * them only once: the found term alone, or the found term within one document.
 */
public enum SearchResultHashCodeType {
	foundTerm, foundTerm_documentId
}
