package X_de.dalretra.entity.entityextrakt;

/**
 * Exception for any type error regarding entity extrakt operations
 * 
 */
public class EntityExtraktException extends Exception {

	/**
	 * Fixed serial version; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * <i>Exception for any type error regarding entity extrakt operations.</i>
	 */

	public EntityExtraktException() {
		super();
	}

	/**
	 * <i>Exception for any type error regarding entity extrakt operations.</i>
	 * 
	 * @param pMessage
	 */
	public EntityExtraktException(String pMessage) {
		super(pMessage);
	}

	/**
	 * <i>Exception for any type error regarding entity extrakt operations.</i>
	 * 
	 * @param pMessage
	 * @param pCause
	 */
	public EntityExtraktException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
	
	/**
	 * <i>Exception for any type error regarding entity extrakt operations.</i>
	 * 
	 * @param pCause
	 */
	public EntityExtraktException(Throwable pCause) {
		// With only a cause, Throwable takes the message from the cause's toString, or null if the
		// cause is null.
		super(pCause);
	}
	
}
