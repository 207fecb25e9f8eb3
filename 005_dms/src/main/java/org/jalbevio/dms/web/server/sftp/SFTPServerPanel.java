/*
 * Wicket panel for viewing, creating and editing one SFTP server configuration together with the
 * users allowed on it. The constructor loads the server, keeps a cloned backup, loads the SFTP
 * users with their current selection, builds form, toolbar and infobox, and starts read-only
 * unless the id is -1 (new). Toolbar clicks reach processEvent, which dispatches to edit, cancel,
 * save or ok. Save validates through checkShowError, stores every server variable, replaces the
 * user relations and renews the backup, while cancel restores the backup or closes back to the
 * origin. Form fields are bound through PropertyModels to _sftpServer, so refreshFormObjects must
 * run whenever that field is replaced.
 */
package org.jalbevio.dms.web.server.sftp;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import de.dalretra.entity.types.RecordStatusType;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.core.util.lang.WicketObjects;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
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
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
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

public class SFTPServerPanel  extends Panel {
	private static final String _className="SFTPServerPanel";
	private static final long serialVersionUID = 1L;

	//Css Klassen
	private static final String toolbarCSS="dataformToolbar";
			
	// Formularfelder
	private TextField<String> _sftpname;
	private TextField<String> _sftpport;
	
	private TextField<String> _hostprivatekey;
	private TextField<String> _uploadfolder;
	
	// Formularfelder Hinweise, Fehler
	private ErrorLabel _sftpname_info;
	private ErrorLabel _sftpport_info;
	private ErrorLabel _hostprivatekey_info;
	private ErrorLabel _uploadfolder_info;	
	private ErrorLabel _sftpusers_info;
	
	private TextArea<String> _beschreibung;
	private Label _lblTitel;
	private UserSelectorPanel _users;
	
	
	//Toolbar
	private Form<?> _form;
	private Toolbar _toolBar;
	private ToolbarButton _btEdit;
	private ToolbarButton _btCancel;
	private ToolbarButton _btSave;
	private ToolbarButton _btOK;
	
	//Merker von wo das Panel aufgerufen wurde
	private Object _origin;
		
	private PanelTitel _panelTitel=new PanelTitel();
	
	private DmsWebSession _session=DmsWebSession.getSession();
	
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	
	private SFTPServerImpl _sftpServer;
	/**
	 * Snapshot of the last stored state; cancel copies it back, and save renews it after a
	 * successful write.
	 */
	private SFTPServerImpl _sftpServer_Backup;
	
	/**
	 * True when the process queue reports the server name as running; it hides the Edit button and
	 * shows a warning infobox.
	 */
	private boolean _isStarted=false;
		
	/**
	 * Selectable SFTP users; the same list is handed to the UserSelectorPanel and later passed to
	 * the relation replacement in save.
	 */
	private List<ISelectData> _lstUsers = new LinkedList<ISelectData>();
	
	/**
	 * Konstruktor
	 * @param id
	 * @param pageFrom
	 */
	public SFTPServerPanel(String id, int idSftpServer, Object pageFrom) {
		// The looked-up server is cast to SFTPServerImpl and passed to the main constructor, which
		// starts a new server when it is null.
		this(id,(SFTPServerImpl) ConfigHelpers.getServerById(idSftpServer, VariableGroupType.SFTP),pageFrom);
	}
	
	public SFTPServerPanel(String id, SFTPServerImpl sftpServer, Object pageFrom) {
		super(id);
		
		_origin=pageFrom;
		
		_sftpServer=sftpServer;
		// The clone is taken from the object as passed in, so a later cancel restores the values
		// this panel was opened with.
		_sftpServer_Backup=(SFTPServerImpl) WicketObjects.cloneObject(sftpServer);
		if (_sftpServer==null) {
			_sftpServer=new SFTPServerImpl();
		} else {
			_isStarted=DmsWebApplication.getProcessQueue().isRunning(_sftpServer.getServerName());
		}
		
		// Runs before the form is built, since addAdditionalControls hands _lstUsers to the
		// selector, and after _sftpServer is set, since the selection depends on its id.
		refreshUsersList();
		_form=new Form("form");
		_form.setOutputMarkupId(true);
		add(_form);
		
		addTextFields();
		addCheckBoxen();
		addAdditionalControls();
		addToolBar();
		addInfobox();

		// Initiale konfiguration der Komponenten (eingabemodus bezieht sich auf die Formularkompenenten und nicht auf die Tabellenkomponenenten)
		setFormComponentsEditable(false);
		
		//Komponeneten ID Setzen
		this.setOutputMarkupId(true);
	
		// Überprüfen ob ein neuer Server angelegt wird
		if (-1==_sftpServer.getId()) {
			// Id -1 marks an unstored server; it gets a fresh instance, the toolbar enters
			// STATE_NEW and the fields are editable.
			_sftpServer=new SFTPServerImpl();
			_panelTitel.setTitel(ResourceText.getText("titNewSFTPServer", this));
			_toolBar.setViewState(ToolbarState.STATE_NEW);
			setFormComponentsEditable(true);
		} else {
			_panelTitel.setTitel(ResourceText.getText("titEditSFTPServer", this));
		}
		// Must follow the possible replacement above so the fields bind to the object that will be
		// saved.
		refreshFormObjects();
	}

	/**
	 * Fügt die Textfelder auf das Formular und verlinkt die Comtenhintergründe, Hinweistexte die Textfelder
	 */
	private void addTextFields() {
		
		// Each field gets a markup id so processEvent and checkShowError can repaint it through
		// Ajax.
		_sftpname=new TextField("sftpname");
		_sftpname.setOutputMarkupId(true);
		_form.add(_sftpname);
		
		_sftpname_info=new ErrorLabel("sftpname_info");
		_form.add(_sftpname_info);
		
		_sftpport=new TextField("sftpport");
		_sftpport.setOutputMarkupId(true);
		_form.add(_sftpport);
		
		_sftpport_info=new ErrorLabel("sftpport_info");
		_form.add(_sftpport_info);
		
		_hostprivatekey=new TextField("hostprivatekey");
		_hostprivatekey.setOutputMarkupId(true);
		_form.add(_hostprivatekey);
		
		_hostprivatekey_info=new ErrorLabel("hostprivatekey_info");
		_form.add(_hostprivatekey_info);
		
		_uploadfolder=new TextField("uploadfolder");
		_uploadfolder.setOutputMarkupId(true);
		_form.add(_uploadfolder);
		
		_uploadfolder_info=new ErrorLabel("uploadfolder_info");
		_form.add(_uploadfolder_info);
		
		_beschreibung = new TextArea("beschreibung");
		_beschreibung.setOutputMarkupId(true);
		_form.add(_beschreibung);
	}
	
	/**
	 * Fügt die CheckBox Controls auf das Formular und verlint mit den enthaltenen Hintergründen, Hinweise....
	 */
	private void addCheckBoxen() {		
	}
	
	/**
	 * Fügt die zusätzlichen Controll Elemente auf das Formular 
	 */
	private void addAdditionalControls() {
		// Starts disabled; setFormComponentsEditable enables it together with the text fields.
		_users=new UserSelectorPanel("users", _lstUsers);
		_users.setOutputMarkupId(true);
		_users.setDisabled(true);
		_form.add(_users);
		
		_sftpusers_info=new ErrorLabel("sftpusers_info");
		_form.add(_sftpusers_info);
				
		// The label reads the Titel property on every render, so the title set later in the
		// constructor is what appears.
		_lblTitel=new Label("paneltitel",new PropertyModel(_panelTitel,"Titel"));
		_lblTitel.setOutputMarkupId(true);
		this.add(_lblTitel);
	}
	
	/**
	 * Schliesst das Panel
	 * @param target
	 */
	private void closeForm(AjaxRequestTarget target) {
		
		if (_origin instanceof Panel) {
			// The origin panel takes this panel's place, and its new parent is repainted.
			target.add(replaceWith((Panel)_origin).getParent());
		} else if (_origin instanceof Page) {
			// Bei einer Page erfolgt keine Aktion
		} else if (_origin instanceof PageReference) {
			PageReference pg=(PageReference)_origin;
			// Navigates to the referenced page.
			setResponsePage(pg.getPage());
		}
	}	
	
	/**
	 * Erstellt die Toolbar
	 */
	private void addToolBar() {
		
		// Forwards each button event name to processEvent.
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;
			
			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				SFTPServerPanel.this.processEvent(event, target);
			}
		};		
		
		// Offered in view state only, and only added while the server is not running, so a running
		// server cannot be switched into edit mode.
		_btEdit= new ToolbarButton()
		.setButtonType(ToolbarButtonType.EDIT)
		.setToolbarState(ToolbarState.STATE_VIEW)
		.setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", this)); 
		if (!_isStarted) 
			_toolBar.add(_btEdit);
		
		
		// The states are bit flags combined with OR; Cancel shows in view, new and change state.
		_btCancel = new ToolbarButton()
		.setButtonType(ToolbarButtonType.CANCEL)
		.setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE)
		.setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this)); 
		_toolBar.add(_btCancel);
		
		
		// OK and Save are built with the form and show only while creating or changing.
		_btOK = new ToolbarButton(_form)
		.setButtonType(ToolbarButtonType.OK)
		.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
		.setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk", this)); 

		_toolBar.add(_btOK);
		
		
		_btSave = new ToolbarButton(_form)
		.setButtonType(ToolbarButtonType.SAVE)
		.setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
		.setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave", this)); 
		_toolBar.add(_btSave);	
		
		
		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		
		_form.add(_toolBar);
	}

	/**
	 * Aktionen für die Buttons nach drücken
	 * @param event
	 * @param target
	 */
	private void processEvent(String event,AjaxRequestTarget target) {
		
		// An unknown event name runs no action but still repaints form and toolbar.
		if (event.equals("Edit")){
			edit(target);
		}
		else if (event.equals("Cancel")){
			cancel(target);
		}
		else if (event.equals("Save")){
			save(target, true);
		}
		else if (event.equals("Ok")){
			ok(target);
		}
		target.add(_form);
		target.add(_toolBar);
	}
	
	/**
	 * Prüft die eingegebenen Daten, gibt falls Fehler vorhanden sind, Infos in den Ausrufezeichen
	 * @param serverImpl
	 * @param target
	 * @return
	 */
	private boolean checkShowError(SFTPServerImpl serverImpl, AjaxRequestTarget target) {
		// Returns true when any check failed; each field's label is either shown with its message
		// or hidden. A null server returns false, so save goes on.
		boolean error=false;
		
		if (serverImpl==null)
			return false;
				
		//Ab Hier wird geprüft, ob z.b. der SFTPServer Name schon vorhanden ist.
		if (Strings.isEmpty(serverImpl.getServerName())) {
			_sftpname_info.setErrorText(ResourceText.getText("errTextServerNameWrong", this));
			_sftpname_info.setVisible(true);
			error=true;
		} else if (ConfigHelpers.checkServerNameExists( _sftpServer.getId(),_sftpServer.getServerName(), VariableGroupType.SFTP)) {
			_sftpname_info.setErrorText(ResourceText.getText("errTextServerNameExists", this));
			_sftpname_info.setVisible(true);
			error=true;
		} else {
			_sftpname_info.setVisible(false);
		}
		
		// Port checks run in order: positive, not used by another SFTP configuration, not already
		// bound on localhost; the first failing one sets the message, e.g. port 0 gets only the
		// "wrong" text.
		if (_sftpServer.getServerPort()<=0) {
			_sftpport_info.setErrorText(ResourceText.getText("errTextServerPortWrong", this));
			_sftpport_info.setVisible(true);
			error=true;
		} else if (ConfigHelpers.checkServerPortExists( _sftpServer.getId(),_sftpServer.getServerPort(), VariableGroupType.SFTP)) {
			_sftpport_info.setErrorText(ResourceText.getText("errTextServerPortExists", this));
			_sftpport_info.setVisible(true);
			error=true;
		} else if (ConfigHelpers.portUsed("localhost", _sftpServer.getServerPort())) {
			_sftpport_info.setErrorText(ResourceText.getText("errTextServerPortUsed", this));
			_sftpport_info.setVisible(true);
			error=true;
		} else {
			_sftpport_info.setVisible(false);
		}
				
		// The upload folder must be non-empty, not used by another server (the id of the "folder"
		// variable is passed), present on disk and writable.
		if (Strings.isEmpty(_sftpServer.getServerFolder())) {
			_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderWrong", this));
			_uploadfolder_info.setVisible(true);
			error=true;
		} else if (ConfigHelpers.checkUploadFolderExists( _sftpServer.getId(), _sftpServer.getVariableByKey("folder").getId(),_sftpServer.getServerFolder(), VariableGroupType.SFTP)) {
			_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderUsed", this));
			_uploadfolder_info.setVisible(true);
			error=true;
		} else if (!ConfigHelpers.checkFileSystemFolderExists(_sftpServer.getServerFolder())) {
			_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderNotExists", this));
			_uploadfolder_info.setVisible(true);
			error=true;
		} else if (!ConfigHelpers.isWritable(_sftpServer.getServerFolder())) {
			_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderNotWritable", this));
			_uploadfolder_info.setVisible(true);
			error=true;

		} else {
			_uploadfolder_info.setVisible(false);
		}

		// Hidden first because the path-checking branch below has no final else to hide it on
		// success.
		_hostprivatekey_info.setVisible(false);
		String tempHostPrivateKey=_sftpServer.getHostPrivateKey();
		if (Strings.isEmpty(tempHostPrivateKey)) {
			_hostprivatekey_info.setErrorText(ResourceText.getText("errTextHostPrivateKeyWrong", this));
			_hostprivatekey_info.setVisible(true);
			error=true;
		} else {
			// The key path is split into parent folder and file name, e.g. "/opt/keys/host" gives
			// folder "/opt/keys" and file "host". A trailing separator such as "/opt/keys/" fails
			// the endsWith test, because the file name is then "keys".
			File fIn = new File(tempHostPrivateKey);
			String tempFolder=fIn.getParent();
			String tempFile=fIn.getName();
			if (!tempHostPrivateKey.endsWith(tempFile)) {
				_hostprivatekey_info.setErrorText(ResourceText.getText("errTextHostPrivateKeyWrong", this));
				_hostprivatekey_info.setVisible(true);
				error=true;
			} else {
				// Only the folder is checked, for existence and write access; the key file itself
				// need not exist.
				if (!ConfigHelpers.checkFileSystemFolderExists(tempFolder)) {
					_hostprivatekey_info.setErrorText(ResourceText.getText("errTextServerFolderNotExists", this));
					_hostprivatekey_info.setVisible(true);
					error=true;
				} else if (!ConfigHelpers.isWritable(tempFolder)) {
					_hostprivatekey_info.setErrorText(ResourceText.getText("errTextServerFolderNotWritable", this));
					_hostprivatekey_info.setVisible(true);
					error=true;					
				}
			}
		}
		// At least one user must be selected in the selector.
		if (_users.getSelectionList().size()==0) {
			_sftpusers_info.setErrorText(ResourceText.getText("errUsersNotSelected", this));
			_sftpusers_info.setVisible(true);
			error=true;
		} else {
			_sftpusers_info.setVisible(false);
		}		
		
		// All five labels are repainted, so messages cleared by this run disappear as well.
		target.add(_sftpname_info);
		target.add(_sftpport_info);
		target.add(_uploadfolder_info);
		target.add(_sftpusers_info);
		target.add(_hostprivatekey_info);
		return error;
	}
	/**
	 * Speichert die Daten in der DB bzw. in Server Objekt
	 * @param target
	 * @param withMessage
	 * @return
	 */
	private boolean save(AjaxRequestTarget target, boolean withMessage) {
		
		// For a stored server every variable is updated; for a new one each is added or updated.
		// Any exception is shown in the infobox and returns false, and validation errors also
		// return false without writing anything.
		try {
			
			if (checkShowError(_sftpServer, target)) {
				return false;
			}			
			
			HashMap<String,Variable> hmVariables = _sftpServer.getVariables();
			Set<String> keys = hmVariables.keySet();
			if (_sftpServer.getId()!=-1) { // Wert schon vorhanden
				// One timestamp is shared by all variables of this save.
				Date aenderungsDatum=new Date();
				for (String key : keys) {
				    Variable var = hmVariables.get(key);
				    var.setGeaendertAm(aenderungsDatum);
				    var.setGeaendertVon(_session.getCurrentUser());
				    // The UUID is rebuilt from the variable after its audit fields change.
				    var.setUUID(EntityUUID.createVariableUUID(var));
				    StaticLocators.getVariables().updateEntity(var, true);
				}
				
				DmsException dmsInfo = new DmsException(2000, "I",_className, "save", ResourceText.getText("dmsInfoSFTPServerChanged", this,_sftpServer.getServerName()), null, _sftpServer);
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session); // Raisen der Message					
				
			} else {
				// For a new server the change date and user mirror the creation values.
				Date erstellungsDatum=new Date();
				for (String key : keys) {
				    Variable var = hmVariables.get(key);
				    var.setErstelltAm(erstellungsDatum);
				    var.setGeaendertAm(var.getErstelltAm());
				    var.setErstelltVon(_session.getCurrentUser());
				    var.setGeaendertVon(var.getErstelltVon());
					var.setUUID(EntityUUID.createVariableUUID(var));
					
					// -1 means the variable is not stored yet, so it is inserted instead of
					// updated.
					int varID=StaticLocators.getVariables().getEntityId(var);
					if (-1==varID) {
						varID=StaticLocators.getVariables().addEntity(var);
						// Die ID der Port-Variable dient als ID des Servers
						if (var.getVariableName().equals("port"))
							_sftpServer.setId(varID);							
					} else
						StaticLocators.getVariables().updateEntity(var, true);
				}
				DmsException dmsInfo = new DmsException(2000, "I",_className, "save", ResourceText.getText("dmsInfoSFTPServerCreated", this,_sftpServer.getServerName()), null, _sftpServer);
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session); // Raisen der Message
			}

			// Runs after the variable loop, so a new server already carries the port variable's id
			// when its user relations are written.
			DmsDBHelpersTag.addReplaceRelations(_sftpServer, _lstUsers, RelationType.SFTP_USER_TO_SFTP_SERVER,_session.getCurrentUser());

			// The backup now matches the stored state, so a later cancel reverts only to it.
			_sftpServer_Backup=(SFTPServerImpl) WicketObjects.cloneObject(_sftpServer);
			
			// ok passes false, because it closes the panel right after saving.
			if (withMessage) {
				infobox.refresh(target,ResourceText.getText("infSFTPServerSaved", this),InfoboxPanel.INFOBOX_STATUS.success);
				infobox.setVisible(true);
				target.add(wmcInfo);
				target.add(_lblTitel);
			}
			return true; // Kein Fehler
			
		} catch (Exception e) {
			infobox.refresh(target,ResourceText.getText("errSFTPServerSaved", this)+"\n"+e.toString(),InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			
			return false; 
		}
	}

	/**
	 * Abbrechen Button., Überprüfung auf welchen Dialog aufgerufen wurde
	 * @param target
	 */
	private void cancel(AjaxRequestTarget target) {
		
		// Only STATE_CHANGE restores the backup and returns to view; in view or new state the
		// panel closes. ok sets STATE_VIEW before calling here, so after a successful OK the panel
		// closes.
		try {
			if (_toolBar.getViewState() != ToolbarState.STATE_VIEW
					&& _toolBar.getViewState() != ToolbarState.STATE_NEW) {
				try {
					// A clone is used so further edits cannot alter the backup; refreshFormObjects
					// then rebinds the fields, whose models still point at the discarded object.
					_sftpServer=(SFTPServerImpl) WicketObjects.cloneObject(_sftpServer_Backup);
					refreshFormObjects();

					_toolBar.setViewState(ToolbarState.STATE_VIEW);
					setFormComponentsEditable(false);
					target.add(_form);
					target.add(_toolBar);
					
				} catch (Exception e2) {
					infobox.refresh(target,
							ResourceText.getText("errChangeCancel", this) + ".\n"
                                    + e2.getMessage(),
							InfoboxPanel.INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
				}
			} else {
				closeForm(target);

			}

		} catch (Exception error) {
			infobox.refresh(target,
					ResourceText.getText("errChangeCancel", this) + "\n"
                            + error.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}

	/**
	 * Edit Button Methode mit Zugriffsschutz 
	 * @param target
	 */
	private void edit(AjaxRequestTarget target) {
		
		try {
			// Only stored servers switch to edit mode; a new server (id -1) is already editable.
			if (_sftpServer.getId() != -1) {
				_toolBar.setViewState(ToolbarState.STATE_CHANGE);
				setFormComponentsEditable(true);
			}
		} catch (Exception error) {
			infobox.refresh(target,
					ResourceText.getText("errChangeEditMode", this) + "\n"
                            + error.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}	
	
	/**
	 * OK Button Methode
	 * @param target
	 */
	private boolean ok(AjaxRequestTarget target) {
		// On failure the toolbar stays in its editing state and the error labels from
		// checkShowError remain visible.
		if (save(target, false)) {
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			cancel(target);
			return true;
		}
		return false;
	}

	/**
	 * Verlinkt Objekte mit den Formularfelder
	 */
	private void refreshFormObjects() {
		
		// Property names must match the accessors of SFTPServerImpl; the models hold the current
		// _sftpServer object, not a copy of its values.
		_sftpname.setDefaultModel(new PropertyModel(_sftpServer,"ServerName"));
		_sftpport.setDefaultModel(new PropertyModel(_sftpServer,"ServerPort"));
		_uploadfolder.setDefaultModel(new PropertyModel(_sftpServer,"ServerFolder"));
		_beschreibung.setDefaultModel(new PropertyModel(_sftpServer,"Description"));
		_hostprivatekey.setDefaultModel(new PropertyModel(_sftpServer,"HostPrivateKey"));
	}

	/**
	 * Enable und Disable der Formularfelder
	 * @param editable
	 */
	private void setFormComponentsEditable(boolean editable) {
		// Exceptions are swallowed, so a failure here leaves some fields in their previous state
		// without notice.
		try {
			_sftpname.setEnabled(editable);
			_sftpport.setEnabled(editable);
			_uploadfolder.setEnabled(editable);
			_beschreibung.setEnabled(editable);
			_hostprivatekey.setEnabled(editable);
			_users.setDisabled(!editable);
		} catch (Exception error) {
		}

	}
	
	private void addInfobox() {
		// The infobox sits inside an Ajax-addressable container so it can be repainted even while
		// hidden.
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		
	      // A running server opens with the warning visible; otherwise an empty, hidden infobox is
	      // filled later by refresh.
	      if (_isStarted) {
				infobox=new InfoboxPanel("infobox",ResourceText.getText("warSFTPServerStarted", this),InfoboxPanel.INFOBOX_STATUS.warning);
				infobox.setVisible(true);
			} else {
				infobox = new InfoboxPanel("infobox");
				infobox.setVisible(false);

			}
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);		
	}
	
	/**
	 * Loads all users with SFTP access, ordered by benutzername, and marks those linked to this
	 * server. Errors go to the message handler, leaving the list possibly incomplete.
	 */
	private void refreshUsersList() {
		try {
			UserFilterClass ufc=new UserFilterClass();
			ufc.setAccessType(UsersAccessType.SFTP);
			List<User> availabelUsers=StaticLocators.getUsers().getEntities(-1L, -1L, " order by benutzername ", ufc);
			
			// Users already in the list are reset to unselected; new ones are appended unselected,
			// so a repeated call does not add duplicates.
			for (User us : availabelUsers) {
				boolean found=false;
				for (ISelectData data : _lstUsers) {
					if (data.getId()==us.getId()) {
						data.setSelected(false);
						found=true;
					}
				}
				if (!found) {
					_lstUsers.add(new SelectData(us.getId(), us.getBenutzerName(), false, false));
				}
			}
			
			// For a stored server, active SFTP_USER_TO_SFTP_SERVER relations with idrelation2
			// equal to the server id select the user whose id matches idrelation1. For example,
			// with users 3, 5 and 7 and one relation to user 5, only 5 ends up selected.
			if (_sftpServer!=null && _sftpServer.getId()!=-1) {
				RelationFilterClass rfc=new RelationFilterClass();
				rfc.setIdrelation2(_sftpServer.getId());
				rfc.setRecordStatus(RecordStatusType.ACTIVE);
				rfc.setRelationStatus(RelationStatusType.ACTIVE);
				rfc.setRelationType(RelationType.SFTP_USER_TO_SFTP_SERVER);
				List<Relation> entities=StaticLocators.getRelations().getEntities(-1L, -1L, "", rfc);
				if (entities!=null && entities.size()>0) {
					for (Relation entity : entities) {
						for (ISelectData data : _lstUsers) {
							if (data.getId()==entity.getIdrelation1()) {
								data.setSelected(true);
							}
						}
					}
					
				}
			}
			
			
		} catch (Exception e) {
			DmsException dmsInfo = new DmsException(1000, "E",_className, "refreshUsersList", null, e, _sftpServer);
			StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
		}
	}
}
