/*
 * Serializable holder for input and output file path strings, a PDF input and TIFF output path,
 * and a nullable Integer DPI and page count.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class PdfHelpersLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fileNameWithPath;
	public String filePathName;
	public String filePathNameOut;

	public String pdfInputWithPath;
	public String tiffOutputWithPath;

	public Integer dpi;

	public Integer numberPages;
}
