/*
 * A search panel with one text field. While the user types it suggests matching terms, and when a
 * term is picked or Enter is pressed it narrows a shared DocumentOSFilterClass to the matching
 * document ids. Typing updates the filter's search string through an on-change behaviour, and the
 * suggestion list is queried from that filter. Picking a suggestion or pressing Enter calls a
 * hidden Ajax callback with an event name and the found term. The callback runs refreshSearchQuery
 * and then hands off to overridable hooks, which subclasses use to react to the new filter. The
 * result label reads a page count that refreshSearchQuery stores in a serializable helper.
 */
package org.jalbevio.dms.web.components.search.singelfield;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.autocomplete.AbstractAutoCompleteRenderer;
import org.apache.wicket.extensions.ajax.markup.html.autocomplete.AutoCompleteSettings;
import org.apache.wicket.extensions.ajax.markup.html.autocomplete.AutoCompleteTextField;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.Response;
import org.apache.wicket.request.cycle.RequestCycle;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.dataprovider.os.DPSearchDocumentsIds;
import org.jalbevio.dms.dataprovider.os.DPSearchDocumentsSingelField;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.os.SearchResult;
import org.jalbevio.dms.os.SearchResults;
import org.apache.wicket.util.string.Strings;

public class SingleFieldSearchInput extends Panel {

	private static final long serialVersionUID = 1L;
	private static final String _className="SingleFieldSearchInput";
	/**
	 * Shared immutable iterator source, returned whenever no suggestions should be shown.
	 */
	private static final List<SearchResult> emptyList = Collections.emptyList();

	private DmsWebSession _session = DmsWebSession.getSession();

	
	private Form<?> _singelfieldsearchform;

	private AutoCompleteTextField<SearchResult> _searchinput;
	/**
	 * Holds the JavaScript variable name cb plus this panel's markup id. It is set when the
	 * callback behaviour renders its head, so the selection script and the Enter script refer to
	 * the same global that renderHead declares.
	 */
	private String _callbackVar;

	/**
	 * When false, getChoices returns no suggestions at all, but selection and Enter still refine
	 * the filter.
	 */
	private boolean autocomplete = true;
	private Model<SearchResult> _selection = new Model<>();

	private DPSearchDocumentsSingelField _dpSearchDocuments = new DPSearchDocumentsSingelField();
	private DPSearchDocumentsIds _dpSearchDocumentIds = new DPSearchDocumentsIds();

	/**
	 * The filter is either supplied by the caller or created by the one-argument constructor. This
	 * panel changes it in place: search string, size, linked where clause and filter object.
	 */
	private final DocumentOSFilterClass _dsfc;
	/**
	 * Upper bound on suggestions shown; with 45 results only the first 30 are listed.
	 */
	private int _maxEntries = 30;

	private AjaxLink<String> _clearLink;

	private WebMarkupContainer _wmcSearchinputresult;
	private Label _lblSearchinputresulttext ;

	private boolean _withResultText=false;

	/**
	 * Passed to getDocumentIds so the id lookup can be limited to document content.
	 */
	private boolean isDoccontentOnly=false;

	/**
	 * The label binds to resultText through a PropertyModel, so the getter below decides the text.
	 * The resultText field itself is only stored.
	 */
	class ResulttextHelper implements Serializable {
		private String resultText;
		private int foundPages=-1;
		private static final long serialVersionUID = 1L;
		
		public ResulttextHelper() {
		}

		public void setFoundPages(int foundPages) {
			this.foundPages = foundPages;
		}
		
		/**
		 * Builds the text from foundPages. With -1 the label is empty, with 1 it shows "1 Seite
		 * gefunden.", and with 4 it shows "4 Seiten gefunden".
		 */
		public String getResultText() {
			if(foundPages == -1)
				return null;
			
			if(foundPages==1 ) 
				return ""+foundPages + " Seite gefunden."; 
			else 
				return ""+foundPages + " Seiten gefunden";
		}

		/**
		 * Passing null resets the count to -1, which is how clear blanks the label.
		 */
		public void setResultText(String resultText) {
			if(resultText ==null )
				foundPages = -1;
			
			this.resultText = resultText;
		}
	}

	private ResulttextHelper rsh =new ResulttextHelper();

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(final String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22").replace("<", "\\x3c").replace(">", "\\x3e").replace("&", "\\x26").replace("\r", "\\r").replace("\n", "\\n");
	}

	@Override
	protected void onBeforeRender() {
		// Each render copies the filter's current search string into the field, so a search string
		// set elsewhere shows up in the input.
		if (_dsfc.getSearchString() != null&& !_dsfc.getSearchString().isEmpty()) {
			_searchinput.setDefaultModelObject(_dsfc.getSearchString());
		}
		
		// The result container is hidden unless the owner has turned result text on.
		_wmcSearchinputresult.setVisible(_withResultText);
		
		super.onBeforeRender();
	}
	
	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		// Declares the global callback variable once per panel instance. The header item id
		// contains the markup id, so two panels on one page get two separate variables.
		response.render(JavaScriptHeaderItem.forScript(new StringBuilder().append("var cb").append(getMarkupId()).append(";").toString(), new StringBuilder().append(_className).append(getMarkupId()).toString()));
	}
	
	public SingleFieldSearchInput(String id) {
		super(id);
		_singelfieldsearchform = new Form<String>("singelfieldsearchform");
		_singelfieldsearchform.setOutputMarkupId(true);
		_dsfc = new DocumentOSFilterClass();

		add(_singelfieldsearchform);

		addAutoComplete();
		addButtons();
		addResulttext();
	}

	public SingleFieldSearchInput(String id, DocumentOSFilterClass dsfc) {
		this(id, dsfc, false);
	}

	public SingleFieldSearchInput(String id, DocumentOSFilterClass dsfc, boolean doccontentOnly) {
		super(id);
		_singelfieldsearchform = new Form<String>("singelfieldsearchform");
		_singelfieldsearchform.setOutputMarkupId(true);
		this._dsfc = dsfc;
		isDoccontentOnly=doccontentOnly;
		
		// Field initializers have already created _dsfc's helpers and rsh. So a filter that
		// arrives with a search string can be resolved to document ids before the components
		// exist.
		if (_dsfc.getSearchString() != null
				&& !_dsfc.getSearchString().isEmpty()) {
			refreshSearchQuery("Init", _dsfc.getSearchString(), true);
		}

		add(_singelfieldsearchform);

		addAutoComplete();
		addButtons();
		addResulttext();
	}

	private void addResulttext() {
		_wmcSearchinputresult = new WebMarkupContainer("searchinputresult");
		_wmcSearchinputresult.setOutputMarkupId(true);
		_singelfieldsearchform.add(_wmcSearchinputresult);

		_lblSearchinputresulttext = new Label("searchinputresulttext", new PropertyModel<String>(rsh, "resultText"));
		_lblSearchinputresulttext.setOutputMarkupId(true);
		_wmcSearchinputresult.add(_lblSearchinputresulttext);

	}

	private void addAutoComplete() {

		final AbstractAutoCompleteRenderer<SearchResult> autoCompleteRenderer = new AbstractAutoCompleteRenderer<SearchResult>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected String getTextValue(final SearchResult searchResult) {
				// The found term is what goes into the text field when a choice is accepted.
				return searchResult.getFoundTerm();
			}

			@Override
			protected void renderChoice(final SearchResult searchResult,final Response response, final String criteria) {
				response.write(Strings.escapeMarkup(searchResult.getFoundTerm()));
			}

			@Override
			protected CharSequence getOnSelectJavaScriptExpression(final SearchResult searchResult) {
				final StringBuilder js = new StringBuilder();
				// The selection does not submit the form. It calls the callback behaviour's URL
				// with event "selection" and the searched and found terms, escaped for the quoted
				// JavaScript string.
				js.append(new StringBuilder().append("Wicket.Ajax.get({u: ").append(_callbackVar).append(", ep: {'event': 'selection', 'query':'").append(escapeJs(searchResult.getSearchedTerm())).append("', 'found':'").append(escapeJs(searchResult.getFoundTerm())).append("'}});").toString());
				js.append("input;");
				return js.toString();
			}
		};

		final AutoCompleteSettings acs = new AutoCompleteSettings();
		acs.setCssClassName("searchboxform");
		acs.setThrottleDelay(300);

		_searchinput = new AutoCompleteTextField<SearchResult>("searchinput",	this._selection, null, autoCompleteRenderer, acs) {
			private static final long serialVersionUID = 1L;

			@Override
			protected Iterator<SearchResult> getChoices(final String input) {
				// Linked where and filter object are left over from an earlier selection and are
				// cleared so suggestions are not limited to the previous id set.
				_dsfc.setFilterObject(null);
				_dsfc.setLinkedWhere(null);

				if (input == null|| input.isEmpty()|| input.trim().isEmpty()) {
					return emptyList.iterator();
				}
				// Inputs of one or two characters give no suggestions; the search runs only from
				// three characters on.
				if (input.length() < 3) {
					return emptyList.iterator();
				} else {
					if (!autocomplete) {
						return emptyList.iterator();
					}
					
					// The result size grows with the input: "abcd" asks for 100 results, and
					// "abcdef" (six characters) asks for 1000.
					_dsfc.setSize(100);
					if (input.length() > 5) {
						_dsfc.setSize(1000);
					}

					final SearchResults searchResults = _dpSearchDocuments.getSearchResults(_dsfc);

					if (searchResults.size() == 0) {
						return emptyList.iterator();
					} else {
						// Lists smaller than _maxEntries are returned whole; lists of 30 or more
						// are cut to the first 30.
						if (searchResults.size() < _maxEntries) {
							return searchResults.iterator();
						} else {
							return searchResults.subList(0, _maxEntries).iterator();
						}
					}
				}
			}
		};

		final AbstractDefaultAjaxBehavior autoCompleteBehavior = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			public void renderHead(final Component component, final IHeaderResponse response) {
				super.renderHead(component, response);
				final String callbackUrl = getCallbackUrl().toString();
				// getMarkupId here is the enclosing panel's, so the name matches the variable
				// declared in the panel's renderHead. The URL is assigned on DOM ready, after the
				// declaration.
				_callbackVar = new StringBuilder().append("cb").append(getMarkupId()).toString();
				response.render(OnDomReadyHeaderItem.forScript(_callbackVar + " = '" + callbackUrl + "';"));
			}

			@Override
			protected void respond(final AjaxRequestTarget target) {
				final RequestCycle requestCycle = RequestCycle.get();

				// Requests without an event parameter are ignored. Only "selection" and "enter"
				// reach a hook, but any event still refreshes the query.
				final String event = requestCycle.getRequest().getRequestParameters().getParameterValue("event").toString(null);
				if (event != null) {
					final String found = requestCycle.getRequest().getRequestParameters().getParameterValue("found").toString(null);
					// The filter is rebuilt before the hooks run, so overriding methods see the
					// new id set and count.
					refreshSearchQuery(event, found, false);

					if(_withResultText) 
						target.add(_lblSearchinputresulttext);

					if (event.equals("selection")) {
						OnSelectionFilterClick(target);
					} else if (event.equals("enter")) {
						OnEnterFilterClick(target);
					}
				}
			}
		};

		final OnChangeAjaxBehavior onChange = new OnChangeAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(final AjaxRequestTarget target) {
				try {
					// Keeps the filter's search string equal to the field text. The Enter handler
					// reads it back from here. Failures are reported to the session's message
					// handler rather than thrown.
					_dsfc.setSearchString(_searchinput.getDefaultModelObjectAsString());
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,"E",_className,"onChange",null,e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}
		};

		final AjaxEventBehavior onEnter = new AjaxEventBehavior("onkeypress") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void updateAjaxAttributes(final AjaxRequestAttributes attributes) {
				final AjaxCallListener listener = new AjaxCallListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public CharSequence getPrecondition(final Component component) {
						final StringBuilder sb = new StringBuilder();
						sb.append("var keycode=Wicket.Event.keyCode(attrs.event);");
						sb.append("if(keycode===13){");
						sb.append("attrs.event.preventDefault();");
						sb.append("return true;");
						sb.append("}else{");
						sb.append("return false;");
						sb.append("}");
						return sb.toString();
					}
				};
				attributes.getAjaxCallListeners().add(listener);

				attributes.getDynamicExtraParameters().add("var eventKeycode = Wicket.Event.keyCode(attrs.event);return {keycode: eventKeycode};");
				attributes.setAllowDefault(true);
				super.updateAjaxAttributes(attributes);
			}

			@Override
			protected void onEvent(final AjaxRequestTarget target) {
				// Sends the current search string as both query and found, through the same
				// callback as a selection, tagged "enter".
				final String temp = new StringBuilder().append("Wicket.Ajax.get({u: ").append(_callbackVar).append(", ep: {'event': 'enter', 'query':'").append(escapeJs(_dsfc.getSearchString())).append("', 'found':'").append(escapeJs(_dsfc.getSearchString())).append("'}});").toString();
				target.appendJavaScript(temp);
			}
		};

		_searchinput.setOutputMarkupId(true);
		_searchinput.add(onChange);
		_searchinput.add(autoCompleteBehavior);
		_searchinput.add(onEnter);
		_singelfieldsearchform.add(_searchinput);
	}

	/**
	 * setAutoComplete is accepted but not read in this body. Any exception is reported as a
	 * DmsException with code 1000 instead of being rethrown.
	 */
	private void refreshSearchQuery(final String event, final String searchIn,	final boolean setAutoComplete) {
		try {
			_dsfc.setFilterObject(null);
			_dsfc.setLinkedWhere(null);
			_dsfc.setSingelFieldSearchWhere(null);

			_dsfc.setSearchString(searchIn);
			// Size is set to 0 before the id lookup; getChoices sets it back to 100 or 1000 for
			// suggestions.
			_dsfc.setSize(0);
			// The map's keys are document ids. The lists they map to are kept as the filter object
			// for later use.
			HashMap<String, LinkedList<String>> documentIds = _dpSearchDocumentIds.getDocumentIds(_dsfc, true,isDoccontentOnly);

			String[] keys= documentIds.keySet().toArray(new String[documentIds.size()]);
			
			// Keys "12" and "15" become the clause " id in (12,15)". An empty map gives an empty
			// string, so no linked where is set.
			String condition=String.join(",", keys);
			
			if(condition  !=  null && !condition.isEmpty())
				_dsfc.setLinkedWhere(new StringBuilder(" id in (").append(condition).append(")").toString());
			
			// The label count comes from the filter's total after the lookup, not from the size of
			// the map.
			rsh.setFoundPages(_dsfc.getTotalNumberOfDocuments());
			_dsfc.setFilterObject(documentIds);
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000,"E",_className	,"refreshSearchQuery",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	private void addButtons() {
		_clearLink = new AjaxLink<String>("clearbtn") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(final AjaxRequestTarget target) {
				SingleFieldSearchInput.this.clear(target);
				OnClearFilterClick(target);
			}
		};

		_clearLink.setOutputMarkupId(true);

		_singelfieldsearchform.add(_clearLink);
	}

	public void clear(final AjaxRequestTarget target) {
		_dsfc.setSearchString(null);
		_dsfc.setFilterObject(null);
		_dsfc.setLinkedWhere(null);
		_dsfc.setSingelFieldSearchWhere(null);
		// A new empty model replaces the old one, and it is set on the field so the input shows
		// nothing when it is re-rendered.
		_selection =  new Model<SearchResult>();

		_searchinput.setDefaultModel(_selection);

		rsh.setResultText(null);
		
		target.add(_searchinput);
		// The label is only in the Ajax response when result text is on, matching the container's
		// visibility in onBeforeRender.
		if(_withResultText) 
			target.add(_lblSearchinputresulttext);
	}

	public boolean isAutoComplete() {
		return autocomplete;
	}

	public void setAutoComplete(final boolean autocomplete) {
		this.autocomplete = autocomplete;
	}
	
	/**
	 * Empty hooks that subclasses override. Selection and Enter hooks run after the filter is
	 * refreshed; the clear hook runs after clear.
	 */
	protected void OnSelectionFilterClick(final AjaxRequestTarget target) {
	}

	protected void OnEnterFilterClick(final AjaxRequestTarget target) {
	}

	protected void OnClearFilterClick(AjaxRequestTarget target) {
	}

	/**
	 * Lets the owner reset the panel without going through the clear button, which also fires
	 * OnClearFilterClick.
	 */
	public void clearSearch(AjaxRequestTarget target) {
		clear(target);
	}

	public boolean isWithResultText() {
		return _withResultText;
	}

	/**
	 * Takes effect at the next render, where onBeforeRender shows or hides the result container.
	 */
	public void setWithResultText(boolean withResultText) {
		this._withResultText = withResultText;
	}

	
	
}
