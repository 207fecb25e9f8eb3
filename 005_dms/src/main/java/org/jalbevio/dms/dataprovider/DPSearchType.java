/*
 * Declares two constants, DB_DEFAULT and OS_MULTI, with no fields or behaviour.
 */
package org.jalbevio.dms.dataprovider;

public enum DPSearchType {
	DB_DEFAULT, OS_MULTI
}
