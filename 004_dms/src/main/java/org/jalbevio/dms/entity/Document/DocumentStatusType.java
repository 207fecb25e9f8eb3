/*
 * Lists the document statuses, each paired with a readable description returned by getDescription.
 */
package org.jalbevio.dms.entity.Document;

import de.dalretra.entity.types.IStatusType;

public enum DocumentStatusType implements IStatusType
{
	/**
	 * Constant order matters: the filter classes store status conditions at each constant's
	 * ordinal, so inserting or reordering constants shifts the bit positions.
	 */
	IMPORTED("importiert"), 
	ANALYZED("analysiert"), 
	PDF("PDF erstellt"), 
	INDEX("indiziert"), 
	PREVIEW("preview"), 
	OCR("ocr"), 
	DELETED("deleted"), 
	INBOX("inbox"), 
	CONVERTED_TO_TIFF("PDF converted to Tiff"), 
	ARCHIVED("Archived"), 
	MERGED("Merged"), 
	SPLITTED("Splitted");
	
	private String _description;

	private DocumentStatusType(String description)
	{
		_description = description;
	}

	public String getDescription()
	{
		return _description;
	}
}
