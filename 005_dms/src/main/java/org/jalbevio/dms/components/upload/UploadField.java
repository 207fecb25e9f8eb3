/*
 * Wraps a FileUploadField in a drop zone and adds a DOM-ready script that reports file events to
 * the server through an Ajax callback. The script sends an event name together with the name, size
 * and type of each file currently in the input. The callback parses that JSON and calls OnSelect
 * or OnDrop with the list, or OnClear, for subclasses to handle. The files themselves are not sent
 * with these events; they reach the model only when the surrounding multipart form is submitted,
 * which is why a drop puts its files into the input.
 */
package org.jalbevio.dms.components.upload;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.json.JSONArray;
import org.apache.wicket.ajax.json.JSONException;
import org.apache.wicket.ajax.json.JSONObject;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.upload.FileUpload;
import org.apache.wicket.markup.html.form.upload.FileUploadField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.cycle.RequestCycle;

/**
 * A multiple file input inside a drop zone, for a multipart form. Picking files calls OnSelect,
 * dropping files on the zone puts them into the input and calls OnDrop, the clear link empties
 * the input and calls OnClear; each hook gets the files as the browser reports them. The uploads
 * reach the model when the form is submitted.
 */
public class UploadField extends Panel {
	private static final long serialVersionUID = 1L;

	/**
	 * The drop zone, input and clear link get markup ids because the script looks each one up by
	 * id.
	 */
	private final WebMarkupContainer _dropZone;
	private final WebMarkupContainer _label;
	private final FileUploadField _fileUploadField;
	private final WebMarkupContainer _clear;
	private final AbstractDefaultAjaxBehavior _behavior;

	public UploadField(String id, IModel<List<FileUpload>> model) {
		super(id);

		_dropZone = new WebMarkupContainer("dropzone");
		_dropZone.setOutputMarkupId(true);
		add(_dropZone);

		_label = new WebMarkupContainer("label");
		_dropZone.add(_label);

		_fileUploadField = new FileUploadField("file", model);
		_fileUploadField.setOutputMarkupId(true);
		_dropZone.add(_fileUploadField);

		_clear = new WebMarkupContainer("clear");
		_clear.setOutputMarkupId(true);
		_dropZone.add(_clear);

		// The callback gets its data only from the request parameters event and files, which the
		// script's notify function sets.
		_behavior = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				IRequestParameters parameters = RequestCycle.get().getRequest().getRequestParameters();
				// A missing event becomes the empty string, which matches no branch below, so no
				// hook is called.
				String event = parameters.getParameterValue("event").toString("");
				List<UploadFieldFile> files = new ArrayList<UploadFieldFile>();
				try {
					// A missing files parameter is read as an empty array, giving an empty list.
					JSONArray array = new JSONArray(parameters.getParameterValue("files").toString("[]"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject file = array.getJSONObject(i);
						// optString and optLong return an empty string and 0 when a key is
						// missing.
						files.add(new UploadFieldFile(file.optString("name"), file.optLong("size"), file.optString("type")));
					}
				} catch (JSONException e) {
					// an unreadable list leaves the files read so far
				}
				// Any event name other than these three is ignored.
				if (event.equals("select")) {
					OnSelect(target, files);
				} else if (event.equals("drop")) {
					OnDrop(target, files);
				} else if (event.equals("clear")) {
					OnClear(target);
				}
			}
		};
		// The behavior must be attached before rendering, because renderHead writes its callback
		// URL into the script.
		add(_behavior);
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		StringBuilder sb = new StringBuilder();
		sb.append("(function(){");
		sb.append("var input=document.getElementById('").append(_fileUploadField.getMarkupId()).append("');");
		sb.append("var zone=document.getElementById('").append(_dropZone.getMarkupId()).append("');");
		sb.append("var clear=document.getElementById('").append(_clear.getMarkupId()).append("');");
		// notify reads input.files at the time it is called, so it always reports what the form
		// would submit.
		sb.append("function notify(event){var files=[];for(var i=0;i<input.files.length;i++){var f=input.files[i];");
		sb.append("files.push({name:f.name,size:f.size,type:f.type});}");
		sb.append("Wicket.Ajax.get({u:'").append(_behavior.getCallbackUrl()).append("',ep:{'event':event,'files':JSON.stringify(files)}});}");
		sb.append("input.addEventListener('change',function(){notify('select');});");
		// Cancelling dragover is what lets the browser fire drop on the zone instead of opening
		// the file.
		sb.append("zone.addEventListener('dragover',function(e){e.preventDefault();zone.classList.add('uploadfield-dragover');});");
		sb.append("zone.addEventListener('dragleave',function(){zone.classList.remove('uploadfield-dragover');});");
		sb.append("zone.addEventListener('drop',function(e){e.preventDefault();zone.classList.remove('uploadfield-dragover');");
		// Assigning the dropped files to the input makes them part of the form submission; an
		// empty drop does nothing.
		sb.append("if(e.dataTransfer.files.length>0){input.files=e.dataTransfer.files;notify('drop');}});");
		// Clearing the value empties the input's file list, so the clear event reports an empty
		// array.
		sb.append("clear.addEventListener('click',function(e){e.preventDefault();input.value='';notify('clear');});");
		sb.append("})();");
		response.render(OnDomReadyHeaderItem.forScript(sb.toString()));
	}

	/**
	 * Opens the browser's file dialog of the input.
	 */
	public void showUploadDialog(AjaxRequestTarget target) {
		// Clicking the hidden input from the Ajax response opens the file dialog, whose result
		// then fires the change listener and a select event.
		target.appendJavaScript("document.getElementById('" + _fileUploadField.getMarkupId() + "').click();");
	}

	public void setLabelVisible(boolean visible) {
		// The label is the only child whose visibility can be set from outside.
		_label.setVisible(visible);
	}

	/**
	 * Hooks for subclasses; they do nothing here.
	 */
	protected void OnSelect(AjaxRequestTarget target, List<UploadFieldFile> uploadFiles) {
	}

	protected void OnDrop(AjaxRequestTarget target, List<UploadFieldFile> uploadFiles) {
	}

	protected void OnClear(AjaxRequestTarget target) {
	}
}
