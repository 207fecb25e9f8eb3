package org.jalbevio.dms.entity.Helpers;

/**
 * Closes statements, result sets, streams and PDF documents on the way out of a method. A null is
 * skipped, and an error while closing is ignored, so it never hides the exception that is already
 * on its way.
 */
public class ResourceHelpers {

	public static void closeQuietly(AutoCloseable... resources) {
		for (AutoCloseable resource : resources) {
			if (resource == null)
				continue;
			try {
				resource.close();
			} catch (Exception e) {
				// ignored, see above
			}
		}
	}
}
