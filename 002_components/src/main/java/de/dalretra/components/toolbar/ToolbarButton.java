package de.dalretra.components.toolbar;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.form.Form;

public class ToolbarButton extends AjaxSubmitLink {
	private static final long serialVersionUID = 1L;

	private Toolbar _toolbar;
	private ToolbarButtonType _buttonType;
	private String _alternate;
	private String _javascript;
	private String _utf8Code;
	private int _toolbarState;
	private String _eventName;
	private String _buttonId;
	private String _cssClass="toolbar-icons";
	private Form<?> _parentForm;
	
	/**
	 * Creates a new Toolbarbutton link
	 */
	public ToolbarButton() {
		this(ToolbarHelpers.getUUID());
	}

	/**
	 * Creates a new Toolbarbutton link in a form
	 * @param form
	 */	
	public ToolbarButton(Form<?> form) {
		this(ToolbarHelpers.getUUID(), form);
	}

	/**
	 * Creates a new Toolbarbutton link with the given id
	 * @param id
	 */
	private ToolbarButton(final String id) {
		super(id);
		this.setOutputMarkupPlaceholderTag(true);
	}

	private ToolbarButton(final String id, Form<?> form) {
		super(id, form);
		this.setOutputMarkupPlaceholderTag(true);
	}


	/**
	 * The Form the ToolbarButton belongs to
	 * @param parentForm
	 */
	public ToolbarButton setParentForm(Form<?> parentForm) {
		_parentForm=parentForm;
		return this;
	}

	/**
	 * Returns the Form the button belongs to
	 */
	public Form<?> getParentForm() {
		return _parentForm;
	}

	/**
	 * The button type sets automaticalltext and graphic of the button
	 * @param buttonType
	 */
	public ToolbarButton setButtonType(ToolbarButtonType buttonType) {
		this._buttonType = buttonType;
		if (this._eventName==null) _eventName=buttonType.getDescription(); 
		return this;
	}
	
	/**
	 * returns the actual button type
	 */
	public ToolbarButtonType getButtonType() {
		return this._buttonType;
	}

	/**
	 * returns the alternate text
	 */
	public String getAlternate() {
		if (this._alternate==null) return this._buttonType.getDescription();
		return this._alternate;
	}

	/**
	 * Sets the alternate text -> like ToolTip
	 * @param alternate
	 */
	public ToolbarButton setAlternate(String alternate) {
		this._alternate = alternate;
		return this;
	}

	/**
	 * returns the UTF8 value of the button
	 */
	public String getUtf8Code() {
		return this._utf8Code;
	}
	
	/**
	 * Sets the UTF8 value of the Button. 
	 * simply write a string like f88d (for edit) or 1f3ed like fa-archive
	 * @param utf8Code
	 */
	public ToolbarButton setUtf8Code(String utf8Code) {
		this._utf8Code=utf8Code;
		return this;
	}
	
	/**
	 * Returns the CSSClass of the Button
	 */
	public String getCssClass() {
		return _cssClass;
	}
	
	/**
	 * Sets the CSS Class of the Button. You must select the font which should be used
	 * like "fa fa-archive" or "material-icons" otherwise the user defined code would not interpreted
	 * @param cssClass
	 */
	public ToolbarButton setCssClass(String cssClass) {
		this._cssClass=cssClass;
		return this;
	}
	
	public String getJS() {
		return this._javascript;
	}
		
	/**
	 * With setJS you can control the Javascript if the button is pressed.
	 * The script is used as ajax precondition - if you write return false;
	 * the button push is cancelled.
	 * 
	 * @param javascript
	 */
	public ToolbarButton setJS(String javascript) {
		this._javascript=javascript;
		return this;
	}

	/**
	 * Returns the ToolbarState for 'ViewMode' and SearchMode
	 */
	public int getToolbarState() {
		return _toolbarState;
	}
	
	/**
	 * Sets the Toolbar State - the Button is only activated for the given View Toolbar State
	 * @param ToolbarState
	 */
	public ToolbarButton setToolbarState(int ToolbarState) {
		this._toolbarState=ToolbarState;
		return this;
	}
	
	/**
	 * returns the ButtonEventname.
	 */
	public String getEventName() {
		return this._eventName;
	}
	
	/**
	 * Sets the event name passed to OnButtonClick when the Button is clicked
	 * @param eventName
	 */
	public ToolbarButton setEventName(String eventName) {
		this._eventName=eventName;
		return this;
	}
	
	/**
	 * returns the ButtonId
	 */
	public String getButtonId() {
		return this._buttonId;
	}
	
	/**
	 * Sets the Button Id
	 * @param _buttonId
	 */
	public ToolbarButton setButtonId(String _buttonId) {
		this._buttonId = _buttonId;
		return this;
	}
	
	/**
	 * Sets the toolbar the button belongs to
	 * @param toolbar
	 */
	public ToolbarButton setToolbar(Toolbar toolbar) {
		this._toolbar=toolbar;
		return this;
	}

	@Override
	protected void onBeforeRender() {
		super.onBeforeRender();
		this.setDefaultFormProcessing(this.isWithProcessingEvent());
	}
	
	@Override
	protected void onComponentTag(ComponentTag tag) {
		super.onComponentTag(tag);
		tag.put("class", _cssClass);
		tag.put("TITLE", this.getAlternate());
	}
	
	
	public void onComponentTagBody(MarkupStream markupStream, ComponentTag openTag) {
		StringBuilder script = new StringBuilder();
		if (!this.isEnabled())
			script.append("<span class='disabled'>");
		else
			script.append("<span>");
		if (this.getButtonType()==ToolbarButtonType.USER_DEFINED)
			script.append("&#" + _utf8Code + ";");
		else if (this.getButtonType()==ToolbarButtonType.USER_DEFINED_TEXT)
			script.append(this._utf8Code);
		else 		
			script.append("&#" + this._buttonType.getUtf8Code() + ";");
		script.append("</span>");
		this.replaceComponentTagBody(markupStream, openTag, script.toString());		
		
	}
	
	@Override
	protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
		super.onSubmit(target, form);
		if (this._toolbar != null) {
			this._toolbar.OnButtonClick(this.getEventName(), target);
			OnButtonClick(this.getEventName(), target);
		}
	}
	
	private boolean isWithProcessingEvent() {
		if ((this.getToolbarState() & ToolbarState.WITH_EVENT)== ToolbarState.WITH_EVENT)
			return true;
		return false;				
	}
	
	@Override
	protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
		super.updateAjaxAttributes(attributes);
		
		if (this.getJS()!=null && !this.getJS().isEmpty()) {
			AjaxCallListener ajaxCallListener = new AjaxCallListener();
			ajaxCallListener.onPrecondition(this.getJS());
			attributes.getAjaxCallListeners().add(ajaxCallListener);
		}
	}	

	/**
	 * OnButtonClick event is fired if the button click event is processed
	 * @param event
	 */
	protected void OnButtonClick(String event, AjaxRequestTarget target) {
		
	
	}


}
