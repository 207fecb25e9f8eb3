package org.jalbevio.dms.os;

import java.io.Serializable;

/**
 * One found term (or text fragment around it) of a search hit, with the searched term and the
 * page it was found on. Equality follows the SearchResultHashCodeType: the found term, or the
 * found term and the document id.
 */
public class SearchResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String foundTerm;
	private final String searchedTerm;
	private final int page;
	private final int documentId;
	private final SearchResultHashCodeType hashCodeType;

	public SearchResult(String foundTerm, String searchedTerm, int page, int documentId, SearchResultHashCodeType hashCodeType) {
		this.foundTerm = foundTerm;
		this.searchedTerm = searchedTerm;
		this.page = page;
		this.documentId = documentId;
		this.hashCodeType = hashCodeType;
	}

	public String getFoundTerm() {
		return foundTerm;
	}

	public String getSearchedTerm() {
		return searchedTerm;
	}

	public int getPage() {
		return page;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SearchResult))
			return false;
		SearchResult other = (SearchResult) obj;
		if (foundTerm == null ? other.foundTerm != null : !foundTerm.equals(other.foundTerm))
			return false;
		if (hashCodeType == SearchResultHashCodeType.foundTerm_documentId)
			return documentId == other.documentId;
		return true;
	}

	@Override
	public int hashCode() {
		int hash = foundTerm == null ? 0 : foundTerm.hashCode();
		if (hashCodeType == SearchResultHashCodeType.foundTerm_documentId)
			hash = 31 * hash + documentId;
		return hash;
	}

	/**
	 * The found term, as shown in the search input.
	 */
	@Override
	public String toString() {
		return foundTerm;
	}
}
