package org.jalbevio.dms.api;

import java.util.List;

import org.jalbevio.dms.entity.Fragments.Fragment;

// 
//	IDocument Fragments - implemented on Document Entity classes
//
public interface IDocumentFragments {
	/**
	 * Declared to throw Exception, so every caller must catch or propagate it.
	 */
	public void init() throws Exception;					// initialize additional data

	/**
	 * Same signature as IDocumentEntity.doText, so one method implements both.
	 */
	public boolean doText( String text );					// add text to fragments - true if any fragment created
	public boolean  hasFragments();							// has any fragments been created
	public List<Fragment> getFragments();					// return the fragments

	// optionally fragment data
	public boolean hasData();								// is there any data available on this document entity
	public List<IFragmentData> getData();					// return additional data captured if any

}
