/*
 * Seeds the DMS database with default configuration variables, a default PDF import process with
 * its relation, and an admin user. The constructor opens one JDBC connection from the DmsDatabase
 * settings and hands it to the variable, user and relation DAOs, which every write method then
 * shares. Each write method stamps creation and change metadata, sets a UUID, and inserts only
 * when the DAO lookup returns -1, so rerunning a method skips rows already stored. Failures are
 * wrapped in a DmsException with a method-specific code, and close() must come after the writes
 * because it ends the shared connection.
 */
package org.jalbevio.dms.setup;

import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Helpers.SaltedMD5;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Relation.RelationsDB;
import org.jalbevio.dms.entity.Variables.Impl.DBVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.OpenSearchVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.TesseractVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.entity.Variables.VariableType;
import org.jalbevio.dms.entity.Variables.VariablesDB;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.entity.user.Users.UsersDB;

public class DmsDefaultData implements Serializable, AutoCloseable {

	private static final long serialVersionUID = 1L;
	private final static String _className = "DmsDefaultData";
	
	/**
	 * Connection settings, read both by init and by writeDBData.
	 */
	private DmsDatabase database;
	/**
	 * Opened once in init and used by all three DAOs, so closing it ends their access too.
	 */
	private Connection _dbConn;
	private VariablesDB _variablesDB;
	private RelationsDB _relationsDB;
	private UsersDB _usersDB;

	public DmsDefaultData(DmsDatabase database) throws DmsException {
		this.database = database;
		try {
			init();
		} catch (Exception e) {
			// Any failure in init, such as a driver or connection error, becomes code 1040, so a
			// constructed object always has all three DAOs assigned.
			throw new DmsException(1040, "E", _className, "DmsDefaultData", null, e);
		}
	}
	
	private void init() throws Exception {
		String _dburl = new StringBuilder().append("jdbc:postgresql://").append(database.getHost()).append(":").append(database.getPort()).append("/")
				.append(database.getDatabase()).toString();
		_dbConn = DriverManager.getConnection(_dburl, database.getUsername(), database.getPassword());
		_variablesDB = new VariablesDB(_dbConn);
		_usersDB = new UsersDB(_dbConn);
		_relationsDB = new RelationsDB(_dbConn);
	}
	
	/**
	 * Methode zum schreiben der DB Variablen
	 * @throws DmsException
	 */
	public void writeDBData() throws DmsException {
		try {
			// Built the same way as in init, so the stored DB variables describe the connection
			// this setup itself used.
			String dburl = new StringBuilder().append("jdbc:postgresql://").append(database.getHost()).append(":")
					.append(database.getPort()).append("/").append(database.getDatabase()).toString();
			DBVariablesImpl dbVariables = new DBVariablesImpl();
			dbVariables.setPassword(database.getPassword());
			dbVariables.setUrl(dburl);
			dbVariables.setUser(database.getUsername());
			HashMap<String, Variable> hmVariables = dbVariables.getVariables();
			Set<String> keys = hmVariables.keySet();
			// One timestamp for the whole group, so every variable gets identical creation and
			// change dates.
			Date erstellungsDatum = new Date();
			for (String key: keys) {
				Variable var = hmVariables.get(key);
				var.setErstelltAm(erstellungsDatum);
				var.setGeaendertAm(var.getErstelltAm());
				var.setErstelltVon("DmsDefaultData");
				var.setGeaendertVon(var.getErstelltVon());
				// The UUID is assigned only after the name, value and metadata fields have been
				// filled in.
				var.setUUID(EntityUUID.createVariableUUID(var));
				// A result of -1 means the variable is not stored yet; only then is it inserted,
				// so an existing row keeps its value on rerun.
				int varID = _variablesDB.getEntityId(var);
				if (-1 == varID) {
					varID = _variablesDB.addEntity(var);
				}
			}
		} catch (Exception e) {
			throw new DmsException(1041, "E", _className, "writeDBData", "DB Connection params not created.", e);
		}
	}
	
	/**
	 * Methode zum schreiben der OpenSearch Variablen
	 * @throws DmsException
	 */
	public void writeOpenSearchData() throws DmsException {
		try {
			// Fixed defaults for the OpenSearch connection, stored through the same
			// lookup-then-insert loop as the DB variables.
			OpenSearchVariablesImpl osVariables = new OpenSearchVariablesImpl();
			osVariables.setIndexname("dms");
			osVariables.setPassword("admin");
			osVariables.setUser("admin");
			osVariables.setUrl("http://localhost:9200");
			HashMap<String, Variable> hmVariables = osVariables.getVariables();
			Set<String> keys = hmVariables.keySet();
			Date erstellungsDatum = new Date();
			for (String key: keys) {
				Variable var = hmVariables.get(key);
				var.setErstelltAm(erstellungsDatum);
				var.setGeaendertAm(erstellungsDatum);
				var.setErstelltVon("DmsDefaultData");
				var.setGeaendertVon(var.getErstelltVon());
				var.setUUID(EntityUUID.createVariableUUID(var));
				int varID = _variablesDB.getEntityId(var);
				if (-1 == varID) {
					varID = _variablesDB.addEntity(var);
				}
			}
		} catch (Exception e) {
			throw new DmsException(1042, "E", _className, "writeOpenSearchData", "Not able writing OpenSearch connection params", e);
		}
	}

	/**
	 * Methode zum schreiben der Tesseract Konfiguration
	 * @throws DmsException
	 */
	public void writeTesseractData() throws DmsException {
		try {
			// Tesseract binary and language-data locations plus OCR settings, stored as variables
			// in the same way.
			TesseractVariablesImpl tsVariables = new TesseractVariablesImpl();
			tsVariables.setBinaryFolder("/usr/bin");
			tsVariables.setDataFolder("/usr/share/tesseract/4/tessdata");
			tsVariables.setExecutableName("tesseract");
			tsVariables.setLanguage("deu");
			tsVariables.setOem(3);
			tsVariables.setPsm(3);
			tsVariables.setPDFToTiffDPI(200);
			HashMap<String, Variable> hmVariables = tsVariables.getVariables();
			Set<String> keys = hmVariables.keySet();
			Date erstellungsDatum = new Date();
			for (String key: keys) {
				Variable var = hmVariables.get(key);
				var.setErstelltAm(erstellungsDatum);
				var.setGeaendertAm(erstellungsDatum);
				var.setErstelltVon("DmsDefaultData");
				var.setGeaendertVon(var.getErstelltVon());
				var.setUUID(EntityUUID.createVariableUUID(var));
				int varID = _variablesDB.getEntityId(var);
				if (-1 == varID) {
					varID = _variablesDB.addEntity(var);
				}
			}
		} catch (Exception e) {
			throw new DmsException(1043, "E", _className, "writeTesseractData", "Not able generate Tesseract configuration", e);
		}
	}
	
	/**
	 * Methode um erste Importserverkonfiguration zu schreiben
	 * @throws DmsException
	 */
	public void writeDefaultImporter() throws DmsException {
		try {
			ImportServerImpl importServer = new ImportServerImpl();
			importServer.setProcessactive(true);
			importServer.setProcessName("Default PDF Importer");
			importServer.setDescription("Default PDF Importer");
			HashMap<String, Variable> hmVariables = importServer.getVariables();
			Set<String> keys = hmVariables.keySet();
			Date erstellungsDatum = new Date();
			// Declared outside the loop, but each iteration overwrites it with that variable's
			// lookup or insert result.
			int varID = -1;
			for (String key: keys) {
				Variable var = hmVariables.get(key);
				var.setErstelltAm(erstellungsDatum);
				var.setGeaendertAm(erstellungsDatum);
				var.setErstelltVon("DmsDefaultData");
				var.setGeaendertVon(var.getErstelltVon());
				var.setUUID(EntityUUID.createVariableUUID(var));
				// Unlike the other groups, the importer variables are marked as not changeable.
				var.setChangeable(false);
				varID = _variablesDB.getEntityId(var);
				if (-1 == varID) {
					varID = _variablesDB.addEntity(var);
					// Only a newly inserted "processname" variable supplies the import server id
					// that the relation below references.
					if (var.getVariableName().equals("processname")) {
						importServer.setId(varID);
					}
				}
			}
			// If "processname" already existed, setId is not called in this run, so whether a
			// relation is written then depends on the id importServer starts with.
			if (-1 != importServer.getId()) {
				Relation relation = new Relation();
				relation.setErstelltVon("DmsDefaultData");
				relation.setErstelltAm(new Date());
				relation.setRecordStatus(RecordStatusType.ACTIVE);
				relation.setRelationStatus(RelationStatusType.ACTIVE);
				relation.setGeaendertVon(relation.getErstelltVon());
				relation.setGeaendertAm(relation.getErstelltAm());
				// The first side is the fixed id 1 and the second is the process-name variable id,
				// typed IMPORT_FOLDER_TO_IMPORT_PROCESS.
				relation.setIdrelation1(1);
				relation.setIdrelation2(importServer.getId());
				relation.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
				// Same lookup-before-insert as for variables, so rerunning does not duplicate an
				// existing relation.
				int idTemp = _relationsDB.getEntityId(relation);
				if (-1 == idTemp) {
					_relationsDB.addEntity(relation);
				}
			}
		} catch (Exception e) {
			throw new DmsException(1044, "E", _className, "writeDefaultImporter", "Not able create default PDF Importer", e);
		}
	}
	
	/**
	 * Methde um Konfiguration der Verzeichnisse zu schreiben
	 * @throws DmsException
	 */
	public void writeDefaultDmsConfig() throws DmsException {
		try {
			// Each row holds the name, value and description; every row becomes a STRING variable
			// of type CONFIG in group "dms".
			String[][] variablesToWrite = {
					{"tempfolder", "/opt/<CHANGEME>/temp", "Tempfolder"},
					{"importfolder", "/opt/<CHANGEME>/import", "Importfolder"},
					{"archivefolder", "/opt/<CHANGEME>/archive", "Archivefolder"},
					{"datafolder", "/opt/<CHANGEME>/data", "Datafolder"},
					{"importImageTypes", "pdf;jpg;tiff", "Supported Image Types"},
					{"modulefolder", "/opt/<CHANGEME>/api", "API-Folder"}
			};
			for (int i = 0; i < variablesToWrite.length; i++) {
				Variable var = new Variable();
				var.setVariableGroup("dms");
				var.setVariableGroupType(VariableGroupType.CONFIG);
				var.setVariableType(VariableType.STRING);
				var.setVariableName(variablesToWrite[i][0]);
				var.setVariableValue(variablesToWrite[i][1]);
				var.setBeschreibung(variablesToWrite[i][2]);
				// Unlike the other write methods, this takes a fresh timestamp for each variable,
				// so dates can differ slightly between rows.
				Date erstellungsDatum = new Date();
				var.setErstelltAm(erstellungsDatum);
				var.setGeaendertAm(erstellungsDatum);
				var.setErstelltVon("DmsDefaultData");
				var.setGeaendertVon(var.getErstelltVon());
				var.setUUID(EntityUUID.createVariableUUID(var));
				int varID = _variablesDB.getEntityId(var);
				if (-1 == varID) {
					varID = _variablesDB.addEntity(var);
				}
			}
		} catch (Exception e) {
			// Reported under code 1045 with the label "writeDefaultFolders".
			throw new DmsException(1045, "E", _className, "writeDefaultFolders", "Not able generate default folders", e);
		}
	}
	
	/**
	 * Benutzer admin mit Kennzeichen admin anlegen
	 * @throws DmsException
	 */
	public void createDefaultUser() throws DmsException {
		try {
			User user = new User();
			user.setAccessType(UsersAccessType.ADMIN);
			user.setBenutzerEmail("amdmin@change.me");
			user.setBenutzerName("admin");
			// The password is stored as the hash returned by SaltedMD5, not as the plain string.
			user.setBenutzerPassword(SaltedMD5.generateStorngPasswordHash("admin"));
			user.setBeschreibung("Default generated Admin user");
			user.setErstelltVon("DmsDefaultData");
			user.setErstellungsDatum(new Date());
			user.setGeaendertVon(user.getErstelltVon());
			user.setAenderungsDatum(user.getErstellungsDatum());
			user.setGesperrt(false);
			// The default user is created unlocked and marked as not changeable.
			user.setChangeable(false);
			// The UUID is assigned after all other user fields are set, just before the existence
			// lookup.
			user.setUUID(EntityUUID.createUserUUID(user));
			// Inserted only when the lookup returns -1, so a rerun leaves an existing admin user
			// as it is.
			int id = _usersDB.getEntityId(user);
			if (-1 == id) {
				_usersDB.addEntity(user);
			}
		} catch (Exception e) {
			throw new DmsException(1046, "E", _className, "createDefaultUser", "Not able generate default admin user.", e);
		}
	}

	/**
	 * Closes the shared database connection.
	 * @throws SQLException
	 */
	@Override
	public void close() throws SQLException {
		// The check lets close() be called more than once: a null or already closed connection is
		// skipped.
		if (_dbConn != null && !_dbConn.isClosed()) {
			_dbConn.close();
		}
	}

}
