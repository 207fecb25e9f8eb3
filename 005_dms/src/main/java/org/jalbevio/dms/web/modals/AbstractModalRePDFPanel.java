/*
 * Builds the content of a modal window with a dialog text, a repdf link and a cancel link. Clicks
 * call the abstract onRePDF and onCancel with the current Ajax target, so subclasses decide what
 * each choice does.
 */
package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;

public abstract class AbstractModalRePDFPanel extends Panel {

    private static final long serialVersionUID = 1L;

    public AbstractModalRePDFPanel(ModalWindow modalWindow) {
        // Using the window's content id is what lets the ModalWindow show this panel as its body.
        super(modalWindow.getContentId());

        add(new Label("dialogText", ResourceText.getText("dialogText", this)));

        AjaxLink<Void> alRepdf = new AjaxLink<Void>("repdf") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                // No checks happen here; whatever must be validated before the action belongs in
                // the subclass's onRePDF.
                onRePDF(target);
            }
        };
        alRepdf.add(new Label("repdftext", ResourceText.getText("btnRepdfTxt", this)));
        alRepdf.add(new AttributeModifier("title", ResourceText.getText("btnRepdfTitle", this)));

        add(alRepdf);

        // The cancel link is chained: each add returns the link itself, so label and title land on
        // the link before it is added to the panel.
        add(new AjaxLink<Void>("cancel") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {

                onCancel(target);
            }

        }.add(new Label("canceltext", ResourceText.getText("btnCancelTxt", this))).add(new AttributeModifier("title", ResourceText.getText("btnCancelTitle", this))));
    }

    /**
     * Das Dokument neu als PDF erzeugen.
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onRePDF(AjaxRequestTarget target);

    /**
     * Abbruch
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onCancel(AjaxRequestTarget target);

}
