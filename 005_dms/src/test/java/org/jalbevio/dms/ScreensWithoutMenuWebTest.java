/*
 * Checks the screens that no menu entry reaches: the locks, user groups and inbox pages open from
 * a bookmarkable URL naming their class, a user group is added, saved twice, listed and edited on
 * its own screen, and the user-group and processes panels render outside a menu page. All three
 * tests share the one configured app of this JVM on the database dms_test_screens, with admin
 * signed in. The group test leaves a group named Buchhaltung in that database.
 */
package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;

import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.components.select2.Select2;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.web.inbox.InboxPage;
import org.jalbevio.dms.web.inbox.InboxPanel;
import org.jalbevio.dms.web.locks.LocksPage;
import org.jalbevio.dms.web.locks.LocksPanelViewList;
import org.jalbevio.dms.web.processes.ProcessListPanel;
import org.jalbevio.dms.web.processes.ProcessesPanel;
import org.jalbevio.dms.web.usergroups.UserGroupPanel;
import org.jalbevio.dms.web.usergroups.UserGroupSelectorPanel;
import org.jalbevio.dms.web.usergroups.UserGroupsPage;
import org.jalbevio.dms.web.usergroups.UserGroupsPanelViewList;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens that have no menu entry: the pages open by their class in the URL (the only way to
 * reach them), the panels render on their own.
 */
public class ScreensWithoutMenuWebTest {
	private static WebTestEnvironment env;
	private static WicketTester tester;

	@BeforeClass
	public static void setUp() throws Exception {
		// configured builds the app only on its first call in this JVM and returns it afterwards;
		// a call with a different database name throws IllegalStateException.
		env = WebTestEnvironment.configured("dms_test_screens");
		tester = env.tester;
	}

	@Test
	public void pagesOpenByTheirClassInTheUrl() {
		// Wicket's bookmarkable URL is the page's fully qualified class name after
		// wicket/bookmarkable/, so each page opens without any menu link being clicked.
		tester.executeUrl("wicket/bookmarkable/" + LocksPage.class.getName());
		tester.assertRenderedPage(LocksPage.class);
		tester.assertComponent("contentComponent", LocksPanelViewList.class);

		tester.executeUrl("wicket/bookmarkable/" + UserGroupsPage.class.getName());
		tester.assertRenderedPage(UserGroupsPage.class);
		tester.assertComponent("contentComponent", UserGroupsPanelViewList.class);
		tester.assertContains("Benutzergruppe");

		tester.executeUrl("wicket/bookmarkable/" + InboxPage.class.getName());
		tester.assertRenderedPage(InboxPage.class);
		tester.assertComponent("contentComponent", InboxPanel.class);
		tester.assertContains("Inbox");
	}

	@Test
	public void userGroupAddedListedAndEditedFromItsScreen() throws Exception {
		tester.executeUrl("wicket/bookmarkable/" + UserGroupsPage.class.getName());
		// Add swaps the list for UserGroupPanel in the same contentComponent slot, so the form's
		// paths all start at contentComponent:dataform.
		env.clickToolbar("contentComponent:toolbar", "Add");
		tester.assertComponent("contentComponent", UserGroupPanel.class);
		tester.newFormTester("contentComponent:dataform", false).setValue("name", "Buchhaltung");
		env.clickToolbar("contentComponent:dataform:toolbar", "Save");
		tester.assertContains("Die Benutzergruppe wurde gespeichert.");
		// count returns the first column of the first row, so here it yields the new group's id
		// rather than a count; with no matching row, the JDBC read of that column fails and the
		// test errors.
		long id = env.count("SELECT id FROM dms_usergroups WHERE name = 'Buchhaltung'");
		// the log line names the group it was written for
		assertEquals(1, env.count("SELECT count(*) FROM dms_logs WHERE identity = " + id + " AND logtext1 = 'Benutzergruppe Buchhaltung angelegt.'"));
		// saved again without leaving the panel
		tester.newFormTester("contentComponent:dataform", false).setValue("beschreibung", "Belege");
		// A second Save in the same panel must update the row with that id instead of inserting a
		// new group, which the next assertion checks by id.
		env.clickToolbar("contentComponent:dataform:toolbar", "Save");
		assertEquals(1, env.count("SELECT count(*) FROM dms_usergroups WHERE id = " + id + " AND beschreibung = 'Belege'"));

		// Ok returns to the list, where the row is found by its UserGroup object rather than by a
		// repeater index.
		env.clickToolbar("contentComponent:dataform:toolbar", "Ok");
		tester.assertComponent("contentComponent", UserGroupsPanelViewList.class);
		Item<?> row = PageParts.row(tester, o -> o instanceof UserGroup && "Buchhaltung".equals(((UserGroup) o).getName()));
		// The first Link in the row opens the group's panel, and Edit is clicked before the
		// description is changed.
		tester.clickLink(PageParts.find(tester, row, Link.class, l -> true));
		env.clickToolbar("contentComponent:dataform:toolbar", "Edit");
		tester.newFormTester("contentComponent:dataform", false).setValue("beschreibung", "Rechnungen und Belege");
		env.clickToolbar("contentComponent:dataform:toolbar", "Save");
		tester.assertContains("Die Benutzergruppe wurde gespeichert.");
		assertEquals(1, env.count("SELECT count(*) FROM dms_usergroups WHERE id = " + id + " AND beschreibung = 'Rechnungen und Belege'"));
	}

	@Test
	public void panelsWithoutPageRender() {
		// UserGroupsPage built with null and -1 starts on UserGroupPanel for a new group instead
		// of on the list, as the two assertions show.
		tester.startPage(new UserGroupsPage(null, -1));
		tester.assertComponent("contentComponent", UserGroupPanel.class);
		tester.assertContains("Neue Benutzergruppe");

		// startComponentInPage places the panel in a test page, so the asserted paths begin with
		// the panel's own id.
		tester.startComponentInPage(new UserGroupSelectorPanel("usergroups"));
		tester.assertComponent("usergroups:form:usergroupsselector", Select2.class);

		tester.startComponentInPage(new ProcessesPanel("processes"));
		tester.assertComponent("processes:tasksLists", ProcessListPanel.class);
	}
}
