/*
 * Shows one user in a Wicket form, either as a full record (create, view, edit) or as a narrower
 * password change view. The constructor loads the user through UserModel (a fresh User when the id
 * is -1) and checks whether a linked server process is running. It then builds the form, the
 * toolbar and the infobox, binds the fields and sets which ones are editable for the panel type.
 * Toolbar clicks go through processEvent to save, ok, cancel or edit. These validate with
 * checkShowError, hash the password, persist through saveUser and may replace _userModel. After
 * any replacement refreshFormObjects must run again, because each PropertyModel holds the old
 * UserModel instance.
 */
package org.jalbevio.dms.web.users;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.IChoiceRenderer;
import org.apache.wicket.markup.html.form.PasswordTextField;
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
import org.jalbevio.dms.entity.Helpers.SaltedMD5;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Userrelation.UserRelation;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationFilterClass;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationType;
import org.jalbevio.dms.entity.user.Users.ISessionParameters;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.helpers.DmsDBHelpersUser;
import org.jalbevio.dms.models.UserModel;
import org.jalbevio.dms.session.parameters.DmsWebSessionParameters;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.usergroups.UserGroupSelectorPanel;

public class UserPanel extends Panel{
	/**
	 * Used as the class name in every DmsException this panel raises.
	 */
	private static final String _className = "UserSelectorPanel";
	private static final long serialVersionUID = 1;
	/**
	 * CSS class given to each toolbar button.
	 */
	private static final String toolbarCSS = "dataformToolbar";
	
	/**
	 * Form components get no model here. refreshFormObjects attaches them, and they are kept as
	 * fields so enabling and Ajax re-rendering can reach them later.
	 */
	private DropDownChoice<UsersAccessType> _accesstype;
	private TextField<String> _benutzername;
	private TextField<String> _benutzeremail;
	private PasswordTextField _benutzerpassword;
	private PasswordTextField _benutzerpasswordcompare;
	private TextArea<String> _beschreibung;
	private CheckBox _gesperrt;
	private Label _lblTitel;
	
	/**
	 * Inline error labels that checkShowError shows or hides, one per checked input.
	 */
	private ErrorLabel _benutzername_info;
	private ErrorLabel _benutzeremail_info;
	private ErrorLabel _benutzerpassword_info;
	private ErrorLabel _benutzerpasswordcompare_info;
	private ErrorLabel _accesstype_info;
	
	private UserGroupSelectorPanel _userGroups;
	private Form<?> _form;
	
	private Toolbar _toolBar;
	private ToolbarButton _btEdit;
	private ToolbarButton _btCancel;
	private ToolbarButton _btSave;
	private ToolbarButton _btOK;
	
	/**
	 * Target for closeForm: a Panel that is swapped back in, or a PageReference whose page becomes
	 * the response.
	 */
	private Object _origin;
	
	/**
	 * full lets every field and the Edit/OK buttons take part. change_pw enables only email and
	 * the two password fields, and opens directly in STATE_CHANGE.
	 */
	public enum UserPanelType {
		full, change_pw;	
	}
	
	/**
	 * Holds input that is not a User property, chiefly the repeated password bound to the compare
	 * field. Starting it with the stored password lets an unchanged loaded user pass the equality
	 * check.
	 */
	public class EntryHelper implements Serializable{
		private static final long serialVersionUID = 1L;
		private String _compareBenutzerEmail;
		private String _compareBenutzerPassword;
		
		//Konstruktoren
		public EntryHelper(User user) {
			setUser(user);
		}
		
		//Funktionen
		public void setUser(User user) {
			// A null user leaves the previously held values untouched.
			if (user != null){
				_compareBenutzerEmail = user.getBenutzerEmail();
				_compareBenutzerPassword = user.getBenutzerPassword();
			}
		}
		
		//getter setter
		public String getCompareBenutzerEmail() {
			return _compareBenutzerEmail;
		}
		public void setCompareBenutzerEmail(String _compareBenutzerEmail) {
			this._compareBenutzerEmail = _compareBenutzerEmail;
		}
		public String getCompareBenutzerPassword() {
			return _compareBenutzerPassword;
		}
		public void setCompareBenutzerPassword(String _compareBenutzerPassword) {
			this._compareBenutzerPassword = _compareBenutzerPassword;
		}

		
	}
	
	
	/**
	 * Backs the title label through a PropertyModel, so setting the title here changes the label
	 * on its next render.
	 */
	private PanelTitel _panelTitel = new PanelTitel();
	
	private UserModel _userModel;
	private EntryHelper _entryHelper = null;
	/**
	 * -1 marks a user not yet stored. saveUser replaces it with the real id once the user is
	 * added.
	 */
	private int _userId;
	private DmsWebSession _session = DmsWebSession.getSession();			//hier ist eigentlich die session schon gesetzt
	private UserPanelType _userPanelType;
	
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	
	/**
	 * True when a linked server process is running. It must be set before addToolBar and
	 * addInfobox, which read it to hide Edit and to show a warning.
	 */
	private boolean _isStarted = false;
	
	
	//Daten-Listen
	private List<ISelectData> lstData = new LinkedList<ISelectData>();
	
	//Konstruktoren
	public UserPanel(final String id, final int userId, final Object origin) {
		// Defaults to the full panel type.
		this(id, userId, origin, UserPanelType.full);
	}
	public UserPanel(final String id, final int userId, final Object origin, UserPanelType userPanelType) {
		super(id);
		_userPanelType = userPanelType;
		_origin = origin;
		_userId = userId;
		
		//es gibt zwei: new oder bearbeiten
		if (userId == -1){
			// A new, empty User is wrapped directly; any other id is loaded through UserModel.
			_userModel = new UserModel(new User());
		}
		else {
			_userModel = new UserModel(userId);
			
			//Server-Abhängigkeit bestimmen
			List<IVariablesImpl> serverImpls = new LinkedList<IVariablesImpl>();
			User user = _userModel.getObject();
			// Only access types other than ADMIN and USER are checked. FTP, SFTP and SMTP server
			// relations fill serverImpls, and any of those servers whose process is running sets
			// _isStarted.
			if(user.getAccessType() != UsersAccessType.ADMIN && user.getAccessType() != UsersAccessType.USER){
				DmsDBHelpersUser.retrieveServerProcessesFromServerUser(serverImpls, user, RelationType.FTP_USER_TO_FTP_SERVER);
				DmsDBHelpersUser.retrieveServerProcessesFromServerUser(serverImpls, user, RelationType.SFTP_USER_TO_SFTP_SERVER);
				DmsDBHelpersUser.retrieveServerProcessesFromServerUser(serverImpls, user, RelationType.SMTP_USER_TO_SMTP_SERVER);
				for(int i = 0; i < serverImpls.size(); i++){
					if(DmsWebApplication.getProcessQueue().isRunning(serverImpls.get(i).getServerName()))
						_isStarted = true;
				}
			}
		}
		// Created after the model is resolved so the compare password starts equal to the stored
		// one.
		_entryHelper = new EntryHelper(_userModel.getObject());
		
		// Must run before addAdditionalControls, which passes lstData to the group selector.
		RefreshDataList();
		
		//add Form
		_form = new Form("form");
		_form.setOutputMarkupId(true);
		this.add(_form);
		
		//add Components
		addTextFieldsUser();
		addCheckBoxen();
		addDropDownBoxen();
		addAdditionalControls();
		
		//add Toolbar after Buttons
		addToolBar();
		addInfobox();
		
		// Fields are bound and made read-only first, then the branch below overrides by type. A
		// new user goes to STATE_NEW and is editable, change_pw goes to STATE_CHANGE and is
		// editable, and an existing user in full mode stays in view.
		refreshFormObjects();
		setFormComponentsEditable(false);
		setOutputMarkupId(true);
		if (_userPanelType == UserPanelType.full){
			if (_userId == -1){
				_panelTitel.setTitel(ResourceText.getText("titNewUser", this));
				_toolBar.setViewState(ToolbarState.STATE_NEW);
				setFormComponentsEditable(true);
			}
			else{
				_panelTitel.setTitel(ResourceText.getText("titEditUser", this));
			}
		}
		else{
			_panelTitel.setTitel(ResourceText.getText("titChangePW", this));
			_toolBar.setViewState(ToolbarState.STATE_CHANGE);
			setFormComponentsEditable(true);
		}
		
		
	}
	
	//wenn ein nutzer sein eigenes Login editiert, darf er natürlich den nutzer nicht umbenennen, sonst weiss das system nicht mehr welche UUID er vergeben soll...
	private void setUserAdmin(){
		// Runs after setFormComponentsEditable has enabled the fields, so it overrides that enable
		// for the session's own login only.
		if(_session.getCurrentUser().equals(_userModel.getObject().getBenutzerName()))
			_benutzername.setEnabled(false);
	}
	

	@SuppressWarnings("unchecked")
	private void RefreshDataList(){
		//hier muss die Liste mit den zuordbaren Usergruppen gefüllt werden
		try {
			//die gehen in die ListBox
			List<UserGroup> availabelUserGroups = StaticLocators.getUserGroups().getEntities(0L, 100L, " order by name", null);
			for (UserGroup ug : availabelUserGroups) {
				boolean found = false;
				for (ISelectData data : lstData) {
					if(data.getId() == ug.getId()){
						// Resetting first means a cancel that reruns this method does not keep
						// stale selections.
						data.setSelected(false);
						found = true;
					}		
				}
				if(!found){
					lstData.add(new SelectData(ug.getId(), ug.getName(), false, false));									//img wird noch nicht unterstützt
				}
			}
			
			//hier müssen die *ausgewählten* Berufsgruppen markiert werden	(ist das nicht ein Designfehler?)
			if(_userId != -1){	
				 //die selektierten Gruppen für den zu editierenden Benutzer werden markiert
				UserRelationFilterClass urfc = new UserRelationFilterClass();
				urfc.setIdrelation2(_userId);
				urfc.setUserRelationType(UserRelationType.GROUP_TO_USER);
				List<UserRelation> entities = StaticLocators.getUserRelations().getEntities(0L, 100L, "", urfc);
				if (entities != null && entities.size() > 0) {
					for (UserRelation entity : entities) {
						for (ISelectData data : lstData) {
							if(data.getId() == entity.getIdrelation1())
								data.setSelected(true);
						}
					}
				}
			}
		}
		catch (Exception e){
			// Any failure is reported through the message handler, and the list keeps whatever was
			// filled before the error.
			DmsException dmsException = new DmsException(1000, "E", _className, "RefreshDataList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}
	
	private void addTextFieldsUser(){
		_benutzername = new TextField("benutzername");
		_benutzername.setOutputMarkupId(true);
		_form.add(_benutzername);
		_benutzername_info = new ErrorLabel("benutzername_info");
		_form.add(_benutzername_info);
		
		_benutzerpassword = new PasswordTextField("benutzerpassword");			//das ist ein bissel komisch....
		_benutzerpassword.setOutputMarkupId(true);
		// Not required here because checkShowError does the emptiness check and shows its own
		// labels.
		_benutzerpassword.setRequired(false);
		// The value is not cleared on render, so an already stored hash is posted back unchanged
		// unless the user types a new password. The prefix check in save relies on this.
		_benutzerpassword.setResetPassword(false);
		_form.add(_benutzerpassword);
		_benutzerpassword_info = new ErrorLabel("benutzerpassword_info");
		_form.add(_benutzerpassword_info);
		
		_benutzerpasswordcompare = new PasswordTextField("benutzerpasswordcompare");			//das ist ein bissel komisch....
		_benutzerpasswordcompare.setOutputMarkupId(true);
		_benutzerpasswordcompare.setRequired(false);
		_benutzerpasswordcompare.setResetPassword(false);
		_form.add(_benutzerpasswordcompare);
		_benutzerpasswordcompare_info = new ErrorLabel("benutzerpasswordcompare_info");
		_form.add(_benutzerpasswordcompare_info);
		
		_benutzeremail = new TextField("benutzeremail");
		_benutzeremail.setOutputMarkupId(true);
		_form.add(_benutzeremail);
		_benutzeremail_info = new ErrorLabel("benutzeremail_info");
		_form.add(_benutzeremail_info);
		
		_beschreibung = new TextArea("beschreibung");
		_beschreibung.setOutputMarkupId(true);
		_form.add(_beschreibung);
	}
	
	private void addCheckBoxen(){
		_gesperrt = new CheckBox("gesperrt");
		_gesperrt.setOutputMarkupId(true);
		// Each click pushes the checkbox value into the model at once and re-renders the checkbox.
		_gesperrt.add(new AjaxFormComponentUpdatingBehavior("onclick") {

			private static final long serialVersionUID = 1L;

			protected void onUpdate(AjaxRequestTarget target) {
				target.add(_gesperrt);
			}
			
		});
		_form.add(_gesperrt);
	}
	
	private void addDropDownBoxen(){
		 //das hier ist puristisch gemacht...
		_accesstype = new DropDownChoice<UsersAccessType>("accesstype", Arrays.asList(UsersAccessType.values()), new IChoiceRenderer<UsersAccessType>() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public Object getDisplayValue(UsersAccessType accessType) {
				return accessType.getDescription();
			}

			@Override
			public String getIdValue(UsersAccessType accessType, int index) {
				return String.valueOf(accessType.getCode());
			}

		});
		// Pushes each selection change into the model immediately rather than waiting for form
		// submit.
		_accesstype.add(new AjaxFormComponentUpdatingBehavior("onchange") {

			private static final long serialVersionUID = 1L;

			protected void onUpdate(AjaxRequestTarget target) {
				target.add(_accesstype);
			}
			
		});
		//eingabefehler ErrorLabel hinzufügen
		_accesstype_info = new ErrorLabel("accesstype_info");
		_form.add(_accesstype_info);
		
		_accesstype.setOutputMarkupId(true);
		_form.add(_accesstype);
	}
	
	private void addAdditionalControls(){
		//auswahl der Berufsgruppen
		_userGroups = new UserGroupSelectorPanel("usergroups", lstData);
		_userGroups.setOutputMarkupId(true);
		_form.add(_userGroups);
		
		//panel titel
		_lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
	}
	
	
	private void closeForm(AjaxRequestTarget target){
		// A Panel origin replaces this panel in the component tree and its new parent is
		// re-rendered. A PageReference origin makes its page the response.
		if (_origin instanceof Panel){
			target.add(this.replaceWith((Panel)_origin).getParent());
		}
		else if (_origin instanceof Page){
			
		}
		else if (_origin instanceof PageReference){
			PageReference pg = (PageReference)_origin;
			setResponsePage(pg.getPage());
		}
	}
	
	private void addToolBar(){
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event, target);
			}
		};
		
		_btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
		// Edit exists only in full mode with no linked server running. OK is added only in full
		// mode, while Cancel and Save are added in both modes.
		if(_userPanelType == UserPanelType.full && _isStarted == false)
			_toolBar.add(_btEdit);
		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
		_toolBar.add(_btCancel);
		// OK and Save are built with _form, unlike Edit and Cancel. Their states are combined with
		// bitwise OR, including WITH_EVENT.
		_btOK = new ToolbarButton(_form).setButtonType(ToolbarButtonType.OK).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW |ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk", this));
		if(_userPanelType == UserPanelType.full)
			_toolBar.add(_btOK);
		_btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW |ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave", this));
		_toolBar.add(_btSave);
		
		_toolBar.setOutputMarkupId(true);
		// Starts in view state; the constructor may move it to new or change.
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_form.add(_toolBar);
	}
	
	/**
	 * Maps the event strings "Save", "Ok", "Cancel" and "Edit" to actions. Any other string only
	 * re-renders. Form and toolbar are re-rendered after every event.
	 */
	private void processEvent(String event, AjaxRequestTarget target) {
		
		if(event.equals("Save")) {
			// Save from the toolbar shows a success message; ok passes false instead.
			save(target, true);
		}
		else if(event.equals("Ok")) {
			ok(target);
		}
		else if(event.equals("Cancel")) {
			cancel(target);
		}
		else if(event.equals("Edit")) {
			edit(target);
		}
		
		target.add(_form);
		target.add(_toolBar);
	}
	
	/**
	 * In full mode from STATE_CHANGE, discards edits by reloading the user and returns to view.
	 * From view, new or change_pw it closes the panel. Example: editing an existing user leads to
	 * a reload; an unsaved new user leads to a close.
	 */
	private void cancel(AjaxRequestTarget target){
		try
		{
			if(_toolBar.getViewState() != ToolbarState.STATE_VIEW && _toolBar.getViewState() != ToolbarState.STATE_NEW && _userPanelType != UserPanelType.change_pw)
			{
				try
				{
					//Daten wieder herstellen
					_userModel = new UserModel(_userId);
					refreshFormObjects();
					RefreshDataList();
					_toolBar.setViewState(ToolbarState.STATE_VIEW);
					setFormComponentsEditable(false);
					target.add(_userGroups);
					target.add(_form);
					target.add(_toolBar);
				}
				catch(Exception e2)
				{
					// An error during reload is shown in the infobox while the panel stays open.
					infobox.refresh(target, ResourceText.getText("errChangeCancel", this)+".\n" 
							+e2.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
				}
			}
			else
			{
				closeForm(target);
			}
		}
		catch (Exception e)
		{
			infobox.refresh(target, ResourceText.getText("errChangeCancel", this)+"\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}
	
	private void edit(AjaxRequestTarget target)
	{
		try
		{
			// Only stored users can enter change mode; for id -1 nothing happens.
			if(_userModel.getObject().getId() != -1)
			{
				_toolBar.setViewState(ToolbarState.STATE_CHANGE);
				setFormComponentsEditable(true);
			}			
		}
		catch (Exception e)
		{
			infobox.refresh(target, ResourceText.getText("errChangeEditMode", this)+"\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}
	
	/**
	 * Saves without a message. On success it sets view state so that the following cancel takes
	 * its close branch and returns to _origin. On failure the panel stays open.
	 */
	private boolean ok(AjaxRequestTarget target){
		//closeform:
		if(save(target, false))
		{
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			cancel(target);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Returns true if any check failed; a null user counts as no error. Each check shows or hides
	 * its own label. The comparison runs last so a mismatch can overwrite both password labels and
	 * a match can hide both. All five labels are re-rendered either way.
	 */
	private boolean checkShowError(User user, AjaxRequestTarget target){
		boolean error = false;
		
		if (user == null) return false;

		//Abprüfungen:
		if (Strings.isEmpty(user.getBenutzerName())){
			_benutzername_info.setErrorText(ResourceText.getText("errTextUserEmpty", this));
			_benutzername_info.setVisible(true);
			error = true;
		}
		
		else
			_benutzername_info.setVisible(false);
		
		if (Strings.isEmpty(user.getBenutzerEmail())){
			_benutzeremail_info.setErrorText(ResourceText.getText("errTextEmailEmpty", this));
			_benutzeremail_info.setVisible(true);
			error = true;
		}
		else
			_benutzeremail_info.setVisible(false);
		
		if (Strings.isEmpty(user.getBenutzerPassword())){
			_benutzerpassword_info.setErrorText(ResourceText.getText("errTextPasswordEmpty", this));
			_benutzerpassword_info.setVisible(true);
			error = true;
		}
		else
			_benutzerpassword_info.setVisible(false);
		
		// The repeated password is checked on its own, so an empty compare field fails even when
		// the password itself is filled.
		if (Strings.isEmpty(_entryHelper.getCompareBenutzerPassword())){
			_benutzerpasswordcompare_info.setErrorText(ResourceText.getText("errTextPasswordCompareEmpty", this));
			_benutzerpasswordcompare_info.setVisible(true);
			error = true;
		}
		else
			_benutzerpasswordcompare_info.setVisible(false);
		
		//Passwort vergleichen:
		if (!Strings.isEmpty(user.getBenutzerPassword()) && !Strings.isEmpty(_entryHelper.getCompareBenutzerPassword())){
			if (!user.getBenutzerPassword().equals(_entryHelper.getCompareBenutzerPassword())){
				String text = ResourceText.getText("errTextPasswordCompare", this);
				
				_benutzerpassword_info.setErrorText(text);
				_benutzerpassword_info.setVisible(true);
				_benutzerpasswordcompare_info.setErrorText(text);
				_benutzerpasswordcompare_info.setVisible(true);
				
				error = true;
			}
			else{
				_benutzerpassword_info.setVisible(false);
				_benutzerpasswordcompare_info.setVisible(false);
			}
		}
		
		if (user.getAccessType() == null){
			_accesstype_info.setErrorText(ResourceText.getText("errTextAccessTypeNotChoosen", this));
			_accesstype_info.setVisible(true);
			error = true;
		}
		else
			_accesstype_info.setVisible(false);
		
		
		target.add(_benutzername_info);
		target.add(_benutzeremail_info);
		target.add(_benutzerpassword_info);
		target.add(_benutzerpasswordcompare_info);
		target.add(_accesstype_info);
		
		return error;
	}
	
	/**
	 * Validates first, then stamps UUID, change date and author, hashes the password if needed,
	 * persists and rebinds. Every exception, including the duplicate-user one from saveUser, lands
	 * in the infobox and yields false.
	 */
	@SuppressWarnings("unchecked")
	private boolean save(AjaxRequestTarget target, boolean withMessage){

		try{
			User user = _userModel.getObject();
			
			if (checkShowError(user, target)){
				return false;
			}
			
			//setzen von datumsfeldern und uuid
			user.setUUID(EntityUUID.createUserUUID(user));			//der Login muss unique sein, darum ist die UUID unique
			user.setAenderungsDatum(new Date());
			user.setGeaendertVon(_session.getCurrentUser());
			
			//kodieren des passwords falls es noch nicht kodiert ist (Präfix "200:" oder der von SaltedMD5):
			String pw = user.getBenutzerPassword();
			// A stored password already starting with "200:" (stored before) or with SaltedMD5's
			// iterations is treated as encoded and left as is; anything else is hashed here, so
			// saving a loaded user twice does not hash the hash again.
			if (!pw.startsWith("200:") && !pw.startsWith(SaltedMD5.iterations + ":")){
				user.setBenutzerPassword(SaltedMD5.generateStorngPasswordHash(pw));
				// The compare value is set to the hash so the stored and repeated password stay
				// equal for the next save.
				_entryHelper.setCompareBenutzerPassword(user.getBenutzerPassword());
			}
			
			//Erstellungs-Datum nur bei neuen Usern:
			if (user.getId() == -1){
				user.setErstellungsDatum(user.getAenderungsDatum());
				user.setErstelltVon(user.getGeaendertVon());
			}
			
			
			//db stuff
			saveUser(user);
			// After a save the panel stays in change mode so editing can continue.
			_toolBar.setViewState(ToolbarState.STATE_CHANGE);
			// Rebinds because saveUser may have replaced _userModel with a freshly loaded one.
			refreshFormObjects();
			
			if (withMessage){
				if (_userPanelType == UserPanelType.change_pw){
					infobox.refresh(target, ResourceText.getText("infPasswordChanged", this), InfoboxPanel.INFOBOX_STATUS.success);
				}
				else{
					infobox.refresh(target, ResourceText.getText("infUserSaved", this), InfoboxPanel.INFOBOX_STATUS.success);
				}
				
				//die Infobox updaten:
				infobox.setVisible(true);
				target.add(wmcInfo);
	
				//titel updaten weil er hat sich vielleicht geändert
				target.add(_lblTitel);
			}
			return true;
			
		}
		catch (Exception e1){
			if (_userPanelType == UserPanelType.change_pw){
				// In change_pw mode the error message carries no exception text.
				infobox.refresh(target, ResourceText.getText("errPasswordSaved", this), InfoboxPanel.INFOBOX_STATUS.error);
			}
			else{
				infobox.refresh(target, ResourceText.getText("errUserSaved", this)+"\n" + e1.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			}
			//die Infobox updaten:
			
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
		return false;
	}
	
	/**
	 * For a new user, getEntityId finds any stored user matching this one and a match aborts with
	 * errUserExists. Otherwise the user is added unlocked with fresh session parameters, logged,
	 * and reloaded by its new id. For an existing user it updates only when isDifferent reports a
	 * change against the stored copy.
	 */
	@SuppressWarnings("unchecked")
	private void saveUser(User user) throws Exception{
		//neuanlage
		if(user.getId() == -1){
			//hier muss nach dem namen ein abgleich gemacht werden
			_userId = StaticLocators.getUsers().getEntityId(user);
					
			//ist mit diesem usernamen bereits einer vorhanden?
			if(_userId != -1){
				throw new Exception(ResourceText.getText("errUserExists", this));
			}							
			else{
				//neuen nutzer anlegen
				_panelTitel.setTitel(ResourceText.getText("titEditUser", this));
				user.setGesperrt(false);
				
				ISessionParameters sessionParameters = new DmsWebSessionParameters(-1);			
				user.setSessionParameters(sessionParameters);
				
				StaticLocators.getUsers().addEntity(user);
				
				DmsException dmsInfo = new DmsException(2000, "I", _className, "saveUser", 
						ResourceText.getText("dmsInfoUserCreated", this, user.getBenutzerName()),
						null, user);
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
				
				// _userId is read back from the user after addEntity, so model and group saving
				// use the stored id.
				_userId = user.getId();
				
				//das model updaten
				_userModel = new UserModel(_userId);
				_entryHelper.setUser(_userModel.getObject());
			}
		}
		else{
			//prüfen ob sich was geändert hat
			User userTemp = StaticLocators.getUsers().getEntityById(user.getId());
			
			// Session parameters are replaced whenever they are missing or of another type, so the
			// stored user always carries DmsWebSessionParameters.
			if (user.getSessionParameters() == null){
				user.setSessionParameters(new DmsWebSessionParameters(user.getId()));
			}
			else if (!(user.getSessionParameters() instanceof DmsWebSessionParameters)){
				user.setSessionParameters(new DmsWebSessionParameters(user.getId()));
			}
			
			if(userTemp.isDifferent(user)){
				StaticLocators.getUsers().updateEntity(user,true);		
				
				DmsException dmsInfo = new DmsException(2000, "I", _className, "saveUser", 
						ResourceText.getText("dmsInfoUserChanged", this, user.getBenutzerName()),
						null, user);
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
				
				//das model updaten
				_userModel = new UserModel(_userId);
				// Updating the existing helper keeps refreshFormObjects' binding to _entryHelper
				// valid.
				_entryHelper.setUser(_userModel.getObject());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void saveUserGroups(User user, List<ISelectData> selectedUserGroups) throws Exception{
		//ohne Nutzer-Id gibt es nichts zu speichern
		if(_userId == -1)
			return;
		
		//jetzt weiss man, dass Usergruppen gespeichert werden müssen, am besten alle rauslöschen und selektierte hinzufügen
		UserRelationFilterClass urfc = new UserRelationFilterClass();
		urfc.setIdrelation2(_userId);
		// The count fetched first serves as the page size, so all matching relations come back in
		// one call.
		long numberOfEntities = StaticLocators.getUserRelations().getNumberOfEntities(urfc);

		//alle überflüssigen usergroups rauslöschen
		if(numberOfEntities > 0){
			List<UserRelation> entities = StaticLocators.getUserRelations().getEntities(0L, numberOfEntities, "", urfc);
			for (int i = 0; i < entities.size(); i++) {
				UserRelation entity = entities.get(i);
				
				boolean delete = true;
				for (ISelectData selectedUserGroup : selectedUserGroups) {
					if(selectedUserGroup.getId() == entity.getIdrelation1()){
						delete = false;
						break;
					}
				}
				
				if(delete){
					StaticLocators.getUserRelations().deleteEntityById(entity.getId());
					
					//usergroup sprechenden namen in message liefern
					UserGroup ug = StaticLocators.getUserGroups().getEntityById(entity.getIdrelation1());
					
					DmsException dmsInfo = new DmsException(2000, "I", _className, "saveUserGroups", 
							ResourceText.getText("dmsInfoUsergroupRemoved", this, ug.getName(), user.getBenutzerName()),
							null, entity);
					StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
				}
			}
		}
		
		//alle ausgewählten hinzufügen
		if(selectedUserGroups != null && selectedUserGroups.size() > 0){
			for (ISelectData entity : selectedUserGroups) {
				UserRelation userRelation = new UserRelation();
				userRelation.setErstelltVon(_session.getCurrentUser());
				userRelation.setErstellungsDatum(new Date());
				userRelation.setGeaendertVon(userRelation.getErstelltVon());
				userRelation.setAenderungsDatum(userRelation.getErstellungsDatum());
				userRelation.setIdrelation1(entity.getId());
				userRelation.setIdrelation2(user.getId());
				userRelation.setUserRelationType(UserRelationType.GROUP_TO_USER);
				
				// getEntityId returns -1 when no such relation exists; only then is it added,
				// which avoids duplicates for groups already stored.
				int idTemp = StaticLocators.getUserRelations().getEntityId(userRelation);				//nur anlegen, wenn noch nicht vorhanden
				if(idTemp == -1){
					StaticLocators.getUserRelations().addEntity(userRelation);
					
					UserGroup ug = StaticLocators.getUserGroups().getEntityById(entity.getId());
					
					DmsException dmsInfo = new DmsException(2000, "I", _className, "saveUserGroups", 
							ResourceText.getText("dmsInfoUsergroupAdded", this, ug.getName(), user.getBenutzerName()),
							null, entity);
					StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
				}
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")										//immer wenn das modelobject gewechselt wurde die fields region neu anlegen
	private void refreshFormObjects(){
		// Each PropertyModel resolves the named property on whatever object _userModel holds at
		// read time. The compare field is bound to _entryHelper instead.
		_benutzername.setDefaultModel(new PropertyModel(_userModel, "BenutzerName"));
		_benutzerpassword.setDefaultModel(new PropertyModel(_userModel, "BenutzerPassword"));
		_benutzerpasswordcompare.setDefaultModel(new PropertyModel(_entryHelper, "CompareBenutzerPassword"));
		_benutzeremail.setDefaultModel(new PropertyModel(_userModel, "BenutzerEmail"));
		_beschreibung.setDefaultModel(new PropertyModel(_userModel, "Beschreibung"));
		_gesperrt.setDefaultModel(new PropertyModel(_userModel, "Gesperrt"));
		_accesstype.setDefaultModel(new PropertyModel(_userModel, "AccessType"));
	}
	
	@SuppressWarnings("unchecked")
	private void setFormComponentsEditable(boolean editable){
		try
		{
			if(_userPanelType == UserPanelType.full)
			{
				_benutzername.setEnabled(editable);
				_benutzeremail.setEnabled(editable);
				_benutzerpassword.setEnabled(editable);
				_benutzerpasswordcompare.setEnabled(editable);
				_beschreibung.setEnabled(editable);
				_gesperrt.setEnabled(editable);
				_accesstype.setEnabled(editable);
				_userGroups.setDisabled(true);
				
				setUserAdmin();
			}
			else
			{
				_benutzeremail.setEnabled(editable);
				_benutzerpassword.setEnabled(editable);
				_benutzerpasswordcompare.setEnabled(editable);
				
				_benutzername.setEnabled(false);
				_beschreibung.setEnabled(false);
				_gesperrt.setEnabled(false);
				_accesstype.setEnabled(false);
				_userGroups.setDisabled(true);
			}
		}
		catch(Exception e)
		{
			//das schlucken wir mal bitte
		}
	}
	
	private void addInfobox()
	{
		// The container always renders with a markup id, so Ajax can re-render it even while the
		// infobox inside is hidden.
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		
		// A running linked server shows a warning from the start; otherwise the infobox stays
		// hidden until a save or an error fills it.
		if(_isStarted)
		{ 	
			infobox = new InfoboxPanel("infobox", ResourceText.getText("warLinkedServerStarted", this), InfoboxPanel.INFOBOX_STATUS.warning);
			infobox.setVisible(true);
		}
		else
		{			
			infobox = new InfoboxPanel("infobox");
			infobox.setVisible(false);
		}
		
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}
}
