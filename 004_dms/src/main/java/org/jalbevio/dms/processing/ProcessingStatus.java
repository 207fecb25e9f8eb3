/*
 * Enumerates processing steps and outcomes, each with a numeric code, an English description and
 * an optional German description. The code is the key for getProcessingStatusByCode, which scans
 * values() in declaration order. getDescription(String) picks the German text for language codes
 * beginning with "de" and the English text otherwise. Codes are unique but not contiguous:
 * document work, users, archiving and modules each sit in their own range, followed by the
 * lifecycle markers START, FINISH and ERROR.
 */
package org.jalbevio.dms.processing;

public enum ProcessingStatus {
    /**
     * UNKNOWN holds code 0, the default value of an int, so getProcessingStatusByCode(0) resolves
     * to this constant.
     */
    UNKNOWN                     (  0, "Unknown",                              "Unbekannt"),

    PROCESSING_NORMAL           (  1, "Processing normal File",               "Verarbeite normales Dokument"),
    GENERATE_BACKUP             (  2, "Genearte Backup File",                 "Erstelle Backup Datei"),
    FILE_HASH                   (  3, "Building File-Hash",                   "Erzeuge Datei-Hash"),
    CONTENT_HASH                (  4, "Building Content-Hash",                "Erstelle Inhalt-Hash"),
    OCR                         (  5, "OCR",                                  "Texterkennung (OCR)"),
    ANALYZE_PDF                 (  6, "Analyze PDF Document",                 "Analysiere PDF Dokument"),
    ANALYZE_BUILD_PDF           (  7, "Analyze and build PDF Document",       "Analysiere und erstelle PDF Dokument"),
    EXTRAKT_TEXT                (  8, "Extrakt Text from PDF Document",       "Extrahiere Text aus PDF-Dokument"),
    EXTRAKT_METADATA            (  9, "Extrakt Metadata",                     "Extrahiere Metadaten"),
    CALC_FILESIZE               ( 10, "Calculate Filesize",                   "Berechne Dateigröße"),
    ANALYZE                     ( 11, "Analyze Document(s)",                  "Analysiere Dokument(e)"),
    BUILD_PDF                   ( 12, "Build PDF",                            "Erstelle PDF"),
    BUILD_THUMB                 ( 13, "Build Thumbnail",                      "Erzeuge Thumbnail"),
    MOVE_DOCUMENT               ( 14, "Move Document",                        "Verschiebe Dokument"),
    UPDATE_DOCUMENT_ENTITIES    ( 15, "Update Document Entities",             "Aktualisiere Dokumenten Einträge"),
    ADD_TAGS                    ( 16, "Add Tag(s)",                           "Füge Tags hinzu"),
    CHANGE_RELATIONS            ( 17, "Change Relations",                     "Ändere Beziehungen"),
    DELETE_RELATIONS            ( 18, "Delete Relations",                     "Lösche Beziehungen"),
    DELETE_DOCUMENTS            ( 19, "Delete Documents",                     "Lösche Dokument(e)"),
    DELETE_FILE                 ( 20, "Delete File",                          "Lösche Datei"),
    ADD_RELATIONS               ( 21, "Add Relations",                        "Für Beziehungen hinzu"),
    /**
     * ADD_PDF has an empty but non-null German text, so getDescription("de") returns "" rather
     * than falling back to "Add PDF".
     */
    ADD_PDF                     ( 22, "Add PDF",                              ""),
    BUILD_TIFF			( 23, "Build Tiff",			      "Erzeuge TIFF"),
    PROCESS_OVERWRITE		( 24, "Processing overwrite",		      "Überschreiben"),
    PROCESS_ARCHIVE		( 25, "Processing archive",		      "Archivieren"),
    PROCESS_DELETE 		( 26, "Processing delete",		      "Löschen"),
    PROCESS_FULL_DELETE 	( 27, "Processing full delete",		      "Komplettes Löschen"),
    PROCESS_UNDELETE            ( 28, "Processing undelete",		      "Wiederherstellen"),
    PROCESS_UNARCHIVE           ( 29, "Processing unarchive",		      "Unarchive"),
    DELETE_FRAGMENTS		( 30, "Delete Fragments",		      "Lösche verbundene Fragmente"),
    /**
     * No constant uses code 31, so getProcessingStatusByCode(31) returns null.
     */
    SPLITT_SINGLE_DOCUMENT	( 32, "Splitt into single document",          "Splitten in ein Dokument"),
    SPLITT_MULTIPLE_DOCUMENTS	( 33, "Splitt into multiple documents",       "Splitten in einzelne Dokumente"),

    ADD_USERS                   ( 40, "Add User(s)",                          "Füge Benutzer hinzu"),
    ADD_USERGROUPS              ( 45, "Add Usergroup(s)",                     "Füge Benutzgruppen hinzu"),

    ZIP_INPUT_DOCUMENT          ( 49, "Archiving document",	      "Archive Dokument"),
    /**
     * ROLLBACK has a null German text, so a German request falls back to "Rollback".
     */
    ROLLBACK                    ( 50, "Rollback",                             null),

    ANALYZE_MODULE              ( 60, "Analyze Module",                       "Analysiere Modul"),
    ADD_MODULE                  ( 61, "Add Module",                           "Füge Modul hinzu"),
    DELETE_MODULE               ( 62, "Delete Module",                        "Lösche Modul"),
    APPLY_MODULE                ( 63, "Apply Module",                         "Modul anwenden"),
    PREPARE_MODULES             ( 64, "Prepare Modules",                      "Lade Module"),
    WRITE_FRAGMENTS		( 65, "Write Fragments",		      "Speichere Fragmente"),

    /**
     * START, FINISH and ERROR use codes 97 to 99, above every step code.
     */
    START                       ( 97, "Start Process",                        "Start Prozess"),
    FINISH                      ( 98, "End Processing",                       "Prozess Ende"),
    ERROR                       ( 99, "Error Processing",                     "Prozess Fehler");

    /**
     * These fields are set once in the constructor, never reassigned, and read only through the
     * getters.
     */
    private int _code;
    private String _description;
    private String _descriptionDE;

    private ProcessingStatus(int code, String description, String descriptionDE)
    {
        _code = code;
        _description = description;
        _descriptionDE = descriptionDE;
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
     * The language test ignores case and checks only a prefix, so "de", "DE" and "de-CH" all
     * select German, while "en", "fr" or null return English.
     */
    public String getDescription(String languageCode)
    {
	if (languageCode==null)
	    return _description;

	if (languageCode.toLowerCase().startsWith("de")==true)
	{
	    // A null German text falls through to English, but an empty one is returned as is.
	    if (_descriptionDE!=null)
		return _descriptionDE;
	}

	return _description;
    }

    /**
     * The loop scans values() in order, and since each code appears once, the first match is the
     * only one. Codes not listed, such as 31 or 100, return null, so callers must check the
     * result.
     */
    public static ProcessingStatus getProcessingStatusByCode(int code)
    {
	for (ProcessingStatus status : ProcessingStatus.values())
	{
	    if (status.getCode()==code)
		return status;
	}

	return null;
    }
}
