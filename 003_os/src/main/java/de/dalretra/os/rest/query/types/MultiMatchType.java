package de.dalretra.os.rest.query.types;

/**
 * MultiMatchQuery writes the constant's name() as "type", so the constants are spelled as
 * OpenSearch expects them.
 */
public enum MultiMatchType {
	best_fields, most_fields, cross_fields, phrase, phrase_prefix, bool_prefix;

	/**
	 * Exact, case-sensitive match on name(). Null or an unknown string gives null rather than an
	 * exception.
	 */
	public static MultiMatchType getMultiMatchType(String name) {
		if (name == null) {
			return null;
		}
		for (MultiMatchType type : MultiMatchType.values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
