/*
 * Shows one document's fragments in a table inside a form. The constructor first filters the
 * DPFragments provider to the document's id and only then builds the columns and table, which
 * reads the provider's size. The columns show name, value, probability, page and a valid/invalid
 * status. The value cell is a FragmentPanel whose clicks are passed on to this panel's overridable
 * OnFragmentViewClicked hook, which does nothing here.
 */
package org.jalbevio.dms.web.documents.page.view;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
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
import org.jalbevio.dms.dataprovider.DPFragments;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Fragments.FragmentFilterClass;
import org.jalbevio.dms.models.DocumentModel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class FragmentsPanel extends Panel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Rows come from this provider; its filter is set once in the constructor and is not changed
	 * afterwards.
	 */
	private DPFragments _qtdp = new DPFragments();
	private DefaultDataTable<?, ?> _ddt;
	private Form<?> _form;
	private final DocumentModel _documentModel;

	//
	// Konstruktor
	//
	public FragmentsPanel(final String id, DocumentModel documentModel)
	{
		super(id);

		_documentModel = documentModel;

		//
		// Query dataprovider auf das Dokument filtern
		//
		int documentId = _documentModel.getId();
		try
		{
			FragmentFilterClass ffc = new FragmentFilterClass();
			ffc.setIdDocument(documentId);
			_qtdp.setFilterState(ffc);
		}
		catch (Exception ex)
		{}

		//
		// Spalten definition
		//
		List<IColumn<?, ?>> columns = new ArrayList<IColumn<?, ?>>();
		// Header text comes from the resource key; "Fragmentname" is both the sort property and
		// the property expression read from each Fragment.
		columns.add(new PropertyColumn<Fragment, String>(ResourceText.getModelText("colFragmentName", this), "Fragmentname",
																											"Fragmentname"));

		// No sort property is passed, so this column cannot be sorted; each cell holds a
		// FragmentPanel for the row's fragment.
		columns.add(new AbstractColumn<Fragment, String>(ResourceText.getModelText("colFragmentValue", this))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(final Item<ICellPopulator<Fragment>> item, final String componentId,
					final IModel<Fragment> rowModel)
			{
				// The anonymous subclass first runs FragmentPanel's own click handling, then
				// forwards the row's fragment to the outer panel's hook, so subclasses of
				// FragmentsPanel see every value-cell click.
				FragmentPanel fp = new FragmentPanel(componentId, rowModel.getObject())
				{
					private static final long serialVersionUID = 1L;

					@Override
					protected void OnFragmentViewClicked(AjaxRequestTarget target, Fragment fragment)
					{
						super.OnFragmentViewClicked(target, fragment);
						FragmentsPanel.this.OnFragmentViewClicked(target, rowModel.getObject());
					}
				};
				// A markup id lets Ajax responses find and re-render the cell panel.
				fp.setOutputMarkupId(true);
				item.add(fp);
			}
		});
		columns.add(new PropertyColumn<Fragment, String>(ResourceText.getModelText("colFragmentProbability", this),
																											"Probability", "Probability"));

		// Sortable by "Page". A page of -1 renders as an empty cell: page 3 shows "3", page -1
		// shows "".
		columns.add(new AbstractColumn<Fragment, String>(ResourceText.getModelText("colFragmentPage", this), "Page")
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(final Item<ICellPopulator<Fragment>> item, final String componentId,
					final IModel<Fragment> rowModel)
			{
				String label = "";
				if (rowModel.getObject().getPage() != -1)
					label = rowModel.getObject().getPage() + "";
				Label lbl = new Label(componentId, label);
				item.add(lbl);
			}
		});

		// Status column with an empty header, filled by buildStatusCell from the fragment's valid
		// flag.
		columns.add(new AbstractColumn<Fragment, String>(new Model<String>(""))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(final Item<ICellPopulator<Fragment>> item, final String componentId,
					final IModel<Fragment> rowModel)
			{
				buildStatusCell(item, componentId, rowModel.getObject().isValid());
			}
		});

		// Rows per page equals the filtered fragment count, so every fragment fits on one page: 7
		// fragments give one page of 7. With no fragments it becomes 1, because the table needs a
		// positive page size.
		int numberOfItems = (int) _qtdp.size();
		if (numberOfItems <= 0)
			numberOfItems = 1;

		_ddt = new DefaultDataTable("datatable", columns, _qtdp, numberOfItems)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onPageChanged()
			{
				super.onPageChanged();
			}
		};

		_form = new Form<>("dataform");
		_form.add(_ddt);
		_form.setOutputMarkupId(true);
		add(_form);

	}

	/**
	 * Adds one of two fixed spans to the cell, with the CSS class "info" when valid and "error"
	 * otherwise.
	 */
	private void buildStatusCell(final Item<ICellPopulator<Fragment>> item, final String componentId, final boolean valid)
	{
		Label lbl = null;

		if(valid)
			lbl = new Label(componentId,"<span class=\"statusType info\">&#xe2e6;</span>" );
		else
			lbl = new Label(componentId,"<span class=\"statusType error\">&#xe000;</span>" );
		// Escaping is turned off so the span is rendered as HTML and not shown as literal text;
		// only the two fixed strings above pass through here.
		lbl.setEscapeModelStrings(false);
		lbl.setOutputMarkupId(true);
		item.add(lbl);
	}
	
	/**
	 * Subclass hook, called once for each click in a fragment value cell; the default does
	 * nothing.
	 */
	protected void OnFragmentViewClicked(AjaxRequestTarget target, Fragment fragment)
	{
		//nop

	}

}
