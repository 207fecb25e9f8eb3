package org.jalbevio.dms.entity.user.Tenant;

/**
 * Checked exception for tenant handling. The constructors mirror those of Exception.
 */
public class TenantException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of TenantException <em>without</em> detail message.
     */
    public TenantException() {
    }

    /**
     * Constructs an instance of TenantException with the specified detail message.
     * @param msg the detail message.
     */
    public TenantException(String msg) {
        super(msg);
    }

    public TenantException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public TenantException(Throwable exception) {
        super(exception);
    }
}
