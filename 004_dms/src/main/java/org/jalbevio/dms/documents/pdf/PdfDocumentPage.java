package org.jalbevio.dms.documents.pdf;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;
import org.jalbevio.dms.DmsException;

/**
 * State of one viewer page as read from the page JSON; fields missing from the JSON keep their
 * defaults.
 */
public class PdfDocumentPage implements Serializable {

	/** Serial */
	private static final long serialVersionUID = 1L;

	/** Seitennummer */
	private int pagenum;
	/** Rotation (in °) */
	private int rotation;
	/** indiziert, ob die Seite ausgewählt wurde */
	private boolean selected;
	/** indiziert, dass die Seite gefiltert wurde */
	private boolean filtered;
	/** Anzahl der Treffer auf der Seite */
	private int founditems;

	/** default-Konstruktor (ohne Parameter) */
	public PdfDocumentPage() {
	}

	/**
	 * Konstruktor, der eine PdfDocumentPage aus einem JSONObjekt erzeugt.
	 * @param jsonObject JSONObject
	 * @throws DmsException im Fehlerfall (Fehlernummer = 10)
	 */
	public PdfDocumentPage(JSONObject jsonObject) throws DmsException {
		// A null jsonObject also ends up as error 10.
		try {
			// Each key is optional: absent or JSON null leaves the field at 0 or false, while a
			// value of the wrong type throws and becomes error 10.
			if (jsonObject.has("founditems") 	&& !jsonObject.isNull("founditems")) 	{ founditems 		= jsonObject.getInt("founditems"); }
			if (jsonObject.has("rotation") 		&& !jsonObject.isNull("rotation")) 		{ rotation 	= jsonObject.getInt("rotation"); }
			if (jsonObject.has("pagenum")		&& !jsonObject.isNull("pagenum")) 		{ pagenum 	= jsonObject.getInt("pagenum"); }
			if (jsonObject.has("selected")		&& !jsonObject.isNull("selected")) 		{ selected 	= jsonObject.getBoolean("selected"); }
			if (jsonObject.has("filtered")		&& !jsonObject.isNull("filtered")) 		{ filtered 	= jsonObject.getBoolean("filtered"); }
		}
		catch (Exception e) {		
			throw new DmsException(10, "E", "PdfDocumentPage", "PdfDocumentPage", null, e);
		}
	}
	
	/**
	 * @return the founditems
	 */
	public int getFounditems() {
		return founditems;
	}
	/**
	 * @param founditems the founditems to set
	 */
	public void setFounditems(int founditems) {
		this.founditems = founditems;
	}
	/**
	 * @return the rotation
	 */
	public int getRotation() {
		return rotation;
	}
	/**
	 * @param rotation the rotation to set
	 */
	public void setRotation(int rotation) {
		// No range check; any int is stored as the rotation.
		this.rotation = rotation;
	}
	/**
	 * @return the pagenum
	 */
	public int getPagenum() {
		return pagenum;
	}
	/**
	 * @param pagenum the pagenum to set
	 */
	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}
	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * @return the filtered
	 */
	public boolean isFiltered() {
		return filtered;
	}

	/**
	 * @param filtered the filtered to set
	 */
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	@Override
	public String toString() {
		return "PDFDocumentPage [founditems=" + founditems + ", rotation=" + rotation + ", pagenum=" + pagenum
				+ ", selected=" + selected + ", filtered=" + filtered + "]";
	}

	
}
