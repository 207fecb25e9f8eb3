package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * Objekt für TimeLine, welches spezielle Einstellungen für das Margin-Item benötigt.
 *
 *
 */
public class TimeLineMarginItem extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both values are boxed, and an unset one is left out of the JSON.
	 */
	private Integer horizontal;
	private Integer vertical;

	public Integer getHorizontal() {
		return horizontal;
	}

	/**
	 * Setters return this, so both values can be set in one chain.
	 */
	public TimeLineMarginItem setHorizontal(Integer horizontal) {
		this.horizontal = horizontal;
		return this;
	}

	public Integer getVertical() {
		return vertical;
	}

	public TimeLineMarginItem setVertical(Integer vertical) {
		this.vertical = vertical;
		return this;
	}

	/**
	 * Erzeugt einen JSON String welcher von der TimeLine verarbeitet und angezeigt werden kann.
	 */
	@Override
	public String toString() {
		try	{
			if(horizontal != null) {
				this.put("horizontal", horizontal);
			}

			if(vertical != null) {
				this.put("vertical", vertical);
			}
			
			// Gives null when neither value is set. TimeLineMargin relies on this to leave out the
			// whole item entry.
			return (length() > 0) ? super.toString() : null;
		} catch	(Exception _e) {
			return null;
		}
	}
}
