/*
 * A checked exception whose four constructors pass an optional message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package X_de.dalretra.entity.helpers.entityobject;

public class X_EntityException extends Exception {
	private static final long serialVersionUID = 1L;

	public X_EntityException()
	{
		super();
	}

	public X_EntityException(String message) {
		super(message);
	}

	public X_EntityException(String message, Throwable cause) {
		super(message, cause);
	}

	public X_EntityException(Throwable cause) {
		super(cause);
	}
}
