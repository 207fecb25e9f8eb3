/*
 * Gives the rest of the program one shared database connection and one cached access object per
 * table group, all held in static fields. Whichever getter runs first opens the connection from
 * the URL that DmsProperties reads from dms.properties. Each table getter then builds its access
 * object over that connection on first use and returns the same object after that. The three
 * config getters instead build a fresh settings object on every call, filling it from the rows
 * that getVariablesDB returns. Every failure is rethrown as a DmsException, and each method uses
 * its own code from 100 to 111.
 */
package org.jalbevio.dms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.jalbevio.dms.entity.Document.DocumentsDB;
import org.jalbevio.dms.entity.Fragments.FragmentsDB;
import org.jalbevio.dms.entity.Logentries.LogEntriesDB;
import org.jalbevio.dms.entity.Processing.ProcessesDB;
import org.jalbevio.dms.entity.Relation.RelationsDB;
import org.jalbevio.dms.entity.Tags.TagsDB;
import org.jalbevio.dms.entity.Tasks.TasksDB;
import org.jalbevio.dms.entity.Variables.Impl.DmsVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.OpenSearchVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.TesseractVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariablesDB;
import org.jalbevio.dms.entity.user.Users.UsersDB;

public class DmsProcessingHelpers {

	/**
	 * Only checked for null, so once it is opened every later getter reuses this same connection.
	 * Nothing in this class closes it or sets it back to null.
	 */
	private static Connection _dbConn		= null;
	
	/** variablen-DB */
	private static VariablesDB _variablesDB	= null;
	/** dokumenten-DB */
	private static DocumentsDB _documentsDB	= null;
	/** relationen-DB */
	private static RelationsDB _relationsDB	= null;
	/** tags-DB */
	private static TagsDB _tagsDB			= null;
	/** tasks-DB */
	private static TasksDB _tasksDB			= null;
	/** log-DB */
	private static LogEntriesDB _logDB		= null;
	/** processes-DB */
	private static ProcessesDB _processesDB	= null;
	/** fragments-DB */
	private static FragmentsDB _fragmentsDB	= null;
	/** users-DB */
	private static UsersDB _usersDB			= null;
	
	/**
	 * interne Routine zur Rückgabe der Variablen-DB
	 * @return VariablesDB
	 */
	public static VariablesDB getVariablesDB() throws DmsException {
		try {
			// If the properties file or the dmsDBUrl key is missing, DmsProperties returns null.
			// DriverManager then throws a SQLException, which the catch below wraps as code 100.
			// The field stays null, so the next call tries to connect again.
			if (_dbConn==null)	{	_dbConn 	= DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			// If the constructor throws, the field stays null and the next call tries again. After
			// one success the cached object is returned as is.
			if (_variablesDB==null) { _variablesDB = new VariablesDB(_dbConn); }
			return _variablesDB;
		}
		catch (Exception e) {
			// The codes 100 to 111 are unique per method, so the code alone shows which getter
			// failed. The original exception is kept as the cause.
			throw new DmsException(100, "E", "DmsProcessingHelpers", "getVariablesDB", null, e);
		}
	}

	/**
	 * interne Routine zur Rückgabe der Dokumenten-DB
	 * @return DocumentsDB
	 */
	public static DocumentsDB getDocumentsDB() throws DmsException {
		try {
			// Uses the same connection as the other getters. Whichever getter runs first opens it,
			// so the order in which getters are first called does not matter.
			if (_dbConn==null) { _dbConn = DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			if (_documentsDB==null) { _documentsDB = new DocumentsDB(_dbConn); }
			return _documentsDB;
		}
		catch (Exception e) {
			throw new DmsException(101, "E", "DmsProcessingHelpers", "getDocumentsDB", null, e);
		}
	}

	/**
	 * interne Routine zur Rückgabe der Relationen-DB
	 * @return RelationsDB
	 */
	public static RelationsDB getRelationsDB() throws DmsException {
		try {
			if (_dbConn==null) { _dbConn = DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			if (_relationsDB==null) { _relationsDB = new RelationsDB(_dbConn); }
			return _relationsDB;
		}
		catch (Exception e) {
			throw new DmsException(102, "E", "DmsProcessingHelpers", "getRelationsDB", null, e);
		}
	}

	/**
	 * interne Routine zur Rückgabe der Tags-DB
	 * @return TagsDB
	 */
	public static TagsDB getTagsDB() throws DmsException {
		try {
			if (_dbConn==null) { _dbConn = DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			if (_tagsDB==null) { _tagsDB = new TagsDB(_dbConn); }
			return _tagsDB;
		}
		catch (Exception e) {
			throw new DmsException(103, "E", "DmsProcessingHelpers", "getTagsDB", null, e);
		}
	}

	/**
	 * interne Routine zur Rückgabe der Tasks-DB
	 * @return TasksDB
	 */
	public static TasksDB getTasksDB() throws DmsException {
		try {
			if (_dbConn==null) { _dbConn = DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			if (_tasksDB==null) { _tasksDB = new TasksDB(_dbConn); }
			return _tasksDB;
		}
		catch (Exception e) {
			throw new DmsException(104, "E", "DmsProcessingHelpers", "getTasksDB", null, e);
		}
	}

	/** 
	 * interne Routine zur Rückgabe der Log-DB
	 * @return LogEntriesDB
	 */
	public static LogEntriesDB getLogDB() throws DmsException {
		try {
			if (_dbConn==null) { _dbConn = DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			if (_logDB==null) { _logDB = new LogEntriesDB(_dbConn); }
			return _logDB;
		}
		catch (Exception e) {
			throw new DmsException(105, "E", "DmsProcessingHelpers", "getLogDB", null, e);
		}
	}

	/** 
	 * interne Routine zum lesen der DMS-Konfiguration
	 * @return DmsVariablesImpl
	 */
	public static DmsVariablesImpl getDmsConfig() throws DmsException {
		try {
			DmsVariablesImpl dbVariable	= new DmsVariablesImpl();
			// Goes through getVariablesDB, so this call also opens the connection if needed. The
			// filter class picks which variable rows belong to the DMS settings.
			List<Variable> entities 	= getVariablesDB().getEntities(-1L, -1L, "", DmsVariablesImpl.getDefaultVariableFilterClass());
			// Each row is passed to setVariable in list order. An empty list leaves the object in
			// whatever state its constructor gives it.
			for(Variable entity : entities) { dbVariable.setVariable(entity); }
			// Not cached, unlike the table access objects, so each call reflects the variable rows
			// as they are now.
			return dbVariable;
		}
		catch (Exception e) {
			// A failure inside getVariablesDB has already become a DmsException with code 100. It
			// is wrapped again here as code 106, with that exception as its cause.
			throw new DmsException(106, "E", "DmsProcessingHelpers", "getDmsConfig", null, e);
		}
	} 

	/** 
	 * interne Routine zum lesen der Tesseract-Konfiguration
	 * @return TesseractVariablesImpl
	 */
	public static TesseractVariablesImpl getTesseractConfig() throws DmsException {
		try {
			TesseractVariablesImpl dbVariable	= new TesseractVariablesImpl();
			// Works like getDmsConfig but uses the Tesseract filter class. Failures end up as code
			// 107.
			List<Variable> entities 				= getVariablesDB().getEntities(-1L, -1L, "", TesseractVariablesImpl.getDefaultVariableFilterClass());
			for(Variable entity : entities) { dbVariable.setVariable(entity); }
			return dbVariable;
		}
		catch (Exception e) {
			throw new DmsException(107, "E", "DmsProcessingHelpers", "getTesseractConfig", null, e);
		}
	} 

	/** 
	 * interne Routine zum lesen der OpenSearch-Konfiguration
	 * @return OpenSearchVariablesImpl
	 */
	public static OpenSearchVariablesImpl getOpenSearchConfig() throws DmsException {
		try {
			OpenSearchVariablesImpl dbVariable 	= new OpenSearchVariablesImpl();
			// Works like getDmsConfig with the OpenSearch filter class. Failures end up as code
			// 108.
			List<Variable> entities 			= getVariablesDB().getEntities(-1L, -1L, "", OpenSearchVariablesImpl.getDefaultVariableFilterClass());
			for(Variable entity : entities) { dbVariable.setVariable(entity); }
			return dbVariable;
		}
		catch (Exception e) {
			throw new DmsException(108, "E", "DmsProcessingHelpers", "getOpenSearchConfig", null, e);
		}
	} 

	/** 
	 * interne Routine zum lesen der Processe-DB
	 * @return ProcessesDB
	 */
	public static ProcessesDB getProcessesDB() throws DmsException {
		try {
			if (_dbConn==null) { _dbConn = DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			// Cached on first success, like the other table access objects.
			if (_processesDB==null) { _processesDB = new ProcessesDB(_dbConn); }
			return _processesDB;
		}
		catch (Exception e) {
			throw new DmsException(109, "E", "DmsProcessingHelpers", "getProcessesDB", null, e);
		}
	} 

	/** 
	 * interne Routine zum lesen der Fragmente-DB
	 * @return FragmentsDB
	 */
	public static FragmentsDB getFragmentsDB() throws DmsException {
		try {
			if (_dbConn==null) { _dbConn = DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			if (_fragmentsDB==null) { _fragmentsDB = new FragmentsDB(_dbConn); }
			return _fragmentsDB;
		}
		catch (Exception e) {
			throw new DmsException(110, "E", "DmsProcessingHelpers", "getFragmentsDB", null, e);
		}
	} 

	/** 
	 * interne Routine zum lesen der User-DB
	 * @return UsersDB
	 */
	public static UsersDB getUsersDB() throws DmsException {
		try {
			if (_dbConn==null) { _dbConn = DriverManager.getConnection(DmsProperties.getDmsDBUrl()); }
			// Shares the connection with every other access object, so all user queries run over
			// that one connection too.
			if (_usersDB==null) { _usersDB = new UsersDB(_dbConn); }
			return _usersDB;
		}
		catch (Exception e) {
			throw new DmsException(111, "E", "DmsProcessingHelpers", "getUsersDB", null, e);
		}
	} 

}
