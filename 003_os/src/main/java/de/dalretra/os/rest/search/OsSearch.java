package de.dalretra.os.rest.search;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.AggregationQuery;
import de.dalretra.os.rest.query.HighlightQuery;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.RescoreQuery;
import de.dalretra.os.rest.query.SortQuery;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is the head class for all search operations.
 */
public class OsSearch implements Serializable {
	/**
	 * Fixed version number, so serialized forms stay readable as long as the serializable fields
	 * do not change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient fields are skipped by Gson's default settings and by Java serialization, so
	 * toJsonTree leaves them out. getJsonQuery adds them explicitly from their own getJsonQuery
	 * output.
	 */
	private transient IQuery query;
	private transient RescoreQuery rescore;
	private transient HighlightQuery highlight;
	private transient AggregationQuery aggquery;
	private transient SortQuery sort;
	/**
	 * Gson uses field names as JSON keys, so these snake_case names are the request keys. Renaming
	 * a field changes the request it produces.
	 */
	private String docvalue_fields;
	/**
	 * Wrapper types stay null until set, and Gson drops null fields by default, so unset options
	 * never appear in the request.
	 */
	private Boolean		explain;		
	private Integer		from;
	private Boolean		seq_no_primary_term;
	private Integer 	size;
	private Object		_source;
	private Object		stats;		
	private Integer		terminate_after;
	private String		timeout;		
	private Boolean		version;
	private List<String> fields; 
	

	public OsSearch() {
		super();
	}

	/**
	 * @return the requested fields
	 */
	public List<String> getFields() {
		return fields;
	}

	/**
	 * @param fields the fields to add
	 */
	public void setFields(List<String> fields) {
		// Appends to any fields already present instead of replacing them, so a second call adds
		// to the first list. A null argument makes addAll throw a NullPointerException.
		if (this.fields==null) this.fields = new LinkedList<String>();
		this.fields.addAll(fields);
	}

	/**
	 * @param name the field name to add
	 */
	public void addField(String name) {
		// The list is created lazily, so the fields key stays absent from the JSON until a name is
		// added.
		if (fields==null) fields = new LinkedList<String>();
		fields.add(name);
	}
	
	/**
	 * @param field the field whose name is added
	 */
	public void addField(OsField field) {
		if (fields==null) fields = new LinkedList<String>();
		fields.add(field.getName());
	}
	
	/**
	 * @return the query
	 */
	public IQuery getQuery() {
		return query;
	}

	/**
	 * @param query the query to set
	 */
	public OsSearch setQuery(IQuery query) {
		this.query = query;
		return this;
	}
	
	/**
	 * @return the rescore
	 */
	public RescoreQuery getRescore() {
		return rescore;
	}

	/**
	 * @param rescore the rescore to set
	 */
	public OsSearch setRescore(RescoreQuery rescore) {
		this.rescore = rescore;
		return this;
	}

	/**
	 * @return the highlight
	 */
	public HighlightQuery getHighlight() {
		return highlight;
	}

	/**
	 * @param highlight the highlight to set
	 */
	public OsSearch setHighlight(HighlightQuery highlight) {
		this.highlight = highlight;
		return this;
	}

	/**
	 * @return the aggquery
	 */
	public AggregationQuery getAggregation() {
		return aggquery;
	}

	/**
	 * @param aggquery the aggquery to set
	 */
	public OsSearch setAggregation(AggregationQuery aggquery) {
		this.aggquery = aggquery;
		return this;
	}
	
	/**
	 * @return the docvalue_fields
	 */
	public String getDocvalueFields() {
		return docvalue_fields;
	}

	/**
	 * @param docvalue_fields the docvalue_fields to set
	 */
	public OsSearch setDocvalueFields(String docvalue_fields) {
		this.docvalue_fields = docvalue_fields;
		return this;
	}

	/**
	 * @return the explain
	 */
	public Boolean getExplain() {
		return explain;
	}

	/**
	 * @param explain the explain to set
	 */
	public OsSearch setExplain(Boolean explain) {
		this.explain = explain;
		return this;
	}

	/**
	 * @return the from
	 */
	public Integer getFrom() {
		return from;
	}

	/**
	 * @param from the from to set
	 */
	public OsSearch setFrom(Integer from) {
		this.from = from;
		return this;
	}

	/**
	 * @return the seq_no_primary_term
	 */
	public Boolean getSeqNoPrimaryTerm() {
		return seq_no_primary_term;
	}

	/**
	 * @param term the seq_no_primary_term to set
	 */
	public OsSearch setSeqNoPrimaryTerm(Boolean term) {
		this.seq_no_primary_term = term;
		return this;
	}

	/**
	 * @return the size
	 */
	public Integer getSize() {
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public OsSearch setSize(Integer size) {
		this.size = size;
		return this;
	}

	/**
	 * @return the sort
	 */
	public SortQuery getSort() {
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public OsSearch setSort(SortQuery sort) {
		this.sort = sort;
		return this;
	}

	/**
	 * @return the stats
	 */
	public Object getStats() {
		return stats;
	}

	/**
	 * @param stats the stats to set
	 */
	public OsSearch setStats(String stats) {
		this.stats = stats;
		return this;
	}

	/**
	 * @return the terminate_after
	 */
	public Integer getTerminateAfter() {
		return terminate_after;
	}

	/**
	 * @param terminate_after the terminate_after to set
	 */
	public OsSearch setTerminateAfter(Integer terminate_after) {
		this.terminate_after = terminate_after;
		return this;
	}

	/**
	 * @return the timeout
	 */
	public String getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public OsSearch setTimeout(String timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * @return the version
	 */
	public Boolean getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public OsSearch setVersion(Boolean version) {
		this.version = version;
		return this;
	}

	/**
	 * @return the source
	 */
	public Object getSource() {
		return _source;
	}

	/**
	 * @param source the source to set
	 */
	public OsSearch setSource(Object source) {
		_source = source;
		return this;
	}

	public JsonElement getJsonQuery() {
		try {
			// toJsonTree on this bean always yields an object, which makes the cast hold. The
			// result carries only the non-transient, non-null fields.
			JsonObject jsonSearch = (JsonObject)new Gson().toJsonTree(this);
			// Sub-queries are added after the scalar fields. JsonObject.add replaces an existing
			// key of the same name.
			if (query!=null)	jsonSearch.add("query", query.getJsonQuery());
			if (highlight!=null) jsonSearch.add("highlight", highlight.getJsonQuery());
			if (rescore!=null)	jsonSearch.add("rescore", rescore.getJsonQuery());		
			if (sort!=null)	jsonSearch.add("sort", sort.getJsonQuery());			
			if (aggquery!=null)	jsonSearch.add("aggs", aggquery.getJsonQuery());
			return jsonSearch;
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Depends on getJsonQuery returning a non-null element.
	 */
	@Override
	public String toString() {
		return getJsonQuery().toString();
	}
}
