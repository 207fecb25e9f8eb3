/*
 * Kinds of document list; getViewType derives one from the menu page, and list panels receive it.
 */
package org.jalbevio.dms.web.documents;

public enum DocumentsListViewType {
	NORMAL, DELETED, ARCHIVED, INBOX
}
