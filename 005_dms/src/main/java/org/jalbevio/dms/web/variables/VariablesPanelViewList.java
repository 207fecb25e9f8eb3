/*
 * Shows stored variables in a paged, sortable Wicket table with a checkbox column, a name link, a
 * shortened value and three property columns, plus a toolbar and a delete confirmation dialog. The
 * checkbox models, the toolbar handler and the delete step all read and change one shared
 * selection set. Toolbar clicks come into processEvent as event strings: they select or clear rows
 * on the current page, refresh, open the config page, or open the modal, whose OK button runs
 * deleteEntities and reports the result in the infobox. The page number and sort order are read
 * from session parameters when the panel is built and written back on every page change.
 */
package org.jalbevio.dms.web.variables;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Component;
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
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.DPVariables;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.config.ConfigPage;
import org.jalbevio.dms.web.config.ConfigTabedPanel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.htmlhelpers.LinkColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;

public class VariablesPanelViewList extends Panel {

	/**
	 * Passed as the source class name in each DmsException info message that deleteEntities
	 * creates.
	 */
	private static final String _className = "VariablesPanelViewList";
	private static final long serialVersionUID = 1L;
	private static final String toolbarCSS = "viewListToolbar";

	/**
	 * Its sort is set from the session in initParameters before the table is built.
	 */
	private DPVariables _qtdp = new DPVariables();
	private DefaultDataTable<?,?> _ddt;
	
	/**
	 * Holds the checked rows across table pages, because it is not cleared on page change.
	 * Membership uses Variable's equals and hashCode, as with any HashSet.
	 */
	private Set<Variable> _selectionList = new HashSet<Variable>();
	private Toolbar _toolBar;
	private ToolbarButton _btAll;
	private ToolbarButton _btNone;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btAdd;
	private ToolbarButton _btDelete;
	private Form<?> _form;
	
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	private DmsPagingNavigator _dpn;
	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * Per-table settings kept in the session. They are read in initParameters and updated in
	 * onPageChanged, so a rebuilt panel reopens on the same page and sort.
	 */
	private StandardListParameters _thisParameters;
	
	/**
	 * Built at field initialisation so that addModalDefault, which runs inside the constructor,
	 * can configure it.
	 */
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");

	public VariablesPanelViewList(String id) {
		super(id);
		// Must run first: setCurrentPage further down reads _thisParameters, and the provider's
		// sort must be in place before the table queries it.
		initParameters();
		addInfobox();
		addModalDefault();
		setOutputMarkupId(true);
	
		_form = new Form<Object>("dataform");
	    List<IColumn<?,?>> columns = new ArrayList<IColumn<?,?>>();
	    
	    // The checkbox state is membership in _selectionList. Ticking adds the row's Variable and
	    // unticking removes it, so no per-row boolean is stored.
	    columns.add(new CheckBoxColumn<Variable>(Model.of("")) {

			private static final long serialVersionUID = 1L;

			@Override
	        protected IModel<Boolean> newCheckBoxModel(final IModel<Variable> rowModel) {
	            return new AbstractCheckBoxModel() {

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
	                    // Only the row model is detached. The selection set is a plain field, so
	                    // it stays in memory with the panel.
	                    rowModel.detach();
	                }
	            };
	        }
		});
	 
	 // link 1
	    columns.add(new LinkColumn( ResourceText.getModelText("colVariableName", this), "VariableName", "VariableName") {

			private static final long serialVersionUID = 1L;

			// Swaps this whole panel for a VariablePanel under the same component id, passing the
			// variable's id and this panel.
			@Override
			public void onClick(Item item, String componentId, IModel rowModel){
				final Variable variable = (Variable) rowModel.getObject();
				Panel panel = new VariablePanel(VariablesPanelViewList.this.getId(), variable.getId(), VariablesPanelViewList.this);
				VariablesPanelViewList.this.replaceWith(panel);
			}
		   
	    });
	    // label 1
	    columns.add(new AbstractColumn<Variable,String> (ResourceText.getModelText("colVariableValue", this), "VariableValue") {

			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<Variable>> item, String componentId, IModel<Variable> rowModel) {
				// A value longer than 60 characters is cut to its first 60 plus " ...", so a
				// 75-character value shows 60 characters and the suffix, while one of exactly 60
				// is shown whole. A null value passes through as null. "NA" is shown only when
				// reading the row throws.
				String label;
				try {
					label = "NA";
					String temp = rowModel.getObject().getVariableValue();
					if (temp != null && temp.length()>60 ) {
						temp=temp.substring(0, 60)+" ...";
					}
					label = temp;
				} catch (Exception e) {
					label = "NA";
				}		
				final Label lbl = new Label(componentId, label);
				item.add(lbl);
			}
	    });

	    // label 2
	    columns.add(new PropertyColumn(ResourceText.getModelText("colVariableGroup", this), "VariableGroup", "VariableGroup"));
	    // label 3
	    columns.add(new PropertyColumn(ResourceText.getModelText("colVariableType", this), "VariableType", "VariableType"));
	    // label 4
	    columns.add(new PropertyColumn(ResourceText.getModelText("colVariableGroupType", this), "VariableGroupType", "VariableGroupType"));

	    // Shows 10 rows per page, all fetched from _qtdp.
	    _ddt = new DefaultDataTable("datatable", columns, _qtdp, 10){

			private static final long serialVersionUID = 1L;
	      
	      @Override
	      protected void onPageChanged() {
	      super.onPageChanged();
	      _thisParameters.setCurrentPageNumber(_ddt.getCurrentPage());
	      _thisParameters.setSortParam(_qtdp.getSort());
	    }
	    };
	    _ddt.setOutputMarkupId(true);
	    _ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());
	    
	    _form.add(_ddt);
	    _form.setOutputMarkupId(true);
	    // The toolbar is added to the panel itself, not to the form.
	    addToolBar();
	    add(_form);
	    _dpn = new DmsPagingNavigator("navigation", _ddt, false, false,false,false);
	    _dpn.setOutputMarkupId(true);
	    add(_dpn);
	}

	/**
	 * Deletes each selected variable by id and logs one info message per deletion. If any call
	 * throws, the loop stops there: variables already deleted stay deleted, the selection is left
	 * as it was, and the error text plus the exception message appear in the infobox.
	 */
	private void deleteEntities(AjaxRequestTarget target) {
		try {
			for (Variable entityToDelete : _selectionList) {
				StaticLocators.getVariables().deleteEntityById(entityToDelete.getId());
				// message
				DmsException dmsInfo = new DmsException(2000, "I", _className, "deleteEntities", ResourceText.getText("dmsInfoVariableDeleted", this, entityToDelete.getVariableName()), null, entityToDelete);
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			}
			// reste select list
			_selectionList = new HashSet<Variable>();
			infobox.refresh(target, ResourceText.getText("infVariableDeleted", this),
					InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
			// The wrapper is re-rendered instead of the infobox, because a component that started
			// hidden has no markup for Ajax to replace.
			target.add(wmcInfo);
		} catch (Exception e) {
			infobox.refresh(target, ResourceText.getText("errVariableDeleted", this) + "\n" + e.getMessage(),
					InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
		
	}
	
	/**
	 * Builds five buttons in view state. Each click reaches processEvent through OnButtonClick
	 * with the button's event name.
	 */
	private void addToolBar() {
		_toolBar = new Toolbar("toolbar") {

			private static final long serialVersionUID = 1L;

			protected void OnButtonClick(String event, AjaxRequestTarget target) {
	 				processEvent(event, target);
			}
	    };
	     
		_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btAll.setAlternate(ResourceText.getText("tbAltAll", this));
		_toolBar.add(_btAll);
		_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbAltNone", this));
		_toolBar.add(_btNone);
		_btAdd = new ToolbarButton().setButtonType(ToolbarButtonType.ADD)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btAdd.setAlternate(ResourceText.getText("tbAltAdd", this));
		_toolBar.add(_btAdd);
		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
		_toolBar.add(_btDelete);
		_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH)
				.setToolbarState(ToolbarState.STATE_VIEW)
				.setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
		_toolBar.add(_btRefresh);
		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}

	/**
	 * Returns the live set, not a copy, so callers see later changes until deleteEntities replaces
	 * it.
	 */
	public Set<Variable> getSelection() {
		return _selectionList;
	}
	
	/**
	 * Selects or clears only the rows on the current page. With 10 rows per page, 25 rows in total
	 * and page index 2, it reads iterator(20, 10). When the provider holds fewer rows than one
	 * page, for example 7, the count drops to 7 and the only page, index 0, starts at offset 0.
	 */
	private void fselectAll (boolean select) {
		long itemsPerPage = _ddt.getItemsPerPage();
		if (_qtdp.size()<itemsPerPage) itemsPerPage = _qtdp.size();
		long currentPage = _ddt.getCurrentPage();
		Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage * currentPage, itemsPerPage);
		while (iter.hasNext()) {
			Variable entity = (Variable)iter.next();
			if (select) _selectionList.add(entity);
			else _selectionList.remove(entity);
		}
	}
	
	private void processEvent(String event, AjaxRequestTarget target) {
		// The event strings must match the names the toolbar sends. "Delete" only opens the
		// confirmation, and only when something is selected; the deletion itself happens in the
		// modal's onOk.
		if (event.equals("All")) {
			// select all rows on current page
			fselectAll (true);
			target.add(_ddt);
		} else if (event.equals("None")) {
			// select none rows on current page
			fselectAll (false);
			target.add(_ddt);
		} else if (event.equals("Delete")) {
			// delete selected rows
			if (_selectionList.size()>0) modalDefault.show(target);
  		} else if (event.equals("Refresh")) {
  			// refresh datatable and paging button
  			_ddt.size();
  			// The navigator and the table are both re-rendered so the page links follow the
  			// current row count.
  			target.add(_dpn);
  			target.add(_ddt);
		} else if (event.equals("Add")) {
  			// Leaves this page for a ConfigPage on the variables tab and passes a reference to the
  			// current page.
  			final ConfigPage configPage = new ConfigPage(getPage().getPageReference(), ConfigTabedPanel.TabContent.VARIABLES, true);
  			setResponsePage(configPage);
		}
	}	
	
	private void addInfobox() {
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		infobox = new InfoboxPanel("infobox");
		// Hidden until a delete reports success or failure.
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}
	
	private void initParameters () {
		// read session parameters for this table
		_thisParameters = (StandardListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.VARIABLES);
		
		// A stored sort is applied only when one exists. Otherwise the provider keeps its own
		// default.
		if (_thisParameters.getSortParam()!=null) _qtdp.setSort(_thisParameters.getSortParam());
	}
	
	/**
	 * Sets up a fixed 400 by 80 pixel, non-resizable dialog with no unload prompt, and attaches
	 * the confirm panel that drives deletion.
	 */
	private void addModalDefault() {
		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(400);
		modalDefault.setResizable(false);
		modalDefault.showUnloadConfirmation(false);
		AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault) {

			private static final long serialVersionUID = 1L;

			// Closes the dialog first, then deletes, then re-renders the table and navigator so
			// deleted rows and changed page counts show.
			@Override
			public void onOk(AjaxRequestTarget target) {
				modalDefault.close(target);
				// delete
				deleteEntities(target);
				// refresh
				_ddt.size();
	  			target.add(_dpn);
	  			target.add(_ddt);
			}

			// Cancel clears the selection only on the current page. Rows checked on other pages
			// stay selected.
			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalDefault.close(target);
				fselectAll (false);
	  			target.add(_dpn);
	  			target.add(_ddt);
			}
		};
		// Marks the dialog as a delete confirmation and sets its localized title text.
		_amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
		_amdp.setModalText(ResourceText.getText("titDialogDelete", this));
    	modalDefault.setContent(_amdp);
    	add(modalDefault);
	}
}
