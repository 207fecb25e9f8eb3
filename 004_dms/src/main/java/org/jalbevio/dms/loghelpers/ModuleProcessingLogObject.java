/*
 * Serializable holder for a single nullable Integer module id.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class ModuleProcessingLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer moduleId;

}
