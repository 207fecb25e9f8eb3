package de.dalretra.os.rest.query.types;

/**
 * GeoDistanceQuery writes the constant's name() as "distance_type".
 */
public enum DistanceType {
	arc, plane;
}
