/*
 * Cleans multi-line text, for example extracted page text. It splits the text on a line-separator
 * regex, trims each line, drops blank lines and lines that are only "|" or "-", and turns the
 * first "|" of a line into a space. Runs of dots and whitespace are then collapsed. The cleaned
 * lines come back joined into one string, as a list or as an array. Any exception inside the
 * guarded part yields null. Two small helpers join an array with a separator and make a name-based
 * UUID from a string.
 */
package org.jalbevio.dms.entity.Helpers;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class ModelProcessing {

	/**
	 * Regex matching both LF and CRLF line ends.
	 */
	public static final String DEFAULT_LINESEPARATOR_IN = "\\r?\\n";
	public static final String DEFAULT_LINESEPARATOR_OUT = " ";

	public static String getSplittedText(String textIn) {
		return getSplittedText(textIn, DEFAULT_LINESEPARATOR_IN, DEFAULT_LINESEPARATOR_OUT);
	}

	public static String getSplittedText(String textIn, String lineseparatorOut) {
		return getSplittedText(textIn, DEFAULT_LINESEPARATOR_IN, lineseparatorOut);
	}

	public static String getSplittedText(String textIn, String lineSeparatorIn, String lineseparatorOut) {
		try {
			
			StringBuilder sb = new StringBuilder();
	
			// lineSeparatorIn is a regex, not a literal, and split drops trailing empty strings. A
			// null textIn throws here and, being inside the try, returns null.
			String[] strArray = textIn.split(lineSeparatorIn);
			String temp;
			int x = 0;
			for (String element : strArray) {
				
				temp = element.trim();
				// skip empty lines and lines consisting only of "|" or "-"
				if (temp == null || temp.length() <= 0) continue;
				// matches needs the whole trimmed line to be the single character, so "||" or "--"
				// are kept.
				if (temp.matches("\\|")) continue;
				if (temp.matches("\\-")) continue;
				// Only the first pipe is replaced. "a | b | c" becomes "a   b | c", and the spaces
				// are collapsed later.
				temp = temp.replaceFirst("\\|", " ");
				// The output separator goes only between kept lines, and a null separator joins
				// them directly.
				if (x > 0)
					if (lineseparatorOut != null) 
						sb.append(lineseparatorOut);
				sb.append(temp);
				x++;
			}
			String result = sb.toString();
			// Collapsing runs of two or more dots and whitespace comes first, and single tabs are
			// replaced after. With a space separator, "a..", "b\tc" becomes "a. b c".
			result = result.replaceAll("\\.{2,}", ".");
			result = result.replaceAll("\\s{2,}", " ");
			result = result.replaceAll("\\t{1,}", " ");
			return result;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	public static List<String> getSplittedTextAsList(String textIn) {
		return getSplittedTextAsList(textIn, DEFAULT_LINESEPARATOR_IN);
	}
	
	public static List<String> getSplittedTextAsList(String textIn, String lineSeparatorIn) {
		// Unlike the string variant, split runs before the try, so a null textIn throws instead of
		// returning null.
		String[] strArray = textIn.split(lineSeparatorIn);
		String temp;
		List<String> lstOut = new LinkedList<String>();
		
		try {
			for (String element : strArray) {
				temp = element.trim();
				if (temp == null || temp.length() <= 0) continue;
				if (temp.matches("\\|")) continue;
				if (temp.matches("\\-")) continue;
				temp = temp.replaceFirst("\\|", " ");
				temp = temp.replaceAll("\\.{2,}", ".");
				temp = temp.replaceAll("\\s{2,}", " ");
				temp = temp.replaceAll("\\t{1,}", " ");
				// Trimmed again because replacing a leading pipe leaves a leading space, and lines
				// that end up empty are not added.
				temp = temp.trim();
				if (!temp.isEmpty()) lstOut.add(temp);
			}
			return lstOut;
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String[] getSplittedTextAsArray(String textIn) {
		return getSplittedTextAsArray(textIn, DEFAULT_LINESEPARATOR_IN);
	}
	
	public static String[] getSplittedTextAsArray(String textIn, String lineSeparatorIn) {
		String[] strArray = textIn.split(lineSeparatorIn);
		String temp;
		List<String> lstOut = new LinkedList<String>();
		
		try {
			for (String element : strArray) {
				temp = element.trim();
				if (temp == null || temp.length() <= 0) continue;
				if (temp.matches("\\|")) continue;
				if (temp.matches("\\-")) continue;
				temp = temp.replaceFirst("\\|", " ");
				temp = temp.replaceAll("\\.{2,}", ".");
				temp = temp.replaceAll("\\s{2,}", " ");
				temp = temp.replaceAll("\\t{1,}", " ");
				temp = temp.trim();
				if (!temp.isEmpty()) lstOut.add(temp);
			}
			return lstOut.toArray(new String[lstOut.size()]);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getStringFromArray(String[] textIn) {
		return getStringFromArray(textIn, " ");
	}

	/**
	 * An empty array gives "". A null array throws.
	 */
	public static String getStringFromArray(String[] textIn, String wordseparatorOut) {
		StringBuilder sb = new StringBuilder();
		for (int i=0 ; i<textIn.length ; i++) {
			if (i>0) sb.append(wordseparatorOut);
			sb.append(textIn[i]);
		}
		return sb.toString();
	}

	/**
	 * For the same string this gives the same UUID as EntityUUID. A null text throws.
	 */
	public static String getUUID(String text) {
    	String strUUID = null;
    	
		strUUID = text;
		UUID uuid = UUID.nameUUIDFromBytes(strUUID.getBytes());
		return uuid.toString();
    }
}
