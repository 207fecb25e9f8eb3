package org.jalbevio.dms.entity.user.Users;

/**
 * Checked exception for user handling. The constructors mirror those of Exception.
 */
public class UserException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of UserException <em>without</em> detail message.
     */
    public UserException() {
    }

    /**
     * Constructs an instance of UserException with the specified detail message.
     * @param msg the detail message.
     */
    public UserException(String msg) {
        super(msg);
    }

    public UserException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public UserException(Throwable exception) {
        super(exception);
    }
}
