/*
 * Tag kinds as status types; Tag flags each by its ordinal bit.
 */
package org.jalbevio.dms.entity.Tags;

import de.dalretra.entity.types.IStatusType;

public enum TagType implements IStatusType {

	DEFAULT, USER, FOLDER, REGEX, KI, USERGROUP;

}
