package de.dalretra.os.rest.query.types;

/**
 * GeoDistanceQuery and GeoBoundingBoxQuery write the constant's name() as "validation_method".
 */
public enum ValidationMethodType {
	IGNORE_MALFORMED, COERCE, STRICT;
}
