/*
 * Shows one FTP server configuration in a Wicket form and lets an administrator create or change
 * it, switching between view, new and change modes through the toolbar. The constructor loads the
 * server, asks the process queue whether it is running, builds the selectable list of FTP users
 * and binds the text fields to the server object through property models, so refreshFormObjects
 * must run again whenever _ftpServer is replaced. Toolbar clicks arrive in processEvent, which
 * dispatches to edit, cancel, save or ok. save validates with checkShowError, writes each server
 * variable and the user relations, and then refreshes the backup copy that cancel restores from.
 * closeForm hands control back to the origin panel or page.
 */
package org.jalbevio.dms.web.server.ftp;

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

import org.apache.wicket.Component;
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
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.select2.SelectData;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.FTPServerImpl;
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

public class FTPServerPanel extends Panel
{
    /**
     * Class name passed into the DmsException messages created in save and refreshUsersList.
     */
    private static final String _className = "FTPServerPanel";
    private static final long serialVersionUID = 1L;
    
    /**
     * CSS class given to every toolbar button.
     */
    private static final String toolbarCSS = "dataformToolbar";
    
    // Form-Komponenten  
    private TextField<String> _ftpname;
    private TextField<String> _ftpport;
    private TextField<String> _uploadfolder;
    
    /**
     * One error label per validated input. checkShowError sets their text, toggles their
     * visibility and adds them to the Ajax target.
     */
    private ErrorLabel _ftpname_info;
    private ErrorLabel _ftpport_info;
    private ErrorLabel _uploadfolder_info;
    private ErrorLabel _ftpusers_info;
    
    private TextArea<String>  _beschreibung;
    private Label _lblTitel;
    
    private UserSelectorPanel   _users;

    private Form<?>       _form;
    
    // Toolbars
    private Toolbar    _toolBar;
    
    private ToolbarButton   _btEdit;
    private ToolbarButton   _btCancel;
    private ToolbarButton   _btSave;
    private ToolbarButton   _btOK;
    
    /**
     * Where closeForm returns to. A Panel is swapped back into this panel's place and a
     * PageReference becomes the response page. Any other value, including null, leaves the panel
     * where it is.
     */
    private Object _origin;
    
    /**
     * Backing object of the title label, whose Titel property is read through a PropertyModel, so
     * setting it in the constructor changes the rendered heading.
     */
    private  PanelTitel     _panelTitel  = new PanelTitel();
    /**
     * Session captured when the panel is built. It supplies the current user for audit fields and
     * relations, and it receives the info and error messages.
     */
    private  DmsWebSession  _session     = DmsWebSession.getSession();
 
    // Informations-Komponenten
    private WebMarkupContainer  wmcInfo;
    /**
     * Shared message area for success, warning and error text. It lives inside wmcInfo, so every
     * update adds wmcInfo to the Ajax target rather than the infobox itself.
     */
    private InfoboxPanel        infobox;
  
    private  FTPServerImpl    _ftpServer;
    /**
     * Snapshot of the last loaded or saved state; cancel in change mode clones it back into
     * _ftpServer.
     */
    private  FTPServerImpl    _ftpServer_Backup;
    /**
     * True when the process queue reports the server name as running at construction time. It
     * hides the Edit button and shows a warning, and it is not checked again later.
     */
    private  boolean        _isStarted = false;

    /**
     * Every user with FTP access, each flagged as selected when related to this server. The same
     * list instance is handed to UserSelectorPanel and later to addReplaceRelations in save.
     */
    private List<ISelectData>   _lstUsers           = new LinkedList<ISelectData>();
     
    // Konstruktoren
    public FTPServerPanel(String id, int idFTPServer, Object origin)
    {
        // An id that no FTP server has gives null, which the main constructor replaces by a fresh
        // FTPServerImpl.
        this(id, (FTPServerImpl) ConfigHelpers.getServerById(idFTPServer, VariableGroupType.FTP), origin);
    }
    
    public FTPServerPanel(String id, FTPServerImpl ftpServer, Object origin)
    {
        super(id);
        
        _origin     = origin;
        _ftpServer       = ftpServer;
        // Cancel in change mode rebinds the form to a fresh copy of this backup. save() copies the
        // saved object again.
        _ftpServer_Backup = (FTPServerImpl) WicketObjects.cloneObject(ftpServer);

        // A null server, for example from an id with no match, gets an empty object and no run
        // check. A real one is looked up by name in the process queue so that _isStarted is set
        // before the toolbar and infobox, which depend on it, are built.
        if(_ftpServer == null)
            _ftpServer   = new FTPServerImpl();
        else
            _isStarted = DmsWebApplication.getProcessQueue().isRunning(_ftpServer.getServerName());         
        
        // Runs before the form exists because addAdditionalControls hands _lstUsers to the user
        // selector. For an unsaved server it leaves all users unselected.
        refreshUsersList();
 
        _form = new Form<Object>("form");
        _form.setOutputMarkupId(true);
        add(_form);
  
        addTextFieldsFTP();
        addCheckBoxen();
        addAdditionalControls();
        addToolBar();
        addInfobox();
        
        // Neuanlage Vorbereitungen
        setFormComponentsEditable(false);
        setOutputMarkupId(true);
        
        // An id of -1 marks a server not yet stored. In that case the panel works on a fresh
        // FTPServerImpl, even if one was passed in, switches the toolbar to new mode and unlocks
        // the fields. Otherwise it stays read-only in view mode.
        if(-1 == _ftpServer.getId())
        {
            // Neuanlage
            _ftpServer                = new FTPServerImpl();
            _panelTitel.setTitel(ResourceText.getText("titNewFTPServer", this));
            _toolBar.setViewState(ToolbarState.STATE_NEW);
            setFormComponentsEditable(true);
        }
        else
            _panelTitel.setTitel(ResourceText.getText("titEditFTPServer", this));            

        // Objekte in Form bringen
        refreshFormObjects();
    }
    
    /**
     * Builds the name, port, folder and description inputs and their error labels. The inputs are
     * created without a model here; refreshFormObjects attaches one to each.
     */
    private void addTextFieldsFTP()
    {
        // Name des Servers
        _ftpname = new TextField<String>("ftpname");
        _ftpname.setOutputMarkupId(true);
        _form.add(_ftpname);
        _ftpname_info = new ErrorLabel("ftpname_info");
        _form.add(_ftpname_info);
               
        // Port des Servers
        _ftpport = new TextField<String>("ftpport"); 
        _ftpport.setOutputMarkupId(true);
        _form.add(_ftpport);
        _ftpport_info = new ErrorLabel("ftpport_info");
        _form.add(_ftpport_info);
               
        // Upload-Folder des Servers
        _uploadfolder = new TextField<String>("uploadfolder"); 
        _uploadfolder.setOutputMarkupId(true);
        _form.add(_uploadfolder);
        _uploadfolder_info = new ErrorLabel("uploadfolder_info");
        _form.add(_uploadfolder_info);
               
        // Beschreibung
        _beschreibung = new TextArea<String>("beschreibung");
        _beschreibung.setOutputMarkupId(true);
        _form.add(_beschreibung);
    }

    private void addCheckBoxen()
    {
    }
    
    /**
     * Adds the user selector, initially disabled, and the title label. The label is added to the
     * panel itself rather than to the form, so save adds it to the target separately.
     */
    private void addAdditionalControls()
    {
        // FTP-Benutzer
        _users = new UserSelectorPanel("users", _lstUsers);
        _users.setOutputMarkupId(true);
        _users.setDisabled(true);
        _form.add(_users);     
        _ftpusers_info = new ErrorLabel("ftpusers_info");
        _form.add(_ftpusers_info);
 
        _lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));
        _lblTitel.setOutputMarkupId(true);

        this.add(_lblTitel);
        
    }
    
    /**
     * replaceWith puts the origin panel where this panel was and returns it. Its parent is then
     * added to the Ajax target so the swap reaches the browser. For a PageReference the browser is
     * sent to that page instead.
     */
    private void closeForm(AjaxRequestTarget target)
    {
        
        if(_origin instanceof Panel)
        {
            Panel origin = (Panel)_origin;
            Component newPanel = replaceWith(origin);
            Component infoComp = newPanel.getParent();
            target.add(infoComp);
        }
        else if(_origin instanceof PageReference)
        {
            PageReference pg = (PageReference) _origin;
            setResponsePage(pg.getPage());
        }
    }

    /**
     * Each button carries a bit mask of the toolbar states in which it appears: Edit only in view,
     * Cancel in all three, OK and Save in change and new. OK and Save are bound to the form and
     * flagged WITH_EVENT. Edit is left out entirely while the server is running, so such a server
     * cannot be put into change mode from here.
     */
    private void addToolBar()
    {
        _toolBar = new Toolbar("toolbar") {
          private static final long serialVersionUID = 1L; 
        @Override
        protected void OnButtonClick(String event, AjaxRequestTarget target)
        {
            // Every click is routed to processEvent with the button's event name.
            processEvent(event, target);
        }
        };

        _btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
        _btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));

        if(!_isStarted)
         _toolBar.add(_btEdit);
        
        _btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
        _btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
        _toolBar.add(_btCancel);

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
    
    /**
     * Manage all Events triggered by Toolbar-Buttons
     * 
     * @param event
     * @param target
     */
    private void processEvent(String event, AjaxRequestTarget target)
    {
        // Event names are compared exactly. Any other name runs no action, but the form and
        // toolbar are still repainted below.
        if(event.equals("Edit"))
            edit(target);
        else if(event.equals("Cancel"))
            cancel(target);
        else if(event.equals("Save"))
            save(target, true);
        else if(event.equals("Ok"))
            ok(target);

        // Repaints the form and toolbar after every event so that a changed view state and changed
        // field enabling show up.
        target.add(_form);
        target.add(_toolBar);
    }
    
    /**
     * Shows Error-information about several input-validations
     * 
     * @param ftpServer
     * @param target
     * @return true if an error was found
     */
    private boolean checkShowError(FTPServerImpl ftpServer, AjaxRequestTarget target)
    {
        boolean error = false;
        
        // Without a server there is nothing to check, which save treats as no error.
        if(ftpServer == null)
            return false;
               
        // Each of the four groups (name, port, folder, users) is always checked, so all failing
        // fields show their label at once. Within a group the first failing test sets the text,
        // and a group that passes hides its label again.
        if(Strings.isEmpty(ftpServer.getServerName()))
        {
            _ftpname_info.setErrorText(ResourceText.getText("errTextServerNameWrong",     this));
            _ftpname_info.setVisible(true);
            error = true;
        }
        else if(ConfigHelpers.checkServerNameExists(_ftpServer.getId(), _ftpServer.getServerName(), VariableGroupType.FTP))
        {
            // Reached when ConfigHelpers, given this server's own id, reports the name as already
            // used by an FTP server.
            _ftpname_info.setErrorText(ResourceText.getText("errTextServerNameExists",     this));
            _ftpname_info.setVisible(true);
            error = true;
        }
        else
            _ftpname_info.setVisible(false);
        
        // Port tests run in this order: not positive, already configured for an FTP server, then
        // reported busy on localhost by portUsed. For example, port 0 stops at the first test,
        // while a port that passes the first two tests but is reported busy gets the "used" text.
        if(ftpServer.getServerPort() <= 0)
        {
            _ftpport_info.setErrorText(ResourceText.getText("errTextServerPortWrong",     this));
            _ftpport_info.setVisible(true);
            error = true;
        }
        else if(ConfigHelpers.checkServerPortExists(_ftpServer.getId(), _ftpServer.getServerPort(), VariableGroupType.FTP))
        {
            _ftpport_info.setErrorText(ResourceText.getText("errTextServerPortExists",     this));
            _ftpport_info.setVisible(true);
            error = true;
        }
        else if(ConfigHelpers.portUsed("localhost", _ftpServer.getServerPort()))
        {
            _ftpport_info.setErrorText(ResourceText.getText("errTextServerPortUsed",     this));
            _ftpport_info.setVisible(true);
            error = true;
        }
        else
            _ftpport_info.setVisible(false);
        
        // Folder tests run in this order: empty, used by another FTP server (the id of this
        // server's folder variable is passed along), missing on disk, not writable.
        if(Strings.isEmpty(ftpServer.getServerFolder()))
        {
            _uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderWrong",     this));
            _uploadfolder_info.setVisible(true);
            error = true;
        }
        else if(ConfigHelpers.checkUploadFolderExists(_ftpServer.getId(), _ftpServer.getVariableByKey("folder").getId(), _ftpServer.getServerFolder(), VariableGroupType.FTP))
        {
            _uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderUsed",     this));
            _uploadfolder_info.setVisible(true);
            error = true;
        }
        else if(!ConfigHelpers.checkFileSystemFolderExists(_ftpServer.getServerFolder()))
        {
            _uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderNotExists",     this));
            _uploadfolder_info.setVisible(true);
            error = true;
        }
        else if(!ConfigHelpers.isWritable(_ftpServer.getServerFolder()))
        {
            _uploadfolder_info.setErrorText(ResourceText.getText("errTextServerFolderNotWritable",     this));
            _uploadfolder_info.setVisible(true);
            error = true;
        }
        else
            _uploadfolder_info.setVisible(false);
        
        // At least one user must be selected in the selector.
        if(_users.getSelectionList().size() == 0)
        {
            _ftpusers_info.setErrorText(ResourceText.getText("errUsersNotSelected",     this));
            _ftpusers_info.setVisible(true);
            error = true;
        }
        else
            _ftpusers_info.setVisible(false);

        // Labels are added whether shown or hidden, so earlier errors disappear from the page once
        // they are fixed.
        target.add(_ftpname_info);
        target.add(_ftpport_info);
        target.add(_uploadfolder_info);
        target.add(_ftpusers_info);

        return error;
    }
   
    
    /**
     * Save FTP-Server in DB. Variables will be stored in a table
     * variable. User-selection will be stored as relations
     * FTP_USER_TO_FTP_SERVER
     * 
     * @param target
     * @param withMessage is true on normal save-events and false on ok-events
     * @return true if saved
     */
    private boolean save(AjaxRequestTarget target, boolean withMessage)
    {
         try
        {
             // A validation failure returns false before anything is written; the labels already
             // tell the user why.
             if(checkShowError(_ftpServer, target))
                 return false;

            //Server-Variablen werden in einer separaten Tabelle gespeichert
            HashMap<String, Variable> hmVariables = _ftpServer.getVariables();
            Set<String>  keys = hmVariables.keySet(); 
            
            // das Speichern selbst
            if(_ftpServer.getId() != -1)
            {
                // Update branch: every variable gets one shared change date, the current user and
                // a fresh UUID, and is updated in place.
                Date aenderungsDatum = new Date();
                for (String key : keys) 
                {
                    Variable var = hmVariables.get(key);
                    var.setGeaendertAm(aenderungsDatum);
                    var.setGeaendertVon(_session.getCurrentUser());
                    var.setUUID(EntityUUID.createVariableUUID(var));
                    
                    StaticLocators.getVariables().updateEntity(var, true);
                }
                
                 DmsException dmsInfo = new DmsException(2000, "I", _className, "save", ResourceText.getText("dmsInfoFTPServerChanged", this, _ftpServer.getServerName()), null, _ftpServer);
                 StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
            }
            else
            {
                // Create branch: the created and changed date and user are set to the same values.
                // A variable that getEntityId already finds is updated instead of inserted.
                Date erstellungsDatum = new Date();
                int  varID;
                
                for (String key : keys) 
                {
                    
                    Variable var = hmVariables.get(key);
       
                    var.setErstelltAm(erstellungsDatum);
                    var.setGeaendertAm(var.getErstelltAm());
                    
                    var.setErstelltVon(_session.getCurrentUser());
                    var.setGeaendertVon(var.getErstelltVon());
                    var.setUUID(EntityUUID.createVariableUUID(var));
       
                    varID = StaticLocators.getVariables().getEntityId(var);
                    if(-1 == varID)
                    {
                        // The id returned for a newly added port variable becomes the server's id.
                        // A later Save on this still-open panel therefore takes the update branch.
                        varID = StaticLocators.getVariables().addEntity(var);
                        // die ID der Port-Variable dient als ID des Servers
                        if(var.getVariableName().equals("port"))
                            _ftpServer.setId(varID);
                    }
                    else
                    {
                        StaticLocators.getVariables().updateEntity(var, true);
                    }
                }
                    
                 DmsException dmsInfo = new DmsException(2000, "I", _className, "save", ResourceText.getText("dmsInfoFTPServerCreated", this, _ftpServer.getServerName()), null, _ftpServer);
                 StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
            }
            

            // Relationstabelle
            DmsDBHelpersTag.addReplaceRelations(_ftpServer, _lstUsers, RelationType.FTP_USER_TO_FTP_SERVER, _session.getCurrentUser());
            // The backup is taken only after variables and relations were written, so a later
            // cancel restores the saved state rather than the one first loaded.
            _ftpServer_Backup = (FTPServerImpl) WicketObjects.cloneObject(_ftpServer);

            // ok passes false, so on that path no success box appears and the panel closes
            // instead.
            if(withMessage)
            {
                infobox.refresh(target, ResourceText.getText("infFTPServerSaved", this), INFOBOX_STATUS.success);
                infobox.setVisible(true);
                target.add(wmcInfo);
                target.add(_lblTitel);
            }
            
            return true;
        }
        catch(Exception e)
        {
            
            // Any exception from validation or storage ends here. The message shows e.toString()
            // and save returns false, so ok keeps the panel open.
            infobox.refresh(target, ResourceText.getText("errFTPServerSaved", this) +"\n"+e.toString(), INFOBOX_STATUS.error);
            infobox.setVisible(true);
            target.add(wmcInfo);   
        }
        return false;
    }
    
    /**
     * Cancel-event for toolbars
     * 
     * @param target
     */
    private void cancel(AjaxRequestTarget target)
    {
        // View and new mode close the panel; only change mode stays open and rolls back.
        try
        {
            // Schließen, wenn im View- oder Neuanlage-Modus
            if(_toolBar.getViewState() == ToolbarState.STATE_VIEW || _toolBar.getViewState() == ToolbarState.STATE_NEW)
                closeForm(target);
            else
            {
                // The rollback clones the backup so further edits leave the snapshot untouched,
                // then rebinds the field models to the new object. Without refreshFormObjects the
                // fields would still show and edit the discarded instance.
                try
                {
                    //Change, wieder in den Viewmodus
                    _ftpServer = (FTPServerImpl) WicketObjects.cloneObject(_ftpServer_Backup);
                    refreshFormObjects();
                    
                    _toolBar.setViewState(ToolbarState.STATE_VIEW);
                    setFormComponentsEditable(false);
                       
                    target.add(_form);
                    target.add(_toolBar);
                }
                catch(Exception e2)
                {
                    // Inner failures report getMessage, while the outer handler below reports
                    // toString.
                    infobox.refresh(target, ResourceText.getText("errChangeCancel", this) + ".\n" + e2.getMessage(), INFOBOX_STATUS.error);
                    infobox.setVisible(true);
                    target.add(wmcInfo);
                }
            }           
        }
        catch(Exception e)
        {
            infobox.refresh(target,ResourceText.getText("errChangeCancel", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
            infobox.setVisible(true);
            target.add(wmcInfo);
        }
    }
    
    /**
     * Edit-event for toolbars
     * @param target
     */
    private void edit(AjaxRequestTarget target)
    {
        // Only stored servers, with an id other than -1, can enter change mode; for a new server
        // the click does nothing.
        try
        {    
            // der bearbeiten Knopf versetzt von View in Changemodus
            if(_ftpServer.getId() != -1)
            {
                // Toolbar umschalten (Edit/Save)   
                _toolBar.setViewState(ToolbarState.STATE_CHANGE);
                setFormComponentsEditable(true);
            }
        }
        catch(Exception e)
        {
            infobox.refresh(target,ResourceText.getText("errChangeEditMode", this) + "\n" + e.toString(), INFOBOX_STATUS.error);
            infobox.setVisible(true);
            target.add(wmcInfo);
        }  
    }
    
    /**
     * Ok-event for toolbars
     * @param target
     * @return true if saved
     */
    private boolean ok(AjaxRequestTarget target)  
    {
        //Wenn gespeichert werden konnte, zurück in den View-Mode
        if (save(target, false))
        {
            // Switching to view before calling cancel makes cancel take its close branch. A
            // successful OK therefore saves and returns to the origin instead of restoring the
            // backup.
            _toolBar.setViewState(ToolbarState.STATE_VIEW);
            cancel(target);
            return true;
        }
        else 
            return false;
    }
    
    /**
     * The PropertyModels read and write the current _ftpServer instance; for example, ftpport
     * edits ServerPort on it. Call this again whenever that field gets a new object.
     */
    private void refreshFormObjects()
    {   
        _ftpname.setDefaultModel(     new PropertyModel(_ftpServer, "ServerName"));
        _ftpport.setDefaultModel(     new PropertyModel(_ftpServer, "ServerPort"));
        _uploadfolder.setDefaultModel(new PropertyModel(_ftpServer, "ServerFolder"));
        _beschreibung.setDefaultModel(new PropertyModel(_ftpServer, "Description"));
        
    }
    
    /**
     * Toggles the four text inputs and, inverted, the user selector. Any exception is swallowed,
     * so the caller's mode switch carries on.
     */
    private void setFormComponentsEditable(boolean editable)
    {
        try
        {
            // Serverdaten
            _ftpname.setEnabled(editable);
            _ftpport.setEnabled(editable);
            _uploadfolder.setEnabled(editable);
            _beschreibung.setEnabled(editable);
    
            _users.setDisabled(!editable);
        }
        catch(Exception e)
        { }
    }
    
    /**
     * Informationen für den Anwender (Infobox).
     * Block kann auch zum Verbergen der Infobox genutzt werden
     */
    private void addInfobox()
    {
      // The container is added to the panel, not the form, and it is what the handlers add to the
      // Ajax target to show infobox changes.
      wmcInfo = new WebMarkupContainer("info");
      wmcInfo.setOutputMarkupId(true);
      add(wmcInfo);
      
      // A running server gets a visible warning from the start. Otherwise the box is created empty
      // and hidden until a handler fills it.
      if(_isStarted)
      {
          infobox = new InfoboxPanel("infobox", ResourceText.getText("warFTPServerStarted", this), INFOBOX_STATUS.warning); 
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
    
    /**
     * Erzeugen der Benutzerliste. Die Funktion liest alle FTP-Benutzer
     * aus der Datenbank und markiert die dem Server zugeordneten ISelectData-Objekte als selektiert
     */
    private void refreshUsersList()
    {
        // First pass: each user already in the list is reset to unselected and new users are
        // appended unselected, so repeated calls keep one entry per user id.
        try
        {
            UserFilterClass ufc = new UserFilterClass();
            ufc.setAccessType(UsersAccessType.FTP);
            
            List<User> availabelUsers = StaticLocators.getUsers().getEntities(-1, -1, " order by benutzername ", ufc);
            
            for(User us : availabelUsers)
            {
                boolean found = false;
                for(ISelectData data : _lstUsers)
                {
                    if(data.getId() == us.getId())
                    {
                        data.setSelected(false);
                        found = true;
                    }
                }
                
                if(!found)
                    _lstUsers.add(new SelectData(us.getId(), us.getBenutzerName(), false, false));
            }
            
            // An unsaved server has no relations, so every user stays unselected.
            if(_ftpServer == null || _ftpServer.getId() == -1)
                return;
            
            // Selects active relations of type FTP_USER_TO_FTP_SERVER whose idrelation2 is this
            // server's id; idrelation1 holds the user id.
            RelationFilterClass rfc = new RelationFilterClass();
            rfc.setIdrelation2(_ftpServer.getId());
            rfc.setRecordStatus(RecordStatusType.ACTIVE);
            rfc.setRelationStatus(RelationStatusType.ACTIVE);
            rfc.setRelationType(RelationType.FTP_USER_TO_FTP_SERVER);
          
            List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
            
            if(entities == null || entities.size() <= 0)
                return;
            
            // Example: users 3, 5 and 7 with relations whose idrelation1 is 5 and 7 leave 5 and 7
            // selected and 3 unselected. A relation to a user without FTP access matches no list
            // entry.
            for(Relation entity : entities)
            {
                for(ISelectData data : _lstUsers)
                {
                    if(data.getId() ==  entity.getIdrelation1())
                        data.setSelected(true);
                }
            }
        }
        catch(Exception e)
        {
            // Failures are only reported as an error message through the message handler; the list
            // keeps whatever the first pass built.
            DmsException dmsInfo = new DmsException(1000, "E", _className, "refreshUsersList", null, e, _ftpServer);
            StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
        }
    }



}
