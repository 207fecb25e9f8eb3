/*
 * Serializable holder for the display strings of a document view. Size and page size start as
 * "NA". Each date field has a String setter that stores the text as given, and a Date setter. The
 * Date setter formats with the current session's long date pattern and ignores null, so the value
 * already stored is kept.
 */
package org.jalbevio.dms.web.documents.page.view;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jalbevio.dms.DmsWebSession;

public class ContentPanelHelper implements Serializable {

	/**
	 * Taken from DmsWebSession.getSession() when the helper is built, so a ContentPanelHelper must
	 * be created while that session is available.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * The pattern is fixed when the helper is built, so a later change to the session's locale
	 * settings does not affect it.
	 */
	private SimpleDateFormat _sdf = new SimpleDateFormat(_session.getLocaleParams().getDateFormatLong());
	
	private static final long serialVersionUID = 1L;
	/**
	 * Page size and size show "NA" until a setter replaces them.
	 */
	private String pageSize = "NA";
	private String size = "NA";
	private String CreationDate;
	private String ErstelltAm;
	private String GeaendertAm;
	private String ModificationDate;

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCreationDate() {
		return CreationDate;
	}

	public void setCreationDate(String creationDate) {
		CreationDate = creationDate;
	}
	/**
	 * A null date leaves CreationDate at its previous value, which is null if it was never set.
	 */
	public void setCreationDate(Date creationDate){
		if(creationDate != null) {
			this.CreationDate = _sdf.format(creationDate);
		}
	}

	public String getErstelltAm() {
		return ErstelltAm;
	}

	public void setErstelltAm(String erstelltAm) {
		ErstelltAm = erstelltAm;
	}
	/**
	 * Same rule as setCreationDate(Date): null input is ignored.
	 */
	public void setErstelltAm(Date erstelltAm){
		if(erstelltAm != null) {
			this.ErstelltAm = _sdf.format(erstelltAm);
		}
	}

	public String getGeaendertAm() {
		return GeaendertAm;
	}

	public void setGeaendertAm(String geaendertAm) {
		GeaendertAm = geaendertAm;
	}
	public void setGeaendertAm(Date geaendertAm){
		if(geaendertAm != null) {
			this.GeaendertAm = _sdf.format(geaendertAm);
		}
	}

	public String getModificationDate() {
		return ModificationDate;
	}

	public void setModificationDate(String modificationDate) {
		ModificationDate = modificationDate;
	}
	/**
	 * Formats with the same session pattern as the other date setters.
	 */
	public void setModificationDate(Date modificationDate) {
		if(modificationDate != null) {
			this.ModificationDate = _sdf.format(modificationDate);
		}
	}
}
