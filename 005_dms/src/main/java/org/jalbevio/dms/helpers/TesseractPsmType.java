/*
 * Lists the fourteen page segmentation modes, codes 0 to 13, each paired with a description text,
 * and resolves a mode from an int code or from a constant name. Both lookups scan values() in
 * declaration order and return null when nothing matches, which callers must check before using
 * the result.
 */
package org.jalbevio.dms.helpers;

/**
 * Tesseract Page Segmentation Modes
 */
public enum TesseractPsmType
{
  /**
   * Codes are declared in ascending order and equal each constant's ordinal; code and constant
   * name carry the same number, e.g. _7 has code 7.
   */
  _0(0, "Orientation and script detection (OSD) only."), _1(1,
                                                            "Automatic page segmentation with OSD."), _2(2,
                                                                                                         "Automatic page segmentation, but no OSD, or OCR. (not implemented)"), _3(3,
                                                                                                                                                                                   "Fully automatic page segmentation, but no OSD. (Default)"), _4(4,
                                                                                                                                                                                                                                                   "Assume a single column of text of variable sizes."), _5(5,
                                                                                                                                                                                                                                                                                                            "Assume a single uniform block of vertically aligned text."), _6(6,
                                                                                                                                                                                                                                                                                                                                                                                             "Assume a single uniform block of text."), _7(7,
                                                                                                                                                                                                                                                                                                                                                                                                                                           "Treat the image as a single text line."), _8(8,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         "Treat the image as a single word."), _9(9,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   "Treat the image as a single word in a circle."), _10(10,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         "Treat the image as a single character."), _11(11,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                       "Sparse text. Find as much text as possible in no particular order."), _12(12,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "Sparse text with OSD."), _13(13,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    "Raw line. Treat the image as a single text line, bypassing hacks that are Tesseract-specific.");

  /**
   * Numeric value passed on by code lookup; unique across constants, so getTesseractPsmTypeByCode
   * has at most one match.
   */
  private final int _code;
  private final String _description;

  /**
   * Codes are supplied explicitly rather than taken from ordinal(), so reordering constants keeps
   * each code tied to its description.
   */
  private TesseractPsmType(int code, String description)
  {
    _code = code;
    _description = description;
  }

  public String getDescription()
  {
    return _description;
  }

  public int getCode()
  {
    return _code;
  }

  /**
   * Any code outside 0 to 13, such as -1 or 14, finds no constant and returns null.
   */
  public static TesseractPsmType getTesseractPsmTypeByCode(int code)
  {
    for (TesseractPsmType vt : TesseractPsmType.values())
    {
      if (vt.getCode() == code)
      {
        return vt;
      }
    }
    return null;
  }

  /**
   * Null or empty names return null before any scan.
   */
  public static TesseractPsmType getTesseractPsmTypeByName(String name)
  {
    if ((name == null) || name.isEmpty())
    {
      return null;
    }

    //
    // looking for a matching enum entry
    String temp = name.toLowerCase();
    // Names consist only of an underscore and digits, so lowercasing changes nothing here: "_13"
    // finds _13, while "13" or "psm13" return null.
    for (TesseractPsmType vt : TesseractPsmType.values())
    {
      if (temp.equals(vt.name().toLowerCase()))
      {
        return vt;
      }
    }
    return null;
  }
}
