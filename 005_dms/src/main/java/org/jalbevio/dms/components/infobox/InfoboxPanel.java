/*
 * Shows an HTML message whose visibility is governed by a one-shot shown flag. Constructing the
 * panel with a message, or calling refresh, sets shown. onBeforeRender hides the panel while shown
 * is false, and onAfterRender clears the flag after each render. On a full page load, preMessage
 * emits a single DOM-ready call to showInfoBoxNotification. On the Ajax path, refresh appends the
 * same call to the request target. The status name becomes part of the CSS class.
 */
package org.jalbevio.dms.components.infobox;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.request.resource.JavaScriptResourceReference;

public class InfoboxPanel extends Panel {
    private static final long serialVersionUID = 1L;
    private static final JavaScriptResourceReference INFOBOXPANEL_JS        = new JavaScriptResourceReference(InfoboxPanel.class, "InfoboxPanel.js");
    private Label                                    lbl;
    private String                                   message;
    private boolean                                  shown                 = false;
    private boolean                                  preMessage            = false;
    
    @Override
    public void renderHead(IHeaderResponse response) {
	super.renderHead(response);
	response.render(JavaScriptReferenceHeaderItem.forReference(INFOBOXPANEL_JS));
	// preMessage is reset once the script has been rendered, so the notification call is emitted
	// on only one page render.
	if (preMessage) {
	    response.render(OnDomReadyHeaderItem.forScript("showInfoBoxNotification('" + getMarkupId() + "', 3000);"));
	    preMessage = false;
	}
    }
    
    public enum INFOBOX_STATUS {
	success,
	warning,
	error,
    }
    
    public InfoboxPanel(String id) {
	super(id);
	// message has not been assigned yet, so the label starts with a null model. With escaping off,
	// a later message is inserted as raw markup.
	lbl = new Label("text", message);
	lbl.setEscapeModelStrings(false);
	lbl.setOutputMarkupId(true);
	add(lbl);
    }
    
    public InfoboxPanel(String id, String message, INFOBOX_STATUS status) {
	super(id);
	this.message = message;
	lbl = new Label("text", message);
	lbl.setOutputMarkupId(true);
	lbl.setEscapeModelStrings(false);
	// For example, status warning gives class="infobox warning", replacing any class from the
	// markup.
	add(AttributeModifier.replace("class", "infobox " + status));
	add(lbl);
	preMessage = true;
	shown = true;
    }
    
    @Override
    protected void onAfterRender() {
	super.onAfterRender();
	if (shown) {
	    shown = false;
	}
    }
    
    @Override
    protected void onBeforeRender() {
	// Whenever shown is false, the panel is hidden before its children render.
	if (!shown) {
	    setVisible(false);
	}
	super.onBeforeRender();
    }
    
    @Override
    protected void onComponentTag(ComponentTag arg0) {
	super.onComponentTag(arg0);
    }
    
    @Override
    public void onComponentTagBody(MarkupStream markupStream, ComponentTag openTag) {
	super.onComponentTagBody(markupStream, openTag);
    }
    
    public void setMessage(String message) {
	// Only the label's model changes; the message field keeps the value given to the constructor.
	lbl.setDefaultModelObject(message);
    }
    
    public void setPreMessage(boolean preMessage) {
	this.preMessage = preMessage;
    }
    
    public void refresh(AjaxRequestTarget target, String message, INFOBOX_STATUS status) {
	setMessage(message);
	add(AttributeModifier.replace("class", "infobox " + status));
	// With a null target, only the model, class and flag change, and the result appears on the
	// next full render.
	if (target != null) {
	    target.add(this);
	    target.appendJavaScript("showInfoBoxNotification('" + getMarkupId() + "', 3000);");
	}
	shown = true;
    }
}
