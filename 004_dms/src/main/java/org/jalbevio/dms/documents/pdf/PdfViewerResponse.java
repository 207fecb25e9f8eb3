package org.jalbevio.dms.documents.pdf;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.json.JSONArray;
import org.jalbevio.dms.DmsException;

/**
 * Klasse zum verwalten aller Seiten eines Dokumentes
 */
public class PdfViewerResponse implements Serializable {

	/** Serial */
	private static final long serialVersionUID = 1L;

	/** ID */
	private String id;
	/** Event */
	private String event;
	/** Elemente-ID */
	private String elementid;
	/** aktuelle Seitennummer */
	private String actpage;
	/** Anzahl Suchtreffer */
	private int founditems;
	/** gibt an, ob das Dokument gefiltert wurde */
	private boolean filtered;
	
	/** Liste mit allen Seiten des Dokumentes */
	private List<PdfDocumentPage> documentPages = new LinkedList<PdfDocumentPage>();

	/** default-Konstruktor (ohne Parameter) */
	public PdfViewerResponse() {
		
	}
	
	/**
	 * Erzeugt ein PdfViewerResponse-Objekt; die Seiten werden aus einem JSON-Array gelesen.
	 * @param id String
	 * @param event String
	 * @param elementid String
	 * @param filtered boolean 
	 * @param actpage String
	 * @param founditems int
	 * @param documentpages String
	 * @throws DmsException im Fehlerfall (Fehlernummer = 12)
	 */
	public static PdfViewerResponse of (String id, String event, String elementid, boolean filtered, String actpage, int founditems, String documentpages) throws DmsException {
			// Unlike setValues, this path has no shortcut for null or empty input: null or ""
			// throws and becomes error 12, while "[]" gives an empty page list.
			return new PdfViewerResponse(id, event, elementid, filtered, actpage, founditems, documentpages);
	}


	/**
	 * Konstruktor; die Seiten werden aus einem JSON-Array gelesen.
	 * @param id String
	 * @param event String
	 * @param elementid String
	 * @param filtered boolean
	 * @param actpage String
	 * @param founditems int
	 * @param documentpages String
	 * @throws DmsException im Fehlerfall (Fehlernummer = 12)
	 */
	private PdfViewerResponse(String id, String event, String elementid, boolean filtered, String actpage, int founditems, String documentpages) throws DmsException {
		this.id 		= id;
		this.event 		= event;
		this.elementid 	= elementid;
		this.actpage   	= actpage;
		this.founditems = founditems;
		this.filtered  	= filtered;

		try {
			JSONArray tempArray = new JSONArray(documentpages);
		    // A bad page entry raises error 10 inside PdfDocumentPage, which is wrapped again here
		    // as 12, and no object is returned.
		    for (int i = 0; i < tempArray.length(); i++) { documentPages.add(new PdfDocumentPage(tempArray.getJSONObject(i))); } 
		}
	 	catch (Exception e) {	
	 		throw new DmsException(12, "E", "PdfViewerResponse", "PdfViewerResponse", null, e);
	 	}
		
	}
	
	
	/**
	 * Befüllen aller Attribute mit initialen Daten
	 * @param  id String
	 * @param  event String
	 * @param  elementid String
	 * @param  filtered boolean
	 * @param  actpage String
	 * @param  founditems int
	 * @param  documentpages String
	 * @throws DmsException im Fehlerfall (Fehlernummer = 11)
	 */
	public void setValues(String id, String event, String elementid, boolean filtered, String actpage, int founditems, String documentpages) throws DmsException {
		this.id 		= id;
		this.event 		= event;
		this.elementid 	= elementid;
		this.actpage   	= actpage;
		this.founditems = founditems;
		this.filtered  	= filtered;
		
		// The old list is dropped before parsing, so a failure below leaves only the pages parsed
		// so far, with all other fields already overwritten.
		documentPages	= new LinkedList<PdfDocumentPage>();
		
		// null, "" and "[]" all end with an empty list and no parsing; any other text must be a
		// JSON array.
		if (documentpages==null || documentpages.isEmpty()==true || documentpages.equals("[]")) { return; }
		
		try {
			JSONArray tempArray = new JSONArray(documentpages);
		    for (int i = 0; i < tempArray.length(); i++) { documentPages.add(new PdfDocumentPage(tempArray.getJSONObject(i))); } 
		}
	 	catch (Exception e) {	
	 		// Error 11 here versus 12 in the constructor tells which entry point received the bad
	 		// page list.
	 		throw new DmsException(11, "E", "PdfViewerResponse", "setValues", null, e);
	 	}
	
	}


	/**
	 * Anzahl der Seiten des Dokumentes
	 * @return int (-1, wenn keine Seitenliste vorhanden ist)
	 */
	public int getNumDocumentPages() {
		// -1 only after setDocumentPages(null); the constructors and setValues always leave a
		// list, so an empty document gives 0.
		int rc = -1;
		if (documentPages!=null) {
			rc = documentPages.size();
		} 
		return rc;
	}
	
	
	/**
	 * Anzahl der Seiten, auf denen ein Bereich selektiert/ausgewählt wurde
	 * @return int
	 */
	public int getNumSelections() {
		// Counts pages with the selected flag, not their founditems; 3 selected pages out of 10
		// gives 3.
		int rc = 0;
		if (documentPages==null) { return rc; }
		
 		for (PdfDocumentPage pdfDocumentPage : documentPages) {
 			if (pdfDocumentPage.isSelected()) {
	              rc++;
 			}
        }
		
		return rc;
	}
	
	
	/**
	 * Anzahl der gefilterten Seiten
	 * @return int
	 */
	public int getNumFiltered() {
		int rc = 0;
		if (documentPages==null) { return rc; }
		
		for (PdfDocumentPage pdfDocumentPage : documentPages) {
			if (pdfDocumentPage.isFiltered()) {
	              rc++;
   			}
	    }
		
		return rc;
	}


	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * @return the event
	 */
	public String getEvent() {
		return event;
	}


	/**
	 * @param event the event to set
	 */
	public void setEvent(String event) {
		this.event = event;
	}


	/**
	 * @return the elementid
	 */
	public String getElementId() {
		return elementid;
	}


	/**
	 * @param elementid the elementid to set
	 */
	public void setElementId(String elementid) {
		this.elementid = elementid;
	}


	/**
	 * @return the actpage
	 */
	public String getActPage() {
		return actpage;
	}


	/**
	 * @param actpage the actpage to set
	 */
	public void setActPage(String actpage) {
		this.actpage = actpage;
	}


	/**
	 * @return the founditems
	 */
	public int getFoundItems() {
		// Set by the caller independently of the pages' own founditems; no sum over the pages is
		// taken.
		return founditems;
	}


	/**
	 * @param founditems the founditems to set
	 */
	public void setFoundItems(int founditems) {
		this.founditems = founditems;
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
	public void setfiltered(boolean filtered) {
		this.filtered = filtered;
	}


	/**
	 * @return the documentPages
	 */
	public List<PdfDocumentPage> getDocumentPages() {
		// Returns the live list, so changes made by the caller change the counts above.
		return documentPages;
	}


	/**
	 * @param documentPages the documentPages to set
	 */
	public void setDocumentPages(List<PdfDocumentPage> documentPages) {
		this.documentPages = documentPages;
	}


	@Override
	public String toString() {
		return "PdfViewerResponse [id=" + id + ", event=" + event + ", elementid=" + elementid + ", actpage=" + actpage
				+ ",filtered=" + filtered + ",  founditems=" + founditems + ", documentPages="
				+ documentPages + "]";
	}

}
