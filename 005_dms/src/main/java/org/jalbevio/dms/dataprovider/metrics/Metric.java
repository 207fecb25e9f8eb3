/*
 * Holds one metric row; the constructor sets all three values and no method changes them
 * afterwards.
 */
package org.jalbevio.dms.dataprovider.metrics;

import java.io.Serializable;

/**
 * Eine Zeile der Kennzahlen: Sortier-Id, Bezeichnung und Wert.
 */
public class Metric implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String key;
	/**
	 * Whole numbers only.
	 */
	private int value;

	public Metric(int id, String key, int value) {
		this.id = id;
		this.key = key;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}
}
