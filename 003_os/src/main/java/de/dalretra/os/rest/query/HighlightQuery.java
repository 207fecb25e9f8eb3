/*
 * Builds the body of a highlight request. Gson turns every non-null option field into a member
 * named exactly like the field, and getJsonQuery then adds the highlighted fields as a "fields"
 * object. Enum-valued options are stored as strings from getType(), and their getters map them
 * back, so the JSON holds plain strings. The field list is transient, so Gson leaves it out and
 * getJsonQuery writes it in its own shape. writeObject and readObject carry that list through Java
 * serialization separately.
 */
package de.dalretra.os.rest.query;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.types.BoundaryScannerType;
import de.dalretra.os.rest.query.types.FragmenterType;
import de.dalretra.os.rest.query.types.HighlightingType;
import de.dalretra.os.rest.query.types.QueryType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Highlighter
 */
public class HighlightQuery implements IQuery, Serializable
{
	/**
	 * Transient, so Gson does not emit it. It is only reported through getQueryType, and the JSON
	 * body is not wrapped under this type's name.
	 */
	private final transient QueryType queryType = QueryType.highlight;

	private static final long serialVersionUID = 1L;

	/**
	 * Liste mit allen Feldern, welche gehighlightet werden sollen.
	 */
	private transient List<String> fields;

	/**
	 * This and the following non-transient fields are written by Gson under their own names, which
	 * is why they use snake_case. A field left null is omitted from the JSON because Gson skips
	 * nulls by default.
	 */
	private String boundary_chars;

	private Integer boundary_max_scan;

	/**
	 * Holds the string from BoundaryScannerType.getType(), not the enum, so Gson writes it as a
	 * JSON string.
	 */
	private String boundary_scanner;

	private String boundary_scanner_locale;

	private String encoder;

	private Boolean force_source;

	private String fragmenter;
	
	private Integer fragment_offset;

	private Integer fragment_size;

	private List<String> matched_fields;

	private Integer no_match_size;

	private Integer number_of_fragments;

	private String order;

	private Integer phrase_limit;

	/**
	 * Tag lists grow with each setPreTags or setPostTags call and are never cleared by this class.
	 */
	private List<String> pre_tags;

	private List<String> post_tags;

	private Boolean require_field_match;

	private String tags_schema;

	private String type;

	/**
	 * Zeichen, bis zu dem der Highlighter den fragment_size verlängern kann.
	 * @return die gesetzten Zeichen
	 */
	public String getBoundaryChars()
	{
		return boundary_chars;
	}

	/**
	 * Zeichen, bis zu dem der Highlighter den fragment_size verlängern kann. Nur mit boundary scanner chars.
	 * @param boundary_chars a String with a length >0!
	 * @return HighlightQuery
	 */
	public HighlightQuery setBoundaryChars(String boundary_chars)
	{
		this.boundary_chars = boundary_chars;
		return this;
	}

	public Integer getBoundaryMaxScan()
	{
		return boundary_max_scan;
	}

	public HighlightQuery setBoundaryMaxScan(Integer boundary_max_scan)
	{
		this.boundary_max_scan = boundary_max_scan;
		return this;
	}

	public BoundaryScannerType getBoundaryScanner()
	{
		// Maps the stored string back to the enum through BoundaryScannerType's lookup.
		return BoundaryScannerType.getBoundaryScannerType(boundary_scanner);
	}

	public HighlightQuery setBoundaryScanner(BoundaryScannerType boundary_scanner)
	{
		// A null argument clears the option, so it drops out of the JSON.
		if (boundary_scanner == null)
		{
			this.boundary_scanner = null;
			return this;
		}
		this.boundary_scanner = boundary_scanner.getType();
		return this;
	}

	public String getBoundaryScannerLocale()
	{
		return boundary_scanner_locale;
	}

	public HighlightQuery setBoundaryScannerLocale(String boundary_scanner_locale)
	{
		this.boundary_scanner_locale = boundary_scanner_locale;
		return this;
	}

	public String getEncoder()
	{
		return encoder;
	}

	public HighlightQuery setEncoder(String encoder)
	{
		this.encoder = encoder;
		return this;
	}

	public Boolean getForceSource()
	{
		return force_source;
	}

	public HighlightQuery setForceSource(Boolean force_source)
	{
		this.force_source = force_source;
		return this;
	}

	public FragmenterType getFragmenter()
	{
		return FragmenterType.getFragmenterType(fragmenter);
	}

	public HighlightQuery setFragmenter(FragmenterType fragmenter)
	{
		if (fragmenter == null)
		{
			this.fragmenter = null;
			return this;
		}
		this.fragmenter = fragmenter.getType();
		return this;
	}

	public Integer getFragmentOffset()
	{
		return fragment_offset;
	}

	public HighlightQuery setFragmentOffset(Integer fragment_offset)
	{
		this.fragment_offset = fragment_offset;
		return this;
	}

	public Integer getFragmentSize()
	{
		return fragment_size;
	}

	public HighlightQuery setFragmentSize(Integer fragment_size)
	{
		this.fragment_size = fragment_size;
		return this;
	}

	public Integer getNoMatchSize()
	{
		return no_match_size;
	}

	public HighlightQuery setNoMatchSize(Integer no_match_size)
	{
		this.no_match_size = no_match_size;
		return this;
	}

	public Integer getNumberOfFragments()
	{
		return number_of_fragments;
	}

	public HighlightQuery setNumberOfFragments(Integer number_of_fragments)
	{
		this.number_of_fragments = number_of_fragments;
		return this;
	}

	public String getOrder()
	{
		return order;
	}

	public HighlightQuery setOrder(String order)
	{
		this.order = order;
		return this;
	}

	public Integer getPhraseLimit()
	{
		return phrase_limit;
	}

	public HighlightQuery setPhraseLimit(Integer phrase_limit)
	{
		this.phrase_limit = phrase_limit;
		return this;
	}

	public Boolean getRequireFieldMatch()
	{
		return require_field_match;
	}

	public HighlightQuery setRequireFieldMatch(Boolean require_field_match)
	{
		this.require_field_match = require_field_match;
		return this;
	}

	public String getTagsSchema()
	{
		return tags_schema;
	}

	public HighlightQuery setTagsSchema(String tags_schema)
	{
		this.tags_schema = tags_schema;
		return this;
	}

	public HighlightingType getType()
	{
		// The type option is kept as the getType() string and turned back into the enum here.
		return HighlightingType.getHighlightingType(type);
	}

	public HighlightQuery setType(HighlightingType type)
	{
		if (type == null)
		{
			this.type = null;
			return this;
		}
		this.type = type.getType();
		return this;
	}

	public List<String> getFields()
	{
		return fields;
	}

	/**
	 * Fügt ein zu highlightendes Feld hinzu.
	 * 
	 * @param field der Feldname
	 */
	public void addField(String field)
	{
		if (this.fields == null)
		{
			// Created lazily, so fields stays null until the first addField call; until then
			// getJsonQuery adds no "fields" member.
			this.fields = new LinkedList<>();
		}
		this.fields.add(field);
	}

	/**
	 * Fügt ein zu highlightendes Feld hinzu.
	 * 
	 * @param field das OsField
	 */
	public void addField(OsField field)
	{
		if (this.fields == null)
		{
			this.fields = new LinkedList<>();
		}
		// Only the name is kept, and field must be non-null or getName throws.
		this.fields.add(field.getName());
	}

	public List<String> getMatchedFields()
	{
		return matched_fields;
	}

	/**
	 * Fügt ein Feld der matched_fields hinzu.
	 * 
	 * @param field der Feldname
	 */
	public void addMatchedFields(String field)
	{
		if (this.matched_fields == null)
		{
			this.matched_fields = new LinkedList<>();
		}
		this.matched_fields.add(field);
	}

	/**
	 * Fügt ein Feld der matched_fields hinzu.
	 * 
	 * @param field das OsField
	 */
	public void addMatchedFields(OsField field)
	{
		if (this.matched_fields == null)
		{
			this.matched_fields = new LinkedList<>();
		}
		this.matched_fields.add(field.getName());
	}

	public List<String> getPreTags()
	{
		return pre_tags;
	}

	/**
	 * Fügt einen Startteil des Tags hinzu (ersetzt &lt;em&gt;).
	 * @param pre_tags der zu setzende Tag
	 * @return der HighlightQuery selbst.
	 */
	public HighlightQuery setPreTags(String pre_tags)
	{
		// Each call appends another tag instead of replacing the list, e.g. calling
		// setPreTags("<b>") twice gives pre_tags ["<b>","<b>"].
		if (this.pre_tags == null)
		{
			this.pre_tags = new LinkedList<>();
		}
		this.pre_tags.add(pre_tags);
		return this;
	}

	public List<String> getPostTags()
	{
		return post_tags;
	}

	/**
	 * Fügt einen Endteil des Tags hinzu (ersetzt <code>&lt;/em&gt;</code>).
	 * 
	 * @param post_tags der zu setzende Tag
	 * @return der HighlightQuery selbst.
	 */
	public HighlightQuery setPostTags(String post_tags)
	{
		if (this.post_tags == null)
		{
			this.post_tags = new LinkedList<>();
		}
		this.post_tags.add(post_tags);
		return this;
	}

	@Override
	public JsonElement getJsonQuery()
	{
		try
		{
			// Serializes every non-transient, non-null field; Gson produces a JSON object for this
			// class, which the cast on the next line relies on.
			JsonElement jsonQueryElement = new Gson().toJsonTree(this);
			JsonObject jsonQuery = (JsonObject) jsonQueryElement;

			// jedes Feld wird als leeres Objekt unter "fields" eingetragen
			if (fields != null)
			{
				JsonObject jsoHighlightFields = new JsonObject();
				for (String fieldName : this.fields)
				{
					// Each name maps to an empty object, e.g. fields title and body give
					// "fields":{"title":{},"body":{}}. A name added twice ends up as one member
					// because JsonObject.add replaces an existing key.
					jsoHighlightFields.add(fieldName, new JsonObject());
				}
				jsonQuery.add("fields", jsoHighlightFields);
				return jsonQuery;
			}
			return jsonQuery;
		}
		catch (Exception e)
		{
			// Any exception is printed and swallowed and the method returns null, so callers must
			// handle a null result.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public QueryType getQueryType()
	{
		return this.queryType;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// The default fields are written first and the transient field list after them; readObject
		// reads them in the same order.
		out.defaultWriteObject();
		out.writeObject(this.fields);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		try
		{
			// Reads the list written by writeObject. The cast is unchecked, so the elements are
			// only known to be Strings if the stream came from writeObject.
			this.fields = (List<String>) in.readObject();
		}
		catch (OptionalDataException e)
		{
			// older streams carry no field list
			this.fields = null;
		}
	}

}
