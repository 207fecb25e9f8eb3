package org.jalbevio.dms.documents.pdf;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describes one file as folder + "/" + name + extension and remembers whether the folder and the
 * file existed at the last check.
 */
public class DocumentFile implements Serializable {

	/** Serial */
	private static final long serialVersionUID = 1L;

	/** Zeitstempel für die Archivierung */
	private Date 			dTimeStamp	= new Date();
	/** Zeitformat */
	private SimpleDateFormat sdf 		= new SimpleDateFormat("yyyyMMdd_HHmmss");
	/** Namen des Ordners in dem die Datei liegen soll */
	private String 			folderName;
	/** Namen des Dokumentes (ohne Erweiterung) */
	private String 			documentName;		
	/** Dokumenttyp als Extension des Namens (mit Punkt, z.B. .pdf) */
	private String 			documentExtension;
	/** gibt an, ob die Datei im File-System bereits existiert */
	private boolean			fileExists	= false;
	/** gibt an, ob der Ordner existiert */
	private boolean			folderExists= false;

	/**
	 * Constructor; Zeitstempel wird auf aktuelle Systemzeit gesetzt
	 * @param documentName String
	 * @param documentExtension String
	 * @param folderName String
	 */
	public DocumentFile(String documentName, String documentExtension, String folderName) {
		// The archive timestamp is fixed when the object is created, so all archived names from
		// one instance share the same suffix.
		this.documentName = documentName;
		this.documentExtension = documentExtension;
		this.folderName = folderName;
		// The exists flags are set only here and in reloadFiles; the setters for name, folder and
		// extension do not refresh them.
		reloadFiles();
	}
	
	
	/** Neuladen der Dateien */
	public void reloadFiles() {
		folderExists	= checkFileExists(folderName);
		// The extension is appended as is, so it needs its leading dot: "in", "scan", ".pdf"
		// checks "in/scan.pdf".
		fileExists 		= checkFileExists(folderName + "/" + documentName + documentExtension);
	}
	
	/**
	 * @return Date - the archiveTimeStamp
	 */
	public Date getArchiveTimeStamp() {
		return dTimeStamp;
	}
	
	/**
	 * @return String - the Archivetimestamp
	 */
	public String getArchiveTimeStampString() {
		// Pattern yyyyMMdd_HHmmss gives 8 date digits, an underscore and 6 time digits, 15
		// characters in all.
		return sdf.format(dTimeStamp);
	}




	/**
	 * @return String the folderName
	 */
	public String getFolderName() {
		return folderName;
	}


	/**
	 * @param folderName the folderName to set
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}


	/**
	 * @return String the documentName
	 */
	public String getDocumentName() {
		return documentName;
	}


	/**
	 * @param documentName the documentName to set
	 */
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}


	/**
	 * @return String the documentExtension
	 */
	public String getDocumentExtension() {
		return documentExtension;
	}


	/**
	 * @param documentExtension the documentExtension to set
	 */
	public void setDocumentExtension(String documentExtension) {
		this.documentExtension = documentExtension;
	}


	/**
	 * @return boolean - the fileExists
	 */
	public boolean isFileExists() {
		return fileExists;
	}


	/**
	 * @param fileExists the fileExists to set
	 */
	public void setFileExists(boolean fileExists) {
		this.fileExists = fileExists;
	}
	

	/**
	 * @return the folderExists
	 */
	public boolean isFolderExists() {
		return folderExists;
	}

	/**
	 * @param folderExists the folderExists to set
	 */
	public void setFolderExists(boolean folderExists) {
		this.folderExists = folderExists;
	}

	/**
	 * schreibt Name des Dokumentes (ohne Pfad), ggf. mit Zusatz für Archivierung
	 * @param archived boolean
	 * @return String Dateiname
	 */
	public String getDocName(boolean archived) {
		String rc = documentName;
		if (archived) 
			rc += "_" + sdf.format(dTimeStamp);
		
		return rc;
	}
	
	/**
	 * schreibt den vollständigen Namen (Ordner, Name, Erweiterung), ggf. mit Zusatz für Archivierung
	 * @param withExtension - boolean - mit Erweiterung?
	 * @param archived - boolean - in Archivform ausgeben?
	 * @return String
	 */
	public String getFileName(boolean withExtension, boolean archived) {
		// The stamp goes before the extension: with both flags true the result is "in/scan_" +
		// stamp + ".pdf".
		String rc = folderName + "/" + documentName;
		if (archived) 
			rc += "_" + sdf.format(dTimeStamp);
		if (withExtension)
			rc += documentExtension;
		
		return rc;
	}
	
	
	/**
	 * Prüfung, ob eine Datei sich im (vorgegebenen) Dateisystem befindet
	 * @param filePathName String
	 * @return boolean
	 */
	private static boolean checkFileExists(String filePathName) {
		try {
			// An invalid path string or a null folder name throws here and is reported as not
			// existing.
			Path fileTarget = Paths.get(filePathName);
			if (Files.exists(fileTarget)) 	{ return true; }
			else 							{ return false; }
		} 
		catch (Exception e) {
		}
		return false;
	}

	@Override
	public String toString() {
		return "DocumentFile [ documentExtension=" + documentExtension + ", folderName=" + folderName + ", documentName="
				+ documentName + ", fileExists=" + fileExists + ", folderExists=" + folderExists + "]";
	}
		
	

}
