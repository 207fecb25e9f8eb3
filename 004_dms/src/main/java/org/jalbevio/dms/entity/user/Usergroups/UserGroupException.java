package org.jalbevio.dms.entity.user.Usergroups;

/**
 * Checked exception for user group handling. The constructors mirror those of Exception.
 */
public class UserGroupException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of UserGroupException <em>without</em> detail message.
     */
    public UserGroupException() {
    }

    /**
     * Constructs an instance of UserGroupException with the specified detail message.
     * @param msg the detail message.
     */
    public UserGroupException(String msg) {
        super(msg);
    }

    public UserGroupException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public UserGroupException(Throwable exception) {
        super(exception);
    }
}
