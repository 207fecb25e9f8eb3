/*
 * Static string utilities with no shared state: lenient conversion of text to int or boolean with
 * a fallback, splitting a dotted key into group and name, wildcard stripping, two cleaning passes
 * that normalise quotes, punctuation and whitespace, HTML entity escaping and an in-place numeric
 * sort of string arrays. xcleanAndBuildString is the only method that chains others, running
 * replaceUmlaut and then Commons Lang stripAccents before its own replacements.
 */
package org.jalbevio.dms.helpers;

import org.apache.commons.lang3.StringUtils;

/**
 * Generic String Functions
 */
public class StringHelpers
{
  /**
   * Converts a String to an int, falling back to the default value.
   */
  public static int convertToInt(String strIn, int defaultValue)
  {
    if (strIn == null || strIn.length() == 0)
    {
      return defaultValue;
    }

    // Integer.valueOf neither trims nor accepts values outside int range, so " 5", "12a" or
    // "3000000000" throw; the empty catch then leaves iRet at defaultValue.
    int iRet = defaultValue;
    try
    {
      iRet = Integer.valueOf(strIn);
    }
    catch (Exception e)
    {
    }

    return iRet;
  }

  /**
   * Converts a String to a boolean, falling back to the default value.
   */
  public static boolean convertToBoolean(String strIn, boolean defaultValue)
  {
    if (strIn == null || strIn.length() == 0)
    {
      return defaultValue;
    }

    //
    // gemeinsamer Fall auf lowercase bringen (wird nur Kleinschreibung behandelt)!
    strIn = strIn.toLowerCase();

    // Only the exact words match after lowercasing: "TRUE" gives true, while "yes" or " true" fall
    // through to defaultValue.
    if (strIn.equals("true"))
    {
      return true;
    }
    else if (strIn.equals("false"))
    {
      return false;
    }

    return defaultValue;
  }

  /**
   * Returns the text after the first dot, so "a.b.c" gives "b.c"; with no dot indexOf is -1 and
   * substring(0) returns the whole key.
   */
  public static String getName(String key)
  {
    if (key == null || key.isEmpty())
    {
      return null;
    }
    return key.substring(key.indexOf(".") + 1);
  }

  /**
   * Returns the text before the first dot, so "a.b.c" gives "a"; with no dot indexOf is -1 and
   * substring throws StringIndexOutOfBoundsException.
   */
  public static String getGroup(String key)
  {
    if (key == null || key.isEmpty())
    {
      return null;
    }
    return key.substring(0, key.indexOf("."));
  }

  public static String stripWildcards(String input)
  {
    if (input == null)
    {
      return input;
    }
    // Every % and * is removed wherever it occurs, then only the ends are trimmed: "%ab c*" gives
    // "ab c".
    return input.replaceAll("[%\\*]", "").trim();
  }

  /**
   * input must not be null, since replaceAll is called on it directly.
   */
  public static String replaceUmlaut(String input)
  {
    String o_strResult = input.replaceAll("\ufffd", "ue").replaceAll("\ufffd", "oe").replaceAll("\ufffd", "ae").replaceAll("\ufffd",
                                                                                                           "ss");

    // These replacements only fire when the next character matches the lookahead class (lowercase
    // a-z, the listed characters or a space) and produce a pair with only the first letter
    // capitalised; occurrences not followed by such a character are left for the all-capital pass
    // below.
    o_strResult = o_strResult.replaceAll("\ufffd(?=[a-z\ufffd\ufffd\ufffd\ufffd ])", "Ue").replaceAll("\ufffd(?=[a-z\ufffd\ufffd\ufffd\ufffd ])", "Oe").replaceAll(
        "\ufffd(?=[a-z\ufffd\ufffd\ufffd\ufffd ])",
        "Ae");

    o_strResult = o_strResult.replaceAll("\ufffd", "UE").replaceAll("\ufffd", "OE").replaceAll("\ufffd", "AE");
    return o_strResult;
  }

  /**
   * Unlike xcleanAndBuildString, null or empty input yields null rather than the input.
   */
  public static String cleanAndBuildString(String input)
  {
    //
    // No or empty string, nothing to do
    if ((input == null) || input.isEmpty())
    {
      return null;
    }

    String rc = input;
    rc = rc.replaceAll("\"", " ");
    // The pattern matches one backslash and the replacement writes two literal backslashes, so a\b
    // becomes a\\b.
    rc = rc.replaceAll("\\\\", "\\\\\\\\");

    //
    // replacing all whitespaces with a single space
    rc = rc.replaceAll("\\s{1,}", " ");
    // Quotes were turned into spaces and runs collapsed first, so the input "x"  y becomes x y
    // with no spaces at the ends.
    rc = rc.trim();
    return rc;
  }

  /**
   * Null or empty input is returned unchanged; otherwise the listed punctuation becomes spaces
   * before collapsing and lowercasing, e.g. "Foo-Bar (v2.0)!" becomes "foo bar v2 0".
   */
  public static String xcleanAndBuildString(String input)
  {
    String rc = input;
    if ((rc != null) && !rc.isEmpty())
    {
      rc = replaceUmlaut(input);
      rc = StringUtils.stripAccents(rc); // Remove àâçéèêëîïôûù
      rc = rc.replaceAll("\"", " ");
      rc = rc.replaceAll("\\-", " ");
      rc = rc.replaceAll("\\+", " ");
      rc = rc.replaceAll("\\\\", " ");
      rc = rc.replaceAll("!", " ");
      rc = rc.replaceAll(">{1,}", " ");
      rc = rc.replaceAll("<{1,}", " ");
      rc = rc.replaceAll("\\({1,}", " ");
      rc = rc.replaceAll("\\){1,}", " ");
      rc = rc.replaceAll("&{1,}", " ");
      rc = rc.replaceAll("\\/{1,}", " ");
      rc = rc.replaceAll("\\;{1,}", " ");
      rc = rc.replaceAll("\\:{1,}", " ");
      rc = rc.replaceAll("\\,{1,}", " ");
      rc = rc.replaceAll("\\.{1,}", " ");
      rc = rc.replaceAll("\\\ufffd{1,}", " ");
      rc = rc.replaceAll("\\`{1,}", " ");
      rc = rc.replaceAll("\\'{1,}", " ");
      rc = rc.replaceAll("@{1,}", " ");
      rc = rc.replaceAll("\\s{1,}", " "); // replacing all whitespaces with a single space
      rc = rc.toLowerCase(); // converting all to lowercase
      rc = rc.trim(); // Removes whitespaces from Begin and End
    }
    return rc;
  }

  public static String encodeHTML(String strIn)
  {
    if (strIn == null)
    {
      return null;
    }

    // Text already carrying highlight span markup is returned as is, so that markup is not escaped
    // into visible tags.
    if (strIn.contains("<span class=\"high"))
    {
      // string contains highlight tags so don't conver any thing
      return strIn;
    }

    String rc = new String();
    rc = strIn;
    // Ampersands must be escaped first; escaping them later would turn the entities produced below
    // into "&amp;lt;" and similar.
    rc = rc.replaceAll("&", "&amp;");
    rc = rc.replaceAll("\"", "&quot;");
    rc = rc.replaceAll("'", "&apos;");

    rc = rc.replaceAll("\ufffd", "&auml;");
    rc = rc.replaceAll("\ufffd", "&Auml;");
    rc = rc.replaceAll("\ufffd", "&uuml;");
    rc = rc.replaceAll("\ufffd", "&Uuml;");
    rc = rc.replaceAll("\ufffd", "&ouml;");
    rc = rc.replaceAll("\ufffd", "&Ouml;");
    rc = rc.replaceAll("\ufffd", "&szlig;");

    // Example: "a<b & c" ends as "a&lt;b &amp; c".
    rc = rc.replaceAll("<", "&lt;");
    rc = rc.replaceAll(">", "&gt;");
    return rc;
  }

  /**
   * Sorts the first x entries of an array of numeric strings (insertion sort).
   */
  public static void sortNumericStringArray(String[] arr, int x)
  {
    int i, j, y;
    // Insertion sort over arr[0..x-1] by int value, e.g. {"10","9","2"} with x=3 becomes
    // {"2","9","10"}; x of 0 or 1 leaves the array untouched, a non-numeric entry throws
    // NumberFormatException, and x beyond the array length throws ArrayIndexOutOfBoundsException.
    for (i = 1; i < x; i++)
    {
      j = i;
      y = Integer.valueOf(arr[i]);
      while ((j > 0) && (Integer.valueOf(arr[j - 1]) > y))
      {
        arr[j] = arr[j - 1];
        j--;
      }
      // The value is written back from the parsed int, so an entry such as "007" taken from index
      // 1 or later is stored as "7".
      arr[j] = y + "";
    }
  }
}
