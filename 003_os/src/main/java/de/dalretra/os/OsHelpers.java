package de.dalretra.os;

import de.dalretra.os.fields.OsField;
import de.dalretra.os.fields.OsFieldType;

import java.nio.charset.Charset;

public class OsHelpers {

	/**
	 * Checks whether the field holds text-like content.
	 * 
	 * @param field
	 * @return true for keyword, search-as-you-type and text fields
	 */
	public static boolean converField(OsField field) {
		// The field must not be null.
		OsFieldType type = field.getType();

		if (type == OsFieldType.KEYWORD) {
			return true;
		} else if (type == OsFieldType.SEARCH_AS_YOU_TYPE) {
			return true;
		} else if (type == OsFieldType.TEXT) {
			return true;
		}
		return false;
	}

	public static String convertToUtf8(String input) {
		// Empty input gives null, not an empty string.
		if (input == null || input.isEmpty()) {
			return null;
		}

		byte[] inb = input.getBytes(Charset.forName("UTF-8"));
		// Decodes with the platform default charset, so the text is unchanged only when that
		// default is UTF-8.
		return new String(inb);
	}

	/**
	 * Replaces quotes with spaces, doubles backslashes and collapses whitespace.
	 * 
	 * @param input
	 * @return the cleaned string, or null for null or empty input
	 */
	public static String cleanAndBuildString(String input) {
		if (input == null || input.isEmpty()) {
			return null;
		}

		String rc = input;
		rc = rc.replaceAll("\"", " ");
		// Both the regex and the replacement need escaping, so each backslash becomes two: a\b
		// gives a\\b.
		rc = rc.replaceAll("\\\\", "\\\\\\\\");
		// Runs after the quote replacement, so spaces left by quotes collapse as well.
		rc = rc.replaceAll("\\s{1,}", " ");
		rc = rc.trim();

		return rc;
	}

}
