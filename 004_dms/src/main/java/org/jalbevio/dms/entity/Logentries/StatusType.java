/*
 * Fixed status levels, each pairing an integer code from 0 to 3 with a display text;
 * getStatusTypeByCode scans all values in turn, so code 3 yields WARN and an unlisted code such as
 * 7 yields null.
 */
package org.jalbevio.dms.entity.Logentries;

public enum StatusType
{
    UNKNOWN(0, "Unbekannt"),

    ERROR(1, "Error"),

    INFO(2, "Info"),

    WARN(3, "Warning");

    private int _code = 0;
    private String _description;

    private StatusType(int code, String description)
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

    // Sucht den Typ zum Code, null wenn keiner passt
    public static StatusType getStatusTypeByCode(int code)
    {
        for (StatusType vt : StatusType.values())
            if (vt.getCode() == code)
                return vt;

        return null;
    }
}
