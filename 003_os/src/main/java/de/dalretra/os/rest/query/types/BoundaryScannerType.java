package de.dalretra.os.rest.query.types;

/**
 * The string is the value written into the query JSON through getType().
 */
public enum BoundaryScannerType {
	CHARS("chars"), SENTENCE("sentence"), WORD("word");

	private String _type;

	BoundaryScannerType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Exact, case-sensitive match on getType(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static BoundaryScannerType getBoundaryScannerType(String type) {
		if (type == null) {
			return null;
		}
		for (BoundaryScannerType value : BoundaryScannerType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
