/*
 * Builds repeatable name-based UUIDs for domain entities: each method joins an entity's
 * identifying fields into one string, hashes its bytes with UUID.nameUUIDFromBytes (an MD5-based
 * version 3 UUID), writes the result back through the entity's setUUID and returns it. Equal field
 * values give the same UUID on every call, so the UUID can be recomputed instead of stored. A
 * tenant id (and, for fragments, document id and page) is appended only when it is not -1. A null
 * entity returns null and sets nothing.
 */
package org.jalbevio.dms.entity.Helpers;

import java.util.UUID;

import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Tasks.Task;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Users.User;

public class EntityUUID {

	public static String createUserUUID(User user) {
		if (user == null)
			return null;
		String strUUID = null;
		// Java string concatenation writes a null field as the text "null". A user with name
		// "anna" and email "a@x" hashes "annaa@x".
		strUUID = user.getBenutzerName() + user.getBenutzerEmail();
		// getBytes uses the platform default charset, so names with non-ASCII characters can hash
		// differently on machines with different defaults.
		UUID uuid = UUID.nameUUIDFromBytes(strUUID.getBytes());
		if (user != null)
			user.setUUID(uuid.toString());
		return uuid.toString();
	}
	
	public static String createUserGroupUUID(UserGroup usergroup) {
		if (usergroup == null)
			return null;
		String strUUID = null;
		// Only the group name is used, so two groups with the same name get the same UUID.
		strUUID = usergroup.getName();
		UUID uuid = UUID.nameUUIDFromBytes(strUUID.getBytes());
		if (usergroup != null)
			usergroup.setUUID(uuid.toString());
		return uuid.toString();
	}

	public static String createVariableUUID(Variable variable) {
		if (variable == null)
			return null;
		String strUUID = null;
		strUUID = variable.getVariableGroup() + variable.getVariableName();
		// The tenant id is appended only when it is not -1. Group "g", name "n" and tenant 7 hash
		// "gn7", while tenant -1 hashes just "gn".
		if (-1 != variable.getIdTenant()) {
			strUUID += variable.getIdTenant();
		}
		UUID uuid = UUID.nameUUIDFromBytes(strUUID.getBytes());
		if (variable != null)
			variable.setUUID(uuid.toString());
		return uuid.toString();
	}

	public static String createDocumentUUID(Document document) {
		if (document == null)
			return null;
		String strUUID = null;
		// The document name, file name and version are joined, so a new version of the same file
		// gets a new UUID.
		strUUID = document.getDocName();
		strUUID += document.getFileName();
		strUUID += document.getVersion();
		if (-1 != document.getIdTenant()) {
			strUUID += document.getIdTenant();
		}
		UUID uuid = UUID.nameUUIDFromBytes(strUUID.getBytes());
		if (document != null)
			document.setUUID(uuid.toString());
		return uuid.toString();
	}

	public static String createTagUUID(Tag tag) {
		if (tag == null)
			return null;
		String strUUID = null;
		// Group and name are lowercased, so tags that differ only in letter case map to the same
		// UUID.
		if (tag.getTagGroup() != null && tag.getTagGroup().length() > 0)
			strUUID = tag.getTagGroup().toLowerCase();
		if (tag.getTagName() != null && tag.getTagName().length() > 0)
			strUUID += tag.getTagName().toLowerCase();
		if (-1 != tag.getIdTenant()) {
			strUUID += tag.getIdTenant();
		}
		// nameUUIDFromBytes needs a non-null string when neither part nor a tenant id was added.
		if (strUUID == null)
			strUUID = "";
		UUID uuid = UUID.nameUUIDFromBytes(strUUID.getBytes());
		if (tag != null)
			tag.setUUID(uuid.toString());
		return uuid.toString();
	}

	public static String createTaskUUID(Task task) {
		if (task == null)
			return null;
		String strUUID = null;
		// The user id and user group id take part, so the same task name assigned elsewhere gets
		// its own UUID.
		strUUID = task.getTaskname() + task.getIdUser() + task.getIdUserGroup();
		if (-1 != task.getIdTenant()) {
			strUUID += task.getIdTenant();
		}
		UUID uuid = UUID.nameUUIDFromBytes(strUUID.getBytes());
		if (task != null)
			task.setUUID(uuid.toString());
		return uuid.toString();
	}

	public static String createFragmentUUID(Fragment fragment) {
		if (fragment == null)
			return null;
		String strUUID = null;
		// Document id and page are each appended only when they are not -1, just like the tenant
		// id.
		strUUID = fragment.getFragmentname() + fragment.getFragmenttype() + fragment.getFragmentvalue();
		if (-1 != fragment.getIdDocument()) {
			strUUID += fragment.getIdDocument();
		}
		if (-1 != fragment.getPage()) {
			strUUID += fragment.getPage();
		}
		if (-1 != fragment.getIdTenant()) {
			strUUID += fragment.getIdTenant();
		}
		UUID uuid = UUID.nameUUIDFromBytes(strUUID.getBytes());
		if (fragment != null)
			fragment.setUUID(uuid.toString());
		return uuid.toString();
	}

}
