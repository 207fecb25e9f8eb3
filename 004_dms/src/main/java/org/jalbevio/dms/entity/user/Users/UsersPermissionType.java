/*
 * Declares a permission type enum that has no constants.
 */
package org.jalbevio.dms.entity.user.Users;

public enum UsersPermissionType {
	;
}
