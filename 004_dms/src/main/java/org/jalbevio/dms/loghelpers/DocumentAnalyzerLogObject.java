/*
 * Serializable holder for a single input file path string.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class DocumentAnalyzerLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String pathFileIn;
}
