/*
 * Holds general per-user preferences rather than list state. The autocomplete and combined-query
 * flags both default to true and are kept across serialization. The language code starts as
 * "de_DE" but is transient. The list-oriented interface methods are stubs: the sort and filter
 * getters return null, the page number is always 0, and the matching setters discard their
 * arguments. SessionParameterTypes maps only USER_SESSION_PARAMETERS to this class.
 */
package org.jalbevio.dms.session.parameters;

import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.io.Serializable;

import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;

public class UserSessionParameters implements IDmsWebSessionParameters, Serializable
{
	private static final long	serialVersionUID	= 1L;
	private transient String		parameterName;
	/**
	 * Not transient, so these two flags persist through serialization; both are true on a new
	 * instance.
	 */
	private boolean							isAutocomplete		= true;
	private boolean							isCombiendQuery		= true;
	/**
	 * Transient: after deserialization this is null, not "de_DE", because field initializers are
	 * not rerun when a serialized object is read.
	 */
	private transient String languageCode = "de_DE";

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#getParameterName()
	 */
	@Override
	public String getParameterName()
	{
		return this.parameterName;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setParameterName(java.lang.String)
	 */
	@Override
	public void setParameterName(final String parameterName)
	{
		this.parameterName = parameterName;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#getSortParam()
	 */
	@Override
	public SortParam<String> getSortParam()
	{
		// Always null, and setSortParam ignores its argument, so no sort order is remembered for
		// this entry.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setSortParam(org.apache.wicket.extensions.markup.html.repeater.util.SortParam)
	 */
	@Override
	public void setSortParam(final SortParam<String> sortParam)
	{
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#getCurrentPageNumber()
	 */
	@Override
	public long getCurrentPageNumber()
	{
		// Constant 0 whatever setCurrentPageNumber received.
		return 0;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setCurrentPageNumber(long)
	 */
	@Override
	public void setCurrentPageNumber(final long pageNumber)
	{
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#getFilterObject()
	 */
	@Override
	public IFilterClass getFilterObject()
	{
		// Always null, since setFilterObject keeps nothing.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setFilterObject(de.dalretra.entity.helpers.filterbuilder.IFilterClass)
	 */
	@Override
	public void setFilterObject(final IFilterClass filterClass)
	{
	}

	public boolean isAutocomplete()
	{
		return isAutocomplete;
	}

	public void setAutocomplete(boolean isAutocomplete)
	{
		this.isAutocomplete = isAutocomplete;
	}

	public boolean isCombiendQuery()
	{
		return isCombiendQuery;
	}

	public void setCombiendQuery(boolean isCombiendQuery)
	{
		this.isCombiendQuery = isCombiendQuery;
	}

	/**
	 * Returns null on a deserialized instance, because the field is transient.
	 */
	public String getLanguageCode()
	{
		return languageCode;
	}

	/**
	 * No format check is made; any string, including null, is stored.
	 */
	public void setLanguageCode(String languageCode)
	{
		this.languageCode = languageCode;
	}

}
