/*
 * Holds the timeline's tooltip settings as a JSON object with chainable setters. Each toString
 * call puts the non-null fields under keys of the same names and then renders the object.
 * TimeLineOptions includes tooltip only when that result is not null.
 */
package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

public class TimeLineTooltip extends JSONObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean followMouse;

    private String overflowMethod;

    private Integer delay;

    private String template;

	public Boolean getFollowMouse() {
		return followMouse;
	}
	public TimeLineTooltip setFollowMouse(Boolean followMouse) {
		this.followMouse = followMouse;
		return this;
	}

	public String getOverflowMethod() {
		return overflowMethod;
	}
	public TimeLineTooltip setOverflowMethod(String overflowMethod) {
		this.overflowMethod = overflowMethod;
		return this;
	}

	public Integer getDelay() {
		return delay;
	}
	public TimeLineTooltip setDelay(Integer delay) {
		this.delay = delay;
		return this;
	}

	public String getTemplate() {
		return template;
	}
	public TimeLineTooltip setTemplate(String template) {
		this.template = template;
		return this;
	}

    @Override
	public String toString() 
    {
    	try {

		    if (this.followMouse != null)
		    {
		      put("followMouse", this.followMouse);
		    }
		    if (this.overflowMethod != null)
		    {
		      put("overflowMethod", this.overflowMethod);
		    }
		    if (this.delay != null)
		    {
		      put("delay", this.delay);
		    }
		    // template is put as a plain JSON string, not wrapped in JsonFunction like the
		    // templates in TimeLineOptions.
		    if (this.template != null)
		    {
		      put("template", this.template);
		    }

	      // An empty object, or a failing put caught below, yields null rather than "{}", and that
	      // null is what TimeLineOptions tests for.
	      if(this.length() <= 0)
	      {
	        //nothing to do!
	        return null;
	      }
	      return super.toString();
	    }
	    catch (Exception e)
	    {
	      return null;
	    }
	  }
}
