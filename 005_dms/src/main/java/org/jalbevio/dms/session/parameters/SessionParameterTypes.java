/*
 * Lists the screens whose state is kept per user. Each constant has a numeric code, a display
 * label and the parameter class that DmsWebSessionParameters instantiates through its no-argument
 * constructor. Each listed class has to implement IDmsWebSessionParameters, or the cast there
 * fails and the entry is never created.
 */
package org.jalbevio.dms.session.parameters;

public enum SessionParameterTypes
{
	USERGROUPS(0, "Usergroups",StandardListParameters.class), 
	USERS(1, "Users",StandardListParameters.class), 
	TAGS(2, "Tags",StandardListParameters.class), 
	VARIABLES(3, "Variables",StandardListParameters.class), 
	DOCUMENTS(4,"Documents",DocumentsListParameters.class),  
	USERLOGS(5,"Userlogs",LogsListParameters.class),
	FTP(6,"FTP",StandardListParameters.class),
	IMPORTERS(7,"Importers",StandardListParameters.class),
	DOCUMENTS_DELETED(8,"Documents Deleted",DocumentsListParameters.class),
	DOCUMENTS_ARCHIVE(9,"Documents Archive",DocumentsListParameters.class),
	DOCUMENTS_INBOX(10,"Documents Inbox",DocumentsListParameters.class),
	SFTP(11,"SFTP",StandardListParameters.class),
	SMTP(12,"SMTP",StandardListParameters.class),
	FOLDER(13, "Folder",StandardListParameters.class),
	MODULES(14, "Modules",StandardListParameters.class),
	FRAGMENTS(15, "Fragments",StandardListParameters.class),
	PROCESSES(16, "Processes",StandardListParameters.class),
	/**
	 * Codes are not contiguous: after 16 they jump to 20, 30 and 90, so getCode does not equal
	 * ordinal().
	 */
	DOCUMENT_PDF_VIEW(20, "Document PDF View", DocumentViewParameters.class),
	USER_SESSION_PARAMETERS(30, "User Session Parameters", UserSessionParameters.class),
	HOME(90, "Home",DocumentsListParameters.class);
	
	private final int _code;
	private String _shortText;
	/**
	 * Class<?> is unchecked, so nothing here enforces that the class implements the interface.
	 */
	private final Class<?> _class;

	private SessionParameterTypes(final int code, final String shortText,Class<?> clazz)
	{
		this._code = code;
		this._shortText = shortText;
		_class = clazz;
	}

	public int getCode()
	{
		return this._code;
	}

	public String getShortText()
	{
	  return this._shortText;
	}

	public Class<?> getParameterClass()
	{
		return _class;
	}
}
