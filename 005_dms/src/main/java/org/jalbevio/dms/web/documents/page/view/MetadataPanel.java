/*
 * Shows a document's metadata as read-only text fields. The constructor adds thirteen text fields,
 * binds them through refreshFormObjects and then disables them all. That order is required:
 * refreshFormObjects calls setDefaultModel on the fields, so they must exist first. Text values
 * are bound live to DocumentModel properties through PropertyModel. The four date fields read from
 * a ContentPanelHelper that holds values copied from the document at refresh time.
 */
package org.jalbevio.dms.web.documents.page.view;

import java.util.Date;

import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.models.DocumentModel;

public class MetadataPanel extends Panel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Holds copies of the four dates taken in refreshFormObjects. A date changed on the document
	 * shows up only after refreshFormObjects runs again, while the other fields read the document
	 * on every render.
	 */
	private final ContentPanelHelper _cph = new ContentPanelHelper();
	private TextField<String> _filename;
	private TextField<String> _author;
	private TextField<String> _creator;
	private TextField<String> _producer;
	private TextField<String> _id;
	private TextField<String> _version;
	private TextField<String> _creationDate;
	private TextField<String> _modDate;
	private TextField<String> _inputtype;
	private TextField<String> _geaendertVon;
	private TextField<String> _aenderungsDatum;
	private TextField<String> _erstelltVon;
	private TextField<String> _erstellungsDatum;

	private DocumentModel _documentModel;

	public MetadataPanel(String id, DocumentModel documentModel)
	{
		super(id);

		_documentModel = documentModel;

		// Field creation must come before binding, because refreshFormObjects dereferences every
		// field.
		addDefaultTextFields();
		refreshFormObjects();
		setFormComponentsEditable(false);
	}

	/**
	 * Each id must match a wicket:id in the panel markup; markup ids let Ajax requests re-render
	 * single fields.
	 */
	private void addDefaultTextFields()
	{
		_filename = new TextField<String>("filename");
		_filename.setOutputMarkupId(true);
		add(_filename);

		_id = new TextField<String>("id");
		_id.setOutputMarkupId(true);
		add(_id);

		_version = new TextField<String>("version");
		_version.setOutputMarkupId(true);
		add(_version);

		_author = new TextField<String>("author");
		_author.setOutputMarkupId(true);
		add(_author);

		_creator = new TextField<String>("creator");
		_creator.setOutputMarkupId(true);
		add(_creator);

		_producer = new TextField<String>("producer");
		_producer.setOutputMarkupId(true);
		add(_producer);

		_creationDate = new TextField<String>("creationdate");
		_creationDate.setOutputMarkupId(true);
		add(_creationDate);

		_modDate = new TextField<String>("moddate");
		_modDate.setOutputMarkupId(true);
		add(_modDate);

		_inputtype = new TextField<String>("inputtype");
		_inputtype.setOutputMarkupId(true);
		add(_inputtype);

		_geaendertVon = new TextField<String>("geaendertvon");
		_geaendertVon.setOutputMarkupId(true);
		add(_geaendertVon);

		_aenderungsDatum = new TextField<String>("aenderungsdatum");
		_aenderungsDatum.setOutputMarkupId(true);
		add(_aenderungsDatum);

		_erstelltVon = new TextField<String>("erstelltvon");
		_erstelltVon.setOutputMarkupId(true);
		add(_erstelltVon);

		_erstellungsDatum = new TextField<String>("erstellungsdatum");
		_erstellungsDatum.setOutputMarkupId(true);
		add(_erstellungsDatum);
	}

	/**
	 * Public so callers can rebind after the document changes; each call replaces every field's
	 * model. The four dates are read right away with getObject and cast to Date, so each of those
	 * properties must be a Date or null.
	 */
	public void refreshFormObjects()
	{
		_cph.setCreationDate((Date) (new PropertyModel<>(_documentModel, "CreationDate")).getObject());
		_cph.setErstelltAm((Date) (new PropertyModel<>(_documentModel, "ErstelltAm")).getObject());
		_cph.setGeaendertAm((Date) (new PropertyModel<>(_documentModel, "GeaendertAm")).getObject());
		_cph.setModificationDate((Date) (new PropertyModel<>(_documentModel, "ModificationDate")).getObject());

		_filename.setDefaultModel(new PropertyModel<>(_documentModel, "FileName"));
		_id.setDefaultModel(new PropertyModel<>(_documentModel, "Id"));
		_version.setDefaultModel(new PropertyModel<>(_documentModel, "Version"));
		_author.setDefaultModel(new PropertyModel<>(_documentModel, "Author"));
		_creator.setDefaultModel(new PropertyModel<>(_documentModel, "Creator"));
		_producer.setDefaultModel(new PropertyModel<>(_documentModel, "Producer"));
		// The four date fields bind to the helper's copies, not to the document model.
		_creationDate.setDefaultModel(new PropertyModel<>(_cph, "CreationDate"));
		_modDate.setDefaultModel(new PropertyModel<>(_cph, "ModificationDate"));
		_inputtype.setDefaultModel(new PropertyModel<>(_documentModel, "Inputtype"));
		_geaendertVon.setDefaultModel(new PropertyModel<>(_documentModel, "GeaendertVon"));
		_aenderungsDatum.setDefaultModel(new PropertyModel<>(_cph, "GeaendertAm"));
		_erstelltVon.setDefaultModel(new PropertyModel<>(_documentModel, "ErstelltVon"));
		_erstellungsDatum.setDefaultModel(new PropertyModel<>(_cph, "ErstelltAm"));
	}

	/**
	 * Disabled fields still render their values, but Wicket does not process submitted input for
	 * them; the constructor passes false.
	 */
	private void setFormComponentsEditable(boolean editable)
	{
		try
		{
			_filename.setEnabled(editable);
			_id.setEnabled(editable);
			_version.setEnabled(editable);
			_author.setEnabled(editable);
			_creator.setEnabled(editable);
			_producer.setEnabled(editable);
			_creationDate.setEnabled(editable);
			_modDate.setEnabled(editable);
			_inputtype.setEnabled(editable);
			_geaendertVon.setEnabled(editable);
			_aenderungsDatum.setEnabled(editable);
			_erstelltVon.setEnabled(editable);
			_erstellungsDatum.setEnabled(editable);
		}
		catch (Exception ex)
		{

		}
	}

}
