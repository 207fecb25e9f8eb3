/*
 * Names the roles a processing file can take, each with an optional name prefix and extension,
 * where null means none; ProcessingFiles prefixes file names and builds archive names from them.
 */
package org.jalbevio.dms.processing.files;

public enum ProcessingFileType {	
	input(null, null),
	pdf(null, "pdf"),
	thumb(null,"png"),
	tiff(null,"tiff"),
	pdf_backup("B", null),
	thumb_backup("B", null),
	pdf_temp("T", null),
	input_source("I",null),
	thumb_archive(null, "png"),
	pdf_archive(null,"pdf");

	private String _extension;
	private String _prefix;

	ProcessingFileType(String prefix, String extension) {
		_extension = extension;
		_prefix = prefix;
	}

	public String getPrefix() {
		return _prefix;
	}

	public String getExtension() {
		return _extension;
	}
	
}
