package de.dalretra.os.rest.query.types;

/**
 * The string is the value written into the query JSON through getType().
 */
public enum ZeroTermsQueryType {
	NONE("none"), ALL("all");

	private String _type;

	ZeroTermsQueryType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Exact, case-sensitive match on getType(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static ZeroTermsQueryType getZeroTermsQueryType(String type) {
		if (type == null) {
			return null;
		}
		for (ZeroTermsQueryType value : ZeroTermsQueryType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
