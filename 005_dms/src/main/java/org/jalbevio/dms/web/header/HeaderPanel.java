/*
 * Renders the header's two links, one to the signed-in user's password-change page and one that
 * logs out. Both links are labelled from the session and hidden when the application reports no
 * configuration. The session is read once into a field when the panel is built, and both click
 * handlers use that field.
 */
package org.jalbevio.dms.web.header;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.web.home.HomePage;
import org.jalbevio.dms.web.users.UserPanel;
import org.jalbevio.dms.web.users.UsersPage;

public class HeaderPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Captured during construction, so both handlers act on the session that built this page.
	 */
	final DmsWebSession _session = (DmsWebSession) DmsWebSession.get();

	public HeaderPanel(String id) {

		super(id);

		Link<?> labelLink = new Link<String>("userlink") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// Opens the users page in change_pw mode for the current user and passes this
				// page's reference so that page can return to it.
				UsersPage page = new UsersPage(getPage().getPageReference(), _session.getCurrentUserId(), UserPanel.UserPanelType.change_pw);
				setResponsePage(page);
			}

		};
		Label lbl = new Label("userlinkdescription", _session.getCurrentUser());
		labelLink.add(lbl);
		add(labelLink);

		if (DmsWebApplication.getApplication().isNoConfig()) {
			labelLink.setVisible(false);
		}

		Link<?> logoutLink = new Link<String>("logoutlink") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// As the menu's Logout: the session ends after this request and the home page
				// asks the fresh session to sign in.
				_session.invalidate();
				setResponsePage(HomePage.class);
			}

		};

		lbl = new Label("logoutlinkdescription", "Logout");
		logoutLink.add(lbl);
		add(logoutLink);

		if (DmsWebApplication.getApplication().isNoConfig()) {
			logoutLink.setVisible(false);
		}

	}
}
