package de.dalretra.os.rest.query.types;

/**
 * GeoBoundingBoxQuery writes the constant's name() as "type".
 */
public enum GeoBoundingBoxType {
	indexed, memory;
}
