package de.dalretra.os.rest.query.types;

/**
 * The string is the value written into the query JSON through getType().
 */
public enum FuzzinessType {
	AUTO("AUTO"), ZERO("0"), ONE("1"), TWO("2");

	private String _type;

	FuzzinessType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Exact, case-sensitive match on getType(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static FuzzinessType getFuzzinessType(String type) {
		if (type == null) {
			return null;
		}
		for (FuzzinessType value : FuzzinessType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
