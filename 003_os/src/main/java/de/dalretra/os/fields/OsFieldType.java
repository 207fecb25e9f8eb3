/*
 * Lists the field types a mapping can use, each with a number and the text name written to the
 * JSON. OsField stores that name and maps it back with getFieldTypeByEsType.
 */
package de.dalretra.os.fields;

public enum OsFieldType {
	BINARY(1, "binary"), BOOLEAN(2, "boolean"), KEYWORD(3, "keyword"), CONSTANT_KEYWORD(4,
			"constant_keyword"), WILDCARD(5, "wildcard"), INTEGER(6,
					"integer"), LONG(7, "long"), DOUBLE(8, "double"), DATE(9, "date"), HISTOGRAM(10,
							"histogram"), TEXT(11, "text"), SEARCH_AS_YOU_TYPE(12,
									"search_as_you_type"), TOKEN_COUNT(13, "token_count"), COMPLETION(14,
											"completion"), GEO_POINT(15, "geo_point"), GEO_SHAPE(16, "geo_shape");

	private int _code;
	private String _estype;

	OsFieldType(int code, String estype) {
		_code = code;
		_estype = estype;
	}

	public String getEsType() {
		return _estype;
	}

	public int getCode() {
		return _code;
	}

	public static String[] getEsTypeValues() {
		// Names come out in declaration order, so index 0 holds "binary" and the last index holds
		// "geo_shape".
		String[] esTypes = new String[OsFieldType.values().length];
		int i = 0;
		for (OsFieldType fieldType : OsFieldType.values()) {
			esTypes[i++] = fieldType.getEsType();
		}
		return esTypes;
	}

	/**
	 * Linear, case-sensitive search: it returns null for a null argument or for a name no constant
	 * has.
	 */
	public static OsFieldType getFieldTypeByEsType(String esType) {
		if (esType == null) {
			return null;
		}
		for (OsFieldType fieldType : OsFieldType.values()) {
			if (fieldType.getEsType().equals(esType)) {
				return fieldType;
			}
		}
		return null;
	}
}
