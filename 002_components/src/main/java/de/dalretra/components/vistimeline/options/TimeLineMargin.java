package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * Objekt für TimeLine, welches Daten für Margin Eigenschaften enthält.
 *
 *
 */
public class TimeLineMargin extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer axis;
	private TimeLineMarginItem item;

	public TimeLineMargin() {

		// item is always created here and has no setter, so callers set its values through
		// getItem().
		item = new TimeLineMarginItem();
	}

	public Integer getAxis() {
		return axis;
	}

	public TimeLineMargin setAxis(Integer axis) {
		this.axis = axis;
		return this;
	}

	public TimeLineMarginItem getItem() {
		return item;
	}

	/**
	 * Erzeugt einen JSON String welcher von der TimeLine verarbeitet und angezeigt werden kann.
	 */
	@Override
	public String toString() {
		try	{
			if(axis != null) {
				this.put("axis", axis);
			}

			// item.toString() also writes item's own keys into it. The nested item is added only
			// when at least one of its values is set.
			if(item.toString() != null) {
				this.put("item", item);
			}

			// Gives null when neither axis nor any item value is set.
			return (length() > 0) ? super.toString() : null;
		} catch	(Exception _e) {
			return null;
		}
	}
}
