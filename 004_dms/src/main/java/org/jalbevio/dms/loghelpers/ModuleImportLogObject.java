/*
 * Serializable holder of public String fields for a JAR input, JAR name, JAR path, input file path
 * and class name.
 */
package org.jalbevio.dms.loghelpers;

import java.io.Serializable;

public class ModuleImportLogObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String jarFileIn;
	public String jarFile;
	public String pathToJar;
	public String pathFileIn;
	public String className;
}
