/*
 * Provides a form panel that creates or edits a folder server: its name, its upload folder and a
 * description, each bound to a FolderServerImpl through a PropertyModel. The toolbar's view state
 * drives the mode. STATE_VIEW is read-only, STATE_CHANGE edits an existing server and STATE_NEW
 * creates one. Edits go straight into _folderServer, and a cloned backup lets Cancel restore the
 * last loaded or saved state. Saving validates the input, writes every variable of the server
 * through StaticLocators.getVariables() and posts a message. Closing returns to the originating
 * panel or page. While the server is running in the process queue, the edit button is left out and
 * a warning is shown.
 */
package org.jalbevio.dms.web.server.folder;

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
import org.jalbevio.dms.components.infobox.InfoboxPanel.INFOBOX_STATUS;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Variables.Impl.FolderServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.helpers.ConfigHelpers;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class FolderServerPanel extends Panel {
    /**
     * Passed as the class name into the DmsException info messages built in save.
     */
    private static final String _className = "FolderServerPanel";
	private static final long serialVersionUID = 1L;
    private static final String toolbarCSS = "dataformToolbar";
    
    private TextField<String> _uploadfolder;
    
    private TextField<String> _foldername;

    private ErrorLabel _uploadfolder_info;
    private ErrorLabel _foldername_info;

    private TextArea<String> _beschreibung;

	private Label _lblTitel;
	private Form<?> _form;
	private Toolbar _toolBar;

    private ToolbarButton _btEdit;
    private ToolbarButton _btCancel;
    private ToolbarButton _btSave;
    private ToolbarButton _btOK;

    
    /**
     * Either a Panel that this panel is swapped back for, or a PageReference to return to;
     * closeForm does nothing for any other type.
     */
    private Object _origin;
	private PanelTitel _panelTitel = new PanelTitel();
    /**
     * Captured at construction; supplies the current user for the audit fields and the target for
     * messages.
     */
    private DmsWebSession _session = DmsWebSession.getSession();

	private WebMarkupContainer wmcInfo;
    private InfoboxPanel infobox;

    private FolderServerImpl _folderServer;
    /**
     * Deep copy made with WicketObjects.cloneObject; cancel restores from it and save refreshes
     * it.
     */
    private FolderServerImpl _folderServer_Backup; 
    
    /**
     * Read by addToolBar and addInfobox, so it must be set before they run in the constructor.
     */
    private boolean _isStarted = false;
    
	public FolderServerPanel(String id, int idFolderServer, Object origin) {
		// An id that no folder server has opens the form for a new one.
		this(id, (FolderServerImpl) ConfigHelpers.getServerById(idFolderServer, VariableGroupType.FOLDERS), origin);
	}

	public FolderServerPanel(String id, FolderServerImpl folderServer, Object origin) {
		super(id);
		_origin=origin;
		_folderServer = folderServer;
		// Taken before any edit, so that Cancel in change mode returns to the state as loaded.
		_folderServer_Backup = (FolderServerImpl) WicketObjects.cloneObject(folderServer);
        if (folderServer==null){
            _folderServer = new FolderServerImpl();
        }else{
            // The running check looks the server up by its server name.
            _isStarted = DmsWebApplication.getProcessQueue().isRunning(_folderServer.getServerName());        
        }
        
		_form  = new Form<String>("form");
		_form.setOutputMarkupId(true);
		add(_form);
		// Order matters here. The toolbar and the infobox read _isStarted, which is set above.
		// Title, toolbar state and field models are applied only after all components exist.
		addTextFields();
        addCheckBoxen();
		addAdditionalControls();
        addToolBar();
        addInfobox();
        setFormComponentsEditable(false);
        setOutputMarkupId(true);     

        
		// An id of -1 marks a server not yet stored. The toolbar goes to STATE_NEW, so Cancel
		// closes the form, and the fields start editable.
		if (-1==_folderServer.getId()){
			_folderServer = new FolderServerImpl();
			_panelTitel.setTitel(ResourceText.getText("titNewFolderServer", this));
			_toolBar.setViewState(ToolbarState.STATE_NEW);
            setFormComponentsEditable(true);
		}else {
			_panelTitel.setTitel(ResourceText.getText("titEditFolderServer", this));
		}
        // Must run after every replacement of _folderServer, because each PropertyModel holds a
        // reference to the object it was built with.
        refreshFormObjects();
	}
 
	private void addTextFields(){
	    
        // No model is set here; refreshFormObjects binds all three fields.
        _foldername = new TextField<String>("foldername");
        _foldername.setOutputMarkupId(true);
        _form.add(_foldername);
        _foldername_info = new ErrorLabel("foldername_info");
        _form.add(_foldername_info);
        
	    _uploadfolder = new TextField<String>("uploadfolder");
	    _uploadfolder.setOutputMarkupId(true);
	    _form.add(_uploadfolder);
	    _uploadfolder_info = new ErrorLabel("uploadfolder_info");
	    _form.add(_uploadfolder_info);
	      
        _beschreibung = new TextArea<String>("beschreibung");
        _beschreibung.setOutputMarkupId(true);
        _form.add(_beschreibung);
	}
	
	private void addCheckBoxen(){

	}
	
	private void addAdditionalControls(){
		// The PropertyModel reads the title on each render, so the setTitel calls later in the
		// constructor appear without rebinding the label.
		_lblTitel = new Label("paneltitel", new PropertyModel<String>(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
	}
		
	private void closeForm(AjaxRequestTarget target) {
		if (_origin instanceof Panel) {
	        // Puts the origin panel in this panel's place and re-renders its parent through Ajax.
	        target.add(replaceWith((Panel)_origin).getParent());
		} else if (!(_origin instanceof Page) && _origin instanceof PageReference) {
			// Origin ist eine PageReference: zur referenzierten Seite zurueckkehren
	    	PageReference pg = (PageReference)_origin;
        	setResponsePage(pg.getPage());
		}
	}
	    
    private void addToolBar() {
        _toolBar = new Toolbar("toolbar") {
            private static final long serialVersionUID = 1L;
            protected void OnButtonClick(String event, AjaxRequestTarget target) {
                processEvent(event, target);
            }
        };
        
        _btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
        _btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
        // For a running server there is no edit button, so the form cannot enter STATE_CHANGE
        // through the toolbar.
        if (!_isStarted){
            _toolBar.add(_btEdit);
        }
        
        // Cancel is offered in all three states; cancel() decides between closing the form and
        // reverting the edits.
        _btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
        _btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
        _toolBar.add(_btCancel);
        
        // OK and Save are built with the form and appear only in the change and new states.
        _btOK = new ToolbarButton(_form).setButtonType(ToolbarButtonType.OK).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
        _btOK.setAlternate(ResourceText.getText("tbAltOk", this));
        _toolBar.add(_btOK);
        
        _btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
        _btSave.setAlternate(ResourceText.getText("tbAltSave", this));
        _toolBar.add(_btSave);
        
        _toolBar.setOutputMarkupId(true);
        _toolBar.setViewState(ToolbarState.STATE_VIEW);
        _form.add(_toolBar);
    }

    private void processEvent(String event, AjaxRequestTarget target) {

        // Save keeps the form open and shows a success message. Ok saves without a message and
        // then closes the form through ok().
        if (event.equals("Edit")) { 
            edit(target);
        }else if (event.equals("Cancel")) { 
            cancel(target);
        }else if (event.equals("Save")) { 
            save(target,true);
        }else if (event.equals("Ok")) { 
            ok(target);
        }
        // Form and toolbar are re-rendered after every event, so the enabled fields and the button
        // set follow the new view state.
        target.add(_form);
        target.add(_toolBar);
    }
	

    /**
     * Check the input and show error messages in this form
     * @param serverImpl Ordner-Server, der geprueft werden soll
     * @param target Session fuer Seitenaufbau
     * @return boolean, ob Benutzereingaben fehlerhaft waren.
     */
    private boolean checkShowError(FolderServerImpl serverImpl, AjaxRequestTarget target){
        boolean error = false;
        if (serverImpl==null){
            return false;
        }
        // An empty name is an error. Otherwise the name is checked against the existing folder
        // servers together with this server's id.
        if(Strings.isEmpty(serverImpl.getServerName())){
    		_foldername_info.setErrorText(ResourceText.getText("errTextServerNameWrong", this));
            _foldername_info.setVisible(true);
    		error = true;
        }else if (ConfigHelpers.checkServerNameExists(serverImpl.getId(), serverImpl.getServerName(), VariableGroupType.FOLDERS)){
        	_foldername_info.setErrorText(ResourceText.getText("errTextServerNameExists", this));
            _foldername_info.setVisible(true);
        	error = true;
        } else {
            _foldername_info.setVisible(false);
        }
    
        // The folder checks run whether or not the name failed, so both errors can show at once.
        // In order they are: empty, already used by another folder server, missing on disk, not
        // writable. Only the first failure sets the message.
        if(Strings.isEmpty(_folderServer.getServerFolder())){
        	_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderWrong", this));
            _uploadfolder_info.setVisible(true);
            error = true;
        } else if (ConfigHelpers.checkUploadFolderExists(_folderServer.getId(), _folderServer.getVariableByKey("folder").getId(), _folderServer.getServerFolder(), VariableGroupType.FOLDERS)){
        	_uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderUsed", this));
            _uploadfolder_info.setVisible(true);
        	error = true;

        }else if (!ConfigHelpers.checkFileSystemFolderExists(_folderServer.getServerFolder())){
            _uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderNotExists", this));
            _uploadfolder_info.setVisible(true);
            error = true;
        }else if (!ConfigHelpers.isWritable(_folderServer.getServerFolder())){
            _uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderNotWritable", this));
            _uploadfolder_info.setVisible(true);
            error = true;
        } else {
            _uploadfolder_info.setVisible(false);
        }
        
        
        // Only the folder label is added here; the name label is re-rendered with the form that
        // processEvent adds.
        target.add(_uploadfolder_info);
        return error;
    }

    /**
     * Speichert den eingetragenen Wert
     * @param target Session fuer Seitenaufbau
     * @param withMessage ob eine Erfolgsmeldung angezeigt werden soll
     * @return boolean, ob das Speichern erfolgreich war
     */
    private boolean save(AjaxRequestTarget target, boolean withMessage){
        String _methodName="save";
        try {
            // On a validation error nothing is stored, and the error labels have already been set.
            if (checkShowError(_folderServer, target)){
                return false;
            }
            HashMap<String, Variable> hmVariables = _folderServer.getVariables();
            Set<String> keys = hmVariables.keySet();
            // For a stored server, every variable gets the same change time and user and a freshly
            // computed UUID, and is then updated.
            if (_folderServer.getId()!=-1){
                Date aenderungsDatum = new Date();
                for (String key : keys) {
                    Variable var = hmVariables.get(key);
                    var.setGeaendertAm(aenderungsDatum);
                    var.setGeaendertVon(_session.getCurrentUser());
                    var.setUUID(EntityUUID.createVariableUUID(var));
                    StaticLocators.getVariables().updateEntity(var, true);
                }  
                DmsException dmsInfo = new DmsException(2000, "I", _className, _methodName, ResourceText.getText("dmsInfoFolderServerChanged", this, _folderServer.getServerName()), null, _folderServer);
                StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
            }else{
                // For a new server, the creation time and user are also copied into the change
                // fields, so both pairs start equal.
                Date erstellungsDatum = new Date();
                for (String key : keys) {
                    Variable var = hmVariables.get(key);
                    var.setErstelltAm(erstellungsDatum);
                    var.setGeaendertAm(var.getErstelltAm());
                    var.setErstelltVon(_session.getCurrentUser());
                    var.setGeaendertVon(var.getErstelltVon());
                    var.setUUID(EntityUUID.createVariableUUID(var));
                    // A variable that already exists is updated rather than added again.
                    int varID = StaticLocators.getVariables().getEntityId(var);
                    if (-1==varID){
                        varID= StaticLocators.getVariables().addEntity(var);
                        // The server id is taken from the new id of the "folder" variable. After
                        // that getId() is no longer -1, so the next save takes the update branch
                        // and edit() is allowed.
                        if (var.getVariableName().equals("folder")){
                            _folderServer.setId(varID);
                        }
                    }else{
                        StaticLocators.getVariables().updateEntity(var, true);
                    }
                }  
                DmsException dmsInfo = new DmsException(2000, "I", _className, _methodName, ResourceText.getText("dmsInfoFolderServerCreated", this, _folderServer.getServerName()), null, _folderServer);
                StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
            }
            // Refreshing the backup makes a later Cancel revert to the saved values, not to the
            // values as first loaded.
            _folderServer_Backup = (FolderServerImpl) WicketObjects.cloneObject(_folderServer);
            // ok() passes false, because it closes the form instead of showing the message.
            if (withMessage){
                infobox.refresh(target, ResourceText.getText("infFolderServerSaved", this), INFOBOX_STATUS.success);
                infobox.setVisible(true);
                target.add(wmcInfo);
                target.add(_lblTitel);
            }
            return true;
        }catch (Exception e) {
            infobox.refresh(target, ResourceText.getText("errFolderServerSaved", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
            infobox.setVisible(true);
            target.add(wmcInfo);
            return false;
        }
    }
	
    private void cancel(AjaxRequestTarget target){
        try {
            // In view or new state Cancel closes the form, which drops an unsaved new entry. In
            // change state it reverts to the backup and returns to view.
            if (_toolBar.getViewState()==ToolbarState.STATE_VIEW || _toolBar.getViewState()==ToolbarState.STATE_NEW){
                closeForm(target);
            }else{
                try {
                	// Cloned again, so the backup stays intact for a later cancel.
                	_folderServer = (FolderServerImpl) WicketObjects.cloneObject(_folderServer_Backup);
                    // Rebinding is required because _folderServer is now a different object.
                    refreshFormObjects();
                    _toolBar.setViewState(ToolbarState.STATE_VIEW);
                    setFormComponentsEditable(false);
                    target.add(_form);
                    target.add(_toolBar);
                } catch (Exception e2) {
                    infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + ".\n" + e2.getMessage(), INFOBOX_STATUS.error);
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
    
    private void edit(AjaxRequestTarget target){
        try {
        	// Only stored servers can enter change mode; for id -1 nothing changes.
        	if (_folderServer.getId()!=-1){
	    		_toolBar.setViewState(ToolbarState.STATE_CHANGE);
                setFormComponentsEditable(true);
        	}
        } catch (Exception e) {
            infobox.refresh(target, ResourceText.getText("errChangeEditMode", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
            infobox.setVisible(true);
            target.add(wmcInfo);
        }
    }

    private boolean ok(AjaxRequestTarget target){
        if (save(target,false)){
            // Setting STATE_VIEW first makes cancel take the closing branch. For example, a
            // successful OK in change state sets the state to view, and cancel then calls
            // closeForm instead of reverting.
            _toolBar.setViewState(ToolbarState.STATE_VIEW);
            cancel(target);
            return true;
        }else{
            return false;
        }
    }
	
    private void refreshFormObjects(){
    	// The property names resolve against FolderServerImpl through Wicket's property
    	// expressions, for example ServerName to getServerName/setServerName.
    	_foldername.setDefaultModel(new PropertyModel<String>(_folderServer, "ServerName"));
    	_uploadfolder.setDefaultModel(new PropertyModel<String>(_folderServer, "ServerFolder"));
    	_beschreibung.setDefaultModel(new PropertyModel<String>(_folderServer, "Description"));
	}

	/**
	 * Called with false for the view state and with true for the new and change states.
	 */
	private void setFormComponentsEditable(boolean editable) {
	    try {
        	_foldername.setEnabled(editable);
           _uploadfolder.setEnabled(editable);
	       _beschreibung.setEnabled(editable);
	    } catch (Exception e) {};

	}

    private void addInfobox(){
        // The container is the component that is re-rendered through Ajax, because it is always
        // present.
        wmcInfo = new WebMarkupContainer("info");
        wmcInfo.setOutputMarkupId(true);
        add(wmcInfo);
        // For a running server the warning is visible from the start. Otherwise the infobox stays
        // hidden until save or an error fills it.
        if (_isStarted){
            infobox = new InfoboxPanel("infobox", ResourceText.getText("warFolderServerStarted", this), INFOBOX_STATUS.warning);
            infobox.setVisible(true);
        }else{
            infobox = new InfoboxPanel("infobox");
            infobox.setVisible(false);
        }
        infobox.setOutputMarkupId(true);
        wmcInfo.add(infobox);
    }

}
