package org.jalbevio.dms;

import java.io.Serializable;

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
import org.jalbevio.dms.entity.Variables.VariablesDB;
import org.jalbevio.dms.entity.user.Users.UsersDB;

/**
 * Plain holder that passes the DB accessors and the three configurations around together; every
 * field starts null and is filled only through its setter, with no loading of its own.
 */
public class DmsProcessingMapper implements Serializable {

	/** UID */
	private static final long serialVersionUID = 1L;
	
	/** dms-variablen-db */
	private VariablesDB variablesDB;
	/** dms-dokument-db */
	private DocumentsDB documentsDB;
	/** dms-relation-db */
	private RelationsDB relationsDB;
	/** dms-tags-db */
	private TagsDB tagsDB;
	/** dms-aufgaben-db */
	private TasksDB tasksDB;
	/** dms-log-db */
	private LogEntriesDB logDB;
	/** dms-prozess-db */
	private ProcessesDB processDB;
	/** dms-fragmente-db */
	private FragmentsDB fragmentsDB;
	/** dms-users-db */
	private UsersDB usersDB;
	/** dms-konfiguration */
	private DmsVariablesImpl dmsConfig;
	/** tesseract-konfiguration */
	private TesseractVariablesImpl tesseractConfig;
	/** OpenSearch-Konfiguration */
	private OpenSearchVariablesImpl opensearchConfig;

	/**
	 * @return the variablesDB
	 */
	public VariablesDB getVariablesDB() {
		// Null until the setter is called; unlike DmsProcessingHelpers, nothing is created on
		// first access.
		return variablesDB;
	}

	/**
	 * @param variablesDB the variablesDB to set
	 */
	public void setVariablesDB(VariablesDB variablesDB) {
		this.variablesDB = variablesDB;
	}

	/**
	 * @return the documentsDB
	 */
	public DocumentsDB getDocumentsDB() {
		return documentsDB;
	}

	/**
	 * @param documentsDB the documentsDB to set
	 */
	public void setDocumentsDB(DocumentsDB documentsDB) {
		this.documentsDB = documentsDB;
	}

	/**
	 * @return the relationsDB
	 */
	public RelationsDB getRelationsDB() {
		return relationsDB;
	}

	/**
	 * @param relationsDB the relationsDB to set
	 */
	public void setRelationsDB(RelationsDB relationsDB) {
		this.relationsDB = relationsDB;
	}

	/**
	 * @return the tagsDB
	 */
	public TagsDB getTagsDB() {
		return tagsDB;
	}

	/**
	 * @param tagsDB the tagsDB to set
	 */
	public void setTagsDB(TagsDB tagsDB) {
		this.tagsDB = tagsDB;
	}

	/**
	 * @return the tasksDB
	 */
	public TasksDB getTasksDB() {
		return tasksDB;
	}

	/**
	 * @param tasksDB the tasksDB to set
	 */
	public void setTasksDB(TasksDB tasksDB) {
		this.tasksDB = tasksDB;
	}

	/**
	 * @return the logDB
	 */
	public LogEntriesDB getLogDB() {
		return logDB;
	}

	/**
	 * @param logDB the logDB to set
	 */
	public void setLogDB(LogEntriesDB logDB) {
		this.logDB = logDB;
	}

	/**
	 * @return the dmsConfig
	 */
	public DmsVariablesImpl getDmsConfig() {
		// Returns whatever was set last; the config is not reread here, so it reflects the
		// database at the time it was loaded and set.
		return dmsConfig;
	}

	/**
	 * @param dmsConfig the dmsConfig to set
	 */
	public void setDmsConfig(DmsVariablesImpl dmsConfig) {
		this.dmsConfig = dmsConfig;
	}

	/**
	 * @return the tesseractConfig
	 */
	public TesseractVariablesImpl getTesseractConfig() {
		// The same snapshot rule as for the DMS config applies to the Tesseract and OpenSearch
		// configs.
		return tesseractConfig;
	}

	/**
	 * @param tesseractConfig the tesseractConfig to set
	 */
	public void setTesseractConfig(TesseractVariablesImpl tesseractConfig) {
		this.tesseractConfig = tesseractConfig;
	}

	/**
	 * @return the opensearchConfig
	 */
	public OpenSearchVariablesImpl getOpensearchConfig() {
		return opensearchConfig;
	}

	/**
	 * @param opensearchConfig the opensearchConfig to set
	 */
	public void setOpensearchConfig(OpenSearchVariablesImpl opensearchConfig) {
		this.opensearchConfig = opensearchConfig;
	}

	/**
	 * @return the processDB
	 */
	public ProcessesDB getProcessesDB() {
		// Backed by the field processDB; the accessor names use "Processes" while the field does
		// not.
		return processDB;
	}

	/**
	 * @param processDB the processDB to set
	 */
	public void setProcessesDB(ProcessesDB processDB) {
		this.processDB = processDB;
	}

	/**
	 * @return the fragmentsDB
	 */
	public FragmentsDB getFragmentsDB() {
		return fragmentsDB;
	}

	/**
	 * @param fragmentsDB the fragmentsDB to set
	 */
	public void setFragmentsDB(FragmentsDB fragmentsDB) {
		this.fragmentsDB = fragmentsDB;
	}

	/**
	 * @return the usersDB
	 */
	public UsersDB getUsersDB() {
		return usersDB;
	}

	/**
	 * @param usersDB the usersDB to set
	 */
	public void setUsersDB(UsersDB usersDB) {
		this.usersDB = usersDB;
	}

}
