/*
 * Holds the edit permissions for the timeline as nullable Booleans with chainable setters.
 * toString syncs them into this JSONObject and returns the JSON text.
 */
package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * Objekt für TimeLine, welches mit speziellen Einstellungen für das Editieren von Elementen der TimeLine benötigt wird.
 *
 *
 */
public class TimeLineEditable extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null means not configured; only non-null values reach the JSON.
	 */
	private Boolean add;
	private Boolean remove;
	private Boolean updateGroup;
	private Boolean updateTime;
	private Boolean overrideItems;

	public Boolean getAdd() {
		return add;
	}

	public TimeLineEditable setAdd(Boolean add) {
		this.add = add;
		return this;
	}

	public Boolean getRemove() {
		return remove;
	}

	public TimeLineEditable setRemove(Boolean remove) {
		this.remove = remove;
		return this;
	}

	public Boolean getUpdateGroup() {
		return updateGroup;
	}

	public TimeLineEditable setUpdateGroup(Boolean updateGroup) {
		this.updateGroup = updateGroup;
		return this;
	}

	public Boolean getUpdateTime() {
		return updateTime;
	}

	public TimeLineEditable setUpdateTime(Boolean updateTime) {
		this.updateTime = updateTime;
		return this;
	}

	public Boolean getOverrideItems() {
		return overrideItems;
	}

	public TimeLineEditable setOverrideItems(Boolean overrideItems) {
		this.overrideItems = overrideItems;
		return this;
	}

	/**
	 * Erzeugt einen JSON String welcher von der TimeLine verarbeitet und angezeigt werden kann.
	 */
	@Override
	public String toString() {
		// Each key is put when its field is set and removed when the field is null, so every call
		// mirrors the current fields. For example, setting remove to null after an earlier call
		// drops "remove" from the output.
		try	{
			if(add != null) {
				this.put("add", add);
			} else {
				this.remove("add");
			}

			if(overrideItems != null) {
				this.put("overrideItems", overrideItems);
			} else {
				this.remove("overrideItems");
			}

			if(remove != null) {
				this.put("remove", remove);
			} else {
				this.remove("remove");
			}

			if(updateGroup != null) {
				this.put("updateGroup", updateGroup);
			} else {
				this.remove("updateGroup");
			}

			if(updateTime != null) {
				this.put("updateTime", updateTime);
			} else {
				this.remove("updateTime");
			}

			// With all five fields null, every key is removed, length() is 0 and the result is
			// null rather than "{}".
			return (length() > 0) ? super.toString() : null;
		} catch	(Exception _e) {
			return null;
		}
	}
}
