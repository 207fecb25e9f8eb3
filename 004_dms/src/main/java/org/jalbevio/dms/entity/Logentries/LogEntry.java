/*
 * Serializable value object for one dms_logs row, filled and read by LogEntriesDB. The ids and
 * message code start at -1 and the object fields start null. Getters marked
 * FilterObjectMethodToIgnore are collected into the filter converter's ignore list when
 * LogEntriesDB is built. Equality and hashing depend only on the id.
 */
package org.jalbevio.dms.entity.Logentries;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;

import java.io.Serializable;
import java.util.Date;

import org.jalbevio.dms.Types.EntityType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;

public class LogEntry implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no database row yet: addEntity inserts only such entries and updateEntity skips
	 * them.
	 */
	private int _id = -1;
	private int _iduser = -1;
	private int _identity = -1;
	private int _idprocess = -1;
	private EntityType _entityType;
	/**
	 * Written to messagecode as it is; a NULL column reads back as 0, not -1.
	 */
	private int _messageCode = -1;
	private String _logObject;
	private String _exception;
	private String _className;
	private String _functionName;
	private String _logText1;
	private String _logText2;
	private String _sessionId;
	private StatusType _statusType;
	private UsersAccessType _viewType;
	/**
	 * The aenderungsdatum must be set before addEntity or updateEntity, and erstellungsdatum
	 * before addEntity, because both methods call getTime() on these dates.
	 */
	private String _geaendertVon;
	private Date _aenderungsDatum;
	private String _erstelltVon;
	private Date _erstellungsDatum;

	
	public int getId() {
		return _id;
	}
	public void setId(int id) {
		this._id = id;
	}

	/**
	 * Collected, together with the three enum getters below, into the converter's ignore list by
	 * LogEntriesDB.initFilterObject.
	 */
	@FilterObjectMethodToIgnore
	public int getIdUser() {
		return _iduser;
	}
	public void setIdUser(int iduser) {
		this._iduser = iduser;
	}
	
	public int getIdEntity() {
		return _identity;
	}
	public void setIdEntity(int identity) {
		this._identity = identity;
	}
	
	public int getIdProcess() {
		return _idprocess;
	}
	public void setIdProcess(int idprocess) {
		this._idprocess = idprocess;
	}
	
	@FilterObjectMethodToIgnore
	public EntityType getEntityType() {
		return this._entityType;
	}
	public void setEntityType(EntityType entityType) {
		this._entityType = entityType;
	}

	@FilterObjectMethodToIgnore
	public StatusType getStatusType() {
		return _statusType;
	}
	public void setStatusType(StatusType statusType) {
		this._statusType = statusType;
	}

	@FilterObjectMethodToIgnore
	public UsersAccessType getViewType() {
		return _viewType;
	}
	public void setViewType(UsersAccessType viewType) {
		this._viewType = viewType;
	}

	public String getGeaendertVon() {
		return _geaendertVon;
	}
	public void setGeaendertVon(String geaendertVon) {
		this._geaendertVon = geaendertVon;
	}

	public Date getAenderungsDatum() {
		return _aenderungsDatum;
	}
	public void setAenderungsDatum(Date aenderungsDatum) {
		this._aenderungsDatum = aenderungsDatum;
	}

	public String getErstelltVon() {
		return _erstelltVon;
	}
	public void setErstelltVon(String erstelltVon) {
		this._erstelltVon = erstelltVon;
	}

	public Date getErstellungsDatum() {
		return _erstellungsDatum;
	}
	public void setErstellungsDatum(Date erstellungsDatum) {
		this._erstellungsDatum = erstellungsDatum;
	}
	
	public String getFunctionName() {
		return _functionName;
	}
	public void setFunctionName(String functionName) {
		this._functionName = functionName;
	}

	public String getClassName() {
		return _className;
	}
	public void setClassName(String className) {
		this._className = className;
	}

	public String getLogText1() {
		return _logText1;
	}
	public void setLogText1(String logText1) {
		this._logText1 = logText1;
	}

	public String getLogText2() {
		return _logText2;
	}
	public void setLogText2(String logText2) {
		this._logText2 = logText2;
	}

	public String getSessionId() {
		return _sessionId;
	}
	public void setSessionId(String sessionId) {
		this._sessionId = sessionId;
	}

	public String getLogObject() {
		return _logObject;
	}
	public void setLogObject(String logObject) {
		this._logObject = logObject;
	}

	public String getException() {
		return _exception;
	}
	public void setException(String exception) {
		this._exception = exception;
	}

	/**
	 * Pipe-separated dump used in LogEntriesDB error messages. It leaves out the enum fields,
	 * message code and session id, null fields print as "null", and the last value is also
	 * followed by "|".
	 */
	@Override
	public String toString(){
		StringBuilder sbRC = new StringBuilder();
		sbRC.append(_id+"|");
		sbRC.append(_iduser+"|");
		sbRC.append(_identity+"|");
		sbRC.append(_idprocess+"|");
		sbRC.append(_logObject+"|");
		sbRC.append(_exception+"|");
		sbRC.append(_functionName+"|");
		sbRC.append(_className+"|");
		sbRC.append(_logText1+"|");
		sbRC.append(_logText2+"|");
		sbRC.append(_erstellungsDatum+"|");
		sbRC.append(_erstelltVon+"|");
		sbRC.append(_aenderungsDatum+"|");
		sbRC.append(_geaendertVon+"|");
		return sbRC.toString();
	}
	
	/**
	 * Entries are compared by id alone, so any two entries still at id -1 are equal even if every
	 * other field differs.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (obj == this)
            return true;
        if( obj == null)
            return false;

	    if(obj instanceof LogEntry){
	   	    LogEntry other = (LogEntry) obj;
	   	    // compare by id only
	   	   if(other.getId() != this.getId())
	   		   return false;
	   	   else
	   		   return true;
	    }
	    else
	    	return false;
	}
	
	/**
	 * Consistent with equals because only _id is used. For example, id 5 gives 31 * 1 + 5 = 36,
	 * and every unsaved entry hashes to 31 - 1 = 30.
	 */
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + _id+0;
	    return result;
	}
	
	public int getMessageCode() {
		return _messageCode;
	}
	public void setMessageCode(int messageCode) {
		this._messageCode = messageCode;
	}
	
}
