package org.jalbevio.dms.entity.Variables;

/**
 * Checked exception for variable handling. The constructors mirror those of Exception.
 */
public class VariableException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of VariableException <em>without</em> detail message.
     */
    public VariableException() {
    }

    /**
     * Constructs an instance of VariableException with the specified detail message.
     * @param msg the detail message.
     */
    public VariableException(String msg) {
        super(msg);
    }

    public VariableException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public VariableException(Throwable exception) {
        super(exception);
    }
}
