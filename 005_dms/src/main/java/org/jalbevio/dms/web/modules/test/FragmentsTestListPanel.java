/*
 * Shows a paged table of fragments, ten rows per page, read from one data provider that is tied to
 * the given API module. Each row shows the fragment name, value and probability, its page number
 * and a status icon taken from the fragment's validity. setContent passes new text to the same
 * provider and calls its refresh. The table sits in a form that has a markup id.
 */
package org.jalbevio.dms.web.modules.test;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.dataprovider.config.DPDocumentFragmentsModuleTest;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;

	/**
	 * Lists the fragments found by a module test.
	 */

	public class FragmentsTestListPanel extends Panel {

		private static final long serialVersionUID = 1L;
		/**
		 * The table reads its rows from this provider and setContent writes into it, so both work
		 * on one instance; the constructor sets the API module on it before the table is built.
		 */
		private DPDocumentFragmentsModuleTest _qtdp = new DPDocumentFragmentsModuleTest();
		private DefaultDataTable<?, ?> _ddt;
		private Form<?> _form;
		private ApiModuleImpl _apiModule;

		public FragmentsTestListPanel(String id, ApiModuleImpl apiModule) {
			super(id);

			_apiModule = apiModule;
			_qtdp.setApiModule(_apiModule);

			List<IColumn<?,?>> columns = new ArrayList<>();
			// Each PropertyColumn takes the header model, then the sort property, then the
			// property expression. Both are the same name here, so a column sorts by the value it
			// shows.
			columns.add(new PropertyColumn(new Model("Name"), "Fragmentname", "Fragmentname"));
			columns.add(new PropertyColumn(new Model("Wert"), "Fragmentvalue", "Fragmentvalue"));
			columns.add(new PropertyColumn(new Model("%"), "Probability", "Probability"));

			// The page column sorts by "Page". A page of -1 gives an empty cell, and any other
			// value is shown as its number, so 3 shows as "3".
			columns.add(new AbstractColumn<Fragment, String>(new Model<>("Seite"), "Page") {
				private static final long serialVersionUID = 1L;

				@Override
				public void populateItem(
			            Item<ICellPopulator<Fragment>> item,
			            String componentId,
			            IModel<Fragment> rowModel)
		        {
					String label="";
					if (rowModel.getObject().getPage() != -1)
					{
						label = rowModel.getObject().getPage()+"";
					}
					Label lbl = new Label(componentId, label);
					item.add(lbl);
		        }

			});

			// This column has no header text and no sort property, so it cannot be sorted. Its
			// cell is built by buildStatusCell from the fragment's isValid flag.
			columns.add(new AbstractColumn<Fragment, String>(new Model<>("")) {
				private static final long serialVersionUID = 1L;

				@Override
				public void populateItem(
			            Item<ICellPopulator<Fragment>> item,
			            String componentId,
			            IModel<Fragment> rowModel)
		        {
					buildStatusCell(item, componentId, rowModel.getObject().isValid());
		        }

			});


			_ddt = new DefaultDataTable("datatable", columns, _qtdp, 10) // 10 rows per page
			{

				@Override
				protected void onPageChanged() {
					super.onPageChanged();
				}
			};

			// The form gets a markup id so that an Ajax request can repaint the form together with
			// its table.
			_form = new Form("dataform");
			_form.add(_ddt);
			_form.setOutputMarkupId(true);
			add(_form);

		}


		/**
		 * The label text is raw HTML, so escaping is turned off to let the span render. Valid
		 * fragments get the "info" status class and invalid ones get "error".
		 */
		private void buildStatusCell(Item<ICellPopulator<Fragment>> item, String componentId,
				boolean valid)
		{
			Label lbl = null;
			if (valid)
			{
				lbl = new Label(componentId, "<span class=\"statusType info\">&#xe2e6;</span>");
			}
			else
			{
				lbl = new Label(componentId, "<span class=\"statusType error\">&#xe000;</span>");
			}
			lbl.setEscapeModelStrings(false);
			lbl.setOutputMarkupId(true);
			item.add(lbl);
		}

	    public void setContent(String content)
	    {
	    	_qtdp.setContent(content);
	    	_qtdp.refresh();
	    }

	}
