/*
 * Shows a multi-select Select2 inside a form and keeps a boolean selected flag on each ISelectData
 * item in step with what the user picks. Each browser change arrives in OnChange as a JSON array
 * of picked entries, and the ids found there decide which items are flagged. A parsing failure is
 * passed to the message handler instead of being thrown. When a list is passed to the constructor,
 * the field holds that same list, so getSelectionList and getDataSelection read the flags OnChange
 * sets.
 */
package org.jalbevio.dms.web.users;

import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.json.JSONArray;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.select2.Select2;

public class UserSelectorPanel extends Panel 
{
	private static final String _className = "UserSelectorPanel";
	private static final long serialVersionUID = 1L;

	private Form < ? > _form;
	private Select2 _usersSelector;
	
    /**
     * Default empty list, kept when the one-argument constructor passes null.
     */
    private List < ISelectData > lstData = new LinkedList < ISelectData > ();
    
    /**
     * Only changes the Select2 setting; the selector exists once the constructor has run.
     */
    public void setDisabled(boolean disabled)
    {
        _usersSelector.getSettings().setDisabled(disabled);
    }
    
    public UserSelectorPanel(String id) 
    {
    	this(id, null);
    }
    
 	/**
 	 * The lstData parameter shadows the field inside this constructor, including inside the
 	 * anonymous Select2 below.
 	 */
 	public UserSelectorPanel(String id, List<ISelectData> lstData)
 	{
 		super(id);
 		
 		if (lstData != null)
            this.lstData = lstData;
        
        _form = new Form < Void > ("form")
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onSubmit() 
            {
                super.onSubmit();
            }
        };        
        _form.setOutputMarkupId(true);
        add(_form);
        
        _usersSelector = new Select2("usersselector")
        {
            private static final long serialVersionUID = 1L;

	        @Override
	        protected void OnChange(AjaxRequestTarget target, String event, String value)
	        {
	            super.OnChange(target, event, value);

	            try
	            {	     
	            	String obj;
	            	List<Integer> selectedIds = new LinkedList < Integer > ();
	            	// Expects an array of objects whose "id" is a numeric string, for example
	            	// [{"id":"3"},{"id":"7"}], which yields the ids 3 and 7.
	            	JSONArray  savedContent = new JSONArray(value);
	            	
		            if (savedContent != null && savedContent.length() > 0)
		                for (int i=0;i<savedContent.length();i++)
		                {
		               	 	// The cast throws if "id" is not a String, and valueOf throws on
		               	 	// non-numeric text; both end in the catch below.
		               	 	obj = (String) savedContent.getJSONObject(i).get("id");
		               	 	selectedIds.add(Integer.valueOf(obj));
		                }
		            
		            // Every item is rewritten, so with ids 3 and 7 only those two end up selected
		            // and all others are cleared; an empty array clears every flag.
		            for (int i=0;i<lstData.size();i++)
		            {
		                if (!selectedIds.contains(lstData.get(i).getId()))
		            	    lstData.get(i).setSelected(false);
		                else
		                    lstData.get(i).setSelected(true);
		            }
	            }
	            catch (Exception e)
	            {
		        	// Code 1000 with severity "E"; the error goes to the session's message handler
		        	// and the change handler returns normally.
		        	DmsException dmsException = new DmsException(1000, "E", _className, "OnChange", null, e);
		    		StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
	            }
	        }
        };        
        _usersSelector.setOutputMarkupId(true);
        // Multiple mode is what makes the changed value arrive as an array.
        _usersSelector.getSettings().setMultiple(true);
        _usersSelector.getSettings().setData(lstData);
        _form.add(_usersSelector);          
 	}
 	
	 /**
     * @return the lstData
     */
    public List < ISelectData > getList() 
    {
        // Returns the list itself, not a copy, so changes made through it affect the selector's
        // items.
        return lstData;
    }
 	
    /**
     * Builds a new list of the flagged items in list order; gives the same result as
     * getDataSelection(true).
     */
    public List<ISelectData> getSelectionList()
    {
        List<ISelectData> lstRC = new LinkedList <ISelectData> ();
        
        for (int i=0;i<lstData.size();i++)
        {
            if (lstData.get(i).getSelected())
                lstRC.add(lstData.get(i));
        }
        
        return lstRC;
    }
    
    public List<ISelectData> getDataSelection(boolean onlySelected)
    {
        // With false the live list is returned as it is, unselected items included.
        if (!onlySelected)
            return lstData;
        
        List<ISelectData> rc = new LinkedList<ISelectData>();
        
        for (ISelectData entity : lstData)        
            if (entity.getSelected())
                rc.add(entity);
            
        return rc;
    }  
}
