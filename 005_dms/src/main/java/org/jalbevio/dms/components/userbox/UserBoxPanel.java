/*
 * Renders one user as an Ajax-clickable div that shows the user's name and toggles an "active" CSS
 * class when selected. onBeforeRender rebuilds the name label on every render and attaches the
 * click and double-click behaviours. onComponentTag rewrites the host tag from the current
 * selection and class-name state. Subclasses override onSelect to learn about clicks; the
 * selection flag itself is flipped here before that hook runs.
 */
package org.jalbevio.dms.components.userbox;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.util.value.IValueMap;
import org.jalbevio.dms.entity.user.Users.User;

public class UserBoxPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * The user is fixed at construction; it supplies the label text, the title tooltip and the
	 * value returned by getUser.
	 */
	private final User _user;

	/**
	 * Selection flag read by onComponentTag, so a change shows only after the component is
	 * rendered again.
	 */
	private boolean _selected;

	private boolean _withEvent = false;

	/**
	 * Base CSS class: the div gets it as is and the name label gets it with "value" appended.
	 */
	private String userClassName="user";

	
	public UserBoxPanel(String id, User user) {
		this(id, user, false);
	}
	
	public UserBoxPanel(String id, User user, boolean withEvent) {
		super(id);
		this._user = user;
		this._withEvent = withEvent;
	}
	
	/**
	 * Clears every attribute written in the markup and rebuilds the tag as a div. With class name
	 * "tbpuser", a selected box gets class "tbpuser active" and its label gets "tbpuservalue". The
	 * title attribute is added only when the user has a description.
	 */
	private void replaceComponentTag(ComponentTag tag) {
		IValueMap userAttributes = tag.getAttributes();
		userAttributes.clear();
		userAttributes.put("wicket:id", getMarkupId());
		tag.setName("div");
		if(this._selected) {
			userAttributes.put("class", userClassName + " active");
		} else {
			userAttributes.put("class", userClassName);
		}
		userAttributes.put("id", getMarkupId());
		if(this._user.getBeschreibung() != null) {
			userAttributes.put("title", _user.getBeschreibung());
		}
	}

	@Override
	protected void onBeforeRender() {
		// Replaced on every render so the shown name follows the current user name.
		Label lbluservalue = new Label("uservalue", _user.getBenutzerName());
		lbluservalue.setOutputMarkupId(true);
		// entweder ".tbpuservalue" oder ".uservalue" verwenden
		lbluservalue.add(new AttributeModifier("class", userClassName + "value"));
		addOrReplace(lbluservalue);
		// withEvent is read at render time, so setWithEvent only takes effect if called before
		// the first rendering, which adds the click behaviours once.
		if(_withEvent && getBehaviors(AjaxEventBehavior.class).isEmpty()) {
			add(new AjaxEventBehavior("onclick") {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onEvent(AjaxRequestTarget target) {
					// A single click toggles selection, so a second click on the same box
					// deselects it.
					if(_selected) {
						_selected = false;
					} else {
						_selected = true;
					}
					onSelect("click", _selected, target);
				}
			});
			add(new AjaxEventBehavior("dblclick") {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onEvent(AjaxRequestTarget target) {
					// A double click only ever clears the selection; it never selects.
					if(_selected) {
						_selected = false;
					}
					onSelect("dblclick", _selected, target);
				}
			});
		}
		super.onBeforeRender();
	}

	@Override
	protected void onComponentTag(ComponentTag tag) {
		replaceComponentTag(tag);
	}

	public User getUser() {
		return _user;
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setSelected(boolean selected) {
		_selected = selected;
	}
	
	public boolean isWithEvent() {
		return _withEvent;
	}

	public void setWithEvent(boolean _withEvent) {
		this._withEvent = _withEvent;
	}

	/**
	 * Empty hook called after the flag is updated. Event is "click" or "dblclick", and selection
	 * is the new state.
	 */
	protected void onSelect(String event, boolean selection, AjaxRequestTarget target) {
		
	}

	public String getUserClassName() {
		return userClassName;
	}

	public void setUserClassName(String userClassName) {
		this.userClassName = userClassName;
	}
	
}
