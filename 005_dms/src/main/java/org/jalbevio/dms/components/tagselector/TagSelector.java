/*
 * Wraps a multiple-choice select widget over all tags and keeps a selected flag on each entry in
 * step with what the user picks. The entry list is loaded when the panel is created and shared
 * with the widget settings. Refreshes and filters clear and refill it in place and pass the new
 * data to the widget. Changes in the browser arrive as a JSON array, update the flags, and then
 * reach subclasses through the no-argument OnChange hook.
 */
package org.jalbevio.dms.components.tagselector;

import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.json.JSONArray;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.select2.Select2;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Tags.TagException;
import org.jalbevio.dms.entity.Tags.TagFilterClass;

public class TagSelector extends Panel	{
	private static final long serialVersionUID = 1L;
	private Select2 _select;
	/**
	 * Filled before the constructor body runs, so the widget settings below receive the loaded
	 * tags.
	 */
	private List<ISelectData> _lstData = getTags(null);

	public TagSelector(String id) {
		super(id);
		
		_select = new Select2("tagpanel") {
			private static final long serialVersionUID = 1L;
			protected void OnChange(AjaxRequestTarget target,String event,String value){
				List<Integer> selectedIds = new LinkedList<Integer>();
	       	    try{
	       	    	// The value is a JSON array of objects with string ids; for example,
	       	    	// [{"id":"3"},{"id":"7"}] marks entries 3 and 7 as selected and every other
	       	    	// entry as unselected.
	       	    	JSONArray savedContent = new JSONArray(value);
	       	    	if (savedContent!=null && savedContent.length() > 0 ) {
	       	    		for(int i = 0; i < savedContent.length(); i++) {
	       	    			String obj = (String) savedContent.getJSONObject(i).get("id");
	       	    			selectedIds.add(Integer.valueOf(obj));	       	    			
	       	    		}
	       	    	}
       	    		for(int i=0;i < _lstData.size();i++){
       	    			if (selectedIds.contains(_lstData.get(i).getId())==false ){
       	    				_lstData.get(i).setSelected(false);
       	    			}else{
       	    				_lstData.get(i).setSelected(true);
       	    			}
       	    		}			       	   	    

	       	    }catch(Exception e){
					// A parse failure is reported and the flags stay as they were, but the
					// subclass hook below still runs.
					DmsException dmsException = new DmsException(1000,"E",this.getClass().getSimpleName(),"OnChange",null,e);			
					StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
				}
	       	    
	       	    TagSelector.this.OnChange(target);
			}
		};

		_select.setOutputMarkupId(true);
		
		_select.getSettings().setCloseOnSelect(true);
		_select.getSettings().setSelectOnClose(false);
		_select.getSettings().setWidth("100%");
		_select.getSettings().setMultiple(true);	
		_select.getSettings().setData(_lstData);
		_select.getSettings().setPlaceholder("");
		
		StringBuilder sbTemplateResult = new StringBuilder();
		// Client-side template for each result: it wraps the text in a span with class tag and
		// applies the precomputed style when there is one. The text is set with text(), not
		// inserted as HTML.
		sbTemplateResult.append("function(tag){");
		sbTemplateResult.append("var style = tag[\"style\"];");
		sbTemplateResult.append("var $tag = $('<span class=\"tag\"></span>');");
		sbTemplateResult.append("if (style) { $tag.attr('style', style); }");
		sbTemplateResult.append("$tag.text(String(tag.text));");
		sbTemplateResult.append("return $tag;");
		sbTemplateResult.append("}");		
		_select.getSettings().setTemplateResult(sbTemplateResult.toString());
		
		add(_select);
	}

	protected void OnChange(AjaxRequestTarget target){}
	
	public boolean isDisabled() {
		return _select.isDisabled();
	}

	public void setDisabled(boolean disabled) {
		_select.setDisabled(disabled);
		// Keeps the panel's enabled state the inverse of the widget's disabled flag.
		setEnabled(!disabled);		
	}
	
	/**
	 * Sets the flag on every entry with that id; an unknown id changes nothing.
	 */
	public void setTagSelected(int id, boolean selected){
		for (int i=0;i<_lstData.size();i++){
			if (_lstData.get(i).getId()==id){
				_lstData.get(i).setSelected(selected);
			}
		}
	}
	
	public void unselectAllTags(){
		for (int i=0;i<_lstData.size();i++){
			_lstData.get(i).setSelected(false);
		}
	}
	
	/**
	 * Reloads all tags without a filter; every flag starts false because getTags creates entries
	 * unselected.
	 */
	public void doRefresh(){
		_lstData.clear();
		_lstData.addAll(getTags(null));
		_select.getSettings().replaceData(_lstData);
	}
	
	public void setSelectedTags(List<Tag> tagList){
		unselectAllTags();
		for (Tag tag : tagList){
			setTagSelected(tag.getId(),true);
		}
	}
	
	public void setData(List<ISelectData> lstData,boolean keepSelected){
		if (keepSelected){
			for (int i=0;i<lstData.size();i++){
				for (int j=0;j<_lstData.size();j++){
					// Copies the selected flag from the current entry with the same id. With
					// keepSelected, a tag selected before filtering stays selected if it is still
					// in the new list.
					if ( lstData.get(i).getId()==_lstData.get(j).getId() && _lstData.get(j).getSelected() == true){
						lstData.get(i).setSelected(true);
						break;
					}
				}
			}
		}
	
		_lstData.clear();
		_lstData.addAll(lstData);
		_select.getSettings().replaceData(lstData);
	}
	
	public void setDataByTagFilter(TagFilterClass tfc,boolean keepSelected){
		List<ISelectData> lstDataTemp = getTags(tfc);

		setData(lstDataTemp,keepSelected);
	}
	
	public List<ISelectData> getDataSelection(boolean onlySelected){
		if (onlySelected==false){
			// Returns the live list, so changes made by the caller affect the panel's entries.
			return _lstData; 
		}
		
		List<ISelectData> rc = new LinkedList<ISelectData>();
		for (ISelectData entity : _lstData){
			if (entity.getSelected()){
				rc.add(entity);
			}
		}
		return rc;
	}

	private  List<ISelectData> getTags(TagFilterClass tagFilterClass){
		try{
			List<ISelectData> lstTempData = new LinkedList<ISelectData>();
			List<Tag> tags = StaticLocators.getTags().getEntities(-1L, -1L,"",tagFilterClass);		
			for (Tag tag : tags){
				TagData d1 = new TagData();
				d1.setId(tag.getId());
				d1.setText(tag.getTagValue());
				d1.setBackgroundColor(tag.getTagBgColor());
				d1.setTitel(tag.getBeschreibung());
				d1.setColor(tag.getTagFgColor());
				d1.setSelected(false);
				
				// computes the style string as a side effect
				d1.toString();
				
				lstTempData.add(d1);
			}
			
			return lstTempData;
		}catch (TagException e){
			DmsException dmsException = new DmsException(1000,"E",this.getClass().getSimpleName(),"getTags",null,e);			
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
		// Returns an empty list when loading fails; the error is reported, not thrown.
		return new LinkedList<ISelectData>();
	}
}
