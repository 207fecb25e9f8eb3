/*
 * Maps each entity kind to a fixed integer code, a display label and the Java class that
 * represents it, with a lookup from code back to constant.
 */
package org.jalbevio.dms.Types;

import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Tasks.Task;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.user.Tenant.Tenant;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Users.User;

public enum EntityType
{
	UNKNOWN(0, "Unbekannt", String.class),
	DOCUMENT(1, "Dokument", Document.class),
	TAG(2, "Tag", Tag.class),
	TENANT(3, "Mandant", Tenant.class),
	USER(4, "Benutzer", User.class),
	USERGROUP(5, "Bentutzergruppe", UserGroup.class),
	VARIABLE(6, "Einstellungen", Variable.class),
	/**
	 * No class is attached here, so getEntityClass returns null for SERVERS.
	 */
	SERVERS(7, "Server", null),
	TASKS(8, "Task", Task.class),
	/**
	 * Maps to the array class Document[], not to Document.
	 */
	DOCUMENTS(9,"Dokumente", Document[].class),
	FRAGMENT(10,"Fragment", Fragment.class),
	PROCESS(11,"PROCESS", org.jalbevio.dms.entity.Processing.Process.class);
	
	private int _code;
	private String _description;
	private Class<?> _entityClass;
	
	private EntityType(int code, String description, Class<?> entityClass)
	{
		_code = code;
		_description = description;
		_entityClass = entityClass;
	}
	
	public String getDescription() 
	{
		return _description;
	}	


	public int getCode()
	{
		return _code;
	}


	public Class<?> getEntityClass() 
	{
		return _entityClass;
	}
	
	/**
	 * Scans all constants in declaration order; the codes 0 to 11 are distinct, so at most one
	 * matches. An unmatched code such as 12 yields null rather than UNKNOWN.
	 */
	public static EntityType getEntityTypeByCode(int code)
	{
	  EntityType retEntityType=null;
	  for(EntityType vt : values())
	    if(vt.getCode()==code)
	    {
	    	retEntityType=vt;
	    	break;
	    }
	  return retEntityType;
	}
	
	
}
