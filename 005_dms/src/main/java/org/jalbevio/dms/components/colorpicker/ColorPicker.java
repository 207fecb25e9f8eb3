/*
 * Turns an input tag into a jQuery wheel colour picker and reports each colour change back to the
 * server by Ajax. renderHead starts the widget, sets the last known colour, and hooks the change
 * event to a call on the URL that ColorPickerAjaxBehavior stores in a global JavaScript variable
 * named cb plus the markup id. respond saves the sent value in color and in the model, then calls
 * the OnChange hook. onConfigure and onComponentTag carry the model's value into the widget and
 * into the input's value attribute on each render.
 */
package org.jalbevio.dms.components.colorpicker;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebComponent;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.CssResourceReference;
import org.apache.wicket.request.resource.JavaScriptResourceReference;

@SuppressWarnings("serial")
public class ColorPicker extends WebComponent {
	private static final JavaScriptResourceReference COLORPICKER_JS = new JavaScriptResourceReference(ColorPicker.class, "jquery.wheelcolorpicker.js");
	private static final CssResourceReference COLORPICKER_CSS = new CssResourceReference(ColorPicker.class, "wheelcolorpicker.css");
	
    private static final long serialVersionUID = 1L;
    
    /**
     * Last known colour text. It is filled from the model in onConfigure or from the browser in
     * respond, and read by renderHead, onComponentTag and getColor.
     */
    private String color;
    
    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);
        
    	// Starts the widget with live and preview on. The script finds the input by markup id,
    	// which is why the constructor outputs the id.
    	response.render(OnDomReadyHeaderItem.forScript(new StringBuilder()
        		.append("$('#").append(getMarkupId()).append("')")
        		.append(".wheelColorPicker({")
        		.append("live: true,")
        		.append("preview: true")
        		.append("});")
        		.toString()));

        // When a colour is known it is set on the widget after start-up. The value is escaped so
        // that quotes or angle brackets in it stay inside the script string.
        if(color!=null)
        	response.render(OnDomReadyHeaderItem.forScript(new StringBuilder()
        			.append("$('#").append(getMarkupId()).append("')")
        			.append(".wheelColorPicker('color', '#").append(escapeJsString(color)).append("');")
        			.toString()));
    	
        StringBuilder sb=new StringBuilder();
        // On each change the widget's value is sent with event=change and value=the colour to the
        // URL held in cb plus the markup id. The behavior's own header script assigns that
        // variable.
        sb.append(new StringBuilder().append("$('#").append(getMarkupId()).append("').on('change', function(e){").toString());
        sb.append(new StringBuilder().append("var color = $('#").append(getMarkupId()).append("').wheelColorPicker('getValue');").toString());
        sb.append(new StringBuilder().append("Wicket.Ajax.get({ u: cb").append(getMarkupId()).append(", ep: {'event': 'change', 'value': color }});").toString());
        sb.append("});");

        response.render(OnDomReadyHeaderItem.forScript(sb.toString()));

        response.render(JavaScriptReferenceHeaderItem.forReference(COLORPICKER_JS));
    	response.render(CssReferenceHeaderItem.forReference(COLORPICKER_CSS));
    }
    
    protected class ColorPickerAjaxBehavior extends AbstractDefaultAjaxBehavior {
		private static final long serialVersionUID = 1L;

		@Override
		public void renderHead(Component component, IHeaderResponse response) {
    		super.renderHead(component, response);
    	    // The variable name uses the outer component's markup id, the same one renderHead
    	    // uses, so both scripts meet on one global.
    	    final String callbackUrl = getCallbackUrl().toString();
    	    final String callbackVar = new StringBuilder().append("cb").append(getMarkupId()).toString();
    	    response.render(OnDomReadyHeaderItem.forScript(new StringBuilder().append(callbackVar).append(" = '").append(callbackUrl).append("';").toString())); 
    	}
    	
    	@Override
        protected void respond(AjaxRequestTarget target) {
    		RequestCycle requestCycle = RequestCycle.get();
    		// Parameters missing from the request come back as null. Only the change event is
    		// acted on; any other event does nothing.
    		String event=requestCycle.getRequest().getRequestParameters().getParameterValue("event").toString(null);
    		if(event!=null) {
    			if(event.equals("change")) {
    				String value=requestCycle.getRequest().getRequestParameters().getParameterValue("value").toString(null);
    				
    				color=value;
    				// The model is written only if the component has one. color is kept either
    				// way, so the next render shows the new value.
    				if(getDefaultModel()!=null)
    					setDefaultModelObject(value);
    				OnChange(target, event, value);
    			}
    		}
    	}
    }
    
    /**
     * Without a model the colour lives only in color and is read through getColor.
     */
    public ColorPicker(final String id) {
    	this(id, null);
    }
    
    public ColorPicker(final String id, final IModel<?> model) {
        super(id, model);
        
        setOutputMarkupId(true);
        
        add(new ColorPickerAjaxBehavior());
    }
    
    /**
     * Takes the colour from the model before each render, so a model reloaded outside the
     * callback (as by a cancel) shows too. Without a model, color is only set by the callback.
     */
    @Override
    protected void onConfigure() {
        super.onConfigure();
        if (getDefaultModelObject() != null) color = getDefaultModelObjectAsString();
    }
    
    /**
     * Hook for subclasses, called after color and the model have been updated; it does nothing
     * here.
     */
    protected void OnChange(AjaxRequestTarget target, String event, String value) {
    	
    }

	public String getColor() {
		return color;
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
    
    @Override
    protected void onComponentTag(final ComponentTag tag) {
        // Fails unless the markup tag is input. Disabled state is written as an attribute because
        // the widget works on the plain input.
        checkComponentTag(tag, "input");
        // wheelcolorpicker 2.x keeps the colour set by 'color' in the widget only; the field shows it from here
        if (color != null) tag.put("value", color);
        if (!isEnabled()) {
            tag.put("disabled", "disabled");
        }
        super.onComponentTag(tag);
    }
}
