package org.jalbevio.dms.entity.Document;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.conditionbuilder.ConditionBuilder;
import de.dalretra.os.OsConnection;
import de.dalretra.os.documents.OsDocument;
import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.indexes.OsIndex;
import de.dalretra.os.rest.search.OsSearch;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.os.EntityFieldToOsFieldMapping;
import org.jalbevio.dms.os.EntityToOsMappingStrategy;
import org.jalbevio.dms.os.SearchResultsBuilder;

public class DocumentsDBOS extends DocumentsDB {
	
	private OsConnection _osConn;
	private OsIndex _osIndex;

	private final SimpleDateFormat _osDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private SearchResultsBuilder _searchResultBuilder;					//Can be null
	private EntityToOsMappingStrategy _mappingStrategy;
	private ArrayList<Document> _dmsDocuments = new ArrayList<Document>();
	
	public DocumentsDBOS(Connection dbConn) throws Exception {
		_dbConn = dbConn;
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, "dms_documents"); 
	}
	
	public DocumentsDBOS(Connection dbConn, OsConnection osConn, String indexName) throws Exception {
		_dbConn = dbConn;
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, "dms_documents"); 
		_osConn = osConn;
		_osIndex = osConn.getIndexes().get(indexName);
	}
	
	public DocumentsDBOS(String dburl, String driverName, OsConnection osConn, String indexName) throws Exception {
		Class.forName(driverName);
		_dbConn = DriverManager.getConnection(dburl);
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, "dms_documents");
		_osConn = osConn;
		_osIndex = osConn.getIndexes().get(indexName);
	}

	@Override
	public void initFilterObject() {
		List<String> methodNamesToIgnore = new LinkedList<String>();
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(Document.class, FilterObjectMethodToIgnore.class));
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(DocumentOSFilterClass.class, FilterObjectMethodToIgnore.class));
		_filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
		_filterObjectConvert.addValueToIgnore(-1);	// Übersprungen werden soll die Felder, bei denen die Werte auf -1 stehen
	}

	/**
	 * Bestimmt wie die Felder des ESRest Ergebnis auf einer Entity gemapped werden
	 * @param mappingStrategy
	 */
	public void setMappingStrategy(EntityToOsMappingStrategy mappingStrategy) {
		this._mappingStrategy = mappingStrategy;
	}

	/**
	 * Bestimmt wie die Searchliste geschrieben wird (highlight)
	 * @param searchResultsBuilder
	 */
	public void setSearchResultsBuilder(SearchResultsBuilder searchResultsBuilder) {
		this._searchResultBuilder = searchResultsBuilder;
	}
	
	/**
	 * Führt auf einem Elasticsearch Server anhand von Filterkriterien eine Suche durch.
	 * Die mittels DocumentOSFilterClass gesetzten Felder werden mapping nach Maßgabe der
	 * im Feld DocumentsDBOS._mappingStrategy gespeicherten aufgelöst.
	 * Es erfolgt ein merge, sodass die Datensätze mit gleichem Primärschlüssel (in DB)
	 * nur einmal vorkommen, aggregiert dann gemäß MappingStrategie.
	 * @param first ab hier sollen die Datensätze kommen, -1 = nicht aktiv
	 * @param count Anzahl der Datensätze die kommen sollen, -1 = nicht aktiv
	 * @param sortCondition
	 * @return List mit den gewünschten Ergebnis Datensätze. Bei erfolgloser Suche leerer Datensatz ist Rückgabewert
	 * @throws DocumentException
	 */
	public List<Document> getOsFilteredEntities(long first, long count, String sortCondition, DocumentOSFilterClass filterClass, OsSearch esSearch) throws DocumentException {
		return getOsFilteredEntities(first, count, sortCondition, filterClass, esSearch, _mappingStrategy, _searchResultBuilder);
	}
	
	/**
	 * Führt auf einem Elasticsearch Server anhand von Filterkriterien eine Suche durch.
	 * Die mittels DocumentOSFilterClass gesetzten Felder werden mapping nach Maßgabe der
	 * als parameter übergebenen MappingStrategy aufgelöst.
	 * Es erfolgt ein merge, sodass die Datensätze mit gleichem Primärschlüssel (in DB)
	 * nur einmal vorkommen, aggregiert dann gemäß MappingStrategie.
	 * @param first ab hier sollen die Datensätze kommen, -1 = nicht aktiv
	 * @param count Anzahl der Datensätze die kommen sollen, -1 = nicht aktiv
	 * @param sortCondition
	 * @param osSearch Die entsprechende Suche
	 * @param searchResultsBuilder Wie kommen die Searchbegriffe in das highlighted Feld?
	 * @return List mit den gewünschten Ergebnis Datensätze. Bei erfolgloser Suche leerer Datensatz ist Rückgabewert
	 * @throws DocumentException
	 */
	public List<Document> getOsFilteredEntities(long first, long count, String sortCondition, DocumentOSFilterClass filterClass, OsSearch osSearch, EntityToOsMappingStrategy mappingStrategy, SearchResultsBuilder searchResultsBuilder) throws DocumentException {
		_dmsDocuments = new ArrayList<Document>();
		try {
			Document dmsDocument;
			if (mappingStrategy == null) {
				throw new DocumentException("Mapping Strategy could be null");
			}
			filterClass.clearStats();
			int index = -1;
			OsDocuments osDocuments = new OsDocuments(_osConn, _osIndex);
			
			if (osSearch.getSource() != null && osSearch.getSource().equals(Boolean.FALSE)) {
				// Grundsätzlich in den ES Suchergebnissen immer immer alle Felder des jeweiligen Index zurück
				// Mit dieser Einstellung werden nur die Felder zurückgegeben, die auch auf den parameter mapping setzen anfragen
				for (EntityFieldToOsFieldMapping mappingField : mappingStrategy.getMappings()) {
					if (osSearch.getFields().contains(mappingField.getSourceFieldName()) == false) {
						osSearch.addField(mappingField.getSourceFieldName());
					}
				}
			}
			if (first != -1) {
				osSearch.setFrom((int)first);
			}
			if (count != -1) {
				osSearch.setSize((int)count);
			}
			
			if (debug) {
				System.out.println(this.getClass().getName() + " " + osSearch.getJsonQuery());
			}
			
			osDocuments.refresh(osSearch);
					
			filterClass.setTotalNumberOfDocuments(osDocuments.getTotalNumberOfDocuments());
			filterClass.setMaxScore(osDocuments.getMaxScore());
			
			for (OsDocument osDocument : osDocuments) {
				dmsDocument = new Document();
				index = -1;
				for (EntityFieldToOsFieldMapping mapping : mappingStrategy.getMappings()) {

					if (mapping.getParameter() == int.class && mapping.isMerge()) {

						Object tempObject = (Object) osDocument.getFieldValue(mapping.getSourceFieldName()).toString();

						if (mapping.isSplitted()) {					
							tempObject=((String)tempObject).split("_");
							mapping.getSetter().invoke(dmsDocument, Integer.valueOf(((Object[])tempObject)[mapping.getSplittedPos()].toString()) );
						} else {
							mapping.getSetter().invoke(dmsDocument, Integer.valueOf(tempObject.toString()) );
						}
						if (index == -1) {	// Wenn Index noch nicht berrechnet wurde.
							index = getIndexAddingDocument(dmsDocument);
						}
						
					} else if (mapping.getParameter() == String.class) {
						
						if (osDocument.getFieldValue(mapping.getSourceFieldName()) != null) {
							if (index == -1) {	// Wenn Index noch nicht berrechnet wurde.
								index = getIndexAddingDocument(dmsDocument);
							}
							if (mapping.isMerge()) {
								if (mappingStrategy.isMergeGroupBy() && index != -1) {
									// Bei vorhergehender Füllung wird der Wert mit den Merge Chars angehängt
									if (mapping.getGetter().invoke(_dmsDocuments.get(index)) == null) {
										mapping.getSetter().invoke(_dmsDocuments.get(index), osDocument.getFieldValue(mapping.getSourceFieldName()).toString());
									} else {
										mapping.getSetter().invoke(_dmsDocuments.get(index), mapping.getGetter().invoke(_dmsDocuments.get(index)) + mappingStrategy.getMergeChars() + osDocument.getFieldValue(mapping.getSourceFieldName()).toString());
									}									
								} else {
									// Merge Chars werden bei merge von Feldern in die Entity nicht verwertet
									mapping.getSetter().invoke(dmsDocument, osDocument.getFieldValue(mapping.getSourceFieldName()).toString());							
								}							
							}
						}

					} else if (mapping.getParameter() == Date.class) {

						if (osDocument.getFieldValue(mapping.getSourceFieldName()) != null) {
							if (index == -1) {	// Wenn Index noch nicht berrechnet wurde.
								index = getIndexAddingDocument(dmsDocument);
							}
							Object object = osDocument.getFieldValue(mapping.getSourceFieldName());
							
							if (object != null) {
								try {
									Date dTemp = _osDateFormat.parse(object.toString());

									if (mapping.isMerge()) {
										if (mappingStrategy.isMergeGroupBy() && index != -1) {
											// Bei vorhergehender Füllung wird der Wert mit den Merge Chars angehängt
											if (mapping.getGetter().invoke(_dmsDocuments.get(index)) == null) {
												mapping.getSetter().invoke(_dmsDocuments.get(index), dTemp);
											} else {
												mapping.getSetter().invoke(_dmsDocuments.get(index), dTemp);
											}									
										} else {
											// Merge Chars werden bei merge von Feldern in die Entity nicht verwertet
											mapping.getSetter().invoke(dmsDocument, dTemp);							
										}							
									}
									
								} catch (Exception e) {
									throw new Exception(e);
								}
							
							}
						}
					}
				}
				
				if (mappingStrategy.isMergeDBFields()) {
					_dmsDocuments.get(index).merge(getEntityById(dmsDocument.getId()), false, false, null);
				}
				
				if (searchResultsBuilder != null) {
					searchResultsBuilder.buildResults(osDocument, filterClass.getSearchString(), _dmsDocuments.get(index));
				}
				
				if (count != -1) {
					if (_dmsDocuments.size() == count) {
						break;
					}
				}
			}
			
			filterClass.setResultSize(_dmsDocuments.size());
			
		} catch (Exception e) {
			throw new DocumentException("Could not get Entities", e);
		}
			
		return _dmsDocuments;
	}
	
	
	/**
	 * Bestimmt Index der Entity. Fügt die Entity auch gleich hinzu, wenn vorher nicht vorhanden.
	 * @param dmsDocument Zu betrachtende Datensatz
	 * @return Index der Entity
	 */
	private int getIndexAddingDocument(Document dmsDocument) {
		if (_dmsDocuments.contains(dmsDocument)) {
			return _dmsDocuments.indexOf(dmsDocument);
		} else {
			_dmsDocuments.add(dmsDocument);
			return _dmsDocuments.size() -1;
		}
	}
		
	/** 
	 * Schließt Verbindung zur Datenbank 
	 **/
	@Override
	public void close() {
		
		try {
			if (!_dbConn.isClosed()) {		
				_dbConn.close();
			}
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * @return Vergleiche Interface {@link IDocumentRetrieve#getEntities}
	 */
	public List<Document> getEntities(long first, long count, String sortCondition, DocumentOSFilterClass filterClass) throws DocumentException {
		List <Document> entities = new LinkedList<Document>();
		
		try {
			String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			String query = "SELECT id, idtenant, uuid, docname, filename, originfilename, documentdatum, title,"
					+ " subject, author, creator, producer, creationdate, moddate, keywords, numberofpages,"
					+ " size, height, width, version, inputtype, outputtype, hashvaluecontent,"
					+ " hashvaluefile, firstlines,  processid, statustypes, changeable, retrievable,"
					+ " aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, null FROM dms_documents" + strCondition;
			
			if (debug) System.out.println(query);
			
			PreparedStatement ps = _dbConn.prepareStatement(query);
			try {
				ResultSet rs = ps.executeQuery();
				
				while (rs.next()) {				
					Document entity = new Document();
					mapResultSetToObject(rs, entity);
					entities.add(entity);
				}
				
				rs.close();
			} finally {
				ps.close();
			}
			
		} catch (Exception e) {
			throw new DocumentException("Could not get User", e);
		}

		return entities;
	}


	public List<Document> getEntitiesAgg(long first, long count, String sortCondition, DocumentOSFilterClass filterClass) throws DocumentException {
		List <Document> entities = new LinkedList<Document>();
		
		try {
			String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			String query = "SELECT null as id, null as idtenant, null as uuid, null as docname, null as filename, null as originfilename, null as documentdatum, null as title,"
					+ " null as subject, null as author, null as creator, null as producer, null as creationdate, null as moddate, null as keywords, null as numberofpages,"
					+ " null as size, null as height, null as width, null as version, null as inputtype, null as outputtype, null as hashvaluecontent,"
					+ " null as hashvaluefile, null as firstlines,  null as processid, null as statustypes, null as changeable, null as retrievable,"
					+ " null as aenderungsdatum, null as geaendertvon, null as erstellungsdatum, null as erstelltvon, ARRAY_AGG(id) FROM dms_documents" + strCondition;
			
			if (debug) System.out.println(query);
			
			PreparedStatement ps = _dbConn.prepareStatement(query);
			try {
				ResultSet rs = ps.executeQuery();
				
				while (rs.next()) {				
					Document entity = new Document();
					mapResultSetToObject(rs, entity);
					entities.add(entity);
				}
				
				rs.close();
			} finally {
				ps.close();
			}
			
		} catch (Exception e) {
			throw new DocumentException("Could not get User", e);
		}

		return entities;
	}
	
}
