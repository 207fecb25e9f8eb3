/*
 * Holds the axis and item placement of a timeline as a JSON object that writes itself out. The
 * setters return the same instance so calls can be chained. toString copies each non-null field
 * into the object's own keys and then renders it as JSON text.
 */
package de.dalretra.components.vistimeline.options;

import de.dalretra.components.vistimeline.options.types.TimeLineAxisOrientation;
import de.dalretra.components.vistimeline.options.types.TimeLineItemOrientation;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

public class TimeLineOrientation extends JSONObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private TimeLineAxisOrientation axis;

    private TimeLineItemOrientation item;

	public TimeLineAxisOrientation getAxis() {
		return axis;
	}
	public TimeLineOrientation setAxis(TimeLineAxisOrientation axis) {
		this.axis = axis;
		return this;
	}
	public TimeLineItemOrientation getItem() {
		return item;
	}
	public TimeLineOrientation setItem(TimeLineItemOrientation item) {
		this.item = item;
		return this;
	}

    /**
     * Returns null both when no field is set and when a put throws, so the result alone does not
     * tell the two cases apart.
     */
    @Override
	public String toString() 
    {
    	try {

		    if (this.axis != null)
		    {
		      put("axis", this.axis);
		    }
		    if (this.item != null)
		    {
		      put("item", this.item);
		    }

	      // If neither axis nor item is set, no key has been put, so length() is 0 and null is
	      // returned instead of "{}".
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
