/*
 * Renders one module as a div that carries a configurable class plus " active" when the module is
 * selected, with a label showing the module's class name. When withEvent is set, Ajax behaviors
 * are added: a click toggles _selected and a double-click only clears it. Both report through the
 * empty onSelect hook that owners override. The selection state lives in this panel, and the
 * containing list writes it back through setSelected.
 */
package org.jalbevio.dms.components.modulebox;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.util.value.IValueMap;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;

public class ModuleBoxPanel extends Panel {
	private static final long serialVersionUID = 1L;
	private final ApiModuleImpl _module;
	private boolean _selected;
	private boolean _withEvent = false;
	private String moduleClassName = "module";

	public ModuleBoxPanel(String id, ApiModuleImpl module) {
		this(id, module, false);
	}
	
	public ModuleBoxPanel(String id, ApiModuleImpl module,boolean withEvent) {
		super(id);
		_module = module;
		_withEvent = withEvent;
	}
	
	/**
	 * replaces the component tag with a div carrying the module class
	 * 
	 * @param tag the tag to rewrite
	 */
	private void replaceComponentTag(ComponentTag tag) {
		// Clearing the attributes drops every attribute from the markup. For example, with class
		// name "tbpmodule" and selected true, the tag becomes a div with class "tbpmodule active"
		// and id equal to the markup id.
		IValueMap attributes = tag.getAttributes();
		attributes.clear();
		attributes.put("wicket:id", getMarkupId());
		tag.setName("div");
		if(_selected){
			attributes.put("class",moduleClassName+" active");
		}else{
			attributes.put("class",moduleClassName);
		}
		
		
		attributes.put("id", getMarkupId());
	}

	@Override
	protected void onBeforeRender() {
		// The label's class is derived from the module class name, so "tbpmodule" gives
		// "tbpmodulevalue".
		Label lblmodulevalue = new Label("modulevalue", _module.getClassname());
		lblmodulevalue.setOutputMarkupId(true);
		lblmodulevalue.add(new AttributeModifier("class",moduleClassName+"value"));
		
		add(lblmodulevalue);
		// withEvent is read here at render time, so setWithEvent must be called before the first
		// render to take effect.
		if(_withEvent){

			add(new AjaxEventBehavior("onclick") {
				private static final long serialVersionUID = 1L;
				@Override
				protected void onEvent(AjaxRequestTarget target) {
					// Each click flips the state, then passes the new value to onSelect.
					if (_selected) {
						_selected = false;
					} else {
						_selected = true;
					}
					onSelect("click", _selected, target);
				}
				
				
			});
			
			add(new AjaxEventBehavior("dblclick") {
				private static final long serialVersionUID = 1L;
				@Override
				protected void onEvent(AjaxRequestTarget target) {
					// A double-click can only deselect; it never sets the selection to true.
					if (_selected) {
						_selected = false;
					}
					onSelect("dblclick", _selected, target);
				}
				
				
			});
			
	}
	
		super.onBeforeRender();
	}

	@Override
	protected void onComponentTag(ComponentTag tag) {
		// super is not called, so replaceComponentTag alone determines the rendered tag name and
		// attributes.
		replaceComponentTag(tag);
	}
	
	public ApiModuleImpl getModule(){
		return _module;
	}
	
	public boolean isSelected(){
		return _selected;
	}
	
	public void setSelected(boolean selected) {
		this._selected = selected;
	}


	public boolean isWithEvent() {
		return _withEvent;
	}

	public void setWithEvent(boolean _withEvent) {
		this._withEvent = _withEvent;
	}
	
	/**
	 * The hook is empty here; subclasses receive the event name ("click" or "dblclick"), the
	 * selection state after the change, and the Ajax target.
	 */
	protected void onSelect(String event, boolean selection,AjaxRequestTarget target){}

	public String getModuleClassName() {
		return moduleClassName;
	}

	public void setModuleClassName(String moduleClassName) {
		this.moduleClassName = moduleClassName;
	}
	
}
