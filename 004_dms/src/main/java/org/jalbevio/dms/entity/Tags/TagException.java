package org.jalbevio.dms.entity.Tags;

/**
 * Checked exception for tag handling. The constructors mirror those of Exception.
 */
public class TagException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of TagException <em>without</em> detail message.
     */
    public TagException() {
    }

    /**
     * Constructs an instance of TagException with the specified detail message.
     * @param msg the detail message.
     */
    public TagException(String msg) {
        super(msg);
    }

    public TagException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public TagException(Throwable exception) {
        super(exception);
    }
}
