/*
 * Renders one main-menu link for an ApplicationPage model: a description label, an icon inserted
 * as raw markup and, for the inbox only, a badge with the current user's task count. A click on
 * LOGOUT invalidates the session and returns to HomePage. Any other click builds the target page
 * by reflection, preferring a constructor that takes the ApplicationPage, and reports failures
 * through the message handler. setActive needs an entry whose model held an ApplicationPage,
 * because only then is the link created.
 */
package org.jalbevio.dms.web.menu;

import java.lang.reflect.Constructor;

import org.apache.wicket.Page;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Tasks.TaskException;
import org.jalbevio.dms.entity.Tasks.TaskFilterClass;
import org.jalbevio.dms.entity.Tasks.TaskStatusType;
import org.jalbevio.dms.web.home.HomePage;

public class MenuEntry extends Panel {

	/**
	 * Passed as the source class name in DmsException reports.
	 */
	private static final String _className = "MenuEntry";

	private static final long serialVersionUID = 1L;

	private DmsWebApplicationPages.ApplicationPage _applicationPage;

	private Link<?> _navigationLink;

	private Label _navigationdescription;

	private Label _navigationbadge;

	private Label _navigationimage;

	private DmsWebSession _session = DmsWebSession.getSession();

	public MenuEntry(String id, IModel<?> model) {
		super(id, model);

		// Any other model object leaves the panel with no children.
		if (model.getObject() instanceof ApplicationPage) {
			_applicationPage = (ApplicationPage) model.getObject();

			this._navigationLink = new Link<Void>("navigationlink") {
				private static final long serialVersionUID = 1L;

				public void onClick() {
					if (_applicationPage == ApplicationPage.LOGOUT) {
						// Invalidating the session ends the login before HomePage is shown.
						DmsWebSession.getSession().invalidate();
						setResponsePage(HomePage.class);
					} else {
						navigationLinkClick(_applicationPage);
					}
				}
			};

			_navigationdescription = new Label("navigationdescription", _applicationPage.getDescription());
			_navigationLink.add(_navigationdescription);

			_navigationbadge = new Label("navigationbadge");
			_navigationLink.add(_navigationbadge);

			// The count is read once, at construction; a failed lookup counts as 0, which hides
			// the badge.
			if (_applicationPage == ApplicationPage.INBOX) {
				int numberOfTasks = 0;
				try {
					numberOfTasks = getNumberOfInboxTasks(_session.getCurrentUserId());
				} catch (Exception ex) {

				}
				if (numberOfTasks > 0) {
					_navigationbadge.setDefaultModel(Model.of("" + numberOfTasks));
				} else {
					_navigationbadge.setVisible(false);
				}
			} else {
				_navigationbadge.setVisible(false);
			}

			_navigationimage = new Label("navigationimage", _applicationPage.getImage());
			// The page's image string is rendered unescaped, so it may contain markup.
			_navigationimage.setEscapeModelStrings(false);
			_navigationimage.add(new AttributeAppender("class", "toolbar-icons"));

			_navigationLink.add(_navigationimage);
			add(_navigationLink);
		}

	}

	public void setActive() {
		_navigationLink.add(new AttributeAppender("class", "mainmenu_current"));
	}

	private void navigationLinkClick(final DmsWebApplicationPages.ApplicationPage applicationPage) {

		// A page with no web page class does nothing on click.
		if (applicationPage.getWebPageClass() != null) {
			try {
				Page p;

				// Prefer a constructor taking the application page, if the page class has one
				if (checkConstructor(applicationPage.getWebPageClass())) {
					Constructor<?> c1 = applicationPage.getWebPageClass()
							.getDeclaredConstructor(new Class[] { ApplicationPage.class });
					p = (Page) c1.newInstance(applicationPage);
				} else {
					// This fallback needs a public no-arg constructor, because getConstructor
					// returns only public ones.
					p = (Page) applicationPage.getWebPageClass().getConstructor().newInstance();
				}

				this.setResponsePage(p);
			} catch (Exception ex) {
				ex.printStackTrace();
				DmsException dmsException = new DmsException(1000, "E", _className,
						"navigationLinkClick", null, ex);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			}
		}

	}

	/**
	 * True when any declared constructor, of any visibility, takes exactly one parameter of type
	 * ApplicationPage.
	 */
	private boolean checkConstructor(Class<?> moduleClass) {
		for (Constructor<?> ctor : moduleClass.getDeclaredConstructors()) {
			if (ctor.getParameterCount() == 1) {
				if (ctor.getParameterTypes()[0] == ApplicationPage.class) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts the user's tasks through a filter with INBOX set true and VIEWED set false. The long
	 * count is narrowed to int, and a TaskException yields 0.
	 */
	private static int getNumberOfInboxTasks(int userId) {
		TaskFilterClass tfc = new TaskFilterClass();
		tfc.setIdUser(userId);
		tfc.setObjectStatusType(TaskStatusType.INBOX, true);
		tfc.setObjectStatusType(TaskStatusType.VIEWED, false);

		try {
			return (int) StaticLocators.getTasks().getNumberOfEntities(tfc);
		} catch (TaskException ex) {

		}
		return 0;
	}
}
