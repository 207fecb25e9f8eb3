/*
 * Writes log entries to the log database for a processing run. User id, process id and user name
 * are read from the supplied IPdfDocumentProcessing each time an entry is made. createMessage
 * turns a DmsException into an entry with status, entity type and id, message text, the log object
 * as JSON and the exception text. createError logs a bare message and exception as an error.
 * Failures while storing are not passed on.
 */
package org.jalbevio.dms.processing;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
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

public class InfoHandler implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private final DmsProcessingMapper dmp;
	private final IPdfDocumentProcessing importProcessing;
	
	public InfoHandler(DmsProcessingMapper dmp, IPdfDocumentProcessing importProcessing)
	{
		this.dmp = dmp;
		this.importProcessing = importProcessing;
	}
	
	public void createMessage(DmsException dmsException)
	{
		LogEntry ule = new LogEntry();
		ule.setIdUser(this.importProcessing.getUserId());
		ule.setIdProcess(this.importProcessing.getProcessId());
		ule.setMessageCode(dmsException.getCode());
		ule.setClassName(dmsException.getClassName());
		ule.setFunctionName(dmsException.getFunctionName());
		ule.setErstellungsDatum(new Date());
		ule.setErstelltVon(this.importProcessing.getUserName());
		ule.setAenderungsDatum(ule.getErstellungsDatum());
		ule.setGeaendertVon(ule.getErstelltVon());		
		// Category is matched case-insensitively, so "E" and "e" both give ERROR; any other
		// category leaves the status unset.
		if (dmsException.getCategory().toLowerCase().equals("w"))
			ule.setStatusType(StatusType.WARN);
		else if (dmsException.getCategory().toLowerCase().equals("e"))
			ule.setStatusType(StatusType.ERROR);
		else if (dmsException.getCategory().toLowerCase().equals("i"))
			ule.setStatusType(StatusType.INFO);
		
		// An unrecognised or null log object gives UNKNOWN, and then no entity id is set.
		ule.setEntityType(this.getEntityTypeFromLogObject(dmsException.getLogObject()));
		if (ule.getEntityType() != EntityType.UNKNOWN)
		{
			if (ule.getEntityType() == EntityType.DOCUMENTS)
			{
				// For an array only the first element's id is recorded, though the JSON below
				// holds the whole array.
				IEntity[] entities = (IEntity[])dmsException.getLogObject();
				ule.setIdEntity(entities[0].getId());
			}
			else
			{
				IEntity entity = (IEntity) dmsException.getLogObject(); 
				ule.setIdEntity(entity.getId());
			}
				
		}
		
		ule.setLogText1(dmsException.getMessage());

		if (dmsException.getLogObject() != null)
		{
			// Serialised with a fresh Gson instance and default settings.
			ule.setLogObject(new Gson().toJson(dmsException.getLogObject()));
		}
		// toString gives the exception class and message, not the stack trace.
		if (dmsException.getExceptionobject() != null)
			ule.setException(dmsException.getExceptionobject().toString());
		
		try
		{
			// A storing error is dropped here, so it does not surface to the caller.
			this.dmp.getLogDB().addEntity(ule);
		}
		catch(Exception e)
		{
			
		}
	}
	
    /**
     * Checks run in order. null is never an instance, so it falls through to UNKNOWN. Document and
     * Document[] are told apart so createMessage knows to index into an array.
     */
    private EntityType getEntityTypeFromLogObject(Object logObject)
    {
    	if (logObject instanceof Document) return EntityType.DOCUMENT;
    	if (logObject instanceof Document[]) return EntityType.DOCUMENTS;
    	if (logObject instanceof Tag) return EntityType.TAG;
    	if (logObject instanceof User) return EntityType.USER;
    	if (logObject instanceof ImportServerImpl) return EntityType.SERVERS;
    	if (logObject instanceof Fragment) return EntityType.FRAGMENT;
    	if (logObject instanceof Task) return EntityType.TASKS;
    	if (logObject instanceof Tenant) return EntityType.TENANT;
    	if (logObject instanceof Variable) return EntityType.VARIABLE;
    	if (logObject instanceof UserGroup) return EntityType.USERGROUP;
    	
    	return EntityType.UNKNOWN;
    }
    
	/**
	 * Unlike createMessage, sets no message code, class, function or entity, and the status is
	 * always ERROR.
	 */
	public void createError(String message, Exception exception)
	{
		LogEntry ule = new LogEntry();
		ule.setIdUser(this.importProcessing.getUserId());
		ule.setIdProcess(this.importProcessing.getProcessId());
		ule.setStatusType(StatusType.ERROR);
		ule.setErstellungsDatum(new Date());
		ule.setErstelltVon(this.importProcessing.getUserName());
		ule.setAenderungsDatum(ule.getErstellungsDatum());
		ule.setGeaendertVon(ule.getErstelltVon());

		ule.setLogText1(message);
		
		if (exception != null)
			ule.setException(exception.toString());
		
		try
		{
			this.dmp.getLogDB().addEntity(ule);
		}
		catch(Exception e)
		{
		
		}
	}
}
