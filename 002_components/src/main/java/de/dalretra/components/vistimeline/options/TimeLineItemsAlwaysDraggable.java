package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * Objekt für TimeLine, welches spezielle Einstellungen für das drag-able Feature benötigt.
 *
 *
 */
public class TimeLineItemsAlwaysDraggable extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * null leaves the key out, and true or false is sent as given.
	 */
	private Boolean item;
	private Boolean range;

	public Boolean getItem() {
		return item;
	}

	/**
	 * Setters return this, so both flags can be set in one chain.
	 */
	public TimeLineItemsAlwaysDraggable setItem(Boolean item) {
		this.item = item;
		return this;
	}

	public Boolean getRange() {
		return range;
	}

	public TimeLineItemsAlwaysDraggable setRange(Boolean range) {
		this.range = range;
		return this;
	}

	/**
	 * Erzeugt einen JSON String welcher von der TimeLine verarbeitet und angezeigt werden kann.
	 */
	@Override
	public String toString() {
		try	{
			if(item != null) {
				this.put("item", item);
			}

			if(range != null) {
				this.put("range", range);
			}

			// Gives null when neither flag is set or an exception occurs.
			return (length() > 0) ? super.toString() : null;
		} catch	(Exception _e) {
			return null;
		}
	}
}
