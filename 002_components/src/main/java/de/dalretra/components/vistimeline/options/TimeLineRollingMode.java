/*
 * Holds the follow flag and the offset of the timeline's rolling mode as a JSON object.
 * TimeLineOptions calls toString on it, which puts each non-null field as a key, and leaves
 * rollingMode out when the result is null.
 */
package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

public class TimeLineRollingMode extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Boolean follow;
	
	private Integer offset;

	public Boolean getFollow() {
		return follow;
	}

	public TimeLineRollingMode setFollow(Boolean follow) {
		this.follow = follow;
		return this;
	}

	public Integer getOffset() {
		return offset;
	}

	public TimeLineRollingMode setOffset(Integer offset) {
		this.offset = offset;
		return this;
	}

    @Override
	public String toString() 
    {
    	try {

    		if (this.follow != null)
		    {
		      put("follow", this.follow);
		    }
		    if (this.offset != null)
		    {
		      put("offset", this.offset);
		    }

	      // For example, with only offset set to 50 this yields {"offset":50}, and with nothing
	      // set it yields null.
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
