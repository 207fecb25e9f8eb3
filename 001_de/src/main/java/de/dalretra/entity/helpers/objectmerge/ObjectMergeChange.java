/*
 * Holds one field change recorded by a merge, as a Serializable bean. ObjectMerge's
 * createObjectMergeChange sets the creation and change stamps, the simple class name, the getter
 * name and the before and after values as strings. toString joins the ids and these texts with
 * '|'.
 */
package de.dalretra.entity.helpers.objectmerge;

import java.io.Serializable;
import java.util.Date;

public class ObjectMergeChange implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both ids start at -1. createObjectMergeChange never sets them, so its records keep -1 until
	 * a caller assigns them.
	 */
	private int _id=-1;
	
	private int 	_entityId=-1;
	
	private String	_geaendertVon;

	/**
	 * createObjectMergeChange passes the creation Date itself, so both date fields share one
	 * mutable object.
	 */
	private Date 	_aenderungsDatum;

	private String 	_erstelltVon;

	private Date	_erstellungsDatum;
	
	private String 	_Object;
	
	private String 	_InvokeMethod;

	private String 	_ValueBefore;
	
	private String 	_ValueAfter;
	public int getId()
	{
		return _id;
	}

	public void setId(int id)
	{
		this._id = id;
	}
	
	public void setObject(String object)
	{
		this._Object = object;
	}
	
	public String getObject()
	{
		return _Object;
	}

	public void setEntityId(int EntityId)
	{
		this._entityId = EntityId;
	}
	
	public int getEntityId()
	{
		return _entityId;
	}

	public void setGeaendertVon(String geaendertVon)
	{
		this._geaendertVon = geaendertVon;
	}

	public String getGeaendertVon()
	{
		return _geaendertVon;
	}

	public Date getGeaendertAm()
	{
		return this._aenderungsDatum;
	}

	public void setGeaendertAm(Date geaendertAm)
	{
		this._aenderungsDatum = geaendertAm;
	}

	public void setErstelltVon(String erstelltVon)
	{
		this._erstelltVon = erstelltVon;
	}

	public String getErstelltVon()
	{
		return _erstelltVon;
	}

	public Date getErstelltAm()
	{
		return this._erstellungsDatum;
	}

	public void setErstelltAm(Date erstellungsDatum)
	{
		this._erstellungsDatum = erstellungsDatum;
	}

	public void setInvokeMethod(String _InvokeMethod)
	{
		this._InvokeMethod = _InvokeMethod;
	}

	public String getInvokeMethod()
	{
		return _InvokeMethod;
	}


	public void setValueBefore(String _ValueBefore)
	{
		this._ValueBefore = _ValueBefore;
	}


	public String getValueBefore()
	{
		return _ValueBefore;
	}


	public void setValueAfter(String _ValueAfter)
	{
		this._ValueAfter = _ValueAfter;
	}


	public String getValueAfter()
	{
		return _ValueAfter;
	}


	@Override
	public String toString()
	{
		StringBuilder sbRC = new StringBuilder();
		// Example: a value that was null and became "Bob" through getName on Person gives
		// "-1|-1|Person|getName|null|Bob|". String.valueOf writes a null field as "null", and a
		// '|' follows the last field too.
		sbRC.append(String.valueOf(_id) + "|");
		sbRC.append(String.valueOf(_entityId)+"|");
		sbRC.append(String.valueOf(_Object)+"|");
		sbRC.append(String.valueOf(_InvokeMethod)+"|");
		sbRC.append(String.valueOf(_ValueBefore)+"|");
		sbRC.append(String.valueOf(_ValueAfter)+"|");
		return((sbRC.toString()));	
	}


}
