/*
 * Holds one DMS document's file and content metadata, audit fields, status flags and search-hit
 * data as a serializable IEntity. Merging and comparison go through ObjectMerge and ObjectCompare2
 * helpers built for this class, and getters are tagged with ignore annotations for the filter,
 * compare and merge helpers. Status flags live in a BitSet addressed by IStatusType ordinals and
 * travel as a byte array through getStatusTypes and setStatusTypes. Equality uses id and page, so
 * hits on different pages of one document stay distinct.
 */
package org.jalbevio.dms.entity.Document;

import de.dalretra.entity.helpers.aggregationbuilder.FieldType;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ReportField;
import de.dalretra.entity.helpers.objectmerge.ObjectMerge;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

import org.jalbevio.dms.entity.Helpers.ObjectCompare2;
import org.jalbevio.dms.entity.IEntity;
import org.jalbevio.dms.os.SearchResults;

public class Document implements IEntity, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These are transient and set by field initializers, which deserialization does not run;
	 * readObject recreates them for a deserialized Document.
	 */
	private transient ObjectCompare2 _objectCompare = new ObjectCompare2(this.getClass());
	private transient ObjectMerge _objMerge = new ObjectMerge(this.getClass());

	@ReportField(description="id", fieldtypes=
		{FieldType.count,
		 FieldType.groupby
		})
	private int id=-1;
	
	private String _uuid; 

	private String _geaendertVon;
	private Date _aenderungsDatum;
	@ReportField(description="idtenant", fieldtypes=
		{FieldType.groupby
		})
	private int idTenant=-1;
	private String _erstelltVon;
	private Date _erstellungsDatum;
	/**
	 * Bit n holds the flag whose ordinal is n; the field is not transient, so the bits are
	 * serialized with the document.
	 */
	private BitSet _statusTypes = new BitSet();
	private int _processId = -1;
	
	private String _docName;
	private String _fileName;
	private String _originFileName;
	
	private Date _documentDatum;
	private String _title; 								//Titel des Dokument
	private String _subject;
	private String _author;
	private String _creator;
	@ReportField(description="producer", fieldtypes=
		{FieldType.groupby
		})
	private String producer;
	private Date _creationDate;
	private Date _modDate;
	@ReportField(description="keywords", fieldtypes=
		{FieldType.groupby
		})
	private String keywords;
	
	/**
	 * numberofpages is the only report field here offered for sum as well as grouping.
	 */
	@ReportField(description="numberofpages", fieldtypes=
		{FieldType.sum,
		 FieldType.groupby
		})
	private int numberofpages;
	private int _size;
	private int _height;
	private int _width;
	private int _version=1;
	private String _inputtype;
	private String _outputtype;
	private String _hashValueContent;
	private String _hashValueFile;
	private String _firstLines;
	/**
	 * Kept as primitive booleans while the accessors take Boolean, so setChangeable or
	 * setRetrievable with null throws NullPointerException on unboxing.
	 */
	private boolean _changeable=true;
	private boolean _retrievable=true;
	
	private String documentIdList;

	public Document()
	{
		// readObject repeats this setting, so constructed and deserialized documents both leave
		// the merge helper with debug off.
		_objMerge.debug=false;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// defaultReadObject restores the serialized fields first; if the helpers were not rebuilt
		// afterwards, merge, getDiffereces and isDifferent would dereference null.
		in.defaultReadObject();
		// Each helper is built for this.getClass(), so a deserialized subclass gets helpers for
		// its own class, just as the field initializers give a newly constructed one.
		_objectCompare = new ObjectCompare2(this.getClass());
		_objMerge = new ObjectMerge(this.getClass());
		_objMerge.debug=false;
	}
	
	//calculated fields
	private double score = 0;
	/**
	 * Set per search hit; equals compares it together with id.
	 */
	private int page;
	private String resulttext;
	/**
	 * Not transient, so serializing a document also serializes this value, which must then be
	 * serializable itself.
	 */
	private SearchResults searchResults;
	
	/**
	 * Protected, so subclasses such as DocumentAggregationClass and classes in this package can
	 * read it directly.
	 */
	protected String tags;
	
	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	
	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getResulttext() {
		return resulttext;
	}
	public void setResulttext(String resulttext) {
		this.resulttext = resulttext;
	}
	
	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	
	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	
	public String getDocName() {
		return _docName;
	}
	
	public void setDocName(String docName) {
		this._docName = docName;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String fileName) {
		this._fileName = fileName;
	}

	public String getOriginFileName() {
		return _originFileName;
	}

	public void setOriginFileName(String originFileName) {
		this._originFileName = originFileName;
	}

	public Date getDocumentDatum() {
		return _documentDatum;
	}
	public void setDocumentDatum(Date documentDatum) {
		this._documentDatum = documentDatum;
	}
	public String getTitle() {
		return _title;
	}
	public void setTitle(String title) {
		this._title = title;
	}
	public String getSubject() {
		return _subject;
	}
	public void setSubject(String subject) {
		this._subject = subject;
	}
	public String getAuthor() {
		return _author;
	}
	public void setAuthor(String author) {
		this._author = author;
	}
	public String getCreator() {
		return _creator;
	}
	public void setCreator(String creator) {
		this._creator = creator;
	}
	public String getProducer() {
		return producer;
	}
	public void setProducer(String producer) {
		this.producer = producer;
	}
	public Date getCreationDate() {
		return _creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this._creationDate = creationDate;
	}
	public Date getModificationDate() {
		return _modDate;
	}
	public void setModificationDate(Date modificationDate) {
		this._modDate = modificationDate;
	}
	public String getKeyWords() {
		return keywords;
	}
	public void setKeyWords(String keyWords) {
		this.keywords = keyWords;
	}

	@FilterObjectMethodToIgnore
	public int getNumberOfPages() {
		return numberofpages;
	}
	public void setNumberOfPages(int numberOfPages) {
		this.numberofpages = numberOfPages;
	}
	
	@FilterObjectMethodToIgnore
	public int getSize() {
		return _size;
	}
	public void setSize(int size) {
		this._size = size;
	}
	
	@FilterObjectMethodToIgnore
	public int getHeight() {
		return _height;
	}
	public void setHeight(int height) {
		this._height = height;
	}
	
	@FilterObjectMethodToIgnore
	public int getWidth() {
		return _width;
	}
	public void setWidth(int width) {
		this._width = width;
	}

	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getVersion() {
		return _version;
	}

	public void setVersion(int version) {
		this._version = version;
	}

	public String getInputtype() {
		return _inputtype;
	}

	public void setInputtype(String inputtype) {
		this._inputtype = inputtype;
	}

	public String getOutputtype() {
		return _outputtype;
	}

	public void setOutputtype(String outputtype) {
		this._outputtype = outputtype;
	}

	public String getHashValueContent() {
		return _hashValueContent;
	}

	public void setHashValueContent(String hashValueContent) {
		this._hashValueContent = hashValueContent;
	}
	
	public String getHashValueFile() {
		return _hashValueFile;
	}
	
	public void setHashValueFile(String hashValueFile) {
		this._hashValueFile = hashValueFile;
	}

	public String getFirstLines() {
		return _firstLines;
	}

	public void setFirstLines(String firstLines) {
		this._firstLines = firstLines;
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;

	}
	
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getIdTenant() {
		return idTenant;
	}

	public void setIdTenant(int idTenant) {
		this.idTenant = idTenant;
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getUUID() {
		return _uuid;
	}
	
	@Override
	public void setUUID(String uuid) {
		this._uuid = uuid;
		
	}

	@Override
	@ObjectCompareMethodToIgnore	
	public String getGeaendertVon() {
		return _geaendertVon;
	}

	@Override
	public void setGeaendertVon(String geaendertVon) {
		this._geaendertVon = geaendertVon;

	}

	@Override
	@ObjectCompareMethodToIgnore
	public Date getGeaendertAm() {
		return _aenderungsDatum;
	}

	@Override
	public void setGeaendertAm(Date aenderungsDatum) {
		this._aenderungsDatum = aenderungsDatum;
	}
	
	@Override
	public String getErstelltVon() {
		return _erstelltVon;
	}

	@Override
	public void setErstelltVon(String erstellungsVon) {
		this._erstelltVon = erstellungsVon;
	}

	@Override
	@ObjectCompareMethodToIgnore
	public Date getErstelltAm() {
		return _erstellungsDatum;
	}

	@Override
	public void setErstelltAm(Date erstellungsDatum) {
		this._erstellungsDatum = erstellungsDatum;

	}

	@Override
	@FilterObjectMethodToIgnore
	public byte[] getStatusTypes() {
		// Setting bit 63 before export makes toByteArray always return exactly 8 bytes while flag
		// ordinals stay below 64. With only ordinal 2 set, the bits are 2 and 63, giving bytes
		// 0x04, six zeros, then 0x80. The bit stays set on this object afterwards, so
		// hasStatusTypes then returns true.
		_statusTypes.set(63,true);
		return _statusTypes.toByteArray();
	}

	@Override
	public void setStatusTypes(byte[] statusTypes) {
		// A null array leaves the current flags as they are; otherwise the whole BitSet is
		// replaced, so bytes from getStatusTypes restore every flag including bit 63.
		if(statusTypes!=null)
			_statusTypes = BitSet.valueOf( statusTypes);		
	}
	
	@Override
	@FilterObjectMethodToIgnore
	public boolean getObjectStatusType(IStatusType statusType)
	{
		// The bit is picked only by ordinal, so constants of different IStatusType enums with the
		// same ordinal read and write the same bit.
		return(_statusTypes.get(statusType.ordinal()));
	}
	
	@Override
	public void setObjectStatusType(IStatusType statusType, Boolean b)
	{	
		// b is unboxed, so a null Boolean throws NullPointerException.
		_statusTypes.set(statusType.ordinal(),b);
	}
	
	@Override
	public void replaceObjectStatusType(IStatusType replace, IStatusType with)
	{
		// Acts only when replace is set; because it clears before it sets, passing the same
		// constant for replace and with leaves that flag on.
		if(hasObjectStatusTypes(replace))
		{
			setObjectStatusType(replace, false);
			setObjectStatusType(with, true);
		}
	}
	
	@Override
	public boolean hasObjectStatusTypes(IStatusType... statusTypes)
	{
		// True as soon as one listed flag is set; with no arguments the loop never runs and the
		// result is false.
		for (IStatusType mst : statusTypes)
			if (getObjectStatusType(mst))
				return (true);
		return (false);
	}

	@Override
	public boolean hasStatusTypes()
	{
		// True when any bit is set, including bit 63 left by getStatusTypes.
		if (_statusTypes.isEmpty()) return (false);
		else return (true);
	}
	 
	
	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getProcessId() {
		return _processId;
	}

	@Override
	public void setProcessId(int processId) {
		_processId = processId;		
	}

	@Override
	public RecordStatusType getRecordStatus() {
		return null;
	}

	@Override
	public void setRecordStatus(RecordStatusType recordStatesType) {
		
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@FilterObjectMethodToIgnore
	public Boolean isChangeable() {
		// Autoboxes the stored primitive, so this never returns null.
		return _changeable;
	}

	@Override
	public void setChangeable(Boolean changeable) {
		_changeable = changeable;
	}

	@Override
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@FilterObjectMethodToIgnore
	public Boolean isRetrievable() {
		return _retrievable;
	}

	@Override
	public void setRetrievable(Boolean retrievable) {
		_retrievable = retrievable;
	}
	
	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getDocumentIdList() {
		return documentIdList;
	}

	public void setDocumentIdList(String documentIdList) {
		this.documentIdList = documentIdList;
	}

	@Override
	public boolean merge(Object source, boolean full) throws ObjectMergeException
	{
		// Delegates with overwriteNonEmpty false and no change list.
		return(merge( source,  full, false, null));
	}

	
	@Override
	public boolean merge(Object source, boolean full, boolean overwriteNonEmpty, List<ObjectMergeChange> lstChanges) throws ObjectMergeException
	{
		// A null source merges nothing and reports false.
		if(source==null)
			return(false);
		
		// Requires the exact runtime class, so merging a DocumentAggregationClass source into a
		// plain Document, or the reverse, throws ObjectMergeException.
		if(this.getClass() != source.getClass())
			throw new ObjectMergeException("Source wrong Class Type. Expected "+this.getClass()+" Provided "+source.getClass());
		
		 // The result is whatever mergeObject reports; the fifth argument is fixed to false here.
		 return(_objMerge.mergeObject(this, source,
		 		full,
				overwriteNonEmpty,
				false, 
				lstChanges));
	}
	
	public String toString() 
	{
		// Appends selected fields in a fixed order, each followed by '|' including the last, and
		// null fields print as "null". For id 5, tenant 2 and no document name, the text starts
		// "5|2|null|".
		StringBuilder sbRC=new StringBuilder();
		
		sbRC.append(id+"|");
		sbRC.append(idTenant+"|");
        sbRC.append(_docName+"|");
        sbRC.append(_fileName+"|");
        sbRC.append(_originFileName+"|");
        sbRC.append(_documentDatum+"|");
        sbRC.append(_title+"|");
        sbRC.append(_subject+"|");
        sbRC.append(_author+"|");
        sbRC.append(_creator+"|");
        sbRC.append(producer+"|");
        sbRC.append(_creationDate+"|");
        sbRC.append(_modDate+"|");
        sbRC.append(keywords+"|");
        sbRC.append(numberofpages+"|");
        sbRC.append(_size+"|");
        sbRC.append(_height+"|");
        sbRC.append(_width+"|");
	    
		sbRC.append(page+"|");
        sbRC.append(_version+"|");
        sbRC.append(_inputtype+"|");
        sbRC.append(_outputtype+"|");
        sbRC.append(_hashValueFile+"|");
        sbRC.append(_hashValueContent+"|");
        
		
		
	    return (sbRC.toString());
	}	
	
	public ObjectCompare2.Differences getDiffereces(Document other) throws Exception
	{
		// Delegates to the ObjectCompare2 helper built for this class and passes on any exception
		// it throws.
		return(_objectCompare.compareObjectValues(this, other));
	}
	
	public boolean isDifferent(Document other) throws Exception
	{
		// Runs a full comparison on every call and reports a difference when at least one value
		// differs.
		if(_objectCompare.compareObjectValues(this, other).getDifferentValues()>0)
			return(true);
		else return(false);
	}

	/**
	 * Hinweis auf unterschiedliche Seiten des gleichen Dokument bezogene Suchertreffer 
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof Document) {
			// Any Document subclass instance qualifies and only id and page decide, so hits on
			// pages 1 and 3 of document 5 are unequal while all other fields are ignored.
			Document other = (Document) obj;
			
			if(other.getId()!=getId() || other.getPage()!=getPage())
				return(false);
			
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Uses id only, so equal documents share a hash and every page of one document collides:
		// id 5 gives 71*7+5 = 502 on each page.
		hash = 71 * hash + this.id;
		return hash;
	}
	
	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	public SearchResults getSearchResults() {
		return searchResults;
	}

	public void setSearchResults(SearchResults searchResults) {
		this.searchResults = searchResults;
	}

		
}
