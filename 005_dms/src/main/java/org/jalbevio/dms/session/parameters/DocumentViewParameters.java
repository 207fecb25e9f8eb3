/*
 * Per-user state for the PDF document view. Sort, page number and name are held only in memory.
 * The document-info flag, the page-number flag and the viewer's current view settings survive
 * serialization. Filtering is not supported: getFilterObject always returns null and
 * setFilterObject discards its argument.
 */
package org.jalbevio.dms.session.parameters;

import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.io.Serializable;

import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;
import org.jalbevio.dms.components.pdfviewer.PdfViewerActualView;

public class DocumentViewParameters implements IDmsWebSessionParameters, Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * These three fields are transient, so a deserialized instance has a null name, a null sort
	 * and page 0. Field initializers are not rerun when a serialized object is read.
	 */
	private transient String							parameterName;
	private transient SortParam<String>		sortParam;
	private transient long								currentPageNumber	= 0;
	/**
	 * Both visibility flags start true on a new instance. Because they are not transient, they
	 * keep their values across serialization.
	 */
	private boolean docInfoVisible = true;
	private boolean pageNumbersVisible = true;
	/**
	 * Not transient, so serializing this object fails with NotSerializableException if this holds
	 * a non-null value whose class is not Serializable.
	 */
	private PdfViewerActualView 	actualViewParams;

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
		// Always null, whatever was passed to setFilterObject.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setFilterObject(de.dalretra.entity.helpers.filterbuilder.IFilterClass)
	 */
	@Override
	public void setFilterObject(final IFilterClass filterObject)
	{
	}

	public boolean isDocInfoVisible()
	{
		return docInfoVisible;
	}

	public void setDocInfoVisible(boolean docInfoVisible)
	{
		this.docInfoVisible = docInfoVisible;
	}

	/**
	 * Accessor pair for pageNumbersVisible, even though the method names drop "Visible".
	 */
	public boolean isPageNumbers()
	{
		return pageNumbersVisible;
	}

	public void setPageNumbers(boolean pageNumbersVisible)
	{
		this.pageNumbersVisible = pageNumbersVisible;
	}

	public PdfViewerActualView getActualViewParams()
	{
		return actualViewParams;
	}

	public void setActualViewParams(PdfViewerActualView actualViewParams)
	{
		this.actualViewParams = actualViewParams;
	}

}
