/*
 * Serializable value holder pairing a relation type string with two nullable Integer relation ids.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class DeleteProcessingLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String relationType;
	public Integer idRelation1;
	public Integer idRelation2;

}
