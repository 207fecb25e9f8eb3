/*
 * Supplies a sortable Wicket table with the FTP server import processes that ImportProcessHelpers
 * returns, and lets other code read the same list. The list fills lazily through size() or
 * getFtpServers() when empty, or is reloaded with refresh(). Each iterator() call sorts the cached
 * list in place by serverName and then returns a sublist for the requested page. Exceptions go to
 * the message handler with the construction-time session and are not passed to the caller.
 */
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
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Variables.Impl.FTPServerImpl;
import org.jalbevio.dms.helpers.ImportProcessHelpers;

/**
 * DataService für ftp ImportProcesse der Server
 */
public class DPFtpServers extends SortableDataProvider<FTPServerImpl, String> {

	private static final String _className="DPFtpServers";
	private static final long serialVersionUID = 1L;
	private DmsWebSession _session = DmsWebSession.getSession();
	
	/**
	 * Shared cache for the table and getFtpServers(). Each refreshFTPServers call clears it first.
	 */
	private List<FTPServerImpl>  lstServers=new LinkedList<FTPServerImpl>();

	private String _defaultSortColumn = "serverName";
	
	public DPFtpServers() {
		
		setSort(_defaultSortColumn, SortOrder.DESCENDING);
	}

	/**
	 * Only the direction is taken from getSort(); the property is fixed to serverName, so clicking
	 * another column does not change the order.
	 */
	@Override
	public Iterator<? extends FTPServerImpl> iterator(long first, long count) {
		// sort list before call return Iterator
		sortList(lstServers, _defaultSortColumn, getSort().isAscending());
		return lstServers.subList((int) first, (int) first + (int) count).iterator();
	}

	@Override
	public IModel<FTPServerImpl> model(FTPServerImpl model) {
		return Model.of(model);
	}

	 /**
	  * A load happens only while the list is empty, so an empty server list is requested again on
	  * every call.
	  */
	 public long size() {
		if (lstServers.size()==0)
			refreshFTPServers();
		
		  return lstServers.size();
	  }

	 /**
	  * Refresh Liste
	  */
	public void refresh() {
		refreshFTPServers();
	}
	
	/**
	 * sort List nach Spalte 
	 * 
	 * @param lstEntities
	 * @param sortKey
	 * @param isAscending
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sortList(List<FTPServerImpl> lstEntities ,final  String sortKey, final boolean isAscending) {
		
		try {
			if (sortKey != null) {
				
				Collections.sort(lstEntities, new Comparator<Object>() {
	    			public int compare(Object c1, Object c2) {
	    				// A null serverName goes after non-null names in ascending order; negating
	    				// the result for descending order moves it to the front.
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
			DmsException dmsException = new DmsException(1000,"E",_className,"sortList",null,null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}


	/**
	 * FtpServerListe Lesen
	 */
	private void refreshFTPServers() {
		
		try {
			lstServers.clear();
			
			// The raw List cast means the elements are not type-checked as FTPServerImpl when they
			// are added.
			lstServers.addAll((List) ImportProcessHelpers.getServerFTPProcesses());
		}
		catch (Exception e) {
			DmsException dmsException = new DmsException(1000,"E",_className,"refreshFTPServers",null,null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}


	/**
	 * Liefer FTPServer Liste
	 *
	 * @return
	 */
	public List<FTPServerImpl> getFtpServers() {
		
		// Hands out the same list the table pages through, so changes made by the caller change
		// the table contents.
		if (lstServers.isEmpty())
			refreshFTPServers();
		
		return lstServers;
	}

}
