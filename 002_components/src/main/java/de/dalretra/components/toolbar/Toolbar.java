package de.dalretra.components.toolbar;

import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.request.resource.CssResourceReference;

public class Toolbar extends Panel {
	private static final long serialVersionUID = 1L;

	private static final CssResourceReference FONTS_STYLE_CSS = new CssResourceReference(Toolbar.class, "css/fonts.css");
	private static final CssResourceReference TOOLBAR2_STYLE_CSS = new CssResourceReference(Toolbar.class, "css/toolbar.css");

	
	private RepeatingView _view;
	private int _actualViewState=-1;
	private List<ToolbarButton> _lstButtons = new LinkedList<ToolbarButton>();
	private Form<?> _form;
	private boolean _rendered=false;
	private boolean _overwriteCss=false;
	public Toolbar(String id) {
		super(id);
		setOutputMarkupId(true);
		
		_form = new Form<Void>("toolbarform") {
			private static final long serialVersionUID = 1L;
			@Override
			protected void onSubmit() {
				super.onSubmit();
			}
		};
		_form.setOutputMarkupId(true);
		add(_form);
	}	
	
	/**
	 * Overwrite the default Style Css for the selected icon glyphs
	 * Call this method <b>before</b> the Toolbar is rendered!!!
	 * @param overwriteCss
	 */
	public void overWriteDefaultStyleCSS(boolean overwriteCss) {
		_overwriteCss=overwriteCss;
	}
	
	public void renderHead(IHeaderResponse response)
	{
		response.render(CssReferenceHeaderItem.forReference(FONTS_STYLE_CSS));
		if (!_overwriteCss) {
			response.render(CssReferenceHeaderItem.forReference(TOOLBAR2_STYLE_CSS));
		}
	}
	
	
	@Override
	protected void onBeforeRender() {
		super.onBeforeRender();
		
		if (!_rendered) {
			_view = new RepeatingView("toolbarlink");
			_view.setOutputMarkupId(true);
			_form.add(_view);

			for (ToolbarButton tb : _lstButtons) {
					_view.add(tb);	
			}
			_rendered=true;
		}
		
		// Hide all controls if the toolbar is disabled
		if (this.isEnabled() && this.isEnabledInHierarchy()) {
			_view.setVisible(true);
		} else {
			_view.setVisible(false);
		}	
				
				
	}

	/**
	 * Enable disable the buttons with the actual state
	 */
	private void applyViewState() {
		for (ToolbarButton button : _lstButtons) {
			if ((button.getToolbarState()&_actualViewState)==_actualViewState) {
				button.setEnabled(true);
				button.setVisible(true);
			} else {
				button.setEnabled(false);
				button.setVisible(false);
			}
			
		}
	}
	
	/**
	 * Set the view state like "new", "edit" mode or "all" state
	 * @param toolbarState
	 */
	public void setViewState(int toolbarState) {
		_actualViewState=toolbarState;
		this.applyViewState();
	}

	/**
	 * Returns the actual view state of the toolbar.
	 */
	public int getViewState() {
		return _actualViewState;
	}
	
	/**
	 * Add a new Button to the toolbar
	 * @param toolbarButton
	 */
	public void add(ToolbarButton toolbarButton) {
		this._lstButtons.add(toolbarButton.setToolbar(this));
	}
	
	/**
	 * returns the list of ToolbarButton`s
	 */
	public List<ToolbarButton> getButtons() {
		return this._lstButtons;
	}
	
	/**
	 * OnButtonClick event is fired if the button click event is processed
	 * @param event
	 */
	protected void OnButtonClick(String event, AjaxRequestTarget target) {
		
	}

	
}
