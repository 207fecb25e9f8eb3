/*
 * Selects which loader DPMetrics.refresh runs to fill its metrics.
 */
package org.jalbevio.dms.dataprovider.metrics;

public enum MetricType {
	
	document,
	tags,
	opensearch;

}
