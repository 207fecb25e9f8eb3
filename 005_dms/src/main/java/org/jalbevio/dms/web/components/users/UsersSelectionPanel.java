/*
 * Lists users in a draggable user box with a toolbar, and passes the selected users to the onAdd,
 * onReplace and onDelete hooks, which are empty here and are meant to be overridden. On every
 * render the list is reloaded and filtered by the session's access type: admin sessions see ADMIN
 * and USER accounts, and other sessions see only USER accounts. Both selection changes in the box
 * and toolbar clicks end in setButtonsActive, which enables the add, replace and remove buttons
 * only while a user is selected. The create-user button is added only for admin sessions and opens
 * a UsersPage.
 */
package org.jalbevio.dms.web.components.users;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.userbox.UsersBoxPanel;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UserException;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.users.UsersPage;

public class UsersSelectionPanel extends Panel {
	/**
	 * Class name passed to DmsException when loading users fails.
	 */
	private static final String _className = "UsersSelectionPanel";
	private static final long serialVersionUID = 1L;
	private static final String toolbarCSS = "usersPanelToolbar";

	/**
	 * Captured at construction; its access type decides both the user filter and whether the
	 * create-user button is added.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	private UsersBoxPanel _usbp;

	private Toolbar _toolBar;
	private ToolbarButton _btnAll;
	private ToolbarButton _btnNone;
	/**
	 * The three buttons that act on the current selection; only these are toggled by
	 * setButtonsActive.
	 */
	private ToolbarButton _btnRemoveUsers;
	private ToolbarButton _btnAddUsersToDocument;
	private ToolbarButton _btnReplaceUsers;

	/**
	 * Construct.
	 * 
	 * @param id
	 *            See Component
	 */
	public UsersSelectionPanel(final String id)
	{
		super(id);

		addComponents();

		// Must follow addComponents, because the buttons it disables are created there; a null
		// target changes only the enabled flags.
		setButtonsActive(null, false);

	}

	/**
	 * Add the component
	 */
	private void addComponents() {

		// Box in DRAG mode; each select or deselect re-checks whether the selection buttons should
		// be enabled.
		_usbp = new UsersBoxPanel("users", UsersBoxPanel.DnDType.DRAG) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUserSelect(User user, boolean selection, AjaxRequestTarget target) {
				super.onUserSelect(user, selection, target);
				// Read after the superclass handling of the click; deselecting the last selected
				// user gives size 0 and disables the buttons in the same response.
				if (_usbp.getSelection().size() > 0)
					setButtonsActive(target, true);
				else
					setButtonsActive(target, false);
			}
		};
		// Needed so processEvent can re-render the box through target.add.
		_usbp.setOutputMarkupId(true);
		add(_usbp);

		addToolBar();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.wicket.Component#onBeforeRender()
	 */
	@Override
	protected void onBeforeRender()
	{
		// Reloads and re-filters the users before each full render, which also disables the
		// selection buttons every time.
		refreshUserList();

		super.onBeforeRender();
	}

	/**
	 * Reload the users into the user box; admins are only listed for admin
	 * sessions, plain users always
	 */
	public void refreshUserList() {
		// Filtered copy of the loaded list; only this copy is handed to the box.
		final List<User> userlist = new LinkedList<User>();
		try {
			// Both paging arguments are -1 and the result is sorted by the benutzername column.
			final List<User> tempUserlist = StaticLocators.getUsers().getEntities(-1, -1, " order by benutzername ",
					null);

			// Worked case: the loaded users have access types ADMIN, USER and some third type. An
			// admin session keeps the first two, and a non-admin session keeps only the USER one;
			// a type other than ADMIN or USER is never listed.
			for (int i = 0; i < tempUserlist.size(); i++) {
				if (_session.getUserAccessType() == UsersAccessType.ADMIN
						&& tempUserlist.get(i).getAccessType() == UsersAccessType.ADMIN)
					userlist.add(tempUserlist.get(i));
				else if (tempUserlist.get(i).getAccessType() == UsersAccessType.USER)
					userlist.add(tempUserlist.get(i));
			}
			// Reached only on success; a failed load skips this, so the box keeps its previous
			// users.
			_usbp.setUsers(userlist);
		} catch (UserException e) {
			// The error goes to the message handler with code 1000 and "E", tagged with this class
			// name and method.
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshUserList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
		// Runs whether or not the load succeeded.
		setButtonsActive(null, false);
	}

	/**
	 * add the toolbar to the panel
	 */
	private void addToolBar() {

		// Each button click arrives as an event name, which is forwarded unchanged to
		// processEvent.
		_toolBar = new Toolbar("toolbar") {

			private static final long serialVersionUID = 1L;

			protected void OnButtonClick(String event, final AjaxRequestTarget target) {
				processEvent(event, target);
			}
		};

		// For USER_DEFINED buttons, the event name must match a string that processEvent checks,
		// or a click only re-renders the box.
		_btnAddUsersToDocument = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		_btnAddUsersToDocument.setUtf8Code("xe39d");
		_btnAddUsersToDocument.setEventName("AddUsers");
		_btnAddUsersToDocument.setAlternate(ResourceText.getText("btnAddUsersToDocument", this));
		_btnAddUsersToDocument.setCssClass(toolbarCSS);
		_toolBar.add(_btnAddUsersToDocument);

		_btnAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btnAll.setAlternate(ResourceText.getText("btnAll", this));
		_toolBar.add(_btnAll);

		_btnNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btnNone.setAlternate(ResourceText.getText("btnNone", this));
		_toolBar.add(_btnNone);

		// Built for every session but added only for admin sessions, so other sessions never get
		// this button; setButtonsActive never disables it.
		ToolbarButton btnAddUser = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		btnAddUser.setUtf8Code("xe7fd");
		btnAddUser.setEventName("AddUser");
		btnAddUser.setAlternate(ResourceText.getText("btnAddUser", this));
		btnAddUser.setCssClass(toolbarCSS);
		if (_session.getUserAccessType() == UsersAccessType.ADMIN)
			_toolBar.add(btnAddUser);

		_btnReplaceUsers = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		_btnReplaceUsers.setUtf8Code("xf232");
		_btnReplaceUsers.setEventName("ReplaceUsers");
		_btnReplaceUsers.setAlternate(ResourceText.getText("btnReplaceUsers", this));
		_btnReplaceUsers.setCssClass(toolbarCSS);
		_toolBar.add(_btnReplaceUsers);

		_btnRemoveUsers = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		_btnRemoveUsers.setUtf8Code("xe14a");
		_btnRemoveUsers.setEventName("RemoveUsers");
		_btnRemoveUsers.setAlternate(ResourceText.getText("btnRemoveUsers", this));
		_btnRemoveUsers.setCssClass(toolbarCSS);
		_toolBar.add(_btnRemoveUsers);

		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}

	/**
	 * process the button press event
	 */
	private void processEvent(String event, AjaxRequestTarget target) {

		// An event name that matches no branch only re-renders the box.
		if (event.equals("All")) {
			_usbp.selectAll();
			// selectAll on an empty filtered list still gives size 0, so the buttons stay
			// disabled.
			if (_usbp.getSelection().size() > 0)
				setButtonsActive(target, true);
			else
				setButtonsActive(target, false);

		} else if (event.equals("None")) {
			_usbp.clearSelection();
			setButtonsActive(target, false);
		} else if (event.equals("AddUsers")) {
			// The hook runs before clearSelection and so sees the current selection; afterwards
			// nothing is selected and the buttons are disabled.
			onAdd(target, _usbp.getSelection());
			_usbp.clearSelection();
			setButtonsActive(target, false);
		} else if (event.equals("ReplaceUsers")) {
			onReplace(target, _usbp.getSelection());
			_usbp.clearSelection();
			setButtonsActive(target, false);
		} else if (event.equals("RemoveUsers")) {
			onDelete(target, _usbp.getSelection());
			_usbp.clearSelection();
			setButtonsActive(target, false);
		} else if (event.equals("AddUser")) {
			// Opens a UsersPage with a reference back to the current page and -1, replacing the
			// response.
			UsersPage page = new UsersPage(getPage().getPageReference(), -1);
			setResponsePage(page);
		}
		// Runs for every event, including AddUser after the response page has been replaced.
		target.add(_usbp);
	}

	/**
	 * Set the buttons active
	 */
	private void setButtonsActive(final AjaxRequestTarget target, final boolean active) {
		// Flags change on the server side; with a target, the three buttons are also re-rendered
		// in the browser.
		_btnRemoveUsers.setEnabled(active);
		_btnAddUsersToDocument.setEnabled(active);
		_btnReplaceUsers.setEnabled(active);
		if (target != null) {
			target.add(_btnRemoveUsers);
			target.add(_btnAddUsersToDocument);
			target.add(_btnReplaceUsers);
		}
	}

	/**
	 * Overload this function to process selected users for adding
	 * 
	 * @param target
	 */
	protected void onAdd(final AjaxRequestTarget target, HashSet<User> userlist) {

	}

	/**
	 * Overload this function to process selected users for replacement
	 * 
	 * @param target
	 */
	protected void onReplace(final AjaxRequestTarget target, HashSet<User> userlist) {

	}

	/**
	 * Overload this function to process selected users for deletion
	 * 
	 * @param target
	 */
	protected void onDelete(final AjaxRequestTarget target, HashSet<User> userlist) {

	}
}
