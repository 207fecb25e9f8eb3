package org.jalbevio.dms.entity.Logentries;

/**
 * Checked exception for log entry handling. The constructors mirror those of Exception.
 */
public class LogEntryException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of LogEntryException <em>without</em> detail message.
     */
    public LogEntryException() {
    }

    /**
     * Constructs an instance of LogEntryException with the specified detail message.
     * @param msg the detail message.
     */
    public LogEntryException(String msg) {
        super(msg);
    }

    public LogEntryException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public LogEntryException(Throwable exception) {
        super(exception);
    }
}
