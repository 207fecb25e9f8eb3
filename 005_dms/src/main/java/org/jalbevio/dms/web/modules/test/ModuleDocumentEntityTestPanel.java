/*
 * Lets the user try an API module's document entity on sample text and see the title, date,
 * keywords and score that come back. Typing in the text area fires an Ajax change handler. Input
 * of the form "doc[n]" loads that document's first lines, and input of the form "page[n_m]" loads
 * one page's text from the search index; either case then runs the test. Toolbar buttons pass
 * their event names to processEvent, which runs the test, clears the fields or closes the panel.
 * Every field is bound to one TestDocumentEntity, so whenever that object is replaced,
 * refreshFormObjects must bind the fields to the new one.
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

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.api.IDocumentEntity;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.os.EntityFieldToOsFieldMapping;
import org.jalbevio.dms.os.EntityToOsMappingStrategy;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

/**
 *
 *
 * Environment of Module Test
 *
 *
 *
 */

public class ModuleDocumentEntityTestPanel extends Panel {

	private static final long serialVersionUID = 1L;

	// Styles
	private static final String toolbarCSS = "dataformToolbar";

	// GUI Items
	private TextField<String> _title;
	private TextField<String> _documentdate;
	private TextField<String> _score;
	private TextArea<String> _textinput;
	private TextArea<String> _keywords;

	private Label _lblTitel;
	private Form<?> _form;
	private Toolbar _toolBar;
	private ToolbarButton _btRun;
	private ToolbarButton _btClear;
	private ToolbarButton _btCancel;
	/**
	 * Holds either a Panel that is swapped back in place of this one, or a PageReference whose
	 * page is shown on cancel.
	 */
	private Object _origin;
	private PanelTitel _panelTitel = new PanelTitel();
	private ApiModuleImpl _apiModuleImpl;

	/**
	 * Holds both the test input and the results. The fields bind to this exact instance, so a new
	 * instance must be followed by refreshFormObjects.
	 */
	private TestDocumentEntity _testDocumentEntity = new TestDocumentEntity();

	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;

	/**
	 * The patterns are used with matches(), so the whole input must fit. "doc[42]" gives document
	 * 42, and "page[42_3]" gives document 42, page 3. " doc[42]" matches neither.
	 */
	private String regexDoc = "doc\\[([0-9]+)\\]";
	private String regexPage = "page\\[([0-9]+)_([0-9]+)\\]";
	private Pattern patternDoc = Pattern.compile(regexDoc);
	private Pattern patternPage = Pattern.compile(regexPage);

	/**
	 * Wicket serializes the panel's state, and this object is held by the panel, so it must be
	 * Serializable too.
	 */
	public class TestDocumentEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title;
		private String keywords;
		private String documentdate;
		private String score;
		private String textinput;

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getKeywords() {
			return keywords;
		}
		public void setKeywords(String keywords) {
			this.keywords = keywords;
		}
		public String getDocumentdate() {
			return documentdate;
		}
		public void setDocumentdate(String documentdate) {
			this.documentdate = documentdate;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		public String getTextinput() {
			return textinput;
		}
		public void setTextinput(String textinput) {
			this.textinput = textinput;
		}
	}

	/**
	 * The form must exist before the add methods run, because they put components into it.
	 * refreshFormObjects comes last because it binds models to fields that must already exist.
	 */
	public ModuleDocumentEntityTestPanel(String id, ApiModuleImpl apiModuleImpl, Object origin) {
		super(id);

		_origin = origin;
		_apiModuleImpl = apiModuleImpl;

		_form = new Form("form");
		_form.setOutputMarkupId(true);
		add(_form);

		addTextFields();
		addCheckBoxen();
		addAdditionalControls();
		addToolBar();
		addInfobox();

		// Controls
		setFormComponentsEditable(false);
		setOutputMarkupId(true);

		_panelTitel.setTitel(ResourceText.getText("titModule", this));

		refreshFormObjects();

	}

	private void addTextFields() {
		_title = new TextField<>("title");
		_title.setOutputMarkupId(true);
		_form.add(_title);

		_documentdate = new TextField<>("documentdate");
		_documentdate.setOutputMarkupId(true);
		_form.add(_documentdate);

		_score = new TextField<>("score");
		_score.setOutputMarkupId(true);
		_form.add(_score);

		_textinput = new TextArea<>("textinput");
		_textinput.setOutputMarkupId(true);
		_form.add(_textinput);

		// "doc[<id>]" loads a document, "page[<id>_<page>]" loads a single page
		OnChangeAjaxBehavior onChange = new OnChangeAjaxBehavior(){
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				try
				{
					// The on-change behavior updates the model before onUpdate runs, so this is
					// the text just typed.
					String temp = _textinput.getDefaultModelObjectAsString();

					Matcher mtDoc = patternDoc.matcher(temp);
					Matcher mtPage = patternPage.matcher(temp);
					if (mtDoc.matches())
					{
						// A run of digits too long for an int makes Integer.valueOf throw here,
						// outside the inner try. The outer catch then shows the general view error
						// and not the load error.
						int docToLoad = Integer.valueOf(mtDoc.group(1));
						try
						{
							Document document = StaticLocators.getDocuments().getEntityById(docToLoad);
							// clearAll replaces the entity and rebinds the fields, so the loaded
							// lines are set on the new entity. processEvent then runs the test
							// only if the text is not empty.
							clearAll(target);
							_testDocumentEntity.setTextinput(document.getFirstLines());
							target.add(_textinput);
							processEvent("run", target);
						}
						catch (Exception e)
						{

							infobox.refresh(target, ResourceText.getText("errDocumentLoad", ModuleDocumentEntityTestPanel.this, docToLoad), InfoboxPanel.INFOBOX_STATUS.error);
							infobox.setVisible(true);
							target.add(wmcInfo);
						}

					}
					else if (mtPage.matches())
					{
						int docToLoad = Integer.valueOf(mtPage.group(1));
						int pageToLoad = Integer.valueOf(mtPage.group(2));
						try
						{
							DocumentOSFilterClass dsfc = new DocumentOSFilterClass();
							// Up to 1000 hits may be requested, but only the first one is used.
							dsfc.setResultSize(1000);

							ArrayList<Document> entities = new ArrayList<>();
							entities.addAll(StaticLocators.getDocumentsDBOS().getOsFilteredEntities(-1L,-1L,"",dsfc,getSearch(dsfc,docToLoad,pageToLoad),buildEntityMapping(),null));

							if (entities.size() > 0)
							{
								_testDocumentEntity.setTextinput(entities.get(0).getResulttext());
								target.add(_textinput);
								processEvent("run", target);
							}
							else
							{
								// An empty result is thrown into the catch below, so it shows the
								// same page-load error as a failed search. Unlike the doc branch,
								// this branch does not clear earlier results first.
								throw new Exception();
							}
						}
						catch (Exception e)
						{

							infobox.refresh(target, ResourceText.getText("errDocumentPageLoad", ModuleDocumentEntityTestPanel.this, docToLoad, pageToLoad), InfoboxPanel.INFOBOX_STATUS.error);
							infobox.setVisible(true);
							target.add(wmcInfo);
						}
					}
					else
					{
						_testDocumentEntity.setTextinput(_textinput.getDefaultModelObjectAsString());
					}
				}
				catch (Exception e)
				{

					// Any other failure, such as a number overflow, shows the general view error
					// together with the exception message.
					infobox.refresh(target, ResourceText.getText("errDocumentView", ModuleDocumentEntityTestPanel.this)+"\n"+e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
				}
			}

		};
		_textinput.add(onChange);


		_keywords = new TextArea<>("keywords");
		_keywords.setOutputMarkupId(true);
		_form.add(_keywords);

	}

	private void addCheckBoxen()
	{
	}

	private void addAdditionalControls() {
		_lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
	}

	/**
	 * A Panel origin replaces this panel, and its parent is repainted. A PageReference becomes the
	 * response page. For any other origin nothing happens.
	 */
	private void closeForm(AjaxRequestTarget target)
	{
		if(_origin instanceof Panel)
		{
			target.add(this.replaceWith((Panel) _origin).getParent());
		}
		else if (!(_origin instanceof Page) && _origin instanceof PageReference)
		{
			PageReference pg = (PageReference) _origin;
			this.setResponsePage(pg.getPage());
		}

	}

	private void addToolBar() {
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;

			// The toolbar's button callback is forwarded to processEvent with the button's event
			// name.
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				ModuleDocumentEntityTestPanel.this.processEvent(event, target);
			}
		};

		// Cancel Button
		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL)
				.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
		_toolBar.add(_btCancel);

		// Run Button
		_btRun = new ToolbarButton(_form).setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW);
		_btRun.setUtf8Code("xf8a3");
		_btRun.setAlternate(ResourceText.getText("tbAltRun", this));
		_btRun.setEventName("run");
		_btRun.setCssClass(toolbarCSS);
		_toolBar.add(_btRun);

		// Clear Button
		_btClear = new ToolbarButton(_form).setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW);
		_btClear.setUtf8Code("xe0e9");
		_btClear.setAlternate(ResourceText.getText("tbAltClear", this));
		_btClear.setEventName("clear");
		_btClear.setCssClass(toolbarCSS);
		_toolBar.add(_btClear);

		_toolBar.setOutputMarkupId(true);
		// All three buttons list STATE_VIEW among their states, which is the state the toolbar is
		// set to here.
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_form.add(_toolBar);
	}

	/**
	 * "run" calls testModule only when the input text is non-empty, so running on empty input does
	 * nothing and shows no message. Event names that match no branch are ignored.
	 */
	private void processEvent(String event, AjaxRequestTarget target) {
		if (event.equals("run") && (_testDocumentEntity.getTextinput() != null && !_testDocumentEntity.getTextinput().isEmpty()))
		{
			testModule(target);
		}
		else if (event.equals("clear"))
		{
			clearAll(target);
		}
		else if (event.equals("Cancel"))
		{
			cancel(target);
		}
	}

	/**
	 * doText decides the outcome. If it returns false, every result becomes "NA" and the score
	 * becomes "0.0"; if it returns true, the entity's values are copied, and a null date becomes
	 * "NA". The method returns false only when an exception is caught.
	 */
	private boolean testModule(AjaxRequestTarget target)
	{
		try
		{
			IDocumentEntity documentEntity = DmsWebApplication.getModules().getModule(_apiModuleImpl).getDocumentEntityFromModule();

			if (!documentEntity.doText(_testDocumentEntity.getTextinput()))
			{
				_testDocumentEntity.setKeywords("NA");
				_testDocumentEntity.setDocumentdate("NA");
				_testDocumentEntity.setTitle("NA");
				_testDocumentEntity.setScore("0.0");
			}
			else
			{
				if (documentEntity.getDocumentDatum() != null)
				{
					_testDocumentEntity.setDocumentdate(documentEntity.getDocumentDatum().toString());
				}
				else
				{
					_testDocumentEntity.setDocumentdate("NA");
				}
				_testDocumentEntity.setKeywords(documentEntity.getKeyWords());
				_testDocumentEntity.setTitle(documentEntity.getTitle());
				_testDocumentEntity.setScore(documentEntity.getScore()+"");
			}

			// Only the result fields are repainted; the input stays as it was.
			target.add(_title);
			target.add(_documentdate);
			target.add(_keywords);
			target.add(_score);

			return true;
		}
		catch (Exception e)
		{

			infobox.refresh(target, ResourceText.getText("errTestModule",this)+"\n"+e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			return false;
		}
	}

	private void clearAll(AjaxRequestTarget target)
	{
		// The old PropertyModels still point to the previous object, which is why the fields are
		// rebound right after.
		_testDocumentEntity = new TestDocumentEntity();

		refreshFormObjects();

		target.add(_textinput);
		target.add(_title);
		target.add(_documentdate);
		target.add(_keywords);
		target.add(_score);
	}


	/**
	 * Any exception while toggling the fields is caught and ignored.
	 */
	private void setFormComponentsEditable(boolean editable) {
		try {
			_title.setEnabled(editable);
			_documentdate.setEnabled(editable);
			_score.setEnabled(editable);
			_textinput.setEnabled(true);
			_keywords.setEnabled(editable);
		} catch (Exception e) {
		}
	}



	private void refreshFormObjects() {

		// Wicket resolves each property expression, such as "Title", through the matching getter
		// and setter on the entity.
		_title.setDefaultModel(new PropertyModel<>(_testDocumentEntity, "Title"));
		_documentdate.setDefaultModel(new PropertyModel<>(_testDocumentEntity, "Documentdate"));
		_score.setDefaultModel(new PropertyModel<>(_testDocumentEntity, "Score"));
		_textinput.setDefaultModel(new PropertyModel<>(_testDocumentEntity, "Textinput"));
		_keywords.setDefaultModel(new PropertyModel<>(_testDocumentEntity, "Keywords"));

	}


	private void cancel(AjaxRequestTarget target) {

		try {

			closeForm(target);

		} catch (Exception e) {
			// A failure while closing is reported in the infobox together with the exception text.
			infobox.refresh(target,ResourceText.getText("errChangeCancel",this)+"\n"+ e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}

	/**
	 * The infobox starts hidden and has no placeholder tag. Ajax updates therefore repaint the
	 * wrapper container, which is always rendered, and not the infobox itself.
	 */
	private void addInfobox() {
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);

	}

	/**
	 * Both terms are must clauses, so a hit needs the same document id and the same page. The size
	 * comes from the filter's result size.
	 */
	private OsSearch getSearch(DocumentOSFilterClass dsfc, int docid, int docpage) {
		BooleanQuery bq = new BooleanQuery();
		TermQuery tmid = new TermQuery();
		tmid.setField("1_docid");
		tmid.setValue(docid+"");
		bq.addMust(tmid);

		TermQuery tmpage = new TermQuery();
		tmpage.setField("3_docpage");
		tmpage.setValue(docpage+"");
		bq.addMust(tmpage);


		OsSearch search = new OsSearch();
		search.setSource(true);
		search.setSize(dsfc.getResultSize());
		search.setQuery(bq);
		return search;
	}

	/**
	 * Maps the index fields for document id, page and content onto the Document properties Id,
	 * Page and Resulttext, which the page branch reads.
	 */
	private EntityToOsMappingStrategy buildEntityMapping() {
		EntityFieldToOsFieldMapping idField = new EntityFieldToOsFieldMapping("1_docid","Id",true);
		EntityFieldToOsFieldMapping pageField = new EntityFieldToOsFieldMapping("3_docpage","Page",false);
		EntityFieldToOsFieldMapping contentField = new EntityFieldToOsFieldMapping("4_doccontent","Resulttext",true);

		EntityToOsMappingStrategy _strategy = new EntityToOsMappingStrategy(Document.class);
		_strategy.addFieldMapping(idField);
		_strategy.addFieldMapping(pageField);
		_strategy.addFieldMapping(contentField);
		return _strategy;
	}

}
