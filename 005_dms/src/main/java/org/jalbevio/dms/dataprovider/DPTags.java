package org.jalbevio.dms.dataprovider;

import java.util.Collections;
import java.util.Iterator;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.IFilterStateLocator;
import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Tags.TagFilterClass;

/**
 * DataService für Tags
 */
public class DPTags extends SortableDataProvider<Tag, String> implements IFilterStateLocator<TagFilterClass>  {

	//Class Constants
	private static final String _className="DPTags";
	/**
	 * The session is taken once when the provider is created and is used to route error messages.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();
	private static final long serialVersionUID = 1L;

	//Klassentabellenspalte für Sortierung in der Constructor Methode setzen erforderlich
	private final String _defaultSortColumn="id";
	
	//Filterklasse für die Tabelle
	private TagFilterClass _filterClass = new TagFilterClass();
	
	//Klassenvariablen für size Methode
	private long _size=0;

	/**
	 * The table starts sorted on id, descending. Any sort property set later is put into the
	 * database query as a column name.
	 */
	public DPTags() {
		setSort(_defaultSortColumn, SortOrder.DESCENDING);
	}

	@Override
	public void detach() {
		super.detach();
	}

	@Override
	public Iterator<? extends Tag> iterator(long first, long count) {

		try{
			
			//return listIterator of List<Tag>
			return StaticLocators.getTags().getEntities(first, count, buildDBSortCondition(getSort(),_defaultSortColumn), _filterClass).listIterator();
					
		}
		catch (Exception e) {
			// Any failure while loading a page is reported to the message handler for this
			// session, and an empty iterator is returned.
			DmsException dmsException = new DmsException(1000,"E",_className,"iterator",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			return Collections.emptyIterator();
		}
	}

	@Override
	public IModel<Tag> model(Tag entity) {
		return Model.of(entity);
	}

	public long size() {
		try {
			// The count is queried again on every call with the current filter, so it always
			// follows filter changes. On failure the error is reported and 0 is returned.
			_size=StaticLocators.getTags().getNumberOfEntities(_filterClass);
		}
		catch (Exception e) {
			DmsException dmsException = new DmsException(1000,"E",_className,"size",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			_size=0;
		}
		return _size;
	}
	
	@Override
	public TagFilterClass getFilterState() {
		return _filterClass;
	}

	@Override
	public void setFilterState(TagFilterClass filterClass) {
		// The filter object is replaced, so the next iterator and size calls query with it.
		this._filterClass = filterClass;
	
	}

	/**
	 * String für Sortierbedingung an die Datenbank
	 *
	 * @param sort
	 * @param defaultColumn
	 * @return
	 */
	private String buildDBSortCondition(SortParam<?> sort,String defaultColumn) {

		// Example: sort on name, ascending, gives " ORDER BY name ASC". With no sort set, the
		// default column gives " order by id ASC". The result always starts with a space.
		String strSortParam="";
		String sortProperty ="";

		//Default String setzen
		strSortParam=" order by "+defaultColumn+" ASC";

		//bei vorhandenen Sortparametern in der Tabelle
		if(sort!=null){

			//Spaltenname der Sortierung lesen
			sortProperty=sort.getProperty().toString();
			strSortParam=" ORDER BY " +sortProperty;

			//ASC if true DESC if false
			if(sort.isAscending())
				strSortParam+=" ASC";
			else
				strSortParam+= " DESC";

		}

		return strSortParam;
	}

}
