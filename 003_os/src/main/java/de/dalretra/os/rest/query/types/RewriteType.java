package de.dalretra.os.rest.query.types;

/**
 * The string is the value written into the query JSON through getType().
 */
public enum RewriteType {
	CONSTANT_SCORE("constant_score"),
	CONSTANT_SCORE_BOOLEAN("constant_score_boolean"), SCORING_BOOLEAN("scoring_boolean");

	private String _type;

	RewriteType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Exact, case-sensitive match on getType(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static RewriteType getRewriteType(String type) {
		if (type == null) {
			return null;
		}
		for (RewriteType value : RewriteType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
