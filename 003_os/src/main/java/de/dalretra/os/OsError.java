/*
 * Checked exception thrown by the connection and alias code; each constructor hands its message
 * and cause to Exception.
 */
package de.dalretra.os;

/**
 * OsError Exception class
 * 
 */
public class OsError extends Exception {
   
	private static final long serialVersionUID = 1L;

	public OsError() {
		super();
	}
	
	public OsError(String message) {
		super(message);		
	}
	
	public OsError(String message, Throwable cause) {
		super(message,cause);
	}
		
	public OsError(Throwable cause) {
		super(cause);
	}
	
} // OsError
