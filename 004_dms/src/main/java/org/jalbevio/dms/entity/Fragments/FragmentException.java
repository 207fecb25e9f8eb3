package org.jalbevio.dms.entity.Fragments;

/**
 * Checked exception for fragment handling. The constructors mirror those of Exception.
 */
public class FragmentException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of FragmentException <em>without</em> detail message.
     */
    public FragmentException() {
    }

    /**
     * Constructs an instance of FragmentException with the specified detail message.
     * @param msg the detail message.
     */
    public FragmentException(String msg) {
        super(msg);
    }

    public FragmentException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public FragmentException(Throwable exception) {
        super(exception);
    }
}
