package de.dalretra.components.wicketdnd;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.IBehaviorListener;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.mapper.parameter.PageParameters;

import wicketdnd.Operation;

/**
 * The DragSource of wicket-dnd 0.6.0 (package wicketdnd) with the hook onDragStart, which 0.6.0
 * does not have. The library's script gives the dragged element the class "dnd-drag" once the
 * mouse has moved far enough; a mousedown handler on the bound element waits for that class and
 * sends the dragged element's markup id by Ajax, then onDragStart runs.
 */
public class DragSource extends wicketdnd.DragSource implements IBehaviorListener {
	private static final long serialVersionUID = 1L;

	private Component _component;

	public DragSource(Operation... operations) {
		super(operations);
	}

	@Override
	public void onComponentTag(Component component, ComponentTag tag) {
		super.onComponentTag(component, tag);
		_component = component;
		CharSequence url = component.urlFor(this, IBehaviorListener.INTERFACE, new PageParameters());
		tag.put("onmousedown", "var s=this;$(document).on('mousemove.dragstart',function(){var d=$(s).find('.dnd-drag').get(0);"
				+ "if(d){$(document).off('.dragstart');Wicket.Ajax.get({u:'" + url + "',ep:{'drag':d.id}});}})"
				+ ".on('mouseup.dragstart',function(){$(document).off('.dragstart');});");
	}

	@Override
	public void onRequest() {
		AjaxRequestTarget target = ((WebApplication) _component.getApplication()).newAjaxRequestTarget(_component.getPage());
		RequestCycle.get().scheduleRequestHandlerAfterCurrent(target);
		onDragStart(target, RequestCycle.get().getRequest().getRequestParameters().getParameterValue("drag").toString());
	}

	/**
	 * Called when a drag starts, with the markup id of the dragged element.
	 */
	public void onDragStart(AjaxRequestTarget target, String dragComponentID) {
	}
}
