/*
 * Lists the kinds of value a variable can hold, each with a numeric code for storage and a German
 * description, along with lookups by code and by name.
 */
package org.jalbevio.dms.entity.Variables;

public enum VariableType {

  UNKNOWN(0, "Unbekannt"), STRING(1, "Text"), NUMBER(2, "Nummerisch"), BOOLEAN(3, "Bool"), DATE(4, "Datum"), URL(5, "URL");

  private final int _code;
  private final String _description;

  private VariableType(int code, String description) {
    this._code = code;
    this._description = description;
  }

  public String getDescription() {
    return this._description;
  }

  public int getCode() {
    return this._code;
  }

  /**
   * Returns the constant with the given code, e.g. 3 gives BOOLEAN, or null when none matches.
   */
  public static VariableType getVariableTypeByCode(int code) {
    for (VariableType vt : VariableType.values()) {
      if (vt.getCode() == code) {
        return vt;
      }
    }
    return null;
  }

  /**
   * Compares lower-cased names, so "Date" finds DATE; null or empty input returns null at once.
   */
  public static VariableType getVariableTypeByName(String name) {
    if (name == null || name.isEmpty())
      return null;
    String temp = name.toLowerCase();
    for (VariableType vt : VariableType.values()) {
      if (temp.equals(vt.name().toLowerCase())) {
        return vt;
      }
    }
    return null;
  }
}
