/*
 * Panel that shows one UploadPanel per importer row from DPWebImporters, laid out in a one-column
 * DefaultDataTable. When an upload in a row finishes, it loads the current user's log entries for
 * that process, counts them by message code and passes the counts to
 * OnUploadPanelViewListFinished. That method is an empty hook for subclasses to override.
 */
package org.jalbevio.dms.web.uploads;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.upload.UploadPanel;
import org.jalbevio.dms.dataprovider.config.DPWebImporters;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Logentries.LogEntryFilterClass;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;

/**
 * Anzeigen der UploadPanels, abhaengig von der Anzahl der verfuegbaren
 * Import Prozesse
 * 
 *
 */
public class UploadPanelViewList extends Panel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the table's data provider; its size also sets the rows per page.
	 */
	private DPWebImporters _qtdp = new DPWebImporters();
	private DefaultDataTable<?,?> _ddt;
	private DmsWebSession _session = DmsWebSession.getSession();
	
	public UploadPanelViewList(String id)
	{
		super(id);
	   List<IColumn<?,?>> columns = new ArrayList<>();
	   
	   // The only column; each cell holds an UploadPanel bound to the row importer's id.
	   columns.add(new AbstractColumn<ImportServerImpl,String>(Model.of("")) 
	   {
			private static final long serialVersionUID = 1L;
			public void populateItem(Item<ICellPopulator<ImportServerImpl>> item, String componentId,final IModel<ImportServerImpl> rowModel) 
			{
				try
				{
					UploadPanel uploadPanel = new UploadPanel(componentId, rowModel.getObject().getId())
					{
						private static final long serialVersionUID = 1L;
						@Override
						protected void OnUploadFinish(AjaxRequestTarget target, int processId) 
						{
							int uploads    = 0;
							int dublicates = 0;
							try
							{
								LogEntryFilterClass lfc = new LogEntryFilterClass();
								lfc.setIdUser(_session.getCurrentUserId());
								lfc.setIdProcess(processId);
								List<LogEntry> lstLogEntries = StaticLocators.getLogEntries().getEntities(-1L, -1L, "", lfc);
								

								// Entries with message code 63 raise dublicates and those with 62
								// raise uploads; every other code is skipped.
								for (int i=0;i<lstLogEntries.size();i++){
									if (lstLogEntries.get(i).getMessageCode()==63)
										dublicates++;
									else if (lstLogEntries.get(i).getMessageCode()==62)
										uploads++;
								}
								
							}
							catch(Exception e)
							{
								
							}
							
							// Runs even when loading the entries throws, so the hook then gets the
							// counts reached so far, both zero if the lookup itself failed.
							OnUploadPanelViewListFinished(target,processId,uploads,dublicates);
						}
					};
					
			    	uploadPanel.setOutputMarkupId(true);
					item.add(uploadPanel);
				}
				catch (Exception e)
				{
					// If building the upload panel fails, an empty label fills the cell's
					// component id so the row still renders.
					item.add(new Label(componentId,""));
				}
			}
		});
	   
	   // Rows per page equals the importer count, so every importer fits on one page; a count of 0
	   // is raised to 1 because a pageable table needs a positive number of items per page.
	   int numberOfImporters = (int) _qtdp.size();
	   if (numberOfImporters == 0)
		   numberOfImporters = 1;
	   
	   _ddt = new DefaultDataTable("datatable",columns,_qtdp,numberOfImporters);
	   _ddt.setOutputMarkupId(true);
	   add(_ddt);
	}
	
	public int getNumberOfImporters(){
		return (int)_qtdp.size();
	}
	
	/**
	 * Empty hook, called after each finished upload with the process id and both counts; override
	 * it to update the page through target.
	 */
	protected void OnUploadPanelViewListFinished(AjaxRequestTarget target, int processId,int uploads, int dublicates){
		
	}
}
