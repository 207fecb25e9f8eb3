package org.jalbevio.dms.os;

import de.dalretra.os.documents.OsDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalbevio.dms.entity.Document.Document;

/**
 * Builds the SearchResults of a document from the highlighted content fields of an OpenSearch
 * hit. Every marked passage found by the pattern gives one SearchResult: the marked text itself,
 * or with buildResultFragment the marked passage with up to offsetStart characters before and
 * offsetEnd characters after it (other marks in that text are removed). Group 1 of the pattern is
 * the marked passage with its tags, group 2 the marked text; the default pattern matches
 * OpenSearch's default highlight tags &lt;em&gt;...&lt;/em&gt;.
 * With addChild the results are added to those the document already holds, so the hits of all
 * pages mapped onto one document collect there; otherwise each hit replaces them.
 */
public class SearchResultsBuilder implements Serializable {
	private static final long serialVersionUID = 1L;

	private SearchResultHashCodeType searchResultHashCodeType = SearchResultHashCodeType.foundTerm;
	private final List<EntityFieldToOsFieldMapping> contentFields = new ArrayList<EntityFieldToOsFieldMapping>();
	private EntityFieldToOsFieldMapping idField;
	private EntityFieldToOsFieldMapping pageField;
	private boolean addChild = true;
	private boolean buildResultFragment = false;
	private int offsetStart = 0;
	private int offsetEnd = 0;
	private Pattern pattern = Pattern.compile("(<em>(.*?)</em>)", Pattern.DOTALL);

	public void buildResults(OsDocument osDocument, String searchedTerm, Document document) {
		SearchResults searchResults = document.getSearchResults();
		if (searchResults == null || !addChild) {
			searchResults = new SearchResults();
			document.setSearchResults(searchResults);
		}

		int documentId = getIntValue(osDocument, idField, document.getId());
		int page = getIntValue(osDocument, pageField, document.getPage());

		for (EntityFieldToOsFieldMapping contentField : contentFields) {
			Object value = osDocument.getFieldValue(contentField.getSourceFieldName());
			if (value == null)
				continue;

			String text = value.toString();
			Matcher mt = pattern.matcher(text);
			while (mt.find()) {
				String foundTerm = buildResultFragment ? getFragment(text, mt) : mt.group(2);
				SearchResult searchResult = new SearchResult(foundTerm, searchedTerm, page, documentId, searchResultHashCodeType);
				if (!searchResults.contains(searchResult))
					searchResults.add(searchResult);
			}
		}
	}

	private String getFragment(String text, Matcher mt) {
		String before = pattern.matcher(text.substring(0, mt.start())).replaceAll("$2");
		String after = pattern.matcher(text.substring(mt.end())).replaceAll("$2");
		if (before.length() > offsetStart)
			before = before.substring(before.length() - offsetStart);
		if (after.length() > offsetEnd)
			after = after.substring(0, offsetEnd);
		return before + mt.group(1) + after;
	}

	private int getIntValue(OsDocument osDocument, EntityFieldToOsFieldMapping field, int defaultValue) {
		if (field == null)
			return defaultValue;
		Object value = osDocument.getFieldValue(field.getSourceFieldName());
		if (value == null)
			return defaultValue;
		return Integer.valueOf(value.toString());
	}

	public void setSearchResultHashCodeType(SearchResultHashCodeType searchResultHashCodeType) {
		this.searchResultHashCodeType = searchResultHashCodeType;
	}

	public void addContentField(EntityFieldToOsFieldMapping contentField) {
		contentFields.add(contentField);
	}

	public void setIdField(EntityFieldToOsFieldMapping idField) {
		this.idField = idField;
	}

	public void setPageField(EntityFieldToOsFieldMapping pageField) {
		this.pageField = pageField;
	}

	public void setAddChild(boolean addChild) {
		this.addChild = addChild;
	}

	public void setBuildResultFragment(boolean buildResultFragment) {
		this.buildResultFragment = buildResultFragment;
	}

	public void setOffsetStart(int offsetStart) {
		this.offsetStart = offsetStart;
	}

	public void setOffsetEnd(int offsetEnd) {
		this.offsetEnd = offsetEnd;
	}

	/**
	 * @param pattern regular expression: group 1 the marked passage with its tags, group 2 the
	 *            marked text, e.g. "(&lt;mark&gt;(.*?)&lt;/mark&gt;)"
	 */
	public void setPattern(String pattern) {
		this.pattern = Pattern.compile(pattern, Pattern.DOTALL);
	}
}
