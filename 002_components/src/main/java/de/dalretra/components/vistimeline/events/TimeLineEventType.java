package de.dalretra.components.vistimeline.events;

/**
 * Names of the timeline events a TimeLineEvent can be created for.
 */
public enum TimeLineEventType
{
	click,
	contextmenu,
	doubleClick,
	groupDragged,
	select,
	/**
	 * a time range is changed, for example when the window is resized, or on navigation like zoom or scroll
	 */
	changed;
}
