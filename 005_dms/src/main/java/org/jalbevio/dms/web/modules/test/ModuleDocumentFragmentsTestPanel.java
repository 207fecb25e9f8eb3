/*
 * Wicket panel for trying out an API module's fragment list on typed or loaded text. An Ajax
 * change handler on the text area checks the whole input against two patterns. "doc[id]" loads a
 * document's first lines by id. "page[id_page]" runs a search for that document page and takes its
 * result text. Either case then fires the "run" event, which hands the text to the fragments
 * panel. Toolbar clicks reach the same processEvent. The text area is bound by a PropertyModel to
 * _testDocumentEntity, and clearAll replaces that entity, so refreshFormObjects must rebind the
 * model every time it does.
 */
package org.jalbevio.dms.web.modules.test;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import de.dalretra.os.rest.query.BooleanQuery;
import de.dalretra.os.rest.query.term.TermQuery;
import de.dalretra.os.rest.search.OsSearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.os.EntityFieldToOsFieldMapping;
import org.jalbevio.dms.os.EntityToOsMappingStrategy;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

/**
 * Test panel for the document fragments of an api module. The text input is
 * shown as fragment list. An input of doc[docid] loads the first lines of a
 * document, an input of page[docid_docpage] loads the text of a document page.
 */
public class ModuleDocumentFragmentsTestPanel extends Panel {

	/**
	 * serialVersionUID required by wicket
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * CSS class set on every toolbar button created in addToolBar.
	 */
	private static final String toolbarCSS = "dataformToolbar";

	private TextArea<String> _textinput;

	private Label _lblTitel;

	private Form<?> _form;
	private Toolbar _toolBar;

	/**
	 * Toolbarbutton RUN
	 */
	private ToolbarButton _btRun;
	/**
	 * toolbarbutton clear
	 */
	private ToolbarButton _btClear;
	/**
	 * toolbar button cancel
	 */
	private ToolbarButton _btCancel;

	/**
	 * Where cancel returns to: a Panel is swapped back in, a PageReference becomes the response
	 * page, and a Page leads to no action.
	 */
	private Object _origin;

	private PanelTitel _panelTitel = new PanelTitel();

	private ApiModuleImpl _apiModuleImpl;

	/**
	 * Backing object of the text area; any code that replaces it must call refreshFormObjects, or
	 * the text area keeps writing to the old instance.
	 */
	private TestDocumentEntity _testDocumentEntity = new TestDocumentEntity();

	// Handles all info rproperty messages
	private WebMarkupContainer wmcInfo;
	/**
	 * Starts hidden; each error path refreshes it, makes it visible and adds wmcInfo to the
	 * target, because a hidden component has no markup that Ajax could update.
	 */
	private InfoboxPanel infobox;
	
	/**
	 * Receives the text in testModule and is emptied with setContent(null) in clearAll.
	 */
	private FragmentsTestListPanel _fp;
	
	/**
	 * Used with matches(), so the whole input must fit: "doc[42]" gives group 1 "42", while
	 * "doc[42] " with a trailing space is handled as plain text.
	 */
	private String regexDoc="doc\\[([0-9]+)\\]";
	
	/**
	 * Example: "page[42_3]" gives document 42 in group 1 and page 3 in group 2.
	 */
	private String regexPage="page\\[([0-9]+)_([0-9]+)\\]";
	
	private Pattern patternDoc=Pattern.compile(regexDoc);
	
	private Pattern patternPage=Pattern.compile(regexPage);
	
	/**
	 * Serializable because it lives in the panel's state; the "Textinput" property models resolve
	 * through its getter and setter.
	 */
	public class TestDocumentEntity implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		private String textinput;
		
		
		public String getTextinput() {
			return textinput;
		}
		public void setTextinput(String textinput) {
			this.textinput = textinput;
		}	
	}

	/**
	 * Constructor for the document fragments test panel
	 * 
	 * @param id
	 * @param apiModuleImpl
	 * @param origin
	 */
	public ModuleDocumentFragmentsTestPanel(String id,
			ApiModuleImpl apiModuleImpl, Object origin) {
		super(id);
		
		this._origin = origin;

		this._apiModuleImpl = apiModuleImpl;

		// The form must exist before the add methods run, since they attach components to it.
		_form = new Form<Object>("form");
		_form.setOutputMarkupId(true);
		this.add(_form);

		addTextFields();

		addCheckBoxen();

		addAdditionalControls();

		addToolBar();

		addInfobox();

		setFormComponentsEditable(false);
		
		setOutputMarkupId(true);

		// Initial load panel titel
		_panelTitel.setTitel(ResourceText.getText("titModule", this));

		// Must follow addTextFields, which creates the text area that gets bound to the entity
		// here.
		refreshFormObjects();
	}

	private void addTextFields() {

		_textinput = new TextArea<String>("textinput");
		
		_textinput.setOutputMarkupId(true);

		_form.add(_textinput);
		
		OnChangeAjaxBehavior onChange=new OnChangeAjaxBehavior() {
			
			/**
			 * serialVersionUID required by wicket
			 */
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// Digits that overflow int, e.g. "doc[99999999999]", make Integer.valueOf throw
				// outside the inner try blocks, so that case reaches the general errDocumentView
				// catch at the end.
				try {
					
					String temp=_textinput.getDefaultModelObjectAsString();
					
					// Stores the raw input first so that "run" and the plain-text case see the
					// current text.
					_testDocumentEntity.setTextinput(temp);
					
					Matcher mtDoc=patternDoc.matcher(temp);
					
					Matcher mtPage=patternPage.matcher(temp);
					
					// Test for doc[docid]
					if (mtDoc.matches()){
						
						int docToLoad=Integer.valueOf(mtDoc.group(1));
						try{
							// Any exception while loading or reading the document is reported with
							// the requested id instead of the general error.
							Document document=StaticLocators.getDocuments().getEntityById(docToLoad);
							// All needed data are here, so delete old result view (content)
							clearAll(target);
							// Now load new document content
							_testDocumentEntity.setTextinput(document.getFirstLines());
							// Push pack to input screen
							target.add(_textinput);
							// Runs the fragment test right away; processEvent skips it when the
							// loaded first lines are null or empty.
							processEvent("run", target);
						}catch(Exception e){								
							// Tell the client that there is any error on loading doc
							infobox.refresh(target, ResourceText.getText("errDocumentLoad", ModuleDocumentFragmentsTestPanel.this,docToLoad) , InfoboxPanel.INFOBOX_STATUS.error);
							infobox.setVisible(true);
							target.add(wmcInfo);
						}
					// Test for page[docid_docpage]
					}else if(mtPage.matches()){
												
						int docToLoad=Integer.valueOf(mtPage.group(1));
						
						int pageToLoad=Integer.valueOf(mtPage.group(2));
						
						try{
							DocumentOSFilterClass dsfc=new DocumentOSFilterClass();
							// This size becomes the search size in getSearch; only the first hit
							// is used.
							dsfc.setResultSize(1000);
							ArrayList<Document> entities=new ArrayList<Document>();
							// Combines the term query from getSearch with the field mapping from
							// buildEntityMapping, so each hit is a Document whose Resulttext holds
							// the page content.
							entities.addAll(StaticLocators.getDocumentsDBOS().getOsFilteredEntities(-1L, -1L, "", dsfc,getSearch(dsfc,docToLoad,pageToLoad),buildEntityMapping(),null));
							if (entities.size()>0){
								_testDocumentEntity.setTextinput(entities.get(0).getResulttext());
							}else{
								// No hit is treated as a load failure, so the errDocumentPageLoad
								// message with both ids is shown.
								throw new Exception();
							}
							// Push pack to input screen
							target.add(_textinput);
							processEvent("run", target);
						}catch(Exception e){								
							// Tell the client that there is any error on loading doc
							infobox.refresh(target, ResourceText.getText("errDocumentPageLoad", ModuleDocumentFragmentsTestPanel.this,docToLoad,pageToLoad) , InfoboxPanel.INFOBOX_STATUS.error);
							infobox.setVisible(true);
							target.add(wmcInfo);
						}						
						
						
					}else{
					// Doc Load for view NOT REQUIRED! Process as normaly TextField
						_testDocumentEntity.setTextinput(_textinput.getDefaultModelObjectAsString());
					}
					
				} catch (Exception e) {
					
					// Catches whatever the inner blocks let through and appends the exception
					// message to the error text.
					infobox
							.refresh(
									target,
									ResourceText.getText("errDocumentView",
											ModuleDocumentFragmentsTestPanel.this)
											+ "\n" + e.getMessage() ,
									InfoboxPanel.INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
				}

			}
		};
		
		_textinput.add(onChange);			

	}

	private void addCheckBoxen() {
	}

	private void addAdditionalControls() {

		// The label reads the title through a property model, so a later setTitel shows up when
		// the label is rendered again.
		_lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);

		this.add(_lblTitel);
		
		_fp=new FragmentsTestListPanel("fragments",_apiModuleImpl);
		_fp.setOutputMarkupId(true);

		_form.add(_fp);
		
		
	}

	private void closeForm(AjaxRequestTarget target) {

		// Only these three origin types are handled; any other origin leaves the panel as it is.
		if (_origin instanceof Panel) {						
			target.add(replaceWith((Panel) _origin).getParent());						
		} else if (_origin instanceof Page) {
			
		} else if(_origin instanceof PageReference){
			PageReference pg=(PageReference)_origin;
			setResponsePage(pg.getPage());
		}

	}


	private void addToolBar() {

		_toolBar = new Toolbar("toolbar") {
			
			/**
			 * serialVersionUID required by wicket
			 */
			private static final long serialVersionUID = 1L;

			// Forwards every toolbar button event name unchanged to processEvent.
			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {				
				processEvent(event, target);
			}
		};

		_btCancel = new ToolbarButton()
				.setButtonType(ToolbarButtonType.CANCEL).setToolbarState(
						ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
		_toolBar.add(_btCancel);

		// The event name set below, "run", is the string processEvent matches to start testModule.
		_btRun = new ToolbarButton((Form<?>) _form).setButtonType(
				ToolbarButtonType.USER_DEFINED).setToolbarState(
				ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE
						| ToolbarState.STATE_NEW);
		_btRun.setUtf8Code("xf8a3");
		_btRun.setAlternate(ResourceText.getText("tbAltRun", this));
		_btRun.setEventName("run");
		_btRun.setCssClass(toolbarCSS);
		_toolBar.add(_btRun);
		
		_btClear = new ToolbarButton((Form<?>) _form).setButtonType(
				ToolbarButtonType.USER_DEFINED).setToolbarState(
				ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE
						| ToolbarState.STATE_NEW);
		_btClear.setUtf8Code("xe0e9");
		_btClear.setAlternate(ResourceText.getText("tbAltClear", this));
		_btClear.setEventName("clear");
		_btClear.setCssClass(toolbarCSS);
		_toolBar.add(_btClear);

		_toolBar.setOutputMarkupId(true);

		// Each button declares the view state among its states, so all three are available in this
		// state.
		_toolBar.setViewState(ToolbarState.STATE_VIEW);

		_form.add(_toolBar);

	}

	/**
	 * Event names are compared case-sensitively, and an unknown name does nothing.
	 */
	private void processEvent(String event, AjaxRequestTarget target) {

		// Run only with a non empty text input
		if (event.equals("run")) {
			
			if (	_testDocumentEntity.getTextinput() != null
					&& !_testDocumentEntity.getTextinput().isEmpty()
				) {
				testModule(target);
			}
			
		} else if (event.equals("clear")) {
			
			clearAll(target);
		}
		else if (event.equals("Cancel")) {
			cancel(target);
		}

	}

	private void cancel(AjaxRequestTarget target) {
		try {

			closeForm(target);

		} catch (Exception e) {

			infobox.refresh(target, ResourceText.getText("errChangeCancel",
					this)
					+ "\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}

	}
	
	/**
	 * Any exception from setting the content is swallowed, so the user gets no message for it.
	 */
	private void testModule(AjaxRequestTarget target) {
		try {
			

			_fp.setContent(_testDocumentEntity.getTextinput());
			
			target.add(_fp);

		} catch (Exception e) {
			
		}

	}
	
	/**
	 * Replaces the entity and rebinds the text area in that order, then re-renders both the text
	 * area and the fragments panel so both appear empty.
	 */
	private void clearAll(AjaxRequestTarget target) {
		
		_testDocumentEntity = new TestDocumentEntity();
		
		refreshFormObjects();
		
		_fp.setContent(null);
		
		target.add(_fp);
		
		target.add(_textinput);
	}


	/**
	 * The argument has no effect on the result.
	 */
	private void setFormComponentsEditable(boolean editable) {		
		// The text input stays enabled whatever is passed
		try {			
			_textinput.setEnabled(true);			
		} catch (Exception e) {

		}
	}

	private void refreshFormObjects() {
		
		// A new model is needed because the old PropertyModel still points at the previous entity
		// instance.
		_textinput.setDefaultModel(new PropertyModel(_testDocumentEntity, "Textinput"));

	}

	private void addInfobox() {

		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		this.add(wmcInfo);

		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);

	}
	
	/**
	 * Both term queries are musts, so a hit must match document and page: for doc 42 page 3 this
	 * is "1_docid"="42" and "3_docpage"="3", and the size comes from the filter.
	 */
	private OsSearch getSearch(DocumentOSFilterClass dsfc,int docid,int docpage) {
		
		
		BooleanQuery bq=new BooleanQuery();
		
		TermQuery tmid=new TermQuery();
		tmid.setField("1_docid");
		tmid.setValue(String.valueOf(docid));
		
		bq.addMust(tmid);
		
		TermQuery tmpage=new TermQuery();
		tmpage.setField("3_docpage");
		tmpage.setValue(String.valueOf(docpage));
		
		bq.addMust(tmpage);
		
		OsSearch search = new OsSearch();
		search.setSource(true);
		search.setSize(dsfc.getResultSize());
		search.setQuery(bq);

		return search;

	}
	
	/**
	 * Maps the search fields to the Document properties Id, Page and Resulttext; Resulttext is the
	 * value the page branch reads from the first hit.
	 */
	private EntityToOsMappingStrategy buildEntityMapping(){
		
		EntityFieldToOsFieldMapping idField = new EntityFieldToOsFieldMapping("1_docid","Id", true);		

		EntityFieldToOsFieldMapping pageField = new EntityFieldToOsFieldMapping("3_docpage","Page", false);
		
		EntityFieldToOsFieldMapping contentField = new EntityFieldToOsFieldMapping("4_doccontent","Resulttext", true);
				
		EntityToOsMappingStrategy _strategy = new EntityToOsMappingStrategy(Document.class);

		_strategy.addFieldMapping(idField);
		
		_strategy.addFieldMapping(pageField);
		
		_strategy.addFieldMapping(contentField);

		return _strategy;
		
	}

}
