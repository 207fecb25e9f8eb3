/*
 * Modal content panel that shows a background task's status and message, and polls them once a
 * second over Ajax until the task reports it has finished or been cancelled. setProcessTask must
 * be called before start, because the timer reads the task's process bridge on every tick. When
 * the task finishes or is cancelled, the timer stops, the subclass's onModalFinished runs and both
 * texts are cleared. The cancel link stops any running timer, clears the texts and calls
 * onModalCancel.
 */
package org.jalbevio.dms.web.helpers.processing;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.time.Duration;
import org.jalbevio.dms.processQueue.IProcessQueueTask;

public abstract class AbstractModalProcessPanel extends Panel {

	private static final long serialVersionUID = 1L;

	private AjaxSelfUpdatingTimerBehavior updatingBehavior;
	private Label processingstatus;
	private Label processingmessage;

	private IProcessQueueTask processTask;

	private String status = "status";

	public void setProcessTask(IProcessQueueTask processTask) {
		this.processTask = processTask;
		this.status = processTask.getStatus();
		this.message = processTask.getMessage();
	}

	private String message = "message";

	public AbstractModalProcessPanel(ModalWindow modalWindow) {
		// Uses the modal window's content id so the panel can be set as that window's content.
		super(modalWindow.getContentId());

		processingstatus = new Label("processingstatus", new PropertyModel(this, "status"));
		processingstatus.setOutputMarkupId(true);
		// With escaping off, the status and message strings render as HTML.
		processingstatus.setEscapeModelStrings(false);
		add(processingstatus);

		processingmessage = new Label("processingmessage", new PropertyModel(this, "message"));
		processingmessage.setOutputMarkupId(true);
		processingmessage.setEscapeModelStrings(false);
		add(processingmessage);

		AjaxLink<Void> ajaxLink = new AjaxLink<Void>("cancel") {
			private static final long serialVersionUID = 1L;
			@Override
			public void onClick(AjaxRequestTarget target) {

				if (updatingBehavior != null) {
					updatingBehavior.stop(target);
				}

				setStatus(null);
				setMessage(null);

				onModalCancel(target);

			}
		};
		add(ajaxLink);

        setOutputMarkupId(true);
	}

	public void start(AjaxRequestTarget target) {
		// A new timer is created on each start. It re-renders the component it is attached to,
		// processingstatus, on every one-second tick.
		updatingBehavior = new AjaxSelfUpdatingTimerBehavior(Duration.seconds(1)) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget target) {

				setStatus(processTask.getProcessBridge().getStatus());
				setMessage(processTask.getProcessBridge().getMessage());

				if (processTask.getProcessBridge().isFinished()) {
					this.stop(target);

					onModalFinished(target);

					// The texts are cleared only after onModalFinished has run, so the subclass
					// can still read the last polled values.
					setStatus(null);
					setMessage(null);

				} else {
					if (processTask.getProcessBridge().isCancel()) {
						this.stop(target);

						onModalFinished(target);

						setStatus(null);
						setMessage(null);
					}
				}

				// The message label is not the timer's own component, so it has to be added to the
				// target explicitly to refresh.
				target.add(processingmessage);
			}
		};
		processingstatus.add(updatingBehavior);
	}

	public abstract void onModalFinished(AjaxRequestTarget target);

	public abstract void onModalCancel(AjaxRequestTarget target);

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


}
