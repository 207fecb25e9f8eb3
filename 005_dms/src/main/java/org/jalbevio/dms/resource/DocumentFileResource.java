package org.jalbevio.dms.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.wicket.request.resource.AbstractResource;
import org.apache.wicket.request.resource.ContentDisposition;
import org.apache.wicket.util.time.Time;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.processing.ProcessingHelpers;

/**
 * Streams one file of a document from the data folder, <dataFolder>/<yyyyMMdd>/<docName><suffix>.
 * The document comes from the DmsCrypt token in the page parameter "params"; a token of another
 * session or a document the session may not see gives 404.
 */
class DocumentFileResource extends AbstractResource {
	private static final long serialVersionUID = 1L;

	private final String dataFolder;
	private final String suffix;
	private final String contentType;

	DocumentFileResource(String dataFolder, String suffix, String contentType) {
		this.dataFolder = dataFolder;
		this.suffix = suffix;
		this.contentType = contentType;
	}

	@Override
	protected ResourceResponse newResourceResponse(Attributes attributes) {
		ResourceResponse response = new ResourceResponse();
		File file = null;
		try {
			DmsWebSession session = DmsWebSession.getSession();
			int documentId = DmsCrypt.getDecodedResource(session, attributes.getParameters().get("params").toString(""));
			if (documentId != -1 && session.isDocumentAvailable(documentId)) {
				Document document = StaticLocators.getDocuments().getEntityById(documentId);
				if (document != null) {
					file = new File(ProcessingHelpers.getFilePathName(dataFolder, document, false) + suffix);
				}
			}
		} catch (Exception e) {
			file = null;
		}
		if (file == null || !file.isFile()) {
			response.setError(HttpServletResponse.SC_NOT_FOUND);
			return response;
		}
		final File documentFile = file;
		response.setContentType(contentType);
		response.setContentDisposition(ContentDisposition.INLINE);
		response.setFileName(documentFile.getName());
		response.setContentLength(documentFile.length());
		// The browser asks again each time; an unchanged file is answered with 304.
		response.disableCaching();
		response.setLastModified(Time.millis(documentFile.lastModified()));
		if (response.dataNeedsToBeWritten(attributes)) {
			response.setWriteCallback(new WriteCallback() {
				@Override
				public void writeData(Attributes attributes) throws IOException {
					try (InputStream in = new FileInputStream(documentFile)) {
						writeStream(attributes, in);
					}
				}
			});
		}
		return response;
	}
}
