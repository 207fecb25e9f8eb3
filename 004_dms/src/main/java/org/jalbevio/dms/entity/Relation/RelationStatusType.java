/*
 * Lists the four relation statuses, each with an integer code and display text, and the codes 0 to
 * 3 equal the ordinals.
 */
package org.jalbevio.dms.entity.Relation;

public enum RelationStatusType {
	ACTIVE(0, "Active"),
	INACTIVE(1, "Inactive"),
	DUPLICATE(2, "Duplicate"),
	DELETED(3, "Deleted");

	private int _code;
	private String _description;

	RelationStatusType(int code, String description) {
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
	 * Scans values() linearly, and an unknown code such as 7 returns null instead of throwing.
	 */
	public static RelationStatusType getRelationStatusTypeByCode(int code) {
		for (RelationStatusType rst : RelationStatusType.values()) {
			if (rst.getCode() == code) {
				return rst;
			}
		}

		return null;
	}
}
