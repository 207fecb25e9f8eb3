/*
 * Per-user state for the user log list. A filter, name, sort and page number are held only in
 * memory. A flag for whether the search panel is shown is written on serialization.
 * SessionParameterTypes maps only USERLOGS to this class.
 */
package org.jalbevio.dms.session.parameters;

import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.io.Serializable;

import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;

public class LogsListParameters implements IDmsWebSessionParameters, Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Transient fields come back after deserialization as null filter, null name, null sort and
	 * page 0, because field initializers are not rerun.
	 */
	private transient IFilterClass _filterObject;
	private transient String							parameterName;
	private transient SortParam<String>		sortParam;
	private transient long								currentPageNumber	= 0;
	/**
	 * The only non-transient instance field, so whether search is visible is the only setting that
	 * survives serialization. It starts false.
	 */
	private 					boolean							searchVisible = false;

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
		return sortParam;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setSortParam(org.apache.wicket.extensions.markup.html.repeater.util.SortParam)
	 */
	@Override
	public void setSortParam(final SortParam<String> sortParam)
	{
		this.sortParam = sortParam;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#getCurrentPageNumber()
	 */
	@Override
	public long getCurrentPageNumber()
	{
		return this.currentPageNumber;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setCurrentPageNumber(long)
	 */
	@Override
	public void setCurrentPageNumber(final long pageNumber)
	{
		this.currentPageNumber = pageNumber;
	}


	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#getFilterObject()
	 */
	@Override
	public IFilterClass getFilterObject()
	{
		// Returns whatever the setter stored, unlike StandardListParameters, whose filter getter
		// always returns null.
		return this._filterObject;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setFilterObject(de.dalretra.entity.helpers.filterbuilder.IFilterClass)
	 */
	@Override
	public void setFilterObject(final IFilterClass filterClass)
	{
		// Stores the reference as given without copying it; null clears the filter.
		this._filterObject = filterClass;
	}

	public boolean isSearchVisible()
	{
		return searchVisible;
	}

	public void setSearchVisible(boolean searchVisible)
	{
		this.searchVisible = searchVisible;
	}
}
