/*
 * Holds the mapping settings of one index field. OsFields uses Gson to turn an instance into that
 * field's JSON mapping, with the snake_case field names as keys, and to turn a server mapping
 * entry back into an instance. Every setter returns this, so calls can be chained. Settings left
 * null are omitted by Gson's default settings, so only what a caller sets is sent. The type is the
 * one setting that starts with a value: "text".
 */
package de.dalretra.os.fields;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class OsField implements Serializable {

	/*
	 * Serialize
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * Field Name
	 */
	transient private String name;

	/*
	 * Common Settings
	 */
	private String type = OsFieldType.TEXT.getEsType();
	/**
	 * Boxed types let each setting stay null, meaning "not set", so Gson leaves it out of the
	 * mapping instead of sending false or 0.
	 */
	private Boolean index;
	private Boolean store;

	/*
	 * Different Settings
	 */
	private String analyzer;
	private String boost;
	private Boolean coerce;
	private List<String> copy_to;
	private Boolean doc_values;
	private String dynamic;
	private Boolean eager_global_ordinals;
	private Boolean enabled;
	private String format;
	private Integer ignore_above;
	private Boolean ignore_malformed;
	private Boolean index_phrases;
	private Boolean norms;
	private String null_value;
	private Integer position_increment_gap;
	private String search_analyzer;
	private String similarity;
	private Boolean fielddata;
	private String term_vector;

	/*
	 * Name of the field
	 */
	public String getName() {
		return name;
	}

	/**
	 * The name is transient, so Gson neither writes nor reads it. OsFields uses it as the field's
	 * JSON key and sets it here after parsing each mapping entry.
	 */
	public OsField setName(String name) {
		this.name = name;
		return this;
	}

	/*
	 * Different Access/Set Methods
	 */
	public String getAnalyzer() {
		return analyzer;
	}

	public OsField setAnalyzer(String analyzer) {
		this.analyzer = analyzer;
		return this;
	}

	public String getBoost() {
		return boost;
	}

	public OsField setBoost(String boost) {
		this.boost = boost;
		return this;
	}

	public Boolean getCoerce() {
		return coerce;
	}

	public OsField setCoerce(Boolean coerce) {
		this.coerce = coerce;
		return this;
	}

	/**
	 * Returns the list held by this object, not a copy, so a caller's changes to it change this
	 * field. It is null until setCopyTo is first called or a parsed mapping supplies it.
	 */
	public List<String> getCopyTo() {
		return copy_to;
	}

	/**
	 * Appends rather than replaces: calling it with "a" and then "b" gives [a, b]. The list is
	 * created on the first call, and a null argument is appended like any other value.
	 */
	public OsField setCopyTo(String copy_to) {
		if (this.copy_to == null) {
			this.copy_to = new LinkedList<>();
		}
		this.copy_to.add(copy_to);
		return this;
	}

	public Boolean getDocValues() {
		return doc_values;
	}

	public OsField setDocValues(Boolean doc_values) {
		this.doc_values = doc_values;
		return this;
	}

	public String getDynamic() {
		return dynamic;
	}

	public OsField setDynamic(String dynamic) {
		this.dynamic = dynamic;
		return this;
	}

	public Boolean getEagerGlobalOrdinals() {
		return eager_global_ordinals;
	}

	public OsField setEagerGlobalOrdinals(Boolean eager_global_ordinals) {
		this.eager_global_ordinals = eager_global_ordinals;
		return this;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public OsField setEnabled(Boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public String getFormat() {
		return format;
	}

	public OsField setFormat(String format) {
		this.format = format;
		return this;
	}

	public Integer getIgnoreAbove() {
		return ignore_above;
	}

	public OsField setIgnoreAbove(Integer ignore_above) {
		this.ignore_above = ignore_above;
		return this;
	}

	public Boolean getIgnoreMalformed() {
		return ignore_malformed;
	}

	public OsField setIgnoreMalformed(Boolean ignore_malformed) {
		this.ignore_malformed = ignore_malformed;
		return this;
	}

	public Boolean getIndexPhrases() {
		return index_phrases;
	}

	public OsField setIndexPhrases(Boolean index_phrases) {
		this.index_phrases = index_phrases;
		return this;
	}

	public Boolean getIndex() {
		return index;
	}

	public OsField setIndex(Boolean index) {
		this.index = index;
		return this;
	}

	public Boolean getNorms() {
		return norms;
	}

	public OsField setNorms(Boolean norms) {
		this.norms = norms;
		return this;
	}

	public String getNullValue() {
		return null_value;
	}

	public OsField setNullValue(String null_value) {
		this.null_value = null_value;
		return this;
	}

	public Integer getPositionIncrementGap() {
		return position_increment_gap;
	}

	public OsField setPositionIncrementGap(Integer position_increment_gap) {
		this.position_increment_gap = position_increment_gap;
		return this;
	}

	public String getSearchAnalyzer() {
		return search_analyzer;
	}

	public OsField setSearchAnalyzer(String search_analyzer) {
		this.search_analyzer = search_analyzer;
		return this;
	}

	public String getSimilarity() {
		return similarity;
	}

	public OsField setSimilarity(String similarity) {
		this.similarity = similarity;
		return this;
	}

	public Boolean getStore() {
		return store;
	}

	public OsField setStore(Boolean store) {
		this.store = store;
		return this;
	}

	public Boolean getFieldData() {
		return fielddata;
	}

	public OsField setFieldData(Boolean fielddata) {
		this.fielddata = fielddata;
		return this;
	}

	public String getTermVector() {
		return term_vector;
	}

	public OsField setTermVector(String termVector) {
		this.term_vector = termVector;
		return this;
	}

	public OsFieldType getType() {
		// The type is kept as its text name and converted back on each call. A name read from the
		// server that matches no OsFieldType constant yields null here.
		return OsFieldType.getFieldTypeByEsType(type);
	}

	public OsField setType(OsFieldType type) {
		// Stores only the text name of the type, so a null argument throws a NullPointerException.
		this.type = type.getEsType();
		return this;
	}

	/*
	 * ToString
	 */
	@Override
	public String toString() {
		// Prints type as its raw text name, not the enum constant, and leaves out the field name.
		return "Field [" + "analyzer=" + analyzer + ", boost=" + boost + ", coerce=" + coerce + ", copy_to=" + copy_to
				+ ", doc_values=" + doc_values + ", dynamic=" + dynamic + ", eager_global_ordinals="
				+ eager_global_ordinals + ", enabled=" + enabled + ", format=" + format + ", ignore_above="
				+ ignore_above + ", ignore_malformed=" + ignore_malformed + ", index_phrases=" + index_phrases
				+ ", index=" + index + ", norms=" + norms + ", null_value=" + null_value + ", position_increment_gap="
				+ position_increment_gap + ", search_analyzer=" + search_analyzer + ", similarity=" + similarity
				+ ", store=" + store + ", termVector=" + term_vector + ", type=" + type + "]";
	}
}
