/*
 * Edits the application's database connection settings (JDBC URL, user and password) and shows the
 * resulting table status in a nested DBConfigTablesPanel. The three inputs are bound through
 * PropertyModels to one WebAppConfigParams object, which refreshFormObjects loads from
 * WebAppConfig, so typed values land in _wacp and are read back from there by validation and
 * saving. Toolbar clicks arrive as event names in processEvent, which hands them to edit, cancel,
 * ok, save, a connection-and-table check, or a session reset. Saving validates the fields and the
 * connection, creates missing tables with default data through DmsSetup and DmsDefaultData, and
 * only then stores _wacp in the configuration.
 */
package org.jalbevio.dms.web.config;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.List;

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
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.infobox.InfoboxPanel.INFOBOX_STATUS;
import org.jalbevio.dms.config.WebAppConfig;
import org.jalbevio.dms.config.WebAppConfigParams;
import org.jalbevio.dms.setup.DmsDefaultData;
import org.jalbevio.dms.setup.DmsSetup;
import org.jalbevio.dms.setup.DmsSetup.DMS_Tables;
import org.jalbevio.dms.setup.DmsTable;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.home.HomePage;

public class DBConfigPanel extends Panel {

	private static final long serialVersionUID = 1L;

	private static final String toolbarCSS = "dataformToolbar";
	
	/**
	 * Application-wide configuration store: it decides whether the panel opens in edit mode, and
	 * it receives the saved parameters.
	 */
	private WebAppConfig _wac;
	/**
	 * Parameter object currently bound to the three input fields; each refreshFormObjects call
	 * replaces it with what getConfig returns, or with a new empty object when that is null.
	 */
	private WebAppConfigParams _wacp;
	
	private Label _lblTitel;
	
	private TextField<String> _dburl;
	private TextField<String> _dbuser;
	private PasswordTextField _dbpassword;
	
	private ErrorLabel _dbpassword_info;
	private ErrorLabel _dbuser_info;	
	private ErrorLabel _dburl_info;	
	
	private Form<?> _form;
	private Toolbar _toolBar;
	private ToolbarButton _btEdit;
	private ToolbarButton _btCancel;
	private ToolbarButton _btSave;
	private ToolbarButton _btOK;
	private ToolbarButton _btCheck;
	private ToolbarButton _btReinit;

	/**
	 * Either a Panel to swap back in or a PageReference to return to; closeForm tells the two
	 * apart with instanceof.
	 */
	private Object _origin;
	private PanelTitel _panelTitel = new PanelTitel();
	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * Shared by the check and save paths: it tests the JDBC URL and the connection, checks and
	 * creates table sets, and supplies the database for default data.
	 */
	private DmsSetup _dmsSetup = new DmsSetup(); 

	/**
	 * Ajax re-renders this wrapper instead of the infobox, because a hidden Wicket component
	 * writes no markup that an Ajax update could replace.
	 */
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	
	private DBConfigTablesPanel _dctp;	
	
	/**
	 * Build order matters: refreshFormObjects binds the text fields and calls into _dctp, so
	 * addTextFields and addAdditionalControls must run first, and the toolbar must exist before
	 * its view state is changed below.
	 */
	public DBConfigPanel(String id, int dbConfigID, Object origin) {
		super(id);
		_origin = origin;
		_wac = DmsWebApplication.getApplication().getWebAppConfig();
		_form = new Form<Object>("form");
		_form.setOutputMarkupId(true);
		this.add(_form);
		addTextFields();
		addCheckBoxen();
		addDropDownBoxen();
		addAdditionalControls();
		addToolBar();
		addInfobox();
		refreshFormObjects();
		
		// With no stored configuration the panel starts in change mode with editable fields, so a
		// first setup can be entered at once; addInfobox has already shown the matching error.
		if (!_wac.Exists()) {
			_toolBar.setViewState(ToolbarState.STATE_CHANGE);
			setFormComponentsEditable(true);
		} else {
			setFormComponentsEditable(false);
		}

		this.setOutputMarkupId(true);

		_panelTitel.setTitel(ResourceText.getText("titEditConfig", this));		
	}

	@SuppressWarnings("unchecked")
	private void addTextFields() {
		_dburl = new TextField<String>("dburl");
		_dburl.setOutputMarkupId(true);
		_form.add(_dburl);

		_dbpassword = new PasswordTextField("dbpassword");
		_dbpassword.setOutputMarkupId(true);
		// Keeps the entered password in the field after a submit, so a validation round trip does
		// not blank it.
		_dbpassword.setResetPassword(false);
		_form.add(_dbpassword);
		
		_dbuser = new TextField<String>("dbuser");
		_dbuser.setOutputMarkupId(true);
		_form.add(_dbuser);

		_dbpassword_info = new ErrorLabel("dbpassword_info");
		_form.add(_dbpassword_info);		

		_dbuser_info = new ErrorLabel("dbuser_info");
		_form.add(_dbuser_info);

		_dburl_info = new ErrorLabel("dburl_info");
		_form.add(_dburl_info);		
	}
	
	private void addCheckBoxen() {
	}

	private void addDropDownBoxen() {

	}	
	
	private void addAdditionalControls() {
		// Reads the Titel property of _panelTitel on each render, so the title set at the end of
		// the constructor is shown.
		_lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		this.add(_lblTitel);		

		_dctp = new DBConfigTablesPanel("dbtables");
		_dctp.setOutputMarkupId(true);
		this.add(_dctp);
	}
	
	private void closeForm(AjaxRequestTarget target) {
		if (_origin instanceof Panel) {
			target.add(replaceWith((Panel) _origin).getParent());
		} else if (!(_origin instanceof Page) && _origin instanceof PageReference) {
			PageReference pg = (PageReference)_origin;
			setResponsePage(pg.getPage());
		}
	}
	
	private void addToolBar() {
		// Every toolbar click is routed to processEvent together with the button's event name.
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;
			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event,target);
			}
		};

		// Each button carries a mask of toolbar states: Edit only STATE_VIEW, Cancel NEW or
		// CHANGE, OK and Save CHANGE or NEW, Check all three, Reinit only VIEW.
		_btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
		_toolBar.add(_btEdit);

		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
		_toolBar.add(_btCancel);

		// OK, Save, Check and Reinit are built with the form and carry WITH_EVENT, unlike Edit and
		// Cancel.
		_btOK = new ToolbarButton(_form).setButtonType(ToolbarButtonType.OK).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk", this));
		_toolBar.add(_btOK);

		_btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave", this));
		_toolBar.add(_btSave);

		_btCheck = new ToolbarButton(_form).setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT);
		_btCheck.setUtf8Code("xf232");
		_btCheck.setAlternate(ResourceText.getText("tbAltCheck", this));
		// Custom event names must match processEvent exactly; these two are lower case, while the
		// built-in buttons are compared as Save, Ok, Cancel and Edit.
		_btCheck.setEventName("check");
		_btCheck.setCssClass(toolbarCSS);
		_toolBar.add(_btCheck);
		
		_btReinit = new ToolbarButton(_form).setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
		_btReinit.setUtf8Code("xe88a");
		_btReinit.setAlternate(ResourceText.getText("tbAltReinit", this));
		_btReinit.setEventName("reinit");
		_btReinit.setCssClass(toolbarCSS);
		_toolBar.add(_btReinit);
		
		_toolBar.setOutputMarkupId(true);
		// Starts in view mode; the constructor switches to change mode when no configuration
		// exists.
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_form.add(_toolBar);
	}

	/**
	 * Matching is exact and case-sensitive; an unknown name runs no branch but still re-renders
	 * form and toolbar at the end.
	 */
	private void processEvent(String event, AjaxRequestTarget target) {

		if (event.equals("Save")) {
			save(target, true);
		} else if (event.equals("Ok")) {
			ok(target);
		} else if (event.equals("Cancel")) {
			cancel(target);
		} else if (event.equals("Edit")) {
			edit(target);
		} else if (event.equals("reinit")) {
			// As the menu's Logout: the session ends after this request and the home page asks
			// the fresh session to sign in.
			_session.invalidate();
			setResponsePage(HomePage.class);
		} else if (event.equals("check")) {
			clearError(target);

			// The check validates fields and the live connection first, then both table sets; any
			// exception from either table check is reported as a single table error.
			if (checkShowError(target)) {
				//error
				infobox.refresh(target, ResourceText.getText("errConfigurationInvalid", this), INFOBOX_STATUS.error);
			} else {
				boolean tableError=false;
				try {
					_dmsSetup.checkTables(DMS_Tables.USER);
					_dmsSetup.checkTables(DMS_Tables.DATA);
				} catch (Exception e) {
					tableError=true;
				}
				
				if (tableError) {
					infobox.refresh(target, ResourceText.getText("errConfigurationTableInvalid", this), INFOBOX_STATUS.error);					
				} else {
					infobox.refresh(target, ResourceText.getText("infConfigurationOk", this), INFOBOX_STATUS.success);
				}
			}
			infobox.setVisible(true);
			target.add(wmcInfo);
		}

		// Re-rendered after every event, so enabled fields and toolbar buttons follow the new view
		// state.
		target.add(_form);
		target.add(_toolBar);
	}

	private void cancel(AjaxRequestTarget target) {
		try{
			clearError(target);
	
			// Reloads the stored parameters and rebinds the fields, dropping unsaved input before
			// the mode switch.
			refreshFormObjects();
			
			// Only states other than VIEW and NEW fall back to view mode; in STATE_NEW the fields
			// stay editable after the reload.
			if (   (_toolBar.getViewState() != ToolbarState.STATE_VIEW)
				&& (_toolBar.getViewState() != ToolbarState.STATE_NEW) ) {
				try {
					_toolBar.setViewState(ToolbarState.STATE_VIEW);
					setFormComponentsEditable(false);
					target.add(_dctp);
					target.add(_form);
					target.add(_toolBar);
				} catch (Exception ex) {
					infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + ".\n" + ex.getMessage(), INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
				}
			}
		} catch (Exception ex) {
			infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + "\n" + ex.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}
	
	private void edit(AjaxRequestTarget target) {
		try {
			_toolBar.setViewState(ToolbarState.STATE_CHANGE);
			setFormComponentsEditable(true);
		} catch (Exception ex) {
			infobox.refresh(target, ResourceText.getText("errChangeEditMode", this) + "\n" + ex.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}
	
	private void ok(AjaxRequestTarget target) {
		// Leaves edit mode only when save returns true.
		if (save(target, false)) {
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			setFormComponentsEditable(false);
		}
	}
	
	private void clearError(AjaxRequestTarget target) {
		_dburl_info.setVisible(false);
		_dbuser_info.setVisible(false);
		_dbpassword_info.setVisible(false);
		
		target.add(_dburl_info);
		target.add(_dbuser_info);
		target.add(_dbpassword_info);
	}
	
	/**
	 * Returns true when any check fails, and false when all pass or when no parameter object is
	 * bound. Empty URL, user and password are each flagged beside their own field; URL syntax is
	 * tested only if the URL was not already flagged, and the live connection only if nothing has
	 * failed, with its error shown beside the URL. Example: an empty password with a valid URL
	 * flags only the password, skips the connection test and blanks the tables panel.
	 */
	private boolean checkShowError(AjaxRequestTarget target) {
		boolean error = false;
		
		clearError(target);
		
		if (_wacp == null) return false;

		_dburl_info.setVisible(false);
		
		if (Strings.isEmpty(_wacp.getDBUrl())) {
			_dburl_info.setErrorText(ResourceText.getText("errTextJDBCUrlEmpty", this));
			_dburl_info.setVisible(true);
			error = true;
		} else {
			_dburl_info.setVisible(false);
		}
		
		if (Strings.isEmpty(_wacp.getDBUser())) {
			_dbuser_info.setErrorText(ResourceText.getText("errTextDBUserEmpty", this));
			_dbuser_info.setVisible(true);
			error = true;
		} else {
			_dbuser_info.setVisible(false);
		}
		
		if (Strings.isEmpty(_wacp.getDBPassword())) {
			_dbpassword_info.setErrorText(ResourceText.getText("errTextDBPasswordEmpty", this));
			_dbpassword_info.setVisible(true);
			error = true;
		} else {
			_dbpassword_info.setVisible(false);
		}

		if (!_dburl_info.isVisible()) {
			try {
				_dmsSetup.checkDBJDBC(_wacp.getDBUrl());
			} catch (DmsException e) {
				// The DmsException code is used as the resource key for the message text.
				_dburl_info.setErrorText(ResourceText.getText(e.getCode() + "", this));
				_dburl_info.setVisible(true);
				error = true;
			}
		}
		
		if (!error) {
			try {
				_dmsSetup.checkDMSDBConnection(_wacp.getDBUser(), _wacp.getDBPassword());			
			} catch (DmsException e) {
				_dburl_info.setErrorText(ResourceText.getText(e.getCode() + "", this));
				_dburl_info.setVisible(true);
				error = true;
			}
		}
		
		if (!error) {
			// On success the tables panel reloads against the entered settings; on failure it
			// shows its no-data label.
			_dctp.setConnectionParamsUrl(_wacp.getDBUrl(), _wacp.getDBUser(), _wacp.getDBPassword());
			target.add(_dctp);
		} else {
			_dctp.setNodata(target);
		}
		
		target.add(_dburl_info);
		target.add(_dbuser_info);
		target.add(_dbpassword_info);
		
		return error;
	}

	/**
	 * Returns true when at least one table of the set was flagged for creation, which the caller
	 * takes as the cue to write default data. Tables are inspected only after checkTables throws a
	 * DmsException; other exceptions propagate. Example: if it throws and two of five tables
	 * report isExists false, both get setCreate(true), the count is 2 and createTables runs.
	 */
	private boolean createTables(DmsSetup.DMS_Tables tablesType) throws Exception {
		boolean error= false;
		
		try {
			_dmsSetup.checkTables(tablesType);
		} catch (DmsException e) {
			error = true;
		}
	
	
		int tablesToCreate = 0;
		if (error) {
			List<DmsTable> lstTables = _dmsSetup.getTables(tablesType);
			for (int i = 0; i< lstTables.size(); i++) {
				if (!lstTables.get(i).isExists()) {
					lstTables.get(i).setCreate(true);
					tablesToCreate++;
				}
			}
		}
		
		if (tablesToCreate > 0 ) {
			try {
				_dmsSetup.createTables(tablesType);
				error = false;
			} catch (Exception e){
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}
	
	
	private boolean save(AjaxRequestTarget target, boolean withMessage) {

		try {
			if (checkShowError(target)) {
				//error
				infobox.refresh(target, ResourceText.getText("errConfigurationInvalid", this), INFOBOX_STATUS.error);
				infobox.setVisible(true);
				target.add(wmcInfo);
				return false;
			}

			// A missing configuration is initialised before any tables are created and before
			// setConfig stores the parameters.
			if (!_wac.Exists()) {
				_wac.initConfig();
			}			
			
			//Create Data Tables
			if (createTables(DmsSetup.DMS_Tables.DATA)) {
				try {
					DmsDefaultData dmsDefaultData = new DmsDefaultData(_dmsSetup.getDatabase());
					dmsDefaultData.writeDBData();
					dmsDefaultData.writeDefaultDmsConfig();
					dmsDefaultData.writeDefaultImporter();
					dmsDefaultData.writeOpenSearchData();
					dmsDefaultData.writeTesseractData();
				} catch (Exception e) {
					throw e;
				}
			}
			
			//Create User Tables
			if (createTables(DmsSetup.DMS_Tables.USER)) {
				try {
					DmsDefaultData dmsDefaultData = new DmsDefaultData(_dmsSetup.getDatabase());
					dmsDefaultData.createDefaultUser();
				} catch (Exception e) {
					throw e;
				}
			}
			
			try {
				_dctp.setConnectionParamsUrl(_wacp.getDBUrl(), _wacp.getDBUser(), _wacp.getDBPassword());
			} catch (Exception e) {
			}
			
			// Stored last, so the parameters are not stored when table creation or default data
			// throws; errConfigurationSaved is shown instead.
			_wac.setConfig(_wacp);
			infobox.refresh(target, ResourceText.getText("infConfigurationSaved", this), INFOBOX_STATUS.success);
			infobox.setVisible(true);
			target.add(wmcInfo);
		} catch (Exception ex) {
			infobox.refresh(target, ResourceText.getText("errConfigurationSaved", this) + "\n" + ex.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
		// Also reached after a caught exception, so only a failed validation yields false.
		return true;
	}
	
	private void setFormComponentsEditable(boolean editable) {
		try {
			_dburl.setEnabled(editable);
			_dbpassword.setEnabled(editable);
			_dbuser.setEnabled(editable);
		} catch (Exception e) {
			//don't show error
		}
	}
	
	@SuppressWarnings("static-access")
	private void addInfobox() {
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		this.add(wmcInfo);

		// With no stored configuration the infobox is visible from the start with the not-exists
		// error; otherwise it stays hidden until a message is refreshed into it.
		if (!_wac.Exists()) {
			infobox = new InfoboxPanel("infobox", ResourceText.getText("errConfigurationNotExists", this), INFOBOX_STATUS.error);
			infobox.setVisible(true);
		} else {
			infobox = new InfoboxPanel("infobox");
			infobox.setVisible(false);			
		}

		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}


	@SuppressWarnings("unchecked")
	private void refreshFormObjects() {
		_wacp = _wac.getConfig();
		
		if (_wacp == null) _wacp = new WebAppConfigParams();
		
		_dburl.setDefaultModel(new PropertyModel<String>(_wacp,"DBUrl"));
		_dbuser.setDefaultModel(new PropertyModel<String>(_wacp,"DBUser"));
		_dbpassword.setDefaultModel(new PropertyModel<String>(_wacp,"DBPassword"));
		
		_dctp.setConnectionParamsUrl(_wacp.getDBUrl(), _wacp.getDBUser(), _wacp.getDBPassword());
	}
}
