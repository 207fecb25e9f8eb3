/*
 * Distinct power-of-two bit flags for button view states and event processing.
 */
package de.dalretra.components.toolbar;

public class ToolbarState {
	public static int STATE_NEW=1;
	public static int STATE_VIEW=2;
	public static int STATE_CHANGE=4;
	public static int STATE_SEARCH=8;
	
	public static int WITH_EVENT=16;

}
