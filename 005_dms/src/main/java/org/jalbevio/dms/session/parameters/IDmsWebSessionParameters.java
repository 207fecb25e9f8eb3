/*
 * Common contract for each screen's stored state: a name, a sort order, a page number and a
 * filter. Implementations may ignore setters and return null or 0 for features they lack.
 */
package org.jalbevio.dms.session.parameters;

import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;

public interface IDmsWebSessionParameters
{
	public String getParameterName();

	public void setParameterName(String parameterName);

	public SortParam<String> getSortParam();

	public void setSortParam(SortParam<String> sortParam);

	public long getCurrentPageNumber();

	public void setCurrentPageNumber(long pageNumber);

	public IFilterClass getFilterObject();

	public void setFilterObject(IFilterClass filterObject);
}
