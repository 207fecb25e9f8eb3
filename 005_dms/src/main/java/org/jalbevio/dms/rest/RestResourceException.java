/*
 * Checked exception that carries an application error code with the message. It also carries an
 * HTTP status, which is 401 unless the three-argument constructor supplies another value.
 */
package org.jalbevio.dms.rest;

public class RestResourceException extends Exception
{
	private static final long	serialVersionUID	= 1L;

	private int					errorCode;

	private int					httpErrorCode		= 401;

	public RestResourceException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public RestResourceException(String message, int errorCode, int httpErrorCode)
	{
		super(message);
		this.errorCode = errorCode;
		this.httpErrorCode = httpErrorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public int getHttpErrorCode()
	{
		return httpErrorCode;
	}
}
