/*
 * Holds one document as an ordered map from field name to value, whose keys are fixed at
 * construction from the given OsFields and each start as null. The setters only overwrite keys
 * that already exist, so names outside that field list are dropped without notice. getFieldValues
 * builds the outgoing map by walking the same field list, skipping nulls and passing values of
 * fields flagged by OsHelpers.converField through OsHelpers.convertToUtf8 as text. Type, score and
 * highlight carry search metadata alongside the values.
 */
package de.dalretra.os.documents;

import de.dalretra.os.OsHelpers;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.fields.OsFields;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;

public class OsDocument implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Transient like fields, so Java serialization keeps only the value map and the metadata;
	 * after deserialization both are null.
	 */
	public final transient String id;
	private final transient OsFields fields;
	/**
	 * Insertion order follows the field list, which is also the order toString prints.
	 */
	private final LinkedHashMap<String, Object> fieldValues = new LinkedHashMap<String, Object>();
	
	private String type = null;
	/**
	 * -1 means no score was set; OsDocuments sets 100 for a document fetched by id and the hit's
	 * _score for search results.
	 */
	private double score = -1;
	private Boolean highlight = false;
	
	public OsDocument(String id, OsFields fields)
	{
		this.id = id;
		this.fields = fields;
		
		// Seeding every field name with null is what lets the containsKey checks in the setters
		// and getters act as a schema filter.
		for (int i = 0; i < fields.size(); i++)
		{
			fieldValues.put(fields.get(i).getName(), null);
		}
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public OsDocument setFieldValue(OsField field, Object object)
	{
		// An unknown name leaves the document unchanged; returning this still allows chained
		// calls.
		if (fieldValues.containsKey(field.getName()))
		{
			fieldValues.put(field.getName(), object);			
		}
		return this;
	}
	
	public OsDocument setFieldValue(String fieldName, Object object)
	{
		if (fieldValues.containsKey(fieldName))
		{
			fieldValues.put(fieldName, object);			
		}
		return this;
	}
	
	public LinkedHashMap<String, Object> getFieldValues()
	{
		// A fresh map is returned, so changing it does not reach the document, and fields still
		// null are left out entirely.
		LinkedHashMap<String, Object> hmRC = new LinkedHashMap<String, Object>();
		
		for (int i = 0; i < fields.size(); i++)
		{
			Object value = fieldValues.get(fields.get(i).getName());
			if (value != null)
			{
				if (OsHelpers.converField(fields.get(i)))
				{
					String temp = value.toString();
					temp = temp.replaceAll("\"", "\"");
					hmRC.put(fields.get(i).getName(), OsHelpers.convertToUtf8(temp));
				}
				else
				{
					hmRC.put(fields.get(i).getName(), value);
				}
			}
		}
		
		return hmRC;
	}
	
	/**
	 * Gives null both for a name outside the field list and for a known field without a value.
	 */
	public Object getFieldValue(OsField field)
	{
		if (fieldValues.containsKey(field.getName()))
		{
			return fieldValues.get(field.getName());			
		}
		
		return null;		
	}
	
	public Object getFieldValue(String fieldName)
	{
		if (fieldValues.containsKey(fieldName))
		{
			return fieldValues.get(fieldName);			
		}
		
		return null;		
	}
	
	/**
	 * Example with fields title and body, where only title is set to abc: id:7|score:-1.0 |
	 * title:abc | body:null.
	 */
	public String toString()
	{
		if (fieldValues == null) return null;
		if  (fieldValues.size() == 0) return "";

		StringBuilder sbRC = new StringBuilder();
		sbRC.append("id:" + id).append("|");
		sbRC.append("score:" + score);
		
		Set<String> fields =fieldValues.keySet();
		for (String field : fields)
		{
			if (sbRC.length() > 0) sbRC.append(" | ");
			sbRC.append(field + ":" + fieldValues.get(field));
		}
		
		return sbRC.toString();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public Boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(Boolean highlight) {
		this.highlight = highlight;
	}
}
