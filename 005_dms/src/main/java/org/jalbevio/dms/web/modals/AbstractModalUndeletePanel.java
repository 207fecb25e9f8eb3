/*
 * Confirmation content for a Wicket modal window that shows a dialog text and two Ajax links,
 * undelete and cancel, whose captions and tooltips are resource texts looked up for this panel.
 * Each click is passed straight to an abstract handler, so a subclass decides what undeleting and
 * cancelling do, such as closing the window.
 */
package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;

public abstract class AbstractModalUndeletePanel extends Panel{
	private static final long serialVersionUID = 1L;

	public AbstractModalUndeletePanel (ModalWindow modalWindow) {
		// A modal window only renders content whose id equals its content id, so the panel takes
		// that id instead of a free one.
		super(modalWindow.getContentId());
		
		add(new Label("dialogText", ResourceText.getText("dialogText", AbstractModalUndeletePanel.this)));
		
		AjaxLink<Void> alUndelete = new AjaxLink<Void>("undelete") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				onUndelete (target);
			}
		};
		
		alUndelete.add(new Label("undeletetext", ResourceText.getText("btnUndeleteTxt", AbstractModalUndeletePanel.this)));
		alUndelete.add(new AttributeModifier("title", ResourceText.getText("btnUndeleteTitle", AbstractModalUndeletePanel.this)));
		add(alUndelete);

		AjaxLink<Void> alCancel = new AjaxLink<Void>("cancel") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				onCancel (target);
			}
		};
		
		alCancel.add(new Label("canceltext", ResourceText.getText("btnCancelTxt", AbstractModalUndeletePanel.this)));
		alCancel.add(new AttributeModifier("title", ResourceText.getText("btnCancelTitle", AbstractModalUndeletePanel.this)));
		add(alCancel);
		
	}

	/**
	 * Called with the Ajax target of the undelete click, so any component the subclass changes can
	 * be added to it for re-rendering.
	 */
	public abstract void onUndelete (AjaxRequestTarget target);

	public abstract void onCancel (AjaxRequestTarget target);
}
