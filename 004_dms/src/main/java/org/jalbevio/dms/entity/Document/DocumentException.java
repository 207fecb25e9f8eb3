package org.jalbevio.dms.entity.Document;

/**
 * Checked exception for document handling. The constructors mirror those of Exception.
 */
public class DocumentException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of DocumentException <em>without</em> detail message.
     */
    public DocumentException() {
    }

    /**
     * Constructs an instance of DocumentException with the specified detail message.
     * @param msg the detail message.
     */
    public DocumentException(String msg) {
        super(msg);
    }

    public DocumentException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public DocumentException(Throwable exception) {
        super(exception);
    }
}
