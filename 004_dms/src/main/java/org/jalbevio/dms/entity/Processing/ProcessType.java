/*
 * Kinds of processing run, each with an integer code, an English description and a German one.
 * Document processes use codes 0 to 16, module processes use 30 and 31, and getProcessTypeByCode
 * maps a code back to its type by scanning the values in turn.
 */
package org.jalbevio.dms.entity.Processing;

public enum ProcessType
{

    // Ab hier Dokumentprozesse

    UNKNOWN(0, "Unknown", "Unbekannt"),

    OVERWRITE(1, "Document overwrite", "Dokument überschreiben"),

    VERSIONING(2, "Document archive", "Dokument Archivierung"),

    UNARCHIVE(3, "Document unarchive", "Dokument aus dem Archiv wiederherstellen"),

    DELETE(4, "Document delete", "Dokument löschen"),

    FULLDELETE(5, "Document fulldelete", "Dokument komplett löschen"),

    /**
     * Has the same two descriptions as RESTORE (13), so only the code tells them apart.
     */
    UNDELETE(6, "Document restore", "Dokument wiederherstellen"),

    MERGE(7, "Document merge", "Dokumente zusammenführen"),

    SPLITT(8, "Document splitt", "Dokument trennen"),

    IMPORT_WEB(9, "Document upload HTTP", "Dokument upload HTTP"),

    IMPORT_FTP(10, "Document upload FTP", "Dokument upload FTP"),

    IMPORT_SMTP(11, "Document upload SMTP", "Dokument upload SMTP"),

    IMPORT(12, "Document import", "Dokument importieren"),

    RESTORE(13, "Document restore", "Dokument wiederherstellen"),

    REPDF(14, "PDF Document with ORC reimport", "PDF Dokument mittels OCR erneut importieren"),

    IMPORT_SFTP(15, "Document upload SFTP", "Dokument upload SFTP"),

    IMPORT_FOLDER(16, "Document upload Folder", "Dokument upload mittles Verzeichnis"),

    // Ab hier Moduleingangsprozesse

    IMPORT_MODULE(30, "Module upload", "Modul upload"),

    // und hier die ausführungsprozesse
    APPLY_MODULE(31, "Applying Module(s)", "Run Modul");


    private int _code = 0;
    private String _description;
    private String _descriptionDE;

    private ProcessType(int code, String description, String descriptionDE)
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

    public String getDescription(String languageCode)
    {
        // A null language falls back to English. Any other code that starts with "de" in any
        // letter case, such as "DE" or "de-AT", selects German when it is present, and "en" gets
        // English.
        if (languageCode == null) return _description;
        if (languageCode.toLowerCase().startsWith("de") && _descriptionDE != null)
            return _descriptionDE;

        return _description;
    }

    // Sucht den Typ zum Code, null wenn keiner passt
    public static ProcessType getProcessTypeByCode(int code)
    {
        // Returns null for codes in the gap from 17 to 29 or above 31, for example 20.
        for (ProcessType vt : ProcessType.values())
            if (vt.getCode() == code)
                return vt;

        return null;
    }

}
