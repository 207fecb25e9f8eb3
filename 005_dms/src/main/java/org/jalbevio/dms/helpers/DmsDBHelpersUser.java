/*
 * Keeps the links between users, documents, tasks and servers in step, using the stores reached
 * through StaticLocators. A user is tied to a document by a DOCUMENT_TO_USER relation, and
 * optionally by an inbox task tied to the document with a DOCUMENT_TO_TASK relation. When a user
 * link is added or removed, the document is passed again to the OpenSearch processing. Most public
 * methods catch exceptions and report them as a DmsException to the message handler for the
 * current web session instead of passing them on. deleteUser calls the delete methods in order,
 * with the user entity last.
 */
package org.jalbevio.dms.helpers;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tasks.Task;
import org.jalbevio.dms.entity.Tasks.TaskFilterClass;
import org.jalbevio.dms.entity.Tasks.TaskStatusType;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.user.Userrelation.UserRelation;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationFilterClass;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationType;
import org.jalbevio.dms.entity.user.Users.User;

@SuppressWarnings("unchecked")
public class DmsDBHelpersUser {
		
	/**
	 * Passed as the class name in every DmsException this class reports.
	 */
	private static final String _className = "DmsDBHelpersUser";
	/**
	 * Collects the ids of all tasks assigned to the users in the set.
	 */
	private static HashSet<Integer> taskIdsOfUsers(HashSet<User> users) throws Exception {
		// The task filter sets only the user id, so tasks are collected whatever document or
		// tenant they belong to; callers keep only those also linked to their document.
		HashSet<Integer> taskIds = new HashSet<Integer>();
		for(User user: users) {
			TaskFilterClass tfc = new TaskFilterClass();
			tfc.setIdUser(user.getId());
			List<Task> tasks = StaticLocators.getTasks().getEntities(-1, -1, "", tfc);
			for(Task task: tasks) taskIds.add(task.getId());
		}
		return taskIds;
	}
	/**
	 * Tells whether the id on the user side of a relation belongs to any user in the set; an empty
	 * set always gives false.
	 */
	private static boolean documentToUserRelationExists(HashSet<User> users, int idrelation2) {
		for(User user: users) {
			if(user.getId() == idrelation2) return true;
		}
		return false;
	}	

	/**
	 * Counts DOCUMENT_TO_USER relations for this tenant, document and user; any count above zero
	 * means the link is already there.
	 */
	private static boolean userExistsOnDocument(Integer documentId, Integer userId, int tennant) throws Exception {
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setIdTenant(tennant);
		rfc.setIdrelation1(documentId);
		rfc.setIdrelation2(userId);
		rfc.setRelationType(RelationType.DOCUMENT_TO_USER);
		if(StaticLocators.getRelations().getNumberOfEntities(rfc) > 0) return true;		
		return false;
	}	
	
	/**
	 * Returns early when the link exists, so repeated calls add no duplicate relation and trigger
	 * no search update.
	 */
	public static void addUserToDocument(Integer documentId, Integer idUserToAdd, String user, int tennant) throws Exception {
		if(userExistsOnDocument(documentId, idUserToAdd, tennant)) return;
		Relation relation = new Relation();
		relation.setIdrelation1(documentId);
		relation.setIdrelation2(idUserToAdd);
		relation.setErstelltAm(new Date());
		relation.setErstelltVon(user);
		// A new relation starts with its changed time and user equal to its created time and user.
		relation.setGeaendertAm(relation.getErstelltAm());
		relation.setGeaendertVon(relation.getErstelltVon());
		relation.setIdTenant(tennant);
		relation.setRelationType(RelationType.DOCUMENT_TO_USER);
		relation.setRelationStatus(RelationStatusType.ACTIVE);	
		StaticLocators.getRelations().addEntity(relation);
		// The document is reloaded by id and handed to the OpenSearch update so the search side
		// sees the new user link.
		StaticLocators.getOpenSearchProcessing().updateDocument(StaticLocators.getDocuments().getEntityById(documentId));
	}
	
	/**
	 * Creates an INBOX task for the user and links it to the document. There is no existence
	 * check, so each call adds another task, named "Inbox_" plus a timestamp.
	 */
	public static void addUserTaskToDocument(Integer documentId, Integer idUserToAdd, String user, int tennant) throws Exception {
		Task task = new Task();
		task.setErstelltAm(null);
		task.setErstelltVon(user);
		task.setIdTenant(tennant);
		task.setIdUser(idUserToAdd);
		task.setObjectStatusType(TaskStatusType.INBOX, true);
		task.setTaskname("Inbox_"+StaticLocators.getDateTimeStamp());
		task.setErstelltAm(new Date());
		task.setErstelltVon(user);
		task.setGeaendertAm(task.getErstelltAm());
		task.setGeaendertVon(task.getErstelltVon());
		// The UUID is set before addEntity so it is stored with the new task.
		EntityUUID.createTaskUUID(task);
		int taskId = StaticLocators.getTasks().addEntity(task);
		// An id of -1 from addEntity is treated as a failed insert, and no DOCUMENT_TO_TASK
		// relation is created for it.
		if(taskId != -1) {
			Relation relation = new Relation();
			relation.setRelationType(RelationType.DOCUMENT_TO_TASK);
			relation.setIdrelation1(documentId);
			relation.setIdrelation2(taskId);
			relation.setErstelltAm(new Date());
			relation.setErstelltVon(user);
			relation.setGeaendertAm(relation.getErstelltAm());
			relation.setGeaendertVon(relation.getErstelltVon());
			relation.setIdTenant(tennant);
			relation.setRelationStatus(RelationStatusType.ACTIVE);	
			StaticLocators.getRelations().addEntity(relation);						
		}
	}	
	
	/**
	 * Removes every task linked to the document in this tenant, together with its relation. A
	 * failure on one pair is reported, and the loop goes on with the next pair.
	 */
	public static void removeDocumentRelationToTask(Integer documentId, String user, int tennantId) throws Exception {		
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setRelationType(RelationType.DOCUMENT_TO_TASK);
		rfc.setIdrelation1(documentId);
		rfc.setIdTenant(tennantId);
		List<Relation> relationsToDelete = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
		for(int i=0;i<relationsToDelete.size();i++) {
			try {
				// The task is deleted before its relation; if the task delete throws, the relation
				// delete is skipped and the relation stays.
				StaticLocators.getTasks().deleteEntityById(relationsToDelete.get(i).getIdrelation2());
				StaticLocators.getRelations().deleteEntityById(relationsToDelete.get(i).getId());				
			} catch(Exception e) {
				DmsException dmsException = new DmsException(1000, "E", _className, "removeDocumentRelationToTask", null, null, e);
				StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());				
			}			
		}		
		return;
	}	
	
	/**
	 * For each document, drops the user links and the linked tasks that belong to the given users,
	 * then re-sends the document to search. The first exception ends the whole loop and is
	 * reported; documents handled before it stay changed.
	 */
	public static void deleteUsersFromDocuments(HashSet<Integer> documentIds, HashSet<User> users, String user, int tennant) throws Exception {
		try {
			for(Integer documentId: documentIds) {
				RelationFilterClass rfc = new RelationFilterClass();
				rfc.setIdTenant(tennant);
				rfc.setIdrelation1(documentId);
				rfc.setRelationType(RelationType.DOCUMENT_TO_USER);
				List<Relation> relationsToDelete = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
				if(relationsToDelete.size() > 0) {
					for(Relation relationToDelete: relationsToDelete) {
						// Only links whose user is in the set are removed; links of other users
						// stay.
						if(documentToUserRelationExists(users, relationToDelete.getIdrelation2())) {
							StaticLocators.getRelations().deleteEntityById(relationToDelete.getId());
						}						
					}
				}
				rfc = new RelationFilterClass();
				rfc.setIdTenant(tennant);
				rfc.setIdrelation1(documentId);
				rfc.setRelationType(RelationType.DOCUMENT_TO_TASK);
				relationsToDelete = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
				// Example: user 7 owns tasks 10 and 11 and the document links tasks 11 and 12;
				// only task 11 and its relation are deleted.
				HashSet<Integer> userTaskIds = taskIdsOfUsers(users);
				if(relationsToDelete.size() > 0) {
					for(Relation relationToDelete: relationsToDelete) {
						if(userTaskIds.contains(relationToDelete.getIdrelation2())) {
							StaticLocators.getTasks().deleteEntityById(relationToDelete.getIdrelation2());
							StaticLocators.getRelations().deleteEntityById(relationToDelete.getId());
						}				
					}
				}					
				StaticLocators.getOpenSearchProcessing().updateDocument(StaticLocators.getDocuments().getEntityById(documentId));				
			}		
			return;
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "deleteUsersFromDocuments", null,
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
	}

	/**
	 * Links every user to every document, so 2 documents and 3 users give 6 addUserToDocument
	 * calls, plus 6 inbox tasks when withTask is set. The first exception stops all further work
	 * and is reported.
	 */
	public static void addUsersToDocuments(HashSet<Integer> documentIds, HashSet<User> users, String user, int tennant, boolean withTask) throws Exception {
		try {
			for(Integer documentId: documentIds) {
				for(User userToAdd: users) {
					addUserToDocument(documentId, userToAdd.getId(), user, tennant);
					if(withTask) {
						addUserTaskToDocument(documentId, userToAdd.getId(), user, tennant);
					}					
				}
			}		
			return;
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "addUsersToDocuments", null,
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
	}	
	

	/**
	 * Makes the given users the document's user set. Links and tasks not owned by those users are
	 * removed, then each user in the set is added again. Example: the document is linked to users
	 * 1 and 2 and the set is {2, 3}. The link to 1 is deleted, a link to 3 is created, and the
	 * link to 2 is left as it is. An empty set removes all user links and task relations of the
	 * document.
	 */
	public static void replaceUsersFromDocuments(HashSet<Integer> documentIds, HashSet<User> users, String user, int tennant, boolean withTask) throws Exception {
		try {
			for(Integer documentId: documentIds) {
				RelationFilterClass rfc = new RelationFilterClass();
				rfc.setIdTenant(tennant);
				rfc.setIdrelation1(documentId);
				rfc.setRelationType(RelationType.DOCUMENT_TO_USER);
				List<Relation> relationsToDelete = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
				if(relationsToDelete.size() > 0) {
					for(Relation relationToDelete: relationsToDelete) {
						// The negation, compared with deleteUsersFromDocuments, keeps links to
						// users in the set and deletes all others.
						if(!documentToUserRelationExists(users, relationToDelete.getIdrelation2())) {
							StaticLocators.getRelations().deleteEntityById(relationToDelete.getId());
						}						
					}
				}
				rfc = new RelationFilterClass();
				rfc.setIdTenant(tennant);
				rfc.setIdrelation1(documentId);
				rfc.setRelationType(RelationType.DOCUMENT_TO_TASK);
				relationsToDelete = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
				HashSet<Integer> keptTaskIds = taskIdsOfUsers(users);
				if(relationsToDelete.size() > 0) {
					for(Relation relationToDelete: relationsToDelete) {
						// Any linked task not owned by a user in the set is deleted, whoever owns
						// it.
						if(!keptTaskIds.contains(relationToDelete.getIdrelation2())) {
							StaticLocators.getTasks().deleteEntityById(relationToDelete.getIdrelation2());
							StaticLocators.getRelations().deleteEntityById(relationToDelete.getId());
						}				
					}
				}					
				for(User userToAdd: users) {
					addUserToDocument(documentId, userToAdd.getId(), user, tennant);
					// With withTask, every user in the set gets a new inbox task, including users
					// who were already linked.
					if(withTask) {
						addUserTaskToDocument(documentId, userToAdd.getId(), user, tennant);
					}					
				}
			}		
			return;
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "replaceUsersFromDocuments", null,
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
	}	

	/**
	 * Collects into one list the servers the user is linked to over FTP, SFTP and SMTP relations,
	 * and returns true when any server was found.
	 */
	public static boolean isUserLinkedToServer(User user) {
		
		List<IVariablesImpl> serverImpls = new LinkedList<IVariablesImpl>();
		retrieveServerProcessesFromServerUser( serverImpls, user,RelationType.FTP_USER_TO_FTP_SERVER);
		retrieveServerProcessesFromServerUser( serverImpls, user,RelationType.SFTP_USER_TO_SFTP_SERVER);
		retrieveServerProcessesFromServerUser( serverImpls, user,RelationType.SMTP_USER_TO_SMTP_SERVER);
		
		if(serverImpls.size() > 0) return true;
		else return false;
	}
	
	/**
	 * Appends to the caller's list rather than replacing it, so several calls can fill the same
	 * list. The relation filter has no tenant set. Each relation with the user as its first id
	 * adds the server process whose id matches its second id, so duplicate relations add the same
	 * server more than once. On an exception the error is reported and the found flag so far is
	 * returned.
	 */
	public static boolean retrieveServerProcessesFromServerUser(List<IVariablesImpl> serverList, User user, RelationType relationType) {
		boolean found = false;
		try {
		
			List<IVariablesImpl> servers = new LinkedList<IVariablesImpl>();
			servers = ImportProcessHelpers.getServerProcesses();
			RelationFilterClass rfc = new RelationFilterClass();			
			rfc.setIdrelation1(user.getId());
			rfc.setRelationType(relationType);
			List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			for(int i=0;i<entities.size();i++) {
				for(int j=0;j<servers.size();j++) {
					if(servers.get(j).getId() == entities.get(i).getIdrelation2()) {
						serverList.add(servers.get(j));
						found = true;
					}
				}
			}
			return found;
			
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "getImportProcessFromServerUser", null,
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());					
		}
		return found;
	}
	
	/**
	 * Each delete step called here catches and reports its own errors, so a failing step does not
	 * stop the later ones. The outer catch mainly covers the final delete of the user entity.
	 */
	public static void deleteUser(User user, String userName, int tennant) throws Exception {
		try {
			// Tasks are removed first, along with their DOCUMENT_TO_TASK relations, before the
			// user's other relations.
			deleteTasksForUser(user);
			// Group membership stores the user as the second id, while tenant and user-log
			// relations store the user as the first id, which is why the flag differs.
			deleteUserRelations(user, UserRelationType.GROUP_TO_USER, true);
			deleteUserRelations(user, UserRelationType.USER_TO_TENANT, false);	
			deleteUserRelations(user, UserRelationType.USER_TO_USERLOG, false);				
			deleteRelation(user, RelationType.DOCUMENT_TO_USER, true);
			deleteRelation(user, RelationType.FTP_USER_TO_FTP_SERVER, false);
			deleteRelation(user, RelationType.SFTP_USER_TO_SFTP_SERVER, false);
			deleteRelation(user, RelationType.SMTP_USER_TO_SMTP_SERVER, false);
			deleteRelation(user, RelationType.USER_TO_IMPORT_PROCESS, false);
			StaticLocators.getUsers().deleteEntityById(user.getId());			
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "deleteUser", null,
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
	}
	
	/**
	 * The flag picks the side the user id is matched on: true filters on idrelation2, false on
	 * idrelation1. No tenant is set, so matches in all tenants are removed. An exception leaves
	 * the remaining entries undeleted.
	 */
	public static void deleteUserRelations(User user, UserRelationType userRelationType, boolean Relation2) {
		try {
			UserRelationFilterClass urfc = new UserRelationFilterClass();
			urfc.setUserRelationType(userRelationType);
			if(Relation2) {
				urfc.setIdrelation2(user.getId());
			} else {
				urfc.setIdrelation1(user.getId());
			}
			List<UserRelation> entitiesToDelete = StaticLocators.getUserRelations().getEntities(-1, -1, "", urfc);
			for(UserRelation entity: entitiesToDelete) {
				StaticLocators.getUserRelations().deleteEntityById(entity.getId());				
			}
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "deleteUserRelations", null,
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());			
		}
	}
	
	/**
	 * Works like deleteUserRelations but on document and server relations. For DOCUMENT_TO_USER,
	 * the document on the first side is re-sent to search after each deletion.
	 */
	public static void deleteRelation(User user, RelationType relationType, boolean Relation2) {
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(relationType); //relationType
			if(Relation2) {
				rfc.setIdrelation2(user.getId()); //user id
			} else {
				rfc.setIdrelation1(user.getId()); //user id
			}
			
			List<Relation> entitiesToDelete = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			for(Relation entity: entitiesToDelete) {
				StaticLocators.getRelations().deleteEntityById(entity.getId());
				if(relationType == RelationType.DOCUMENT_TO_USER) {
					StaticLocators.getOpenSearchProcessing().updateDocument(StaticLocators.getDocuments().getEntityById(entity.getIdrelation1()));					
				}
			}
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "deleteRelation", null,
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
	}
	
	/**
	 * For each task of the user, first deletes the DOCUMENT_TO_TASK relations that point to it on
	 * their second side, then the task. An exception stops the loop and is reported, so later
	 * tasks stay.
	 */
	public static void deleteTasksForUser(User user) {
		try {			
			TaskFilterClass tfc = new TaskFilterClass();
			tfc.setIdUser(user.getId());
			List<Task> lstTasks = StaticLocators.getTasks().getEntities(-1, -1, "", tfc);
			for(int i=0;i<lstTasks.size();i++) {
				int idTask = lstTasks.get(i).getId();
				RelationFilterClass rfc = new RelationFilterClass();
				rfc.setRelationType(RelationType.DOCUMENT_TO_TASK);
				rfc.setIdrelation2(idTask); //task id
				List<Relation> lstRelations = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);				
				for(Relation relation: lstRelations) {
					StaticLocators.getRelations().deleteEntityById(relation.getId());	
				}
				// The task is deleted only after its relations, so no relation is left pointing to
				// a task that has already been deleted.
				StaticLocators.getTasks().deleteEntityById(idTask);
			}			
		
		} catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "deleteTasksForUser", null,
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
	}	
}
