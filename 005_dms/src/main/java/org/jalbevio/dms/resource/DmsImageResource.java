/*
 * Registers the document thumbnail resource. Each request gets a new DocumentFileResource over
 * this data folder, which serves the file with suffix "_thumb.png" as image/png.
 */
package org.jalbevio.dms.resource;

import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * The thumbnail (<docName>_thumb.png) of a document, mounted at /png/${params}.
 */
public class DmsImageResource extends ResourceReference {
	private static final long serialVersionUID = 1L;

	private final String dataFolder;

	public DmsImageResource(String name, String dataFolder) {
		super(DmsImageResource.class, name);
		this.dataFolder = dataFolder;
	}

	@Override
	public IResource getResource() {
		return new DocumentFileResource(dataFolder, "_thumb.png", "image/png");
	}
}
