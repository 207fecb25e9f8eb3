/*
 * Static helpers that look up a localized string through the application's localizer for a given
 * component, and return an empty string, or a null model, when the lookup throws.
 */
package org.jalbevio.dms.web.helpers;

import org.apache.wicket.Application;
import org.apache.wicket.Component;
import org.apache.wicket.model.Model;

public class ResourceText {
	
	public static String getText(String resourceKey, Component component) {
		try {
			return Application.get().getResourceSettings().getLocalizer().getString(resourceKey, component, null, null, null, "");
		} catch (Exception e) {
			return "";
		}
	}
	
	public static Model<String> getModelText(String resourceKey, Component component) {
		try {
			return new Model(Application.get().getResourceSettings().getLocalizer().getString(resourceKey, component, null, null, null, ""));
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String getText(String resourceKey, Component component, Object... data) {
		try {
			String temp = Application.get().getResourceSettings().getLocalizer().getString(resourceKey, component, null, null, null, "");
			String toReplace;
			// Placeholders are numbered from one: data[0] replaces every "T1" and data[1] every
			// "T2". For example, the text "T1 files" with data 3 gives "3 files".
			for (int i = 0; i < data.length; i++) {
				toReplace = "T" + (i+1);				
				temp = temp.replaceAll(toReplace, data[i].toString());
			}
			return temp;
		} catch (Exception e) {
			return "";
		}
	}
}
