package de.dalretra.entity.types;

/**
 * Matches Enum.ordinal(), so an enum can implement this without extra code.
 */
public interface IStatusType
{
    public int ordinal();

    /**
     * Same value as ordinal(); implementors need no extra code.
     */
    public default int getOrdinal()
    {
        return ordinal();
    }

}
