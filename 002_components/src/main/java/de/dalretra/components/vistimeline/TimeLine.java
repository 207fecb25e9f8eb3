/*
 * Renders a vis.js timeline in a Wicket panel and relays its browser events back to the server.
 * Each time the inner label renders, getTimeLineJS writes an inline script that builds DataSets
 * from the group and item lists, applies the options and attaches event handlers, so anything set
 * later only shows on a later render. Every script variable is a prefix plus the container's
 * markup id, which the Ajax behavior also uses for its callback-URL variable. Browser calls arrive
 * in TimeLine2Behavior.respond, which passes them to OnTimeLineEvent.
 */
package de.dalretra.components.vistimeline;

import de.dalretra.components.vistimeline.events.TimeLineEvent;
import de.dalretra.components.vistimeline.events.TimeLineEventResponse;
import de.dalretra.components.vistimeline.events.TimeLineEventType;
import de.dalretra.components.vistimeline.options.TimeLineOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.json.JSONObject;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.http.WebRequest;
import org.apache.wicket.request.resource.CssResourceReference;
import org.apache.wicket.request.resource.JavaScriptResourceReference;
import org.apache.wicket.util.string.StringValue;

public class TimeLine extends Panel {
	private static final long serialVersionUID = 1L;
	private static final JavaScriptResourceReference TIMELINE_JS = new JavaScriptResourceReference(TimeLine.class, "js/vis-timeline-graph2d.min.js");
	private static final CssResourceReference TIMELINE_CSS = new CssResourceReference(TimeLine.class, "css/vis-timeline-graph2d.min.css");
	
	/**
	 * Markup id of the timeline container, taken once in the constructor; it is both the
	 * vis.Timeline target and the suffix of every generated script variable.
	 */
	private String _componentId;
	private List<TimeLineGroup> _timeLineGroups= new LinkedList<TimeLineGroup>();
	private List<TimeLineItem> _timeLineItems= new LinkedList<TimeLineItem>();
	private TimeLineOptions _timeLineOptions= new TimeLineOptions();

	private List<TimeLineEvent> _events= new ArrayList<TimeLineEvent>();
	
	
	public String getComponentId() {
		return _componentId;
	}

	public TimeLine(String id) {
		super(id);

		WebMarkupContainer wmc = new WebMarkupContainer("timeline");
		this._componentId=wmc.getMarkupId();
		add(wmc);
		
		 Label lblScript = new Label("script") {
				private static final long serialVersionUID = 1L;
				@Override
				protected void onComponentTag(ComponentTag tag) {
					// Writes the whole script into the response just ahead of the label's own tag,
					// so the script reflects the lists and options as they stand at that render.
					getResponse().write(getTimeLineJS());
					super.onComponentTag(tag);
				}
		 };
		 lblScript.setEscapeModelStrings(false);
		 wmc.add(lblScript);
		 
		 TimeLine2Behavior tlb = new TimeLine2Behavior() {
				private static final long serialVersionUID = 1L;
				@Override
				public void renderHead(Component component, IHeaderResponse response)
				{
					super.renderHead(component, response);
					// Publishes the callback URL as the global variable cb plus markup id once the
					// DOM is ready; the generated Ajax handlers read it only when an event fires.
					response.render(OnDomReadyHeaderItem.forScript("cb"+ _componentId + " = '" + 
							getCallbackUrl().toString() + "';"));
				}
		 };
		 wmc.add(tlb);
	}
	
	

	public void renderHead(IHeaderResponse response) {
		response.render(JavaScriptReferenceHeaderItem.forReference(TIMELINE_JS));
		response.render(CssReferenceHeaderItem.forReference(TIMELINE_CSS));
	}
	
	public String getTimeLineJS() {
		StringBuilder sb1 = new StringBuilder();
		sb1.append("<script>");
		
		String json=null;
		boolean hasGroups=false;
		boolean hasItems=false;
		boolean hasOptions=false;
		
		// Add Groups
		if (this._timeLineGroups.size()>0) {
			// A list's toString joins its elements' toString in brackets, so two groups give a
			// JSON array such as [{"id":1,...}, {"id":2,...}].
			json=this._timeLineGroups.toString();
			if (json!=null && !json.isEmpty()) {
				sb1.append("var g" + this._componentId + " = new vis.DataSet(" +json +");");
				hasGroups=true;
			}
		}
		// Add Items
		if (this._timeLineItems.size()>0) {
			json=this._timeLineItems.toString();
			if (json!=null && !json.isEmpty()) {
				sb1.append("var i" + this._componentId + " = new vis.DataSet(" +json +");");
				hasItems=true;
			}
		}
		
		// Add Options
		json=this._timeLineOptions.toString();
		if (json!=null && !json.isEmpty()) {
			sb1.append("var o" + this._componentId + " = " + json + ";");
			hasOptions=true;
		}

		// For markup id tl1 the script declares gtl1, itl1, otl1 and vttl1, then calls setOptions,
		// setGroups and setItems in that order, each only when its variable was declared.
		sb1.append("var vt" + this._componentId + " = new vis.Timeline(" + this._componentId + ");");
		if (hasOptions)
			sb1.append("vt" + this._componentId + ".setOptions(o" + this._componentId +");");
		if (hasGroups)
			sb1.append("vt" + this._componentId + ".setGroups(g" + this._componentId +");");		
		if (hasItems)
			sb1.append("vt" + this._componentId + ".setItems(i" + this._componentId +");");

		// Events einfügen
		if (this._events.size()>0) {
			String componentVar ="vt"+this._componentId;
			String callbackVar = "cb"+this._componentId;
			for (int i=0;i<this._events.size();i++) {
				TimeLineEvent event = this._events.get(i);
				// An event with its own function gets that JavaScript attached as is; any other
				// event, including one flagged as own but without a function, sends its type and
				// the JSON-stringified properties to the callback URL.
				if (event.isOwnFunction() && event.getFunction() != null) {
					sb1.append(componentVar +".on('"+_events.get(i).getEventType()+"', " + event.getFunction() +");");
				} else {
					sb1.append(componentVar +".on('"+_events.get(i).getEventType()+"', function (properties) {");
					// The server resolves the event parameter with TimeLineEventType.valueOf, so
					// the text written here must match a constant name or the call ends in the
					// caught exception.
					sb1.append("Wicket.Ajax.get({ u: "+callbackVar+", ep: {'event': '" +_events.get(i).getEventType() + "', 'data': JSON.stringify(properties)}});");
					sb1.append("});");
				}
			}			
		}
		
		sb1.append("</script>");

		return(sb1.toString());
	}
	
	/**
	 * Just access the TLO at the moment directly.
	 */
	public TimeLineOptions getOptions() {
		// Returns the live options object, so changes made to it before rendering appear in the
		// next generated script.
		return _timeLineOptions;
	}
	
	
	/**
	 * Sets the TimeLineItem list to show
	 * @param timeLineItems
	 */
	public void setTimeLineItems(List<TimeLineItem> timeLineItems) {
		// A null list keeps the current items; otherwise the entries are copied into the panel's
		// own list, so later additions or removals in the caller's list are not picked up.
		if (timeLineItems != null) {
			_timeLineItems.clear();
			_timeLineItems.addAll(timeLineItems);
		}
	}

	
	/**
	 * Sets the TimeLineGroups to show
	 * @param timeLineGroups
	 */
	public void setTimeLineGroups(List<TimeLineGroup> timeLineGroups) {
		if (timeLineGroups != null) {
			_timeLineGroups.clear();
			_timeLineGroups.addAll(timeLineGroups);
		}
	}
	
	/**
	 * Adds an event to the vistimeline toggle with a ajax response 
	 * @param event
	 */

	public void addTimeLineEvent(TimeLineEvent event) {
		// Duplicates are accepted, and each entry attaches one more handler to the timeline.
		_events.add(event);
	}
	
	/**
	 * Removes an Event from the timeline. Normally not needed 
	 * @param event
	 */
	public void removeTimeLineEvent(TimeLineEvent event) {
		// Removes only the first equal entry, so a duplicated event keeps its remaining handlers.
		if (_events.contains(event))
			_events.remove(event);
	}
	
	/**
	 * The callback for events sent from the timeline to the server
	 * @param event
	 * @param eventResponse
	 */
	protected void OnTimeLineEvent(TimeLineEventType event, TimeLineEventResponse eventResponse) {
		
	}

	/**
	 * An ajax Behavior to send a event to server side
	 *
	 */
	protected class TimeLine2Behavior extends AbstractDefaultAjaxBehavior {
		private static final long serialVersionUID = 1L;

		@Override
		 protected void respond(final AjaxRequestTarget target) {
		  RequestCycle cycle = RequestCycle.get();
		  WebRequest webRequest = (WebRequest)cycle.getRequest();
		  StringValue event = webRequest.getQueryParameters().getParameterValue("event");
		  StringValue data = webRequest.getQueryParameters().getParameterValue("data");
		  // Malformed JSON or an event name that matches no TimeLineEventType throws inside the
		  // try, is printed and dropped, and OnTimeLineEvent is not called.
		  if (event!=null && data!=null) {
			  try {
				  JSONObject jo = new JSONObject(data.toString());
				  TimeLineEventResponse timeLineEvent = new TimeLineEventResponse(jo);		  
				  OnTimeLineEvent(TimeLineEventType.valueOf(event.toString()), timeLineEvent);
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
		 }
		}
}
