package org.jalbevio.dms.web.modals;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.web.helpers.ResourceText;

/**
 * Confirmation dialog with an icon, a text and OK/Cancel buttons. Subclasses decide in onOk and
 * onCancel what to do, usually by checking getModalType() and getModalRCValue().
 */
public abstract class AbstractModalDefaultPanel extends Panel {

    private static final long serialVersionUID = 1L;

    private String imageCode;

    private String lblText;

    /**
     * Hier wird der Type des Messages festgelegt. Es gibt Typen mit
     * vorgegebenen Symbol und der Bezeichnung. Oder man verwendet ModalType
     * CUSTOM wo Imagecode und Beschreibungstext als Parameter mitgegeben werden
     * müssen.
     */
    public enum ModalType {
        /**
         * CUSTOM has neither text nor icon, so after setModalType(CUSTOM) both setModalImageCode
         * and setModalText must be called.
         */
        CUSTOM(0, null, null), //
        LOCK(1, "Markierte Benutzer sperren?", "&#xe897;"), //
        UNLOCK(2, "Markierte Benutzer entsperren?", "&#xe898;"), //
        DELETE(3, "Markierte Einträge löschen?", "&#xe872;"), //
        UNDELETE(4, "Markierte Einträge wiederherstellen?", "&#xe760;");

        private int _code;

        private String _description;

        private final String _imageCode;

        private ModalType(int code, String description, String imageCode) {
            this._code = code;
            this._description = description;
            this._imageCode = imageCode;
        }

        public int getCode() {
            return this._code;
        }

        public String getDescription() {
            return this._description;
        }

        public String getImageCode() {
            return this._imageCode;
        }

    }
    /*
     * Im ajaxlink onClick kann abgefragt werden auf welchen Wert der ModalType
     * gesetzt wurde. Somit kann festgestelt werden was dann im onOK gemacht
     * werden soll.
     */
    private ModalType _modalType;

    /*
     * Optionaler Code der noch mit übergeben wird und im onOK über
     * getModalRCValue() ausgewertet werden kann. So kann eine Bedingung gesetzt
     * werden...
     */
    private String _rcValue;

    /**
     * Overwrites icon and text with the type's defaults, so a custom image or text only sticks if
     * it is set after this call.
     */
    public void setModalType(ModalType modalType) {
        this._modalType = modalType;
        this.imageCode = modalType.getImageCode();
        this.lblText = modalType.getDescription();
    }

    public void setModalImageCode(String imageCode) {
        this.imageCode = imageCode;

    }

    public void setModalText(String modalText) {
        this.lblText = modalText;
    }

    public ModalType getModalType() {
        return this._modalType;
    }

    public void setModalRCValue(String rcValue) {
        this._rcValue = rcValue;
    }

    public String getModalRCValue() {
        return this._rcValue;
    }

    /*
     * Im Konstruktor muss das ModalWindow übergeben werden. Dadurch können die
     * aktuellen Kontextdaten erhalten werden. Es ist auch das ModalType - was
     * man will anzuzeigen muss gesetzt werden--> setModalType(ModalType type)
     */
    public AbstractModalDefaultPanel(ModalWindow modalWindow) {
        // The window's content id is required so this panel can be set as the content of that
        // window.
        super(modalWindow.getContentId());
        // Default type, so both labels have content even when the caller never sets a type.
        this.setModalType(ModalType.LOCK);

        // Reads the field named imageCode by reflection at render time, so renaming the field
        // breaks the label. Escaping is off so the character reference reaches the browser as
        // markup and shows the icon. Any image code set here goes into the page unescaped.
        add(new Label("lblimage", new PropertyModel(this, "imageCode")).setEscapeModelStrings(false));

        // Reads lblText when rendered, so setModalText after construction still takes effect.
        add(new Label("lbltext", new PropertyModel(this, "lblText")));

        AjaxLink<Void> alOK = new AjaxLink<Void>("ok") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                onOk(target);
            }
        };
        alOK.add(new Label("oktext", ResourceText.getText("btnOkTxt", this)));
        alOK.add(new AttributeModifier("title", ResourceText.getText("btnOkTitle", this)));

        add(alOK);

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
     * Wird beim Klick auf OK aufgerufen.
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onOk(AjaxRequestTarget target);

    /**
     * Abbruch
     *
     * @param target
     *            Ajaxtarget
     */
    public abstract void onCancel(AjaxRequestTarget target);

}
