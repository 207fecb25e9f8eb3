/*
 * Serializable holder for a single nullable Integer document id.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class DocumentRelationsLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer documentId;
}
