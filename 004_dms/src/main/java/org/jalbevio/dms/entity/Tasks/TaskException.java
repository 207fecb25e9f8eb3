package org.jalbevio.dms.entity.Tasks;

/**
 * Checked exception for task handling. The constructors mirror those of Exception.
 */
public class TaskException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of TaskException <em>without</em> detail message.
     */
    public TaskException() {
    }

    /**
     * Constructs an instance of TaskException with the specified detail message.
     * @param msg the detail message.
     */
    public TaskException(String msg) {
        super(msg);
    }

    public TaskException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public TaskException(Throwable exception) {
        super(exception);
    }
}
