/*
 * Shows a list of users as UserBoxPanel boxes inside a "content" container, with optional drag and
 * drop through the wicketdnd library. The ListView renders the same list object that setUsers and
 * setUser refill in place, so a refill shows on the next render. The set of selected users
 * outlives each render: populateItem marks boxes from it, and click callbacks add to it or remove
 * from it. Drags carry the dragged box's User, and drops hand that User to onUserDrop. The
 * onUserSelect and onUserDrop hooks are empty and meant to be overridden.
 */
package org.jalbevio.dms.components.userbox;

import de.dalretra.components.wicketdnd.DragSource;
import wicketdnd.DropTarget;
import wicketdnd.IEBackgroundImageCacheFix;
import wicketdnd.IECursorFix;
import wicketdnd.Location;
import wicketdnd.Operation;
import wicketdnd.Reject;
import wicketdnd.Transfer;
import wicketdnd.theme.WindowsTheme;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.user.Users.User;

public class UsersBoxPanel extends Panel {

	private static final long serialVersionUID = 1L;
	
	public static enum DnDType {
		NONE,
		DRAG,
		DROP,
		BOTH
	}

	private WebMarkupContainer _wmcContent;

	private WebMarkupContainer _wmcUsersBox;
	private ListView<User> _lvUsers;
	/**
	 * Selection kept across renders; clearSelection and setUsers replace this set rather than
	 * emptying it, so a set obtained earlier from getSelection no longer tracks the panel.
	 */
	private HashSet<User> _selection = new HashSet<User>();
	private List<User> userlist = new LinkedList<User>();
	private String _userClassName = "tbpuser";
	private String _usersBoxClassName = "userbox";

	/**
	 * Copied into each box at populate time; the constructor turns it off when no drag and drop is
	 * configured, so such a panel's boxes are not clickable.
	 */
	private boolean withEvent = true;

	@Override
	protected void onBeforeRender() {
		super.onBeforeRender();
	}

	public UsersBoxPanel(String id) {
		this(id, DnDType.NONE);
	}
	
	public UsersBoxPanel(String id, DnDType dndType) {
		super(id);
		_wmcContent = new WebMarkupContainer("content");
		_wmcContent.setOutputMarkupId(true);
		add(_wmcContent);
		// Must run before addDND, because the drag and drop behaviours attach to the content
		// container created just above.
		addUsers();
		if(dndType != DnDType.NONE) {
			addDND(dndType);
		} else {
			withEvent = false;
		}
	}

	private void addDND(DnDType dndType) {
		add(new IECursorFix());
		add(new IEBackgroundImageCacheFix());
		_wmcContent.add(new WindowsTheme());
		if(dndType == DnDType.BOTH || dndType == DnDType.DRAG) {
			addDNDDrag();
		}
		if(dndType == DnDType.BOTH || dndType == DnDType.DROP) {
			addDNDDrop();
		}
	}
	
	/**
	 * Drag Source
	 * Für das drag and drop werden Panels verschoben. Diese werden bei der aktuellen 
	 * Implementierung als html DIV ausgegeben.  .tbpuser
	 */
	private void addDNDDrag() {
		_wmcContent.add(new DragSource() {
			private static final long serialVersionUID = 1L;

			@Override
			public Set<Operation> getOperations() {
				// Any operation is allowed, and the single empty type is also what the drop target
				// accepts.
				return EnumSet.allOf(Operation.class);
			}

			@Override
			public String[] getTypes() {
				return new String[]{""};
			}

			@Override
			public void onAfterDrop(AjaxRequestTarget target, Transfer transfer) {
			}
			
			@Override
			public void onDragStart(AjaxRequestTarget target, String dragComponentID) {
				// Starting a drag drops every selection and repaints the content so the "active"
				// classes disappear.
				clearSelection();
				target.add(_wmcContent);
			}
			
			@Override
			public void onBeforeDrop(Component drag, Transfer transfer) throws Reject {
				// Only a UserBoxPanel can be dropped; anything else is rejected and no data
				// reaches a drop target.
				if(drag instanceof UserBoxPanel) {
					UserBoxPanel tbp = (UserBoxPanel)drag;
					transfer.setData(tbp.getUser());
				} else {
					throw new Reject();
				}
			}
		}.drag("." + _userClassName));
	}
	
	/**
	 * Drop Target
	 * Panels mit html DIV .userbox
	 */
	private void addDNDDrop() {
		_wmcContent.add(new DropTarget() {
			private static final long serialVersionUID = 1L;

			
			@Override
			public Set<Operation> getOperations() {
				return EnumSet.allOf(Operation.class);
			}

			@Override
			public String[] getTypes() {
				return new String[]{""};
			}

			@Override
			public void onDrop(AjaxRequestTarget target, Transfer transfer, Location location) throws Reject {
				// The data is the User placed by onBeforeDrop.
				onUserDrop((User)transfer.getData(), target);
			}
			
		}.dropCenter(".userbox"));
	}

	private void addUsers() {
		try {
			_wmcUsersBox = new WebMarkupContainer("usersbox");
			// The model is read at each render, so setUsersBoxClassName takes effect without
			// rebuilding the container.
			_wmcUsersBox.add(new AttributeModifier("class", new Model<String>() {
				private static final long serialVersionUID = 1L;

				@Override
				public String getObject() {
					return _usersBoxClassName;
				}
			}));
			_wmcUsersBox.setOutputMarkupId(true);
			add(_wmcUsersBox);

			_lvUsers = new ListView<User>("users", userlist) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void populateItem(ListItem<User> item) {
					UserBoxPanel tbp = new UserBoxPanel("user", item.getModelObject()) {
						private static final long serialVersionUID = 1L;

						@Override
						protected void onSelect(String event, boolean selection, AjaxRequestTarget target) {
							// Only clicks update the selection set; double clicks reach this
							// override but change nothing here.
							if(event.equals("click")) {
								if(isSelected()) {
									_selection.add(getUser());
								} else {
									_selection.remove(getUser());
								}
								target.add(_wmcContent);
								onUserSelect(getUser(), isSelected(), target);
							}
						};
					};
					tbp.setOutputMarkupId(true);
					tbp.setWithEvent(withEvent);
					tbp.setUserClassName(_userClassName);
					// Markup ids are derived from the content id and the row index. For example,
					// if the content id were "c5", row 2 would get "c5tbp2".
					tbp.setMarkupId(_wmcContent.getMarkupId() + "tbp" + item.getIndex());
					if(_selection.contains(item.getModelObject())) {
						tbp.setSelected(true);
					}
					item.add(tbp);
				}
			};
			_lvUsers.setOutputMarkupId(true);
			_wmcUsersBox.add(_lvUsers);
			_wmcContent.add(_wmcUsersBox);
		} catch(Exception e) {
			// Construction errors are not thrown; they are reported through the session's message
			// handler with code 1000 and severity "E".
			DmsException dmsException = new DmsException(1000, "E", this.getClass().getSimpleName(), "addUsers", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
	}

	private void clearAll() {
		_selection = new HashSet<User>();
		userlist.clear();
	}
	
	public List<User> getUsers() {
		return userlist;
	}

	public void setUsers(List<User> users) {
		clearAll();
		userlist.addAll(users);
	}
	
	public void setUser(User user) {
		clearAll();
		userlist.add(user);
	}

	public HashSet<User> getSelection() {
		return _selection;
	}
	
	public void selectAll() {
		for(User user : userlist) {
			_selection.add(user);
		}
	}
	
	public void clearSelection() {
		_selection = new HashSet<User>();
	}

	public void setUserClassName(String userClassName) {
		this._userClassName = userClassName;
	}

	public void setUsersBoxClassName(String usersBoxClassName) {
		this._usersBoxClassName = usersBoxClassName;
	}
	
	protected void onUserSelect(User user, boolean selection, AjaxRequestTarget target) {
		
	}

	protected void onUserDrop(User user, AjaxRequestTarget target) {
		
	}

}
