/*
 * Wires an upload field, a submit link and a processing modal into one form. Selecting or dropping
 * files makes the browser click the submit link, whose Ajax submit fills uploads and starts a
 * DocumentUploadTask for this import process in the processing panel. When the panel reports the
 * task finished, its inherited finishing runs before the OnUploadFinish hook. The submit link and
 * processing panel are fields because the anonymous handlers created earlier in the constructor
 * read them only when they run.
 */
package org.jalbevio.dms.components.upload;

import java.util.ArrayList;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.upload.FileUpload;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.dataprovider.config.DPWebImporters;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.processQueue.tasks.DocumentUploadTask;
import org.jalbevio.dms.web.helpers.processing.ProcessingPanel;

/**
 * Uploads documents into one import process: files picked or dropped on the field are submitted
 * at once and imported by a DocumentUploadTask, shown in a processing modal. OnUploadFinish runs
 * when the task has finished.
 */
public class UploadPanel extends Panel {
	private static final long serialVersionUID = 1L;
	private static final String _className = "UploadPanel";

	/**
	 * Kept for the submit handler, which passes it to each new DocumentUploadTask.
	 */
	private final int _importProcessId;
	/**
	 * Bound by name through PropertyModel "uploads"; the upload field fills it on submit.
	 */
	private ArrayList<FileUpload> uploads = new ArrayList<FileUpload>();
	/**
	 * A field rather than a local because the upload field's handlers are built before it is
	 * assigned and read its markup id only at request time.
	 */
	private AjaxSubmitLink _submit;
	private ProcessingPanel _processingPanel;

	public UploadPanel(String id, int importProcessId) {
		super(id);
		_importProcessId = importProcessId;

		// An unknown id gives a null importer, which leaves the label empty instead of failing.
		ImportServerImpl importServer = new DPWebImporters().getImportServerById(importProcessId);
		add(new Label("importer", importServer == null ? "" : importServer.getProcessName()));

		Form<Object> form = new Form<Object>("uploadform");
		form.setOutputMarkupId(true);
		add(form);

		UploadField uploadField = new UploadField("fileInput", new PropertyModel(this, "uploads")) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnSelect(AjaxRequestTarget target, java.util.List<UploadFieldFile> uploadFiles) {
				// Clicking the submit link from script submits the form by Ajax, so files upload
				// as soon as they are picked; the reported file list is not used.
				target.appendJavaScript("document.getElementById('" + _submit.getMarkupId() + "').click();");
			}

			@Override
			protected void OnDrop(AjaxRequestTarget target, java.util.List<UploadFieldFile> uploadFiles) {
				// A drop takes the same path as a selection.
				target.appendJavaScript("document.getElementById('" + _submit.getMarkupId() + "').click();");
			}
		};
		uploadField.setOutputMarkupId(true);
		form.add(uploadField);

		_submit = new AjaxSubmitLink("submit", form) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
				try {
					// Nothing starts when the submit carried no files, e.g. a click on an empty
					// field.
					if (uploads != null && uploads.size() > 0) {
						_processingPanel.start(target, new DocumentUploadTask(uploads, _importProcessId));
					}
				} catch (Exception e) {
					// Any failure while starting the task becomes a DmsException with code 1000,
					// reported to the session's messages instead of breaking the request.
					DmsException dmsException = new DmsException(1000, "E", _className, "onSubmit", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
				}
			}
		};
		// The script click finds the link by this id, so it must be rendered.
		_submit.setOutputMarkupId(true);
		form.add(_submit);

		_processingPanel = new ProcessingPanel("modalprocess") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onFinished(AjaxRequestTarget target, ProcessType processType, int documentSourceId, int documentTargetId,
					int processId) {
				// The inherited handling runs first, then the hook gets the finished process id.
				super.onFinished(target, processType, documentSourceId, documentTargetId, processId);
				OnUploadFinish(target, processId);
			}
		};
		_processingPanel.setOutputMarkupId(true);
		add(_processingPanel);
	}

	/**
	 * Hook for subclasses, called with the id of the finished upload process; does nothing here.
	 */
	protected void OnUploadFinish(AjaxRequestTarget target, int processId) {
	}
}
