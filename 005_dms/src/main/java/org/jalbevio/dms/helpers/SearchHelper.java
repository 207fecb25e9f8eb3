package org.jalbevio.dms.helpers;

import java.io.Serializable;
import java.util.LinkedList;

public class SearchHelper implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _idDocument;
	private String _searchString;
	/**
	 * The list is never replaced. The constructor and setter copy elements into it, so a caller's
	 * list can be reused afterwards.
	 */
	private LinkedList<String> _foundPages = new LinkedList<>();

	public SearchHelper() {
	}
	
	public SearchHelper(int idDocument, String searchString, LinkedList<String> foundPages) {
		_idDocument = idDocument;
		_searchString = searchString;
		if (foundPages != null)
			_foundPages.addAll(foundPages);
	}

	/**
	 * @return the _idDocument
	 */
	public int getIdDocument() {
		return _idDocument;
	}

	/**
	 * @param idDocument the _idDocument to set
	 */
	public void setIdDocument(int idDocument) {
		_idDocument = idDocument;
	}

	/**
	 * @return the _searchString
	 */
	public String getSearchString() {
		return _searchString;
	}

	/**
	 * @param searchString the _searchString to set
	 */
	public void setSearchString(String searchString) {
		_searchString = searchString;
	}

	/**
	 * Returns the internal list itself. Changes made through it affect getFilterArray and
	 * toString.
	 */
	public LinkedList<String> getFoundPages() {
		return _foundPages;
	}

	public void setFoundPages(LinkedList<String> foundPages) {
		this._foundPages.clear();
		if (foundPages != null)
			this._foundPages.addAll(foundPages);
	}
	
	/**
	 * Return the page list sorted in a filter array [2,6,8]
	 * @return string filter array or null if no elements
	 */
	public String getFilterArray() {
		if (_foundPages != null && _foundPages.size()>0) {
			// The sort works on this copied array, so the stored page order stays unchanged.
			String[] strArr = _foundPages.toArray(new String[_foundPages.size()]);
			StringHelpers.sortNumericStringArray(strArr, strArr.length);
			return "[" + String.join(",", strArr) + "]";
		}
		return null;
	}

	@Override
	public String toString() {
		return "SearchHelper [_idDocument=" + _idDocument + ", _searchString=" + _searchString + ", _foundPages="
				+ _foundPages + "]";
	}
}
