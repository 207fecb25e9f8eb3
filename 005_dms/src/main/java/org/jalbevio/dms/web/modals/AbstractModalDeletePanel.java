/*
 * Builds the content of a modal window with a dialog text, a delete link and a cancel link. Each
 * link hands its Ajax target straight to the abstract onDelete or onCancel, so the subclass
 * decides what each choice does, such as updating components or closing the window.
 */
package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;

public abstract class AbstractModalDeletePanel extends Panel {

    private static final long serialVersionUID = 1L;

    public AbstractModalDeletePanel(ModalWindow modalWindow) {
        // Wicket only shows a panel as modal content when its id equals the window's content id,
        // so the id is taken from the window; a null window throws a NullPointerException here.
        super(modalWindow.getContentId());

        add(new Label("dialogText", ResourceText.getText("dialogText", this)));

        AjaxLink<Void> alDelete = new AjaxLink<Void>("delete") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                // The link holds no model or state, so all the work lives in the subclass
                // callback.
                onDelete(target);
            }
        };
        alDelete.add(new Label("deletetext", ResourceText.getText("btnDeleteTxt", this)));
        alDelete.add(new AttributeModifier("title", ResourceText.getText("btnDeleteTitle", this)));

        add(alDelete);

        AjaxLink<Void> alCancel = new AjaxLink<Void>("cancel") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {

                onCancel(target);
            }

        };
        alCancel.add(new Label("canceltext", ResourceText.getText("btnCancelTxt", this)));
        alCancel.add(new AttributeModifier("title", ResourceText.getText("btnCancelTitle", this)));

        add(alCancel);
    }

    /**
     * Eintrag löschen
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onDelete(AjaxRequestTarget target);

    /**
     * Abbruch
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onCancel(AjaxRequestTarget target);

}
