/*
 * Lists two OCR language entries, each with an int code and a description, and finds an entry by
 * code or by case-insensitive constant name. Both lookups return null when nothing matches.
 */
package org.jalbevio.dms.helpers;

/**
 * Tesseract Language Types
 */
public enum TesseractLanguageType
{
  deu(0, "German"),
  eng(1, "English");

  private final int _code;
  private final String _description;

  private TesseractLanguageType(int code, String description)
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

  public static TesseractLanguageType getLanguageTypeByCode(int code)
  {
    for (TesseractLanguageType vt : TesseractLanguageType.values())
    {
      if (vt.getCode() == code)
      {
        return vt;
      }
    }
    return null;
  }

  public static TesseractLanguageType getLanguageTypeByName(String name)
  {
    if ((name == null) || name.isEmpty())
    {
      return null;
    }

    //
    // looking for a matching enum entry
    String temp = name.toLowerCase();
    for (TesseractLanguageType vt : TesseractLanguageType.values())
    {
      // The comparison is against the constant name, not the description: "DEU" finds deu, while
      // "German" returns null.
      if (temp.equals(vt.name().toLowerCase()))
      {
        return vt;
      }
    }
    return null;
  }
}
