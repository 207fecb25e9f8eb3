package de.dalretra.os.rest.query;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.types.QueryType;

import java.io.Serializable;

/**
 * Eine Aggregation.
 * 
 */
public class AggregationQuery implements IQuery, Serializable
{
	/**
	 * Transient, so Gson leaves it out of the body. Java deserialization also does not restore it,
	 * so it is null afterwards.
	 */
	private transient QueryType queryType = QueryType.terms;
	private static final long serialVersionUID = 1L;

	private String field;

	/**
	 * Also transient. It is used only as the outer key in getJsonQuery.
	 */
	private transient String distinctName;

	private Integer size;

	public void setQueryType(QueryType queryType)
	{
		this.queryType = queryType;
	}

	@Override
	public QueryType getQueryType()
	{
		return queryType;
	}

	public String getField()
	{
		return field;
	}

	/**
	 * Setzt das OsField! Dies sollte ein Wortfeld (Tokenized) sein!
	 * 
	 * @param field der zu setzende Feldname
	 * @return die AggregationQuery selbst.
	 */
	public AggregationQuery setField(String field)
	{
		this.field = field;
		return this;
	}

	/**
	 * Setzt das OsField! Dies muss ein Wortfeld (Tokenized) sein!
	 * 
	 * @param field das zu setzende OsField.
	 * @return die AggregationQuery selbst.
	 */
	public AggregationQuery setField(OsField field)
	{
		// A null OsField throws NullPointerException here.
		this.field = field.getName();
		return this;
	}

	public String getDistinctName()
	{
		return distinctName;
	}

	/**
	 * Hier benennt man den Aggregation Query.
	 * 
	 * @param distinctName ist einfach ein individueller Name, unter dem der
	 *            Aggregation Query abgelegt wird. kann beliebig sein.
	 * @return die AggregationQuery selbst.
	 */
	public AggregationQuery setDistinctName(String distinctName)
	{
		this.distinctName = distinctName;
		return this;
	}

	public Integer getSize()
	{
		return size;
	}

	/**
	 * Setzt die Länge für die gesammelten Daten.
	 * 
	 * @param size die gewünschte Länge
	 * @return die AggregationQuery selbst.
	 */
	public AggregationQuery setSize(Integer size)
	{
		this.size = size;
		return this;
	}

	@Override
	public JsonElement getJsonQuery()
	{
		try
		{
			// Only field and size reach the body, because Gson skips transient fields and, by
			// default, null fields.
			JsonElement jsonQueryElement = new Gson().toJsonTree(this);
			JsonObject jsoQuery = new JsonObject();
			// Example: distinctName "tags", field "tag" and size 10 give {"tags":{"<query
			// type>":{"field":"tag","size":10}}}.
			jsoQuery.add(queryType.toString(), jsonQueryElement);

			// die Aggregation wird unter ihrem Namen abgelegt
			JsonObject jsoDistinctQuery = new JsonObject();
			// A null distinctName or queryType throws before this returns. The catch passes the
			// error on to the caller as an IllegalStateException.
			jsoDistinctQuery.add(distinctName, jsoQuery);
			return jsoDistinctQuery;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Aggregation query could not be built", e);
		}
	}
}
