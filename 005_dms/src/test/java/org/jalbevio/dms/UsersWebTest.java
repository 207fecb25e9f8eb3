/*
 * Works Administration > Benutzer on a single user, hans, across tests run in name order on one
 * app. The user is added and signs in, its password and access type are changed, it is locked and
 * unlocked, and then deleted. A user whose two passwords differ is not stored, and pasted lines
 * without a login create no user. After signsIn or a sign-in attempt, admin is always signed back
 * in, because the next step opens admin screens.
 */
package org.jalbevio.dms;

import static org.jalbevio.dms.AdminScreens.FORM;
import static org.jalbevio.dms.AdminScreens.PANEL;
import static org.junit.Assert.assertEquals;

import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.auth.SignInPage;
import org.jalbevio.dms.dataprovider.users.DPUsers;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.web.administration.AdministrationTabedPanel.TabContent;
import org.jalbevio.dms.web.home.HomePage;
import org.jalbevio.dms.web.users.UserPanel;
import org.jalbevio.dms.web.users.UsersPanelViewList;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Administration > Benutzer as an admin works it: a user added through UserPanel signs in; its
 * password and access type edited; locked (cannot sign in) and unlocked; deleted; two different
 * passwords are not stored. In name order on one app, on the same user.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UsersWebTest {
	private static WebTestEnvironment env;
	private static WicketTester tester;

	@BeforeClass
	public static void setUp() throws Exception {
		env = WebTestEnvironment.configured("dms_test_users");
		tester = env.tester;
	}

	/**
	 * Signs in on a fresh session and records whether HomePage appeared; any other page must be
	 * SignInPage, so an error page fails here. admin is signed in again before the result is
	 * returned.
	 */
	private static boolean signsIn(String user, String password) {
		env.signInAgain(user, password);
		boolean home = tester.getLastRenderedPage() instanceof HomePage;
		if (!home)
			tester.assertRenderedPage(SignInPage.class);
		env.signInAgain("admin", "admin");
		return home;
	}

	/** Ticks hans on the users list and confirms the toolbar action event. */
	private static void onHans(String event) {
		// The users tab is opened afresh for each action, so hans is looked up in a newly rendered
		// list; lock, unlock and Delete each need the confirm dialog's OK before they take effect.
		env.openTab(ApplicationPage.ADMINSTRATION, TabContent.USERS.getPos());
		PageParts.tick(tester, PageParts.row(tester, o -> o instanceof User && "hans".equals(((User) o).getBenutzerName())));
		env.clickToolbar(PANEL + ":toolbar", event);
		PageParts.confirm(tester, PANEL);
	}

	@Test
	public void a1_userAddedThroughUserPanelSignsIn() throws Exception {
		AdminScreens.addUser(env, "hans", "geheim1", UsersAccessType.USER);
		tester.assertComponent(PANEL, UsersPanelViewList.class);
		PageParts.row(tester, o -> o instanceof User && "hans".equals(((User) o).getBenutzerName()));
		// The stored password must start with 1300000:, so it is not the plain geheim1, and the
		// new user must not be locked.
		assertEquals(1, env.count("SELECT count(*) FROM dms_users WHERE benutzername = 'hans' AND benutzerpassword LIKE '1300000:%' AND NOT gesperrt"));
		assertEquals(true, signsIn("hans", "geheim1"));
	}

	@Test
	public void a2_passwordAndAccessTypeEdited() throws Exception {
		env.openTab(ApplicationPage.ADMINSTRATION, TabContent.USERS.getPos());
		// The first Link in hans's row opens UserPanel; clickLink takes its page-relative path.
		tester.clickLink(PageParts.find(tester, PageParts.row(tester, o -> o instanceof User && "hans".equals(((User) o).getBenutzerName())),
				Link.class, l -> true).getPageRelativePath());
		tester.assertComponent(PANEL, UserPanel.class);
		env.clickToolbar(FORM + ":toolbar", "Edit");
		FormTester form = tester.newFormTester(FORM, false);
		form.setValue("benutzerpassword", "neu2");
		form.setValue("benutzerpasswordcompare", "neu2");
		// The access type field takes the type's code as a string.
		form.setValue("accesstype", String.valueOf(UsersAccessType.ADMIN.getCode()));
		AdminScreens.ok(env);

		tester.assertComponent(PANEL, UsersPanelViewList.class);
		// Here count reads hans's accesstype value, not a number of rows, and compares it with
		// ADMIN's code.
		assertEquals(UsersAccessType.ADMIN.getCode(), env.count("SELECT accesstype FROM dms_users WHERE benutzername = 'hans'"));
		// After the edit the old password is refused and the new one is accepted.
		assertEquals(false, signsIn("hans", "geheim1"));
		assertEquals(true, signsIn("hans", "neu2"));
	}

	@Test
	public void a3_lockedUserCannotSignInUntilUnlocked() throws Exception {
		onHans("lock");
		tester.assertContains("Benutzer ist gesperrt");
		env.signInAgain("hans", "neu2");
		tester.assertRenderedPage(SignInPage.class);
		tester.assertContains("Der Benutzer ist gesperrt.");
		// admin signs in again because onHans opens an admin screen.
		env.signInAgain("admin", "admin");

		onHans("unlock");
		// Once unlocked, no user at all is locked, not only hans.
		assertEquals(0, env.count("SELECT count(*) FROM dms_users WHERE gesperrt"));
		assertEquals(true, signsIn("hans", "neu2"));
	}

	@Test
	public void a4_deletedUserCannotSignIn() throws Exception {
		onHans("Delete");
		assertEquals(0, env.count("SELECT count(*) FROM dms_users WHERE benutzername = 'hans'"));
		env.signInAgain("hans", "neu2");
		tester.assertContains("Unbekannter Benutzer.");
		env.signInAgain("admin", "admin");
	}

	@Test
	public void a5_differentPasswordsAreNotStored() throws Exception {
		// The two passwords differ, so Ok stays on UserPanel and no row for erika is written.
		FormTester form = AdminScreens.add(env, TabContent.USERS);
		form.setValue("benutzername", "erika");
		form.setValue("accesstype", String.valueOf(UsersAccessType.USER.getCode()));
		form.setValue("benutzerpassword", "eins");
		form.setValue("benutzerpasswordcompare", "zwei");
		form.setValue("benutzeremail", "erika@example.org");
		AdminScreens.ok(env);
		tester.assertComponent(PANEL, UserPanel.class);
		assertEquals(0, env.count("SELECT count(*) FROM dms_users WHERE benutzername = 'erika'"));
	}

	@Test
	public void a6_pastedLinesWithoutALoginAreSkipped() throws Exception {
		// pasteData is called on the data provider directly, not through the UI. Of the three
		// lines, anna;Verkauf, an empty line and ;Einkauf, only anna becomes a user; no user has
		// an empty name, and the third line does not create the group Einkauf.
		new DPUsers().pasteData("anna;Verkauf\n\n;Einkauf", "admin");
		assertEquals(1, env.count("SELECT count(*) FROM dms_users WHERE benutzername = 'anna'"));
		assertEquals(0, env.count("SELECT count(*) FROM dms_users WHERE coalesce(benutzername, '') = ''"));
		assertEquals(0, env.count("SELECT count(*) FROM dms_usergroups WHERE name = 'Einkauf'"));
	}
}
