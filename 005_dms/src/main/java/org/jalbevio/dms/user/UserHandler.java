/*
 * Authenticates a user by name and password against the user store and turns each failure into a
 * logged DmsException. Both getUser variants delegate to checkUser, which runs its checks in a
 * fixed order (parameters, lookup, password, lock flag, access type) and throws at the first one
 * that fails. On success it stores the access date and returns the user. The REST variant adds the
 * client IP to the failure log and always answers with the same 3001 RestResourceException, while
 * the plain variant logs and rethrows the original exception.
 */
package org.jalbevio.dms.user;

import java.io.Serializable;
import java.util.Date;

import org.apache.wicket.protocol.http.servlet.ServletWebRequest;
import org.apache.wicket.request.http.WebRequest;
import org.apache.wicket.request.http.WebResponse;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Helpers.SaltedMD5;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UserException;
import org.jalbevio.dms.entity.user.Users.UserFilterClass;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.rest.RestHelpers;
import org.jalbevio.dms.rest.RestResourceException;

public class UserHandler implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String _className = "UserHandler";
	
	public User getUser(
			final WebRequest request,
			final WebResponse response, 
			final String sessionId) throws RestResourceException {
		String ip = RestHelpers.getClientIpAddr((ServletWebRequest) request);
		String userName = RestHelpers.getUserNameFromRequest(request);
		String userPass = RestHelpers.getPasswordFromRequest(request);

		try {
			return checkUser(userName, userPass);
		} catch (DmsException ue) {
			UserLogObject ulo = null;
			// When checkUser supplied a UserLogObject, its code and function name are kept and
			// only the IP is added; otherwise a fresh log object with the IP and the raw request
			// name is logged under 3001.
			if(ue.getLogObject() != null && ue.getLogObject() instanceof UserLogObject){
				ulo = (UserLogObject)ue.getLogObject();
				ulo.ip = ip;
				DmsException dmsException = new DmsException(
						ue.getCode(), 
						"E", 
						_className, 
						ue.getFunctionName(), 
						null, 
						ue, 
						ulo);
				StaticLocators.getMessageHandler().createMessage(dmsException, null);
			}
			else{
				ulo = new UserLogObject();
				ulo.ip = ip;
				ulo.userName = userName;
				DmsException dmsException = new DmsException(
						3001, 
						"E", 
						_className, 
						"getUser", 
						null, 
						ue, 
						ulo);
				StaticLocators.getMessageHandler().createMessage(dmsException, null);
			}
			// Whatever code checkUser raised, the client always receives this same 3001 response;
			// the specific code exists only in the logged message.
			throw new RestResourceException("Not authorized", 3001);
		}
	}	

	/**
	 * Unlike the REST variant, the original DmsException and its code propagate to the caller
	 * after logging.
	 */
	public User getUser(
			final String userName,
			final String userPass,
			final String ip,
			final String sessionId) throws DmsException {

		try {
			return checkUser(userName, userPass);
		} catch (DmsException dmsException) {
			StaticLocators.getMessageHandler().createMessage(dmsException, null);
			throw dmsException;
		}
	}
	
	/**
	 * Failure codes: 3009 missing name or password, 3010 no matching user, 3011 wrong password,
	 * 3012 user flagged as gesperrt, 3013 access type other than ADMIN or USER, 3000 errors from
	 * the store or the password check.
	 */
	private User checkUser(
			String userName,
			String userPass) throws DmsException {
		// Taken once on entry, so the stored last-access date is the moment the check started, not
		// the moment of the update.
		Date dateActual = new Date();
		User user = null;

		//Parameter test
		if(userName == null || userName.isEmpty() ||
				userPass == null || userPass.isEmpty()){
			UserLogObject ulo = new UserLogObject();
			ulo.userName = userName;
			throw new DmsException(
					3009, 
					"E", 
					_className, 
					"checkUser", 
					null, 
					null, 
					ulo);
		}

		//remove jokers
		userName = stripWildcards(userName);

		//Try to resolve user by his name
		try {
			// Pairs with lower(benutzername) so the match ignores case; e.g. input " Max% "
			// becomes "Max" after stripping and then "max". Log objects from here on carry this
			// normalized name, while the 3009 path logs the raw input.
			userName = userName.toLowerCase();
			UserFilterClass userFilterClass = new UserFilterClass();
			// Single quotes are doubled so the name stays inside the SQL literal
			userFilterClass.setLinkedWhere(new StringBuilder(" lower(benutzername) = '")
													.append(userName.replace("'", "''"))
													.append("' ")
													.toString());	
			user = StaticLocators.getUsers().getEntity(userFilterClass);
			
			//By an empty result a unknown user is indicated
			if(user == null){
				UserLogObject ulo = new UserLogObject();
				ulo.userName = userName;
				throw new DmsException(
						3010, 
						"E", 
						_className, 
						"checkUser", 
						null, 
						null, 
						ulo);
			}
			
		} catch (UserException e) {
			throw new DmsException(
					3000, 
					"E", 
					_className, 
					"checkUser", 
					null, 
					null, 
					e);
		}
		
		//Check his password
		try {
			// The DmsException catch comes first so that the 3011 thrown inside this try is
			// rethrown as is instead of being rewrapped as 3000 by the generic catch.
			if(!SaltedMD5.validatePassword(userPass, user.getBenutzerPassword())){
				UserLogObject ulo = new UserLogObject();
				ulo.userName = userName;
				throw new DmsException(
						3011, 
						"E", 
						_className, 
						"checkUser", 
						null, 
						null, 
						ulo);
			}
		} catch(DmsException e) {
			throw e;
		} catch(Exception e){
				throw new DmsException(
						3000, 
						"E", 
						_className, 
						"checkUser", 
						null, 
						null, 
						e);
		}

		//Is the user not allowed to use it anymore?
		if(user.isGesperrt()){
			UserLogObject ulo = new UserLogObject();
			ulo.userName = userName;
			throw new DmsException(
					3012, 
					"E", 
					_className, 
					"checkUser", 
					null, 
					null, 
					ulo);
		}

		//Test which accessType should be used
		switch(user.getAccessType()){
		// Only these two access types log in and get their last-access date updated; every other
		// value falls to default and raises 3013 with the type recorded.
		case ADMIN:
		case USER:
			//Update last access
			user.setLastAccessDate(dateActual);
			try {
				StaticLocators.getUsers().updateEntity(user, true);
			} catch (Exception e) {
				//Ignore such error
			}
			
			return user;
		default:
			UserLogObject ulo = new UserLogObject();
			ulo.userName = userName;
			ulo.accessType = user.getAccessType().toString();
			throw new DmsException(
					3013, 
					"E", 
					_className, 
					"checkUser", 
					null, 
					null, 
					ulo);
		}
	}
	
	/**
     * Strip off all wildcards (%, *) from string.
     * 
     * @param input
     * @return String without wildcards (%, *)
     */
	public static String stripWildcards(String input) {
		// Null passes through. For example, " Ad%m*in " becomes "Admin": every % and * is removed
		// wherever it occurs, then the outer spaces are trimmed.
		if (input == null)
			return input;
		return input.replaceAll("[%*]", "").trim();
	}
}
