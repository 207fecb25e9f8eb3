/*
 * Validates SMTP AUTH user names and passwords for one SMTP server record, using the users linked
 * to it by SMTP_USER_TO_SMTP_SERVER relations. The user list is built once in the constructor, and
 * login searches only that cached list. A successful login stores the current time as the user's
 * last access date. Any refusal is signalled by throwing LoginFailedException.
 */
package org.jalbevio.dms.processQueue.smtpServer;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebMessageHandler;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Helpers.SaltedMD5;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.SmtpServerImpl;
import org.jalbevio.dms.entity.user.Users.User;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.auth.UsernamePasswordValidator;

/**
 * This class implements the default password authenticator in the smtp server
 * task.
 */
public class SMTPPasswordAuthenticator implements UsernamePasswordValidator,
		Serializable {

	private static final long serialVersionUID = 1L;
	private DmsProcessingMapper _dmp;
	private DmsWebMessageHandler _messageHandler;
	/**
	 * Cached users for this server; empty when the relation lookup found nothing or failed.
	 */
	private List<User> _smtpUsers = new LinkedList<User>();

	public SMTPPasswordAuthenticator(SmtpServerImpl smtpServerImpl,
			DmsProcessingMapper dmp) {
		this._dmp = dmp;
		_messageHandler = new DmsWebMessageHandler(_dmp);
		refreshSMTPUsers(smtpServerImpl.getId());

	}

	@Override
	public void login(String username, String password, MessageContext messageContext)
			throws LoginFailedException {
		// An empty list refuses every login with its own message, distinct from the wrong-password
		// case below.
		if (_smtpUsers == null || _smtpUsers.size() == 0) {
			throw new LoginFailedException("No SMTP Users found");
		}
		boolean found = false;
		// Entries are matched by exact user name and then by the salted password check; a name
		// that appears more than once is tried against each entry's password.
		for (User user2 : _smtpUsers) {
			if (!user2.getBenutzerName().equals(username)) {
				continue;
			}
			try {

				if (!SaltedMD5.validatePassword(password,
						user2.getBenutzerPassword())) {
					continue;
				}
				// found is set before the update, so an error while saving the access date still
				// ends the loop with a successful login.
				found = true;
				user2.setLastAccessDate(new Date());
				_dmp.getUsersDB().updateEntity(user2, true);
				break;
			} catch (Exception e) {
				// Errors here are only printed to standard error, not sent to the message handler
				// as in the list lookup.
				e.printStackTrace();
				if (found) {
					break;
				}
			}
		}
		if (!found) {
			throw new LoginFailedException("Wrong Password provided.");
		}
	}

	/**
	 * This method refreshes the list of smtp users.
	 * 
	 * @param serverId
	 */
	private void refreshSMTPUsers(int serverId) {
		// The list is reset before the lookup, so a failure part way through keeps only the users
		// already added.
		_smtpUsers = new LinkedList<User>();
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(RelationType.SMTP_USER_TO_SMTP_SERVER);
			rfc.setIdrelation2(serverId);
			List<Relation> entities = StaticLocators.getRelations()
					.getEntities(-1L, -1L, "", rfc);
			if (entities != null && entities.size() > 0) {
				for (int i = 0; i < entities.size(); i++) {
					_smtpUsers.add(StaticLocators.getUsers()
							.getEntityById(entities.get(i)
									.getIdrelation1()));
				}
				return;
			}

		} catch (Exception e) {
			_messageHandler.createMessage(
					new DmsException(1000,
							"E", "SMTPServerTask",
							"refreshSMTPUsers",
							"Not able building Userlist.", null, e), null);
		}

	}

}
