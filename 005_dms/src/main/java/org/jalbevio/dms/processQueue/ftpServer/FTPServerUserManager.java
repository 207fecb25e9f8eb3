/*
 * Supplies users to the embedded FTP server from a list kept in memory that is built from DMS
 * users with FTP access. refreshFTPUsers builds a fresh list and swaps it in with one assignment
 * to a volatile field, so lookups see either the old or the new list as a whole. authenticate
 * finds the user in that list, checks the password with SaltedMD5 and on success writes the login
 * time back to the user's database record. delete and save do nothing, so the FTP server cannot
 * change users, and createUserManager returns this same instance.
 */
package org.jalbevio.dms.processQueue.ftpServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.UserManagerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.AbstractUserManager;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebMessageHandler;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Helpers.SaltedMD5;
import org.jalbevio.dms.entity.user.Users.UserFilterClass;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;

/**
 * This user-manager is used by the ftp-server for authentication.
 * 
 * Uses the DmsWebMessageHandler for logging authentication-informations and takes
 * the FTP-users from the dms database. Uses the lastaccess field for
 * update the access by successfull login.
 * 
 */
public class FTPServerUserManager extends AbstractUserManager implements UserManagerFactory, Serializable {

	private static final String _className = "FTPServerUserManager";
	
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced as a whole by refreshFTPUsers and only read elsewhere; volatile makes the new list
	 * visible to the server's threads.
	 */
	private volatile List<BaseUser> listUsers = new LinkedList<BaseUser>();
	private String dataFolder;
	private DmsProcessingMapper _dmp;
	
	private DmsWebMessageHandler _messageHandler;

	public FTPServerUserManager(DmsProcessingMapper dmp) {
		// The password check in authenticate uses SaltedMD5 directly, not this encryptor.
		super("admin", new ClearTextPasswordEncryptor ());
		
		_dmp = dmp;
		
		_messageHandler = new DmsWebMessageHandler(_dmp);
	}

	@Override
	public User authenticate(Authentication authentication) throws AuthenticationFailedException {
		User bu = null;
		// Any other kind of authentication falls through and returns null.
		if (UsernamePasswordAuthentication.class.isAssignableFrom(authentication.getClass())) {
			UsernamePasswordAuthentication upAuth = (UsernamePasswordAuthentication) authentication;
			
			try {
				if (doesExist(upAuth.getUsername())) {
					bu = getUserByName(upAuth.getUsername());
		
					if (bu != null) {	    
						
						// Takes the password the client typed and the stored value loaded from the
						// database, and checks one against the other.
						boolean pwdCheck = SaltedMD5.validatePassword(upAuth.getPassword(), bu.getPassword()); 
						if (pwdCheck == false) 
							bu = null;
						else {
							try {
								UserFilterClass ufc = new UserFilterClass();
								ufc.setBenutzerName(upAuth.getUsername());
								ufc.setAccessType(UsersAccessType.FTP);
								
								// Looks up the same user by name with FTP access; the access date
								// is written only when exactly one record matches, and zero or
								// several matches leave the database unchanged.
								List<org.jalbevio.dms.entity.user.Users.User> lstEntities = _dmp.getUsersDB().getEntities(-1L, -1L, "", ufc);
								
								if (lstEntities.size() == 1) {
									lstEntities.get(0).setLastAccessDate(new Date());
									_dmp.getUsersDB().updateEntity(lstEntities.get(0), false);
								}

							} catch (Exception e) { }
						
						}
					}
				}
				else {
					bu = null;
					
					// Unknown names are logged as a warning together with the client's address.
					_messageHandler.createMessage(new DmsException(
							1000,
							"W", // loglevel
							FTPServerUserManager._className,
							"authenticate",
							"User " + upAuth.getUsername() + " not exists. Login from " + upAuth.getUserMetadata().getInetAddress().toString(),
							null,
							null), null);
				}
			}
			catch (Exception e) {
				// Any exception during the check is logged as a warning, again with the client's
				// address.
				_messageHandler.createMessage(new DmsException(
						1000,
						"W", // loglevel
						FTPServerUserManager._className,
						"authenticate",
						"User " + upAuth.getUsername() + " not able to authenticate.",
						null,
						upAuth.getUserMetadata().getInetAddress().toString()), null);
			}
		}

		return bu;
	}

	@Override
	public void delete(String username) throws FtpException {
	}

	@Override
	public boolean doesExist(String username) throws FtpException {
		if (getUserByName(username) != null) {
			return true;
		}
		else {

			return false;
		}
	}

	@Override
	public String[] getAllUserNames() throws FtpException {
	    String[] strArr = new String[listUsers.size()];
	    for (int i=0; i < listUsers.size(); i++) {
	    	strArr[i] = listUsers.get(i).getName();
	    }
	    return strArr;
	}

	@Override
	public User getUserByName(String username) throws FtpException {
	    // Linear scan with a case-sensitive exact match; with duplicate names the first entry
	    // wins, and null means not found.
	    for (BaseUser bu : listUsers) {
	        if (bu.getName().equals(username)) {
	            return bu;
	        }                
	    }
	    return null;
	}

	@Override
	public void save(User user) throws FtpException {
	}

	@Override
	public UserManager createUserManager() {
	    return this;
	}

	/**
	 * Helper to refresh the FTP-User-List on the given dataPath from relational database
	 */
	public void refreshFTPUsers() {
	    // Filled separately and assigned only at the end, so readers never see a list that is only
	    // partly built.
	    List<BaseUser> newUsers = new LinkedList<BaseUser>();

	    try {
		    // default permissions for the users
			List<Authority> authorities = new ArrayList<Authority>();
			authorities.add(new WritePermission());
			authorities.add(new ConcurrentLoginPermission(100, 100));

		    UserFilterClass ufc = new UserFilterClass();
		    ufc.setAccessType(UsersAccessType.FTP);
		    
		    // Reads through StaticLocators.getUsers(), not the mapper passed to the constructor.
		    List<org.jalbevio.dms.entity.user.Users.User> lstDMSUsers = StaticLocators.getUsers().getEntities(-1L, -1L, "", ufc);
		    
		    // add all users to the user-list
		    for (int i=0; i < lstDMSUsers.size(); i++) {
			    BaseUser bu = new BaseUser();
		
		    	bu.setAuthorities(authorities);
		        bu.setEnabled(true);
		        // Every user gets the same home directory, the folder last set with setDataFolder.
		        bu.setHomeDirectory(dataFolder);
		        bu.setMaxIdleTime(10000);
		        bu.setName(lstDMSUsers.get(i).getBenutzerName());
		        // Stores the password value from the database unchanged; authenticate checks
		        // against it with SaltedMD5.
		        bu.setPassword(lstDMSUsers.get(i).getBenutzerPassword());

		        newUsers.add(bu);
		    }
	    }
	    catch (Exception e) {
	    	// The error is logged, and the list built so far still replaces the old one, so an
	    	// error leaves only the users added before it.
	    	_messageHandler.createMessage(new DmsException(
	    			1000,
	    			"W", // loglevel
	    			FTPServerUserManager._className,
	    			"refreshFTPUsers",
	    			null,
	    			null,
	    			e), null);
	    }
	    listUsers = newUsers;
	}
	
	/**
	 * Set the local data-folder for this FTP-User
	 * 
	 * @param dataFolder
	 */
	public void setDataFolder(String dataFolder) {
	    this.dataFolder = dataFolder;
	    // The new folder applies to users only after this refresh, because each user's home is
	    // copied when the list is built.
	    refreshFTPUsers();
	}

}
