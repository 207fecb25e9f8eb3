/*
 * Supplies a sortable Wicket table with the fragments that a selected module finds in a given
 * document text. The caller stores the module and the text, and then refreshFragments builds the
 * list, either through refresh() or lazily when size() finds the list empty. iterator() re-sorts
 * the whole cached list by the current sort property on every page request and returns a sublist
 * for that page. Errors are not thrown; they are passed to the message handler with the session
 * captured at construction.
 */
package org.jalbevio.dms.dataprovider.config;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.IFilterStateLocator;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.api.IDocumentFragments;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.processing.api.Module;

/**
 * 
 * DP für Anzeige der Fragmente in der Konfigurationsüberprüfung
 */
public class DPDocumentFragmentsModuleTest extends SortableDataProvider<Fragment, String> implements IFilterStateLocator<Fragment> {

	private static final long serialVersionUID = 1L;
	private static final String _className="DPDocumentFragmentsModuleTest";
	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * Cached fragments shared by size(), iterator() and refresh(). Only refreshFragments changes
	 * it, and it clears the list first.
	 */
	private List<Fragment>  lstFragments=new LinkedList<Fragment>();
	private ApiModuleImpl _apiModule;

	private String _content;
	private String _defaultSortColumn = "Fragmentname";
	
	public DPDocumentFragmentsModuleTest() {
		
		setSort(_defaultSortColumn, SortOrder.DESCENDING);
	}
	/**
	 * The list is sorted in place before slicing so each page matches the current sort. For
	 * example, first=10 and count=10 returns positions 10 to 19 of the freshly sorted list.
	 */
	@Override
	public Iterator<? extends Fragment> iterator(long first, long count) {
		// sort list before call return Iterator
		sortList(lstFragments, getSort().getProperty(), getSort().isAscending());
		return lstFragments.subList((int) first, (int) first + (int) count).iterator();
	}

	@Override
	public IModel<Fragment> model(Fragment model) {
		return Model.of(model);
	}

	 /**
	  * An empty list triggers a reload, so if the text yields no fragments the module runs again
	  * on every size() call.
	  */
	 public long size() {
		if (lstFragments.size()==0)
			refreshFragments();
		
		  return lstFragments.size();
	  }

	 /**
	  *  Tabelle zurücksetzen
	  */
	public void refresh() {
		// Needed after setApiModule or setContent, because those setters only store the values and
		// leave a filled list untouched.
		refreshFragments();
	}
	
	/**
	 * Liste sortieren nach Spalte asc oder desc
	 * 
	 * @param lstEntities
	 * @param sortKey
	 * @param isAscending
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sortList(List<Fragment> lstEntities ,final  String sortKey, final boolean isAscending) {
		
		try {
			if (sortKey != null) {
				
				Collections.sort(lstEntities, new Comparator<Object>() {
	    			public int compare(Object c1, Object c2) {
	    				// Nulls are placed after values before the direction is applied. In
	    				// ascending order, "a" against null gives -1, so "a" comes first;
	    				// descending negates this to 1, so null comes first.
	    				int result=1;
						// Create model for first object
						PropertyModel<Comparable<?>> model1 = new PropertyModel(c1, sortKey);
						// Create model for second object
						PropertyModel<Comparable<?>> model2 = new PropertyModel(c2, sortKey);
						// Return comparison of objects extracted via models
						              
						if(model1.getObject()==null && model2.getObject() ==null) 
							result=0;
						else
							if(model1.getObject()==null)
								result=1;
							else
								if(model2.getObject()== null)
									result=-1;
								else
									result=((Comparable) model1.getObject()).compareTo(model2.getObject());
							
						result= isAscending ? result : -result;
						return result;
					}
				});
					
			}
		}
		catch (Exception e) {
			// A failing comparison, such as an unresolvable property or values that cannot be
			// compared with each other, ends the sort and is reported here.
			DmsException dmsException = new DmsException(1000,"E",_className,"sortList",null,null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	/**
	 * Setzt das Modul
	 *
	 * @param apiModule
	 */
	public void setApiModule(ApiModuleImpl apiModule) {
		 this._apiModule = apiModule; 
		 
	}

	/**
	 *  neuen Dokumententext setzen
	 *
	 * @param content - Document to test
	 */
	public void setContent(String content) {
		this._content = content;
	}

	/**
	 * Liste der Fragmente des ausgewählten Moduls neu vorbereiten
	 */
	private void refreshFragments() {
		
		try {
			// Because the list is cleared first, a missing text, a missing module or a failure
			// leaves it empty, and size() then returns 0.
			lstFragments.clear();
			if (_content==null)
				return;
			
			if (_apiModule==null)
				return;
			
			Module module=DmsWebApplication.getModules().getModule(_apiModule);
			IDocumentFragments documentFragment=module.getDocumentFragmentsFromModule();
			documentFragment.doText(_content);
			if (documentFragment.hasFragments()){
				lstFragments.addAll(documentFragment.getFragments());
			}
		}
		catch (Exception e) {
			DmsException dmsException = new DmsException(1000,"E",_className,"refreshFragments",null,null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}


	/**
	 * Filtering is not supported: the filter state is always null and any value passed in is
	 * discarded.
	 */
	@Override
	public Fragment getFilterState() {
		return null;
	}
	@Override
	public void setFilterState(Fragment fragment) {}

}
