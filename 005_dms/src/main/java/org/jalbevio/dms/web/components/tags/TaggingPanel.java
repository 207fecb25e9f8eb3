/*
 * Shows all tags in a draggable tag box with a toolbar, and passes the tags the user selects to
 * the onAdd, onReplace and onDelete hooks, which do nothing here and are meant to be overridden.
 * The tag list is reloaded from the tag store on every render, and each reload disables the three
 * buttons that act on a selection. Both selection changes in the box and toolbar clicks end in
 * setButtonsActive, which enables those three buttons only while at least one tag is selected.
 * Toolbar clicks reach processEvent as event names, and each one changes the selection, calls a
 * hook and then clears the selection, or opens a TagsPage for creating a tag.
 */
package org.jalbevio.dms.web.components.tags;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.HashSet;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.tagbox.TagsBoxPanel;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Tags.TagException;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.tags.TagsPage;

public class TaggingPanel extends Panel {
	private static final long serialVersionUID = 1L;
	/**
	 * CSS class given to every button added to the toolbar.
	 */
	private static final String toolbarCSS = "taggingPanelToolbar";

	/**
	 * Session captured when the panel is built; here it is used only to route error messages from
	 * refreshTagList.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	private TagsBoxPanel _tsbp;

	private Toolbar _toolBar;
	private ToolbarButton _btnAll;
	private ToolbarButton _btnNone;
	/**
	 * The three buttons that act on the current selection; setButtonsActive toggles exactly these,
	 * while All, None and the create-tag button are never disabled by it.
	 */
	private ToolbarButton _btnRemoveTags;
	private ToolbarButton _btnAddTagToDocument;
	private ToolbarButton _btnReplaceTags;

	/**
	 * Construct.
	 * 
	 * @param id
	 *            See Component
	 */
	public TaggingPanel(final String id)
	{
		super(id);

		addComponents();

		// Must run after addComponents, because the buttons it disables are created there; a null
		// target means only the enabled flags change and nothing is queued for an Ajax update.
		setButtonsActive(null, false);

	}

	/**
	 * Add the component
	 */
	private void addComponents() {

		// Box in DRAG mode whose selection drives the toolbar: each select or deselect re-checks
		// whether the selection buttons should be enabled.
		_tsbp = new TagsBoxPanel("tags", TagsBoxPanel.DnDType.DRAG) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onTagSelect(Tag tag, boolean selection, AjaxRequestTarget target) {
				super.onTagSelect(tag, selection, target);
				// Read after the superclass handling of the click; for example, deselecting the
				// last selected tag gives size 0 and disables the buttons in the same Ajax
				// response.
				if (_tsbp.getSelection().size() > 0)
					setButtonsActive(target, true);
				else
					setButtonsActive(target, false);
			}
		};
		// Needed so processEvent can re-render the box through target.add.
		_tsbp.setOutputMarkupId(true);
		add(_tsbp);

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
		// Reloading before the superclass render pass means every full render shows the current
		// tags, and it also disables the selection buttons each time.
		refreshTagList();

		super.onBeforeRender();
	}

	/**
	 * Reload all tags into the tag box and disable the selection buttons
	 */
	public void refreshTagList() {
		try {
			// Both paging arguments are -1 and the list is ordered by tag name.
			final List<Tag> taglist = StaticLocators.getTags().getEntities(-1, -1, " order by tagname ", null);
			_tsbp.setTags(taglist);
		} catch (TagException e) {
			// On failure setTags is skipped, so the box keeps whatever tags it had, and the error
			// goes to the message handler with code 1000 and "E".
			DmsException dmsException = new DmsException(1000, "E", this.getClass().getSimpleName(), "refreshTagList",
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}

		// Runs whether or not the load succeeded.
		this.setButtonsActive(null, false);
	}

	/**
	 * add the toolbar to the panel
	 */
	private void addToolBar() {

		// The toolbar reports each button click as an event name, which is forwarded unchanged to
		// processEvent.
		_toolBar = new Toolbar("toolbar") {

			private static final long serialVersionUID = 1L;

			protected void OnButtonClick(String event, final AjaxRequestTarget target) {
				processEvent(event, target);
			}
		};

		// For the USER_DEFINED buttons, the event name set here must match one of the strings
		// processEvent compares against, or a click only re-renders the box.
		_btnAddTagToDocument = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		_btnAddTagToDocument.setUtf8Code("xe39d");
		_btnAddTagToDocument.setEventName("AddTags");
		_btnAddTagToDocument.setAlternate(ResourceText.getText("btnAddTagToDocument", this));
		_btnAddTagToDocument.setCssClass(toolbarCSS);
		_toolBar.add(_btnAddTagToDocument);

		_btnAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btnAll.setAlternate(ResourceText.getText("btnAll", this));
		_toolBar.add(_btnAll);

		_btnNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btnNone.setAlternate(ResourceText.getText("btnNone", this));
		_toolBar.add(_btnNone);

		// Kept only as a local because setButtonsActive never touches it; its event opens the tag
		// creation page.
		ToolbarButton btnAddTag = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		btnAddTag.setUtf8Code("xf05b");
		btnAddTag.setEventName("AddTag");
		btnAddTag.setAlternate(ResourceText.getText("btnAddTag", this));
		btnAddTag.setCssClass(toolbarCSS);
		_toolBar.add(btnAddTag);

		_btnReplaceTags = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		_btnReplaceTags.setUtf8Code("xf232");
		_btnReplaceTags.setEventName("ReplaceTags");
		_btnReplaceTags.setAlternate(ResourceText.getText("btnReplaceTags", this));
		_btnReplaceTags.setCssClass(toolbarCSS);
		_toolBar.add(_btnReplaceTags);

		_btnRemoveTags = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW);
		_btnRemoveTags.setUtf8Code("xe14a");
		_btnRemoveTags.setEventName("RemoveTags");
		_btnRemoveTags.setAlternate(ResourceText.getText("btnRemoveTags", this));
		_btnRemoveTags.setCssClass(toolbarCSS);
		_toolBar.add(_btnRemoveTags);

		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}

	/**
	 * process the button press event
	 */
	private void processEvent(String event, AjaxRequestTarget target) {

		// An event name that matches no branch falls through every branch and only re-renders the
		// box.
		if (event.equals("All")) {
			_tsbp.selectAll();
			// selectAll on an empty tag list still gives size 0, so the buttons stay disabled.
			if (_tsbp.getSelection().size() > 0)
				setButtonsActive(target, true);
			else
				setButtonsActive(target, false);

		} else if (event.equals("None")) {
			_tsbp.clearSelection();
			setButtonsActive(target, false);
		} else if (event.equals("AddTags")) {
			// The hook runs before clearSelection, so it sees the current selection; afterwards
			// nothing is selected, so the buttons are disabled.
			onAdd(target, _tsbp.getSelection());
			_tsbp.clearSelection();
			setButtonsActive(target, false);
		} else if (event.equals("ReplaceTags")) {
			onReplace(target, _tsbp.getSelection());
			_tsbp.clearSelection();
			setButtonsActive(target, false);
		} else if (event.equals("RemoveTags")) {
			onDelete(target, _tsbp.getSelection());
			_tsbp.clearSelection();
			setButtonsActive(target, false);
		} else if (event.equals("AddTag")) {
			// Opens a TagsPage with a reference back to the current page and -1 as its second
			// argument, replacing the response.
			TagsPage page = new TagsPage(getPage().getPageReference(), -1);
			setResponsePage(page);
		}
		// Runs for every event, including AddTag, which has already set a new response page.
		target.add(_tsbp);
	}

	/**
	 * Set the buttons active
	 */
	private void setButtonsActive(final AjaxRequestTarget target, final boolean active) {
		// Enabled flags change on the server side; when a target is given, it also sends the three
		// changed buttons to the browser.
		_btnRemoveTags.setEnabled(active);
		_btnAddTagToDocument.setEnabled(active);
		_btnReplaceTags.setEnabled(active);

		if (target != null) {
			target.add(_btnRemoveTags);
			target.add(_btnAddTagToDocument);
			target.add(_btnReplaceTags);
		}
	}

	/**
	 * Overload this function to process selected tags for adding
	 * 
	 * @param target
	 */
	protected void onAdd(final AjaxRequestTarget target, HashSet<Tag> taglist) {

	}

	/**
	 * Overload this function to process selected tags for replacement
	 * 
	 * @param target
	 */
	protected void onReplace(final AjaxRequestTarget target, HashSet<Tag> taglist) {

	}

	/**
	 * Overload this function to process selected tags for deletion
	 * 
	 * @param target
	 */
	protected void onDelete(final AjaxRequestTarget target, HashSet<Tag> taglist) {

	}
}
