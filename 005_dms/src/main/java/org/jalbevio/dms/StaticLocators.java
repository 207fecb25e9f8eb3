/*
 * Gives static access to the application's shared databases, search objects, mapper and message
 * handler, so code holding no application reference can reach them. Each getter asks
 * DmsWebApplication.getApplication() afresh on every call and caches nothing, so results follow
 * whatever that application holds at the time. The class also formats a compact timestamp with one
 * shared formatter.
 */
package org.jalbevio.dms;

import de.dalretra.os.OsConnection;
import de.dalretra.os.indexes.OsIndex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jalbevio.dms.entity.Document.DocumentsDB;
import org.jalbevio.dms.entity.Document.DocumentsDBOS;
import org.jalbevio.dms.entity.Fragments.FragmentsDB;
import org.jalbevio.dms.entity.Logentries.LogEntriesDB;
import org.jalbevio.dms.entity.Relation.RelationsDB;
import org.jalbevio.dms.entity.Tags.TagsDB;
import org.jalbevio.dms.entity.Tasks.ITaskRetrieve;
import org.jalbevio.dms.entity.Variables.IVariablesRetrieve;
import org.jalbevio.dms.entity.user.Tenant.TenantsDB;
import org.jalbevio.dms.entity.user.Usergroups.UserGroupsDB;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationsDB;
import org.jalbevio.dms.entity.user.Users.UsersDB;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;

public class StaticLocators {
	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, so this single shared instance
	 * is used only inside a synchronized block.
	 */
	private static final SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	
	
	public static DocumentsDB getDocuments(){
		return DmsWebApplication.getApplication().getDocumentsDB();
	}
	
	public static DocumentsDBOS getDocumentsDBOS(){
		return DmsWebApplication.getApplication().getDocumentsDBOS();
	}
	
	public static RelationsDB getRelations(){
		return DmsWebApplication.getApplication().getRelationsDB();
	}
	
	public static TagsDB getTags(){
		return DmsWebApplication.getApplication().getTagsDB();
	}
	
	public static IVariablesRetrieve getVariables(){
		return DmsWebApplication.getApplication().getVariablesDB();
	}
	
	public static ITaskRetrieve getTasks(){
		return DmsWebApplication.getApplication().getTasksDB();
	}
	
	public static FragmentsDB getFragments(){
		return DmsWebApplication.getApplication().getFragmentsDB();
	}
	
	public static TenantsDB getTenants(){
		return DmsWebApplication.getApplication().getTenantsDB();
	}
	
	public static UserGroupsDB getUserGroups(){
		return DmsWebApplication.getApplication().getUserGroupsDB();
	}
	
	public static LogEntriesDB getLogEntries(){
		return DmsWebApplication.getApplication().getLogEntriesDB();
	}

	public static UsersDB getUsers(){
		return DmsWebApplication.getApplication().getUsersDB();
	}
	
	public static UserRelationsDB getUserRelations(){
		return DmsWebApplication.getApplication().getUserRelations();
	}
	
	public static OsConnection getOSConnection(){
		return DmsWebApplication.getApplication().getOsConnection();
	}
	
	public static OsIndex getOsIndex(){
		return DmsWebApplication.getApplication().getOsIndex();
	}
	
	public static DmsProcessingMapper getDmsProcessingMapper(){
		return DmsWebApplication.getApplication().getDmsProcessingMapper();
	}
	
	/**
	 * The same handler DmsWebSession uses to log its own failures.
	 */
	public static DmsWebMessageHandler getMessageHandler(){
		return DmsWebApplication.getApplication().getMessageHandler();
	}
	
	public static OpenSearchProcessing getOpenSearchProcessing(){
		return DmsWebApplication.getApplication().getOpenSearchProcessing();
	}
	
	/**
	 * Formats the current time in the JVM default time zone as 14 digits, from year down to
	 * seconds, so such stamps sort in time order as plain strings.
	 */
	public static String getDateTimeStamp(){
		synchronized (_sdf) {
			return _sdf.format(new Date());
		}
	}
}
