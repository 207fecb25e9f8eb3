/*
 * Feeds a Wicket sortable, filterable table of users and can import users from pasted text.
 * iterator and size query the user store with the same filter object, iterator adding an ORDER BY
 * clause built from the current sort. pasteData creates users per line, finds or creates the named
 * group through getUserGroup and links a newly created user to it with a group-to-user relation.
 * Errors are reported to the message handler; table calls then yield an empty page or a size of 0.
 */
package org.jalbevio.dms.dataprovider.users;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.IFilterStateLocator;
import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Helpers.SaltedMD5;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Usergroups.UserGroupFilterClass;
import org.jalbevio.dms.entity.user.Userrelation.UserRelation;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationType;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UserFilterClass;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;

public class DPUsers extends SortableDataProvider<User, String> implements IFilterStateLocator<UserFilterClass> {
	private final static String _className="DPUsers";

	private DmsWebSession _session = DmsWebSession.getSession();
	private static final long serialVersionUID = -1L;
	private UserFilterClass _filterClass = new UserFilterClass();

	private final String defaultSortColumn="id";
	private long _size = 0;

	@Override
	public void detach() {
		super.detach();
	}

	public DPUsers() {
		// Newest ids first until the user picks another column.
		setSort("id", SortOrder.DESCENDING);
	}

	@Override
	public Iterator<? extends User> iterator(long first, long count) {
		try {
			return StaticLocators.getUsers().getEntities(first, count,
					buildDBSortCondition(getSort(),defaultSortColumn), _filterClass).listIterator();
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "iterator",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			// On failure the table shows an empty page rather than an error.
			return Collections.emptyIterator();
		}

	}

	@Override
	public long size() {
		try {
			// A null filter is passed on as null and counted as no filter.
			if(_filterClass == null)
				_size = StaticLocators.getUsers().getNumberOfEntities(null);
			else 
				_size = StaticLocators.getUsers().getNumberOfEntities(_filterClass);
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "size",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			_size = 0;
		}
		return _size;
	}

	@Override
	public IModel<User> model(User entity) {
		return Model.of(entity);
	}

	@Override
	public UserFilterClass getFilterState() {
		return _filterClass;
	}

	@Override
	public void setFilterState(UserFilterClass filterClass) {
		_filterClass = filterClass;

	}

	/**
	 * Returns " order by id ASC" only without a sort; otherwise " ORDER BY <property> ASC|DESC",
	 * with "score" in any case replaced by id, e.g. descending "login" gives " ORDER BY login
	 * DESC".
	 */
	private String buildDBSortCondition(SortParam<?> sort, String defaultColumn) {
		String strSortParam = new StringBuilder(" order by ").append(defaultColumn).append(" ASC").toString();
		if (sort != null) {
			String sortProperty = sort.getProperty().toString();
			if (sortProperty.toLowerCase().equals("score"))
				sortProperty = "id";

			strSortParam = new StringBuilder(" ORDER BY ").append(sortProperty).toString();
			if (sort.isAscending())
				strSortParam = new StringBuilder(strSortParam).append(" ASC").toString();
			else
				strSortParam = new StringBuilder(strSortParam).append(" DESC").toString();
		}
		return strSortParam;
	}
	
	/**
	 * Imports one user per line as "login;group". The login also becomes the email and the input
	 * to the password hash, and new users are locked plain users (access type USER). Lines with an
	 * empty login are skipped. A line that fails is reported and the rest still run.
	 */
	public void pasteData(String data, String userName) throws Exception {
		String[] strArr = data.split("\n");
		for (int i=0;i< strArr.length;i++){
			String temp= strArr[i];
			try {
				String[] tempArr = temp.split(";");
				User user = new User();
				UserGroup ug = null;
				String benutzerName = tempArr[0].trim();
				if(benutzerName != null && benutzerName.length()>0) {
					user.setBenutzerName(benutzerName);
					user.setBenutzerEmail(user.getBenutzerName());
					user.setBenutzerPassword(SaltedMD5.generateStorngPasswordHash(user.getBenutzerName()));
					user.setGesperrt(true);
					user.setAccessType(UsersAccessType.USER);
				} else
					continue;
				if(tempArr.length >=2) {
					String groupName= tempArr[1].trim();
					if(groupName != null && !groupName.isEmpty()) {
						// A group named on the line is created when it does not exist yet.
						ug = getUserGroup(groupName, userName, true);
					}
				}
				user.setErstellungsDatum(new Date());
				user.setErstelltVon(userName);
				user.setAenderungsDatum(user.getErstellungsDatum());
				user.setGeaendertVon(user.getErstelltVon());
				user.setUUID(EntityUUID.createUserUUID(user));
				// -1 means no such user exists yet; an existing user is neither changed nor given
				// a new group link.
				int userId = StaticLocators.getUsers().getEntityId(user);
				if(userId == -1) {
					StaticLocators.getUsers().addEntity(user);
				}
				
				// The relation is written only for a user added in this pass whose id is set after
				// addEntity, and only when a group was found or created with an id. Example:
				// "alice;Sales" with no Sales group creates Sales, adds alice and links Sales to
				// alice; an existing alice gets nothing.
				if(userId == -1 && user.getId()!=-1 && ug != null && ug.getId() != -1) {
					UserRelation userRelation = new UserRelation();
					userRelation.setErstelltVon(userName);
					userRelation.setErstellungsDatum(new Date());
					userRelation.setGeaendertVon(userRelation.getErstelltVon());
					userRelation.setAenderungsDatum(userRelation.getErstellungsDatum());
					userRelation.setIdrelation1(ug.getId());
					userRelation.setIdrelation2(user.getId());
					// The group id goes in the first relation slot and the user id in the second,
					// matching GROUP_TO_USER.
					userRelation.setUserRelationType(UserRelationType.GROUP_TO_USER);				
					
					StaticLocators.getUserRelations().addEntity(userRelation);
				}
				
				
			} catch (Exception e) {
				DmsException dmsException = new DmsException(1000, "E", _className, "pasteData",null,e);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			}
		}
	}
	
	/**
	 * Looks groups up by name: exactly one match is loaded and returned. With no match and
	 * withCreation set, a group whose description equals its name is created and returned. More
	 * than one match, or an error, gives null, so the caller adds no relation.
	 */
	private UserGroup getUserGroup(String groupName, String userName, boolean withCreation) {
		try {
			UserGroupFilterClass ugfc = new UserGroupFilterClass();
			ugfc.setName(groupName);
			long numberOfEntities = StaticLocators.getUserGroups().getNumberOfEntities(ugfc);
			if(numberOfEntities == 1)
				return StaticLocators.getUserGroups().getEntities(0, 1,"" , ugfc).get(0);
			else if (numberOfEntities == 0 && withCreation ){
				UserGroup ug= new UserGroup();
				ug.setName(groupName);
				ug.setBeschreibung(groupName);
				ug.setErstellungsDatum(new Date());
				ug.setErstelltVon(userName);
				ug.setAenderungsDatum(ug.getErstellungsDatum());
				ug.setGeaendertVon(ug.getErstelltVon());
				ug.setUUID(EntityUUID.createUserGroupUUID(ug));
				StaticLocators.getUserGroups().addEntity(ug);
				return ug;
			}
			return null;
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "getUserGroup",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			return null;
		}
	}
}
