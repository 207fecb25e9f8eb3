/*
 * Feeds a Wicket sortable, filterable table of user groups and can import groups from pasted text.
 * iterator and size query the user-group store with the same filter object, iterator adding an
 * ORDER BY clause built from the current sort. pasteData creates one group per line when no
 * matching group exists. Errors are reported to the message handler; table calls then yield an
 * empty page or a size of 0.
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
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Usergroups.UserGroupFilterClass;

public class DPUserGroups extends SortableDataProvider<UserGroup, String> implements IFilterStateLocator<UserGroupFilterClass> {
	private final static String _className="DPUserGroups";

	private DmsWebSession _session = DmsWebSession.getSession();
	private static final long serialVersionUID = -1L;
	private UserGroupFilterClass _filterClass = new UserGroupFilterClass();

	private final String defaultSortColumn="id";
	private long _size = 0;

	@Override
	public void detach() {
		super.detach();
	}

	public DPUserGroups() {
		// Newest ids first until the user picks another column.
		setSort("id", SortOrder.DESCENDING);
	}

	@Override
	public Iterator<? extends UserGroup> iterator(long first, long count) {
		try {
			return StaticLocators.getUserGroups().getEntities(first, count,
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
				_size = StaticLocators.getUserGroups().getNumberOfEntities(null);
			else 
				_size = StaticLocators.getUserGroups().getNumberOfEntities(_filterClass);
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "size",null,e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			_size = 0;
		}
		return _size;
	}

	@Override
	public IModel<UserGroup> model(UserGroup entity) {
		return Model.of(entity);
	}

	@Override
	public UserGroupFilterClass getFilterState() {
		return _filterClass;
	}

	@Override
	public void setFilterState(UserGroupFilterClass filterClass) {
		_filterClass = filterClass;

	}

	/**
	 * Returns " order by id ASC" only without a sort; otherwise " ORDER BY <property> ASC|DESC",
	 * with "score" in any case replaced by id, e.g. ascending "name" gives " ORDER BY name ASC".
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
	 * Imports one group per line in the form "name;description", using the given user name as
	 * creator and last editor.
	 */
	public void pasteData(String data, String userName) throws Exception {
		String[] strArr = data.split("\n");
		for (int i=0;i< strArr.length;i++){
			String temp= strArr[i];
			try {
				String[] tempArr = temp.split(";");
				UserGroup userGroup = new UserGroup();
				String gruppenName = tempArr[0].trim();
				// An empty or blank first column, such as from a blank line, skips the line.
				if(gruppenName == null || gruppenName.length()<=0)
					continue;
				userGroup.setName(gruppenName);
				if(tempArr.length >=2) {
					String groupDescription= tempArr[1].trim();
					if(groupDescription != null && !groupDescription.isEmpty()) {
						// The description is only set when a non-blank second column exists;
						// further columns are ignored.
						userGroup.setBeschreibung(groupDescription);
					}
				}
										
				userGroup.setErstellungsDatum(new Date());
				userGroup.setErstelltVon(userName);
				// Creation and modification share one timestamp and one user, so a new group looks
				// unedited.
				userGroup.setAenderungsDatum(userGroup.getErstellungsDatum());
				userGroup.setGeaendertVon(userGroup.getErstelltVon());
				userGroup.setUUID(EntityUUID.createUserGroupUUID(userGroup));
				// A result of -1 means the store knows no such group; an existing group is left as
				// it is, not updated.
				int userGroupID = StaticLocators.getUserGroups().getEntityId(userGroup);
				if(userGroupID == -1) {
					StaticLocators.getUserGroups().addEntity(userGroup);
				}
			} catch (Exception e) {
				// A failing line is reported and the loop goes on with the next one.
				DmsException dmsException = new DmsException(1000, "E", _className, "pasteData",null,e);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			}
		}
	}
}
