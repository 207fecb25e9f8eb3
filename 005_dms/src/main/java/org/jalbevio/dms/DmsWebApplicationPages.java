/*
 * Defines the fixed set of navigation pages of the web application, each pairing a numeric code, a
 * label, the access type it needs, the page class to open and an image string, and collects their
 * labels into a list. ARCHIVE, DELETED and DOCUMENTS all open DocumentsPage, while SPACER and
 * LOGOUT carry no page class, so code that opens pages from these entries must handle a null
 * class.
 */
package org.jalbevio.dms;

import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.web.administration.AdministrationPage;
import org.jalbevio.dms.web.config.ConfigPage;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.fragments.FragmentsPage;
import org.jalbevio.dms.web.home.HomePage;
import org.jalbevio.dms.web.inbox.InboxPage;
import org.jalbevio.dms.web.logs.normal.LogsPage;
import org.jalbevio.dms.web.modules.ModulesPage;
import org.jalbevio.dms.web.processes.ProcessesPage;
import org.jalbevio.dms.web.tags.TagsPage;

public class DmsWebApplicationPages {
	
	/**
	 * Constants keep declaration order, which values() returns, and the codes do not follow that
	 * order: FRAGMENTS with code 31 comes before SPACER with code 8.
	 */
	public enum ApplicationPage{
		HOME(0, "Home", UsersAccessType.USER, HomePage.class, "&#xe88a;"),
		INBOX(1, "Inbox", UsersAccessType.USER, InboxPage.class, "&#xe156;"),
		DOCUMENTS(2, "Dokumente", UsersAccessType.USER, DocumentsPage.class, "&#xe873;"),
		TAGS(4, "Tags", UsersAccessType.USER, TagsPage.class, "&#xf05b;"),
		ARCHIVE(5, "Archive", UsersAccessType.USER, DocumentsPage.class, "&#xe1a1;"),
		DELETED(6, "Deleted", UsersAccessType.USER, DocumentsPage.class, "&#xe872;"),
		FRAGMENTS(31, "Fragments", UsersAccessType.USER, FragmentsPage.class, "&#xf8ef;"),
		/**
		 * SPACER has no label, class or image, so every getter except getCode and getAccessType
		 * returns null for it.
		 */
		SPACER(8, null, UsersAccessType.USER, null, null),
		ADMINSTRATION(9, "Administration", UsersAccessType.ADMIN, AdministrationPage.class, "&#xf02e;"),		
		PROCESSES(10, "Processes", UsersAccessType.ADMIN, ProcessesPage.class, "&#xe7ef;"),
		LOGS(30, "Logfile", UsersAccessType.USER, LogsPage.class, "&#xf071;"),
		MODULES(31, "Modules", UsersAccessType.ADMIN, ModulesPage.class, "&#xe8f0;"),
		CONFIG(50, "Config", UsersAccessType.ADMIN, ConfigPage.class, "&#xe8b9;"),
		LOGOUT(99, "Logout", UsersAccessType.USER, null, "&#xe9ba;");
		
		
		private final int _code;
		/**
		 * _description is the only non-final field, and setDescription changes the label of the
		 * single shared enum constant for every caller in the JVM.
		 */
		private String _description;
		private final UsersAccessType _usersAccessType;
		private final Class<?> _class;
		private final String _image;
		
		
		private ApplicationPage(int code, String description, UsersAccessType accessType, Class<?> clazz, String image){
			_code = code;
			_description = description;
			_usersAccessType = accessType;
			_class = clazz;
			_image = image;
		}
		
		public String getDescription(){
			return _description;
		}
		
		public void setDescription(String description){
			_description = description;
		}
		
		public int getCode(){
			return _code;
		}
		
		public UsersAccessType getAccessType(){
			return _usersAccessType;
		}
		
		public Class<?> getWebPageClass(){
			return _class;
		}
		
		public String getImage(){
			return _image;
		}		
	}
	
	/**
	 * Returns one current label per constant in declaration order, fourteen entries from "Home" to
	 * "Logout", with null in SPACER's place. A new LinkedList is built on each call, so callers
	 * may change it without affecting others.
	 */
	public static List<String> getApplicationPages(){
		List<String> lstRC = new LinkedList<>();
		for (ApplicationPage applicationPage : ApplicationPage.values()) {
			lstRC.add(applicationPage.getDescription());
		}
		
		return lstRC;		
	}
}
