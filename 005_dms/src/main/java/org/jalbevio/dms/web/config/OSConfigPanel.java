/*
 * Shows and edits the OpenSearch connection settings (URL, index name, user, password), which are
 * stored as Variable entities, inside a Wicket form with a toolbar and an info box. The
 * constructor loads the variables into _configVariables, builds the components, binds the text
 * fields to that object through PropertyModels and starts read-only. Toolbar clicks go through
 * processEvent to edit, cancel, ok, save or the connection check. save validates with
 * checkShowError, writes each variable, creates the index, reloads the application configuration
 * and posts a message. readConfig replaces the _configVariables instance, so refreshFormObjects
 * must run after it to rebind the fields.
 */
package org.jalbevio.dms.web.config;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.infobox.InfoboxPanel.INFOBOX_STATUS;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Variables.Impl.OpenSearchVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.setup.DmsSetup;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class OSConfigPanel extends Panel 
	{
	private static final long serialVersionUID = 1L;
	
	private final static String toolbarCSS = "dataformToolbar";

	// Components...
	private Label _lblTitel;

	private TextField<String> _osurl;
	private TextField<String> _osuser;
	private TextField<String> _osindex;
	private PasswordTextField _ospassword;
	
	private ErrorLabel _ospassword_info;
	private ErrorLabel _osuser_info;
	private ErrorLabel _osurl_info;
	private ErrorLabel _osindex_info;

	
	private Form<?> _form;
	
	private Toolbar _toolBar;
	
	private ToolbarButton _btEdit;
	private ToolbarButton _btCancel;
	private ToolbarButton _btSave;
	private ToolbarButton _btOK;
	private ToolbarButton _btCheck;
	
	/**
	 * Where the panel returns to: closeForm swaps back to a Panel, navigates to a PageReference's
	 * page, or does nothing for a Page.
	 */
	private Object _origin;
	
	private PanelTitel _panelTitel=new PanelTitel();
	private DmsWebSession _session=DmsWebSession.getSession(); 
	private DmsSetup _dmsSetup=new DmsSetup();
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	
	/**
	 * The object every field's PropertyModel reads and writes; readConfig replaces it with a fresh
	 * instance on each call.
	 */
	private OpenSearchVariablesImpl _configVariables=new OpenSearchVariablesImpl();
	/**
	 * Receives the same loaded variables as _configVariables in readConfig.
	 */
	private OpenSearchVariablesImpl _configVariables_Backup=new OpenSearchVariablesImpl();
	
	/**
	 * readConfig must run before refreshFormObjects so the fields bind to loaded values, and
	 * addInfobox must run before any toolbar event can call infobox.
	 */
	public OSConfigPanel(String id, int dbConfigID, Object origin)
        {
        super(id);
        _origin=origin;
        readConfig();
		_form=new Form("form");
		_form.setOutputMarkupId(true);
		add(_form);
		addTextFields();
		addCheckBoxen();
		addDropDownBoxen();
		addAdditionalControls();
		addToolBar();
		addInfobox();
		refreshFormObjects();

        setFormComponentsEditable(false);
        
		
		setOutputMarkupId(true);
		_panelTitel.setTitel(ResourceText.getText("titEditConfig", this));
        }

	
	private void addTextFields()
		{
	
		_osurl=new TextField<String>("osurl");
		_osurl.setOutputMarkupId(true);
		_form.add(_osurl);

		_osindex=new TextField<String>("osindex");
		_osindex.setOutputMarkupId(true);
		_form.add(_osindex);

		_osuser=new TextField<String>("osuser");
		_osuser.setOutputMarkupId(true);
		_form.add(_osuser);
		
		_ospassword=new PasswordTextField("ospassword");
		_ospassword.setOutputMarkupId(true);
		// Keeps the stored password in the rendered field, so a form submit does not blank the
		// Password property.
		_ospassword.setResetPassword(false);
		_form.add(_ospassword);
		
		_ospassword_info=new ErrorLabel("ospassword_info");
		_form.add(_ospassword_info);
	
		_osuser_info=new ErrorLabel("osuser_info");
		_form.add(_osuser_info);
		
		_osurl_info=new ErrorLabel("osurl_info");
		_form.add(_osurl_info);
		
		_osindex_info=new ErrorLabel("osindex_info");
		_form.add(_osindex_info);
		}

	private void addCheckBoxen()
		{
		
		}

	private void addDropDownBoxen()
		{
	
			
			
		}

	private void addAdditionalControls()
		{
		// A PropertyModel rather than a fixed string, so the title set later in the constructor
		// still reaches the label.
		_lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
			
		}

	
	
	/**
	 * For a Panel origin this panel is replaced and the parent is repainted, because the replaced
	 * component itself no longer exists on the page.
	 */
	private void closeForm(AjaxRequestTarget target)
		{
		if(_origin instanceof Panel)
			{
			target.add(replaceWith((Panel)_origin).getParent());
			}
		else if (_origin instanceof Page)
			{}
		else if (_origin instanceof PageReference)
			{
			PageReference pg=(PageReference)_origin;
			setResponsePage(pg.getPage());
			}	
		}
	
	private void addToolBar()
		{
		// Every button click arrives here as an event name and is dispatched by processEvent.
		_toolBar=new Toolbar("toolbar")
			{

			private static final long serialVersionUID = 1L;
			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target)
				{
				processEvent(event,target);
				}
			};
		
		// State masks decide visibility: Edit only in view mode, Cancel in new or change mode.
		_btEdit=new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
		_toolBar.add(_btEdit);
		
		_btCancel=new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_NEW|ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
		_toolBar.add(_btCancel);
		
		// OK and Save take the form, so the field values are submitted into the models before
		// processEvent reads them.
		_btOK=new ToolbarButton((Form)_form).setButtonType(ToolbarButtonType.OK).setToolbarState(ToolbarState.STATE_CHANGE|ToolbarState.STATE_NEW|ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk", this));
		_toolBar.add(_btOK);
		
		_btSave=new ToolbarButton((Form)_form).setButtonType(ToolbarButtonType.SAVE).setToolbarState(ToolbarState.STATE_CHANGE|ToolbarState.STATE_NEW|ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave", this));
		_toolBar.add(_btSave);
		
		// Shown in every state; its event name "check" is the lowercase string matched in
		// processEvent.
		_btCheck=new ToolbarButton((Form)_form).setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.STATE_CHANGE|ToolbarState.STATE_NEW|ToolbarState.WITH_EVENT);
		_btCheck.setUtf8Code("xf232");
		_btCheck.setAlternate(ResourceText.getText("tbAltCheck", this));
		_btCheck.setEventName("check");
		_btCheck.setCssClass(toolbarCSS);
		_toolBar.add(_btCheck);
		
		
		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_form.add(_toolBar);
		}

		
	/**
	 * Event names are compared case-sensitively and a null event throws NullPointerException;
	 * unknown names fall through and only repaint the form and toolbar.
	 */
	private void processEvent(String event, AjaxRequestTarget target)
		{
		if(event.equals("Save"))
			{
			save(target,true);
			}
		else if(event.equals("Ok"))
			{
			ok(target);
			}
		else if(event.equals("Cancel"))
			{
			cancel(target);
			}
		else if(event.equals("Edit"))
			{
			edit(target);
			}
		else if(event.equals("check"))
			{
			// Checks the values currently in the model without saving; wmcInfo is repainted
			// because the info box's visibility changes.
			if(checkShowError(_configVariables, target))
				{
				infobox.refresh(target, ResourceText.getText("errConfigurationInvalid", this), INFOBOX_STATUS.error);
				infobox.setVisible(true);
				target.add(wmcInfo);
				}
			else
				{
				infobox.refresh(target, ResourceText.getText("infConfigurationOk", this), INFOBOX_STATUS.success);
				infobox.setVisible(true);
				target.add(wmcInfo);
				}
			}
		
		target.add(_form);
		target.add(_toolBar);
		}

		
	/**
	 * Re-reading the configuration drops unsaved edits by replacing _configVariables, and
	 * refreshFormObjects rebinds the fields to that new object; without the rebind they would keep
	 * showing the edited values.
	 */
	private void cancel(AjaxRequestTarget target)
		{
		try
			{
			readConfig();
			refreshFormObjects();

			// Only change mode switches back to view; view and new states are left as they are.
			if (this._toolBar.getViewState() != ToolbarState.STATE_VIEW && this._toolBar.getViewState() != ToolbarState.STATE_NEW)
				{
				try
					{
					this._toolBar.setViewState(ToolbarState.STATE_VIEW);
					setFormComponentsEditable(false);
	
					target.add(_form);
					target.add(_toolBar);
					}
				catch (Exception ex)
					{
					infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + ".\n" + ex.getMessage(), INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
					}
				}
			}
		catch (Exception e)
			{
			infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			}
		}

	
	/**
	 * Does not repaint anything itself; processEvent adds the form and toolbar after this returns.
	 */
	private void edit(AjaxRequestTarget target)
		{
		
		try
			{
			this._toolBar.setViewState(ToolbarState.STATE_CHANGE);
			setFormComponentsEditable(true);
			
			}
		catch (Exception e)
			{
			infobox.refresh(target, ResourceText.getText("errChangeEditMode", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			}
		}

	/**
	 * Saves without the success message and returns to view mode only if save reports success; on
	 * failure the panel stays editable with the error shown.
	 */
	private void ok(AjaxRequestTarget target)
		{
		if(save(target, false))
			{
			this._toolBar.setViewState(ToolbarState.STATE_VIEW);
			setFormComponentsEditable(false);
			}
		}
	

	/**
	 * Returns true when any error was found. URL checks run in order: empty, then checkSearchJDBC,
	 * then checkSocket, each later step only if the earlier ones passed. The index check is
	 * independent, so an empty URL and an empty index both show their labels and the result is
	 * true.
	 */
	private boolean checkShowError(OpenSearchVariablesImpl config, AjaxRequestTarget target)
		{
		boolean error=false;
		// Hides the previous message first so a now-valid value does not keep an old error.
		_osurl_info.setVisible(false);
		
		if(Strings.isEmpty(config.getUrl()))
			{
			_osurl_info.setErrorText(ResourceText.getText("errTextOSUrlEmpty", this));
			_osurl_info.setVisible(true);
			error=true;
			}

		else
			{
			try
				{
				if(!error)
					{
					_dmsSetup.checkSearchJDBC(config.getUrl());
					}
				}
			catch(DmsException e)
				{
				_osurl_info.setErrorText(e.getMessage());
				_osurl_info.setVisible(true);
				error=true;
				}
			
			try
			{
			if(!error)
				{
				_dmsSetup.checkSocket();
				}
			}
			catch(DmsException e)
				{
				_osurl_info.setErrorText(e.getMessage());
				_osurl_info.setVisible(true);
				error=true;
				}
			}
		
		_osindex_info.setVisible(false);
		if(Strings.isEmpty(config.getIndexname()))
			{
			_osindex_info.setErrorText(ResourceText.getText("errTextOsIndexEmpty", this));
			_osindex_info.setVisible(true);
			error=true;
			}
	
		target.add(_osurl_info);
		target.add(_osindex_info);
		return error;
		}

	/**
	 * Returns true only when validation, persisting, index creation and configuration reload all
	 * succeed; any exception is shown in the info box and yields false.
	 */
	private boolean save(AjaxRequestTarget target, boolean withMessage)
		{
		try
			{
			if(checkShowError(_configVariables, target))
				{ 
				infobox.refresh(target, ResourceText.getText("errConfigurationInvalid", this), INFOBOX_STATUS.error);
				infobox.setVisible(true);
				target.add(wmcInfo);
				return false;
				}
			
			// All variables get the same change timestamp and current user, plus a new UUID,
			// before each is written through the variables locator.
			HashMap<String,Variable> hmVariables=_configVariables.getVariables();
			Set<String>keys=hmVariables.keySet();
			Date aenderungsDatum=new Date();
			
			for(String key:keys)
				{
				Variable var=hmVariables.get(key);
				var.setGeaendertAm(aenderungsDatum);
				var.setGeaendertVon(_session.getCurrentUser());
				var.setUUID(EntityUUID.createVariableUUID(var));
				StaticLocators.getVariables().updateEntity(var,true);
				}
			
			try
				{
				// Runs after the variables are already written, so a failure here still leaves the
				// new values stored while save reports an error.
				_dmsSetup.createOpenSearchIndex(_configVariables.getIndexname());
				}
			catch(DmsException e)
				{
				// 1027: index already exists, configuration is kept and a warning is shown
				if(e.getCode()!=1027)
					{
					// Rethrown to the outer catch, which shows errConfigurationSaved and returns
					// false.
					throw(e);
					}
				else
					{
					infobox.refresh(target, ResourceText.getText("infConfigurationSavedIndexExists", this), INFOBOX_STATUS.warning);
					infobox.setVisible(true);
					target.add(wmcInfo);
					// Suppresses the later success message so the index warning stays visible.
					withMessage=false;
					}
				}
			
			try
				{
				// Reloads the application configuration so the saved values take effect; a failure
				// goes to the outer catch.
				DmsWebApplication.getApplication().reinitConfig();

				}
			catch(Exception e)
				{
				throw(e);
				}
			
			// An informational DmsException carrying the saved configuration is handed to the
			// message handler for the current session.
			DmsException dmsInfo=new DmsException(2000,"I",this.getClass().getSimpleName(),"save", ResourceText.getText("dmsInfoConfigurationChanged", this, this.getClass().getSimpleName()),null,_configVariables);
			StaticLocators.getMessageHandler().createMessage(dmsInfo,_session);

			
			// Leaves the toolbar in change mode; ok switches to view afterwards, while Save alone
			// keeps the form editable.
			this._toolBar.setViewState(ToolbarState.STATE_CHANGE);
			refreshFormObjects();
			
			if(withMessage)
				{
				infobox.refresh(target, ResourceText.getText("infConfigurationSaved", this), INFOBOX_STATUS.success);
				infobox.setVisible(true);
				target.add(wmcInfo);
				target.add(_lblTitel);
				}
			return true;
			}
		catch (Exception e)
			{
			infobox.refresh(target, ResourceText.getText("errConfigurationSaved", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			return false;
			}
		}



	
	/**
	 * URL and index follow the flag; user and password stay disabled in every mode. Exceptions are
	 * swallowed.
	 */
	private void setFormComponentsEditable(boolean editable)
		{
			{		
			try
				{ 
				_osurl.setEnabled(editable);
				_osindex.setEnabled(editable); 
				_ospassword.setEnabled(false);
				_osuser.setEnabled(false);
				}
			catch(Exception e)
				{
				}
			}
		}
	
	private void addInfobox()
		{
		// The wrapper has a markup id and always renders, so Ajax can repaint the info box even
		// while the box itself is hidden and emits no markup.
		this.wmcInfo=new WebMarkupContainer("info");
		this.wmcInfo.setOutputMarkupId(true);
		add(this.wmcInfo);
		
		infobox=new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		this.wmcInfo.add(infobox);
		}
	

	/**
	 * If loading throws, the trace is printed and _configVariables stays the fresh empty instance,
	 * so the fields show no values.
	 */
	private void readConfig()
		{
		try
			{
			this._configVariables=new OpenSearchVariablesImpl();
			
			List<Variable> entities=StaticLocators.getVariables().getEntities(-1L, -1L, "", OpenSearchVariablesImpl.getDefaultVariableFilterClass());
			for(Variable entity:entities)
				{
				this._configVariables.setVariable(entity);
				this._configVariables_Backup.setVariable(entity);
				}
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}
	
	/**
	 * Property names resolve to getters and setters on OpenSearchVariablesImpl; new models are
	 * needed whenever _configVariables has been replaced.
	 */
	private void refreshFormObjects()
	   	{
		this._osurl.setDefaultModel(new PropertyModel<String>(this._configVariables, "Url"));
		this._osindex.setDefaultModel(new PropertyModel<String>(this._configVariables, "Indexname"));
		this._ospassword.setDefaultModel(new PropertyModel<String>(this._configVariables, "Password"));
		this._osuser.setDefaultModel(new PropertyModel<String>(this._configVariables, "User"));
	   	}
	}
