/*
 * Mode in which DocumentPanel opens one document: viewing or editing.
 */
package org.jalbevio.dms.web.documents;

public enum DocumentStateType {
	VIEW, EDIT
}
