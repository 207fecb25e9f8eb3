/*
 * Form panel for creating or editing one user group's name and description. A toolbar view state
 * (VIEW, CHANGE or NEW) decides whether the fields are editable. The constructor builds the form,
 * toolbar and info box, binds the fields to a UserGroupModel and starts read-only, or editable in
 * NEW state when the id is -1. Toolbar clicks go through processEvent to save, ok, cancel or edit;
 * save validates the group, stamps audit fields, stores it and rebinds the fields to a freshly
 * loaded model. Closing returns to the origin, either by swapping a panel back in or by moving to
 * a referenced page.
 */
package org.jalbevio.dms.web.usergroups;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.Date;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.models.UserGroupModel;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

/**
 * Daten eine Benutzergruppe bearbeiten/anlegen
 * 
 */
public class UserGroupPanel extends Panel{
	/**
	 * Passed as the source name in every DmsException this panel reports.
	 */
	private static final String _className    = "UserGroupPanel";
	private static final long serialVersionUID= 1L;
	private static final String toolbarCSS    = "dataformToolbar"; 
	private TextField<String> _name;
	private TextArea<String>  _beschreibung;
	private Label             _lblTitel;
	private ErrorLabel        _name_info;
	private Form<?>           _form;
	private Toolbar           _toolBar;
	private ToolbarButton     _btEdit,
						      _btCancel,
						      _btSave,
						      _btOK;
	/**
	 * Where closeForm goes back to: a Panel is swapped back in place of this one, and a
	 * PageReference becomes the response page.
	 */
	private Object            _origin;
	/**
	 * Mutable title holder; the title label reads its Titel property through a PropertyModel, so
	 * setTitel shows on the next render of that label.
	 */
	private PanelTitel        _panelTitel = new PanelTitel();
	private UserGroupModel    _userGroupModel;
	/**
	 * Holds -1 while the group is new; saveUserGroup sets it to the stored id after the first
	 * insert.
	 */
	private int               _userGroupId;
	private DmsWebSession     _session   = DmsWebSession.getSession();
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;

	
	/**
	 * Constructor
	 * @param id
	 * @param userGroupId Id der zu bearbeitenden Benutzergruppe, -1 fuer einen Neuanlage
	 * @param origin Seite die das UserPanel zuerst angezeigt hat
	 */
	public UserGroupPanel(String id,int userGroupId,Object origin)
	{
		super(id);		
		_origin  = origin;
		_userGroupId = userGroupId;

		// EntityModel anlegen:
		if (userGroupId == -1)
			_userGroupModel = new UserGroupModel();
		else
			_userGroupModel = new UserGroupModel(userGroupId);
		
		// Seiten-Formular:
		_form = new Form<>("dataform");
		_form.setOutputMarkupId(true);
		add(_form);
		
		addTextFields();        // Text-Felder zum Formular hinzufuegen
		addCheckBoxen();        // Checkboxen, Option-Groups
		addDropDownBoxen();     // DropDown-Felder und ListBoxen
		addAdditionalControls();// zusaetzliche Controls (Label,...)
		addToolBar();	        // Erstellt die Toolbar
		addInfobox();
		refreshFormObjects();   // Formular-Objekte aktualisieren
		// Fields start read-only; the new-group branch below makes them editable again.
		setFormComponentsEditable(false);
		
		setOutputMarkupId(true);
		if (_userGroupId == -1)
		{
			_panelTitel.setTitel(ResourceText.getText("titNewUsergroup", this));
			// The buttons are registered with state masks, and the masks for Cancel, OK and Save
			// include STATE_NEW while the mask for Edit does not.
			_toolBar.setViewState(ToolbarState.STATE_NEW);
			setFormComponentsEditable(true);
		}
		else
		{
			_panelTitel.setTitel(ResourceText.getText("titEditUsergroup", this));
		}
	}
	
	private void addTextFields()
	{
		_name = new TextField<>("name");
		_name.setOutputMarkupId(true);
		_form.add(_name);
		_name_info = new ErrorLabel("name_info");
		_form.add(_name_info);

		_beschreibung = new TextArea<>("beschreibung");
		_beschreibung.setOutputMarkupId(true);
		_form.add(_beschreibung);
	}

	private void addCheckBoxen()
	{
	}

	private void addDropDownBoxen()
	{
	}
	
	private void addAdditionalControls()
	{
        // The title label sits on the panel, outside the form, so re-rendering the form does not
        // refresh it; save adds it to the target separately.
        _lblTitel = new Label("paneltitel", new PropertyModel<>(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
	}
	
	private void refreshFormObjects()
	{
		// Builds new property models on the current _userGroupModel. This is needed after each
		// save, because saveUserGroup assigns a new model object and the old property models would
		// keep pointing at the previous one.
		_name.setDefaultModel(new PropertyModel<String>(_userGroupModel, "Name"));
		_beschreibung.setDefaultModel(new PropertyModel<String>(_userGroupModel, "Beschreibung"));
	}
	
	private void closeForm(AjaxRequestTarget target)
	{
		if (_origin instanceof Panel)
		{
			// replaceWith puts the origin panel where this panel was and returns it; its parent is
			// added to the Ajax target so the swap reaches the browser.
			target.add(replaceWith((Panel)_origin).getParent());
		}
		else if (_origin instanceof Page)
		{
			
		}
		else if (_origin instanceof PageReference)
		{
			PageReference pg = (PageReference)_origin;
			setResponsePage(pg.getPage());
		}
	}

	private void setFormComponentsEditable(boolean editable)
	{
		try
		{
			_name.setEnabled(editable);
			_beschreibung.setEnabled(editable);
		}
		catch (Exception e)
		{
			// Errors while toggling the fields go to the message handler, not to the info box.
			DmsException dmsException = new DmsException(1000,
					                                     "E",
					                                     _className, 
					                                     ResourceText.getText("errSetFormComponents", this),
					                                     null, 
					                                     e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	private void addToolBar()
	{
		_toolBar = new Toolbar("toolbar")
		{
			private static final long serialVersionUID = 1L;
			protected void OnButtonClick(String event, AjaxRequestTarget target)
			{
				// Every toolbar click arrives here with the event name that processEvent
				// dispatches on.
				processEvent(event, target);
			}
		};
		_btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT)
				                .setToolbarState(ToolbarState.STATE_VIEW)
				                .setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
		_toolBar.add(_btEdit);

		// Cancel is in all three state masks; in VIEW and NEW it closes the panel, and in CHANGE
		// it returns to VIEW (see cancel).
		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL)
				                 .setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE)
				                 .setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
		_toolBar.add(_btCancel);

		_btOK = new ToolbarButton(_form).setButtonType(ToolbarButtonType.OK)
				                .setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
				                .setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk", this));
		_toolBar.add(_btOK);
		
		_btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE)
		                        .setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
		                        .setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave", this));
		_toolBar.add(_btSave);
		
		_toolBar.setOutputMarkupId(true);
		// Initial state; the constructor moves to STATE_NEW when the id is -1.
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_form.add(_toolBar);
	}

	private void processEvent(String event, AjaxRequestTarget target)
	{

		// Event names are matched exactly and case-sensitively; an unknown name only re-renders
		// the form and toolbar.
		if (event.equals("Save"))
			save(target, true);
		else if (event.equals("Ok"))
			ok(target);
		else if (event.equals("Cancel"))
			cancel(target);
		else if (event.equals("Edit"))
			edit(target);

		// The form and toolbar are re-rendered after every event, so field enabled states and the
		// toolbar state follow the change.
		target.add(_form);
		target.add(_toolBar);
	}
	
	private void cancel(AjaxRequestTarget target)
	{
		try
		{
			// In VIEW or NEW there is no edit session to leave, so Cancel closes the panel. In
			// CHANGE it rebinds the fields, dropping typed input, and returns to read-only VIEW.
			if (_toolBar.getViewState() == ToolbarState.STATE_VIEW || 
				_toolBar.getViewState() == ToolbarState.STATE_NEW)
			{
				closeForm(target);
			}
			else
			{
				try
				{
					refreshFormObjects();
					_toolBar.setViewState(ToolbarState.STATE_VIEW);
					setFormComponentsEditable(false);
				}
				catch(Exception e2)
				{
			    	infobox.refresh(target,ResourceText.getText("errChangeCancel", this) + ".\n" +e2.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
					infobox.setVisible(true);
			    	target.add(wmcInfo);
				}
			}
		}
		catch (Exception e)
		{
	    	infobox.refresh(target,ResourceText.getText("errChangeCancel", this) + "\n" + e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
	    	target.add(wmcInfo);
		}
	}
	
	private void edit(AjaxRequestTarget target)
	{
		try
		{
			// Edit does nothing for a group whose model still reports id -1, meaning it has not
			// been stored yet.
			if (_userGroupModel.getObject().getId() != -1)
			{
				_toolBar.setViewState(ToolbarState.STATE_CHANGE);
				setFormComponentsEditable(true);
			}
		}
		catch (Exception e)
		{
	    	infobox.refresh(target,ResourceText.getText("errChangeEditMode", this) + "\n" +e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
	    	target.add(wmcInfo);
		}
	}
	
	/**
	 * saves changes and closes page
	 * @param target
	 */
	private boolean ok(AjaxRequestTarget target)
	{
		// Saves without the success message. On success the state is forced to VIEW, so the
		// following cancel takes its VIEW branch and closes the panel through closeForm.
		if (save(target, false))
		{
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			cancel(target);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Aenderungen speichern
	 * @param target
	 * @param withMessage Messages anzeigen ?
	 */
	private boolean save(AjaxRequestTarget target, boolean withMessage)
	{
		try
		{
			UserGroup userGroup = _userGroupModel.getObject();
			// A validation error shows beside the name field and stops the save before any audit
			// field is set.
			if (checkShowError(userGroup, target) == true)
				return false;

			userGroup.setUUID(EntityUUID.createUserGroupUUID(userGroup));
			userGroup.setAenderungsDatum(new Date());
			userGroup.setGeaendertVon(_session.getCurrentUser());
			// Only a new group (id -1) gets a creation date and creator, copied from the change
			// stamps so both pairs match exactly.
			if (userGroup.getId() == -1)
			{
				userGroup.setErstellungsDatum(userGroup.getAenderungsDatum());
				userGroup.setErstelltVon(userGroup.getGeaendertVon());
			}

			saveUserGroup(userGroup);
			// Rebinds the fields to the model that saveUserGroup just replaced; without this they
			// would stay on the old one.
			refreshFormObjects();

			if (withMessage)
			{
		    	infobox.refresh(target,ResourceText.getText("infUsergroupSaved", this), InfoboxPanel.INFOBOX_STATUS.success);
				infobox.setVisible(true);
		    	target.add(wmcInfo);
				// The title is refreshed because a first save changes it from the new-group text
				// to the edit text.
				target.add(_lblTitel);
			}
			
			return true;
		}
		catch (Exception e)
		{
	    	// Any failure, including the duplicate check in saveUserGroup, shows in the info box
	    	// and returns false, so ok leaves the panel open.
	    	infobox.refresh(target,ResourceText.getText("errUsergroupSaved", this) + "\n" +e.toString(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
	    	target.add(wmcInfo);

	        return false;    // Fehler ! 
		}
	}

	private void saveUserGroup(UserGroup userGroup) throws Exception
	{

		if (userGroup.getId() == -1) // Neuanlage
		{
			// Test ob bereits eine gleiche Benutzergruppe existiert:
			_userGroupId = StaticLocators.getUserGroups().getEntityId(userGroup);
			// A result other than -1 means an equal group is already stored, so the insert is
			// refused with errUsergroupExists.
			if (_userGroupId != -1)
				throw new Exception(ResourceText.getText("errUsergroupExists", this));

			StaticLocators.getUserGroups().addEntity(userGroup);
			DmsException dmsInfo = new DmsException(2000,
					                                "I",
					                                _className, 
					                                "saveUserGroup",
					                                ResourceText.getText("dmsInfoUsergroupCreated", this, userGroup.getName()),
					                                null, 
					                                userGroup);
			StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			_panelTitel.setTitel(ResourceText.getText("titEditUsergroup", this));
			// The id is read after addEntity, and the model is reloaded by that id, so later saves
			// take the update branch for the stored record.
			_userGroupId = userGroup.getId();
			_userGroupModel = new UserGroupModel(_userGroupId);
		}
		else // bestehende Benutzergruppe aktualisieren
		{
			StaticLocators.getUserGroups().updateEntity(userGroup, true);
			DmsException dmsInfo = new DmsException(2000,
					                                "I",
					                                _className, 
					                                "saveUserGroup",
					                                ResourceText.getText("dmsInfoUsergroupChanged", this, userGroup.getName()),
					                                null, 
					                                userGroup);
			StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			// Reloads the group by id so the fields show the stored state after the update.
			_userGroupModel = new UserGroupModel(_userGroupId);
		}
	}
	
	private boolean checkShowError(UserGroup userGroup, AjaxRequestTarget target)
	{
		boolean error = false;

		// A null group passes validation.
		if (userGroup == null) return false;
		
		// Wicket's Strings.isEmpty treats null, empty and whitespace-only names as missing.
		if (Strings.isEmpty(userGroup.getName()))
		{
			_name_info.setErrorText(ResourceText.getText("errTextUsergroupEmpty", this));
			_name_info.setVisible(true);
			error = true;
		}
		else
			_name_info.setVisible(false);
		
		// The error label is re-rendered in both branches, so an earlier message disappears once
		// the name is filled in.
		target.add(_name_info);
		return error;
	}
	
	private void addInfobox()
	{
		// The info box starts hidden, and it has no placeholder tag set, so a wrapper that always
		// renders is what lets an Ajax response show it later.
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);

		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}

}
