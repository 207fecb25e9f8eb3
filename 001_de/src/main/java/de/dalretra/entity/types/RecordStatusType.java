package de.dalretra.entity.types;

/**
 * Definitionen fuer den Status<br>
 * NORMAL<br>
 * DUPLICATE<br>
 * CORRECTED<br>
 * DELETED<br>
 * ACTIVE<br>
 * MERGED<br>
 * TO_CORRECT<br>
 *
 */
public enum RecordStatusType 
{
    /**
     * Codes follow declaration order 0 to 6, so getCode() currently equals ordinal(). Reordering
     * constants changes ordinal() but not the code.
     */
    NORMAL      (0, "Normal"),
    DUPLICATE   (1, "Duplicate"),
    CORRECTED   (2, "Corrected"),
    DELETED     (3, "Deleted"),
    ACTIVE      (4, "Active"),
    MERGED      (5, "Merged"),
    TO_CORRECT  (6, "To Correct");
    
    private int _code;
    private String _description;
	
	/**
	 * Konstruktor - nie direkt verwenden! Verwende die Enums.
	 * @param code Integerrepraesentation des Types<br>
	 * @param description Textrepraesentation des Types<br>
	 */
	private RecordStatusType(int code, String description)
	{
	    _code = code;
	    _description = description;
	}
	
	/**
	 * Erhalte die Beschreibung (Description)
	 * @return Beschreibung
	 */
	public String getDescription()
	{
		return _description;
	}
	
	/**
	 * Erhalte den Code
	 * @return Code
	 */
	public int getCode()
	{
		return _code;
	}
}
