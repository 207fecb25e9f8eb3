/*
 * Counts indexed documents and pages; merge adds another status's totals into this one under this
 * object's lock, so results from several batches can be summed into one.
 */
package org.jalbevio.dms.opensearch;

import java.io.Serializable;

public class DocumentIndexerStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "DocumentIndexerStatus [nbOfDocuments=" + nbOfDocuments + ", nbOfPages=" + nbOfPages + "]";
	}

	private volatile int nbOfDocuments = 0;
	private volatile int nbOfPages = 0;

	public void incNbOfDocuments() {
		this.nbOfDocuments++;
	}

	public int getNbOfDocuments() {
		return nbOfDocuments;
	}

	public void setNbOfDocuments(int nbOfDocuments) {
		this.nbOfDocuments = nbOfDocuments;
	}

	public void incNbOfPages() {
		this.nbOfPages++;
	}

	public int getNbOfPages() {
		return nbOfPages;
	}

	public void setNbOfPages(int nbOfPages) {
		this.nbOfPages = nbOfPages;
	}

	/**
	 * For example, {documents 3, pages 10} merged with {2, 7} gives {5, 17}; the other status is
	 * read through its getters and left unchanged.
	 */
	public synchronized void merge(DocumentIndexerStatus other) {
		nbOfDocuments = nbOfDocuments + other.getNbOfDocuments();
		nbOfPages = nbOfPages + other.getNbOfPages();
	}

}
