package de.dalretra.components.vistimeline.options.types;

/**
 * Orientation of the items ("orientation.item"); the constant name is written into the JSON.
 */
public enum TimeLineItemOrientation {
	top,
	bottom;
}
