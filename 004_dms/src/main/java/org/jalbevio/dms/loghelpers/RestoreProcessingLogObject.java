/*
 * Serializable holder for import path, input file, temp folder and temp process folder strings,
 * with no behaviour.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class RestoreProcessingLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String filePathImport;
	public String fileIn;

	public String tempFolderPath;
	public String tempProcessFolder;

}
