package org.jalbevio.dms.api;

import java.util.Date;
import java.util.List;

import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Tags.Tag;

/**
 * Shares init, doText, hasFragments and getFragments signatures with IDocumentFragments, so one
 * class can satisfy both with single methods.
 */
public interface IDocumentEntity {
	// document specific data
	public String getTitle();							// return the document's title
	public Date getDocumentDatum();						// return the document's datum
	public String getKeyWords();						// return searchable keywords
	public double getScore();							// return the document's score

	// bulk work
	public void init() throws Exception;								// any additional field processing before document processing

	// tag handling
	public List<Tag> getTags();						// return a list of tags provided by the entity
	public void addTag(Tag t); 							// add a single tag
	
	// fragment/word handling
	public boolean doText( String text );				// add text to fragments - true if any fragment created
	/**
	 * Reports whether earlier doText calls created fragments.
	 */
	public boolean hasFragments();						// has any fragments been created
	public List<Fragment> getFragments();				// return the fragments
}
