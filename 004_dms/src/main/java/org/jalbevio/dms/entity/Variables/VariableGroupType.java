/*
 * Lists the groups a variable can belong to, each with a numeric code for storage and a German
 * description. The codes are not contiguous, and two static lookups map a code or a name back to a
 * constant.
 */
package org.jalbevio.dms.entity.Variables;

public enum VariableGroupType {

  CONFIG(0, "Allgemeine Konfiguration"), FOLDERS(1, "Import Ordner"), FTP(2, "FTP Server"), IMPORT_PROCESS(3, "Import Prozess"), SFTP(7, "SFTP Server"), SMTP(8,
      "SMTP Server"), KI(10, "KI Prozess"), API(11, "API Prozess");

  private final int _code;
  private final String _description;

  private VariableGroupType(int code, String description) {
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
   * Linear search over all constants; a code without a constant, such as 4, returns null.
   */
  public static VariableGroupType getVariableGroupTypeByCode(int code) {
    for (VariableGroupType vt : VariableGroupType.values()) {
      if (vt.getCode() == code) {
        return vt;
      }
    }
    return null;
  }

  /**
   * Matches the constant name case-insensitively, so "sftp" yields SFTP; null, empty or unknown
   * names return null.
   */
  public static VariableGroupType getVariableGroupTypeByName(String name) {
    if (name == null || name.isEmpty())
      return null;
    String temp = name.toLowerCase();
    for (VariableGroupType vt : VariableGroupType.values()) {
      if (temp.equals(vt.name().toLowerCase())) {
        return vt;
      }
    }
    return null;
  }
}
