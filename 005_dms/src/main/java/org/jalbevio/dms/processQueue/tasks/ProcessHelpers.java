package org.jalbevio.dms.processQueue.tasks;

import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.processQueue.ProcessBridge;

/**
 * Helpers shared by the process tasks and the document views.
 */
public class ProcessHelpers {

	/**
	 * Reports the processing status and the document it concerns to the bridge. The title is
	 * escaped, because the processing modal shows the message as markup.
	 */
	public static void setBridgeStatusMessage(ProcessBridge bridge, String status, String documentTitle) {
		bridge.setStatus(status);
		bridge.setMessage(documentTitle == null ? null : Strings.escapeMarkup(documentTitle).toString());
	}

	/**
	 * The document's title, or its document name when it has no title; "" for no document.
	 */
	public static String getDocumentTitle(Document document) {
		if (document == null) {
			return "";
		}
		if (document.getTitle() != null && !document.getTitle().isEmpty()) {
			return document.getTitle();
		}
		return document.getDocName();
	}
}
