/*
 * Serializable holder of public fields for input and output paths (PDF, TIFF, PNG), a DPI, a page
 * count, an overwrite flag and console text; the Integer and Boolean fields stay null until set.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class DocumentBuilderLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String pathFileIn;
	public String pathTiffFileOut;

	public Integer dpi;
	public Integer numberPages;

	public String originalPDF;
	public String outputPDF;
	public String tempPDF;
	public Boolean withOverwrite;
	public String pathPdfFileIn;
	public String pathPngFileOut;
	public String pathPdfFileOut;
	public String console;

}
