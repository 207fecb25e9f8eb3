package org.jalbevio.dms.helpers;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Fragments.FragmentFilterClass;

public class DmsDBHelpersFragment {

	private static final String _className = "DmsDBHelpersFragment";

	/**
	 * True when the document has at least one fragment in the tenant. A lookup failure is reported
	 * and gives false.
	 */
	public static boolean hasFragments(int documentId, int tennant) {
		try {
			FragmentFilterClass ffc = new FragmentFilterClass();
			ffc.setIdDocument(documentId);
			ffc.setIdTenant(tennant);
			return StaticLocators.getFragments().getNumberOfEntities(ffc) > 0;
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "hasFragments", null, null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
		return false;
	}
}
