/*
 * Panel wrapping a multi-select Select2 over a list of ISelectData items, either the list passed
 * in or an empty one. That list is also handed to the selector as its data. On each change the
 * selector reports the chosen entries as a JSON array. The panel parses their ids and sets every
 * item's selected flag to match, so getSelectionList and getDataSelection(true) return the current
 * choice.
 */
package org.jalbevio.dms.web.usergroups;

import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.json.JSONArray;
import org.apache.wicket.ajax.json.JSONObject;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.select2.Select2;

/**
 * Auswahl-Liste (Select2) eines Benutzergruppen-Panels (UserGroupSelectorPanel)
 * 
 */
public class UserGroupSelectorPanel extends Panel
{
	private static final String _className = "UserGroupSelectorPanel";
	private static final long serialVersionUID = 1L;
	private Form<?> _form;
	private Select2 _userGroupSelector;
	/**
	 * The same list object the caller passed in, also given to the selector's settings; selection
	 * state lives only in the items' selected flags.
	 */
	private List<ISelectData> lstData = new LinkedList<>();
	
	public void setDisabled(boolean disabled)
	{
		_userGroupSelector.getSettings().setDisabled(disabled);
	}


	/**
	 * Constructor, 
	 * @param id
	 */
	public UserGroupSelectorPanel(String id)
	{
		// A null list keeps the empty default list.
		this(id, null);
	}
	
	/**
	 * Constructor, 
	 * @param id
	 * @param lstData
	 */
	public UserGroupSelectorPanel(String id, List<ISelectData> lstData)
	{
		super(id);
		if (lstData != null)
			this.lstData = lstData;

		_form = new Form<Void>("form")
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

		_userGroupSelector = new Select2("usergroupsselector")
		{
			private static final long serialVersionUID = 1L;	
			@Override
			protected void OnChange(AjaxRequestTarget target, String event, String value) 
			{
				super.OnChange(target, event, value);
				try
				{		
					List<Integer>selectedIds = new LinkedList<>();

					// value must be a JSON array of objects whose "id" is a string; for example,
					// [{"id":"3"},{"id":"7"}] yields ids 3 and 7. A non-string id makes the cast
					// throw, and the change is then only logged.
					JSONArray savedContent = new JSONArray(value);
					if (savedContent!=null && savedContent.length()>0)
					{
						JSONObject obj;
						for (int i=0;i<savedContent.length();i++)
						{
							obj = savedContent.getJSONObject(i);
							String userGroupId = (String)obj.get("id");
							selectedIds.add(Integer.valueOf(userGroupId));
						}
					}
					
					List<ISelectData> data = UserGroupSelectorPanel.this.lstData;
					// Every item is updated, not only the newly chosen ones, so items removed from
					// the selection get their flag cleared.
					for (int i=0;i<data.size();i++)
					{
						if (!selectedIds.contains(data.get(i).getId()))
							data.get(i).setSelected(false);
						else
							data.get(i).setSelected(true);
					}
				}
				catch(Exception e)
				{
					// Parsing finishes before the flag loop starts, so a parse failure leaves all
					// flags unchanged.
					DmsException dmsException = new DmsException(1000,
			                                                     "E",
			                                                     _className, 
			                                                     "OnChange",
			                                                     null, 
			                                                     e);
					StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
				}
			}
		};
		_userGroupSelector.setOutputMarkupId(true);
		_userGroupSelector.getSettings().setMultiple(true);
		_userGroupSelector.getSettings().setData(this.lstData);
		_form.add(_userGroupSelector);	
	}
	
	/**
	 * Komplette Liste
	 * @return
	 */
	public List<ISelectData> getList(){
		// Returns the live list, so callers see and affect the same items the selector uses.
		return lstData;
	}

	/**
	 * Nur angewaehlte Benutzergruppe
	 * @return
	 */
	public List<ISelectData> getSelectionList()
	{
		// Builds a new list on each call, keeping the original order.
		List<ISelectData> lstRC = new LinkedList<>();
		for (int i=0;i<lstData.size();i++){
			if (lstData.get(i).getSelected())
				lstRC.add(lstData.get(i));
		}
		return lstRC;
	}
	
	/**
	 * Daten zurueckgeben
	 * @param onlySelected ? Nur angewaehlte Elemente :  alle
	 * @return
	 */
	public List<ISelectData> getDataSelection(boolean onlySelected)
	{
		// With false it returns the live list, like getList; with true it gives the same result as
		// getSelectionList.
		if (!onlySelected)
		{
			return lstData;
		}
		else
		{
			List<ISelectData> rc = new LinkedList<>();
			
			for (ISelectData entity : lstData) 
			{
				if (entity.getSelected())
					rc.add(entity);
			}
			return rc;
		}
	}

}
