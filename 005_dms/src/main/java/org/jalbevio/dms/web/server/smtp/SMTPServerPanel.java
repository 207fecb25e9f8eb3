/*
 * Wicket panel that shows, creates and edits one SMTP server configuration held in an
 * SmtpServerImpl. Its text fields and checkbox are bound by property models to the current server
 * object, and a toolbar drives the view, new and change states through processEvent. Save
 * validates the input with ConfigHelpers, writes each of the server's variables through
 * StaticLocators and replaces the user relations from _lstUsers. A cloned backup lets Cancel
 * return to the last saved state, and closing hands the display back to the origin.
 */
package org.jalbevio.dms.web.server.smtp;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import de.dalretra.entity.types.RecordStatusType;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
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
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.select2.SelectData;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.SmtpServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UserFilterClass;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.helpers.ConfigHelpers;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.users.UserSelectorPanel;

public class SMTPServerPanel extends Panel {

	private static final String _className = "SMTPServerPanel";
	private static final long serialVersionUID = 1L;
	
	private final static String toolbarCSS = "dataformToolbar";
	
	// Eingabefelder
	private TextField<String> _smtpname,  _smtpport, _from, _uploadfolder, _supportedfiletypes;
	
	// Info Labels bei Eingabefehlern
	private ErrorLabel _smtpname_info, _smtpport_info, _from_info, _uploadfolder_info, _supportedfiletypes_info, _smtpusers_info;

	private CheckBox _withauth;
	private TextArea<String> _beschreibung;
	private Label _lblTitel;
	
	private UserSelectorPanel _users;
	
	private Form<?> _form;
	private Toolbar _toolBar;
	private ToolbarButton _btEdit, _btCancel, _btSave, _btOK;
	
	/**
	 * Where the panel returns on close: a Panel is swapped back in, a PageReference becomes the
	 * response page, and a Page is left alone.
	 */
	private Object _origin;
	
	private PanelTitel _panelTitel = new PanelTitel();
	
	private DmsWebSession _session = DmsWebSession.getSession();
    
	// Message Panels
    private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	
	/**
	 * The backup is a serialized deep copy, so edits bound to _smtpServer never reach it; it is
	 * refreshed after each successful save.
	 */
	private SmtpServerImpl _smtpServer, _smtpServer_Backup;
	
	/**
	 * True when the process queue reports this server name as running; the Edit button is then
	 * left out and a warning is shown.
	 */
	private boolean _isStarted = false;
	
	/**
	 * Shared with the UserSelectorPanel, which is built on this list, so refreshUsersList must
	 * fill it before addAdditionalControls runs; save also reads it to rebuild the user relations.
	 */
	private List<ISelectData> _lstUsers = new LinkedList<ISelectData>();
	
	// **************************************************************************************************
	// Construktoren + privates Methoden
	// **************************************************************************************************
	
	public SMTPServerPanel(String id, int idSmtpServer, Object origin) {
		// Looks up the stored server by id in the SMTP variable group and passes it to the main
		// constructor.
		this(id, (SmtpServerImpl) ConfigHelpers.getServerById(idSmtpServer, VariableGroupType.SMTP), origin);
	}
	
	public SMTPServerPanel(String id, SmtpServerImpl smtpServer, Object origin) {
		super(id);
				
		_origin = origin;
		
		_smtpServer = smtpServer;
		// The backup is taken from the object as passed in, before a null argument is replaced by
		// a fresh instance.
		_smtpServer_Backup = (SmtpServerImpl) WicketObjects.cloneObject(smtpServer);
		
		if (_smtpServer == null)
			_smtpServer = new SmtpServerImpl();
		else
			_isStarted = DmsWebApplication.getProcessQueue().isRunning(_smtpServer.getServerName());
				
		// Runs before the selector is created so the panel starts with the available users and
		// their selection already set.
		refreshUsersList();
		
		_form = new Form("form");
		_form.setOutputMarkupId(true);
		add(_form);
		
		addTextFields();
		addCheckBoxen();
		addAdditionalControls();
		addToolBar();
		
		addInfobox();
		
		// Every server starts read-only; only the unsaved branch below switches the fields on
		// again.
		setFormComponentsEditable(false);
		
		setOutputMarkupId(true);
						
		// A server with id -1 is unsaved: it is replaced by a fresh instance, the toolbar goes to
		// STATE_NEW and the fields become editable at once.
		if (-1 == _smtpServer.getId()) {
			_smtpServer = new SmtpServerImpl();
			_panelTitel.setTitel(ResourceText.getText("titNewSMTPServer", this));
		
			// View Status macht nur Sinn bei gespeicherten Servern
 
			_toolBar.setViewState(ToolbarState.STATE_NEW);
			setFormComponentsEditable(true);
			
		} else {
			_panelTitel.setTitel(ResourceText.getText("titEditSMTPServer", this));
		}
		
		// Runs last because _smtpServer may have been replaced just above, and the models must
		// point at the instance that is finally kept.
		refreshFormObjects();
		
	}
	
	private void addTextFields() {
		
		// Each field starts without a model; refreshFormObjects attaches one later. Each field has
		// an ErrorLabel that checkShowError shows or hides.
		_smtpname = new TextField("smtpname");
		_smtpname.setOutputMarkupId(true);
		_form.add(_smtpname);
		_smtpname_info = new ErrorLabel("smtpname_info");
		_form.add(_smtpname_info);
		
		_smtpport = new TextField("smtpport");
		_smtpport.setOutputMarkupId(true);
		_form.add(_smtpport);
		_smtpport_info = new ErrorLabel("smtpport_info");
		_form.add(_smtpport_info);

		_from = new TextField("from");
		_from.setOutputMarkupId(true);
		_form.add(_from);
		_from_info = new ErrorLabel("from_info");
		_form.add(_from_info);

		_supportedfiletypes = new TextField("supportedfiletypes");
		_supportedfiletypes.setOutputMarkupId(true);
		_form.add(_supportedfiletypes);
		_supportedfiletypes_info = new ErrorLabel("supportedfiletypes_info");
		_form.add(_supportedfiletypes_info);

		_uploadfolder = new TextField("uploadfolder");
		_uploadfolder.setOutputMarkupId(true);
		_form.add(_uploadfolder);
		_uploadfolder_info = new ErrorLabel("uploadfolder_info");
		_form.add(_uploadfolder_info);

		_beschreibung = new TextArea("beschreibung");
		_beschreibung.setOutputMarkupId(true);
		_form.add(_beschreibung);
	}
	
	private void addCheckBoxen() {
		
		_withauth = new CheckBox("withauth");
		_withauth.setOutputMarkupId(true);
		// The Ajax behavior writes the checkbox value into the model before onUpdate, so
		// isWithAuthentication already holds the new value; the user selector is then enabled or
		// disabled to match, and both components are repainted.
		_withauth.add(new AjaxFormComponentUpdatingBehavior("onclick") {
			private static final long serialVersionUID = 1L;
			protected void onUpdate(AjaxRequestTarget target) {
				if (_smtpServer.isWithAuthentication())
					_users.setDisabled(false);
				else
					_users.setDisabled(true);
				
				target.add(_withauth);
				target.add(_users);
			}
		});
		_form.add(_withauth);

	}
	
	private void addAdditionalControls() {

		_users = new UserSelectorPanel("users", _lstUsers);
		_users.setOutputMarkupId(true);
		_users.setDisabled(true);
		_form.add(_users);
		_smtpusers_info = new ErrorLabel("smtpusers_info");
		_form.add(_smtpusers_info);

		// The PropertyModel reads Titel at render time, so a later setTitel on _panelTitel shows
		// up the next time the label is repainted.
		_lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
	}
	
	private void closeForm(AjaxRequestTarget target) {
		
		// Replacing this panel with the origin panel, then repainting the parent, because the
		// swapped-in panel has no markup of its own on the client yet.
		if (_origin instanceof Panel) {
			Panel toreplace = (Panel)_origin;
			Panel replacedWithPanel = (Panel) this.replaceWith(toreplace);

			target.add(replacedWithPanel.getParent());
			 
		} else if (_origin instanceof Page) {
			// Seiten werden nicht behandelt
		} else if (_origin instanceof PageReference) {
			PageReference pg = (PageReference)_origin;
			this.setResponsePage(pg.getPage());
		}
		 
		
	}
	
	private void addToolBar() {

		// Toolbar definieren
		_toolBar = new Toolbar("toolbar")
	    {

	         private static final long serialVersionUID = 1L;

	         // Handle the event 
	         @Override
	         @SuppressWarnings("synthetic-access")
	         protected void OnButtonClick(String event, AjaxRequestTarget target)
	         {
	            // All four buttons come through here as event strings.
	            processEvent(event, target);
	         }
	    };

	    // add the bottons to the toolbar 
	  	_btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT)
  				.setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
  		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
  		// A running server cannot be edited, so the Edit button is only added when _isStarted is
  		// false.
  		if (!_isStarted)
  			_toolBar.add(_btEdit);

  		// The state masks decide in which toolbar states a button is visible: Cancel in all three
  		// states, OK and Save only while changing or creating.
  		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL)
  				.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
  		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
  		_toolBar.add(_btCancel);

  		// OK and Save are given the form, so their clicks go through the form; Edit and Cancel are
  		// not.
  		_btOK = new ToolbarButton((Form) _form).setButtonType(ToolbarButtonType.OK)
  				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
  		_btOK.setAlternate(ResourceText.getText("tbAltOk", this));
  		_toolBar.add(_btOK);

  		_btSave = new ToolbarButton((Form) _form).setButtonType(ToolbarButtonType.SAVE)
  				.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
  		_btSave.setAlternate(ResourceText.getText("tbAltSave", this));
  		_toolBar.add(_btSave);
  		
  		_toolBar.setOutputMarkupId(true);
  		_toolBar.setViewState(ToolbarState.STATE_VIEW);
	    _form.add(_toolBar);

	}
	
	// **************************************************************************************************
	// Event Handling
	// **************************************************************************************************
	
	@SuppressWarnings("synthetic-access")
	private void processEvent(String event, AjaxRequestTarget target) {

		// Bestimme welcher Button gedrückt wurde
		if (event.equals("Edit")) {
			// In den Bearbeiten Modus schalten
			edit(target);
		} else if (event.equals("Cancel")) {
			// Abbrechen und Zurück in den View Mode
			cancel(target);
		} else if (event.equals("Save")) {
			// Speichern und im Edit Mode verbleiben
			save(target, true);
		} else if (event.equals("Ok")) {
			// Speichern
			ok(target);
		} 
		
		// Form aktualisieren
		target.add(_form);
		// Form and toolbar are repainted after every event, whichever branch ran, so state and
		// enabled changes reach the browser.
		target.add(_toolBar);


	}
	
	/**
	 * Returns true when at least one error was found, and false for a null server. Every check
	 * runs, not just the first failing one, so all faulty fields are marked at once. Each label is
	 * shown with its message or hidden again, and all five labels are repainted so that errors
	 * already fixed disappear.
	 */
	private boolean checkShowError (SmtpServerImpl serverImpl, AjaxRequestTarget target) {
		boolean error = false;
		
		if (serverImpl == null)
			return false;
		
		if (Strings.isEmpty(serverImpl.getServerName())) {
			_smtpname_info.setErrorText(ResourceText.getText("errTextServerNameWrong", this));
			_smtpname_info.setVisible(true);
			error = true;
		} else if ( ConfigHelpers.checkServerNameExists(_smtpServer.getId(), _smtpServer.getServerName(), VariableGroupType.SMTP)) {
			 _smtpname_info.setErrorText(ResourceText.getText("errTextServerNameExists", this));
			 _smtpname_info.setVisible(true);
			 error = true;
		} else {
			_smtpname_info.setVisible(false);
		}
		
		// A port of 0 or below fails. Otherwise it must not be taken by another SMTP server, and
		// it must not be in use on localhost.
		if (_smtpServer.getServerPort() <= 0 ) {
			_smtpport_info.setErrorText(ResourceText.getText("errTextServerPortWrong", this));
			_smtpport_info.setVisible(true);
			error = true;
		} else if (ConfigHelpers.checkServerPortExists(_smtpServer.getId(), _smtpServer.getServerPort(), VariableGroupType.SMTP)) {
			_smtpport_info.setErrorText(ResourceText.getText("errTextServerPortExists", this));
			_smtpport_info.setVisible(true);
			error = true;
		} else if (ConfigHelpers.portUsed("localhost", _smtpServer.getServerPort())) {
			_smtpport_info.setErrorText(ResourceText.getText("errTextServerPortUsed", this));
			_smtpport_info.setVisible(true);
			error = true;
		} else {
			_smtpport_info.setVisible(false);
		}
		
		if (Strings.isEmpty(_smtpServer.getServerFolder())) {
			_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderWrong", this));
			_uploadfolder_info.setVisible(true);
			error = true;
		} else if (ConfigHelpers.checkUploadFolderExists(_smtpServer.getId(), _smtpServer.getVariableByKey("folder").getId(), _smtpServer.getServerFolder(), VariableGroupType.SMTP)) {
			_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderUsed", this));
			_uploadfolder_info.setVisible(true);
			error = true;
		} else if (!ConfigHelpers.checkFileSystemFolderExists(_smtpServer.getServerFolder())) {
			_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderNotExists", this));
			_uploadfolder_info.setVisible(true);
			error = true;
		} else if (!ConfigHelpers.isWritable(_smtpServer.getServerFolder())) {
			_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderNotWritable", this));
			_uploadfolder_info.setVisible(true);
			error = true;
		} else {
			_uploadfolder_info.setVisible(false);
		}
		
		// Users are only required when authentication is on; an empty selection then fails.
		if (_smtpServer.isWithAuthentication() && _users.getSelectionList().size() == 0) {
			_smtpusers_info.setErrorText(ResourceText.getText("errUsersNotSelected", this));
			_smtpusers_info.setVisible(true);
			error = true;
		} else {
			_smtpusers_info.setVisible(false);
		}
		
		if (Strings.isEmpty(serverImpl.getFrom())) {
			_from_info.setErrorText(ResourceText.getText("errTextFromNotExists", this));
			_from_info.setVisible(true);
			error = true;
		} else {
			_from_info.setVisible(false);
		}
	
		target.add(_smtpname_info);
		target.add(_smtpport_info);
		target.add(_uploadfolder_info);
		target.add(_smtpusers_info);
		target.add(_from_info);

		return error;
	}
	
	@SuppressWarnings("synthetic-access")
	private boolean save(AjaxRequestTarget target, boolean withMessage) {
		final String _methodName = "save";

		try {
			
			// Validation errors are already on screen, so save just reports failure without
			// touching the database.
			if (checkShowError(_smtpServer, target))
				return false;
	
			boolean saveFailed = false;
			int varID = -1;
						
			if (saveFailed)
				
				return saveFailed;
	
			// The server is stored as a set of Variable rows, one per key, so every step below
			// works on each variable in turn.
			HashMap<String, Variable> hmVariables = _smtpServer.getVariables();
			Set<String> keys = hmVariables.keySet();
		 		
			// Wenn keine ID vorhanden ist, dann Insert, sonst Update
			if (_smtpServer.getId() != -1) {
				
				// Aktualisieren
				
				// Änderungsdatum setzen
				Date aenderungsDatum = new Date();
				
				// Update path: all variables get the same change date and the current user, and
				// get a new UUID before they are written.
				for (String key: keys) {
					Variable var = hmVariables.get(key);
					
					var.setGeaendertAm(aenderungsDatum);
					var.setGeaendertVon(_session.getCurrentUser());
					var.setUUID(EntityUUID.createVariableUUID(var));

					StaticLocators.getVariables().updateEntity(var, true);
				}
								
				// Info absenden 
				DmsException dmsInfo = new DmsException(2000, "I", _className, _methodName, 
						ResourceText.getText("dmsInfoSMTPServerChanged", this, _smtpServer.getServerName()), null, _smtpServer);

				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
				
			} else {
				
				// Einfügen
				
				// Erstellungsdatum setzen
				Date erstellungsDatum = new Date();

				for (String key: keys) {
					Variable var = hmVariables.get(key);

					var.setErstelltAm(erstellungsDatum);
					var.setGeaendertAm(var.getErstelltAm());
					var.setErstelltVon(_session.getCurrentUser());
					var.setGeaendertVon(var.getErstelltVon());
					var.setUUID(EntityUUID.createVariableUUID(var));

					// Insert path: a variable that already exists is updated rather than added
					// again, so a repeated insert does not create duplicate rows.
					varID = StaticLocators.getVariables().getEntityId(var);
				
					if (-1 == varID) {
						varID = StaticLocators.getVariables().addEntity(var);
						// The new id of the port variable becomes the server id. From then on
						// getId is no longer -1, so the next save takes the update path and
						// relations can refer to the server.
						if (var.getVariableName().equals("port")) {
							_smtpServer.setId(varID);
						}
						
					} else {
						StaticLocators.getVariables().updateEntity(var, true);
					}
				}

				// Info absenden 
				DmsException dmsInfo = new DmsException(2000, "I", _className, _methodName, 
						ResourceText.getText("dmsInfoSMTPServerCreated", this, _smtpServer.getServerName()), null, _smtpServer);

				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
		
			} 
			
			// Runs after the insert branch so a new server already has the id that the relations
			// point to.
			DmsDBHelpersTag.addReplaceRelations(_smtpServer, _lstUsers, RelationType.SMTP_USER_TO_SMTP_SERVER, _session.getCurrentUser());

			// Taken only after a successful write, so a later Cancel returns to what was just
			// saved rather than to the state when the panel opened.
			_smtpServer_Backup = (SmtpServerImpl) WicketObjects.cloneObject(_smtpServer);
					
			// OK calls save with withMessage false, because it closes the panel straight away.
			if ( (!saveFailed) && (withMessage)) {
				infobox.refresh(target, ResourceText.getText("infSMTPServerSaved", this), InfoboxPanel.INFOBOX_STATUS.success);
				infobox.setVisible(true);
				target.add(wmcInfo);					
				target.add(_lblTitel);
			}

			return true;
					
		} catch (Exception e) {
			// Any failure in writing, relations or messaging lands here. The error text is shown
			// in the infobox and false stops OK from closing.
			infobox.refresh(target, ResourceText.getText("errSMTPServerSaved", this) + "\n" + e.toString(), 
					InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			return false;
		}
	}
	
	@SuppressWarnings("synthetic-access")
	private void cancel(AjaxRequestTarget target) {
		
		try {
			// In the view or new state there is nothing to undo, so Cancel closes the panel. Only
			// the change state restores the backup.
			if ((_toolBar.getViewState() == ToolbarState.STATE_VIEW)
					|| (_toolBar.getViewState() == ToolbarState.STATE_NEW)) {
				
				closeForm(target);
				
			} else {
				
				try {
					// Backup wieder zurück schreiben
					_smtpServer = (SmtpServerImpl) WicketObjects.cloneObject(_smtpServer_Backup);
				
					// Alle FormComponent-Objekte neu verlinken
					refreshFormObjects();

					// Bearbeitungsmodus abschalten
					_toolBar.setViewState(ToolbarState.STATE_VIEW);
					setFormComponentsEditable(false);
				
					target.add(_form);
					target.add(_toolBar);

				} catch (Exception e2) {
					infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + ".\n" + e2.getMessage(), 
							InfoboxPanel.INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
				}
				
			}
			
		} catch (Exception e) {
			infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + "\n" + e.toString(), 
					InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
		
	}
	
	private void edit(AjaxRequestTarget target) {
		try {
			// Unsaved servers are already editable in STATE_NEW, so this only acts on stored ones.
			if (_smtpServer.getId() != -1) { // nur Korrigieren, wenn es die SMTP Config schon gibt
			
				// Editiermodus einschalten
				_toolBar.setViewState(ToolbarState.STATE_CHANGE);
				setFormComponentsEditable(true);
			}
			
		} catch (Exception e) {
			infobox.refresh(target, ResourceText.getText("errChangeEditMode", this) + "\n" + e.toString(), 
					InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}

	}
	
	private boolean ok(AjaxRequestTarget target) {
		// OK saves, then sets the view state before calling cancel. Example: in STATE_CHANGE, a
		// successful save changes the state to STATE_VIEW, so cancel takes its close branch and
		// returns to the origin instead of restoring the backup.
		if (save(target, false)) {
			// Bearbeiten Modus ausschalten
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			cancel(target);
			return true;
		}
		
		return false;
	}
	
	// **************************************************************************************************
	// Hilfsroutinen - hauptsächlich für Oberflächeninteraktion
	// **************************************************************************************************
	private void refreshFormObjects() {
		
		// Each model reads and writes a property of whatever _smtpServer holds at this moment, so
		// this must run again every time that field is replaced. The user selector is not rebound;
		// it works on _lstUsers.
		_smtpname.setDefaultModel(new PropertyModel(_smtpServer, "ServerName"));
		_smtpport.setDefaultModel(new PropertyModel(_smtpServer, "ServerPort"));
		_uploadfolder.setDefaultModel(new PropertyModel(_smtpServer, "ServerFolder"));
		_beschreibung.setDefaultModel(new PropertyModel(_smtpServer, "Description"));
		_supportedfiletypes.setDefaultModel(new PropertyModel(_smtpServer, "SupportedFileTypes"));
		_from.setDefaultModel(new PropertyModel(_smtpServer, "From"));
		_withauth.setDefaultModel(new PropertyModel(_smtpServer, "WithAuthentication"));
		
	}
	
	private void setFormComponentsEditable (boolean editable) {
				
		try {
			// Alle Eingabe Felder einstellen
			_smtpname.setEnabled(editable);
			_smtpport.setEnabled(editable);
			_uploadfolder.setEnabled(editable);
			_beschreibung.setEnabled(editable);
			_withauth.setEnabled(editable);
			_from.setEnabled(editable);
			_supportedfiletypes.setEnabled(editable);
			
			_users.setDisabled(!editable);
			
			// The user selector is only enabled when the form is editable and authentication is
			// on. Example: editable true with authentication off leaves it disabled.
			if (editable && _smtpServer.isWithAuthentication())
				_users.setDisabled(false);
			else
				_users.setDisabled(true);
		} catch (Exception e) {
			
		}
	}


	
	// Infobox mit Statusmeldungen
	private void addInfobox() {
		
		// The infobox sits inside this container, and the container is repainted on Ajax updates,
		// because a hidden infobox writes no markup that could be replaced directly.
		wmcInfo = new WebMarkupContainer("info");
        wmcInfo.setOutputMarkupId(true);
        add(wmcInfo);
        
          
        // A running server opens with a visible warning; otherwise an empty, hidden infobox waits
        // for save or error messages.
        if (_isStarted) {
        	
        	infobox = new InfoboxPanel("infobox", ResourceText.getText("warSMTPServerStarted", this), 
        			InfoboxPanel.INFOBOX_STATUS.warning); 
        	infobox.setVisible(true);
        } else {
        	infobox = new InfoboxPanel("infobox");
        	infobox.setVisible(false);
        }
        infobox.setOutputMarkupId(true);
        wmcInfo.add(infobox);

	}
	
	private void refreshUsersList() {
		try {
			// Only users with SMTP access are offered, sorted by benutzername.
			UserFilterClass ufc = new UserFilterClass();
			ufc.setAccessType(UsersAccessType.SMTP);
			
			List<User> availabelUsers = StaticLocators.getUsers().getEntities(-1L, -1L, " order by benutzername ", ufc);
			
			for (User us: availabelUsers) {
				boolean found = false;
				// Users already in the list are cleared back to unselected instead of being added
				// again, so calling this twice does not duplicate entries.
				for (ISelectData data: _lstUsers) {
					if (data.getId() == us.getId()) {
						data.setSelected(false);
						found = true;
					} 
						
				}
				
				if (!found) {
					_lstUsers.add(new SelectData(us.getId(), us.getBenutzerName(), false, false));
				}
			}
			
			// An unsaved server has no relations yet, so every user stays unselected.
			if (	 
					(_smtpServer == null) ||
					(_smtpServer.getId() == -1)
			   )
				return;
			
			RelationFilterClass rfc = new RelationFilterClass();
			// The server is relation side 2 and the user is side 1. Example: an active relation
			// with idrelation1 5 and idrelation2 equal to this server's id marks the user with id
			// 5 as selected.
			rfc.setIdrelation2(_smtpServer.getId());
			rfc.setRecordStatus(RecordStatusType.ACTIVE);
			rfc.setRelationStatus(RelationStatusType.ACTIVE);
			rfc.setRelationType(RelationType.SMTP_USER_TO_SMTP_SERVER);
			
			List<Relation> entities = StaticLocators.getRelations().getEntities(-1L, -1L, "", rfc);
			if ((entities == null) || (entities.size()<=0))
				return;
			
			for (Relation entity: entities) {
				
				for (ISelectData data: _lstUsers) {
					if (data.getId() == entity.getIdrelation1())
						data.setSelected(true);
					
				}
				
			}

			
		} catch (Exception e) {
			// Info absenden 
			DmsException dmsInfo = new DmsException(1000, "E", _className, "refreshUsersList", 
					null, e, _smtpServer);
			
			// A failure while loading is passed to the message handler as an error; it is not
			// shown in the panel, and the list keeps whatever was filled in so far.
			StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
		}
		
	}
	
}
