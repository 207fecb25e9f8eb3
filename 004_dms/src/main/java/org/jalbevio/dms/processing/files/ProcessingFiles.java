/*
 * Collects the files tied to one processing run, keyed by their role, and builds each entry from
 * the file system. addProcessingFile applies the role's prefix and has buildProcessingFile build
 * the entry. For an existing file it reads size, dates, name and extension; for a missing one it
 * derives a name. The entry is then stored under its role, and getCompletePathFile joins a folder
 * with a stored file name. Each instance fixes one archive suffix at construction, so all archive
 * names it derives share the same timestamp.
 */
package org.jalbevio.dms.processing.files;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.loghelpers.ProcessingFilesLogObject;
import org.jalbevio.dms.processing.ProcessingHelpers;

public class ProcessingFiles implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * SimpleDateFormat is not thread-safe, so this shared static instance is only used inside a
	 * block synchronized on it.
	 */
	private static final SimpleDateFormat _sdfArchiveFileName = new SimpleDateFormat("yyyyMMdd_HHmmss");
	private static final String className = "ProcessingFiles";
	
	/**
	 * Holds at most one file per role, since a map key maps to a single value.
	 */
	private final ConcurrentHashMap<ProcessingFileType,ProcessingFile> hmProcessingFiles = new ConcurrentHashMap<ProcessingFileType,ProcessingFile>();
	private Date archiveDate;
	private String archiveExtension;
	
	private boolean uniqueType = true;
	
	
	/**
	 * The suffix is fixed here, once per instance, so every later archive name from
	 * buildProcessingFile reuses it.
	 */
	public ProcessingFiles () {				
		this.archiveDate = new Date();
		synchronized (_sdfArchiveFileName) {
			this.archiveExtension = _sdfArchiveFileName.format(this.archiveDate);
		}
	}
	
	public void addProcessingFile (final Path fileFolder,String fileName, final ProcessingFileType processingFileType) throws DmsException {
		
		try {	
			// A role with a prefix changes the name that is looked up, e.g. pdf_backup turns
			// scan.pdf into B_scan.pdf; roles with a null prefix keep the name as given.
			if (processingFileType.getPrefix() != null) {
				fileName = processingFileType.getPrefix()+ "_" + fileName;
			}
			final ProcessingFile importFile = this.buildProcessingFile(fileFolder, fileName, processingFileType);
			// Either branch leaves the newly built file as the only entry for its role.
			if (this.uniqueType) {
				if (hmProcessingFiles.containsKey(processingFileType)) {
					hmProcessingFiles.replace(processingFileType, importFile);
				}else {
					this.hmProcessingFiles.put(processingFileType, importFile);
				}
			}else {
				this.hmProcessingFiles.put(processingFileType, importFile);
			}			
		} catch (Exception e) {			
			
			// The folder, the name with any prefix already applied, and the role are attached to
			// the exception for logging.
			final ProcessingFilesLogObject pflo = new ProcessingFilesLogObject();
			pflo.fileFolder = fileFolder +"";
			pflo.fileName = fileName;
			pflo.processingFileType = processingFileType.toString();
			
			throw new DmsException (5, "E",className,"addProcessingFile", null,e,pflo);
			
		} 
	}
	public ProcessingFile buildProcessingFile(final Path fileFolder,final String fileName,final ProcessingFileType processingFileType) throws DmsException {
		
		try {
			
			Path fileIn = Paths.get(fileFolder+"/"+fileName);
			
			if (Files.exists(fileIn)) {
				final ProcessingFile importFile = new ProcessingFile();
				importFile.setFileName(fileIn.getFileName().toString());
				importFile.setFileSize(Files.size(fileIn));
				
				BasicFileAttributes attr = Files.readAttributes(fileIn, BasicFileAttributes.class);				
				
				importFile.setFileDate(new Date(attr.creationTime().toMillis()));
				importFile.setFileModificationDate(new Date(attr.lastModifiedTime().toMillis()));			
				importFile.setFileLastAccessDate(new Date(attr.lastAccessTime().toMillis()));
				importFile.setName(ProcessingHelpers.getDocName(importFile.getFileName()));
				importFile.setFileExtension(ProcessingHelpers.getDocExtension(importFile.getFileName()));
				importFile.setExist(Files.exists(fileIn));
				
				return importFile;
			}else {
				// A missing file gets no size, dates or extension, only a name and the existence
				// flag false, so callers can still form its target path.
				final ProcessingFile importFile = new ProcessingFile();
				
				// Archive roles append this instance's timestamp suffix and the role's extension,
				// e.g. the name scan becomes scan_yyyyMMdd_HHmmss.pdf for pdf_archive and
				// scan_yyyyMMdd_HHmmss_thumb.png for thumb_archive, with the pattern filled from
				// archiveDate.
				if (processingFileType == ProcessingFileType.pdf_archive) {
					importFile.setFileName(fileIn.getFileName() + "_"+archiveExtension+"."+processingFileType.getExtension());
				}else {
					if (processingFileType == ProcessingFileType.thumb_archive) {
						importFile.setFileName(fileIn.getFileName() + "_"+archiveExtension+"_thumb"+"."+processingFileType.getExtension());
					}else {
						importFile.setFileName(fileIn.getFileName().toString());	
					}					
				}										
				importFile.setName(ProcessingHelpers.getDocName(importFile.getFileName()));
				importFile.setExist(false);
				return importFile;
			}
			
		} catch (Exception e) {
			final ProcessingFilesLogObject pflo = new ProcessingFilesLogObject();
			pflo.fileFolder = fileFolder +"";
			pflo.fileName = fileName;
			
			throw new DmsException (6, "E",className,"buildProcessingFile", null,e,pflo);
		}		
	}
	
	/**
	 * Returns the live map, so changes made by callers affect this instance.
	 */
	public ConcurrentHashMap<ProcessingFileType,ProcessingFile> getProcessingFiles(){
		return this.hmProcessingFiles;
	}
	
	public ProcessingFile get (final ProcessingFileType processingFileType) {
		return this.hmProcessingFiles.get(processingFileType);
	}
	
	public Path getCompletePathFile (final Path filePath,final ProcessingFileType processingFileType) {
		// Throws NullPointerException when no file is stored for the role, because get then
		// returns null.
		return Paths.get(filePath+"/"+this.get(processingFileType).getFileName());
	}
	
	public Path getCompletePathFile (final String filePathName,final ProcessingFileType processingFileType) {
		return Paths.get(filePathName+"/"+this.get(processingFileType).getFileName());
	}
	
	public Path getCompletePathFile (final String filePathName,final ProcessingFile processingFile) {
		return Paths.get(filePathName+"/"+processingFile.getFileName());
	}
	public Path getCompletePathFile (final Path filePath,final ProcessingFile processingFile) {
		return Paths.get(filePath+"/"+processingFile.getFileName());
	}

	public boolean isUniqueType() {
		return uniqueType;
	}

	public void setUniqueType(boolean uniqueType) {
		this.uniqueType = uniqueType;
	}
	
}
