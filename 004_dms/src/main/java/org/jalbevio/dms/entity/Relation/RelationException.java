package org.jalbevio.dms.entity.Relation;

/**
 * Checked exception for relation handling. The constructors mirror those of Exception.
 */
public class RelationException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of RelationException <em>without</em> detail message.
     */
    public RelationException() {
    }

    /**
     * Constructs an instance of RelationException with the specified detail message.
     * @param msg the detail message.
     */
    public RelationException(String msg) {
        super(msg);
    }

    public RelationException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public RelationException(Throwable exception) {
        super(exception);
    }
}
