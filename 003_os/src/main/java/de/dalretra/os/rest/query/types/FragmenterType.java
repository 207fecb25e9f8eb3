package de.dalretra.os.rest.query.types;

/**
 * The string is the value written into the query JSON through getType().
 */
public enum FragmenterType {
	SIMPLE("simple"), SPAN("span");

	private String _type;

	FragmenterType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Exact, case-sensitive match on getType(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static FragmenterType getFragmenterType(String type) {
		if (type == null) {
			return null;
		}
		for (FragmenterType value : FragmenterType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
