/*
 * Holds the per-visitor login state of the Wicket application: the user's name, id, access type
 * and session parameters, plus the error code and log object of the last failed login.
 * authenticate fills these fields through UserHandler, or, when the application runs without
 * configuration, accepts only the setup account and leaves them at their defaults. Other methods
 * read this state to check document access and reset document view parameters, and failures there
 * are logged through the message handler.
 */
package org.jalbevio.dms;

import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.authroles.authorization.strategies.role.Roles;
import org.apache.wicket.request.Request;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.session.ILocale;
import org.jalbevio.dms.session.parameters.DmsWebSessionParameters;
import org.jalbevio.dms.session.parameters.DocumentViewParameters;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.user.UserHandler;
import org.jalbevio.dms.user.UserLogObject;

public class DmsWebSession extends AuthenticatedWebSession {
	private static final String _className = "DmsWebSession";
	private static final long serialVersionUID = 1L;
	
	private final UserHandler _uh = new UserHandler();
	private String _currentUser = null;
	private int _userId = -1;
	/**
	 * These defaults stand until a successful authenticate: user id -1, no user name and USER
	 * access.
	 */
	private UsersAccessType _usersAccessType = UsersAccessType.USER;
	private int _errorCode;
	private UserLogObject _errorObject;
	private int _tenantId = -1;
	private String _sessionId;
	
	private DmsWebSessionParameters _sessionParameters = new DmsWebSessionParameters(-1); 

	
	public DmsWebSession(Request request){
		super(request);
	}
	
	@Override
	public void onInvalidate(){
		super.onInvalidate();
	}
	
	
	
	@Override
	public boolean authenticate(String username, String password){
		// The session id is handed to UserHandler together with the client's remote address.
		_sessionId = getSession().getId();
		
		if (!DmsWebApplication.getApplication().isNoConfig()){
			try{
				User user = _uh.getUser(username, password, getClientInfo().getProperties().getRemoteAddress(), _sessionId);
				_currentUser = user.getBenutzerName();
				_usersAccessType = user.getAccessType();
				_userId = user.getId();
				// Stored parameters of the user are copied into a new object bound to this user
				// id, otherwise a fresh one is made; in both cases the user's restrictions are
				// applied afterwards.
				if (user.getSessionParameters() != null){
					_sessionParameters = new DmsWebSessionParameters(_userId, (DmsWebSessionParameters) user.getSessionParameters());
				}else{
					_sessionParameters = new DmsWebSessionParameters(_userId);
				}
				
				_sessionParameters.setUsersRestrictions(user);				
				
				return true;
			}catch (DmsException e){
				// On failure the code is kept for getErrorCode, and the log object only when it is
				// a UserLogObject; the method then falls through to return false.
				if (e.getLogObject() != null && e.getLogObject() instanceof UserLogObject){
					_errorObject = (UserLogObject) e.getLogObject();
				}
				
				_errorCode = e.getCode();
			}			
		}else{
			// In no-config mode only the exact pair setup/setup passes, with null checks first; no
			// user fields are set, so the user id stays -1.
			if (username != null && password != null && username.equals("setup") && password.equals("setup")){
				return true;
			}else{
				return false;
			}
		}
		
		
		return false;
	}
	

	@Override
	public Roles getRoles(){		
		return null;
	}


	public String getCurrentUser() {
		return _currentUser;
	}	
	
	public int getCurrentUserId() {
		return _userId;
	}
	
	public int getCurrentTenantId(){
		return _tenantId;
	}
	
	public UsersAccessType getUserAccessType(){
		return _usersAccessType;
	}
	
	public static DmsWebSession getSession() {
		return (DmsWebSession) get();
	}
	
	public int getErrorCode(){
		return _errorCode;
	}
	
	public UserLogObject getErrorLogObject(){
		return _errorObject;
	}

	/**
	 * Always instantiates the de_DE locale class by reflection, whatever the client's locale; on
	 * any failure it logs error 1000 with category E and returns null.
	 */
	public ILocale getLocaleParams(){	
		try{
			Class<?> act = Class.forName("org.jalbevio.dms.session.de_DE");
			Object object = act.getDeclaredConstructor().newInstance();
			return (ILocale) object;		
		}catch (Exception e){			
			DmsException dmsException = new DmsException(1000, "E", _className, "getLocaleParams", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, this);
		}
		
		return null;
	}
	
	
	/**
	 * Only the document PDF view parameters are touched: if that parameter set exists, its current
	 * view settings are set to null.
	 */
	public void clearSearchParameters(){
		if (getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENT_PDF_VIEW) != null){
			((DocumentViewParameters)getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENT_PDF_VIEW)).setActualViewParams(null);
		}
	}
	
	/**
	 * Admins see every document; others need at least one DOCUMENT_TO_USER relation from the
	 * document to their id. For user 7 and document 42 with no such relation the count is 0 and
	 * the result is false; errors are logged and also give false.
	 */
	public boolean isDocumentAvailable(int documentId){
		if (_usersAccessType == UsersAccessType.ADMIN){
			return true;
		}
		
		
		try{
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(RelationType.DOCUMENT_TO_USER);
			rfc.setIdrelation1(documentId);
			rfc.setIdrelation2(_userId);
			if (StaticLocators.getRelations().getNumberOfEntities(rfc) <= 0){	
				return false;
			}			
			
			return true;
		}catch (Exception e){
			DmsException dmsException = new DmsException(1000, "E", _className, "isDocumentAvailable", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, this);
		}
		return false;
	}


	public DmsWebSessionParameters getSessionParameters(){
		return _sessionParameters;
	}
}
