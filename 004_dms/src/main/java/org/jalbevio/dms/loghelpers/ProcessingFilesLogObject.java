/*
 * Serializable holder for a file name, its folder and a processing file type string.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class ProcessingFilesLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fileName;
	public String fileFolder;

	public String processingFileType;

}
