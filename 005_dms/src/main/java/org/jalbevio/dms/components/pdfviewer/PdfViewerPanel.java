/*
 * Embeds a browser-side PDF viewer (the PdfDocument script, built on pdf.js) in a Wicket panel and
 * keeps its view state in the user session. The constructor loads the per-document view
 * parameters. It then builds the toolbar, search box, render container and a confirmation modal,
 * and finally sets which buttons are visible. When the panel renders, an Ajax behavior writes
 * startup JavaScript that creates the viewer object under a variable name derived from the markup
 * id and hands it a callback URL. The browser reports events, pages and zoom back through that
 * callback, and respond() copies them into the shared PdfViewerResponse and the session
 * parameters. Toolbar clicks, search input and the public methods setEditable, setDocument and
 * highlightFragment become JavaScript calls appended to the Ajax target, and subclasses are
 * notified through the empty On* hooks.
 */
package org.jalbevio.dms.components.pdfviewer;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.CallbackParameter;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.HeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.Response;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.flow.RedirectToUrlException;
import org.apache.wicket.request.handler.resource.ResourceReferenceRequestHandler;
import org.apache.wicket.request.resource.CssResourceReference;
import org.apache.wicket.request.resource.JavaScriptResourceReference;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.Types.SearchStatusType;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.documents.pdf.PdfViewerResponse;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.helpers.SearchHelper;
import org.jalbevio.dms.models.DocumentModel;
import org.jalbevio.dms.resource.DmsCrypt;
import org.jalbevio.dms.session.parameters.DocumentViewParameters;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.user.UserRestrictionType;
import org.jalbevio.dms.web.components.search.singelfield.SingleFieldSearchInput;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;

public class PdfViewerPanel extends Panel {

	/**
	 * Passed as the location name into every DmsException this panel reports to the message
	 * handler.
	 */
	private final static String _className = "PdfViewerPanel";
	
	private static final long serialVersionUID = 1L;

	/**
	 * Style class shared by all icon buttons; the page title button uses "pdftoolbartext" instead.
	 */
	private static final String toolbarCSS = "pdftoolbarbutton";

	// own PDF Viewer
	private static final CssResourceReference PDF_VIEWER_CSS = new CssResourceReference(PdfViewerPanel.class, "PdfViewerPanel.css");
	/**
	 * Defines the PdfDocument class that the startup script instantiates; renderHead emits it
	 * after the pdf.js module tag.
	 */
	private static JavaScriptResourceReference PDF_JS = new JavaScriptResourceReference(PdfViewerPanel.class, "PdfDocument.js");
	private static final CssResourceReference PDFJS_VIEWER_CSS = new CssResourceReference(PdfViewerPanel.class, "PdfDocument.css");

	// Drag and Drop for Pages
	private static JavaScriptResourceReference DND_JS = new JavaScriptResourceReference(PdfViewerPanel.class, "dragula.min.js");
	private static final CssResourceReference DND_CSS = new CssResourceReference(PdfViewerPanel.class, "dragula.min.css");

	/**
	 * Per-instance pdf.js library and worker references, filled in initParameters because the
	 * resource folder depends on the client browser.
	 */
	private JavaScriptResourceReference pdfJSWorker, pdfJS;

	// JS/CSS reloading
	private IRequestHandler pdfJSWorkerHandler = null;

	private String _test; // for cursor code to top

	/**
	 * Session captured once at construction; view parameters, user restrictions and error messages
	 * all go through it.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();

	/**
	 * View parameters of type DOCUMENT_PDF_VIEW held in the session, so zoom, current pages,
	 * multi-view and search state survive a rebuild of the panel for the same document; every
	 * change is written back with storeParameters.
	 */
	private DocumentViewParameters _thisParameters;

	// variables rendered by javascript response request 
	private PdfViewerResponse _viewerResponse = new PdfViewerResponse();

	// for search
	private DocumentOSFilterClass _dsfc = new DocumentOSFilterClass(); 
	/**
	 * Search input whose state lives in _dsfc, which carries the document id, the search string
	 * and the filter object produced by a search.
	 */
	private SingleFieldSearchInput _sfsi;
	
	// Id
	private String _pdfViewerId, _pdfViewerVar, _pdfRenderBoxVar;

	/**
	 * _wmcFilterBox holds the search input; _wmcPdfContent is the element the viewer draws pages
	 * into, and its HTML id is forced to _pdfRenderBoxVar.
	 */
	private WebMarkupContainer _wmcFilterBox, _wmcPdfContent;

	/**
	 * Field initializers run in order, so this gets the same PdfViewerResponse instance as
	 * _viewerResponse; it reads _thisParameters only when getPageTitel is called, which is why it
	 * works although _thisParameters is assigned later in the constructor.
	 */
	private PageTitel _pageTitel = new PageTitel(_viewerResponse);

	// Toolbar and Generall
	private Toolbar _toolBar;
	/**
	 * All buttons are created in addToolBar; their visibility is recomputed from scratch by
	 * setToolbar whenever the view state changes.
	 */
	private ToolbarButton _btFirst, _btLast, _btPrev, _btNext, _btnMultiPage, _btnSingelPage, _btnDelete,
	_btnSplit, _btnPageNumbers, _btnTurnPageLeft, _btnTurnPageRight, _btEdit, _btCancel, _btPDF, _btZoomIn, _btZoomOut,
	_btnPageTitel, _btnShowDocumentDetails, _btnHideDocumentDetails, _btnFilterOn, _btnFilterOff;

	/**
	 * Current document; replaced by setDocument and used for the id, page count and the encoded
	 * download URL.
	 */
	private Document _document;
	/**
	 * One-shot flag set by setDocument; the behavior's renderHead consumes it to null the
	 * JavaScript viewer variable so a new viewer is built for the new document.
	 */
	private boolean _reload = false;
	/**
	 * Edit mode, switched only by setEditable and reset by setDocument; it selects the toolbar
	 * state and which buttons are shown.
	 */
	private boolean _isEditable = false;
	/**
	 * Becomes true when the browser reports deleted pages or a new page order; setDocument resets
	 * it and callers read it through isDocumentChanged.
	 */
	private boolean _documentChanged = false;

	// Modal Defaults
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");

	/**
	 * Content of modalDefault; the return-code value stored in it decides what the OK button does.
	 */
	private AbstractModalDefaultPanel _amdp;
	
	/**
	 * Folder prefix of the pdf.js resources; initParameters overwrites it for each instance.
	 */
	private String pdfJSVersion = "pdfJS_311";
	
	
	/**
	 * Default Constructor.
	 * @param id Wicket Identifier
	 * @param documentModel 
	 * @param searchHelper
	 */
	public PdfViewerPanel(String id, DocumentModel documentModel, SearchHelper searchHelper) {
		// Order matters here: initParameters must run before anything reads _thisParameters, the
		// viewer names must exist before addPdfControl assigns the render box id, and setToolbar
		// needs every button created by addToolBar.
		super(id);
		
		// The document is read once from the model; later changes arrive only through setDocument.
		_document = documentModel.getObject();
		// init view parameters and pdf.js resources
		initParameters();
		// just one page?
		if (_document.getNumberOfPages() == 1) {
			// A single-page document is flagged so that setToolbar hides paging and filter buttons
			// and setEditable never forces multi-view.
			_thisParameters.getActualViewParams().setOnePager(true);
		}
		// search?
		if(searchHelper!=null && searchHelper.getFoundPages().size()>0) {
			// yes we have search 
			_thisParameters.getActualViewParams().setSearchHelper(searchHelper);
			// A search that found pages is carried over, and its search string is copied into the
			// filter class so the search box starts with it.
			_thisParameters.getActualViewParams().setSearch(true);
			_dsfc.setSearchString(searchHelper.getSearchString());
			// multi Page needed if more then 1 page
			if(!_thisParameters.getActualViewParams().isOnePager()) {
				// Multi-page documents open in multi-view with the filter on, so the browser
				// renders only the found pages.
				_thisParameters.getActualViewParams().setMultiView(true);
				_thisParameters.getActualViewParams().setFiltered(true);
			}
		}
		// The view-parameter changes made above are written back to the session before the
		// components are built.
		storeParameters();
		// give pdf its viewer id
		_pdfViewerId = getMarkupId().replaceAll("id", "");
		// the javascript variable of thh pdf viewer
		_pdfViewerVar = new StringBuilder("pdfV").append(getMarkupId().replaceAll("id", "")).toString();
		// the javascript variable of the html render box
		_pdfRenderBoxVar = new StringBuilder("pdfB").append(getMarkupId().replaceAll("id", "")).toString();
		// The names derived from the markup id drop every "id" substring; for a markup id "id2f"
		// the viewer id is "2f", the JavaScript variable "pdfV2f" and the render box id "pdfB2f".
		addToolBar(); // top level container
		addSearchBox(); // top lecvel container
		addPdfControl(); // main container
		addModalDefault(); // modal dialog
		setToolbar();// set buttons what is needed
		// Download button visibility finally follows the session's ALLOW_DOWNLOAD_DOCUMENT
		// restriction.
		applyUserRestrictions();
	}

	/**
	 * load last view parameters from session, reset them for a new document, choose pdf.js version by browser
	 */
	private void initParameters() {
		// The parameters object is looked up by type from the session and cast; it is shared with
		// every other panel instance in the same session.
		_thisParameters = (DocumentViewParameters) this._session.getSessionParameters()
				.getParametersByType(SessionParameterTypes.DOCUMENT_PDF_VIEW);
		// get document Id into Class for Filter functionality
		_dsfc.setId(_document.getId());
		// new parameters?
		if(_thisParameters.getActualViewParams() == null || _thisParameters.getActualViewParams().getDocumentId() != _document.getId()) {
			// A fresh PdfViewerActualView is created when none exists or when it belongs to
			// another document id, so the zoom and page state of one document is not applied to
			// another.
			_thisParameters.setActualViewParams(new PdfViewerActualView(_document.getId()));
		}
		// pdf js version for browser
		try {
			// Each instance starts from the default folder; Safari clients get the "pdfJS_216"
			// folder instead.
			pdfJSVersion = "pdfJS_311";
			if( this._session.getClientInfo().getProperties().isBrowserSafari()) {
				pdfJSVersion = "pdfJS_216";
			}
			
			// Paths resolve relative to this class's package, e.g. "pdfJS_311/pdf.worker.js" and
			// "pdfJS_311/pdf.js".
			pdfJSWorker = new JavaScriptResourceReference(PdfViewerPanel.class, new StringBuilder(String.valueOf(this.pdfJSVersion)).append("/pdf.worker.js").toString());		
			pdfJS = new JavaScriptResourceReference(PdfViewerPanel.class, new StringBuilder(String.valueOf(this.pdfJSVersion)).append("/pdf.js").toString());
			// The worker handler is kept so getUrlForWorkerSource can build its URL during
			// rendering.
			this.pdfJSWorkerHandler = new ResourceReferenceRequestHandler(
			JavaScriptReferenceHeaderItem.forReference(pdfJSWorker).getReference(), null);
		} catch (Exception e) {
			// Any exception here is wrapped as a DmsException with code 1000 and sent to the
			// message handler instead of being thrown, so construction continues.
			DmsException dmsException = new DmsException(1000, "E", _className, "initParameters", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, this._session);
		}
	}

	/**
	 * includes all js and css 
	 */
	@Override
	public void renderHead(IHeaderResponse response) {
		// Styles come first, then the pdf.js module tag, then the PdfDocument and drag-and-drop
		// scripts, and last the declaration of the viewer variable.
		response.render(CssReferenceHeaderItem.forReference(PDF_VIEWER_CSS));
		response.render(CssReferenceHeaderItem.forReference(PDFJS_VIEWER_CSS));
		response.render(CssReferenceHeaderItem.forReference(DND_CSS));
		response.render(getPdfJsAsModule());
		response.render(JavaScriptReferenceHeaderItem.forReference(PDF_JS));
		response.render(JavaScriptReferenceHeaderItem.forReference(DND_JS));
		// Declaring the variable as null lets the startup script's null test create the viewer
		// only once; the script id "_pdfViewerVar" plus viewer id gives Wicket a key to render
		// this declaration once per panel.
		response.render(JavaScriptHeaderItem.forScript(new StringBuilder("var ").append(_pdfViewerVar).append("=null;").toString(), 
				new StringBuilder("_pdfViewerVar").append(_pdfViewerId).toString()));
	}

	/**
	 * Builds a header item that writes the pdf.js script tag by hand with type="module".
	 */
	private HeaderItem getPdfJsAsModule() {
		return new HeaderItem() {
			private static final long serialVersionUID = 1L;
			@Override
			public void render(Response response) {		
				ResourceReferenceRequestHandler pdfJSHandler = new ResourceReferenceRequestHandler(
				JavaScriptReferenceHeaderItem.forReference(pdfJS).getReference(), null);
				// The URL is resolved when the head renders, so it matches the current request.
				String returnUrlPdfJS = RequestCycle.get().urlFor(pdfJSHandler).toString();
				response.write(new StringBuilder("<script src=\"").append(returnUrlPdfJS).append("\" type=\"module\"></script>").toString());
			}

			@Override
			public Iterable<?> getRenderTokens() {
				// No render tokens are supplied for this item.
				return Collections.emptyList();
			}
		};
	}

	/**
	 * add form for single search form
	 */
	private void addSearchBox() {
		// search box
		_wmcFilterBox = new WebMarkupContainer("pdfsearchbox");
		// Needs a markup id so it can be addressed in Ajax updates.
		_wmcFilterBox.setOutputMarkupId(true);
		add(_wmcFilterBox);
		// search from
		_sfsi = new SingleFieldSearchInput("singelfieldsearch", _dsfc, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnSelectionFilterClick(AjaxRequestTarget target)  {
				
				// Only a filter object from the input starts a search; the helper is accepted only
				// when its filter array is non-empty, and then the browser clears old marks,
				// searches the escaped string and the filter is switched on.
				if(_dsfc.getFilterObject()!=null) {
					SearchHelper sh = buildSearchHelper();
					if(sh!=null) {
						if(sh.getFilterArray() != null && sh.getFilterArray().length()>0) {
							_thisParameters.getActualViewParams().setSearchHelper(sh);
							_thisParameters.getActualViewParams().setSearch(true);
							target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".clearSearch(false, 'mark');").append(_pdfViewerVar).append(".search('").append(escapeJsString(_dsfc.getSearchString())).append("');").toString());
							setFilter(target, true);
							storeParameters();
						}

					}
				} else {
					// Without a filter object the search is reset both on the server and in the
					// browser, and the filter is switched off.
					PdfViewerPanel.this.clearSearch();
					target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".clearSearch();").toString());
					setFilter(target, false);
				}
				// Recomputed after either branch so the filter on/off buttons match the new
				// isSearch and isFiltered values.
				setToolbar();
			}

			@Override
			protected void OnEnterFilterClick(AjaxRequestTarget target) {
				// Pressing Enter follows the same rules as selecting a filter entry.
				if(_dsfc.getFilterObject()!=null) {
					SearchHelper sh = buildSearchHelper();
					if(sh!=null) {
						if(sh.getFilterArray() != null && sh.getFilterArray().length()>0) {
							_thisParameters.getActualViewParams().setSearchHelper(sh);
							_thisParameters.getActualViewParams().setSearch(true);
							target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".clearSearch(false, 'mark');").append(_pdfViewerVar).append(".search('").append(escapeJsString(_dsfc.getSearchString())).append("');").toString());
							setFilter(target, true);
							storeParameters();
						}

					}		
				} else {
					PdfViewerPanel.this.clearSearch();
					target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".clearSearch();").toString());
					setFilter(target, false);
				}
				setToolbar();
			}

			@Override
			protected void OnClearFilterClick(AjaxRequestTarget target) {
				// The server-side search state is dropped first; the browser then gets both clear
				// calls and the filter is removed, which shows all pages again in multi-view.
				PdfViewerPanel.this.clearSearch();
				target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".clearSearch(false, 'mark');").append(_pdfViewerVar).append(".clearSearch();").toString());
				setFilter(target, false);
			}

		};
		// Result text, autocomplete and an addressable markup id are switched on for the search
		// input.
		_sfsi.setWithResultText(true);
		_sfsi.setOutputMarkupId(true);
		_sfsi.setAutoComplete(true);
		_sfsi.setVisible(true);
		_wmcFilterBox.add(_sfsi);		
	}

	/**
	 * Resets the search in the view parameters and in the filter class, including the
	 * SINGLEFIELD_SET status flag, then persists; used by the search handlers and by setDocument
	 * for a new document.
	 */
	private void clearSearch() {
		_thisParameters.getActualViewParams().setSearchHelper(null);
		_thisParameters.getActualViewParams().setSearch(false);
		_dsfc.setLinkedWhere(null);
		_dsfc.setSingelFieldSearchWhere(null);
		_dsfc.setFilterObject(null);
		_dsfc.setSearchStatusType(SearchStatusType.SINGLEFIELD_SET, false);
		storeParameters();
	}

	/**
	 * create pdf document; div elemte, multibehaviour for handling java script response request/response (ajax) 
	 */
	private void addPdfControl() {
		// wmc for pdf content
		_wmcPdfContent = new WebMarkupContainer("document");
		// The id attribute is overridden so the element id equals _pdfRenderBoxVar; the JavaScript
		// calls pass that name unquoted, so they rely on the browser exposing element ids as
		// global names.
		_wmcPdfContent.add(new AttributeModifier("id", _pdfRenderBoxVar));
		_wmcPdfContent.setOutputMarkupId(true);
		add(_wmcPdfContent);

		// "Callbackfunktion für Open document Pdf.js
		add(new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			// Builds the startup script for every full render of the panel: create the viewer if
			// needed, then restore page numbers, zoom and the search or page selection from the
			// session.
			@Override
			public void renderHead(Component component, IHeaderResponse response) {
				super.renderHead(component, response);
				// The document is loaded from "../pdf/" plus a session-bound encoded resource, the
				// same URL the download button redirects to.
				String encodedResource = DmsCrypt.getEncodedResource(DmsWebSession.getSession(), _document);
				String url = new StringBuilder("../pdf/").append(encodedResource).toString();				
				// Nine explicit parameters; the viewer calls this function with values in this
				// order, and respond reads them back by these names.
				CharSequence callbackScript = getCallbackFunction(CallbackParameter.explicit("id"), CallbackParameter.explicit("event"),
						CallbackParameter.explicit("scalesingle"), CallbackParameter.explicit("scalemulti"), CallbackParameter.explicit("elementid"),
						CallbackParameter.explicit("filtered"), CallbackParameter.explicit("actpage"), CallbackParameter.explicit("founditems"),
						CallbackParameter.explicit("documentpages"));
				StringBuilder sb = new StringBuilder();					
				// The flag is cleared as soon as it is used, so only the first render after
				// setDocument recreates the viewer.
				if(_reload) {
					sb.append(new StringBuilder(_pdfViewerVar).append("=null;").toString());
					_reload = false;
				}
				// For viewer id "2f" this yields if(pdfV2f==null){ set workerSrc; pdfV2f = new
				// PdfDocument('2f', url, callback); }, so the worker source is set before the
				// viewer exists.
				sb.append(new StringBuilder("if(").append(_pdfViewerVar).append("==null){").toString());
				sb.append(new StringBuilder(getUrlForWorkerSource()).append(";").toString());
				sb.append(new StringBuilder(_pdfViewerVar).append(" = new PdfDocument('").append(_pdfViewerId).append("', '").append(url).append("', ").append(callbackScript).append(");").toString());
				sb.append("}");		
				response.render(OnDomReadyHeaderItem.forScript(sb.toString()));
				// Each setting is its own DOM-ready script and runs after the creation script,
				// applying session values to an existing or a new viewer.
				response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".setShowPageNumbers(").append(_thisParameters.isPageNumbers()).append(");").toString()));
				response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".setScaleMulti(").append(_thisParameters.getActualViewParams().getZoomFactorMulti()).append(");").toString()));
				response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".setScaleSingle(").append(_thisParameters.getActualViewParams().getZoomFactorSingle()).append(");").toString()));
				// With a search active, marks are redone and the filter is applied, and the view
				// is marked filtered; multi-view renders all found pages, single view only the
				// first via "[0]". If the filter array is null, no renderPages call is emitted in
				// this branch.
				if(_thisParameters.getActualViewParams().isSearch()) {
					String filterArray = _thisParameters.getActualViewParams().getSearchHelper().getFilterArray();
					if(filterArray!=null) {
						response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".clearSearch(false, 'mark');").toString()));
						response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".search('").append(escapeJsString(_thisParameters.getActualViewParams().getSearchHelper().getSearchString())).append("');").toString()));
						response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".setFilter(").append(filterArray).append(");").toString()));
						_thisParameters.getActualViewParams().setFiltered(true);
						if(_thisParameters.getActualViewParams().isMultiView()) {
							response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", ").append(filterArray).append(");").toString()));		
						} else {
							response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", ").append(filterArray).append("[0]);").toString()));
						}
					}
				} else {
					// Without search the stored pages are rendered; respond stores them as
					// "'ALL'", a bracketed list such as "[2,5]", or a single number such as "4".
					response.render(OnDomReadyHeaderItem.forScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", ").append(_thisParameters.getActualViewParams().getActPages()).append(");").toString()));
				}
			
			}

			@Override
			protected void respond(AjaxRequestTarget target) {				
				// Missing or unreadable parameters become null, false or -1 through the helper
				// methods below.
				IRequestParameters requestParams = getComponent().getRequest().getRequestParameters();
				String id = getStringValueFromRequestParam(requestParams, "id");
				String event = getStringValueFromRequestParam(requestParams, "event");				
				String scaleSingle = getStringValueFromRequestParam(requestParams, "scalesingle");
				String scaleMulti = getStringValueFromRequestParam(requestParams, "scalemulti");
				String elementid = getStringValueFromRequestParam(requestParams, "elementid");
				boolean filtered = getBooleanValueFromRequestParam(requestParams,"filtered");
				String actpage = getStringValueFromRequestParam(requestParams, "actpage");
				int founditems = getIntValueFromRequestParam(requestParams, "founditems");
				String documentpages = getStringValueFromRequestParam(requestParams,"documentpages");
				
				try {
					// The viewer response is updated first because the event handling, the page
					// title and OnChange all read it; a DmsException is only printed and
					// processing continues.
					_viewerResponse.setValues(id, event, elementid, filtered, actpage, founditems, documentpages);
				} catch (DmsException e1) {
					e1.printStackTrace();
				}
				// events
				// deletePage
				if(!Strings.isEmpty(event)) {
					// Deleted pages and a new order are already applied in the browser; the server
					// only records that the document changed.
					if(event.equals("PAGE_DELETED")) {
						_documentChanged = true;
					} else if(event.equals("NEW_ORDER")) {
						_documentChanged = true;
					} else if(event.equals("ONDBLCLICK") && !_isEditable) {
						_thisParameters.getActualViewParams().setMultiView(false);
						_thisParameters.getActualViewParams().setAnchorMark(elementid);
						String pageList = toPageList(elementid.replaceAll(new StringBuilder("gd").append(_pdfViewerId).append("pg").toString(), ""));
						if(pageList != null) {
							target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", ").append(pageList).append(");").toString());
						}
						setToolbar();
						target.add(_toolBar);						
					} else if(event.equals("SEARCH")) {
						// nothing to do
					} else if(event.equals("ZOOM_IN")) {
						// Zoom requests from the viewer reuse the toolbar's ZoomIn and ZoomOut
						// handling.
						processEvent("ZoomIn", target);
					} else if(event.equals("ZOOM_OUT")) {
						processEvent("ZoomOut", target);
					}
				}
				// Pages and zoom are taken only when actpage is present: "ALL" is stored as
				// "'ALL'", "2, 5" as "[2,5]", "4" as "4", and a non-numeric value leaves the
				// stored pages unchanged.
				if(actpage != null && !actpage.isEmpty()) {
					if(actpage.equals("ALL")) {
						_thisParameters.getActualViewParams().setActPages(new StringBuilder("'").append(actpage).append("'").toString());
					} else if(actpage.contains(",")) {
						String pages = toPageList(actpage);
						if(pages != null) {
							_thisParameters.getActualViewParams().setActPages(new StringBuilder("[").append(pages).append("]").toString());
						}
					} else {
						String pages = toPageList(actpage);
						if(pages != null) {
							_thisParameters.getActualViewParams().setActPages(pages);
						}
					}
					// A scale of "X" is stored as -1.0; any other value must be a decimal number
					// for Double.valueOf.
					if(scaleSingle.equals("X")) {
						_thisParameters.getActualViewParams().setZoomFactorSingle(-1.0);
					} else {
						_thisParameters.getActualViewParams().setZoomFactorSingle(Double.valueOf(scaleSingle));
					}
					if(scaleMulti.equals("X")) {
						_thisParameters.getActualViewParams().setZoomFactorMulti(-1.0);
					} else {
						_thisParameters.getActualViewParams().setZoomFactorMulti(Double.valueOf(scaleMulti));
					}
				}
				// Persists whatever the event and page handling changed.
				storeParameters();
				try {
					// The title is rebuilt from the updated response before OnChange runs; an
					// exception from either is reported to the message handler.
					_btnPageTitel.setUtf8Code(_pageTitel.getPageTitel());
					OnChange(target, _viewerResponse);
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000, "E", _className, "respond", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
				// The title button is re-rendered on every callback, even when the event changed
				// nothing else.
				target.add(_btnPageTitel);
			}

		});
	}

	/**
	 * create and add actual toolbar; define html button class by form,event name etc
	 */
	private void addToolBar() {

		// Toolbar clicks arrive with the button's event name and all go through processEvent.
		_toolBar = new Toolbar("pdftoolbar") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event, target);
			}
		};

		// Edit Button
		_btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE);
		// Each button lists the toolbar states it belongs to as a bitmask of ToolbarState values.
		_btEdit.setDefaultFormProcessing(false);
		_btEdit.setOutputMarkupId(true);
		_btEdit.setCssClass(toolbarCSS);
		// first hide doc info
		_btnHideDocumentDetails = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		// The button shows a font icon code; its event name "Hide" is matched in processEvent.
		_btnHideDocumentDetails.setUtf8Code("xf1ce");
		_btnHideDocumentDetails.setEventName("Hide");
		_btnHideDocumentDetails.setDefaultFormProcessing(false);
		_btnHideDocumentDetails.setOutputMarkupId(true);
		_btnHideDocumentDetails.setCssClass(toolbarCSS);
		_btnHideDocumentDetails.setAlternate(ResourceText.getText("altBtnHideDocumentDetails", this));
		// Hide and Show are alternatives: outside edit mode setToolbar shows exactly one of them,
		// depending on docInfoVisible.
		_toolBar.add(_btnHideDocumentDetails);
		// 2: show doc info
		_btnShowDocumentDetails = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);

		_btnShowDocumentDetails.setUtf8Code("xf1cf");
		_btnShowDocumentDetails.setEventName("Show");
		_btnShowDocumentDetails.setDefaultFormProcessing(false);
		_btnShowDocumentDetails.setOutputMarkupId(true);
		_btnShowDocumentDetails.setCssClass(toolbarCSS);
		_btnShowDocumentDetails.setAlternate(ResourceText.getText("altBtnShowDocumentDetails", this));
		// Show stores docInfoVisible as true and notifies OnShow.
		_toolBar.add(_btnShowDocumentDetails);
		// cancel document View
		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_VIEW);
		_btCancel.setDefaultFormProcessing(false);
		_btCancel.setOutputMarkupId(true);
		_btCancel.setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("altBtCancel", this));
		_toolBar.add(_btCancel);

		// MultiPage
		_btnMultiPage = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		// Multipage and Singelpage form a pair; outside edit mode at most one is shown, depending
		// on isMultiView.
		_btnMultiPage.setUtf8Code("xe5fa");
		_btnMultiPage.setEventName("Multipage");
		_btnMultiPage.setDefaultFormProcessing(false);
		_btnMultiPage.setOutputMarkupId(true);
		_btnMultiPage.setCssClass(toolbarCSS);
		_btnMultiPage.setAlternate(ResourceText.getText("altBtnMultiPage", this));
		_toolBar.add(_btnMultiPage);
		// SingelPage
		_btnSingelPage = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btnSingelPage.setUtf8Code("xe873");
		_btnSingelPage.setEventName("Singelpage");
		_btnSingelPage.setDefaultFormProcessing(false);
		_btnSingelPage.setOutputMarkupId(true);
		_btnSingelPage.setCssClass(toolbarCSS);
		_btnSingelPage.setAlternate(ResourceText.getText("altBtnSingelPage", this));
		_toolBar.add(_btnSingelPage);

		// Page Anzahl
		_btnPageNumbers = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE);
		// Toggles the page number display and is kept in both view and change states.
		_btnPageNumbers.setUtf8Code("xeb8d");
		_btnPageNumbers.setEventName("Pagenumbers");
		_btnPageNumbers.setDefaultFormProcessing(false);
		_btnPageNumbers.setOutputMarkupId(true);
		_btnPageNumbers.setCssClass(toolbarCSS);
		_btnPageNumbers.setAlternate(ResourceText.getText("altBtnPageNumbers", this));
		_toolBar.add(_btnPageNumbers);


		// MovePages
		_btnSplit = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.WITH_EVENT);
		// Moving pages fires OnSplitt only when the last viewer response reports selected pages.
		_btnSplit.setUtf8Code("xeb13");
		_btnSplit.setEventName("MovePages");
		_btnSplit.setDefaultFormProcessing(false);
		_btnSplit.setOutputMarkupId(true);
		_btnSplit.setCssClass(toolbarCSS);
		_btnSplit.setAlternate(ResourceText.getText("altBtnSplit", this));
		_toolBar.add(_btnSplit);

		// TurnLeft
		_btnTurnPageLeft = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.WITH_EVENT);
		// Rotation buttons appear in edit mode only, for multi-view or one-page documents.
		_btnTurnPageLeft.setUtf8Code("xe419");
		_btnTurnPageLeft.setEventName("TurnLeft");
		_btnTurnPageLeft.setDefaultFormProcessing(false);
		_btnTurnPageLeft.setOutputMarkupId(true);
		_btnTurnPageLeft.setCssClass(toolbarCSS);
		_btnTurnPageLeft.setAlternate(ResourceText.getText("altBtnTurnPageLeft", this));
		_toolBar.add(_btnTurnPageLeft);

		// TurnRight
		_btnTurnPageRight = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.WITH_EVENT);
		_btnTurnPageRight.setUtf8Code("xe41a");
		_btnTurnPageRight.setEventName("TurnRight");
		_btnTurnPageRight.setDefaultFormProcessing(false);
		_btnTurnPageRight.setOutputMarkupId(true);
		_btnTurnPageRight.setCssClass(toolbarCSS);
		_btnTurnPageRight.setAlternate(ResourceText.getText("altBtnTurnPageRight", this));
		_toolBar.add(_btnTurnPageRight);

		// DeletePage
		_btnDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.WITH_EVENT)
				.setCssClass(toolbarCSS);
		// processEvent's "Delete" branch opens the confirmation modal only when pages are
		// selected.
		_toolBar.add(_btnDelete);

		// zoom in
		_btZoomIn = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setAlternate("Zoom In")
				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_VIEW);
		// Each click changes the viewer scale by 0.2 in the browser.
		_btZoomIn.setUtf8Code("xe8ff");
		_btZoomIn.setEventName("ZoomIn");
		_btZoomIn.setDefaultFormProcessing(false);
		_btZoomIn.setOutputMarkupId(true);
		_btZoomIn.setCssClass(toolbarCSS);
		_toolBar.add(_btZoomIn);

		// zoom out
		_btZoomOut = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setAlternate("Zoom Out")
				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_VIEW);
		_btZoomOut.setUtf8Code("xe900");
		_btZoomOut.setEventName("ZoomOut");
		_btZoomOut.setDefaultFormProcessing(false);
		_btZoomOut.setOutputMarkupId(true);
		_btZoomOut.setCssClass(toolbarCSS);
		_toolBar.add(_btZoomOut);

		// PDF download
		_btPDF = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setAlternate("Download PDF")
				.setToolbarState(ToolbarState.STATE_VIEW);
		// Download leaves the page through a redirect to the document URL; applyUserRestrictions
		// may hide this button.
		_btPDF.setUtf8Code("xf090");
		_btPDF.setEventName("PDF");
		_btPDF.setDefaultFormProcessing(false);
		_btPDF.setOutputMarkupId(true);
		_btPDF.setCssClass(toolbarCSS);
		_toolBar.add(_btPDF);

		// Filter
		_btnFilterOn = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setAlternate("Filter Pages")
				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_VIEW);
		// The resource text replaces the literal alternate text given at creation.
		_btnFilterOn.setUtf8Code("xef4f");
		_btnFilterOn.setEventName("Filter");
		_btnFilterOn.setDefaultFormProcessing(false);
		_btnFilterOn.setOutputMarkupId(true);
		_btnFilterOn.setCssClass(toolbarCSS);
		_btnFilterOn.setAlternate(ResourceText.getText("altBtnFilterOnPages", this));
		_toolBar.add(_btnFilterOn);

		// Filter
		_btnFilterOff = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setAlternate("Filter Pages")
				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_VIEW);
		// Filter on and off are alternatives; with a search active setToolbar shows the one that
		// switches the current isFiltered state.
		_btnFilterOff.setUtf8Code("xeb32");
		_btnFilterOff.setEventName("ClearFilter");
		_btnFilterOff.setDefaultFormProcessing(false);
		_btnFilterOff.setOutputMarkupId(true);
		_btnFilterOff.setCssClass(toolbarCSS);
		_btnFilterOff.setAlternate(ResourceText.getText("altBtnFilterOffPages", this));
		_toolBar.add(_btnFilterOff);

		// First
		_btFirst = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		// First, Prev, Next, Last and the page title are shown only in single view outside edit
		// mode.
		_btFirst.setUtf8Code("xe5dc");
		_btFirst.setEventName("First");
		_btFirst.setDefaultFormProcessing(false);
		_btFirst.setOutputMarkupId(true);
		_btFirst.setCssClass(toolbarCSS);
		_btFirst.setAlternate(ResourceText.getText("altBtnFirst", this));
		_toolBar.add(_btFirst);
		// Prev
		_btPrev = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btPrev.setUtf8Code("xe408");
		_btPrev.setEventName("Prev");
		_btPrev.setDefaultFormProcessing(false);
		_btPrev.setOutputMarkupId(true);
		_btPrev.setCssClass(toolbarCSS);
		_btPrev.setAlternate(ResourceText.getText("altBtnPrev", this));
		_toolBar.add(_btPrev);
		// Next
		_btNext = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btNext.setUtf8Code("xe409");
		_btNext.setEventName("Next");
		_btNext.setDefaultFormProcessing(false);
		_btNext.setOutputMarkupId(true);
		_btNext.setCssClass(toolbarCSS);
		_btNext.setAlternate(ResourceText.getText("altBtnNext", this));
		_toolBar.add(_btNext);
		// Last
		_btLast = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btLast.setUtf8Code("xe5dd");
		_btLast.setEventName("Last");
		_btLast.setDefaultFormProcessing(false);
		_btLast.setOutputMarkupId(true);
		_btLast.setCssClass(toolbarCSS);
		_btLast.setAlternate(ResourceText.getText("altBtnLast", this));
		_toolBar.add(_btLast);
		// Titel Page
		_btnPageTitel = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED_TEXT).setToolbarState(ToolbarState.STATE_VIEW);
		// A text button whose label comes from PageTitel; respond updates it after every viewer
		// callback.
		_btnPageTitel.setUtf8Code(_pageTitel.getPageTitel());
		_btnPageTitel.setDefaultFormProcessing(false);
		_btnPageTitel.setOutputMarkupId(true);
		_btnPageTitel.setCssClass("pdftoolbartext");
		_toolBar.add(_btnPageTitel);

		_toolBar.setOutputMarkupId(true);
		// _isEditable is still false during construction, so the toolbar starts in STATE_VIEW.
		if(_isEditable) {
			_toolBar.setViewState(ToolbarState.STATE_CHANGE);
		} else {
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
		}

		// The toolbar is added to the panel only after all buttons are attached.
		add(_toolBar);
	}

	/**
	 * Default modal dialog
	 */
	private void addModalDefault() {
		// The dialog has a fixed 550 by 80 pixel size and cannot be resized.
		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(550);
		modalDefault.setResizable(false);

		// create ModalPanel
		_amdp = new AbstractModalDefaultPanel(modalDefault) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onOk(AjaxRequestTarget target) {
				// OK acts on the stored return code: "DELETE" closes and asks the viewer to delete
				// the selected pages, "SPLIT" closes and fires OnSplitt; other codes leave the
				// dialog open.
				if(_amdp.getModalRCValue().equals("DELETE")) {
					modalDefault.close(target);
					target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".delete(").append(_pdfRenderBoxVar).append(");").toString());
				} else if(_amdp.getModalRCValue().equals("SPLIT")) {
					modalDefault.close(target);
					OnSplitt(target, _viewerResponse); // fire on split object
				}

			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				// Cancel only closes the dialog; no state changes.
				modalDefault.close(target);
			}
		};

		modalDefault.setContent(_amdp);
		add(modalDefault);

	}


	/**
	 * all possible Menü evenets on user side, call pdf.js script functions
	 * @param event
	 * @param target
	 */
	private void processEvent(String event, AjaxRequestTarget target) {
		// One branch per toolbar event name; after any branch except PDF, whose exception ends the
		// request, the toolbar is added to the Ajax target.
		if (event.equals("Edit")) {
			// Scrolls the page to the anchor named by _test.
			target.appendJavaScript(new StringBuilder("location.href='#").append(_test).append("';").toString());
		} else if (event.equals("ZoomIn")) {
			// The new scale is computed in the browser from the current one, e.g. 1.0 becomes 1.2;
			// ZoomOut subtracts 0.2.
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".setScale(").append(_pdfViewerVar).append(".getScale()+0.2,").append(_pdfRenderBoxVar).append(");").toString());
		} else if (event.equals("ZoomOut")) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".setScale(").append(_pdfViewerVar).append(".getScale()-0.2,").append(_pdfRenderBoxVar).append(");").toString());
		} else if (event.equals("PDF")) {
			String encodedResource = DmsCrypt.getEncodedResource(DmsWebSession.getSession(), _document);
			String url = new StringBuilder("../pdf/").append(encodedResource).toString();	
			// Wicket aborts the Ajax request with this exception and redirects the browser to the
			// document URL.
			throw new RedirectToUrlException(url);		
		} else if (event.equals("Multipage")) {
			setMultiPage(target, true);
		} else if (event.equals("Singelpage")) {
			setMultiPage(target, false);
		} else if(event.equals("Filter")) {
			setFilter(target, true);
		} else if(event.equals("ClearFilter")) {
			setFilter(target, false);
		} else if (event.equals("Pagenumbers")) {
			setPageNumbers(target);
		} else if (event.equals("First")) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".first(").append(_pdfRenderBoxVar).append(");").toString());
		} else if (event.equals("Prev")) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".increment(").append(_pdfRenderBoxVar).append(",-1);").toString());
		} else if (event.equals("Next")) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".increment(").append(_pdfRenderBoxVar).append(",1);").toString());
		} else if (event.equals("Last")) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".last(").append(_pdfRenderBoxVar).append(");").toString());
		} else if (event.equals("Delete")) {
			// Deleting needs at least one page selected, according to the last viewer response.
			if(_viewerResponse.getNumSelections()>0) {
				showModal(target, "DELETE");
			}
		}else if (event.equals("TurnRight")) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".turnRight(").append(_pdfRenderBoxVar).append(");").toString());
		}else if (event.equals("TurnLeft")) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".turnLeft(").append(_pdfRenderBoxVar).append(");").toString());
		}else if (event.equals("MovePages")) {
			// Moving pages skips the dialog and fires OnSplitt directly.
			if(_viewerResponse.getNumSelections()>0) {
				OnSplitt(target, _viewerResponse); 
			}
		} else if (event.equals("Hide")) {
			// The docInfoVisible choice is persisted before the subclass is notified and the
			// toolbar is recomputed.
			_thisParameters.setDocInfoVisible(false);
			storeParameters();
			OnHide(target);
			setToolbar();
		}  else if (event.equals("Show")) {
			_thisParameters.setDocInfoVisible(true);
			storeParameters();
			OnShow(target);
			setToolbar();
		} else if (event.equals("Cancel")) {
			// Cancel only notifies the subclass through OnClose.
			OnClose(target);
		}

		// Re-renders the toolbar so visibility changes from the branches above reach the browser.
		target.add(_toolBar);
	}

	/**
	 * change multi to singel page and back
	 * @param target
	 * @param multipage
	 */
	private void setMultiPage(AjaxRequestTarget target, boolean multipage) {
		// The flag is stored and the toolbar recomputed first; rendering then has four cases:
		// multi filtered shows the found pages, multi unfiltered shows all, single filtered shows
		// the first found page, single unfiltered shows page 1.
		_thisParameters.getActualViewParams().setMultiView(multipage);
		String filterArray = null;
		if(_thisParameters.getActualViewParams().getSearchHelper()!=null) {
			// The filter array comes only from an existing search helper; without one both views
			// fall back to the unfiltered case.
			filterArray = _thisParameters.getActualViewParams().getSearchHelper().getFilterArray();
		}
		storeParameters();
		setToolbar();
		if (_thisParameters.getActualViewParams().isMultiView()) {
			if(_thisParameters.getActualViewParams().isFiltered() && filterArray!= null) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", ").append(filterArray).append(");").toString());
	
			} else {
				target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", 'ALL');").toString());
				// An anchor set by a double click is dropped once all pages are shown again.
				if(_thisParameters.getActualViewParams().getAnchorMark() != null) {
					_thisParameters.getActualViewParams().setAnchorMark(null);
					storeParameters();
				}
			}
		} else {
			if(_thisParameters.getActualViewParams().isFiltered() && filterArray!= null) {			
				target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", ").append(filterArray).append("[0]);").toString());	
			} else {
				target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", '1');").toString());
			}
		}
	}

	/**
	 * set show page numbers
	 * @param target
	 */
	private void setPageNumbers(AjaxRequestTarget target) {
		// Flips the stored page-number flag each call.
		if (_thisParameters.isPageNumbers()) {
			_thisParameters.setPageNumbers(false);
		} else {
			_thisParameters.setPageNumbers(true);
		}
		// A null target still toggles and stores the flag but sends no script.
		if(target != null) {
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".setShowPageNumbers(").append(_thisParameters.isPageNumbers()).append(");").toString());
		}
		storeParameters();
	}
	

	/**
	 * Switching off always clears isFiltered and removes the filter, re-rendering all pages only
	 * in multi-view; switching on works only with an active search and a non-null filter array,
	 * otherwise nothing but the toolbar changes.
	 */
	private void setFilter(AjaxRequestTarget target, boolean filter) {
		if(!filter) {
			_thisParameters.getActualViewParams().setFiltered(false);
			storeParameters();
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".removeFilter();").toString());
			if(_thisParameters.getActualViewParams().isMultiView()) {
				target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", 'ALL');").toString());
			}
		} else if(_thisParameters.getActualViewParams().isSearch()) {
			String filterArray = _thisParameters.getActualViewParams().getSearchHelper().getFilterArray();
			if(filterArray!=null) {
				_thisParameters.getActualViewParams().setFiltered(true);
				storeParameters();
				target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".setFilter(").append(filterArray).append(");").toString());
				if(_thisParameters.getActualViewParams().isMultiView()) {
					target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", ").append(filterArray).append(");").toString());			
				} else{
					// Single view shows only the first found page.
					target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", ").append(filterArray).append("[0]);").toString());			
				}
			}
		}
		// Toolbar visibility and its re-render are done in both cases.
		setToolbar();
		target.add(_toolBar);
	}
	
	
	/**
	 * Public switch for edit mode: the browser viewer is made editable and selectable together.
	 */
	public void setEditable(AjaxRequestTarget target, boolean editable) {
		_isEditable = editable;
		target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".setEditable(").append(editable).append(");").toString());
		target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".setSelectable(").append(editable).append(");").toString());
		if (_isEditable) {
			// Editing a multi-page document forces multi-view with all pages and drag and drop,
			// and persists that; one-page documents only get the toolbar change.
			if(!_thisParameters.getActualViewParams().isOnePager()) {
				_thisParameters.getActualViewParams().setMultiView(true);
				storeParameters();
				target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".renderPages(").append(_pdfRenderBoxVar).append(", 'ALL');").toString());
				target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".enableDND(true);").toString());
			}
			_toolBar.setViewState(ToolbarState.STATE_CHANGE);
			setToolbar();

		} else {
			// Leaving edit mode clears the selection and disables drag and drop but keeps the
			// current single or multi view.
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".unselectAll();").toString());
			target.appendJavaScript(new StringBuilder(_pdfViewerVar).append(".enableDND(false);").toString());
			_toolBar.setViewState(ToolbarState.STATE_VIEW);			
			setToolbar();
		}
		// Adds the toolbar so the new button set reaches the browser.
		target.add(_toolBar);

	}

	/**
	 * set button visibility by editable, show page and filter state
	 */
	private void setToolbar() {
		// set all to false
		setAllButtonsVisible(false);
		// set a few to true by default
		_btPDF.setVisible(true);
		// Page numbers and zoom are always shown; download is then re-checked against the user
		// restriction.
		_btnPageNumbers.setVisible(true);
		_btZoomIn.setVisible(true);
		_btZoomOut.setVisible(true);
		// check roles again
		applyUserRestrictions();
		if(!_isEditable) {
			// The doc info buttons and Cancel are set only outside edit mode, so in edit mode none
			// of them shows.
			if(_thisParameters.isDocInfoVisible()) {
				_btnHideDocumentDetails.setVisible(true);
				_btCancel.setVisible(false);
			} else {
				_btnShowDocumentDetails.setVisible(true);				
				_btCancel.setVisible(true);
			}
		}
		// onepager, handle button visibility
		if (_thisParameters.getActualViewParams().isOnePager()) {
			// in edit: turn only, no download
			if(_isEditable) {
				// One-page documents return here, so paging, view switch and filter buttons stay
				// hidden for them.
				_btnTurnPageLeft.setVisible(true);
				_btnTurnPageRight.setVisible(true);
				_btPDF.setVisible(false);
			}
			return;
		} 
		// Singelview on document, nothing in edit
		if (!_thisParameters.getActualViewParams().isMultiView() && !_isEditable) {
			// singelview: first, lsast,next,prev,current page, multi view
			_btFirst.setVisible(true);
			_btLast.setVisible(true);
			_btNext.setVisible(true);
			_btPrev.setVisible(true);
			_btnPageTitel.setVisible(true);
			_btnMultiPage.setVisible(true);
			// multi page but not in edit
		} else if (_thisParameters.getActualViewParams().isMultiView() && !_isEditable) {
			// multiview: singelview
			_btnSingelPage.setVisible(true);
			// any multiview in edit
		} else if (_thisParameters.getActualViewParams().isMultiView() && _isEditable) {
			// multiview in edit: split, delete, turn; no paging, no download
			_btnDelete.setVisible(true);
			// Edit mode in multi-view hides the download button even if the user restriction
			// allows it.
			_btnSplit.setVisible(true);
			_btnTurnPageLeft.setVisible(true);
			_btnTurnPageRight.setVisible(true);
			_btPDF.setVisible(false);
		}
		// setup filter buttons
		if(_thisParameters.getActualViewParams().isSearch()) {
			if(_thisParameters.getActualViewParams().isFiltered()) {
				_btnFilterOff.setVisible(true);
				_btnFilterOn.setVisible(false);
			} else {
				_btnFilterOff.setVisible(false);
				_btnFilterOn.setVisible(true);
			}
		} else {
			_btnFilterOff.setVisible(false);
			_btnFilterOn.setVisible(false);
		}
	}

	/**
	 * Shows or hides every toolbar button in one step; setToolbar uses it to start from a known
	 * state.
	 */
	private void setAllButtonsVisible(boolean visible) {
		_btnSingelPage.setVisible(visible);
		_btnMultiPage.setVisible(visible);
		_btFirst.setVisible(visible);
		_btLast.setVisible(visible);
		_btNext.setVisible(visible);
		_btPrev.setVisible(visible);
		_btnPageTitel.setVisible(visible);
		_btnPageNumbers.setVisible(visible);
		_btnDelete.setVisible(visible);
		_btnSplit.setVisible(visible);
		_btnTurnPageLeft.setVisible(visible);
		_btnTurnPageRight.setVisible(visible);
		_btnShowDocumentDetails.setVisible(visible);
		_btnHideDocumentDetails.setVisible(visible);
		_btCancel.setVisible(visible);
		_btnFilterOff.setVisible(visible);
		_btnFilterOn.setVisible(visible);
		_btCancel.setVisible(visible);
		_btPDF.setVisible(visible);
		_btZoomIn.setVisible(visible);
		_btZoomOut.setVisible(visible);
	}

	/**
	 * set new Document, pdfviewer reloading
	 * @param document
	 */
	public void setDocument(Document document) {
		// Public entry for switching documents: edit mode ends, and view parameters and search are
		// reset only when the document id differs, so re-setting the same document keeps its view.
		_document = document;
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_isEditable= false;
		_dsfc.setId(_document.getId());
		if(_thisParameters.getActualViewParams().getDocumentId() != _document.getId()) {
			_thisParameters.setActualViewParams(new PdfViewerActualView(_document.getId()));
			clearSearch();
		}
		// The one-page flag is recomputed for the new document.
		_thisParameters.getActualViewParams().setOnePager(_document.getNumberOfPages() == 1);
		_documentChanged = false;
		// Forces the viewer to be recreated on the next render; this method adds nothing to an
		// Ajax target, so the caller must re-render the panel.
		_reload = true;
		storeParameters();
		setToolbar();
	}


	/**
	 * mark fragments
	 * @param target
	 * @param fragment
	 */
	public void highlightFragment(AjaxRequestTarget target, Fragment fragment) {

		try {
			// The fragment value is wrapped in double quotes and then escaped, so value it's is
			// sent as search('\"it\'s\"', 'mark') after clearing the previous search.
			String searchFor = new StringBuilder("\"").append(fragment.getFragmentvalue()).append("\"").toString();
			StringBuilder sb = new StringBuilder();
			sb.append(new StringBuilder(_pdfViewerVar).append(".clearSearch(false);").toString());
			sb.append(new StringBuilder(_pdfViewerVar).append(".search('").append(escapeJsString(searchFor)).append("', 'mark');").toString());
			target.appendJavaScript(sb.toString());
		} catch (Exception e) {
			// Exceptions are reported to the message handler; nothing is sent to the browser then.
			DmsException dmsException = new DmsException(1000, "E", _className, "highlightFragment", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}

	}

	/**
	 * True after a page delete or reorder reported by the browser since the last setDocument.
	 */
	public boolean isDocumentChanged() {
		return _documentChanged;
	}

	/**
	 * Returns the live instance that respond updates on every viewer callback.
	 */
	public PdfViewerResponse getPdfViewerResponse() {
		return _viewerResponse;
	}
	
	/**
	 * Returns a statement of the form pdfjsLib.GlobalWorkerOptions.workerSrc='url'; with the
	 * worker URL resolved for the current request.
	 */
	private String getUrlForWorkerSource() {
		String rc =	"pdfjsLib.GlobalWorkerOptions.workerSrc=";
		String returnUrl = RequestCycle.get().urlFor(pdfJSWorkerHandler).toString();
		rc = new StringBuilder(rc).append("'").append(returnUrl).append("';").toString();
		return rc;
	}

	/**
	 * escape text for use inside a quoted javascript string literal; null stays null
	 * @param value
	 * @return
	 */
	private static String escapeJsString(String value) {
		// Null stays null; on other input the backslash is escaped first so the backslashes added
		// later are not doubled, and "</" is split so the text cannot end a script element; e.g.
		// a'b becomes a\'b.
		if(value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
	}


	/**
	 * comma separated page numbers as javascript number list; null if a value is not a number
	 * @param pages
	 * @return
	 */
	private static String toPageList(String pages) {
		// Parses each comma-separated entry as an int and rejoins them without spaces, e.g. " 3,
		// 10" gives "3,10"; any non-number, including an empty string or empty entry, gives null.
		if(pages == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for(String page : pages.split(",")) {
				if(sb.length() > 0) {
					sb.append(",");
				}
				sb.append(Integer.parseInt(page.trim()));
			}
			return sb.toString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * get Int value of name value pair, returns -1 if null
	 * @param requestParams
	 * @param name
	 * @return
	 */
	private int getIntValueFromRequestParam(IRequestParameters requestParams, String name) {
		// A missing or unparsable value gives -1, so a real value of -1 cannot be told apart from
		// a missing one.
		try {
			if(requestParams.getParameterValue(name)==null) {
				return -1;
			}
			return requestParams.getParameterValue(name).toInt();

		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Splits on commas and parses each entry with Integer.valueOf without trimming; any failure or
	 * a missing value gives null for the whole array.
	 */
	private int[] getIntArrayFromRequestParam(IRequestParameters requestParams, String name) {
		try {
			if(requestParams.getParameterValue(name)!=null) {

				String temp = getStringValueFromRequestParam(requestParams, name);
				if(temp != null) {
					String[] strArr = temp.split(",");
					int[] rc = new int[strArr.length];
					for(int i=0; i< strArr.length; i++) {
						rc[i] = Integer.valueOf(strArr[i]);
					}
					return rc;
				}
			}

		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * get String value of name value pair, returns null if null
	 * @param requestParams
	 * @param name
	 * @return
	 */
	private String getStringValueFromRequestParam(IRequestParameters requestParams, String name) {
		// Returns the parameter text, or null for a missing value or on any exception.
		try {
			if(requestParams.getParameterValue(name)==null) {
				return null;
			}
			return requestParams.getParameterValue(name).toString(null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * boolean value for requst param, false if null
	 * @param requestParams
	 * @param name
	 * @return
	 */
	private boolean getBooleanValueFromRequestParam(IRequestParameters requestParams, String name) {
		
		// Only the text "true" in any letter case gives true; "TRUE" is true, while "1", "yes", a
		// missing value or an exception give false.
		try {
			if(requestParams.getParameterValue(name)==null) {
				return false;
			}
			String temp = getStringValueFromRequestParam(requestParams, name);
			if(temp==null) {
				return false;				
			}
			if(!temp.toLowerCase().equals("true")) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Splits on commas without trimming and copies the parts into a new array; missing values give
	 * null.
	 */
	private String[] getStringArrayFromRequestParam(IRequestParameters requestParams, String name) {
		try {
			if(requestParams.getParameterValue(name)!=null) {
				String temp = getStringValueFromRequestParam(requestParams, name);
				if(temp != null) {
					String[] strArr = temp.split(",");
					String[] rc = new String[strArr.length];
					for(int i=0; i< strArr.length; i++) {
						rc[i] = strArr[i] ;
					}
					return rc; 
				}
			}

		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * used to create filter array by search Helper 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private SearchHelper buildSearchHelper() {
		// The filter object is treated as a map from document id text to found pages, e.g. id 42
		// is looked up as "42"; with an empty or null map the helper is returned without document,
		// pages or search string set.
		try {
			SearchHelper sh = new SearchHelper();
			HashMap<String, LinkedList<String>> filter = (HashMap<String, LinkedList<String>>) _dsfc.getFilterObject(); 
			if(filter!=null && filter.size()>0) {
				sh.setIdDocument(_document.getId());
				sh.setFoundPages(filter.get(new StringBuilder().append(_document.getId()).toString()));	
				sh.setSearchString(_dsfc.getSearchString());
			}
			return sh;
		} catch (Exception e) {
			// Any exception, including a failed cast, is reported to the message handler and null
			// is returned.
			DmsException dmsException = new DmsException(1000, "E", _className, "buildSearchHelper", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
		return null;
	}


	/**
	 * Only "DELETE" opens the dialog; the return code stored here is what onOk checks later.
	 */
	private void showModal(AjaxRequestTarget target, String modalCustom) {
		if(modalCustom.equals("DELETE")) {
			_amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
			_amdp.setModalRCValue(modalCustom);
			_amdp.setModalText(ResourceText.getText("txtModalDelete", this));
			modalDefault.show(target);
		}

	}
	
	/**
	 * store all parameters to session document parameter class
	 */
	private void storeParameters() {
		// Writes the shared parameters object back to the session; called after every change to
		// view or search state.
		_session.getSessionParameters().setParametersByType(SessionParameterTypes.DOCUMENT_PDF_VIEW, _thisParameters);
	}
	
	/**
	 * Does nothing before the toolbar exists; otherwise the download button follows the
	 * ALLOW_DOWNLOAD_DOCUMENT restriction.
	 */
	private void applyUserRestrictions() {
		if(_btPDF != null) {
			if(this._session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_DOWNLOAD_DOCUMENT) == true) {
				_btPDF.setVisible(true);
			} else {
				_btPDF.setVisible(false);
			}
		}
	}


	/*------------------------------------------------------------------------
	 * 
	 *  overwriteable Methodes
	 * 
	 *------------------------------------------------------------------------
	 */
	protected void OnChange(AjaxRequestTarget target, PdfViewerResponse viewerResponse) {}
	/**
	 * Fired by MovePages when pages are selected and by the dialog's SPLIT code.
	 */
	protected void OnSplitt(AjaxRequestTarget target, PdfViewerResponse viewerResponse) {}
	/**
	 * Fired after docInfoVisible is stored as false.
	 */
	protected void OnHide(AjaxRequestTarget target) {}
	/**
	 * Fired after docInfoVisible is stored as true.
	 */
	protected void OnShow(AjaxRequestTarget target) {}
	/**
	 * Fired by the Cancel event.
	 */
	protected void OnClose(AjaxRequestTarget target) {}
	protected void OnContextMenuSelect(AjaxRequestTarget target, String action, String text) {}

	/**
	 * Inner class for the page title text of the toolbar
	 *
	 */
	public class PageTitel implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The same PdfViewerResponse instance that respond updates, so the title always reflects
		 * the last callback.
		 */
		private final PdfViewerResponse viewerResponse;

		public PageTitel(PdfViewerResponse viewerResponse) {
			this.viewerResponse = viewerResponse;
		}

		public void setPageTitel(String pageTitel) {
		}

		/**
		 * In multi-view, or when the response has a current page, the title is the lblPage text,
		 * the page, the lblFrom text and the page count, e.g. "<lblPage> 3 <lblFrom> 12";
		 * otherwise the lblPage0 text is followed directly by the page count.
		 */
		public String getPageTitel() {
			if(_thisParameters.getActualViewParams().isMultiView() || (_viewerResponse.getActPage()!=null && !_viewerResponse.getActPage().isEmpty())) {
				return new StringBuilder(String.valueOf(ResourceText.getText("lblPage", PdfViewerPanel.this))).append(" ").
						append(viewerResponse.getActPage()).append(" ").append(ResourceText.getText("lblFrom", PdfViewerPanel.this)).
						append(" ").append(viewerResponse.getNumDocumentPages()).toString();	
			}
			return new StringBuilder(String.valueOf(ResourceText.getText("lblPage0", PdfViewerPanel.this))).append(viewerResponse.getNumDocumentPages()).toString();
		}
	}

}
