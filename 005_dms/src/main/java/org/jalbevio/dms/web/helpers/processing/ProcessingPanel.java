/*
 * Runs a process-queue task behind a fixed-size modal window and reports the outcome through three
 * overridable hooks, which do nothing by default. start records the task, hands it to the inner
 * panel, enqueues it, starts polling and shows the window. The hooks are reached only through the
 * inner panel's callbacks, which read the stored task. However the modal ends, the task is removed
 * from the process queue by its name.
 */
package org.jalbevio.dms.web.helpers.processing;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;

public class ProcessingPanel extends Panel {

	private static final long serialVersionUID = 1L;

	private CustomModalWindow _modalProcess = new CustomModalWindow("modalprocess");

	private AbstractModalProcessPanel _ampp;
	
	private IProcessQueueTask task;

	/**
	 * Empty hooks, so subclasses override only the ones they need.
	 */
	protected void onCancel(AjaxRequestTarget target, int processId) {

	}

	protected void onFinished(AjaxRequestTarget target, ProcessType processType, int documentSourceId, int documentTargetId, int processId) {

	}

	protected void onError(AjaxRequestTarget target, ProcessType processType, int processId, Exception e) {

	}

	public ProcessingPanel(String id) {
		super(id);

		addModalProcessPanel();

	}

	private void addModalProcessPanel() {

		_modalProcess.setOutputMarkupId(true);
        _modalProcess.setAutoSize(false);
        _modalProcess.setHeightUnit("px");
        // The window is fixed at 550 by 105 pixels, is not resizable and is not auto-sized.
        _modalProcess.setInitialHeight(105);
        _modalProcess.setInitialWidth(550);
        _modalProcess.setResizable(false);
        
		_ampp = new AbstractModalProcessPanel(_modalProcess) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onModalCancel(AjaxRequestTarget target) {

				_modalProcess.close(target);

				ProcessingPanel.this.onCancel(target, task.getIdProcess());

				DmsWebApplication.getProcessQueue().remove(task.getTaskName());
			}

			@Override
			public void onModalFinished(AjaxRequestTarget target) {

				_modalProcess.close(target);

				// a failed run ends cancelled, or the queue keeps what doIt threw: either is an error
				ProcessBridge bridge = task.getProcessBridge();
				// Example: a cancelled bridge with message "disk full" and no stored exception
				// reaches onError as new Exception("disk full"). A null message becomes an empty
				// one.
				if (bridge.isCancel() || bridge.getProcessException() != null) {
					ProcessingPanel.this.onError(target, task.getProcessType(), task.getIdProcess(), bridge.getProcessException() != null
							? bridge.getProcessException() : new Exception(bridge.getMessage() == null ? "" : bridge.getMessage()));
				} else {
					ProcessingPanel.this.onFinished(target, task.getProcessType(), task.getSourceDocumentId(), task.getTargetDocumentId(), task.getIdProcess());
				}

				DmsWebApplication.getProcessQueue().remove(task.getTaskName());

			}
		};
		_ampp.setOutputMarkupId(true);

		_modalProcess.setContent(_ampp);

		add(_modalProcess);

	}

	public void start(AjaxRequestTarget target, IProcessQueueTask task) {
		
		this.task = task;

		// This must come before _ampp.start, whose timer reads the task on every tick.
		_ampp.setProcessTask(this.task);
		
		DmsWebApplication.getProcessQueue().add(task);

		_ampp.start(target);

		_modalProcess.show(target);
	}
}
