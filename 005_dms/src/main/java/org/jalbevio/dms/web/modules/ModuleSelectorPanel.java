/*
 * Wraps a multiple-choice Select2 box over a list of ISelectData items and keeps each item's
 * selected flag in step with the browser's choice. Every change event carries the chosen entries
 * as JSON, and OnChange turns them into ids and marks exactly the items whose ids are chosen.
 * Callers read back either the whole list or just the selected items.
 */
package org.jalbevio.dms.web.modules;

import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.json.JSONArray;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.select2.Select2;

public class ModuleSelectorPanel extends Panel {
	private static final long serialVersionUID = 1L;
	private static final String _className = "ModuleSelectorPanel";
	
	
	private Form<?> _form;
	private Select2 _moduleSelector;
	/**
	 * Empty unless the constructor receives a list; a given list is kept by reference, so the
	 * caller sees the selection flags change on its own objects.
	 */
	private List<ISelectData> lstData = new LinkedList<ISelectData>();
	
	public void setDisabled(boolean disabled) {
		_moduleSelector.getSettings().setDisabled(disabled);
	}
	
	public ModuleSelectorPanel (String id) {
		this(id, null);
	}
	
	
	public ModuleSelectorPanel(String id, List<ISelectData> lstData) {
		super(id);
		
		if (lstData!=null) {
			this.lstData=lstData;
		}
		
		_form = new Form<Void> ("form") {
		private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit() {
				super.onSubmit();
			}
		};
		_form.setOutputMarkupId(true);
		add (_form);

		_moduleSelector = new Select2 ("moduleselector") {
			private static final long serialVersionUID = 1L;

			@Override
		    protected void OnChange (AjaxRequestTarget target, String event, String value) {
		        super.OnChange(target, event, value);
		        try {
			        List<ISelectData> data = ModuleSelectorPanel.this.lstData;
			        List<Integer> selectedIds = new LinkedList<Integer>();
			        // Example: the value [{"id":"3"},{"id":"7"}] over items with ids 3, 5 and 7
			        // yields ids 3 and 7, so items 3 and 7 become selected and 5 is cleared. Each
			        // id must be a string holding an integer; otherwise the exception is caught
			        // and logged.
			        JSONArray savedContent = new JSONArray(value);
			        if ((savedContent!=null) && savedContent.length()>0) {
			        	for (int i=0;i<savedContent.length();i++) {
			        		Object obj = savedContent.getJSONObject(i).get("id");
			        		selectedIds.add(Integer.valueOf((String)obj));
			        	}
			        }
			        
			        for (int i=0;i<data.size();i++) {
			        	if (!selectedIds.contains(data.get(i).getId())) {
							data.get(i).setSelected(false);
			        	} else {
							data.get(i).setSelected(true);
			        	}
			        	
			        }

		        } catch (Exception e) {
					// Errors are logged with code 1000 and type "E" through the message handler of
					// the current session.
					DmsException dmsException = new DmsException(1000, "E", _className, "OnChange", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
				}
		    }
		};
		_moduleSelector.setOutputMarkupId(true);
		_moduleSelector.getSettings().setMultiple(true);
		_moduleSelector.getSettings().setData(this.lstData);
		_form.add(_moduleSelector);
	}
	
	public List<ISelectData> getList() {
		return this.lstData;
	}
	
	public List<ISelectData> getSelectionList () {
		List<ISelectData> lstRC = new LinkedList<ISelectData>();
		
        for (int i=0; i<lstData.size(); i++) {
        	if (lstData.get(i).getSelected()) {
        		lstRC.add(lstData.get(i));
        	}
        }		

		return lstRC;
	}
	
	/**
	 * With false the live list itself is returned; with true, a new list of the selected items,
	 * the same result as getSelectionList.
	 */
	public List<ISelectData> getDataSelection (boolean onlySelected) {
		if (!onlySelected) {
			return lstData;
		} else {
			List<ISelectData> rc = new LinkedList<ISelectData>();
			
			for (ISelectData entity : lstData) {
				if (entity.getSelected()) {
					rc.add(entity);
				}
			}
			
			return rc;
		}
	}
}
