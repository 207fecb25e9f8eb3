/*
 * Shows one API module record in a read-only form with a toolbar, and lets the user check, edit,
 * save or cancel it over Ajax. The constructor keeps a copy of the record as backup, builds
 * fields, toolbar and info box, and binds the fields to the record through property models.
 * Toolbar clicks arrive in processEvent, which dispatches by event name and re-renders form and
 * toolbar. Save writes the record's variables and renews the backup, and cancel restores the
 * backup or returns to the origin.
 */
package org.jalbevio.dms.web.modules;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.core.util.lang.WicketObjects;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.infobox.InfoboxPanel.INFOBOX_STATUS;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class ModulePanel extends Panel {
	private static final String _className = "ModulePanel";
	private static final long serialVersionUID = 1L;
	private static final String toolbarCSS = "dataformToolbar";

	private TextField<String> _classname;
	private TextField<String> _version;
	private TextField<String> _jar;
	private TextField<String> _type;
	private TextField<String> _author;
	private TextField<String> _url;
	private TextArea<String> _beschreibung;
	private Label _lblTitel;
	private CheckBox _firstPageOnly;

	private Form<?> _form;

	private Toolbar _toolBar;

	private ToolbarButton _btEdit;
	private ToolbarButton _btCancel;
	private ToolbarButton _btSave;
	private ToolbarButton _btOK;
	private ToolbarButton _btCheck;

	/**
	 * Where to return when the panel closes: a Panel is swapped back in, and a PageReference is
	 * navigated to.
	 */
	private Object _origin;
	
	private PanelTitel _panelTitel = new PanelTitel();

	private DmsWebSession _session = DmsWebSession.getSession();

	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;

	private ApiModuleImpl _apiModuleImpl;
	/**
	 * Copy of the record taken at construction and after every successful save; cancelling in
	 * change mode restores the record from it.
	 */
	private ApiModuleImpl _apiModuleImpl_Backup;

	public ModulePanel (String id, int idFTPServer, Object origin) {
		this (id, (ApiModuleImpl) null, origin);
	}

	public ModulePanel (String id, ApiModuleImpl apiModuleImpl, Object origin) {
		super (id);

		_origin = origin;
		_apiModuleImpl = apiModuleImpl;
		// The backup must be a separate copy, because the form changes _apiModuleImpl in place
		// through property models, and sharing the reference would make cancel restore the edited
		// values.
		_apiModuleImpl_Backup = (ApiModuleImpl) WicketObjects.cloneObject(apiModuleImpl);
		
		_form = new Form<Void>("form");
		_form.setOutputMarkupId(true);
		
		add(_form);

		addTextFields();

		addCheckBoxen();

		addAdditionalControls();

		addToolBar();

		addInfobox();
		
		// The panel opens in view mode, with the toolbar in STATE_VIEW and the checkbox disabled.
		setFormComponentsEditable (false);

		setOutputMarkupId(true);
		
		_panelTitel.setTitel(ResourceText.getText("titModule", ModulePanel.this));

		refreshFormObjects();
	}

	private void addTextFields () {
		_classname = new TextField<String> ("classname");
		_classname.setOutputMarkupId(true);
		_form.add(_classname);

		_version = new TextField<String> ("version");
		_version.setOutputMarkupId(true);
		_form.add(_version);

		_jar = new TextField<String> ("jar");
		_jar.setOutputMarkupId(true);
		_form.add(_jar);

		_type = new TextField<String> ("type");
		_type.setOutputMarkupId(true);
		_form.add(_type);

		_author = new TextField<String> ("author");
		_author.setOutputMarkupId(true);
		_form.add(_author);

		_url = new TextField<String> ("url");
		_url.setOutputMarkupId(true);
		_form.add(_url);

		_beschreibung = new TextArea<String> ("beschreibung");
		_beschreibung.setOutputMarkupId(true);
		_form.add(_beschreibung);
	}

	private void addCheckBoxen() {
		_firstPageOnly = new CheckBox("firstpageonly");
		_firstPageOnly.setOutputMarkupId(true);
		// Each click pushes the checkbox value into the record's FirstpageOnly property at once
		// and re-renders the checkbox, so the record already holds the new value before Save or OK
		// is pressed.
		_firstPageOnly.add(new AjaxFormComponentUpdatingBehavior("onclick") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				target.add(_firstPageOnly);
			}
		});
		_form.add(_firstPageOnly);
	}

	private void addAdditionalControls () {
        // A property model reads the title at render time, so the setTitel call made later in the
        // constructor still shows up.
        @SuppressWarnings("unchecked")
		IModel<String> model = new PropertyModel(_panelTitel, "Titel");
        _lblTitel = new Label ("paneltitel", model);
        _lblTitel.setOutputMarkupId (true);
		add (_lblTitel);
	}

	private void closeForm(AjaxRequestTarget target) {
		// A Panel origin replaces this panel in the component tree and the container now holding
		// it is re-rendered; a PageReference origin sends the browser to that page; for any other
		// origin nothing happens here.
		if (_origin instanceof Panel) {
			Panel origin = (Panel)_origin;
			target.add(this.replaceWith(origin).getParent());
		} else if (_origin instanceof Page) {
			// a Page origin is not handled
		} else if (_origin instanceof PageReference) {
			PageReference pg = (PageReference)_origin;
			this.setResponsePage(pg.getPage());
		}

	}

	private void addToolBar() {
		_toolBar = new Toolbar ("toolbar") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, final AjaxRequestTarget target) {
				processEvent (event, target);
			}
		};

		_btEdit = new ToolbarButton()
			.setButtonType(ToolbarButtonType.EDIT)
			.setToolbarState(ToolbarState.STATE_VIEW)
			.setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", ModulePanel.this));
		_toolBar.add(_btEdit);

		_btCancel = new ToolbarButton()
			.setButtonType(ToolbarButtonType.CANCEL)
			.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE)
			.setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", ModulePanel.this));
		_toolBar.add(_btCancel);
		
		_btOK = new ToolbarButton(_form)
			.setButtonType(ToolbarButtonType.OK)
			.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
			.setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk", ModulePanel.this));
		_toolBar.add(_btOK);

		_btSave = new ToolbarButton(_form)
			.setButtonType(ToolbarButtonType.SAVE)
			.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
			.setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave", ModulePanel.this));
		_toolBar.add(_btSave);
		
		_btCheck = new ToolbarButton(_form)
			.setButtonType(ToolbarButtonType.USER_DEFINED)
			.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btCheck.setUtf8Code("xf232");
		_btCheck.setAlternate(ResourceText.getText("tbAltCheck", ModulePanel.this));
		_btCheck.setEventName("check");
		_btCheck.setCssClass(toolbarCSS);
		_toolBar.add(_btCheck);
		
		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);

		_form.add(_toolBar);
	}

	@SuppressWarnings("deprecation")
	private void processEvent (String event, AjaxRequestTarget target) {
		if (event .equals("Edit")) {
			this.edit(target);
		} else if (event.equals("Cancel")) {
			this.cancel(target);
		} else if (event.equals("check")) {
			this.checkModule(target);
		} else if (event.equals("Save")) {
			this.save (target, true);
		} else if (event.equals("Ok")) {
			this.ok (target);
		}
		
		// Every event re-renders form and toolbar so changed field states and buttons reach the
		// browser; an unknown event name only triggers this re-render.
		target.add(_form);
		target.add(_toolBar);
	}

	/**
	 * Saves without the success message, then sets STATE_VIEW before calling cancel, so cancel
	 * takes its closing branch: change mode, successful save, view state, closeForm. If the save
	 * fails, the panel stays open with the error shown.
	 */
	private boolean ok (AjaxRequestTarget target) {
		if (this.save(target, false)) {
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			cancel(target);
			return true;
		} else {
			return false;
		}
	}
	
	private void edit (AjaxRequestTarget target) {
		try {
			// An id of -1 marks a record not stored yet, as save also assumes, and for such a
			// record edit leaves the state unchanged. Any exception, including one from a null
			// record, is shown in the info box.
			if (_apiModuleImpl.getId() != -1) {
				_toolBar.setViewState(ToolbarState.STATE_CHANGE);
				setFormComponentsEditable(true);
			}		
		} catch (Exception e) {
			infobox.refresh(target, 
					  ResourceText.getText("errChangeEditMode", ModulePanel.this)
					+ "\n" + e.toString()
					, INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}

	private boolean save (AjaxRequestTarget target, boolean withMessage) {
		try {
	        HashMap<String, Variable>hmVariables = _apiModuleImpl.getVariables();
	        Set<String> keys = hmVariables.keySet();
	        
            //noch keine Id, dann muss der Datensatz erst noch angelegt werden
            boolean isNew = (_apiModuleImpl.getId() == -1);
			// Only a stored record (id other than -1) has its variables written and a change
			// message logged; a new one goes straight to the backup refresh below.
			if (!isNew) {
		        //bereits vorhanden, also muss nur noch gespeichert werden
				Date aenderungsDatum = new Date();
				
				for( String key : keys ) {
					Variable var = hmVariables.get(key);
					var.setGeaendertAm(aenderungsDatum);
					var.setGeaendertVon(_session.getCurrentUser());
					var.setUUID(EntityUUID.createVariableUUID(var));
					
			        StaticLocators.getVariables().updateEntity(var, true);
				}

		        // Logs an information message, code 2000 and type "I", naming the changed module's
		        // class name through the session's message handler.
		        DmsException dmsInfo = new DmsException(2000, "I", _className, "save",
		        		ResourceText.getText("dmsInfoModuleChanged", ModulePanel.this, _apiModuleImpl.getClassname()),
		        		null, _apiModuleImpl);
		        StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			}

			// Renewing the backup makes a later cancel revert to this saved state instead of the
			// state at construction.
			_apiModuleImpl_Backup = (ApiModuleImpl) WicketObjects.cloneObject(_apiModuleImpl);
			
			// ok passes false because the panel closes right after, so no success message is
			// needed.
			if (withMessage) {
			
	            // Verarbeitung als Erfolg melden
	    		infobox.refresh (target, ResourceText.getText("infModuleSaved", ModulePanel.this), INFOBOX_STATUS.success);
	    		infobox.setVisible(true);
	    		target.add(wmcInfo);
	    		target.add(_lblTitel);
			}

			return true;
		} catch (Exception e) {
    		infobox.refresh (target,ResourceText.getText("errModuleSaved", ModulePanel.this) + "\n" + e.toString(), INFOBOX_STATUS.error);
    		infobox.setVisible(true);
    		target.add(wmcInfo);
			return false;
		}
	}

	private boolean checkModule (AjaxRequestTarget target) {
		try {
			// Tries to load the module through DmsWebApplication.getModules(); success, or the
			// failure with the exception text, is reported in the info box.
			DmsWebApplication.getModules().loadModule(_apiModuleImpl);
    		infobox.refresh (target,ResourceText.getText("infCheckModuleOK", ModulePanel.this), INFOBOX_STATUS.success);
    		infobox.setVisible(true);
    		target.add(wmcInfo);

		} catch (Exception e) {
    		infobox.refresh (target,ResourceText.getText("infCheckModuleErr", ModulePanel.this) + "\n" + e, INFOBOX_STATUS.error);
    		infobox.setVisible(true);
    		target.add(wmcInfo);
		}
		
		return true;
	}
	
	private void cancel (AjaxRequestTarget target) {
	    try  {
	        // In view or new state there is nothing to revert, so cancel closes the panel; only
	        // change state restores the backup.
	        if ((_toolBar.getViewState()==ToolbarState.STATE_VIEW) || (_toolBar.getViewState()==ToolbarState.STATE_NEW)) {
	        	closeForm(target);
				return;
	        }

	        try {
	            // The restore takes another copy, so the backup stays intact for a further cancel.
	            _apiModuleImpl = (ApiModuleImpl) WicketObjects.cloneObject(_apiModuleImpl_Backup);

	            // The old property models still point at the replaced object, so the fields must
	            // be rebound to the restored one.
	            refreshFormObjects ();

	            _toolBar.setViewState(ToolbarState.STATE_VIEW);
	            setFormComponentsEditable (false);
	            
	            target.add(_form);
	            target.add(_toolBar);

	        } catch (Exception e1) {
	    		infobox.refresh (target, 
    			      ResourceText.getText("errChangeCancel", ModulePanel.this) + ".\n"
  			    	+ e1.getMessage()
  			    	, INFOBOX_STATUS.error);
	    		infobox.setVisible(true);
	    		target.add(wmcInfo);
	          }
		} catch (Exception ex) {
    		infobox.refresh (target, 
    			      ResourceText.getText("errChangeCancel", ModulePanel.this) + "\n"
  			    	+ ex.toString(), INFOBOX_STATUS.error);
    		infobox.setVisible(true);
    		target.add(wmcInfo);
		}
	}

	@SuppressWarnings("unchecked")
	private void refreshFormObjects () {
		_classname.setDefaultModel (new PropertyModel<String>(_apiModuleImpl, "Classname"));
		_version.setDefaultModel (new PropertyModel<String>(_apiModuleImpl, "Version"));
		_jar.setDefaultModel (new PropertyModel<String>(_apiModuleImpl, "Jar"));
		_type.setDefaultModel (new PropertyModel<String>(_apiModuleImpl, "Type"));
		_author.setDefaultModel (new PropertyModel<String>(_apiModuleImpl, "Author"));
		_url.setDefaultModel (new PropertyModel<String>(_apiModuleImpl, "Url"));
		_beschreibung.setDefaultModel (new PropertyModel<String>(_apiModuleImpl, "Description"));

		_firstPageOnly.setDefaultModel (new PropertyModel<Boolean>(_apiModuleImpl, "FirstpageOnly"));
	}

	/**
	 * Only the checkbox follows the flag; the text fields are disabled in both modes, so edit
	 * makes just FirstpageOnly changeable. Exceptions raised here are ignored.
	 */
	private void setFormComponentsEditable (boolean editable) {
		try {
			_classname.setEnabled(false);
			_version.setEnabled(false);
			_jar.setEnabled(false);
			_type.setEnabled(false);
			_author.setEnabled(false);
			_url.setEnabled(false);
			_beschreibung.setEnabled(false);
			_firstPageOnly.setEnabled(editable);
			
		} catch (Exception e) {
			//keine Fehlerbehandlung notwendig
		}
	}

	private void addInfobox () {
		// The info box starts hidden, and an invisible component writes no markup, so the always
		// rendered wrapper wmcInfo is what Ajax responses add to show it.
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add (wmcInfo);
		
		infobox = new InfoboxPanel ("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}
}
