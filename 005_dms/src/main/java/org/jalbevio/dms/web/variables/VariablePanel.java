/*
 * Edits one stored variable in a form driven by a toolbar with view, new and change states. The
 * constructor loads the variable, or starts a blank one for id -1, into a VariableModel, builds
 * the fields, drop-downs, toolbar and infobox, and then binds the fields to the model. Toolbar
 * clicks go through processEvent to edit, save, ok or cancel. Saving validates the required
 * fields, stamps tenant, UUID and audit data, and adds or updates through the variables locator,
 * replacing the model and rebinding the fields. Closing returns to the origin, which may be a
 * panel to swap back in or a page reference to navigate to.
 */
package org.jalbevio.dms.web.variables;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.Arrays;
import java.util.Date;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.IChoiceRenderer;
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
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.entity.Variables.VariableType;
import org.jalbevio.dms.models.VariableModel;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class VariablePanel extends Panel
{	
	private static final String _className = "VariablePanel";
	private static final long serialVersionUID = 1L;
	private static final String toolbarCSS = "dataformToolbar";

	private TextField < String > 	_variablename;
	private TextField < String > 	_variablegroup;
	private TextField < String > 	_variablevalue;
	private TextArea < String > 	_beschreibung;
	private DropDownChoice<VariableType> _variabletype;
	private DropDownChoice<VariableGroupType> _variablegrouptype;
	
	private Label _lblTitel;
	
	private ErrorLabel _variablename_info;
	private ErrorLabel _variablegroup_info;
	private ErrorLabel _variablevalue_info;
	
	private ErrorLabel _variabletype_info;
	private ErrorLabel _variablegrouptype_info;
	
	private Form < ? > _form;
	
    private Toolbar _toolBar;
    
    private ToolbarButton _btEdit;
    private ToolbarButton _btCancel;
    private ToolbarButton _btSave;
    private ToolbarButton _btOK;
    /**
     * Where closeForm returns to: a Panel is swapped back in place of this one, a PageReference is
     * navigated to, and a Page leaves the panel open.
     */
    private Object _origin;
    
    private PanelTitel _panelTitel = new PanelTitel();
    /**
     * Holds -1 while the variable is new and the stored id after the first save; cancel reloads
     * the variable from it.
     */
    private int _variableId;
    
    /**
     * Replaced on reloads and saves; every replacement must be followed by refreshFormObjects so
     * the fields point at the new model.
     */
    private VariableModel _variableModel; 
    
	/**
	 * Ajax-updatable wrapper, so the infobox, hidden at the start, can be shown by re-rendering
	 * this container.
	 */
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	
	/**
	 * Captured once at construction; supplies the tenant id, the current user and the message
	 * target for saves.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();	
	
	public VariablePanel(String id, int variableId, Object origin) 
	{
		super(id);
		
		//-1 -> neue Variable => Create
        _origin = origin;
		_variableId = variableId;
		
        // -1 marks a new variable, so an empty Variable is wrapped instead of loading one by id.
        if (-1 == _variableId)        
            _variableModel = new VariableModel(new Variable());
        else
        	_variableModel = new VariableModel(_variableId);
        
		_form = new Form("dataform");		
		_form.setOutputMarkupId(true);		
		add(_form);

		// The components must exist before refreshFormObjects binds their models and before
		// setFormComponentsEditable toggles them.
		addTextFields();	 		
		addCheckBoxen();
		addDropDownBoxen();
		addAdditionalControls();
        addToolBar();
        addInfobox();
        
		refreshFormObjects();
		// Starts read-only in view state; the new-variable branch below overrides both.
		setFormComponentsEditable(false);		
		
		setOutputMarkupId(true);
		
		if (-1 == _variableId)
		{
			_panelTitel.setTitel(ResourceText.getText("titNewVariable", this));			
			
			// A new variable opens directly in new state with editable fields, so Save, OK and
			// Cancel show but Edit does not.
			_toolBar.setViewState(ToolbarState.STATE_NEW);
			setFormComponentsEditable(true);			
		}		
		else
			_panelTitel.setTitel(ResourceText.getText("titEditVariable", this));
	}	

	private void addTextFields() 
	{
		_variablegroup = new TextField < String > ("variablegroup");
		_variablegroup.setOutputMarkupId(true);
		_form.add(_variablegroup);
		
		_variablegroup_info = new ErrorLabel("variablegroup_info");
		_variablegroup_info.setOutputMarkupId(true);
		_form.add(_variablegroup_info);

		_variablename = new TextField < String > ("variablename");
		_variablename.setOutputMarkupId(true);
		_form.add(_variablename);
		
		_variablename_info = new ErrorLabel("variablename_info");
		_variablename_info.setOutputMarkupId(true);
		_form.add(_variablename_info);
		
		_variablevalue = new TextField < String > ("variablevalue");
		_variablevalue.setOutputMarkupId(true);
		_form.add(_variablevalue);
		
		_variablevalue_info = new ErrorLabel("variablevalue_info");
		_variablevalue_info.setOutputMarkupId(true);
		_form.add(_variablevalue_info);

		_beschreibung = new TextArea < String >("beschreibung");
		_beschreibung.setOutputMarkupId(true);
		_form.add(_beschreibung);
	}
	
	private void addCheckBoxen()
	{
	    
	}	
	
	private void addDropDownBoxen()
	{
		// The options are all enum constants; each rendered option id is the constant's code as
		// text, and its label is the description.
		_variabletype = new DropDownChoice <VariableType > ("variabletype", Arrays.asList(VariableType.values()), new IChoiceRenderer<VariableType>()
		{
            private static final long serialVersionUID = 1L;

            public Object getDisplayValue(VariableType type)
			{
		   	     return type.getDescription();
			}

		    public String getIdValue(VariableType type, int index)
		    {
		    	 return ""+type.getCode();
		    }			 			        
		});
		// The Ajax change behaviour pushes the chosen value into the model at once and re-renders
		// the drop-down.
		_variabletype.add(new AjaxFormComponentUpdatingBehavior("onchange")
		{
            private static final long serialVersionUID = 1L;
			
            @Override
            protected void onUpdate(AjaxRequestTarget target)
            {               
               target.add(_variabletype);          	    
            }
         });
		_variabletype.setOutputMarkupId(true);
		_form.add(_variabletype);
						
		_variabletype_info = new ErrorLabel("variabletype_info");
		_variabletype_info.setOutputMarkupId(true);
		_form.add(_variabletype_info);
		
		_variablegrouptype = new DropDownChoice <VariableGroupType > ("variablegrouptype", Arrays.asList(VariableGroupType.values()), new IChoiceRenderer<VariableGroupType>()
		{
         private static final long serialVersionUID = 1L;

         public Object getDisplayValue(VariableGroupType type)
			{
	   	     return type.getDescription();
			}

	    public String getIdValue(VariableGroupType type, int index)
	    {
	    	 return ""+type.getCode();
	    }			 			        
		});
		 
		// Same Ajax update as the type drop-down, for the group type.
		_variablegrouptype.add(new AjaxFormComponentUpdatingBehavior("onchange")
		{
            private static final long serialVersionUID = 1L;
			
            @Override
            protected void onUpdate(AjaxRequestTarget target)
            {               
               target.add(_variablegrouptype);          	    
            }
         });
		_variablegrouptype.setOutputMarkupId(true);
		_form.add(_variablegrouptype);
		
		_variablegrouptype_info = new ErrorLabel("variablegrouptype_info");
		_variablegrouptype_info.setOutputMarkupId(true);
		_form.add(_variablegrouptype_info);
	}	

	private void addAdditionalControls()
	{
        // Reads the panel title's "Titel" property on each render, so later setTitel calls show
        // once the label is re-rendered.
        _lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));        
        _lblTitel.setOutputMarkupId(true);        
        add(_lblTitel);
	}	

	private void closeForm(AjaxRequestTarget target)
	{
		 if (_origin instanceof Panel)
		 {			 
		     // Swaps the origin panel into this panel's place and re-renders their common parent
		     // so the swap reaches the browser.
		     target.add(replaceWith((Panel)_origin).getParent());	 	    	 
		 }
		 else
     	 {
	  	     // A Page origin leaves the panel where it is.
	  	     if (_origin instanceof Page)
	  	     {		  	    	 
	  	     } 
	  	     else
	  	     {
		         if (_origin instanceof PageReference)
		         {
		  	    	 PageReference pg = (PageReference) _origin;		         
		  	    	 // Navigates to the page held by the reference; VariablesPage passes its
		  	    	 // referring page this way.
		  	    	 setResponsePage(pg.getPage());
		         }
	  	     }
     	 }		 		
	}
	
	private void addToolBar() 
	{
		_toolBar = new Toolbar("toolbar")
		{			
            private static final long serialVersionUID = 1L;

			@Override
            protected void OnButtonClick(String event,AjaxRequestTarget target)
            {
                processEvent(event, target);	
            }
		};
		
		// Each button's state mask lists the toolbar states in which it is shown; Edit appears
		// only in view state.
		_btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT)
                .setToolbarState(ToolbarState.STATE_VIEW)
                .setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit",this));
		_toolBar.add(_btEdit);
		
		// Cancel is present in all three states; what it does depends on the state, as handled in
		// cancel.
		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL)
                .setToolbarState(ToolbarState.STATE_VIEW| ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE)
                .setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel",this));
		_toolBar.add(_btCancel);
		
		// OK and Save appear only while the variable is new or being changed.
		_btOK = new ToolbarButton(_form).setButtonType(ToolbarButtonType.OK)
                .setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
                .setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk",this));
		_toolBar.add(_btOK);
		
		_btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE)
                .setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT)
                .setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave",this));
		_toolBar.add(_btSave);		
		
		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_form.add(_toolBar);
	}		
		
	private void processEvent(String event, AjaxRequestTarget target)
	{
	    // Event names are matched exactly; an unknown name changes nothing but still causes a
	    // re-render.
	    if (event.equals("Save"))
	    	save(target, true);
	    else 
	    if (event.equals("Ok"))
	    {	  
	    	ok(target);	    
	    }	    
	    else
	    if (event.equals("Cancel"))
	    {
	    	cancel(target);
	    }
	    else
	    if (event.equals("Edit"))
	    	edit(target);

	    // The form and toolbar are always re-rendered, so state changes and error labels reach the
	    // browser.
	    target.add(_form);	   
	    target.add(_toolBar);
	}

	private void cancel(AjaxRequestTarget target)
	{
	    try
	    {
		    // In view or new state Cancel leaves the panel; only in change state does it discard
		    // the edits and stay.
		    if ((_toolBar.getViewState() == ToolbarState.STATE_VIEW) || (_toolBar.getViewState() == ToolbarState.STATE_NEW))
					closeForm(target);
		    else
		    {
			    try
			    {
			        // Discards unsaved edits by reloading the variable by id and rebinding the
			        // fields to the fresh model.
			        _variableModel = new VariableModel(_variableId);
					refreshFormObjects();
					
					_toolBar.setViewState(ToolbarState.STATE_VIEW);
					setFormComponentsEditable(false);
					
					target.add(_form);
					target.add(_toolBar);
			    }
			    catch (Exception ex)
			    {
					// The error text is the resource message followed by the exception message,
					// shown in the infobox.
					String errTxt = ResourceText.getText("errChangeCancel",this);				
					errTxt += ".\n" + ex.getMessage();
					infobox.refresh(target, errTxt, InfoboxPanel.INFOBOX_STATUS.error);
					
					infobox.setVisible(true);
					target.add(wmcInfo);
			    }
		    }
	    }
	    catch (Exception e)
	    {
			String errTxt = ResourceText.getText("errChangeCancel",this);				
			errTxt += ".\n" + e.getMessage();
			infobox.refresh(target, errTxt, InfoboxPanel.INFOBOX_STATUS.error);
			
			infobox.setVisible(true);
			target.add(wmcInfo);
	    }
	}
	
	private void edit(AjaxRequestTarget target)
	{
	    try
	    {
	        // A variable that has never been saved keeps id -1, so Edit leaves its state
	        // unchanged.
	        if (_variableModel.getObject().getId() != -1)
	        {        		
	            _toolBar.setViewState(ToolbarState.STATE_CHANGE);
	            setFormComponentsEditable(true);
	        }
	    }
	    catch (Exception e)
 		{
			String errTxt = ResourceText.getText("errChangeEditMode",this);				
			errTxt += ".\n" + e.getMessage();
			infobox.refresh(target, errTxt, InfoboxPanel.INFOBOX_STATUS.error);
			
			infobox.setVisible(true);		
			target.add(wmcInfo);
 		}
	}
	
	private boolean ok(AjaxRequestTarget target)
	{
		// Saves without the success message. On success the state is forced to view, so the
		// following cancel closes the panel instead of reloading; on failure the panel stays open
		// with its error labels.
		if (save(target, false))
    	{
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			cancel(target);
			return true;
    	}
		else
		    return false;
	}		

	/**
	 * 
	 * @param variable
	 * @param target
	 * @return true, when an error occured
	 */
	private boolean checkShowError(Variable variable, AjaxRequestTarget target)
	{
		boolean error = false;
		
		// A null variable reports no error.
		if (variable == null)
			return false;
		
		// Each check either shows or hides its own label, so all failing fields are flagged in one
		// pass and fixed fields lose their label; an empty name and value, for example, show two
		// labels and return true.
		if (Strings.isEmpty(variable.getVariableGroup()))
		{
			_variablegroup_info.setErrorText(ResourceText.getText("errTxtVariableGroupEmpty",this));			
			_variablegroup_info.setVisible(true);
			
			error = true;
		}
		else
			_variablegroup_info.setVisible(false);
		
		if (Strings.isEmpty(variable.getVariableName()))
		{
			_variablename_info.setErrorText(ResourceText.getText("errTxtVariableNameEmpty",this));			
			_variablename_info.setVisible(true);
			
			error = true;
		}
		else
			_variablename_info.setVisible(false);		

		if (Strings.isEmpty(variable.getVariableValue()))
		{
			_variablevalue_info.setErrorText(ResourceText.getText("errTxtVariableValueEmpty",this));			
			_variablevalue_info.setVisible(true);
			
			error = true;
		}
		else
			_variablevalue_info.setVisible(false);		

		// Type and group type are only checked for null, not for a particular value.
		if ((variable.getVariableType() == null))
            {
          	_variabletype_info.setErrorText(ResourceText.getText("errTxtVariableTypeEmpty",this));			
          	_variabletype_info.setVisible(true);
          			
          	error = true;
            }
        else
          	_variabletype_info.setVisible(false);
        	
		if ((variable.getVariableGroupType() == null))
        {
      	_variablegrouptype_info.setErrorText(ResourceText.getText("errTxtVariableSelectEmpty",this));			
      	_variablegrouptype_info.setVisible(true);
      			
      	error = true;
        }
        else
      	    _variablegrouptype_info.setVisible(false);
        
		return error;
	}
	
    private boolean save(AjaxRequestTarget target, boolean withMessage)
    {
        try
        {    	    
        	Variable variable = _variableModel.getObject();

			// A validation failure returns false before anything is stamped or stored; the labels
			// appear when processEvent re-renders the form.
			if (checkShowError(variable, target))
			    return false;	
			   
            if (variable.getVariableType() == null)
           	    variable.setVariableType(VariableType.STRING);
            
            // Tenant, UUID and change stamp are set on every save, new or not; the UUID is
            // computed after the tenant id is set on the variable.
            variable.setIdTenant(_session.getCurrentTenantId());
        	
            variable.setUUID(EntityUUID.createVariableUUID(variable));
        	variable.setGeaendertAm(new Date());
        	variable.setGeaendertVon(_session.getCurrentUser());
        	
            // Only a new variable also gets a creation date and user, copied from the change stamp
            // so both match.
            if (variable.getId() == -1)
            {
                variable.setErstelltAm(variable.getGeaendertAm());
                variable.setErstelltVon(variable.getGeaendertVon());
            }            
            
            saveVariable(variable);
    		
			// After its first save a new variable moves to change state, so a later Cancel reloads
			// it instead of closing.
			if (_toolBar.getViewState() == ToolbarState.STATE_NEW)
			    _toolBar.setViewState(ToolbarState.STATE_CHANGE);
			
			// saveVariable may have replaced the model, so the fields are rebound to it.
			refreshFormObjects();
			
			if (withMessage)
			{
				infobox.refresh(target, ResourceText.getText("infVariableSaved",this), InfoboxPanel.INFOBOX_STATUS.success);			
				infobox.setVisible(true);		
				
				target.add(wmcInfo);
				// The title label is re-rendered because saving a new variable switches the title
				// to the edit title.
				target.add(_lblTitel);
			}
			
			return true;
    }
    catch (Exception e)
    {
    	// Any exception, including the duplicate check in saveVariable, is shown in the infobox
    	// and reported as false.
    	infobox.refresh(target, ResourceText.getText("errVariableSaved",this) + "\n" + e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
		infobox.setVisible(true);
		
		target.add(wmcInfo);
		
		return false;
    }
}   
    
    private void saveVariable(Variable variable) throws Exception
    {
    	if (variable.getId() == -1)
     	{   	    
    	    // Looks up a stored entity matching this variable; any id other than -1 means it
    	    // already exists, and the exception aborts the save.
    	    _variableId = StaticLocators.getVariables().getEntityId(variable);
     		
     		if (_variableId != -1)
     			throw new Exception(ResourceText.getText("errVariableExists",this));
     		else
     		{		
         	    // The title turns to the edit title once a new variable is being stored.
         	    _panelTitel.setTitel(ResourceText.getText("titEditVariable",this));
			    
     			StaticLocators.getVariables().addEntity(variable);
     			
     			// Info message with code 2000 and severity "I", naming the variable as name/group.
     			DmsException dmsInfo = new DmsException(2000, "I", _className, "saveVariable", ResourceText.getText("dmsInfoVariableCreated",this,
     					                                                                                       (variable.getVariableName() + "/" + variable.getVariableGroup())));
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);		

				// Reads the id from the variable after addEntity and reloads the model by it, so
				// later cancels reload the stored variable.
				_variableId = variable.getId();       		        		
        		_variableModel = new VariableModel(_variableId);        		
            }
     	}
    	else
    	{
			Variable variableTemp = StaticLocators.getVariables().getEntityById(variable.getId());   
	 		
			// Compares against the stored copy and writes only when something differs; an
			// unchanged save skips the update and the message but still returns normally.
			if (variableTemp.isDifferent(variable))
			{
				StaticLocators.getVariables().updateEntity(variable, true);	
				
				DmsException dmsInfo = new DmsException(2000, "I", _className, "saveVariable", ResourceText.getText("dmsInfoVariableChanged",this,
						                                                                                               (variable.getVariableName() + "/" + variable.getVariableGroup())));
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);		
					
				// Reloads by id so the model holds the stored state.
				_variableModel = new VariableModel(_variableId);   
			}
    	}           	
    }
   
   private void refreshFormObjects()
   {
       // The property expressions resolve against the VariableModel, so the fields read and write
       // its current object; calling this again re-targets them after the model is replaced.
       _variablename.setDefaultModel(new PropertyModel(_variableModel, "VariableName"));
       _variablevalue.setDefaultModel(new PropertyModel(_variableModel, "VariableValue"));
       _variablegroup.setDefaultModel(new PropertyModel(_variableModel, "VariableGroup"));
       _beschreibung.setDefaultModel(new PropertyModel(_variableModel, "Beschreibung")); 
       
       _variablegrouptype.setDefaultModel(new PropertyModel(_variableModel, "VariableGroupType")); 
       _variabletype.setDefaultModel(new PropertyModel(_variableModel, "VariableType")); 
   }
   
   private void setFormComponentsEditable(boolean editable)
   {
	   // Enables or disables all six inputs together; disabled components take no input on submit.
	   _variablename.setEnabled(editable);
	   _variablegroup.setEnabled(editable);       
       _beschreibung.setEnabled(editable);
       
       _variablevalue.setEnabled(editable);
       
       _variablegrouptype.setEnabled(editable);
       _variabletype.setEnabled(editable);
   }
   
   private void addInfobox()
   {
       wmcInfo = new WebMarkupContainer("info");
       wmcInfo.setOutputMarkupId(true);
       add(wmcInfo);
       
       infobox = new InfoboxPanel("infobox");
       // Hidden until a save or error message makes it visible.
       infobox.setVisible(false);
       infobox.setOutputMarkupId(true);
       wmcInfo.add(infobox);       
   }  
}
