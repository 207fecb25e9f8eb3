/*
 * Serializable carrier of login context attached to a DmsException for logging.
 */
package org.jalbevio.dms.user;

import java.io.Serializable;

public class UserLogObject implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ip;
	public String userName;
	public String userPass;
	public String accessType;
}
