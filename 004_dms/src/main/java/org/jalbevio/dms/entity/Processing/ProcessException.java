package org.jalbevio.dms.entity.Processing;

/**
 * Checked exception for process handling. The constructors mirror those of Exception.
 */
public class ProcessException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of ProcessException <em>without</em> detail message.
     */
    public ProcessException() {
    }

    /**
     * Constructs an instance of ProcessException with the specified detail message.
     * @param msg the detail message.
     */
    public ProcessException(String msg) {
        super(msg);
    }

    public ProcessException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public ProcessException(Throwable exception) {
        super(exception);
    }
}
