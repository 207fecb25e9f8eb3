/*
 * Renders one tag as a coloured div whose text is the tag value, and can turn clicks into
 * selection changes. The label and the Ajax behaviors are added on the first render only, while
 * the outer element's attributes are rebuilt on every render from the tag's colours, the class
 * name and the selection flag. Subclasses receive clicks through onSelect, which runs after the
 * flag has been updated.
 */
package org.jalbevio.dms.components.tagbox;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.util.value.IValueMap;
import org.jalbevio.dms.entity.Tags.Tag;

public class TagBoxPanel extends Panel {
	private static final long serialVersionUID = 1L;

	private final Tag  _tag;
	/**
	 * Read on every render to add the active class; a click toggles it and a double click only
	 * clears it.
	 */
	private boolean _selected;
	private boolean _withEvent=false;
	private String _tagClassName="tag";
	
	public TagBoxPanel(String id, final Tag tag) {
		this(id,tag,false);
	}
	
	public TagBoxPanel(String id, final Tag tag, boolean withEvent) {
		super(id);
		_tag=tag;
		_withEvent=withEvent;
	}
	

	/**
	 * Discards every attribute from the markup and rebuilds them, so the element always renders as
	 * a div carrying this component's markup id. With class name tbptag and the flag set, the
	 * class becomes "tbptag active".
	 */
	private void replaceComponentTag(ComponentTag tag) {
		IValueMap tagAttributes = tag.getAttributes();
		tagAttributes.clear();
		tagAttributes.put("wicket:id", this.getMarkupId());
		tag.setName("div");
		if (_selected) {
			tagAttributes.put("class", _tagClassName + " active");
		} else {
			tagAttributes.put("class", _tagClassName);
		}
		tagAttributes.put("style","border: 2px solid #" + _tag.getTagBgColor() +
				"; background-color: #" + _tag.getTagBgColor() + ";"	+ 
				"color: #" + _tag.getTagFgColor() + ";");
		tagAttributes.put("id", this.getMarkupId());
		if (_tag.getBeschreibung() != null){
			tagAttributes.put("title", _tag.getBeschreibung());
		}
	}
	

	@Override
	protected void onBeforeRender() {
		// The label child exists after the first render, so later renders skip adding the label
		// and behaviors again. The class name and the event flag therefore have to be set before
		// the first render to affect the label class and the click handling.
		if (get("tagvalue") != null) {
			super.onBeforeRender();
			return;
		}
		Label lbltagvalue = new Label("tagvalue", _tag.getTagValue());
		lbltagvalue.setOutputMarkupId(true);
		lbltagvalue.add(new AttributeModifier("class",_tagClassName + "value"));
		
		this.add(lbltagvalue);

		if (_withEvent){
			add(new AjaxEventBehavior("onclick") {
				private static final long serialVersionUID = 1L;
	
				@Override
				protected void onEvent(AjaxRequestTarget target) {
					if (_selected){
						_selected = false;
					}else{
						_selected = true;				
					}						
					onSelect("click", _selected ,target);
				}
			});
			
			
			add(new AjaxEventBehavior("dblclick") {
				private static final long serialVersionUID = 1L;
	
				@Override
				protected void onEvent(AjaxRequestTarget target) {
					if (_selected){
						_selected = false;
					}		
					onSelect("dblclick", _selected ,target);
				}
			});
		}		
		super.onBeforeRender();
	}
	
	@Override
	protected void onComponentTag(ComponentTag tag) {		
		replaceComponentTag(tag);
	}
	
	public Tag getTag() {
		return _tag;
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setSelected(boolean selected) {
		_selected = selected;
	}
	
	public boolean isWithEvent() {
		return _withEvent;
	}

	public void setWithEvent(boolean _withEvent) {
		this._withEvent = _withEvent;
	}

	protected void onSelect(String event, boolean selection,AjaxRequestTarget target){}
	
	public String getTagClassName() {
		return _tagClassName;
	}

	public void setTagClassName(String _tagClassName) {
		this._tagClassName = _tagClassName;
	}
}
