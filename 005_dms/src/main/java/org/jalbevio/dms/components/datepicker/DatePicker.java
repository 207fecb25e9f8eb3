/*
 * Panel that puts a jQuery date picker on a text field and keeps a Date model in step with what
 * the user picks, types or clears. The text field reads and writes through DateHelper, which holds
 * the date and converts it to and from text with a SimpleDateFormat and a regex built from the
 * same format. renderHead starts the picker and binds pick, keyup, focusout and clear-button
 * events to Ajax calls on the URL that DateTimePickerAjaxBehavior publishes in a global named cb
 * plus the field's markup id. respond parses the sent text, updates the helper and the model, and
 * calls the OnChange or OnClear hooks. onBeforeRender applies the format and the active flag again
 * on each render.
 */
package org.jalbevio.dms.components.datepicker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.CssResourceReference;
import org.apache.wicket.request.resource.JavaScriptResourceReference;

@SuppressWarnings("serial")
public class DatePicker extends Panel {
	private static final JavaScriptResourceReference DATETIMEPICKER_JS = new JavaScriptResourceReference(DatePicker.class, "datepicker.min.js");
	private static final CssResourceReference DATETIMEPICKER_CSS = new CssResourceReference(DatePicker.class, "datepicker.css");
	
	private static final long serialVersionUID = 1L;

	private TextField<String> _dateTimePicker;
	/**
	 * Shown only when the panel was built with the clear button and is active.
	 */
	private Label _clearbtn;
	private boolean _withButtonClear;
	
	/**
	 * Options object rendered into the picker's start-up call. A format set on it also replaces
	 * DateHelper's format before each render.
	 */
	private final DatePickerOptions datePickerOptions = new DatePickerOptions();

	public DatePickerOptions getDatePickerOptions() {
		return datePickerOptions;
	}

	/**
	 * Markup id of the text field, taken at construction. Every script and the callback variable
	 * name use it.
	 */
	private String _componentId;
	/**
	 * Always true in the constructor, so setActive takes effect only through onBeforeRender.
	 */
	private boolean active=true;

	private DateHelper dh;

	// Date Helper
	private class DateHelper implements Serializable {
		private static final long serialVersionUID = 1L;

		private SimpleDateFormat sdf;
		
		private Date date;
		/**
		 * Default format until a format from the options replaces it through setDateFormat.
		 */
		private String dateFormat = "MM/dd/yyyy";

		private String datePattern;

		public DateHelper() {
			this.sdf = new SimpleDateFormat(dateFormat);
			this.datePattern = getPattern(dateFormat );
		}

		public String getDateFormat() {
			return dateFormat;
		}

		public void setDateFormat(String dateFormat) {
			this.sdf = new SimpleDateFormat(dateFormat);
			this.dateFormat = dateFormat;
			this.datePattern = getPattern(this.dateFormat);
		}

		/**
		 * True only for text that fully matches datePattern and that the formatter then parses.
		 * Null, empty or unparseable text gives false.
		 */
		public boolean isValidStringDate(String input) {
			if (input == null || input.isEmpty())
				return false;

			try {
				if (!input.matches(datePattern)) {
					return false;
				}
				
				sdf.parse(input);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * Null or empty text clears the date. Text the formatter cannot parse leaves the previous
		 * date in place.
		 */
		public void setStringDate(String input) {
			if (input == null || input.isEmpty()) {
				date=null;
				return;
			}

			try {
			  date=sdf.parse(input);
			} catch (Exception ex) {}
		}

		/**
		 * Null while no date is set, so the text field shows empty.
		 */
		public String getStringDate() {
			if(date!=null)
				return sdf.format(date);
			
			return null;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		public Date getDate() {
			return date;
		}

		@Override
		public String toString() {
			return getStringDate();
		}
		
		/**
		 * Builds a regex from a format by turning dd and MM into one or two digits and yyyy into
		 * four digits, and by escaping dots; other letters stay literal. For example, dd.MM.yyyy
		 * becomes \d{1,2}\.\d{1,2}\.\d{4}.
		 */
		private String getPattern(String format)
	    {
	        // replace any pattern by its equivalent RegExp pattern
	        format = format.replaceAll("dd", "\\\\d{1,2}");
	        format = format.replaceAll("MM", "\\\\d{1,2}");
	        format = format.replaceAll("yyyy", "\\\\d{4}");
	        // replace separators by escaped separators
	        format = format.replaceAll("\\.", "\\\\.");
	        format = format.replaceAll("/", "\\/");
	        return format;
	    }
	}

	@Override
	protected void onBeforeRender() {
		// Reapplied on each render, so a format set on the options after construction is used for
		// parsing and display.
		if(datePickerOptions.getFormat()!=null)
		  dh.setDateFormat(datePickerOptions.getFormat());
		
		// The clear button's visibility follows active only when the panel was built with the
		// button; without it, the button stays hidden.
		if (active) {
			_dateTimePicker.setEnabled(true);
			if(_withButtonClear)
			  _clearbtn.setVisible(true);
		} else {
			_dateTimePicker.setEnabled(false);
			if(_withButtonClear)
			  _clearbtn.setVisible(false);
		}

		super.onBeforeRender();
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);

		String options=datePickerOptions.toString();

		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder().append("$('#").append(_componentId).append("').datepicker(").toString());
		if (options != null)
			sb.append(options);
		sb.append(");");
		// Seeds the picker with the helper's date in the current format, or explicitly with none,
		// so a render after a clear empties the picker too.
		if (dh.getDate() == null)
			sb.append(new StringBuilder().append("$('#").append(_componentId).append("').datepicker('setDate', null);").toString());
		else
			sb.append(new StringBuilder().append("$('#").append(_componentId).append("').datepicker('setDate', '").append(dh.getStringDate()).append("');").toString());

		response.render(OnDomReadyHeaderItem.forScript(sb.toString()));

		sb = new StringBuilder();
		// A pick sends the picker's formatted date, wrapped by JSON.stringify, as event change.
		sb.append(new StringBuilder().append("$('#").append(_componentId).append("').on('pick.datepicker', function (e) {").toString());
		sb.append(new StringBuilder().append("var datum = $('#").append(_componentId).append("').datepicker('formatDate', e.date);").toString());
		sb.append(new StringBuilder().append("Wicket.Ajax.get({ u: cb").append(_componentId).append(", ep: {'event': 'change', 'value': JSON.stringify(datum) }});").toString());
		sb.append("});");

		response.render(OnDomReadyHeaderItem.forScript(sb.toString()));

		sb = new StringBuilder();
		// Each key press sends the current text as event keyup, which respond uses to update or
		// blank the model while the user types.
		sb.append(new StringBuilder().append("$('#").append(_componentId).append("').on('keyup.datepicker', function (e) {").toString());
		sb.append(new StringBuilder().append("var datum = $('#").append(_componentId).append("').datepicker('getValue');").toString());
		sb.append(new StringBuilder().append("Wicket.Ajax.get({ u: cb").append(_componentId).append(", ep: {'event': 'keyup', 'value': JSON.stringify(datum) }});").toString());
		sb.append("});");

		response.render(OnDomReadyHeaderItem.forScript(sb.toString()));

		sb = new StringBuilder();
		// Leaving the field sends the value again as change, so typed text also reaches OnChange
		// when it is valid.
		sb.append(new StringBuilder().append("$('#").append(_componentId).append("').on('focusout', function() {").toString());
		sb.append(new StringBuilder().append("var datum = $('#").append(_componentId).append("').datepicker('getValue', true);").toString());
		sb.append(new StringBuilder().append("Wicket.Ajax.get({ u: cb").append(_componentId).append(", ep: {'event': 'change', 'value': JSON.stringify(datum) }});").toString());
		sb.append("});");

		response.render(OnDomReadyHeaderItem.forScript(sb.toString()));
		
		if(_withButtonClear) {
			sb = new StringBuilder();
			// The clear button empties the field in the browser at once and sends event clear with
			// no value.
			sb.append(new StringBuilder().append("$('#").append(_clearbtn.getMarkupId()).append("').on('touchstart click', function (e) {").toString());
			sb.append(new StringBuilder().append("$('#").append(_componentId).append("').val('');").toString());
			sb.append(new StringBuilder().append("Wicket.Ajax.get({ u: cb").append(_componentId).append(", ep: {'event': 'clear', 'value': null }});").toString());
			sb.append("});");

			response.render(OnDomReadyHeaderItem.forScript(sb.toString()));
		}

		response.render(JavaScriptReferenceHeaderItem.forReference(DATETIMEPICKER_JS));
		response.render(CssReferenceHeaderItem.forReference(DATETIMEPICKER_CSS));
	}

	public DatePicker(String id, IModel<Date> model) {
		this(id, model, true);
	}
	
	/**
	 * The model must not be null, because its date is copied into the helper right away.
	 */
	public DatePicker(String id, IModel<Date> model, boolean withButtonClear) {
		super(id, model);

		setOutputMarkupId(true);
		
		_withButtonClear=withButtonClear;
		
		dh = new DateHelper();
		dh.setDate(model.getObject());

		// The property model on the helper's StringDate property shows text through getStringDate
		// and takes form input through setStringDate.
		_dateTimePicker = new TextField<>("datetimeinput", new PropertyModel<String>(dh, "StringDate"));
		_dateTimePicker.setOutputMarkupId(true);
		
		_componentId = _dateTimePicker.getMarkupId();

		add(_dateTimePicker);
		
		// Not escaped, so the entity renders as a multiplication sign.
		_clearbtn=new Label("clearbtn", "&times;");
		_clearbtn.setEscapeModelStrings(false);
		_clearbtn.setOutputMarkupId(true);
		
		if(!withButtonClear)
			_clearbtn.setVisible(false);

		add(_clearbtn);
		
		if (active) {
			_dateTimePicker.setEnabled(true);
			_clearbtn.setEnabled(true);
		}
		else {
			_dateTimePicker.setEnabled(false);
			_clearbtn.setEnabled(false);
		}

		add(new DateTimePickerAjaxBehavior());
	}

	protected class DateTimePickerAjaxBehavior extends AbstractDefaultAjaxBehavior {
		private static final long serialVersionUID = 1L;

		@Override
		public void renderHead(Component component, IHeaderResponse response) {
			super.renderHead(component, response);

			final String callbackUrl = getCallbackUrl().toString();
			final String callbackVar = new StringBuilder().append("cb").append(_componentId).toString();
			response.render(OnDomReadyHeaderItem.forScript( new StringBuilder().append(callbackVar).append(" = '").append(callbackUrl).append("';").toString()));
			// Declares the variable once per field, with dt plus the markup id as the header item
			// id, so the DOM-ready assignment above has a declared global.
			response.render(JavaScriptHeaderItem.forScript(new StringBuilder().append("var ").append(callbackVar).append(";").toString(), new StringBuilder().append("dt").append(_componentId).toString()));
		}

		@Override
		protected void respond(final AjaxRequestTarget target) {
			final RequestCycle requestCycle = RequestCycle.get();
			// A request without an event parameter changes nothing.
			String event = requestCycle.getRequest().getRequestParameters().getParameterValue("event").toString(null);

			boolean process = true;
			if(event!=null) {
				String value = requestCycle.getRequest().getRequestParameters().getParameterValue("value").toString(null);
				// A missing, empty or JSON-empty value is not processed for change or keyup. Clear
				// is handled regardless of the value.
				if (value == null || value.isEmpty() || value.equals("\"\"")) {
					process = false;
				} else {
					// strip the quotes added by JSON.stringify
					value = value.replaceAll("\"", "").trim();
				}

				if (event.equals("change") && process) {
					// Text that is not a valid date on change is ignored, and the model keeps its
					// previous value.
					if (dh.isValidStringDate(value)) {
						dh.setStringDate(value);
						
						setDefaultModelObject(dh.getDate());
						
						OnChange(target, dh.getDate());
					}
				} else if (event.equals("keyup") && process) {
					if (dh.isValidStringDate(value)) {
						dh.setStringDate(value);
						setDefaultModelObject(dh.getDate());
					} else {
						// Unlike change, invalid or partial text on keyup blanks the helper and
						// the model, without calling a hook. With format MM/dd/yyyy, the text 1
						// alone sets the model to null until the text matches again.
						dh.setStringDate(null);
						setDefaultModelObject(null);
					}
				} else if (event.equals("clear")) {
					dh.setStringDate(null);
					setDefaultModelObject(null);
					
					// The hook receives the helper's date, which is null after the clear.
					OnClear(target, dh.getDate());
				}
			}
		}
	}

	@Override
	protected void onModelChanged() {
		try {
			dh.setDate((Date) getDefaultModelObject());
		} catch (Exception ex) { }

		super.onModelChanged();
	}

	public Date getDate() {
		return dh.getDate();
	}

	/**
	 * Clears the helper and the model from server code. OnClear is called only when a target is
	 * given.
	 */
	public void clearDate(AjaxRequestTarget target) {
		dh.setStringDate(null);
		setDefaultModelObject(dh.getDate());
		if(target!=null)
		  OnClear(target, dh.getDate());
	}

	public void show(AjaxRequestTarget target) {
		// Prepended so the script runs before the rest of the Ajax response is applied.
		target.prependJavaScript(new StringBuilder().append("$('#").append(_componentId).append("').datepicker('show');").toString());
	}

	public void hide(AjaxRequestTarget target) {
		target.prependJavaScript(new StringBuilder().append("$('#").append(_componentId).append("').datepicker('hide');").toString());
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active=active;
	}
	
	/**
	 * Hooks for subclasses, called from the Ajax callback and clearDate; they do nothing here.
	 */
	protected void OnClear(AjaxRequestTarget target, Date date) {
		
	}
	
	protected void OnChange(AjaxRequestTarget target, Date date) {
    	
    }
}
