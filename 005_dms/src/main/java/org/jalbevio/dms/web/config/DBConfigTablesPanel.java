/*
 * Lists the application's database tables on one page of a DefaultDataTable, with each table's
 * name, row count and an existence icon. When the DPDmsTables provider holds no rows, a label
 * replaces the table. setConnectionParamsUrl reloads the provider for new connection settings and
 * widens the page to fit every table. Visibility of table versus label is recomputed before each
 * render, while setNodata forces the label.
 */
package org.jalbevio.dms.web.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.dataprovider.config.DPDmsTables;
import org.jalbevio.dms.setup.DmsTable;
import org.jalbevio.dms.web.helpers.ResourceText;

public class DBConfigTablesPanel extends Panel {
	private static final String _className= "DBConfigTablesPanel";

	private static final long serialVersionUID = 1L;
	private DPDmsTables _qtdp = new DPDmsTables();
	private DefaultDataTable<?,?> _ddt;
	private Form<?> _form;
	private WebMarkupContainer _wmcNoData;
	private Label _lblNoData;

	@SuppressWarnings("unchecked")
	public DBConfigTablesPanel(String id) {
		super(id);

		initParameters();
		
		this.setOutputMarkupId(true);

		_form = new Form<Object>("dataform");
		_form.setOutputMarkupId(true);

		this.add(_form);

		List<IColumn<?, ?>> columns = new ArrayList<IColumn<?, ?>>();

		// Null header; values come from the TableName and NumberOfRows properties of each DmsTable
		// row.
		columns.add(new PropertyColumn(null, "TableName"));
		columns.add(new PropertyColumn(null, "NumberOfRows"));
		columns.add(new AbstractColumn<DmsTable, String>(new Model("")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<DmsTable>> cellItem, String componentId,
					IModel<DmsTable> rowModel) {
				
				buildStatusCell(cellItem,componentId,rowModel.getObject().isExists());
			}
		});
		
		// Page size equals the provider's count so all tables fit on one page; an empty provider
		// gives 0, raised to 1 because the table accepts no page size below one.
		int size = (int) _qtdp.size();
		if (size == 0) size = 1;
		
		_ddt = new DefaultDataTable("datatable", columns, _qtdp, size) {
			private static final long serialVersionUID = 1L;
			@Override
			protected void onPageChanged() {
				super.onPageChanged();
			}
		};

		_ddt.setOutputMarkupId(true);

		_form.add(_ddt);

		addNoData();

	}

	/**
	 * Any exception is swallowed, so bad settings produce no message here. With 12 tables the page
	 * size becomes 12; with none it keeps its old value.
	 */
	public void setConnectionParamsUrl(String dburl, String username, String password) {
		try {
			_qtdp.setConnectionParamsUrl(dburl, username, password);
			_qtdp.refresh();
			
			int size = (int) _qtdp.size();
			if (size > 0) {
				_ddt.setItemsPerPage(size);
			} 

			// Only flips visibility; callers add this panel to their own Ajax target to send the
			// change.
			checkNodata(null);
		} catch (Exception ex) {
			
		}
	}
	
	private void initParameters() {

	}
	
	@Override
	protected void onBeforeRender() {
		// Recomputed on every render, so an emptied provider switches to the no-data label without
		// an explicit call.
		checkNodata(null);
		super.onBeforeRender();
	}

	private void checkNodata(AjaxRequestTarget target) {
		long numberOfTables = _qtdp.size();

		if (numberOfTables == 0) {
			_lblNoData.setVisible(true);
			_ddt.setVisible(false);
		} else {
			_lblNoData.setVisible(false);
			_ddt.setVisible(true);
		}
		if (target != null) {
			target.add(_wmcNoData);
			target.add(_ddt);
		}
	}

	public void setNodata(AjaxRequestTarget target) {
		_lblNoData.setVisible(true);
		_ddt.setVisible(false);
		if (target != null) {
			target.add(_wmcNoData);
			target.add(_ddt);
		}		
		
	}
	
	private void addNoData() {
		_wmcNoData = new WebMarkupContainer("nodata");
		_wmcNoData.setOutputMarkupId(true);
		this.add(_wmcNoData);

		String temp = ResourceText.getText("lblNoData", this);

		// Fallback text for a missing or empty resource entry.
		if (temp == null || temp.isEmpty()) temp="No Tables exists!";
		_lblNoData = new Label("lblnodata", temp);
		_lblNoData.setVisible(false);
		// Escaping is off, so resource text may contain HTML markup.
		_lblNoData.setEscapeModelStrings(false);
		_lblNoData.setOutputMarkupId(true);

		_wmcNoData.add(_lblNoData);
	}

	private void buildStatusCell(Item<ICellPopulator<DmsTable>> cellItem,String componentId,boolean exists) {

		Label lbl=null;

		if (exists) {
			// The span markup must render as HTML, so escaping is turned off below; the info and
			// error classes style the two states.
			lbl = new Label(componentId,"<span class=\"statusType info\">&#xe2e6;</span>");
		} else {
			lbl = new Label(componentId,"<span class=\"statusType error\">&#xe000;</span>");
		}

		lbl.setEscapeModelStrings(false);
		lbl.setOutputMarkupId(true);
		cellItem.add(lbl);
	}

	 
}
