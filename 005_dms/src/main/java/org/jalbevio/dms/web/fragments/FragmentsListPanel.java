/*
 * Builds a Wicket panel that lists aggregated fragments in a paged, filterable table with a
 * checkbox column, and keeps the checked rows in a shared selection set. Toolbar clicks go through
 * processEvent. All and None add or remove the rows of the current page, Refresh re-renders the
 * table and navigator, and Delete opens a confirmation modal. Confirming runs deleteEntities,
 * which finds every stored fragment matching each selected name and value for the current tenant,
 * deletes them by id, reports the outcome in the infobox and clears the selection. checkNodata
 * swaps the toolbar, table and navigator for a no-data label whenever the provider reports zero
 * rows.
 */
package org.jalbevio.dms.web.fragments;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.FilterForm;
import org.apache.wicket.extensions.model.AbstractCheckBoxModel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.DPFragmentsAggregated;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Fragments.FragmentFilterClass;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.documents.DocumentsListAjaxBehavior;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;

/**
 * Holds the component references and the selection set that the toolbar, modal and no-data
 * handlers share across Ajax requests.
 */
public class FragmentsListPanel extends Panel {

	private static final String toolbarCSS = "viewListToolbar";
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by the table and the filter form, so a sort set in initParameters applies to the
	 * table's first query.
	 */
	private DPFragmentsAggregated _qtdp = new DPFragmentsAggregated();
	/**
	 * The checkbox models read this field on every call, so replacing it after a delete unchecks
	 * every row at once.
	 */
	private Set<Fragment> _selectionList;		 		// Set der ausgewählten Records
	private DefaultDataTable<?, ?> _ddt; 
	private Toolbar _toolBar;
	private ToolbarButton _btAll, _btNone;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btDelete;
	private FilterForm<?> _form;
	private DmsWebSession _session;
	private StandardListParameters _thisParameters;
	private WebMarkupContainer wmcInfo;
	private WebMarkupContainer _wmcContent;			// For later rerendering
	private WebMarkupContainer _wmcNoData;			// Place to show the no-data label
	private InfoboxPanel infobox;
	private DmsPagingNavigator _dpn;				// Paging navigator
	private Label _lblNoData;
	
	// Modal window
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");

	
	@SuppressWarnings({ "serial"})
	public FragmentsListPanel(String id) {
		super(id);

		// Must exist before any checkbox model is asked whether its row is selected.
		_selectionList = new HashSet<Fragment>();
		_session = DmsWebSession.getSession();
	
		// Must run before the table is built, because the table reads _thisParameters for its
		// starting page.
		initParameters();
		// These components must exist before checkNodata runs at the end of the constructor, since
		// it toggles their visibility.
		addToolBar();
		addModalDefault();
		addInfobox();
		addBehavior();
		addNoData();
	
		// Danach die Spalten im Grid
		List<IColumn<?, ?>> columns= new ArrayList<IColumn<?, ?>>();
		
		// Maps each checkbox onto membership of the row's Fragment in _selectionList. Because the
		// set is a HashSet, whether a row shows as checked depends on Fragment's equals and
		// hashCode.
		columns.add(new CheckBoxColumn<Fragment>(Model.of("")) {
			@Override
			protected IModel<Boolean> newCheckBoxModel(IModel<Fragment> rowModel) {
				return new AbstractCheckBoxModel() {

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
						// Passes detach through so the row model is released at the end of the
						// request.
						rowModel.detach();
					}
				};
			}
		});
		// The property expression serves both as the displayed value and as the sort key.
		columns.add(new PropertyColumn(ResourceText.getModelText("colFragmentName", this), "Fragmentname", "Fragmentname"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colFragmentValue", this), "Fragmentvalue", "Fragmentvalue"));
		columns.add(new PropertyColumn(ResourceText.getModelText("colNumberConnection", this), "IdDocument", "IdDocument"));
		// Renders the row's document id list through FragmentDocuments, passing -1 as the second
		// argument unchanged.
		columns.add(new AbstractColumn<Fragment, String>(ResourceText.getModelText("colDocuments", this), "IdDocument_list"){
			@Override
			public void populateItem(Item<ICellPopulator<Fragment>> item, String componentId, IModel<Fragment> rowModel) {
				FragmentDocuments fds = new FragmentDocuments(componentId, -1, rowModel.getObject().getIdDocument_list());					
				fds.setOutputMarkupId(true);
				item.add(fds);
			}
		});
		
		// Shows 10 rows per page.
		_ddt = new DefaultDataTable("datatable", columns, _qtdp, 10) {
			@Override
			protected void onPageChanged() {
				super.onPageChanged();
			}
		};

		_ddt.setOutputMarkupId(true);
		// Restores the page number stored in the session for the FRAGMENTS list.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());
	
		// Placing the table inside the filter form means any filter inputs are submitted together
		// with it.
		_form = new FilterForm("dataform", _qtdp);
		_form.add(_ddt);
		_form.setOutputMarkupId(true);

		_dpn = new DmsPagingNavigator("navigation", _ddt, false, false, false, false);
		_dpn.setOutputMarkupId(true);
		add(_dpn);
		
		// Wrapping the form lets one visibility switch and one target.add cover the whole table.
		_wmcContent = new WebMarkupContainer("wmccontent");
		_wmcContent.setOutputMarkupId(true);
		add(_wmcContent);
		_wmcContent.add(_form);
				
		// A null target means the initial render, so only visibility is set and nothing is queued
		// for Ajax.
		checkNodata(null);		
	}

	/**
	 * <h5>addToolBar - Add the toolbar to the page</h5>
	 */
	private void addToolBar() {

		// Every button click is forwarded by its event name to processEvent.
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				processEvent(event, target);
			}
		};
		_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btAll.setAlternate(ResourceText.getText("tbAltAll", this));
		_toolBar.add(_btAll);

		_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbAltNone", this));
		_toolBar.add(_btNone);

		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
		_toolBar.add(_btDelete);

	

		_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
		_toolBar.add(_btRefresh);

		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}

	/** <h5>getSelection - Get reference to selection set</h5>
	 * @return Set of Fragment with selected records
	 */
	public Set<Fragment> getSelection() {
		return this._selectionList;
	}
	
	/**
	 * <h5>fselectAll - Execute select all</h5>
	 * @param select- true = select all / false = de-select all
	 */
	private void fselectAll(boolean select) {
		// Reads one page of rows from the provider, starting at items-per-page times the
		// zero-based current page. For example, 10 per page on page 2 reads from offset 20 with a
		// count of 10. If the provider holds fewer rows than a page, the count shrinks to that
		// size; 7 rows on page 0 gives iterator(0, 7).
		long itemsPerPage = _ddt.getItemsPerPage();
		if (_qtdp.size() < itemsPerPage) {
			itemsPerPage = _qtdp.size();
		}
		long currentPage = _ddt.getCurrentPage();
		Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage * currentPage, itemsPerPage);
		while (iter.hasNext()) {
			Fragment ql = (Fragment) iter.next();
			// Only the current page's rows change, so selections made on other pages are kept.
			if (select) {	// select all
				this._selectionList.add(ql);
			} else {  		// deselect all
				this._selectionList.remove(ql);
			}
		}		
	}
	/**
	 *<h5>processEvent - Handle all posible events send by the buttons on the toolbar</h5> 
	 * @param event- String with name of the event to process
	 * @param target
	 */
	private void processEvent(String event, AjaxRequestTarget target) {
		// Select all buttons
		if (event.equals("All")) {
			fselectAll(true);
			target.add(_ddt);
		} else if (event.equals("None")) {
			fselectAll(false);
			target.add(_ddt);
		}
		// Delete
		else if (event.equals("Delete")) {
			// With nothing selected, Delete does nothing and no dialog opens.
			if (this._selectionList.size() > 0) {
				modalDefault.show(target);
			}
		}
		// Refresh
		else if (event.equals("Refresh")) {
			_qtdp.size();
			target.add(_dpn);
			target.add(_ddt);				
		}
	}

	/**
	 * <h5>initParameters - Initializes the fragment list parameters from the session</h5>
	 */
	private void initParameters() {
		// The cast requires the FRAGMENTS entry to be a StandardListParameters, otherwise a
		// ClassCastException is thrown.
		_thisParameters = (StandardListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.FRAGMENTS);
		// When no sort is stored, the provider keeps its default sort.
		if (_thisParameters.getSortParam() != null) {
			_qtdp.setSort(_thisParameters.getSortParam());
		}		
	}

	/** <h5>deleteEntities -  Deletes all selected entities</h5>
	 * @param target
	 */
	private void deleteEntities(AjaxRequestTarget target) {
		// Rows whose value is null or empty are skipped, yet the success message is still shown.
		// One selected aggregated row can match several stored fragments, and all of their ids are
		// collected. Ids are gathered for every selected row first, and the deletions run
		// afterwards.
		try {
			List<Integer> fragmentIdsToDelete = new LinkedList<>();
		    for (Fragment entityToDelete : this._selectionList) {
		    	if (entityToDelete.getFragmentvalue() != null && !entityToDelete.getFragmentvalue().isEmpty()) {
		    		FragmentFilterClass ffc = new FragmentFilterClass();
		    		ffc.setFragmentname(entityToDelete.getFragmentname());
		    		ffc.setFragmentvalue(entityToDelete.getFragmentvalue());
		    		ffc.setIdTenant(_session.getCurrentTenantId());
		    		
		    		// The -1L, -1L and "" arguments are passed unchanged together with the name,
		    		// value and tenant filter.
		    		List<Fragment> entities = StaticLocators.getFragments().getEntities(-1L, -1L, "", ffc);
		    		for (Fragment fragment : entities) {
		    			fragmentIdsToDelete.add(fragment.getId());
		    		}
		    	}
		    }
		    if (!fragmentIdsToDelete.isEmpty()) {
		    	for (Integer idToDelete : fragmentIdsToDelete) {
		    		StaticLocators.getFragments().deleteEntityById(idToDelete);
		    	}
		    }
		    infobox.refresh(target, ResourceText.getText("infFragmentDeleted", this), InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
		} catch (Exception e) {
			infobox.refresh(target, ResourceText.getText("errFragmentDeleted", this) + "\n" + e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);			
		}
		// Runs after both success and failure, which leaves the rows that were checked unchecked.
		_selectionList = new HashSet<Fragment>();
		// Refresh notifications
		target.add(wmcInfo);
		target.add(_form);
		target.add(_ddt);
		target.add(_dpn);
		
	}
	
	@SuppressWarnings("serial")
	private void addModalDefault() {
		// The dialog has a fixed 400 by 80 px size and cannot be resized.
		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(400);
		modalDefault.setResizable(false);
		modalDefault.showUnloadConfirmation(false);
		AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault) {
			@Override
			public void onOk( AjaxRequestTarget target ) {
				// Delete first, then close the dialog. checkNodata afterwards swaps in the no-data
				// label if the last rows are gone.
				deleteEntities(target);
				modalDefault.close(target);
				_ddt.size();
				target.add(_dpn);
				target.add(_form);
				checkNodata(target);
 			}

			@Override
			public void onCancel( AjaxRequestTarget target ) {
				modalDefault.close(target);
				// Cancelling also unchecks the current page's rows, while selections on other
				// pages stay.
				fselectAll(false);
				target.add(_dpn);
				target.add(_form);
			}
					
		};
		_amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
		_amdp.setModalText(ResourceText.getText("titDialogDelete", this));
		modalDefault.setContent(_amdp);
		add(modalDefault);
	}

	/** <h5>addNoData - Add a banner if listis empty</h5>
	 */
	private void addNoData() {
		// The container itself is always rendered, so Ajax can refresh it while the label inside
		// switches visibility.
		_wmcNoData = new WebMarkupContainer("nodata");
		_wmcNoData.setOutputMarkupId(true);
		add(_wmcNoData);
		String temp = ResourceText.getText("lblNoData", this);
		_lblNoData = new Label("lblnodata", temp);
		_lblNoData. setVisible(false);
		// Escaping is off, so the resource text is rendered as raw markup.
		_lblNoData.setEscapeModelStrings(false);
		_lblNoData.setOutputMarkupId(true);
		_wmcNoData.add(_lblNoData);
	}

	/**
	 * <h5>addInfobox - Add an infobox</h5>
	 */
	private void addInfobox() {
		// The infobox starts hidden. Ajax updates therefore target this always-rendered wrapper
		// instead.
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}
	
	/**
	 * <h5>addBehavior - Add a behavior for double click events</h5>
	 */
	@SuppressWarnings("serial")
	private void addBehavior() {
		// On a double-click, navigates to DocumentsPage with the clicked idx unchanged and a
		// reference back to the current page.
		DocumentsListAjaxBehavior dsab = new DocumentsListAjaxBehavior(this.getMarkupId()) {
 			@Override
			protected void OnDocumentDblClick(int idx, AjaxRequestTarget target) {
				DocumentsPage page = null;
				page = new DocumentsPage(DmsWebApplicationPages.ApplicationPage.DOCUMENTS, FragmentsListPanel.this.getPage().getPageReference(), idx);
				FragmentsListPanel.this.setResponsePage(page);
			}
		};
		add(dsab);
	}

	/** <h5>checkNoData - Show or Hide the nodata section if list is empty</h5>
	 *  If list is empty, toolbar furter actions are non functional and not visible 
	 */
	private void checkNodata(AjaxRequestTarget target) {
		// A provider size of zero hides the toolbar, the table and the navigator and shows the
		// label; any other size reverses all four.
		if (_qtdp.size() == 0) {
			_toolBar.setVisible(false);
			_wmcContent.setVisible(false);
			_dpn.setVisible(false);
			_lblNoData.setVisible(true);
		} else {
			_toolBar.setVisible(true);
			_wmcContent.setVisible(true);
			_dpn.setVisible(true);
			_lblNoData.setVisible(false);
		}
		// Only the toolbar, the content wrapper and the no-data wrapper are queued for
		// re-rendering.
		if (target != null) {
			target.add(_toolBar);
			target.add(_wmcContent);
			target.add(_wmcNoData);
		}
	}
}
