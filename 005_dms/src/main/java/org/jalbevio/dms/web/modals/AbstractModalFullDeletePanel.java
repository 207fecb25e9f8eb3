/*
 * Offers the same confirm-or-cancel layout as the delete dialog: a resource text, a delete link
 * and a cancel link, whose clicks call the abstract onDelete and onCancel. All visible texts come
 * from ResourceText with this panel passed in, so the panel needs no fields of its own.
 */
package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;

public abstract class AbstractModalFullDeletePanel extends Panel {

    private static final long serialVersionUID = 1L;

    public AbstractModalFullDeletePanel(ModalWindow modalWindow) {
        // The id must equal the window's content id, or the ModalWindow will not accept this panel
        // as its content.
        super(modalWindow.getContentId());

        add(new Label("dialogText", ResourceText.getText("dialogText", this)));

        AjaxLink<Void> alDelete = new AjaxLink<Void>("delete") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                // The Ajax target is passed on so the subclass can add components to repaint after
                // the action.
                onDelete(target);
            }
        };
        alDelete.add(new Label("deletetext", ResourceText.getText("btnDeleteTxt", this)));
        // AttributeModifier sets the link's title attribute, its tooltip, replacing any title
        // written in the markup.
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
