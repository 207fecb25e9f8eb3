package de.dalretra.components.vistimeline.options.types;

/**
 * Orientation of the time axis ("orientation" / "orientation.axis"); the constant name is written into the JSON.
 */
public enum TimeLineAxisOrientation {
	top,
	bottom,
	both,
	none;
}
