/*
 * Lists the kinds of timeline target an event can concern, each paired with the string returned by
 * getClickedThing.
 */
package de.dalretra.components.vistimeline.events;

public enum TimeLineEventWhatType {
	ITEM ("item"),
	BACKGROUND ("background"),
	AXIS ("axis"),
	GROUP_LABEL ("group-label"),
	CUSTOM_TIME ("custom-time"),
	CURRENT_TIME ("current-time");

	private String clickedThing;

	private TimeLineEventWhatType(String clickedThing) {
		this.clickedThing = clickedThing;
	}
	
	public String getClickedThing() {
		return clickedThing;
	}
}
