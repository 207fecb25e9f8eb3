/*
 * Builds the content of a modal window with a dialog text, an unarchive link and a cancel link.
 * Each click passes the current Ajax target to the abstract onUnarchive or onCancel, so the
 * subclass performs the action and any repainting.
 */
package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;

public abstract class AbstractModalUnarchivePanel extends Panel {

    private static final long serialVersionUID = 1L;

    public AbstractModalUnarchivePanel(ModalWindow modalWindow) {
        // The window's content id is used as this panel's id, since ModalWindow displays only a
        // component with that id.
        super(modalWindow.getContentId());

        add(new Label("dialogText", ResourceText.getText("dialogText", this)));

        AjaxLink<Void> alUnarchive = new AjaxLink<Void>("unarchive") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                // The Ajax target lets the subclass add the components that must be re-rendered
                // after unarchiving.
                onUnarchive(target);
            }
        };
        alUnarchive.add(new Label("unarchivetext", ResourceText.getText("btnUnarchiveTxt", this)));
        alUnarchive.add(new AttributeModifier("title", ResourceText.getText("btnUnarchiveTitle", this)));

        add(alUnarchive);

        AjaxLink<Void> alCancel = new AjaxLink<Void>("cancel") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {

                onCancel(target);
            }

        };
        alCancel.add(new Label("canceltext", ResourceText.getText("btnCancelTxt", this)));
        // The title attribute becomes the cancel link's tooltip and replaces any title written in
        // the markup.
        alCancel.add(new AttributeModifier("title", ResourceText.getText("btnCancelTitle", this)));

        add(alCancel);
    }

    /**
     * Wird beim Klick auf den Button zum Entarchivieren aufgerufen.
     *
     * @param target Ajaxtarget
     */
    public abstract void onUnarchive(AjaxRequestTarget target);

    /**
     * Abbruch
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onCancel(AjaxRequestTarget target);

}
