/*
 * Holder for import path, input file and temp folder strings; unlike its sibling holders it is not
 * Serializable.
 */
package org.jalbevio.dms.loghelpers;

public class ImportProcessingLogObject {
	public String filePathImport;
	public String fileIn;

	public String tempFolderPath;
}
