/*
 * Joins where-clause fragments from a document search filter with " AND ", in the order the
 * builder types are passed. The date fragment applies when either the from flag or the to flag is
 * set. If that fragment is null, the always-false " 1=0 " is added so the search matches nothing.
 * Single-field and tag fragments are added only when flagged and non-null. The result is null when
 * no types are given or nothing was added.
 */
package org.jalbevio.dms.helpers;

import java.io.Serializable;

import org.jalbevio.dms.Types.SearchStatusType;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;

public class SearchConditionBuilder  implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public static String buildCondition(DocumentOSFilterClass dsfc, SearchConditionBuilderType... builderTypes) {
		if (builderTypes == null || builderTypes.length == 0)
			return null;
		String condition = "";
		// x counts the fragments added so far, so " AND " goes only between fragments. Example:
		// DATE giving "d>1" and TAGS giving "t=2" produce "d>1 AND t=2".
		int x = 0;
		for (int i = 0; i<builderTypes.length; i++) {
			SearchConditionBuilderType builderType = builderTypes[i];
			switch (builderType) {
			case DATE:
				// check if selected and date to or from != null
				if (dsfc.getSearchStatusType(SearchStatusType.DFROM_SET) || 
						dsfc.getSearchStatusType(SearchStatusType.DTO_SET)) {
					if (dsfc.getDateSearchWhere() != null) {
						if (x > 0)
							condition += " AND ";
						condition += dsfc.getDateSearchWhere();
						x++;
					} else {
						if (x > 0)
							condition += " AND ";
						condition += " 1=0 ";
						x++;
					}
				}
				break;
			case SINGLEFIELD:
				// check if selected and single have values
				if (dsfc.getSearchStatusType(SearchStatusType.SINGLEFIELD_SET)) {
					if (dsfc.getSingelFieldSearchWhere() != null) {
						if (x > 0)
							condition += " AND ";
						condition += dsfc.getSingelFieldSearchWhere();
						x++;
					}
				}
				break;
			case TAGS:
				// check if selected and tags have values
				if (dsfc.getSearchStatusType(SearchStatusType.TAG_SET)) {
					if (dsfc.getTagsSearchWhere() != null) {
						if (x > 0)
							condition += " AND ";
						condition += dsfc.getTagsSearchWhere();
						x++;
					}
				}
				break;
			default:
				break;
			}
		}
		if (x > 0) {
			return condition;
		}
		return null;
	}
}
