/*
 * Lists running import processes for a sortable Wicket table. refrehImportServerList rebuilds the
 * shared lstImportProcesses from import-process variables. It keeps only processes that have an
 * IMPORT_FOLDER_TO_IMPORT_PROCESS relation and that the process queue reports as running. size()
 * loads the list when it is empty, iterator() sorts it in place and returns one page, and
 * refresh() and getImportServerById() force a reload. Load and sort failures go to the message
 * handler instead of being thrown.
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
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;

public class DPWebImporters extends SortableDataProvider<ImportServerImpl, String> {


	public DPWebImporters() {
		// Field initializers run before this constructor body, so _defaultSortColumn already holds
		// "ProcessName" here.
		setSort(_defaultSortColumn, SortOrder.ASCENDING);
	}

	private static final String _className = "DPWebImporters";
	private DmsWebSession _session = DmsWebSession.getSession();
	private static final long serialVersionUID = 1L;
	private List<ImportServerImpl> lstImportProcesses = new LinkedList<ImportServerImpl>();
	private String _defaultSortColumn = "ProcessName";

	@Override
	public Iterator<? extends ImportServerImpl> iterator(long first, long count) {
		// The list is sorted in place on every page request and always by _defaultSortColumn; only
		// the direction comes from the current sort state.
		sortList(lstImportProcesses, _defaultSortColumn, getSort().isAscending());
		// Wicket calls size() before iterator(), so the list is loaded by now; first and count are
		// narrowed to int for subList.
		return lstImportProcesses.subList((int) first, (int) first + (int) count).iterator();
	}

	@Override
	public IModel<ImportServerImpl> model(ImportServerImpl model) {
		return Model.of(model);
	}

	@Override
	public long size() {
		// An empty list triggers a reload, so when no process qualifies, every size() call queries
		// again.
		if (lstImportProcesses.size() == 0){
			refrehImportServerList();
		}
		return lstImportProcesses.size();
	}

	public void refresh() {
		refrehImportServerList();
	}

	public ImportServerImpl getImportServerById(int id) {
		// The list is reloaded before the search, so the result reflects the current state; null
		// is returned when no running process has this id.
		refrehImportServerList();
		for (ImportServerImpl impServer : lstImportProcesses) {
			if (impServer.getId() == id) {
				return impServer;
			}
		}
		return null;
	}
	
	private void sortList(List<ImportServerImpl> lstEntities, String sortKey, boolean isAscending) {
		try {
			if (sortKey != null) {
				// Null values sort after non-null ones when ascending, and negating the result for
				// descending moves them first. For example, "b", null, "a" sorted ascending gives
				// a, b, null.
				Collections.sort(lstEntities, new Comparator<Object>() {
					public int compare(Object c1, Object c2) {
						int result = 1;
						// PropertyModel reads the property named by sortKey from each element by
						// reflection.
						PropertyModel<Comparable<?>> model1 = new PropertyModel<Comparable<?>>(c1, sortKey);
						PropertyModel<Comparable<?>> model2 = new PropertyModel<Comparable<?>>(c2, sortKey);
						if (model1.getObject() == null && model2.getObject() == null) {
							result = 0;
						} else if (model1.getObject() == null) {
							result = 1;
						} else if (model2.getObject() == null) {
							result = -1;
						} else {
							result = ((Comparable) model1.getObject()).compareTo(model2.getObject());
						}
						result = isAscending ? result : -result;
						return result;
					}
				});
			}

		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "sortList",
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}
	
	
	
	private void refrehImportServerList() {
		try {
			// The list is cleared first, so an exception partway through leaves only the processes
			// added before it.
			lstImportProcesses.clear();
			ImportServerImpl importProcess;
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
			rfc.setIdrelation1(1);
			// Fetches relations whose first id is 1; their second id is matched against process
			// ids below.
			List<Relation> webImporters = StaticLocators.getRelations().getEntities(-1L, -1L, "", rfc);
			VariableFilterClass vfc = new VariableFilterClass();
			vfc.setVariableGroupType(VariableGroupType.IMPORT_PROCESS);
			vfc.setVariableName("processname");
			List<Variable> entities = StaticLocators.getVariables().getEntities(-1L, -1L, "", vfc);
			for (Variable entity : entities) {
				importProcess = new ImportServerImpl();
				importProcess.setVariable(entity);
				// The same filter is reused with the group set and the name cleared, so the next
				// query returns every variable of this process's group, and each one is passed to
				// setVariable.
				vfc.setVariableGroup(entity.getVariableGroup());
				vfc.setVariableName(null);
				List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1L, -1L, "", vfc);
				for (Variable entity2 : entities2) {
					importProcess.setVariable(entity2);
				}
				// A process is added once per matching relation, and only when the queue reports
				// it as running.
				for (int i=0; i < webImporters.size(); i++) {
					// test, if current importer has a corresponding relation; Idrelation2 contains the id of the import process
					if (webImporters.get(i).getIdrelation2() == importProcess.getId()) {
						if(DmsWebApplication.getProcessQueue().isRunning(importProcess.getProcessName())) {
							lstImportProcesses.add(importProcess);
						}
					}
				}
			}
			
			
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "refrehImportServerList",
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

}
