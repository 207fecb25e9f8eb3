/*
 * Per-user state for document list screens. Filter, sort, the general page number and separate S
 * and N page numbers are kept only in memory. Display style, panel visibility flags, arrangement
 * flags and the S and N item counts survive serialization. Five SessionParameterTypes constants
 * map to this class (DOCUMENTS, DOCUMENTS_DELETED, DOCUMENTS_ARCHIVE, DOCUMENTS_INBOX and HOME).
 * DmsWebSessionParameters creates one instance per screen through the no-argument constructor, so
 * the field defaults below are what a fresh screen starts with.
 */
package org.jalbevio.dms.session.parameters;

import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.io.Serializable;

import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;
import org.jalbevio.dms.web.documents.DocumentsPage;

public class DocumentsListParameters implements IDmsWebSessionParameters, Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Transient fields: after deserialization the filter, name and sort are null and all three
	 * page numbers are 0. Field initializers are not rerun when a serialized object is read.
	 */
	private transient IFilterClass _filterObject;
	private transient String							parameterName;
	private transient SortParam<String>		sortParam;
	private transient long								currentPageNumber	= 0;
	/**
	 * currentPageNumberN and currentPageNumberS are counters separate from currentPageNumber. Each
	 * has its own accessor pair, and nothing here keeps the three in step.
	 */
	private transient long								currentPageNumberN	= 0;
	private transient long								currentPageNumberS	= 0;
	/**
	 * Starts as TAB and is kept across serialization. The saved enum constant must therefore still
	 * exist when stored data is read back.
	 */
	private DocumentsPage.Style					displayStyle = DocumentsPage.Style.TAB;
	
	/**
	 * All five panel visibility flags start false on a fresh instance.
	 */
	private boolean 									searchVisible	= false;
	private boolean 									tagsVisible	= false;
	private boolean 									usersVisible	= false;
	private boolean 									uploadVisible	= false;
	private boolean 									modulesVisible	= false;
	/**
	 * Dynamic arrangement starts off for both S and N.
	 */
	private boolean dynamicArrangeS = false;
	private boolean dynamicArrangeN = false;
	/**
	 * By default tags are shown and users are hidden.
	 */
	private boolean showTags = true;
	private boolean showUsers= false;

	/**
	 * Both counts start at 15. The setters accept any long, including 0 or negative values,
	 * without range checks.
	 */
	private long 										numberOfItemsS	= 15;
	private long 										numberOfItemsN	= 15;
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
		// Returns what setFilterObject stored, or null on a fresh or deserialized instance.
		return this._filterObject;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.session.parameters.IDmsWebSessionParameters#setFilterObject(de.dalretra.entity.helpers.filterbuilder.IFilterClass)
	 */
	@Override
	public void setFilterObject(final IFilterClass filterClass)
	{
		// Keeps the given reference without copying it, so later changes to that filter object
		// show here. Passing null clears the filter.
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

	public boolean isTagsVisible()
	{
		return tagsVisible;
	}

	public void setTagsVisible(boolean tagsVisible)
	{
		this.tagsVisible = tagsVisible;
	}

	public boolean isUsersVisible()
	{
		return usersVisible;
	}

	public void setUsersVisible(boolean usersVisible)
	{
		this.usersVisible = usersVisible;
	}

	/**
	 * Page number for the S list, read and written independently of getCurrentPageNumber.
	 */
	public long getCurrentPageNumberS()
	{
		return currentPageNumberS;
	}

	public void setCurrentPageNumberS(long pageNumber)
	{
		this.currentPageNumberS = pageNumber;
	}

	public long getCurrentPageNumberN()
	{
		return currentPageNumberN;
	}

	public void setCurrentPageNumberN(long pageNumber)
	{
		this.currentPageNumberN = pageNumber;
	}

	/**
	 * Returns the displayStyle field; it is TAB unless a setter call changed it.
	 */
	public DocumentsPage.Style getCurrentDisplayStyle()
	{
		return displayStyle;
	}

	public void setCurrentDisplayStyle(DocumentsPage.Style displayStyle)
	{
		this.displayStyle = displayStyle;
	}

	public boolean isDynamicArrangeS()
	{
		return dynamicArrangeS;
	}

	public void setDynamicArrangeS(boolean dynamicArrangeS)
	{
		this.dynamicArrangeS = dynamicArrangeS;
	}

	public boolean isDynamicArrangeN()
	{
		return dynamicArrangeN;
	}

	public void setDynamicArrangeN(boolean dynamicArrangeN)
	{
		this.dynamicArrangeN = dynamicArrangeN;
	}

	public long getNumberOfItemsS()
	{
		return numberOfItemsS;
	}

	public void setNumberOfItemsS(long numberOfItemsS)
	{
		this.numberOfItemsS = numberOfItemsS;
	}

	public long getNumberOfItemsN()
	{
		return numberOfItemsN;
	}

	public void setNumberOfItemsN(long numberOfItemsN)
	{
		this.numberOfItemsN = numberOfItemsN;
	}

	public boolean isUploadVisible()
	{
		return uploadVisible;
	}

	public void setUploadVisible(boolean uploadVisible)
	{
		this.uploadVisible = uploadVisible;
	}

	public boolean isModulesVisible()
	{
		return modulesVisible;
	}

	public void setModulesVisible(boolean modulesVisible)
	{
		this.modulesVisible = modulesVisible;
	}

	public boolean isShowTags()
	{
		return showTags;
	}

	public void setShowTags(boolean showTags)
	{
		this.showTags = showTags;
	}

	public boolean isShowUsers()
	{
		return showUsers;
	}

	public void setShowUsers(boolean showUsers)
	{
		this.showUsers = showUsers;
	}
}
