/*
 * Builds a three-way choice for a modal window: a versioning link, an overwrite link and a cancel
 * link, each wired to its own abstract callback with the current Ajax target. The panel stores
 * nothing, so a subclass must keep any data its callbacks act on in its own fields. Labels and
 * tooltips are set once, when the panel is constructed.
 */
package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;

public abstract class AbstractModalSavePanel extends Panel {

    private static final long serialVersionUID = 1L;

    public AbstractModalSavePanel(ModalWindow modalWindow) {
        // The panel's id must equal the window's content id for the ModalWindow to accept it as
        // content.
        super(modalWindow.getContentId());

        add(new Label("dialogText", ResourceText.getText("dialogText", this)));

        AjaxLink<Void> alVersioning = new AjaxLink<Void>("versioning") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                // The anonymous link keeps only its implicit reference to the enclosing panel,
                // which is serialized along with the page, so the callback can be reached after
                // the page is restored.
                onVersioning(target);
            }
        };
        alVersioning.add(new Label("versioningtext", ResourceText.getText("btnVersioningTxt", this)));
        alVersioning.add(new AttributeModifier("title", ResourceText.getText("btnVersioningTitle", this)));

        add(alVersioning);

        AjaxLink<Void> alOverwrite = new AjaxLink<Void>("overwrite") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                onOverwrite(target);
            }
        };
        alOverwrite.add(new Label("overwritetext", ResourceText.getText("btnOverwriteTxt", this)));
        // The title attribute gives each link a tooltip; it replaces any title set in the markup.
        alOverwrite.add(new AttributeModifier("title", ResourceText.getText("btnOverwriteTitle", this)));

        add(alOverwrite);

        AjaxLink<Void> alCancel = new AjaxLink<Void>("cancel") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {

                // Cancel receives the same Ajax target as the other choices, so the subclass can
                // also repaint or close the window here.
                onCancel(target);
            }

        };
        alCancel.add(new Label("canceltext", ResourceText.getText("btnCancelTxt", this)));
        alCancel.add(new AttributeModifier("title", ResourceText.getText("btnCancelTitle", this)));

        add(alCancel);
    }

    /**
     * Als neue Version speichern
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onVersioning(AjaxRequestTarget target);

    /**
     * Vorhandenes Dokument überschreiben
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onOverwrite(AjaxRequestTarget target);

    /**
     * Cancelt das speichern
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onCancel(AjaxRequestTarget target);

}
