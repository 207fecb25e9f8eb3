/*
 * Holds axis options. When toString is called, it writes the options that are set into itself as
 * JSON keys and returns that JSON text, or null when nothing is set.
 */
package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * 
 * Objekt für TimeLine, welches Daten für Skalen- und Achsen Eigenschaften enthält.
 *
 *
 */
public class TimeLineAxis extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String scale;
	private Integer step;
	private String type;
	
	public String getScale() {
		return scale;
	}
	public TimeLineAxis setScale(String scale) {
		this.scale = scale;
		return this;
	}
	/**
	 * An unset step reads as 0 here, though no "step" key is written for it.
	 */
	public int getStep() {
		return (step != null) ? step : 0;
	}
	public TimeLineAxis setStep(int step) {
		this.step = step;
		return this;
	}
	public String getType() {
		return type;
	}
	/**
	 * Sets the type field, which is written under the "type" key.
	 */
	public TimeLineAxis setTcale(String type) {
		this.type = type;
		return this;
	}

	@Override
	public String toString() {
		try	{
			if(scale != null) {
				this.put("scale", scale);
			}
			
			if(step != null) {
				this.put("step", step);
			}

			if(type != null) {
				this.put("type", type);
			}
			
			// length() also counts keys put by earlier calls, not only by this one.
			return (length() > 0) ? super.toString() : null;
		} catch	(Exception _e) {
			return null;
		}
	}
	
}
