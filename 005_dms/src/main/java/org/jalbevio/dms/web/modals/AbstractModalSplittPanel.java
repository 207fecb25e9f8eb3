/*
 * Builds the content of a modal window that offers two split variants, single and multi, plus
 * cancel. Each of the three Ajax links calls its own abstract callback with the current Ajax
 * target, and the panel itself keeps no state. A subclass provides onSplittSingle, onSplittMulti
 * and onCancel and holds any data those callbacks need.
 */
package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;

public abstract class AbstractModalSplittPanel extends Panel {

    private static final long serialVersionUID = 1L;

    public AbstractModalSplittPanel(ModalWindow modalWindow) {
        // ModalWindow shows only a component whose id equals its content id, so the id comes from
        // the window passed in.
        super(modalWindow.getContentId());

        add(new Label("dialogText", ResourceText.getText("dialogText", this)));

        AjaxLink<Void> alSplittSingle = new AjaxLink<Void>("splittsingle") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                // Delegates the single variant to the subclass; nothing in this panel differs
                // between the two split links apart from the callback and the texts.
                onSplittSingle(target);
            }
        };
        alSplittSingle.add(new Label("splittsingletext", ResourceText.getText("btnSplittSingleTxt", this)));
        alSplittSingle.add(new AttributeModifier("title", ResourceText.getText("btnSplittSingleTitle", this)));

        add(alSplittSingle);

        AjaxLink<Void> alSplittMulti = new AjaxLink<Void>("splittmulti") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                // The multi variant gets the same Ajax target, so both callbacks can update the
                // same components.
                onSplittMulti(target);
            }
        };
        alSplittMulti.add(new Label("splittmultitext", ResourceText.getText("btnSplittMultiTxt", this)));
        // Sets the link's tooltip through the title attribute, replacing any title in the markup.
        alSplittMulti.add(new AttributeModifier("title", ResourceText.getText("btnSplittMulitTitle", this)));

        add(alSplittMulti);

        AjaxLink<Void> alCancel = new AjaxLink<Void>("cancel") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {

                // Cancel is handled by the subclass too; this panel does not close the window by
                // itself.
                onCancel(target);
            }

        };
        alCancel.add(new Label("canceltext", ResourceText.getText("btnCancelTxt", this)));
        alCancel.add(new AttributeModifier("title", ResourceText.getText("btnCancelTitle", this)));

        add(alCancel);
    }

    /**
     * Wird beim Klick auf den Button zum einzelnen Splitten aufgerufen.
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onSplittSingle(AjaxRequestTarget target);

    /**
     * Wird beim Klick auf den Button zum mehrfachen Splitten aufgerufen.
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onSplittMulti(AjaxRequestTarget target);

    /**
     * Abbruch
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onCancel(AjaxRequestTarget target);

}
