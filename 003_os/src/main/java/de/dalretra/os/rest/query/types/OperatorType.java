package de.dalretra.os.rest.query.types;

/**
 * The string is the value written into the query JSON through getType().
 */
public enum OperatorType {
	OR("OR"), AND("AND");

	private String _type;

	OperatorType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Exact, case-sensitive match on getType(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static OperatorType getOperatorType(String type) {
		if (type == null) {
			return null;
		}
		for (OperatorType value : OperatorType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
