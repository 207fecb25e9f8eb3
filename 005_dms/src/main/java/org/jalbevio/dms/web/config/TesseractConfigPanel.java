package org.jalbevio.dms.web.config;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.IChoiceRenderer;
import org.apache.wicket.markup.html.form.NumberTextField;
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
import org.jalbevio.dms.entity.Variables.Impl.TesseractVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.helpers.ConfigHelpers;
import org.jalbevio.dms.helpers.TesseractLanguageType;
import org.jalbevio.dms.helpers.TesseractOemType;
import org.jalbevio.dms.helpers.TesseractPsmType;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

/**
 *
 * tesseract configuration panel
 *
 *
 */
public class TesseractConfigPanel extends Panel {
	private static final String _className = "TesseractConfigPanel";

	private static final long serialVersionUID = 1L;
	private static final String toolbarCSS = "dataformToolbar";
	// models
	private PanelTitel _panelTitel = new PanelTitel();
	/**
	 * The session is captured once when the panel is built and is used for the user stamps on
	 * save.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();
	// gui elements
	private Label _lblTitel;

	private TextField<String> _binaryFolder;
	private TextField<String> _dataFolder;
	private TextField<String> _executableName;
	private NumberTextField<Integer> _pdftotiffpdi;

	private ErrorLabel _binaryFolder_info;
	private ErrorLabel _dataFolder_info;
	private ErrorLabel _executableName_info;
	private ErrorLabel _language_info;
	private ErrorLabel _oem_info;
	private ErrorLabel _pdftotiffpdi_info;
	private ErrorLabel _psm_info;

	private DropDownChoice<TesseractOemType> _oem;
	private DropDownChoice<TesseractLanguageType> _language;
	private DropDownChoice<TesseractPsmType> _psm;

	private Form<?> _form;

	private Toolbar _toolBar;
	private ToolbarButton _btEdit;
	private ToolbarButton _btCancel;
	private ToolbarButton _btSave;
	private ToolbarButton _btOK;
	private ToolbarButton _btCheck;

	// origin
	private Object _origin;
	// infobox
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	// work
	private TesseractVariablesImpl _configVariables = new TesseractVariablesImpl();
	private TesseractVariablesImpl _configVariables_Backup = new TesseractVariablesImpl();

	/**
	 * These values are the initial selection. refreshFormObjects copies them into the
	 * configuration when it has no stored oem, language or psm.
	 */
	private TesseractOemType _oemType=TesseractOemType._1;
	private TesseractLanguageType _languageType=TesseractLanguageType.deu;
	private TesseractPsmType _psmType=TesseractPsmType._3;

	/**
	 * constructor
	 *
	 * @param id
	 *            panel id
	 * @param tesseractConfigId
	 *            tesseract configuration id (not used)
	 * @param origin
	 *            panel or page reference to open as response after save/cancel
	 */
	public TesseractConfigPanel(String id, int tesseractConfigId, Object origin) {
		super(id);

		// load data
		_origin = origin;
		// Must run before refreshFormObjects, which binds the text fields to the _configVariables
		// object that readConfig replaces.
		this.readConfig();

		// create empty panel
		_form = new Form<Object>("form");
		_form.setOutputMarkupId(true);
		// add to form
		add(_form);

		// add elements
		addTextFields();
		addCheckBoxen();
		addDropDownBoxen();
		addAdditionalControls();
		addToolBar();
		addInfobox();

		// init comps and set state
		refreshFormObjects();
		// Fields start read-only to match the toolbar's initial view state; Edit enables them.
		setFormComponentsEditable(false);
		setOutputMarkupId(true);

		_panelTitel.setTitel(ResourceText.getText("titEditConfig", this));
	}

	/**
	 * add tesseract textfields (binaryFolder, dataFolder, executableName und PDFtoTiffDPI)
	 *
	 */
	private void addTextFields() {
		_binaryFolder = new TextField<String>("binaryfolder");
		_binaryFolder.setOutputMarkupId(true);
		_form.add(_binaryFolder);

		_dataFolder = new TextField<String>("datafolder");
		_dataFolder.setOutputMarkupId(true);
		_form.add(_dataFolder);

		_executableName = new TextField<String>("executablename");
		_executableName.setOutputMarkupId(true);
		_form.add(_executableName);

		_pdftotiffpdi = new NumberTextField<Integer>("pdftotiffpdi");
		_pdftotiffpdi.setOutputMarkupId(true);
		_form.add(_pdftotiffpdi);

		_binaryFolder_info = new ErrorLabel("binaryfolder_info");
		_form.add(_binaryFolder_info);

		_dataFolder_info = new ErrorLabel("datafolder_info");
		_form.add(_dataFolder_info);

		_executableName_info = new ErrorLabel("executablename_info");
		_form.add(_executableName_info);

		_pdftotiffpdi_info = new ErrorLabel("pdftotiffpdi_info");
		_form.add(_pdftotiffpdi_info);
	}

	/**
	 * add checkboxen
	 *
	 */
	private void addCheckBoxen() {
	}

	/**
	 * add dropdownmenues for oem,psm and language
	 *
	 */
	private void addDropDownBoxen() {
		_oem = new DropDownChoice<TesseractOemType>("oem", Arrays.asList(TesseractOemType.values()), new IChoiceRenderer<TesseractOemType>() {
			private static final long serialVersionUID = 1L;

			public Object getDisplayValue(TesseractOemType object) {
				return object.getDescription();
			}

			// The code is the option value sent by the browser, so codes must differ per constant
			// for a selection to map back to one enum value.
			public String getIdValue(TesseractOemType object, int index) {
				return "" + object.getCode();
			}
		});
		_oem.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// Wicket has already written the selection into _oemType before onUpdate runs, so
				// the new value is copied from that field into the configuration.
				_configVariables.setOem(_oemType.getCode());
				target.add(_oem);
			}
		});

		_oem.setOutputMarkupId(true);
		_form.add(_oem);

		_language = new DropDownChoice<TesseractLanguageType>("language", Arrays.asList(TesseractLanguageType.values()), new IChoiceRenderer<TesseractLanguageType>() {
			private static final long serialVersionUID = 1L;

			public Object getDisplayValue(TesseractLanguageType object) {
				return object.getDescription();
			}

			public String getIdValue(TesseractLanguageType object, int index) {
				return "" + object.getCode();
			}
		});
		_language.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// Stored as the constant's toString; refreshFormObjects reads it back with
				// valueOf, which expects the constant name.
				_configVariables.setLanguage(_languageType.toString());
				target.add(_language);
			}
		});

		_language.setOutputMarkupId(true);
		_form.add(_language);

		_psm = new DropDownChoice<TesseractPsmType>("psm", Arrays.asList(TesseractPsmType.values()), new IChoiceRenderer<TesseractPsmType>() {
			private static final long serialVersionUID = 1L;

			public Object getDisplayValue(TesseractPsmType object) {
				return object.getDescription();
			}

			public String getIdValue(TesseractPsmType object, int index) {
				return "" + object.getCode();
			}
		});
		_psm.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				_configVariables.setPsm(_psmType.getCode());
				target.add(_psm);
			}
		});
		_psm.setOutputMarkupId(true);

		_form.add(_psm);

		_language_info = new ErrorLabel("language_info");
		_language_info.setOutputMarkupId(true);
		_form.add(_language_info);

		_oem_info = new ErrorLabel("oem_info");
		_oem_info.setOutputMarkupId(true);
		_form.add(_oem_info);

		_psm_info = new ErrorLabel("psm_info");
		_psm_info.setOutputMarkupId(true);
		_form.add(_psm_info);
	}

	/**
	 * add panel title label
	 *
	 */
	private void addAdditionalControls() {
		_lblTitel = new Label("paneltitel", new PropertyModel<PanelTitel>(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
	}

	/**
	 * closes the form
	 *
	 * @param target
	 */
	private void closeForm(AjaxRequestTarget target) {
		// origin panel
		if (_origin instanceof Panel) {
			// The origin panel takes this panel's place. The parent is re-rendered so the swap
			// reaches the browser.
			target.add(this.replaceWith((Panel) _origin).getParent());
		}
		// origin Page
		else if (_origin instanceof Page) {
		}
		// origin PageReference
		else if (_origin instanceof PageReference) {
			PageReference pg = ((PageReference) _origin);
			this.setResponsePage(pg.getPage());
		}
	}

	/**
	 * add toolbar
	 *
	 */
	private void addToolBar() {
		// create toolbar
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event, target);
			}
		};

		// edit button
		_btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
		// add button to bar
		_toolBar.add(_btEdit);

		// add cancel button
		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL)
				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW)
				.setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
		// add button to bar
		_toolBar.add(_btCancel);

		// ok button (not added to the bar)
		_btOK = new ToolbarButton(_form).setButtonType(ToolbarButtonType.OK)
				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
				.setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk", this));

		// add save button
		_btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE)
				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
				.setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave", this));
		// add button to bar
		_toolBar.add(_btSave);

		// create check button
		_btCheck = new ToolbarButton(_form).setButtonType(ToolbarButtonType.USER_DEFINED)
				.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT);

		_btCheck.setUtf8Code("xf232");
		_btCheck.setAlternate(ResourceText.getText("tbAltCheck", this));
		// Must match the "check" string compared in processEvent; the other event names come from
		// the toolbar button types.
		_btCheck.setEventName("check");
		_btCheck.setCssClass(toolbarCSS);
		// add button to bar
		_toolBar.add(_btCheck);

		// set toolbar id
		_toolBar.setOutputMarkupId(true);
		// Starts in view mode, matching the disabled fields set in the constructor.
		_toolBar.setViewState(ToolbarState.STATE_VIEW);

		// add toolbar
		_form.add(_toolBar);
	}

	/**
	 * process events
	 *
	 * @param event
	 *            event
	 * @param target
	 *            target
	 */
	private void processEvent(String event, AjaxRequestTarget target) {
		// Save
		if (event.equals("Save")) {
			this.save(target, true);
		}
		// OK
		else if (event.equals("Ok")) {
			this.ok(target);
		}
		// Cancel
		else if (event.equals("Cancel")) {
			this.cancel(target);
		}
		// Edit
		else if (event.equals("Edit")) {
			this.edit(target);
		}
		// Check config
		else if (event.equals("check")) {
			// The check button is active in view mode too, so a stored configuration can be
			// checked without editing.
			if (this.checkShowError(_configVariables, target)) {
				infobox.refresh(target, ResourceText.getText("errConfigurationInvalid", this), INFOBOX_STATUS.error);
				infobox.setVisible(true);
				target.add(wmcInfo);
			} else {
				infobox.refresh(target, ResourceText.getText("infConfigurationValid", this), INFOBOX_STATUS.success);
				infobox.setVisible(true);
				target.add(wmcInfo);
			}
		}

		// refresh form
		target.add(_form);
		// Every event, including an unrecognised one, re-renders the form and toolbar.
		target.add(_toolBar);
	}

	/** Wicket cancel method */
	private void cancel(AjaxRequestTarget target) {
		// Errors from restoring or rebinding are shown in the infobox instead of being thrown.
		try {
			// reload stored configuration
			this.readConfig();
			// refresh details
			this.refreshFormObjects();

			// is anything change ?
			if (_toolBar.getViewState() != ToolbarState.STATE_VIEW && _toolBar.getViewState() != ToolbarState.STATE_NEW) {
				// reset forms
				try {
					// refresh data
					this.refreshFormObjects();
					// change toolbar state
					_toolBar.setViewState(ToolbarState.STATE_VIEW);
					// deactivate form
					this.setFormComponentsEditable(false);

					// refresh gui
					target.add(_form);
					target.add(_toolBar);
				} catch (Exception e) {
					infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + ".\n" + e.getMessage(), INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
				}
			}
		} catch (Exception e) {
			infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);

		}
	}

	/** Wicket edit method */
	private void edit(AjaxRequestTarget target) {
		try {
			// change toolbar state
			_toolBar.setViewState(ToolbarState.STATE_CHANGE);
			// activate form
			this.setFormComponentsEditable(true);
		} catch (Exception e) {
			infobox.refresh(target, ResourceText.getText("errChangeEditMode", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);

		}
	}

	/**
	 * Wicket OK method. OK = Save + Exit
	 *
	 * @param target
	 * @return true if OK, otherwise false
	 */
	private boolean ok(AjaxRequestTarget target) {
		// save, but don't show info
		if (this.save(target, false)) {
			// change toolbar state
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			// The view state is set first, so cancel's state test is false. It then only reloads
			// the stored configuration and rebinds the fields, without its own toolbar reset.
			this.cancel(target);
			return true;
		}
		return false;
	}

	/**
	 * Wicket save method
	 *
	 * @param target
	 *            Target
	 * @param withMessage
	 *            withMessage
	 * @return true if OK, otherwise false
	 */
	private boolean save(AjaxRequestTarget target, boolean withMessage) {

		try {
			// check, if configuration is correct
			if (this.checkShowError(_configVariables, target)) {
				// refresh infobox, if error
				infobox.refresh(target, ResourceText.getText("errConfigurationInvalid", this), INFOBOX_STATUS.error);
				infobox.setVisible(true);
				target.add(wmcInfo);
				// dont save typed data
				return false;
			}
			// save data
			HashMap<String, Variable> hmVariables = _configVariables.getVariables();
			Set<String> keys = hmVariables.keySet();

			// get date
			Date aenderungsDatum = new Date();

			// iterate all variables
			for (String key : keys) {
				// get value
				Variable var = hmVariables.get(key);
				// All variables of one save share this timestamp and the current user.
				var.setGeaendertAm(aenderungsDatum);
				var.setGeaendertVon(_session.getCurrentUser());
				var.setUUID(EntityUUID.createVariableUUID(var));
				// check variable exists
				int id = StaticLocators.getVariables().getEntityId(var);
				// -1 means the variable is not stored yet; only then are the creation date and
				// creator set.
				if (id == -1) {
					// add new variable
					var.setErstelltAm(aenderungsDatum);
					var.setErstelltVon(_session.getCurrentUser());
					StaticLocators.getVariables().addEntity(var);
				} else {
					// update existing variable
					StaticLocators.getVariables().updateEntity(var, true);
				}
			}

			try {
				// Variables are already written when this runs. A failure here reaches the outer
				// catch and reports the save as failed.
				DmsWebApplication.getApplication().reinitConfig();
			} catch (Exception e) {
				throw e;
			}
			StringBuilder sbMsg = new StringBuilder();
			sbMsg.append(ResourceText.getText("dmsInfoConfigurationChanged", this));
			// Used as an informational message carrying the saved configuration; it is passed to
			// the message handler and not thrown.
			DmsException dmsInfo = new DmsException(2000, "I", _className, "save", sbMsg.toString(), null, _configVariables);
			StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);

			// change toolbar state
			_toolBar.setViewState(ToolbarState.STATE_CHANGE);
			// refresh data
			this.refreshFormObjects();

			// message should be created
			if (withMessage) {
				// refresh infobox
				infobox.refresh(target, ResourceText.getText("infConfigurationSaved", this), INFOBOX_STATUS.success);
				infobox.setVisible(true);
				target.add(wmcInfo);
				target.add(_lblTitel);
			}
			// The toolbar stays in change mode after a plain save; only ok switches it back to
			// view.
			return true;
		} catch (Exception e) {
			infobox.refresh(target, ResourceText.getText("errConfigurationSaved", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			return false;
		}
	}

	/**
	 * (de)activate form componentes
	 *
	 * @param editable
	 *            editable
	 */
	private void setFormComponentsEditable(boolean editable) {
		try {
			_binaryFolder.setEnabled(editable);
			_dataFolder.setEnabled(editable);
			_executableName.setEnabled(editable);
			_language.setEnabled(editable);
			_oem.setEnabled(editable);
			_psm.setEnabled(editable);
			_pdftotiffpdi.setEnabled(editable);
		} catch (Exception e) {
		}
	}

	/** refresh form objects */
	private void refreshFormObjects() {
		_binaryFolder.setDefaultModel(new PropertyModel<String>(_configVariables, "BinaryFolder"));
		_dataFolder.setDefaultModel(new PropertyModel<String>(_configVariables, "DataFolder"));
		_executableName.setDefaultModel(new PropertyModel<String>(_configVariables, "ExecutableName"));
		_pdftotiffpdi.setDefaultModel(new PropertyModel<Integer>(_configVariables, "PDFToTiffDPI"));
		
		// A null language keeps the current _languageType, which starts as deu, and copies it
		// into the configuration.
		if(_configVariables.getLanguage()!=null) {
			// The stored language must be the exact name of a TesseractLanguageType constant,
			// because valueOf throws on anything else; this runs from the constructor.
			_languageType=TesseractLanguageType.valueOf(_configVariables.getLanguage());
		} else {
			_configVariables.setLanguage(_languageType.toString());
		}
		// The dropdowns are bound to panel fields, not to the configuration, so a selection only
		// reaches _configVariables through the onUpdate handlers below.
		_language.setDefaultModel(new PropertyModel<TesseractLanguageType>(this, "_languageType"));
		// -1 marks an unset code, and the previous enum value is kept and copied into the
		// configuration; codes are mapped back through the enum's code lookup.
		if(-1!=_configVariables.getOem()) {
			_oemType=TesseractOemType.getTesseractOemTypeByCode(_configVariables.getOem());
		} else {
			_configVariables.setOem(_oemType.getCode());
		}
		_oem.setDefaultModel(new PropertyModel<TesseractOemType>(this, "_oemType"));
		
		if(-1!=_configVariables.getPsm()) {
			_psmType=TesseractPsmType.getTesseractPsmTypeByCode(_configVariables.getPsm());
		} else {
			_configVariables.setPsm(_psmType.getCode());
		}
		_psm.setDefaultModel(new PropertyModel<TesseractPsmType>(this, "_psmType"));
	}

	/** add infobox */
	private void addInfobox() {
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		this.add(wmcInfo);

		// create instance of infobox panel
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}

	/**
	 * check configuration
	 *
	 * @param config
	 *            configuration
	 * @param target
	 *            target
	 */
	private boolean checkShowError(TesseractVariablesImpl config, AjaxRequestTarget target) {
		// Returns true when at least one check failed. Every check runs, so all failing fields
		// show their label in one response.
		boolean error = false;
		// first initialize info labels
		_binaryFolder_info.setVisible(false);
		// Labels from an earlier check are hidden first, so only the current failures stay
		// visible.
		_dataFolder_info.setVisible(false);
		_executableName_info.setVisible(false);
		_language_info.setVisible(false);
		_oem_info.setVisible(false);
		_pdftotiffpdi_info.setVisible(false);
		_psm_info.setVisible(false);

		// check binary folder empty
		if (Strings.isEmpty(config.getBinaryFolder())) {
			_binaryFolder_info.setErrorText(ResourceText.getText("errTextBinaryFolderEmpty", this));
			_binaryFolder_info.setVisible(true);
			error=true;
		}
		// if folder not exists
		else if (!ConfigHelpers.checkFileSystemFolderExists(config.getBinaryFolder())) {
			_binaryFolder_info.setErrorText(ResourceText.getText("errTextFolderNotExists", this));
			_binaryFolder_info.setVisible(true);
			error=true;
		}

		// data folder
		if (Strings.isEmpty(config.getDataFolder())) {
			_dataFolder_info.setErrorText(ResourceText.getText("errTextDataFolderEmpty", this));
			_dataFolder_info.setVisible(true);
			error=true;
		}
		// if folder not exists
		else if (!ConfigHelpers.checkFileSystemFolderExists(config.getDataFolder())) {
			_dataFolder_info.setErrorText(ResourceText.getText("errTextFolderNotExists", this));
			_dataFolder_info.setVisible(true);
			error=true;
		}

		// executablename
		if (Strings.isEmpty(config.getExecutableName())) {
			_executableName_info.setErrorText(ResourceText.getText("errTextExecutableEmpty", this));
			_executableName_info.setVisible(true);
			error=true;
		}
		// if not exists
		else if (!ConfigHelpers.checkFileSystemFileExists(config.getBinaryFolder() + "/" + config.getExecutableName())) {
			_executableName_info.setErrorText(ResourceText.getText("errTextExecutableNotExists", this));
			_executableName_info.setVisible(true);
			error=true;
		}
		// not executable
		else if (!ConfigHelpers.checkTesseractExecutable(config.getBinaryFolder() + "/" + config.getExecutableName())) {
			_executableName_info.setErrorText(ResourceText.getText("errTextExecutableNotExecutable", this));
			_executableName_info.setVisible(true);
			error=true;
		}

		// oem
		if (config.getOem() == -1 || _oemType==null) {
			_oem_info.setErrorText(ResourceText.getText("errTextOemEmpty", this));
			_oem_info.setVisible(true);
			error=true;
		}

		// language
		if (config.getLanguage() == null || _languageType ==null) {
			_language_info.setErrorText(ResourceText.getText("errTextLanguageEmpty", this));
			_language_info.setVisible(true);
			error=true;
		}

		// psm
		if (config.getPsm() == -1 || _psmType==null) {
			_psm_info.setErrorText(ResourceText.getText("errTextPsmEmpty", this));
			_psm_info.setVisible(true);
			error=true;
		}

		// pdftotiff
		if (config.getPDFToTiffDPI() < 200 || config.getPDFToTiffDPI() > 600) {
			_pdftotiffpdi_info.setErrorText(ResourceText.getText("errTextPdfToTiffEmpty", this));
			_pdftotiffpdi_info.setVisible(true);
			error=true;
		}

		// refresh info elements
		target.add(_binaryFolder_info);
		target.add(_dataFolder_info);
		target.add(_executableName_info);
		target.add(_language_info);
		target.add(_oem_info);
		target.add(_pdftotiffpdi_info);
		target.add(_psm_info);
		return error;
	}

	/**
	 * read all tesseract configuration variables from database
	 *
	 */
	private void readConfig() {
		try {
			// create new instance
			_configVariables = new TesseractVariablesImpl();

			// read all variables
			List<Variable> entities = StaticLocators.getVariables().getEntities(-1L, -1L, "", TesseractVariablesImpl.getDefaultVariableFilterClass());

			// iterate variables
			for (Variable variable : entities) {
				// load variables and backup
				_configVariables.setVariable(variable);
				// The same Variable objects are put into both the configuration and the backup.
				_configVariables_Backup.setVariable(variable);
			}
		} catch (Exception e) {
			// Errors are printed and rethrown, so no partial configuration is shown or saved.
			// An empty result leaves the enum defaults in the dropdowns.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
