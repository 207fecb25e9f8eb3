/*
 * Serializable holder for a file name and an archive name.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class DocumentArchiverLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fileName;
	public String archiveName;
}
