/*
 * Shows a document's page count, page size, file size and first lines in a form whose fields
 * cannot be edited. The constructor creates the four fields and binds their models with
 * refreshFormObjects. It then disables them. Page count and first lines read from the document
 * model, while size and page size go through a ContentPanelHelper as preformatted strings.
 */
package org.jalbevio.dms.web.documents.page.view;

import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.models.DocumentModel;

public class ContentPanel extends Panel {

	private static final long serialVersionUID = 1L;

	private Form<?> _form;
	  
	private TextField<String> _nbofpages;
	private TextField<String> _pagesize;
	private TextField<String> _size;
	private TextArea<String> _content;

	/**
	 * Shared with the caller; refreshFormObjects reads it again each time it runs.
	 */
	private final DocumentModel _documentModel;
	private final ContentPanelHelper _cph = new ContentPanelHelper();


	public ContentPanel(String id, DocumentModel documentModel) {
		super(id);
		_documentModel = documentModel;

		_form = new Form<Object>("form");
		_form.setOutputMarkupId(true);
		add(_form);
		
		addDefaultTextFields();

		// Must run after addDefaultTextFields, because it sets models on the field references that
		// method creates.
		refreshFormObjects();
		setFormComponentsEditable(false);

	}



	private void addDefaultTextFields(){

		_nbofpages = new TextField<String>("nbofpages");
		_nbofpages.setOutputMarkupId(true);
		_form.add(_nbofpages);
		_pagesize = new TextField<String>("pagesize");
		_pagesize.setOutputMarkupId(true);
		_form.add(_pagesize);
		_size = new TextField<String>("size");
		_size.setOutputMarkupId(true);
		_form.add(_size);
		_content = new TextArea<String>("content");
		_content.setOutputMarkupId(true);
		_form.add(_content);
	}

	/**
	 * Rebinds all four models, so it can be called again after the document changes. The size and
	 * page-size strings are computed here, once per call, not when the page renders.
	 */
	public void refreshFormObjects() {
		_nbofpages.setDefaultModel(new PropertyModel<String>(_documentModel, "NumberOfPages"));

		// A size of -1 means unknown, and the helper then shows "NA".
		// For example, 120 shows as "120 KB".
		if(_documentModel.getObject().getSize() != -1) {
			_cph.setSize(_documentModel.getObject().getSize() + " KB");
		} else {
			_cph.setSize("NA");
		}
		_size.setDefaultModel(new PropertyModel<String>(_cph, "Size"));


		// Both dimensions must be known; if either is -1 the text is "NA". Height comes first:
		// height 297 and width 210 give "297 mm x 210 mm".
		if(_documentModel.getObject().getWidth() != -1 && _documentModel.getObject().getHeight() != -1) {
			_cph.setPageSize(_documentModel.getObject().getHeight() + " mm x " + _documentModel.getObject().getWidth() + " mm");
		} else {
			_cph.setPageSize("NA");
		}
		_pagesize.setDefaultModel(new PropertyModel<String>(_cph, "PageSize"));

		_content.setDefaultModel(new PropertyModel<String>(_documentModel, "FirstLines"));

	}


	/**
	 * Called with false in the constructor, so all four fields render disabled. Any exception
	 * while toggling them is swallowed.
	 */
	private void setFormComponentsEditable(boolean editable) {
		try {
			_nbofpages.setEnabled(editable);
			_pagesize.setEnabled(editable);
			_size.setEnabled(editable);
			_content.setEnabled(editable);
		} catch (Exception e) {

		}

	}

}
