/*
 * Permission flags, each carrying a numeric code and a display text; the inline comments group
 * them into profile-level and per-document restrictions.
 */
package org.jalbevio.dms.user;

public enum UserRestrictionType {
	//Possible restrictions by documents of user profile
	ALLOW_MODULE_SELECTION(10, "Apply Modules"),
	ALLOW_TAG_SELECTION(11, "Apply Tags"),
	ALLOW_USER_SELECTION(12, "Apply Users"),
	ALLOW_DEFAULT_UPLOAD(13, "Perform Uploads"),
	
	//Possible restriction by conrete document
	ALLOW_DELETE_DOCUMENT(30, "Delete Document"),
	ALLOW_DOWNLOAD_DOCUMENT(31, "Download Document"),
	ALLOW_SPLITT_DOCUMENT(32, "Splitt Document"),
	ALLOW_EDIT_DOCUMENT(33, "Edit Document"),
	ALLOW_UNARCHIVE_DOCUMENT(34, "Unarchvie Document"),
	ALLOW_FULLDELETE_DOCUMENT(35, "Fulldelete Document"),
	ALLOW_MERGE_DOCUMENT(36, "Fulldelete Document"),
	ALLOW_RESTORE_DOCUMENT(37, "Restore Document"),
	ALLOW_REPDF_DOCUMENT(38, "Re PDF Document");
	
	
	/**
	 * The code is independent of the declaration order. For example, ALLOW_DELETE_DOCUMENT has
	 * ordinal() 4 but code 30, so the two values are not interchangeable.
	 */
	private int _code;
	private String _description;

	private UserRestrictionType(int code, String description){
		_code = code;
		_description = description;
	}

	public int getCode() {
		return _code;
	}

	public String getDescription() {
		return _description;
	}
}
