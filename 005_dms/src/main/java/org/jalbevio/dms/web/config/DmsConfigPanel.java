/*
 * Shows the application's folder settings in a Wicket form, lets the user edit them, and saves
 * them back as Variable entities. The constructor loads the settings into _configVariables, binds
 * six text fields to it through PropertyModels, and adds the toolbar and info box, starting
 * read-only. Each toolbar click goes through processEvent to edit, cancel, ok, save or the check
 * validation. save validates with checkShowError, writes every variable through
 * StaticLocators.getVariables(), reloads the application config and posts a message. readConfig
 * replaces _configVariables with a new object, so refreshFormObjects must rebind the field models
 * after every read.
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
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Variables.Impl.DmsVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.helpers.ConfigHelpers;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class DmsConfigPanel extends Panel
{
  /**
   * Passed as the source name to the DmsException that save hands to the message handler.
   */
  private static final String     _className              = "DmsConfigPanel";
  private static final long       serialVersionUID        = 1L;
  /**
   * CSS class set on the toolbar buttons; the check button receives it in a separate call.
   */
  private static final String     toolbarCSS              = "dataformToolbar";

  private Label                   _lblTitel;
  private TextField<String>       _tempfolder;
  private TextField<String>       _importfolder;
  private TextField<String>       _archivefolder;
  private TextField<String>       _datafolder;
  private TextField<String>       _importimagetypes;
  private TextField<String>       _modulefolder;
  private ErrorLabel              _tempfolder_info;
  private ErrorLabel              _importfolder_info;
  private ErrorLabel              _archivefolder_info;
  private ErrorLabel              _datafolder_info;
  private ErrorLabel              _importimagetypes_info;
  private ErrorLabel              _modulefolder_info;
  private Form<?>                 _form;

  private Toolbar                 _toolBar;
  private ToolbarButton           _btEdit;
  private ToolbarButton           _btCancel;
  private ToolbarButton           _btSave;
  private ToolbarButton           _btOK;
  private ToolbarButton           _btCheck;

  /**
   * Where closeForm leads back to; it may be a Panel, a Page or a PageReference, and any other
   * type is ignored.
   */
  private Object                  _origin;

  private PanelTitel              _panelTitel              = new PanelTitel();

  private DmsWebSession           _session                 = DmsWebSession.getSession();
  private WebMarkupContainer      wmcInfo;
  private InfoboxPanel            infobox;

  /**
   * Target of all six field models; since readConfig swaps in a new instance, models bound to the
   * old instance would go stale.
   */
  private DmsVariablesImpl        _configVariables         = new DmsVariablesImpl();                                       // speichert die aktuell angezeigte Config
  /**
   * readConfig adds the same entities to this object as to _configVariables, keeping the same
   * instance across reads.
   */
  private DmsVariablesImpl        _configVariables_Backup  = new DmsVariablesImpl();                                       // speichert die aktuell angezeigte Config

  /**
   * Order matters: readConfig must fill _configVariables before the models bind to it, the form
   * must exist before fields and toolbar are added to it, and refreshFormObjects needs the fields
   * created. The panel starts read-only to match the toolbar's STATE_VIEW.
   */
  public DmsConfigPanel(String id, int dbConfigID, Object origin)
  {
    super(id);

    _origin = origin;
    readConfig();
    _form = new Form<>("form");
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
    // The fields are created without a model; refreshFormObjects attaches them. The markup id lets
    // Ajax responses repaint each field.
    _tempfolder = new TextField<String>("tempfolder");
    _tempfolder.setOutputMarkupId(true);
    _form.add(_tempfolder);

    _importfolder = new TextField<String>("importfolder");
    _importfolder.setOutputMarkupId(true);
    _form.add(_importfolder);
    
    _archivefolder = new TextField<String>("archivefolder");
    _archivefolder.setOutputMarkupId(true);
    _form.add(_archivefolder);
    
    _datafolder = new TextField<String>("datafolder");
    _datafolder.setOutputMarkupId(true);
    _form.add(_datafolder);
    
    _modulefolder = new TextField<String>("modulefolder");
    _modulefolder.setOutputMarkupId(true);
    _form.add(_modulefolder);
    
    _importimagetypes = new TextField<String>("importimagetypes");
    _importimagetypes.setOutputMarkupId(true);
    _form.add(_importimagetypes);
    
    // These labels stay hidden until checkShowError puts a message on the field that failed.
    _tempfolder_info = new ErrorLabel("tempfolder_info");
    _form.add(_tempfolder_info);

    _importfolder_info = new ErrorLabel("importfolder_info");
    _form.add(_importfolder_info);
    
    _archivefolder_info = new ErrorLabel("archivefolder_info");
    _form.add(_archivefolder_info);
    
    _datafolder_info = new ErrorLabel("datafolder_info");
    _form.add(_datafolder_info);
    
    _modulefolder_info = new ErrorLabel("modulefolder_info");
    _form.add(_modulefolder_info);
    
    _importimagetypes_info = new ErrorLabel("importimagetypes_info");
    _form.add(_importimagetypes_info);
    
  }

  private void addCheckBoxen()
  {
  }

  private void addDropDownBoxen()
  {
  }

  private void addAdditionalControls()
  {
    // The model reads the Titel property when rendering, so the setTitel call at the end of the
    // constructor still appears.
    _lblTitel = new Label("paneltitel", new PropertyModel<>(_panelTitel, "Titel"));
    _lblTitel.setOutputMarkupId(true);
    add(_lblTitel);
  }

  /**
   * For a Panel origin, this panel swaps itself out for it and the parent of the replacement is
   * repainted, because that is where the new markup now sits. For a Page origin nothing happens,
   * and a PageReference is resolved and set as the response page.
   */
  private void closeForm(AjaxRequestTarget target)
  {
    // redirect
    if (_origin instanceof Panel)
    {
      Panel pan = (Panel) _origin;
      pan = (Panel) replaceWith(pan);
      target.add(pan.getParent());
    }
    else if (_origin instanceof Page)
    {
      // nothing to do
    }
    else if (_origin instanceof PageReference)
    {
      PageReference pg = (PageReference) _origin;
      setResponsePage(pg.getPage());
    }
  }

  private void addToolBar()
  {

    // The anonymous toolbar forwards every button event name to processEvent, which holds the
    // actual behaviour.
    _toolBar = new Toolbar("toolbar")
    {
      private static final long serialVersionUID = 1L;

      @Override
      protected void OnButtonClick(String event, AjaxRequestTarget target)
      {
        DmsConfigPanel.this.processEvent(event, target);
      }
    };

    // Bearbeiten
    _btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
    // ToolbarState flags are combined with bitwise OR; Edit gets only STATE_VIEW, while Cancel, OK
    // and Save below get the change and new states.
    _btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
    _toolBar.add(_btEdit);

    // Abbrechen
    _btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
    _btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
    _toolBar.add(_btCancel);

    // OK
    _btOK = new ToolbarButton(_form).setButtonType(ToolbarButtonType.OK).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
    // OK and Save are built with the form, unlike Edit and Cancel.
    _btOK.setAlternate(ResourceText.getText("tbAltOk", this));
    _toolBar.add(_btOK);

    // Speichern
    _btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
    _btSave.setAlternate(ResourceText.getText("tbAltSave", this));
    _toolBar.add(_btSave);

    // Check
    _btCheck = new ToolbarButton(_form).setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT);
    // A user-defined button with its own glyph code and the event name "check", which processEvent
    // matches in lower case, unlike the capitalised built-in event names.
    _btCheck.setUtf8Code("xf232");
    _btCheck.setAlternate(ResourceText.getText("tbAltCheck", this));
    _btCheck.setEventName("check");
    _btCheck.setCssClass(toolbarCSS);
    _toolBar.add(_btCheck);

    _toolBar.setOutputMarkupId(true);
    // Starting in STATE_VIEW matches the disabled fields set by the constructor.
    _toolBar.setViewState(ToolbarState.STATE_VIEW);
    _form.add(_toolBar);
  }


  /**
   * Dispatches by exact, case-sensitive string comparison; an unmatched event only causes the form
   * and toolbar to be repainted below.
   */
  private void processEvent(String event, AjaxRequestTarget target)
  {
    // default handler för Aktionen, die direkt im Panel ausgeführt werden
    if (event.equals("Save")) {
      save(target, true);
    } else if (event.equals("Ok")) {
      ok(target);
    } else if (event.equals("Cancel")) {
      cancel(target);
    } else if (event.equals("Edit")) {
      edit(target);
    } else if (event.equals("check")) {
      // Runs the same validation as save on whatever _configVariables currently holds, without
      // writing anything; the result only picks the info box message.
      if (checkShowError(_configVariables, target)) {
        infobox.refresh(target, ResourceText.getText("errConfigurationInvalid", this), InfoboxPanel.INFOBOX_STATUS.error);
        infobox.setVisible(true);
        target.add(wmcInfo);
      } else {
        infobox.refresh(target, ResourceText.getText("infConfigurationOk", this), InfoboxPanel.INFOBOX_STATUS.success);
        infobox.setVisible(true);
        target.add(wmcInfo);
      }
    }

    // Repainted after every event, so the handlers themselves need not add the form or toolbar.
    target.add(_form);
    target.add(_toolBar);
  }

  /**
   * Reloads the stored settings and rebinds the fields, discarding any edits held in
   * _configVariables.
   */
  private void cancel(AjaxRequestTarget target)
  {
    // default handler für CANCEL
    try {
      readConfig();
      refreshFormObjects();
      // The switch back to read-only happens only in a state other than VIEW and NEW, e.g. after
      // edit set STATE_CHANGE; in STATE_NEW the data is reloaded but the mode stays.
      if ((_toolBar.getViewState() != ToolbarState.STATE_VIEW) && (_toolBar.getViewState() != ToolbarState.STATE_NEW)) {
        try {
          // Änderungen verwerfen und Ansicht aktualisieren
          refreshFormObjects();
          _toolBar.setViewState(ToolbarState.STATE_VIEW);
          setFormComponentsEditable(false);
          target.add(_form);
          target.add(_toolBar);
        } catch (Exception e2) {
          infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + ".\n" + e2.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
          infobox.setVisible(true);
          target.add(wmcInfo);
        }
      }
    } catch (Exception e) {
      infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + "\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
      infobox.setVisible(true);
      target.add(wmcInfo);
    }

  }

  /**
   * Only the toolbar state and field enabling change here; processEvent adds the form and toolbar
   * to the response afterwards.
   */
  private void edit(AjaxRequestTarget target)
  {
    // default handler für EDIT
    try {
      _toolBar.setViewState(ToolbarState.STATE_CHANGE);
      setFormComponentsEditable(true);
    } catch (Exception e) {
      infobox.refresh(target, ResourceText.getText("errChangeEditMode", this) + "\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
      infobox.setVisible(true);
      target.add(wmcInfo);
    }

  }

  /**
   * Saves without the success message; only if save returns true does the panel go back to
   * read-only, otherwise it stays editable with the errors shown.
   */
  private void ok(AjaxRequestTarget target)
  {
    // default handler für OK
    if (save(target, false)) {
      _toolBar.setViewState(ToolbarState.STATE_VIEW);
      setFormComponentsEditable(false);
    }
  }

  /**
   * Returns true if any folder fails. All labels are hidden first so messages from an earlier run
   * disappear. For each folder the checks go empty, then missing, then not writable, and the first
   * failure wins, giving at most one message per field; e.g. an empty temp folder gets
   * errTextTempFolderEmpty and is never tested for existence. The image-type field has no check
   * here, so its label is only reset.
   */
  private boolean checkShowError(DmsVariablesImpl config, AjaxRequestTarget target)
  {
    boolean error = false;

    _tempfolder_info.setVisible(false);
    _importfolder_info.setVisible(false);
    _archivefolder_info.setVisible(false);
    _datafolder_info.setVisible(false);
    _importimagetypes_info.setVisible(false);
    _modulefolder_info.setVisible(false);
    
    // check tempfolder
    if (Strings.isEmpty(config.getTempFolder())) {
      _tempfolder_info.setErrorText(ResourceText.getText("errTextTempFolderEmpty", this));
      _tempfolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.checkFileSystemFolderExists(config.getTempFolder())) {
      _tempfolder_info.setErrorText(ResourceText.getText("errTextFolderNotExists", this));
      _tempfolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.isWritable(config.getTempFolder())) {
      _tempfolder_info.setErrorText(ResourceText.getText("errTextFolderNotUsable", this));
      _tempfolder_info.setVisible(true);
      error = true;
    }

    // check archivefolder
    if (Strings.isEmpty(config.getArchiveFolder())) {
      _archivefolder_info.setErrorText(ResourceText.getText("errTextArchiveFolderEmpty", this));
      _archivefolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.checkFileSystemFolderExists(config.getArchiveFolder())) {
      _archivefolder_info.setErrorText(ResourceText.getText("errTextFolderNotExists", this));
      _archivefolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.isWritable(config.getArchiveFolder())) {
      _archivefolder_info.setErrorText(ResourceText.getText("errTextFolderNotUsable", this));
      _archivefolder_info.setVisible(true);
      error = true;
    }

    // check datafolder
    if (Strings.isEmpty(config.getDataFolder())) {
      _datafolder_info.setErrorText(ResourceText.getText("errTextDataFolderEmpty", this));
      _datafolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.checkFileSystemFolderExists(config.getDataFolder())) {
      _datafolder_info.setErrorText(ResourceText.getText("errTextFolderNotExists", this));
      _datafolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.isWritable(config.getDataFolder())) {
      _datafolder_info.setErrorText(ResourceText.getText("errTextFolderNotUsable", this));
      _datafolder_info.setVisible(true);
      error = true;
    }

    // check importfolder
    if (Strings.isEmpty(config.getImportFolder())) {
      _importfolder_info.setErrorText(ResourceText.getText("errTextImportFolderEmpty", this));
      _importfolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.checkFileSystemFolderExists(config.getImportFolder())) {
      _importfolder_info.setErrorText(ResourceText.getText("errTextFolderNotExists", this));
      _importfolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.isWritable(config.getImportFolder())) {
      _importfolder_info.setErrorText(ResourceText.getText("errTextFolderNotUsable", this));
      _importfolder_info.setVisible(true);
      error = true;
    }

    // check modulefolder
    if (Strings.isEmpty(config.getModuleFolder())) {
      _modulefolder_info.setErrorText(ResourceText.getText("errTextModuleFolderEmpty", this));
      _modulefolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.checkFileSystemFolderExists(config.getModuleFolder())) {
      _modulefolder_info.setErrorText(ResourceText.getText("errTextFolderNotExists", this));
      _modulefolder_info.setVisible(true);
      error = true;
    } else if (!ConfigHelpers.isWritable(config.getModuleFolder())) {
      _modulefolder_info.setErrorText(ResourceText.getText("errTextFolderNotUsable", this));
      _modulefolder_info.setVisible(true);
      error = true;
    }
    
    // Every label is added, including those just hidden, so the browser also drops messages that
    // no longer apply.
    target.add(_tempfolder_info);
    target.add(_importfolder_info);
    target.add(_archivefolder_info);
    target.add(_datafolder_info);
    target.add(_importimagetypes_info);
    target.add(_modulefolder_info);
    
    return error;
  }

  /**
   * Returns true only if validation, every entity write, the application reload and the message
   * all succeed. A validation failure returns false before anything is written; any exception is
   * caught below, shown in the info box, and also yields false.
   */
  private boolean save(AjaxRequestTarget target, boolean withMessage)
  {
    try {
      // Validation des des Formulars
      if (checkShowError(_configVariables, target)) {
        infobox.refresh(target, ResourceText.getText("errConfigurationInvalid", this), InfoboxPanel.INFOBOX_STATUS.error);
        infobox.setVisible(true);
        target.add(wmcInfo);

        return false;
      }

      // save Config

      HashMap<String, Variable> hmVariables = _configVariables.getVariables();

      Set<String> keys = hmVariables.keySet();
      // One timestamp for the whole loop, so all variables written in one save carry the same
      // change date.
      Date aenderungsDatum = new Date();

      // process all
      for ( String key : keys) 
      {
        Variable var = hmVariables.get(key);
        var.setGeaendertAm(aenderungsDatum);
        var.setGeaendertVon(_session.getCurrentUser());
        // The UUID is recomputed from the variable before the lookup, and the lookup result
        // decides between insert and update.
        var.setUUID(EntityUUID.createVariableUUID(var));
        // An id of -1 means the variable is not stored yet, so the creation fields are set and it
        // is added; any other id leads to an update.
        int id = StaticLocators.getVariables().getEntityId(var);

        // add or update Entity
        if (id == -1) 
        {
          var.setErstelltAm(aenderungsDatum);
          var.setErstelltVon(_session.getCurrentUser());
          StaticLocators.getVariables().addEntity(var);
        } else 
        {
          StaticLocators.getVariables().updateEntity(var, true);
        }
      }

      // if success then push data to application
      try
      {
        // Called only after all variables are written, so the application reloads the new values;
        // a failure here goes to the outer catch.
        DmsWebApplication.getApplication().reinitConfig();
      } 
      catch (Exception e) {
        throw e;
      }

      // throw ConfigurationChangedAlert
      DmsException dmsInfo = new DmsException(2000, "I", _className, "save", ResourceText.getText("dmsInfoConfigurationChanged", this), null, _configVariables);
      StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);

      // set view state
      _toolBar.setViewState(ToolbarState.STATE_CHANGE);
      // The models are rebound to _configVariables so the fields show the values just saved.
      refreshFormObjects();

      if (withMessage) {
        infobox.refresh(target, ResourceText.getText("infConfigurationSaved", this), InfoboxPanel.INFOBOX_STATUS.success);
        infobox.setVisible(true);
        target.add(wmcInfo);
        // The title label is repainted only when the success message is shown.
        target.add(_lblTitel);
      }

      return true;
    } catch (Exception e) {
      infobox.refresh(target, ResourceText.getText("errConfigurationSaved", this) + "\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
      infobox.setVisible(true);
      target.add(wmcInfo);
      return false;
    }
  }

  /**
   * The image-type field is always disabled, whatever the flag, so it can never be edited in this
   * panel.
   */
  private void setFormComponentsEditable(boolean editable)
  {
    try {
      _tempfolder.setEnabled(editable);
      _importfolder.setEnabled(editable);
      _archivefolder.setEnabled(editable);
      _datafolder.setEnabled(editable);
      _modulefolder.setEnabled(editable);
      _importimagetypes.setEnabled(false);
    } catch (Exception e) {

    }
  }

  /**
   * The info box sits inside wmcInfo and starts hidden. A component that was not rendered has no
   * markup to replace, so the handlers repaint wmcInfo to make the box appear.
   */
  private void addInfobox()
  {
    wmcInfo = new WebMarkupContainer("info");
    wmcInfo.setOutputMarkupId(true);

    add(wmcInfo);

    infobox = new InfoboxPanel("infobox");
    infobox.setVisible(false);
    infobox.setOutputMarkupId(true);

    wmcInfo.add(infobox);
  }

  /**
   * Each call starts from a new DmsVariablesImpl filled with every entity the default filter
   * returns. If loading fails, the stack trace is printed and the panel keeps the new, possibly
   * empty or partly filled object.
   */
  private void readConfig()
  {
    // read current Config
    try {
      _configVariables = new DmsVariablesImpl();
      List<Variable> entities = StaticLocators.getVariables().getEntities(-1L, -1L, "", DmsVariablesImpl.getDefaultVariableFilterClass());
      for (Variable entity : entities) {
        _configVariables.setVariable(entity);
        _configVariables_Backup.setVariable(entity);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * New PropertyModels are needed because _configVariables may be a different instance than last
   * time. Wicket resolves names such as "TempFolder" to the matching getter and setter on it.
   */
  private void refreshFormObjects()
  {
    _tempfolder.setDefaultModel(new PropertyModel<>(_configVariables, "TempFolder"));
    _importfolder.setDefaultModel(new PropertyModel<>(_configVariables, "ImportFolder"));
    _archivefolder.setDefaultModel(new PropertyModel<>(_configVariables, "ArchiveFolder"));
    _datafolder.setDefaultModel(new PropertyModel<>(_configVariables, "DataFolder"));
    _modulefolder.setDefaultModel(new PropertyModel<>(_configVariables, "ModuleFolder"));
    _importimagetypes.setDefaultModel(new PropertyModel<>(_configVariables, "ImportImageTypes"));
  }

}
