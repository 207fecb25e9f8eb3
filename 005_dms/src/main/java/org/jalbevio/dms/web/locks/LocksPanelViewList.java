/*
 * Lists the locks supplied by DPLocks in a ten-row paged table with a selection checkbox on each
 * row. The checked locks are held in a set that survives paging. The toolbar's All and None
 * buttons change the selection for the visible page only. Refresh re-renders the table. Delete
 * opens a confirmation modal when something is selected. Confirming removes each selected lock
 * from the application's lock store and reports the outcome in an infobox. Cancelling closes the
 * modal and clears the selection on the visible page.
 */
package org.jalbevio.dms.web.locks;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.extensions.model.AbstractCheckBoxModel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.lock.DPLocks;
import org.jalbevio.dms.lock.Lock;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;

/**
 * Locks Panel für die Darstellung aller vorhandenen Sperren
 *
 */
public class LocksPanelViewList extends Panel {
	private static final long serialVersionUID = 1L;

	private static final String toolbarCSS = "viewListToolbar";
	/**
	 * A single formatter is shared by all instances. SimpleDateFormat is not thread-safe, so its
	 * use is synchronized.
	 */
	private static final SimpleDateFormat _sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private DPLocks _qtdp = new DPLocks();
	private DefaultDataTable<?, ?> _ddt;
	/**
	 * The set keeps selections from every page. Membership depends on how Lock implements equals
	 * and hashCode.
	 */
	private Set<Lock> _selectionList = new HashSet<Lock>();

	private Toolbar _toolBar;
	private Form<?> _form;
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	private DmsPagingNavigator _dpn;
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");

	public LocksPanelViewList(String id) {
		super(id);
		setOutputMarkupId(true);

		// The infobox and the modal are built before the form and table, because the modal's
		// callbacks use the table and navigator fields only when clicked.
		addInfobox();
		addModalDefault();

		_form = new Form("dataform");
		_form.setOutputMarkupId(true);
		add(_form);

		/**
		 * Spalten deklarieren
		 *
		 */
		List<IColumn<?, ?>> columns = new ArrayList<IColumn<?, ?>>();

		// The checkbox model reads and writes the shared selection set directly. Checking a row
		// adds its Lock, and unchecking removes it.
		columns.add(new CheckBoxColumn<Lock>(Model.of("")) {
			private static final long serialVersionUID = 1L;

			@Override
			protected IModel<Boolean> newCheckBoxModel(IModel<Lock> rowModel) {
				return new AbstractCheckBoxModel()
		        {
		        	private static final long serialVersionUID = 1L;
		
					@Override
		            public void unselect() {
						_selectionList.remove(rowModel.getObject());
		            }
		
		            @Override
		            public void select() {
		            	_selectionList.add(rowModel.getObject());
		            }
		
		            @Override
		            public boolean isSelected() {
		            	return _selectionList.contains(rowModel.getObject());
		            }
		
		            @Override
		            public void detach() {
		                // Detaching the checkbox model also detaches the row model it wraps.
		                rowModel.detach();
		            }
		        };
			}
		});

		// These columns read the named properties from each Lock and sort by the same names.
		columns.add(new PropertyColumn(Model.of("UserId"), "UserId", "UserId"));
		columns.add(new PropertyColumn(Model.of("EntityId"), "EntityId","EntityId"));
		columns.add(new PropertyColumn(Model.of("EntityType"), "EntityType","EntityType"));

		columns.add(new AbstractColumn<Lock, String>(Model.of("Gesperrt am"),"AquiredTime"){
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(
					Item<ICellPopulator<Lock>> item,
		           String componentId, 
		            IModel<Lock> rowModel){
		       
				// "NA" is shown when the acquisition time cannot be formatted. For example, this
				// happens when it is null and format throws.
				String label = "NA";
		        
		        try {       
		        	synchronized (_sdf) {
		        		label = _sdf.format(rowModel.getObject().getAquiredTime());
		        	}
		        }  catch (Exception ex) {}
		       
				Label lbl = new Label(componentId, label);
				item.add(lbl);
		    }
		});

		/**
		 * Data Table kreieren
		 */
	    _ddt = new DefaultDataTable("datatable",columns, _qtdp, 10) {
	    	private static final long serialVersionUID = 1L;

			@Override
	    	protected void onPageChanged() {
	    		super.onPageChanged();
	    	}
	    };
	    
	    _ddt.setOutputMarkupId(true);

		//Toolbar hinzufügen
		addToolBar();
		_form.add(_ddt);

		/**
		 * Paging für die Tabelle
		 */
		_dpn = new DmsPagingNavigator("navigation",_ddt, false,false,false,false);
		_dpn.setOutputMarkupId(true);
		add(_dpn);
	}
	
	/**
	 * Toolbar dem Panel hinzufügen
	 */
	private void addToolBar() {
		// Each toolbar button click arrives as an event name, which processEvent dispatches on.
		_toolBar = new Toolbar("toolbar")	{
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event, target);
			}
		};

		_toolBar.add(new ToolbarButton()
			.setButtonType(ToolbarButtonType.ALL)
			.setToolbarState(ToolbarState.STATE_VIEW)
			.setCssClass(toolbarCSS));

		_toolBar.add(new ToolbarButton()
			.setButtonType(ToolbarButtonType.NONE)
			.setToolbarState(ToolbarState.STATE_VIEW)
			.setCssClass(toolbarCSS));

		_toolBar.add(new ToolbarButton()
			.setButtonType(ToolbarButtonType.DELETE)
			.setToolbarState(ToolbarState.STATE_VIEW)
			.setCssClass(toolbarCSS));

		_toolBar.add(new ToolbarButton()
			.setButtonType(ToolbarButtonType.REFRESH)
			.setToolbarState(ToolbarState.STATE_VIEW)
			.setCssClass(toolbarCSS));

		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}

	/**
	 * Returns the live selection set, so changes made by the caller affect this panel's state.
	 */
	public Set<Lock> getSelection()	{
		return _selectionList;
	}

	/**
	 * Auswahlen für die Daten der aktuellen Seite setzen oder rücksetzen
	 * 
	 * @param select boolean true => auswählen, false => Auswahl löschen
	 */
	private void fselectAll(boolean select)	{
		// The count is clipped when fewer locks exist than fit on a page. For example, with 4
		// locks it becomes 4, and page 0 gives offset 0.
		long itemsPerPage = _ddt.getItemsPerPage();
		if (_qtdp.size() < itemsPerPage) itemsPerPage = _qtdp.size();
		// With 25 locks on page index 2, the offset is 10 × 2 = 20 and the count is 10. The
		// provider decides how many of those exist.
		long currentPage = _ddt.getCurrentPage();

		/**
		 * Wir benutzen den iterator, um auf die Daten der aktuellen Seite zuzugreifen.
		 * Hinzufügen bzw. Entfernen. 
		 */
		Iterator<?> iter = _ddt.getDataProvider().iterator(
				itemsPerPage * currentPage, itemsPerPage);

		while (iter.hasNext()) {
			Lock lock = (Lock)iter.next();

			if (select) {
				_selectionList.add(lock);
			}	else {
				_selectionList.remove(lock);
			}
		}
	 }

	/**
	 * Ereignisse der Toolbar 
	 * 
	 * @param event eventname
	 */
	private void processEvent(String event, AjaxRequestTarget target)	{
		// The event names must match what the toolbar sends for the ALL, NONE, DELETE and REFRESH
		// buttons.
		if (event.equals("All"))	{
			fselectAll(true);

			target.add(_ddt);
		} else if (event.equals("None")) {
			fselectAll(false);

			target.add(_ddt);
		} else if (event.equals("Delete")) {
			// The modal opens only when something is selected. The deletion itself happens later,
			// in the modal's onOk.
			if (_selectionList.size() > 0) {
				modalDefault.show(target);
			}
		} else if (event.equals("Refresh")) {
			_qtdp.size();

			// The navigator and the table are both re-rendered so that the page count and the rows
			// reflect the current locks.
			target.add(_dpn);
			target.add(_ddt);
		} 
	}

	/**
	 * Ausgewählte Entities löschen
	 * 
	 * @param target AjaxRequestTarget
	 */
	private void deleteEntities(AjaxRequestTarget target) {
		try {
			// Removing through the iterator shrinks the set while it is looped over. If an
			// exception occurs, locks already removed stay removed and the rest stay selected.
			for(Iterator<Lock> it = _selectionList.iterator(); it.hasNext();) {
				Lock entityToDelete = it.next();
				DmsWebApplication.getLocks().remove(entityToDelete);
				it.remove();
			}

			infobox.refresh(target, "Sperren gelöscht.", InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
			// The infobox starts hidden without a placeholder tag, so the enclosing container is
			// re-rendered to make it appear.
			target.add(wmcInfo);
	  } catch (Exception e) {
		  infobox.refresh(target, "Sperren wurden nicht gelöscht.\n" + e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
		  infobox.setVisible(true);
		  target.add(wmcInfo);
	  }
	}

	/**
	 * Infobox wird angehangen
	 */
	private void addInfobox() {
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);

		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}

	/**
	 * Modal-Fenster wird erzeugt
	 */
	private void addModalDefault() {
		// The modal gets a fixed size of 80 px high and 400 px wide and cannot be resized.
		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(400);
		modalDefault.setResizable(false);
		modalDefault.showUnloadConfirmation(false);

		//Modal-Panel wird anhangen
		AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault)	{
			private static final long serialVersionUID = 1L;

			@Override
			public void onOk(AjaxRequestTarget target) {
				// Deletion runs before the modal closes and before the navigator and table are
				// re-rendered, so the refreshed view no longer shows the removed locks.
				deleteEntities(target);

			  modalDefault.close(target);
			  _ddt.size();

			  target.add(_dpn);
			  target.add(_ddt);
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalDefault.close(target);
				// Only selections on the visible page are cleared. Locks checked on other pages
				// stay in the selection set.
				fselectAll(false);

				target.add(_dpn);
				target.add(_ddt);
			}
		};

		_amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
		_amdp.setModalText("Markierte Sperren löschen?");
		// The panel's OK and Cancel callbacks drive the delete or reset flow above.
		modalDefault.setContent(_amdp);

		add(modalDefault);
	}
}
