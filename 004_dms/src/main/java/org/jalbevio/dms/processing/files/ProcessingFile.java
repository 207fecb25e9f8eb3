/*
 * Carries what is known about one file taking part in processing: its full file name, the name and
 * extension split from it, size, creation, modification and last-access dates, folder, whether it
 * was found on disk, and its processing role. ProcessingFiles.buildProcessingFile fills it through
 * the setters. For a missing file, only the file name, name and existence flag get values there,
 * so the dates stay null and the size stays zero.
 */
package org.jalbevio.dms.processing.files;

import java.io.Serializable;
import java.util.Date;

public class ProcessingFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String FileName;
	private String Name;
	private Date FileDate;
	private Date FileModificationDate;
	private Date FileLastAccessDate;
	private String FileExtension;
	private long FileSize;
	private String folder;

	/**
	 * Stays false until setExist is called, so a freshly created object reads as missing.
	 */
	private boolean isExist = false;

	/**
	 * Null until setProcssingFileType is called; buildProcessingFile does not set it.
	 */
	private ProcessingFileType procssingFileType = null;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public Date getFileDate() {
		return FileDate;
	}

	public void setFileDate(Date fileDate) {
		FileDate = fileDate;
	}

	public String getFileExtension() {
		return FileExtension;
	}

	public void setFileExtension(String fileExtension) {
		FileExtension = fileExtension;
	}

	public long getFileSize() {
		return FileSize;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public Date getFileModificationDate() {
		return FileModificationDate;
	}

	public void setFileModificationDate(Date fileModificationDate) {
		FileModificationDate = fileModificationDate;
	}

	public Date getFileLastAccessDate() {
		return FileLastAccessDate;
	}

	public void setFileLastAccessDate(Date fileLastAccessDate) {
		FileLastAccessDate = fileLastAccessDate;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	@Override
	public String toString() {

		// Every field is written out by name, including existence and folder, so the result can
		// serve as a single log line.
		return "ImportFile [FileName=" + FileName + ", Name=" + Name + ", FileDate=" + FileDate
				+ ", FileModificationDate=" + FileModificationDate + ", FileLastAccessDate=" + FileLastAccessDate
				+ ", FileExtension=" + FileExtension + ", FileSize=" + FileSize + ","+ "Exists="+this.isExist +","+ "Folder="+this.folder+"]";
	}

	public ProcessingFileType getProcssingFileType() {
		return procssingFileType;
	}

	public void setProcssingFileType(ProcessingFileType procssingFileType) {
		this.procssingFileType = procssingFileType;
	}

	public boolean isExist() {
		return isExist;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

}
