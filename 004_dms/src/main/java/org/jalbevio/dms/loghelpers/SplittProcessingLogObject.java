/*
 * Serializable holder for a single temporary folder path string, the same shape as
 * MergeProcessingLogObject.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class SplittProcessingLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String tempFolderPath;


}
