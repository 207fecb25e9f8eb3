/*
 * Renders a modal dialog body with a text, a merge link and a cancel link. Each click forwards its
 * Ajax target to the abstract onMerge or onCancel of the subclass. Each link is built, labelled
 * and given a title in one chained expression.
 */
package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;

public abstract class AbstractModalMergePanel extends Panel {

    private static final long serialVersionUID = 1L;

    public AbstractModalMergePanel(ModalWindow modalWindow) {
        // The content id of the window is required as this panel's id for the ModalWindow to
        // display it.
        super(modalWindow.getContentId());

        add(new Label("dialogText", ResourceText.getText("dialogText", this)));

        // add on a Wicket component returns that component, so the label and title modifier
        // chained after the anonymous class attach to the link, and the outer add then places the
        // finished link in the panel.
        add(new AjaxLink<Void>("merge") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                onMerge(target);
            }
        }

                .add(new Label("mergetext", ResourceText.getText("btnMergeTxt", this))).add(new AttributeModifier("title", ResourceText.getText("btnMergeTitel", this))));

        // The wicket ids cancel and canceltext must exist in this panel's markup, as must merge
        // and mergetext, or rendering fails.
        add(new AjaxLink<Void>("cancel") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {

                onCancel(target);
            }

        }.add(new Label("canceltext", ResourceText.getText("btnCancelTxt", this))).add(new AttributeModifier("title", ResourceText.getText("btnCancelTitel", this))));
    }

    /**
     * Dokumente verschmelzen
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onMerge(AjaxRequestTarget target);

    /**
     * Abbruch
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onCancel(AjaxRequestTarget target);

}
