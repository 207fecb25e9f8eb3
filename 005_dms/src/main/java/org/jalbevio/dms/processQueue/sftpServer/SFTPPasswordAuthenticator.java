/*
 * Checks SFTP password logins against the users linked to one SFTP server record. The constructor
 * loads those users once through refreshSFTPUsers, which follows relations of type
 * SFTP_USER_TO_SFTP_SERVER whose second id is the server id. authenticate then searches only this
 * cached list, so users linked or unlinked later are not seen by this instance. On success the
 * user's last access date is saved through the processing mapper. Failures and errors are written
 * to the message handler.
 */
package org.jalbevio.dms.processQueue.sftpServer;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.auth.password.PasswordChangeRequiredException;
import org.apache.sshd.server.session.ServerSession;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebMessageHandler;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Helpers.SaltedMD5;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
import org.jalbevio.dms.entity.user.Users.User;

/**
 * This class implements the default password authenticator in the sftp server
 * task.
 */
public class SFTPPasswordAuthenticator implements PasswordAuthenticator, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Mapper whose users store receives the last-access update after a successful login.
	 */
	private DmsProcessingMapper _dmp;
	private DmsWebMessageHandler _messageHandler;
	/**
	 * Users allowed on this server, filled only by refreshSFTPUsers; it stays empty when the
	 * lookup finds no relation or fails, and then every login fails.
	 */
	private List<User> _sftpUsers = new LinkedList<User>();

	public SFTPPasswordAuthenticator(SFTPServerImpl sftpServerImpl,
			DmsProcessingMapper dmp) {
		this._dmp = dmp;
		_messageHandler = new DmsWebMessageHandler(_dmp);
		refreshSFTPUsers(sftpServerImpl.getId());
	}

	@Override
	public boolean authenticate(String username, String password,
			ServerSession session) throws PasswordChangeRequiredException {
		// With no users every login is refused at once, and no warning message is written for it.
		if (_sftpUsers == null || _sftpUsers.size() == 0) {
			return false;
		}
		boolean found = false;
		// Several entries may share a user name; each is tried in order until one password
		// validates, so a name linked twice with different passwords accepts either password.
		for (User user2 : _sftpUsers) {
			if (!user2.getBenutzerName().equals(username)) {
				continue;
			}
			try {

				if (!SaltedMD5.validatePassword(password,
						user2.getBenutzerPassword())) {
					continue;
				}
				// found is set before the update, so if setting the date or saving throws, the
				// catch below breaks out and the login still succeeds.
				found = true;
				user2.setLastAccessDate(new Date());
				_dmp.getUsersDB().updateEntity(user2, true);
				break;
			} catch (Exception e) {
				_messageHandler.createMessage(
						new DmsException(1000,
								"E", "SFTPServerTask",
								"authenticate",
								"Error while authenticating user " + username + ".",
								null, e), null);
				if (found) {
					break;
				}
			}
		}
		// A refused login is logged as a warning with the user name, and the method returns false
		// instead of throwing.
		if (!found) {
			_messageHandler.createMessage(
					new DmsException(1000,
							"W",
							"SFTPServerTask",
							"authenticate",
							"User " + username + " not able to authenticate.",
							null, session.getSessionId().toString()), null);

			return false;
		}
		return true;
	}

	/**
	 * This method refreshes the list of sftp users.
	 * 
	 * @param serverId
	 */
	private void refreshSFTPUsers(int serverId) {
		// A fresh list is assigned first, so after a failed lookup the authenticator holds only
		// the users added before the exception.
		_sftpUsers = new LinkedList<User>();
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(RelationType.SFTP_USER_TO_SFTP_SERVER);
			rfc.setIdrelation2(serverId);
			List<Relation> entities = StaticLocators.getRelations()
					.getEntities(-1L, -1L, "", rfc);
			if (entities != null && entities.size() > 0) {
				for (int i = 0; i < entities.size(); i++) {
					// Each relation's first id is a user id, and the users are loaded one by one
					// in relation order.
					_sftpUsers.add(StaticLocators.getUsers()
							.getEntityById(entities.get(i)
									.getIdrelation1()));
				}
				return;
			}

		} catch (Exception e) {
			_messageHandler.createMessage(
					new DmsException(1000,
							"E", "SFTPServerTask",
							"refreshSFTPUsers",
							"Not able building Userlist.", null, e), null);
		}

	}
}
