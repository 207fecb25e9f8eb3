package de.dalretra.os.rest.query.types;

/**
 * The string is the value written into the query JSON through getType().
 */
public enum RelationType {
	INTERSECTS("INTERSECTS"), CONTAINS("CONTAINS"), WITHIN("WITHIN");

	private String _type;

	RelationType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Exact, case-sensitive match on getType(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static RelationType getRelationType(String type) {
		if (type == null) {
			return null;
		}
		for (RelationType value : RelationType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
