/*
 * Serializable holder of public, mutable String fields for import, temp-folder and PDF in/out
 * paths plus a relation type, with no behaviour.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class ChangeProcessingLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String filePathImport;
	public String fileIn;

	public String tempProcessFolder;
	public String tempFolderPath;

	public String pathPdfFileIn;
	public String pathPdfFileOut;

	public String relationType;

}
