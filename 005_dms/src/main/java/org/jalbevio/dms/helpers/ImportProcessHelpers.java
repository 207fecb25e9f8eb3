/*
 * Builds runtime configuration objects from stored variable rows, and reads the ids linked to an
 * import process through active relations. Each get...Processes method first queries one variable
 * group type for a single marker name ("port", "folder", "classname" or "processname"), creating
 * one implementation object per matching row. It then reuses the same filter to load every
 * variable of that row's group into the object. getServerProcesses concatenates the FTP, SFTP,
 * SMTP and folder lists. The getAssigned... methods filter active relations of one type by the
 * import process id on the second side and return the first-side ids as an int array.
 */
package org.jalbevio.dms.helpers;

import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Impl.FTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.FolderServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.SmtpServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;

public class ImportProcessHelpers {

	/**
	 * The result holds FTP entries first, then SFTP, SMTP and folder entries. An exception from
	 * any of the four queries propagates, so no partial list is returned.
	 */
	public static List<IVariablesImpl> getServerProcesses()
			throws Exception {
		List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();
		// FTP Server Processes
		lstServers.addAll(getServerFTPProcesses());
		// SFTP Server Processes
		lstServers.addAll(getServerSFTPProcesses());
		// SMTP Server Processes
		lstServers.addAll(getServerSMTPProcesses());
		// Folder Server Processes
		lstServers.addAll(getServerFolderProcesses());
		return lstServers;
	}

	public static List<IVariablesImpl> getServerFTPProcesses()
			throws Exception {
		// get only entries which have the variablename port 
		VariableFilterClass vfc = new VariableFilterClass();
		{
			vfc.setVariableGroupType(VariableGroupType.FTP);
			vfc.setVariableName("port");
		}
		// Only marker rows named "port" match here, so one server object is created for each port
		// variable of an FTP group.
		List<Variable> entities = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
		List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();
		for (Variable entity : entities) {
			FTPServerImpl serverImpl = new FTPServerImpl();
			serverImpl.setVariable(entity);
			// set the remaining variables of the setting
			vfc.setVariableGroup(entity.getVariableGroup());
			vfc.setVariableName(null);
			// The filter object is reused. Fixing the group and clearing the name widens this
			// second query to every variable of that group, including the port row already passed
			// to setVariable above. Changing the filter does not affect the outer list, which was
			// fetched before the loop.
			List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
			for (Variable entity2 : entities2) {
				// Every variable of the group is handed to the same object in the order the store
				// returns them.
				serverImpl.setVariable(entity2);
			}
			lstServers.add(serverImpl);
		}
		return lstServers;
	}

	/**
	 * Same two-step lookup as getServerFTPProcesses, but for SMTP groups, producing SmtpServerImpl
	 * objects.
	 */
	public static List<IVariablesImpl> getServerSMTPProcesses()
			throws Exception {
		// get only entries which have the variablename port 
		VariableFilterClass vfc = new VariableFilterClass();
		{
			vfc.setVariableGroupType(VariableGroupType.SMTP);
			vfc.setVariableName("port");
		}
		List<Variable> entities = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
		List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();
		for (Variable entity : entities) {
			SmtpServerImpl serverImpl = new SmtpServerImpl();
			serverImpl.setVariable(entity);
			// set the remaining variables of the setting
			vfc.setVariableGroup(entity.getVariableGroup());
			vfc.setVariableName(null);
			List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
			for (Variable entity2 : entities2) {
				serverImpl.setVariable(entity2);
			}
			lstServers.add(serverImpl);
		}
		return lstServers;
	}

	/**
	 * Same two-step lookup as getServerFTPProcesses, but for SFTP groups, producing SFTPServerImpl
	 * objects.
	 */
	public static List<IVariablesImpl> getServerSFTPProcesses()
			throws Exception {
		// get only entries which have the variablename port 
		VariableFilterClass vfc = new VariableFilterClass();
		{
			vfc.setVariableGroupType(VariableGroupType.SFTP);
			vfc.setVariableName("port");
		}
		List<Variable> entities = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
		List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();
		for (Variable entity : entities) {
			SFTPServerImpl serverImpl = new SFTPServerImpl();
			serverImpl.setVariable(entity);
			// set the remaining variables of the setting
			vfc.setVariableGroup(entity.getVariableGroup());
			vfc.setVariableName(null);
			List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
			for (Variable entity2 : entities2) {
				serverImpl.setVariable(entity2);
			}
			lstServers.add(serverImpl);
		}
		return lstServers;
	}

	/**
	 * Folder groups are recognised by a variable named "folder" rather than "port". Otherwise the
	 * lookup matches the server methods.
	 */
	public static List<IVariablesImpl> getServerFolderProcesses()
			throws Exception {
		// get only entries which have the variablename folder 
		VariableFilterClass vfc = new VariableFilterClass();
		{
			vfc.setVariableGroupType(VariableGroupType.FOLDERS);
			vfc.setVariableName("folder");
		}
		List<Variable> entities = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
		List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();
		for (Variable entity : entities) {
			FolderServerImpl serverImpl = new FolderServerImpl();
			serverImpl.setVariable(entity);
			// set the remaining variables of the setting
			vfc.setVariableGroup(entity.getVariableGroup());
			vfc.setVariableName(null);
			List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
			for (Variable entity2 : entities2) {
				serverImpl.setVariable(entity2);
			}
			lstServers.add(serverImpl);
		}
		return lstServers;
	}

	/**
	 * API module groups are found through their "classname" variable. The result holds
	 * ApiModuleImpl objects.
	 */
	public static List<IVariablesImpl> getModuleProcesses()
			throws Exception {
		// get only entries which have the variablename classname 
		VariableFilterClass vfc = new VariableFilterClass();
		{
			vfc.setVariableGroupType(VariableGroupType.API);
			vfc.setVariableName("classname");
		}
		List<Variable> entities = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
		List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();
		for (Variable entity : entities) {
			ApiModuleImpl apiImpl = new ApiModuleImpl();
			apiImpl.setVariable(entity);
			// set the remaining variables of the setting
			vfc.setVariableGroup(entity.getVariableGroup());
			vfc.setVariableName(null);
			List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
			for (Variable entity2 : entities2) {
				apiImpl.setVariable(entity2);
			}
			lstServers.add(apiImpl);
		}
		return lstServers;
	}

	/**
	 * Import process groups are found through their "processname" variable. Each group yields one
	 * ImportServerImpl filled with all of that group's variables.
	 */
	public static List<IVariablesImpl> getImportProcesses()
			throws Exception {
		// get only entries which have the variablename processname 
		VariableFilterClass vfc = new VariableFilterClass();
		{
			vfc.setVariableGroupType(VariableGroupType.IMPORT_PROCESS);
			vfc.setVariableName("processname");
		}
		List<Variable> entities = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
		List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();
		for (Variable entity : entities) {
			ImportServerImpl importProcess = new ImportServerImpl();
			importProcess.setVariable(entity);
			// set the remaining variables of the setting
			vfc.setVariableGroup(entity.getVariableGroup());
			vfc.setVariableName(null);
			List<Variable> entities2 = StaticLocators.getVariables().getEntities(-1, -1, "", vfc);
			for (Variable entity2 : entities2) {
				importProcess.setVariable(entity2);
			}
			lstServers.add(importProcess);
		}
		return lstServers;
	}

	/**
	 * Returns null when the query gives no rows or throws. Otherwise it returns the idrelation1
	 * values in query order. Example: active relations (4 to 7) and (9 to 7) give [4, 9] for
	 * idImportProcess 7.
	 */
	public static int[] getAssignedTagsToImportProcess(int idImportProcess) {
		int rc[] = null;
		try {
			// first get assigned tag ids
			RelationFilterClass rfc = new RelationFilterClass();
			{
				rfc.setRelationType(RelationType.TAG_TO_IMPORT_PROCESS);
				rfc.setIdrelation2(idImportProcess);
				rfc.setRelationStatus(RelationStatusType.ACTIVE);
			}
			List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			// fill array with assigned tags to the import process
			if (entities != null && entities.size() > 0) {
				rc = new int[entities.size()];
				for (int i = 0; i < entities.size(); i++) {
					rc[i] = entities.get(i).getIdrelation1();
				}
				return rc;
			}
		} catch (Exception e) {
			return null;
		}
		return rc;
	}
	
	/**
	 * Unlike the other getAssigned... methods, this returns an empty array rather than null when
	 * no relation matches, unless idUser adds an entry. It returns null only on an exception.
	 */
	public static int[] getAssignedUsersToImportProcess(int idImportProcess, int idUser) {
		try {
			List<Integer> lstRC = new LinkedList<Integer>();
			// first get assigned user ids
			RelationFilterClass rfc = new RelationFilterClass();
			{
				rfc.setRelationType(RelationType.USER_TO_IMPORT_PROCESS);
				rfc.setIdrelation2(idImportProcess);
				rfc.setRelationStatus(RelationStatusType.ACTIVE);
			}
			List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			// fill array with assigned users to the import process
			for (Relation entity:entities) {
				lstRC.add(entity.getIdrelation1());
			}	
			// idUser -1 means nothing is appended. Otherwise the user is added once, compared by
			// Integer value. Example: relation ids [3, 5] with idUser 8 give [3, 5, 8], and with
			// idUser 5 give [3, 5].
			if (idUser != -1 && !lstRC.contains(idUser)) {
				lstRC.add(idUser);
			}
			// fill the result at the end to an array
			int[] array = new int[lstRC.size()];
			for ( int i = 0; i < lstRC.size(); i++) {
			    array[i] = lstRC.get(i).intValue();
			}
			return array;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns the user group ids from active relations in query order. It returns null when none
	 * match or when the query throws.
	 */
	public static int[] getAssignedUserGroupsToImportProcess(int idImportProcess) {
		int rc[] = null;
		try {
			// first get assigned user group ids
			List<Integer> lstRC = new LinkedList<Integer>();
			RelationFilterClass rfc = new RelationFilterClass();
			{
				rfc.setRelationType(RelationType.USERGROUP_TO_IMPORT_PROCESS);
				rfc.setIdrelation2(idImportProcess);
				rfc.setRelationStatus(RelationStatusType.ACTIVE);
			}
			List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			// fill list with assigned user groups to the import process
			for (Relation entity:entities) {
				lstRC.add(entity.getIdrelation1());
			}
			// fill array with assigned user groups to the import process
			if (entities != null && entities.size() > 0) {
				rc = new int[entities.size()];
				for (int i = 0; i < entities.size(); i++) {
					rc[i] = entities.get(i).getIdrelation1();
				}
				return rc;
			}
		} catch (Exception e) {
			return null;
		}
		return rc;
	}

	/**
	 * Returns the module ids from active relations in query order. It returns null when none match
	 * or when the query throws.
	 */
	public static int[] getAssignedModulesToImportProcess(int idImportProcess) {
		int rc[] = null;
		try {
			// first get assigned module ids
			RelationFilterClass rfc = new RelationFilterClass();
			{
				rfc.setRelationType(RelationType.MODULE_TO_IMPORT_PROCESS);
				rfc.setIdrelation2(idImportProcess);
				rfc.setRelationStatus(RelationStatusType.ACTIVE);
			}
			List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			// fill array with assigned modules to the import process
			if (entities != null && entities.size() > 0) {
				rc = new int[entities.size()];
				for (int i = 0; i < entities.size(); i++) {
					rc[i] = entities.get(i).getIdrelation1();
				}
				return rc;
			}
		} catch (Exception e) {
			return null;
		}
		return rc;
	}

}
