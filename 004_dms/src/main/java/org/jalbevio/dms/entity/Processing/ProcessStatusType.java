/*
 * Lifecycle states of a process run, with codes 0 to 3, each carrying a display text read through
 * getDesc; there is no lookup by code.
 */
package org.jalbevio.dms.entity.Processing;

public enum ProcessStatusType
{
    UNKNOWN(0, "Unbekannt"),

    START(1, "Started"),

    END(2, "End"),

    ERROR(3, "Error");

    private int _code = 0;
    private String _description;

    private ProcessStatusType(int code, String description)
    {
        _code = code;
        _description = description;
    }

    public String getDesc()
    {
        return _description;
    }

    public int getCode()
    {
        return _code;
    }

}
