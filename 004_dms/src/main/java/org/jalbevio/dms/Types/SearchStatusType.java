/*
 * Search flags; Document stores each one by its ordinal as a bit index.
 */
package org.jalbevio.dms.Types;

import de.dalretra.entity.types.IStatusType;

public enum SearchStatusType  implements IStatusType
{
	SINGLEFIELD_SET, 	//1
	DMIN_SET,			//2
	DMAX_SET,			//4
	DFROM_SET,			//8
	DTO_SET,			//16
	TAG_SET;			//32
}
