package org.jalbevio.dms.entity.user.Userrelation;

/**
 * The Class UserRelationException.
 */
public class UserRelationException extends Exception {

	private static final long serialVersionUID = -5459838930376342024L;

	/**
	 * Instantiates a new user relation exception.
	 */
	public UserRelationException() {
		super();
	}

	/**
	 * Instantiates a new user relation exception.
	 * 
	 * @param message
	 *            the message
	 */
	public UserRelationException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new user relation exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public UserRelationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new user relation exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public UserRelationException(Throwable cause) {
		super(cause);
	}

}
