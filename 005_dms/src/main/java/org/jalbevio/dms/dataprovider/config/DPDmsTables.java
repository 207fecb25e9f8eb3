package org.jalbevio.dms.dataprovider.config;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.setup.DmsSetup;
import org.jalbevio.dms.setup.DmsTable;

/**
 * DataService für die Standard Tabellen in der Datenbank 
 * incl. Tabellenliste in der internen DB
 */
public class DPDmsTables extends SortableDataProvider<DmsTable, String>  {

	//Class Constants
	private static final String _className="DPDmsTables";
	private static final long serialVersionUID = 1L;

	//local instance of DmsSetup
	private DmsSetup _dmsSetup = new DmsSetup();

	/**
	 * Holds the DATA and USER tables. It stays empty until refresh() runs, so size() returns 0
	 * before then.
	 */
	private List<DmsTable> _lstEntities = new LinkedList<DmsTable>();
	private String _defaultSortColumn = "tableName";
	private String _dburl;
	private String _username;
	private String _password;

	public DPDmsTables() {
		//Sortierung vorgeben beim Start
		setSort(_defaultSortColumn, SortOrder.ASCENDING);
	}

	/**
	 * Only the direction comes from the current sort state. The sort column is always tableName.
	 */
	@Override
	public Iterator<? extends DmsTable> iterator(long first, long count) {

		//sort list before call return Iterator
		sortList(_lstEntities,_defaultSortColumn,getSort().isAscending());
		// The range is first inclusive to first plus count exclusive, so first plus count must not
		// exceed the list size. Example: first 10 and count 5 give elements 10 to 14.
		return _lstEntities.subList((int) first, (int) first + (int) count).iterator();
	}

	@Override
	public IModel<DmsTable> model(DmsTable model) {
		return Model.of(model);
	}

	public long size() {
		return _lstEntities.size();
	}

	/**
	 * Refresh Liste 
	 */
	public void refresh() {
		refreshDmsTables();
	}

	/**
	 * The values are only stored here and are used by the next refresh().
	 */
	public void setConnectionParamsUrl(String dburl,String username, String password) {
		this._dburl=dburl;
		this._username=username;
		this._password=password;
	}
	/**
	 * sortList Sortieren nach Spalte asc oder desc
	 * 
	 * @param lstEntities
	 * @param sortKey
	 * @param isAscending
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sortList(List<DmsTable> lstEntities ,final  String sortKey, final boolean isAscending) {
		
		try {
			if (sortKey != null) {
				
				// Properties are read by name through PropertyModel. A null value sorts after
				// non-null values when ascending. Any exception is dropped without a message.
				Collections.sort(lstEntities, new Comparator<Object>() {
	    			public int compare(Object c1, Object c2) {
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
							
						// Negating the result reverses the whole order, nulls included. Example: a
						// compareTo result of 3 becomes -3.
						result= isAscending ? result : -result;
						return result;
					}
				});
					
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Liest über die DmsSetup Klasse Tabellen aus der DB
	 */
	private void refreshDmsTables() {

	    // The list is cleared first, so a failed check leaves it empty.
	    try {
	    	//vorherige Liste löschen
	    	_lstEntities.clear();

	    	//Konnektionsparameter überprüfen
	        if (!_dmsSetup.checkDBJDBC(_dburl)){
            	// The URL is checked before the credentials. Each failure throws a DmsException
            	// with the setup's last message, which is only printed below.
            	throw new DmsException(1000,"E",_className,"refreshDmsTables",_dmsSetup.getLastMessage());
	        }

	        //Konnektionsparameter überprüfen
			if (!_dmsSetup.checkDMSDBConnection(_username, _password)){
            	throw new DmsException(1000,"E",_className,"refreshDmsTables",_dmsSetup.getLastMessage());
			}
			
	        // A failure in checkTables is dropped, so the tables are still listed afterwards.
	        try {
	        	//Tabellen prüfen
	           _dmsSetup.checkTables(DmsSetup.DMS_Tables.DATA);
	      	}
	        catch (Exception e) {}

	        try {
	        	//Tabellen prüfen
	           _dmsSetup.checkTables(DmsSetup.DMS_Tables.USER);
	      	}
	        catch (Exception e) {}
	        
	        //List of DMS Tables in DB add
	        _lstEntities.addAll(_dmsSetup.getTables(DmsSetup.DMS_Tables.DATA));
	        // DATA tables come before USER tables until the next sort.
	        _lstEntities.addAll(_dmsSetup.getTables(DmsSetup.DMS_Tables.USER));
        }
		catch (DmsException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
