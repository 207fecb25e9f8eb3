/*
 * Declares the accessors of a fragment: its name, value and type text, validity flag, probability,
 * score, description, and the ids of the fragment and its document.
 */
package org.jalbevio.dms.entity.Fragments;

public interface IFragment  {

	String getFragmentname();
	void setFragmentname(String fragmentname);
	String getFragmentvalue();
	void setFragmentvalue(String fragmentvalue);
	String getFragmenttype();
	void setFragmenttype(String fragmenttype);
	Boolean isValid();
	void setValid(Boolean valid);
	double getProbability();
	void setProbability(double probability);
	double getScore();
	void setScore(double score);
	
	String getDescription();
	void setDescription(String description);
	
	int getId(); //Get Entity ID
	void setId(int id);
	
	int getIdDocument(); //Get Document ID
	void setIdDocument(int iddocument);
	
}
