package org.jalbevio.dms.entity.Document;

import java.util.List;

public interface IDocumentRetrieve {

	/**
	 * Fügt eine neue Entity hinzu
	 * @param entity
	 * @return ID der eingefügten Entity<br>
	 * @throws DocumentException
	 */
	public int addEntity(Document entity) throws DocumentException;

	/**
	 * Updatet ausschließliche Felder, die auf dem übergebenen Entity gefüllt sind<br>
	 * @param ignoreNull kann auf false oder true gestellt werden.<br>
	 * 		true bedeutet, dass 0 Zahlenfelder und überspringt die unnullbaren Felder<br>
	 * 		false bedeutet, dass null Felder bei Strings und Datum rausgenommen werden
	 * @throws DocumentException
	 */
	public void updateEntity(Document entity, boolean ignoreNull) throws DocumentException;

	/**
	 * Liest Entities aus, die auf der übergebenen DocumentFilterClass
	 * nach Filterkriterien passen.<br>
	 * <i><b>first</b></i> und <i><b>count</b></i> bestimmen, wie viele Elemente angezeigt werden sollen,<br>
	 * wobei <i><b>count</b></i> die Anzahl ist und <i><b>first</b></i> die Position, bei welcher die Suche<br>
	 * starten soll.<br>
	 * <i><b>sortCondition</b></i> kann Felder auf-/ absteigend sortieren.
	 * 
	 * @throws DocumentException
	 */
	public List<Document> getEntities(long first, long count, String sortCondition, DocumentFilterClass filterClass) throws DocumentException;

	
	public void deleteEntityById(int id) throws DocumentException;

	/**
	 * Liest Entitiy aus unter der Berücksichtigung von Filterkriterien des DocumentFilterClass Objekts
	 * @param filterClassSimple
	 * @return Das gesuchte Entity oder null
	 * @throws DocumentException
	 */
	public Document getEntity(DocumentFilterClass filterClassSimple) throws DocumentException;
	
	/**
	 * Bestimmt die Datenbank Id für eine Entity anhand von den Suchparametern
	 * @param entity
	 * @return Positiver Wert, wenn ein passendes Element gefunden wurde, sonst -1
	 * @throws DocumentException
	 */
	public int getEntityId(Document entity) throws DocumentException;

	public long getNumberOfEntities(DocumentFilterClass filterClassSimple) throws DocumentException;

	/**
	 * Liest eine Entity anhand der Id auf der Datenbank aus.
	 * @param id
	 * @return Gesuchte Entity oder null
	 * @throws DocumentException
	 */
	public Document getEntityById(int id) throws DocumentException;
	
	public int getNumberOfInserts();
	public int getNumberOfUpdates();
	public int getNumberOfDeletes();
}
