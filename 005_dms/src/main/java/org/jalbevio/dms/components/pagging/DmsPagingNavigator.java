/*
 * Builds a panel with an Ajax paging navigator for an IPageable and a form of four optional
 * switches: a drop-down for items per page and check boxes for dynamic view, show tags and show
 * users. Each switch writes into its own model and then calls a protected hook that subclasses
 * override, passing the new value. The setters only set the models, so they change what is shown
 * without calling any hook. A null pageable gets a hidden placeholder in place of the navigator.
 */
package org.jalbevio.dms.components.pagging;

import java.util.Arrays;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.ajax.markup.html.navigation.paging.AjaxPagingNavigator;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.navigation.paging.IPageable;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;

/**
 * Ajax paging of a list plus optional switches: items per page, dynamic arrangement, show tags and
 * show users. Each switch calls its On...Changed hook; a null pageable shows no paging links.
 */
public class DmsPagingNavigator extends Panel {
	private static final long serialVersionUID = 1L;

	/**
	 * Every choice is a plain number, so Long.parseLong in the change handler cannot fail on a
	 * selected value.
	 */
	private static final List<String> ITEMS_PER_PAGE = Arrays.asList("5", "10", "15", "20", "25", "50", "100");

	/**
	 * The default of 15 is one of the choices; the per-instance models keep the switch states
	 * between Ajax requests.
	 */
	private final Model<String> _numberOfItems = Model.of("15");
	private final Model<Boolean> _dynamicEnabled = Model.of(false);
	private final Model<Boolean> _showTags = Model.of(false);
	private final Model<Boolean> _showUsers = Model.of(false);

	public DmsPagingNavigator(String id, IPageable pageable, boolean withNbOfItems, boolean withDynamicView, boolean withShowTags,
			boolean withShowUsers) {
		super(id);

		if (pageable != null) {
			add(new AjaxPagingNavigator("navigator", pageable));
		} else {
			// The markup still expects a component with the id navigator, so a hidden container
			// takes its place.
			add(new WebMarkupContainer("navigator").setVisible(false));
		}

		Form<Void> form = new Form<Void>("form");
		add(form);

		WebMarkupContainer nbOfItemsBox = new WebMarkupContainer("nbofitemsbox");
		// Hiding a box hides its switch too, but the switch's model and setter still work.
		nbOfItemsBox.setVisible(withNbOfItems);
		form.add(nbOfItemsBox);
		DropDownChoice<String> nbOfItems = new DropDownChoice<String>("nbofitems", _numberOfItems, ITEMS_PER_PAGE);
		// Ajax behaviors on the change event update the model before onUpdate, so the hook
		// receives the newly chosen value.
		nbOfItems.add(new AjaxFormComponentUpdatingBehavior("change") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// The string choice is converted to a number, for example "25" becomes 25.
				OnNbOfItemsChanged(target, Long.parseLong(_numberOfItems.getObject()));
			}
		});
		nbOfItemsBox.add(nbOfItems);

		WebMarkupContainer dynamicBox = new WebMarkupContainer("dynamicbox");
		dynamicBox.setVisible(withDynamicView);
		form.add(dynamicBox);
		// AjaxCheckBox posts on every click, and the model already holds the new state when
		// onUpdate runs.
		dynamicBox.add(new AjaxCheckBox("dynamic", _dynamicEnabled) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				OnDynamicViewChanged(target, _dynamicEnabled.getObject());
			}
		});

		WebMarkupContainer showTagsBox = new WebMarkupContainer("showtagsbox");
		showTagsBox.setVisible(withShowTags);
		form.add(showTagsBox);
		showTagsBox.add(new AjaxCheckBox("showtags", _showTags) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				OnShowTagsChanged(target, _showTags.getObject());
			}
		});

		WebMarkupContainer showUsersBox = new WebMarkupContainer("showusersbox");
		showUsersBox.setVisible(withShowUsers);
		form.add(showUsersBox);
		showUsersBox.add(new AjaxCheckBox("showusers", _showUsers) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				OnShowUsersChanged(target, _showUsers.getObject());
			}
		});
	}

	/**
	 * The selected items per page, e.g. "15".
	 */
	public void setNumberOfItems(String numberOfItems) {
		// The value should be one of the entries in ITEMS_PER_PAGE for the drop-down to show it as
		// selected.
		_numberOfItems.setObject(numberOfItems);
	}

	public void setDynamicEnabled(boolean enabled) {
		_dynamicEnabled.setObject(enabled);
	}

	public void setShowTags(boolean enabled) {
		_showTags.setObject(enabled);
	}

	public void setShowUsers(boolean enabled) {
		_showUsers.setObject(enabled);
	}

	/**
	 * Hooks for subclasses; they do nothing here.
	 */
	protected void OnNbOfItemsChanged(AjaxRequestTarget target, long itemPerPage) {
	}

	/**
	 * Called with the check box's new state after each click, and likewise for the two hooks
	 * below.
	 */
	protected void OnDynamicViewChanged(AjaxRequestTarget target, boolean enabled) {
	}

	protected void OnShowTagsChanged(AjaxRequestTarget target, boolean enabled) {
	}

	protected void OnShowUsersChanged(AjaxRequestTarget target, boolean enabled) {
	}
}
