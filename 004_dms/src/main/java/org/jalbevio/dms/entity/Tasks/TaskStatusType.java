/*
 * Lists the task states with display labels; each constant's ordinal is the bit index Task and
 * TaskFilterClass use, so inserting or reordering constants shifts stored flags.
 */
package org.jalbevio.dms.entity.Tasks;

import de.dalretra.entity.types.IStatusType;

public enum TaskStatusType implements IStatusType {
	INBOX("Inbox"),
	COMMENT("Comment"),
	ACTIVE("Active"),
	DONE("Done"),
	VIEWED("Viewed"),
	;
	
	private String _description;
	
	private TaskStatusType(String description) {
		_description = description;
	}
	
	public String getDescription() {
		return _description;
	}
}
