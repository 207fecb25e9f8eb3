/*
 * Registers the document PDF resource. Each request gets a new DocumentFileResource over this data
 * folder, which serves the document's ".pdf" file as application/pdf.
 */
package org.jalbevio.dms.resource;

import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * The PDF (<docName>.pdf) of a document, mounted at /pdf/${params}.
 */
public class DmsPdfResource extends ResourceReference {
	private static final long serialVersionUID = 1L;

	private final String dataFolder;

	public DmsPdfResource(String name, String dataFolder) {
		super(DmsPdfResource.class, name);
		this.dataFolder = dataFolder;
	}

	@Override
	public IResource getResource() {
		return new DocumentFileResource(dataFolder, ".pdf", "application/pdf");
	}
}
