package org.jalbevio.dms.components.select2;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebComponent;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.CssResourceReference;
import org.apache.wicket.request.resource.JavaScriptResourceReference;
import org.apache.wicket.util.value.IValueMap;

/**
 * Renders a select tag as a select2 widget. Every script finds the element by a CSS class equal to
 * the markup id, and changes come back through Select2AjaxBehavior to OnChange.
 */
public class Select2 extends WebComponent {

	/**********************************************************************************
	 * 
	 * static variables (default)
	 * 
	 */
	private static final JavaScriptResourceReference SELECT2_JS = new JavaScriptResourceReference(
			Select2.class, "select2.min.js");
	private static final CssResourceReference SELECT2_CSS = new CssResourceReference(
			Select2.class, "select2.css");

	private final static long serialVersionUID = 1L;
	private final Select2Settings settings = new Select2Settings();

	/**********************************************************************************
	 * 
	 * getter and setter methods for this class
	 * 
	 */
	public final Select2Settings getSettings() {
		return settings;
	}

	/**
	 * renders the select2 scripts and styles into the header response.
	 */
	@Override
	public void renderHead(final IHeaderResponse response) {

		// add ajax-call function to onChange-event and add the init-script
		// for wicket-select2
		response.render(JavaScriptHeaderItem.forScript(
			new StringBuilder("var cb").append(this.getMarkupId()).append(";")
					.toString(), "select2" + this.getMarkupId()));

		// The change handler reads the callback URL from cb<markupId>. That variable is declared
		// just above under the header id "select2"+markupId, and Select2AjaxBehavior fills it on
		// DOM ready.
		final StringBuilder sb = new StringBuilder();
		sb.append("$('.").append(this.getMarkupId()).append("').select2(");
		// The settings are turned into JSON at render time, so a setting changed later takes
		// effect on the next render.
		sb.append(this.settings.toString());
		sb.append(");");
		sb.append("$('.").append(this.getMarkupId())
				.append("').on('change', function(e){");

		sb.append("var data = $('.").append(this.getMarkupId())
				.append("').select2('data');");
		sb.append("if(data!==undefined){");
		// The selection is sent as a JSON string in parameter data, next to event=change. respond
		// reads these two names, so both sides must change together.
		sb.append("Wicket.Ajax.get({ u: cb").append(this.getMarkupId())
				.append(", ep: {'event': 'change', 'data': JSON.stringify(data)}});");
		sb.append("}});");

		response.render(OnDomReadyHeaderItem.forScript(sb.toString()));

		// add the other scripts related to select2
		response.render(JavaScriptReferenceHeaderItem
				.forReference(SELECT2_JS));
		response.render(CssReferenceHeaderItem
				.forReference(SELECT2_CSS));
		super.renderHead(response);
	}

	@Override
	protected void onComponentTag(final ComponentTag tag) {
		// Throws unless the markup tag is a select.
		checkComponentTag(tag, "select");

		replaceComponentTag(tag);
		super.onComponentTag(tag);
	}

	/*************************************************************
	 *
	 * ajax behavior forwarding select2 change events to the server
	 *
	 */
	protected class Select2AjaxBehavior extends AbstractDefaultAjaxBehavior {

		private static final long serialVersionUID = 1L;

		/**********************************************************************************
		 * 
		 * methods for this class
		 * 
		 */
		@Override
		public void renderHead(final Component component,
				final IHeaderResponse response) {
			super.renderHead(component, response);

			// the url to get the callback and a var with id of Select2
			final String callbackUrl = this.getCallbackUrl().toString();
			final String cbVar = "cb" + Select2.this.getMarkupId();
			response.render(OnDomReadyHeaderItem
					.forScript(";" + cbVar + " = '" + callbackUrl + "';"));
		}

		/**
		 * handles the "change" event sent by the client
		 * 
		 * @param target
		 *            new {@link AjaxRequestTarget}
		 */
		@Override
		protected void respond(final AjaxRequestTarget target) {

			final RequestCycle requestCycle = RequestCycle.get();

			final String event = requestCycle.getRequest()
					.getRequestParameters().getParameterValue("event")
					.toString(null);

			// A missing event, or any event other than change, is ignored. data may still be null
			// when that parameter is absent.
			if (event != null) {
				if (event.equals("change")) {
					final String data = requestCycle.getRequest()
							.getRequestParameters().getParameterValue("data")
							.toString(null);

					OnChange(target, event, data);
				}
			}
		}
	}

	/**
	 * replaces the tag attributes, keeping only style and name
	 *
	 * @param tag
	 */
	private void replaceComponentTag(final ComponentTag tag) {
		// keep some attributes from original element
		String tempStyle = null;
		String tempName = null;
		final IValueMap tagAttributes = tag.getAttributes();

		if (tagAttributes.containsKey("style")) {
			tempStyle = tagAttributes.getString("style");
		}
		if (tagAttributes.containsKey("name")) {
			tempName = tagAttributes.getString("name");
		}

		// remove all attributes
		tagAttributes.clear();

		// set the new wicket:id
		tagAttributes.put("wicket:id", this.getMarkupId());
		// The class must equal the markup id, because every jQuery selector in this component
		// matches on it. Any class given in the markup is dropped by the clear above.
		tagAttributes.put("class", this.getMarkupId());
		// restore the kept original element attributes
		if (tempStyle != null) {
			tagAttributes.put("style", tempStyle);
		}
		if (tempName != null) {
			tagAttributes.put("name", tempName);
		}
	}

	/*************************************************************
	 * constructors
	 */
	public Select2(final String id) {
		this(id, null);
	}

	public Select2(final String id, final IModel<?> model) {
		super(id, model);
		// The markup id is part of the output, and it also names the class and the cb variable
		// used in the scripts.
		this.setOutputMarkupId(true);
		// This behavior supplies the callback URL; without it cb<markupId> stays undefined on the
		// client.
		this.add(new Select2AjaxBehavior());
	}

	/*************************************************************
	 * methods to trigger different modes like destroy, open, close ...
	 */
	/**
	 * removes all data entries
	 *
	 * @param target
	 */
	public void clear(final AjaxRequestTarget target) {
		// Empties the stored list in place; does nothing when no data was ever set.
		if (this.settings.getData() != null) {
			this.settings.getData().clear();
		}
	}

	/**
	 * destroys the select2 widget on the client
	 *
	 * @param target
	 */
	public void destroy(final AjaxRequestTarget target) {
		// Selects by class, so it reaches every element that carries this markup id as its class.
		target.appendJavaScript("$('."
				+ this.getMarkupId() + "').select2('destroy');");
	}

	public void open(final AjaxRequestTarget target) {
		target.appendJavaScript("$('."
				+ this.getMarkupId() + "').select2('open');");
	}

	public void close(final AjaxRequestTarget target) {
		target.appendJavaScript("$('."
				+ this.getMarkupId() + "').select2('close');");
	}

	/**
	 * Public method to disable/enable the select2 element
	 *
	 * @param disabled
	 */
	public void setDisabled(final boolean disabled) {
		this.settings.setDisabled(disabled);
	}

	/**
	 * Get disabled property of the select2 element
	 *
	 * @return if true, the select2 element is disabled
	 */
	public boolean isDisabled() {
		// Unboxes the settings' Boolean, so a disabled value set to null throws
		// NullPointerException here.
		return this.settings.getDisabled();
	}

	/**********************************************************************************
	 * 
	 * template methods for inheritance
	 * 
	 */
	/**
	 * called on a change event sent back to the server; override this to
	 * handle it
	 *
	 * @param target
	 * @param event
	 * @param data
	 */
	protected void OnChange(final AjaxRequestTarget target, final String event,
			final String data) {
	}
}
