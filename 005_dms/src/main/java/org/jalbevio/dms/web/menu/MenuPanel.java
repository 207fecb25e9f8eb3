/*
 * Builds the main menu as a repeating view of MenuEntry panels, one per ApplicationPage in enum
 * declaration order that the session's access type permits. The entry equal to the given page is
 * marked active.
 */
package org.jalbevio.dms.web.menu;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;

public class MenuPanel extends Panel {

	private ApplicationPage _acctPage = null;

	private static final long serialVersionUID = 1L;

	public MenuPanel(final String id) {
		// No page is passed, so no entry is marked active.
		this(id, null);
	}

	public MenuPanel(final String id, final DmsWebApplicationPages.ApplicationPage acctPage) {
		super(id);

		// Without a session the panel gets no listItems child.
		if (DmsWebSession.get() != null) {

			DmsWebSession session = DmsWebSession.getSession();

			UsersAccessType userAcessType = session.getUserAccessType();

			_acctPage = acctPage;

			RepeatingView listItems = new RepeatingView("listItems");
			for (ApplicationPage applicationPage : DmsWebApplicationPages.ApplicationPage.values()) {

				MenuEntry navigationEntry = null;

				boolean addPage = false;

				// USER sees only USER pages, and ADMIN sees ADMIN and USER pages. Any other access
				// type adds nothing.
				switch (userAcessType) {
				case USER:
					if (applicationPage.getAccessType() == UsersAccessType.USER) {
						addPage = true;
					}
					break;
				case ADMIN:
					if ((applicationPage.getAccessType() == UsersAccessType.ADMIN)
							|| (applicationPage.getAccessType() == UsersAccessType.USER)) {
						addPage = true;
					}
					break;
				}

				// In no-config mode only CONFIG can stay in the menu. INBOX is dropped in every
				// case, since it is never CONFIG either.
				if (DmsWebApplication.getApplication().isNoConfig() && applicationPage != ApplicationPage.CONFIG) {
					addPage = false;
				} else if (applicationPage == ApplicationPage.INBOX) {
					addPage = false;
				}

				if (addPage) {
					navigationEntry = new MenuEntry(listItems.newChildId(), Model.of(applicationPage));

					// With a null _acctPage, equals returns false, so no entry is highlighted.
					if (applicationPage.equals(_acctPage)) {
						navigationEntry.setActive();
					}
					if (navigationEntry != null) {
						listItems.add(navigationEntry);
					}
				}
			}

			add(listItems);

		}
	}

}
