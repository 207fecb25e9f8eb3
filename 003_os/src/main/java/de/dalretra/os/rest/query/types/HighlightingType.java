package de.dalretra.os.rest.query.types;

/**
 * The string is the value written into the query JSON through getType().
 */
public enum HighlightingType {
	UNIFIED("unified"), PLAIN("plain"), FVH("fvh");

	private String _type;

	HighlightingType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Exact, case-sensitive match on getType(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static HighlightingType getHighlightingType(String type) {
		if (type == null) {
			return null;
		}
		for (HighlightingType value : HighlightingType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
