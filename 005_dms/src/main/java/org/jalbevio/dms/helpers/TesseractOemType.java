/*
 * Lists the four OCR engine modes with codes 0 to 3 and descriptions, and finds one by code or by
 * constant name. Both lookups scan values() in order and return null when nothing matches, so
 * callers must handle null.
 */
package org.jalbevio.dms.helpers;

/**
 * OCR Engine Types
 */
public enum TesseractOemType
{
  _0(0, "Legacy engine only."),
  _1(1, "Neural nets LSTM engine only."),
  _2(2, "Legacy + LSTM engines."),
  _3(3, "Default, based on what is available.");

  private final int _code;
  private final String _description;

  private TesseractOemType(int code, String description)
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

  public static TesseractOemType getTesseractOemTypeByCode(int code)
  {
    for (TesseractOemType vt : TesseractOemType.values())
    {
      if (vt.getCode() == code)
      {
        return vt;
      }
    }
    return null;
  }

  public static TesseractOemType getTesseractOemTypeByName(String name)
  {
    if ((name == null) || name.isEmpty())
    {
      return null;
    }

    //
    // looking for a matching enum entry
    String temp = name.toLowerCase();
    for (TesseractOemType vt : TesseractOemType.values())
    {
      // Constant names start with an underscore, so "_1" finds _1 but "1" returns null; numeric
      // input belongs in getTesseractOemTypeByCode.
      if (temp.equals(vt.name().toLowerCase()))
      {
        return vt;
      }
    }
    return null;
  }
}
