/*
 * Renders one log entry as a Wicket fragment whose markup is built in a StringBuilder alongside
 * the child components it names, and getHtml returns that markup. Codes 1000 and 2000 show the
 * exception text or the first log text as one label. Any other code looks up a resource text by
 * its code and replaces each ${TYPE!index!vars} placeholder with a label or a document link,
 * filled from the entry's JSON log object. The markup and the added components must use matching
 * wicket ids, so each placeholder's running count feeds both.
 */
package org.jalbevio.dms.web.logs.normal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.json.JSONArray;
import org.apache.wicket.ajax.json.JSONObject;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.basic.Label;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.Types.EntityType;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.HtmlFragment;

public class LogDescription extends HtmlFragment {

	private static final long serialVersionUID = 1L;

	/**
	 * Splits a placeholder body into type, array index and variable list; the variable separator
	 * is escaped because split takes a regex.
	 */
	private final String _fragmentSeperator = "!";
	private final String _variableSeperator = "\\|";

	/**
	 * Reluctant match, so "${A} and ${B}" yields two placeholders rather than one spanning both.
	 */
	private final String _regExResourceText = "\\$\\{(.+?)\\}";
	private final Pattern _ptResourceText = Pattern.compile (_regExResourceText);
	
	private final StringBuilder _sb = new StringBuilder();
	private DmsWebSession _session; 
	
	public LogDescription (String id, LogEntry logEntry) {
		this (id, logEntry, null);
	}
	
	public LogDescription (String id, LogEntry logEntry, Component parent) {
		super (id);
		_session = DmsWebSession.getSession();

		final int messageCode = logEntry.getMessageCode();
		
		// Code 1000 prefers the exception text and falls back to the first log text, then "NA";
		// code 2000 below tries them in the reverse order.
		if (messageCode == 1000) {
			String value = logEntry.getException();
			if (value == null || value.trim().length() ==0) {
				value = logEntry.getLogText1();
			}
			if (value == null || value.trim().length() ==0) {
				value = "NA";
			}
			Label label = new Label ("lbl0", value);
			label.setOutputMarkupId (true);
			add (label);
			_sb.append ("<span wicket:id=\"lbl0\"></span>");
		} else if (messageCode == 2000) {
			String value = logEntry.getLogText1();
			if (value == null || value.trim().length() ==0) {
				value = logEntry.getException();
			}
			if (value == null || value.trim().length() ==0) {
				value = "NA";
			}
			Label label = new Label ("lbl0", value);
			label.setOutputMarkupId (true);
			add (label);
			_sb.append ("<span wicket:id=\"lbl0\"></span>");
		} else {
			String resourceText = null;
			if (parent != null) {
				// The text is resolved in the context of parent when one is given, otherwise of
				// this fragment.
				resourceText = ResourceText.getText (messageCode + "", parent);
			} else {
				resourceText = ResourceText.getText (messageCode + "", this);
			}
			buildHtml (resourceText, logEntry);
		}		
	}

	@Override
	protected String getHtml() {
		return _sb.toString();
	}

	// Replaces each ${TYPE!index!vars} placeholder in the resource text with a label or a link
	private void buildHtml (final String resourceText, final LogEntry logEntry) {
		final Matcher m = _ptResourceText.matcher (resourceText);
		// count is the 1-based placeholder number, giving ids such as lbl1 or lnk2 so each
		// placeholder's components stay distinct.
		int count = 0;
		int offset = 0;
		while (m.find()) {
			count++;
			// Literal text before the placeholder is copied as is; a placeholder that yields no
			// component leaves nothing in its place.
			_sb.append (resourceText.substring(offset, m.start()));
			final String fragment = m.group(1);
			if (fragment != null && fragment.trim().length() > 0 && logEntry.getLogObject() != null) {
				buildFragment (fragment, logEntry.getEntityType(), logEntry.getLogObject(), count);
			}
			offset = m.end();				
		}
		// Appends the text after the last placeholder, or the whole text if none matched.
		_sb.append (resourceText.substring(offset));
	}
	
	private void buildFragment (final String fragment, final EntityType entityType, final String logObject, final int positionInFragment) {
		try {
			// Example: "L!0!name|title" splits into "L", "0" and "name|title"; any other part
			// count drops the placeholder.
			final String[] fragmentParts = fragment.split (_fragmentSeperator);
			if (fragmentParts == null || fragmentParts.length != 3) {
				return;
			}
			// A non-numeric index throws and is caught below, dropping only this placeholder.
			final int posInArray = Integer.valueOf (fragmentParts[1]);
			final JSONObject jsonObject = getJSONObjectFromString (logObject, posInArray);
			if (jsonObject == null) {
				return;
			}
			
			final String value = getValueFromJSONObject (jsonObject, fragmentParts[2].split (_variableSeperator));

			// "L" renders only for DOCUMENTS or DOCUMENT entities with an id: a link if the
			// session reports the document available, else a plain label; other entity types
			// render nothing.
			if (fragmentParts[0].equals ("L")) {
				final int entityId = getIdFromJSONObject (jsonObject);
				if (entityId == -1) {
					return;
				}
				switch (entityType) {
				case DOCUMENTS:				
				case DOCUMENT:
					if (_session.isDocumentAvailable (entityId)) {
						addDocumentLink (positionInFragment, entityId, value);
					} else {
						addLabel (positionInFragment, value);
					}
					break;
				default:
					break;
				}
			} else if (fragmentParts[0].equals ("T")) {
				addLabel (positionInFragment, value);
			}
			
		} catch (Exception e) {
			return;
		}
	}
	
	private void addDocumentLink (final int positionInFragment, final int documentId, final String value) {
		final AjaxLink<String> link = new AjaxLink<String> ("lnk".concat (positionInFragment+"")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {		
				
				if (documentId != -1) {
					final DocumentsPage page = new DocumentsPage(DmsWebApplicationPages.ApplicationPage.LOGS, getPage().getPageReference(), documentId);
					setResponsePage(page);
				}		
			}		
		};
		link.setOutputMarkupId(true);
		// The link stays disabled unless the document lookup returns an entity; a failing lookup
		// also leaves it disabled.
		link.setEnabled(false);
		try {
			if (StaticLocators.getDocuments().getEntityById(documentId) != null) {
				link.setEnabled (true);
			}
		} catch (Exception e) {}
		add (link);
		// The label is nested inside the anchor in the markup, matching link.add(label) above.
		_sb.append ("<a wicket:id=\"lnk".concat (positionInFragment+"\"").concat (">"));
		
		final Label label = new Label ("lbl".concat (positionInFragment+""), value);
		label.setOutputMarkupId (true);
		link.add (label);
		_sb.append ("<span wicket:id=\"lbl".concat (positionInFragment+"\"></span>"));

		_sb.append ("</a>");		
	}
	
	private void addLabel (final int positionInFragment, final String value) {
		final Label label = new Label ("lbl".concat (positionInFragment+""), value);
		label.setOutputMarkupId (true);
		add (label);
		_sb.append ("<span wicket:id=\"lbl".concat (positionInFragment+"\"></span>"));
	}
	
	private JSONObject getJSONObjectFromString (final String logObjectText, final int posInArray) {
		try {
			// Array text yields the object at posInArray; a single object ignores the index; any
			// other text yields null.
			if (logObjectText.startsWith ("[{")) {
				final JSONArray jsonArray = new JSONArray (logObjectText);
				return jsonArray.getJSONObject (posInArray);
			} else if (logObjectText.startsWith ("{")) {
				return new JSONObject (logObjectText);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	private String getValueFromJSONObject (final JSONObject jsonObject, final String[] jsonVars) {
		String textValue = "NA";
		int numericValue = -1;
		for (int i=0; i < jsonVars.length; i++) {
			try {
				// The underscore-prefixed key is tried before the plain one and the first match
				// wins. optInt returning -1 falls back to getString, so a stored -1 is read as
				// text. Example: vars ["name","title"] on {"title":"Report"} gives "Report"; no
				// match gives "NA".
				if (jsonObject.has ("_".concat (jsonVars[i]))) {
					numericValue = jsonObject.optInt ("_".concat (jsonVars[i]), -1);
					if (numericValue != -1) {
						textValue = numericValue + "";
					} else {
						textValue = jsonObject.getString ("_".concat (jsonVars[i]));						
					}
					return textValue;
				} else if (jsonObject.has (jsonVars[i])) {
					numericValue = jsonObject.optInt (jsonVars[i], -1);
					if (numericValue != -1) {
						textValue = numericValue + "";
					} else {
						textValue = jsonObject.getString (jsonVars[i]);						
					}
					return textValue;
				}
			} catch (Exception e) {}
		}
		return textValue;
	}
	
	private int getIdFromJSONObject (final JSONObject jsonObject) {
		// -1 means no readable id, and the caller then skips the placeholder.
		int id = -1;
		try {
			if (jsonObject.has ("_id")) {
				id = jsonObject.getInt ("_id");
			} else if (jsonObject.has ("id")) {
				id = jsonObject.getInt ("id");
			}
		} catch (Exception e) {}
		return id;
	}
}
