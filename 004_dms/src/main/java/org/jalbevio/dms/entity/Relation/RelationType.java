/*
 * Enumerates kinds of relation between documents, tags, users, user groups, import processes,
 * servers and fragments, each with an integer code and display text. The codes are grouped with
 * gaps, so they differ from the ordinals: DOCUMENT_TO_TASK is ordinal 10 but code 20.
 */
package org.jalbevio.dms.entity.Relation;

public enum RelationType {
	TAG_TO_DOCUMENT(0, "Tag / Document"),
	DOCUMENT_TO_DOCUMENT(1, "Document / Document"),
	DOCUMENT_TO_USER(2, "Document / User"),
	DOCUMENT_TO_USERGROUP(3, "Document / Usergroup"),
	DOCUMENT_TO_DOCUMENT_MERGED(4, "Document / Merged Document"),

	USER_TO_IMPORT_PROCESS(10, "User / Import Process"),
	USERGROUP_TO_IMPORT_PROCESS(11, "Usergroup / Import Process"),
	TAG_TO_IMPORT_PROCESS(12, "Tag / Import Process"),
	IMPORT_FOLDER_TO_IMPORT_PROCESS(13, "Import Folder / Import Process"),
	MODULE_TO_IMPORT_PROCESS(14, "Module / Import Process"),

	DOCUMENT_TO_TASK(20, "Document <-> Task"),

	FTP_USER_TO_FTP_SERVER(30, "FTP-User / FTP-Server"),
	SFTP_USER_TO_SFTP_SERVER(32, "SFTP-User / SFTP-Server"),
	SMTP_USER_TO_SMTP_SERVER(34, "SMTP-User / SMTP-Server"),

	DOCUMENT_TO_FRAGMENT(90, "Document <-> Fragment");

	private int _code;
	private String _description;

	RelationType(int code, String description) {
		_code = code;
		_description = description;
	}

	public String getDescription() {
		return _description;
	}

	public int getCode() {
		return _code;
	}

	/**
	 * Matches by code, not ordinal, by scanning every value. A gap code such as 31, or any other
	 * unlisted value, yields null.
	 */
	public static RelationType getRelationTypeByCode(int code) {
		for (RelationType rt : RelationType.values()) {
			if (rt.getCode() == code) {
				return rt;
			}
		}

		return null;
	}
}
