/*
 * Turns application exceptions and plain error texts into LogEntry records and stores them in the
 * log database reached through the held DmsProcessingMapper. createMessage derives the user,
 * status and related entity from a DmsException and its log object, while createError records a
 * bare error text for a session. Both set the process id to -1, give creation and change fields
 * the same time and author, and swallow any failure of the store step.
 */
package org.jalbevio.dms;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

import org.jalbevio.dms.Types.EntityType;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.IEntity;
import org.jalbevio.dms.entity.Logentries.LogEntry;
import org.jalbevio.dms.entity.Logentries.StatusType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Tasks.Task;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.user.Tenant.Tenant;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Users.User;

public class DmsWebMessageHandler implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Source of the log database at store time; setProcessingMapper can replace it, and each store
	 * reads whichever mapper is current.
	 */
	private DmsProcessingMapper dmp;
	
	public DmsWebMessageHandler(DmsProcessingMapper dmp){
		this.dmp = dmp;
	}
	
	public void setProcessingMapper(DmsProcessingMapper dmp){
		this.dmp = dmp;
	}

	
	
	/**
	 * This method creates an Logentry from DmsException
	 * 
	 * @param dmsException
	 * @param session
	 */
	public void createMessage(DmsException dmsException, DmsWebSession session){
		LogEntry ule = new LogEntry();
		// Without a session the entry is attributed to user id 99999 and author "System"; with
		// one, to the session's current user id and name.
		if (session == null){
			ule.setIdUser(99999);
		}else{
			ule.setIdUser(session.getCurrentUserId());
		}
		
		ule.setIdProcess(-1);
		ule.setMessageCode(dmsException.getCode());
		ule.setClassName(dmsException.getClassName());
		ule.setFunctionName(dmsException.getFunctionName());
		ule.setErstellungsDatum(new Date());
		if (session == null){
			ule.setErstelltVon("System");	
		}else{
			ule.setErstelltVon(session.getCurrentUser());
		}
		ule.setAenderungsDatum(ule.getErstellungsDatum());
		ule.setGeaendertVon(ule.getErstelltVon());
		// Category letters match case-insensitively, so "E" and "e" both give ERROR; any other
		// letter leaves the status type unset.
		if (dmsException.getCategory().toLowerCase().equals("w")){
			ule.setStatusType(StatusType.WARN);
		}else if (dmsException.getCategory().toLowerCase().equals("e")){
			ule.setStatusType(StatusType.ERROR);
		}else if (dmsException.getCategory().toLowerCase().equals("i")){
			ule.setStatusType(StatusType.INFO);
		}
		
		// The entity id comes from the log object according to its type: for DOCUMENTS it is the
		// id of the first array element, otherwise the object's own id; UNKNOWN, which includes a
		// null log object, sets no id.
		ule.setEntityType(getEntityTypeFromLogObject(dmsException.getLogObject()));
		if (ule.getEntityType() != EntityType.UNKNOWN){
			if (ule.getEntityType() == EntityType.DOCUMENTS){
				IEntity[] entities = (IEntity[]) dmsException.getLogObject();
				ule.setIdEntity(entities[0].getId());
			}else if (ule.getEntityType() == EntityType.USER){
				User user = (User) dmsException.getLogObject();
				ule.setIdEntity(user.getId());
			}else if (ule.getEntityType() == EntityType.USERGROUP){
				UserGroup userGroup = (UserGroup) dmsException.getLogObject();
				ule.setIdEntity(userGroup.getId());
			}else if (ule.getEntityType() == EntityType.SERVERS){
				ImportServerImpl server = (ImportServerImpl) dmsException.getLogObject();
				ule.setIdEntity(server.getId());
			}else{
				// Reached for DOCUMENT, TAG, FRAGMENT, TASKS, TENANT and VARIABLE, all read
				// through the IEntity interface.
				IEntity entity = (IEntity) dmsException.getLogObject();  
				ule.setIdEntity(entity.getId());
			}
		}
		
		ule.setLogText1(dmsException.getMessage());
		if (dmsException.getLogObject() != null){
		  // The whole log object is kept as Gson JSON, next to the exception's toString text,
		  // which holds its class and message but no stack trace.
		  ule.setLogObject(new Gson().toJson(dmsException.getLogObject()));
		}
		if (dmsException.getExceptionobject() != null){
			ule.setException(dmsException.getExceptionobject().toString());
		}
		
		// A failed insert is swallowed, so an error in the log store does not reach the caller.
		try{
			dmp.getLogDB().addEntity(ule);
		}catch (Exception e){
		  //No Message
		}
	}
	
	
	/**
	 * Checks run in order and the first match wins; Document and Document[] map to DOCUMENT and
	 * DOCUMENTS, and null or any unlisted class yields UNKNOWN.
	 */
	private EntityType getEntityTypeFromLogObject(Object logObject){
		if (logObject instanceof Document){
			return EntityType.DOCUMENT;
		}else if (logObject instanceof Document[]){
			return EntityType.DOCUMENTS;
		}else if (logObject instanceof Tag){
			return EntityType.TAG;
		}else if (logObject instanceof User){
			return EntityType.USER;			
		}else if (logObject instanceof ImportServerImpl){
			return EntityType.SERVERS;			
		}else if (logObject instanceof Fragment){
			return EntityType.FRAGMENT;
		}else if (logObject instanceof Task){
			return EntityType.TASKS;
		}else if (logObject instanceof Tenant){
			return EntityType.TENANT;
		}else if (logObject instanceof Variable){
			return EntityType.VARIABLE;
		}else if (logObject instanceof UserGroup){
			return EntityType.USERGROUP;
		}
		
		return EntityType.UNKNOWN;
	}
	
		
	/**
	 * Needs a non-null session, whose user id and name are read directly; unlike createMessage it
	 * sets no message code, class, function or entity fields, and exception may be null.
	 */
	public void createError(String message, DmsWebSession session, Exception exception){		
		LogEntry ule = new LogEntry();
		ule.setIdUser(session.getCurrentUserId());
		ule.setIdProcess(-1);
		ule.setStatusType(StatusType.ERROR);
		ule.setErstellungsDatum(new Date());
		ule.setErstelltVon(session.getCurrentUser());
		ule.setAenderungsDatum(ule.getErstellungsDatum());
		ule.setGeaendertVon(ule.getErstelltVon());		
		ule.setLogText1(message);
		if (exception != null){
			ule.setException(exception.toString());
		}
		
		try{
			dmp.getLogDB().addEntity(ule);
		}catch (Exception e2){
		  //No Message
		}					
	}
	
	
}
