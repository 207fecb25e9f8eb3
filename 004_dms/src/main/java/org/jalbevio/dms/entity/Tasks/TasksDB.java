/*
 * JDBC data access for task rows in the dms_tasks table: it inserts, updates and deletes rows, and
 * reads them by id, by name with user, group and tenant, or through a filter object. Filtered
 * reads append SQL text produced by a ConditionBuilder, which works from a filter converter that
 * is configured once when the object is built. Every read passes rows through
 * mapResultSetToObject, which depends on the column order of SQL_READ_ENTITIES. An entity id of -1
 * marks a task that is not stored yet, and per-instance counters record executed inserts, updates
 * and deletes.
 */
package org.jalbevio.dms.entity.Tasks;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.conditionbuilder.ConditionBuilder;
import de.dalretra.entity.helpers.filterbuilder.FilterObjectToPgSQLConverter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class TasksDB implements ITaskRetrieve {

	/**
	 * When true, getEntities, getEntity and getNumberOfEntities print their generated SQL to
	 * standard output before running it.
	 */
	public boolean debug = false;

	protected static final String _tableName = "dms_tasks";
	protected Connection _dbConn;
	/**
	 * The one converter shared with the condition builder; initFilterObject must configure it
	 * before the builder is created.
	 */
	protected FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();
	protected ConditionBuilder _conditionBuilder = null;
	/**
	 * Per-instance counters, raised only after a statement executes without throwing; they are
	 * reported by the getNumberOf methods.
	 */
	private int _updates = 0;
	private int _inserts = 0;
	private int _deletes = 0;

	/**
	 * mapResultSetToObject reads these 16 columns by position, so reordering or adding a column
	 * here means changing the mapping indexes too.
	 */
	protected static final String SQL_READ_ENTITIES = "SELECT id, iduser, idusergroup, idtenant, uuid, taskname, description, duedate, processid, statustypes, changeable, retrievable, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon "
			+ "FROM dms_tasks";

	/**
	 * The id column is left out because the database generates it; addEntity reads it back as a
	 * generated key.
	 */
	private static final String SQL_WRITE_ENTITY = "INSERT INTO dms_tasks(iduser, idusergroup, idtenant, uuid, taskname, description, duedate, processid, statustypes, changeable, retrievable, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon) "
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The creation columns are not in the SET list, so an update keeps the original
	 * erstellungsdatum and erstelltvon; id binds as parameter 14.
	 */
	private static final String SQL_UPDATE_ENTITY = "UPDATE dms_tasks SET iduser=?, idusergroup=?, idtenant=?, uuid=?, taskname=?, description=?, duedate=?, processid=?, statustypes=?, changeable=?, retrievable=?, aenderungsdatum=?, geaendertvon=? WHERE id = ?";

	private static final String SQL_DELETE_ENTITY = "DELETE FROM dms_tasks where id = ?";

	/**
	 * Only the filter converter is set up here; the connection and the condition builder stay
	 * null.
	 */
	public TasksDB() {
		initFilterObject();
	}

	public TasksDB(java.sql.Connection dbConn) throws Exception {
		_dbConn = dbConn;
		initFilterObject();
		// The builder is created after initFilterObject so it receives a converter that already
		// holds the ignore lists.
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
	}

	public TasksDB(String dburl, String driverName) throws Exception {
		// Loading the driver class lets DriverManager find the driver for dburl; close() later
		// closes the connection opened here.
		Class.forName(driverName);
		_dbConn = DriverManager.getConnection(dburl);
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
	}

	/**
	 * Collects the getter names marked with FilterObjectMethodToIgnore on both Task and
	 * TaskFilterClass so the converter leaves them out of conditions, and registers -1, the same
	 * marker this class uses for an unset id, as a value to ignore.
	 */
	protected void initFilterObject() {
		List<String> methodNamesToIgnore = new LinkedList<String>();
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(Task.class, FilterObjectMethodToIgnore.class));
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(TaskFilterClass.class, FilterObjectMethodToIgnore.class));
		_filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
		_filterObjectConvert.addValueToIgnore(-1);
	}

	@Override
	public int addEntity(Task entity) throws TaskException {
		// -1 is returned unchanged when the entity already has an id, and no database work is done
		// in that case.
		int iRC = -1;

		PreparedStatement psWrite = null;

		try {
			// an id other than -1 means the entity is already stored
			if (entity.getId() != -1) {
				return iRC;
			}

			// RETURN_GENERATED_KEYS is needed so the id assigned by the database can be read after
			// execute.
			psWrite = _dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);
			psWrite.setInt(1, entity.getIdUser());
			psWrite.setInt(2, entity.getIdUserGroup());
			psWrite.setInt(3, entity.getIdTenant());
			psWrite.setString(4, entity.getUUID());
			psWrite.setString(5, entity.getTaskname());
			psWrite.setString(6, entity.getDescription());
			// A null due date is stored as SQL NULL; otherwise it is stored as a timestamp, which
			// keeps the time of day.
			if (entity.getDueDate() == null) {
				psWrite.setNull(7, java.sql.Types.DATE);
			} else {
				psWrite.setTimestamp(7, new java.sql.Timestamp(entity.getDueDate().getTime()));
			}
			psWrite.setInt(8, entity.getProcessId());
			psWrite.setBytes(9, entity.getStatusTypes());
			psWrite.setBoolean(10, entity.isChangeable());
			psWrite.setBoolean(11, entity.isRetrievable());
			// Both the change and creation dates must be non-null; otherwise getTime throws and
			// the catch below wraps the error.
			psWrite.setTimestamp(12, new java.sql.Timestamp(entity.getGeaendertAm().getTime()));
			psWrite.setString(13, entity.getGeaendertVon());
			psWrite.setTimestamp(14, new java.sql.Timestamp(entity.getErstelltAm().getTime()));
			psWrite.setString(15, entity.getErstelltVon());

			psWrite.execute();
			// The insert is counted before the key is checked, so an insert that returns no usable
			// key still counts.
			_inserts++;

			java.sql.ResultSet rsWrite = psWrite.getGeneratedKeys();
			if (rsWrite.next()) {
				iRC = rsWrite.getInt(1);
			}

			// A missing key or a key below 1 throws; the catch below catches that exception and
			// rethrows it with the entity text added.
			if (iRC < 1) {
				throw new TaskException("Not able create Entity");
			}

			// The generated id is written back so a later updateEntity call treats this entity as
			// stored.
			entity.setId(iRC);

			return iRC;
		} catch (Exception e) {
			throw new TaskException("Could not create Entity" + entity + ".\n" + e.toString());
		} finally {
			closeQuietly(psWrite);
		}
	}

	@Override
	public int getEntityId(Task entity) throws TaskException {
		int iRC = -1;
		if (entity == null)
			return iRC;
		PreparedStatement ps = null;
		try {

			ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE taskname = ? and iduser=? and idusergroup=? and idtenant=? ");
			ps.setString(1, entity.getTaskname());
			ps.setInt(2, entity.getIdUser());
			ps.setInt(3, entity.getIdUserGroup());
			ps.setInt(4, entity.getIdTenant());
			java.sql.ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				iRC = rs.getInt(1);
			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new TaskException("Could not get EntityID ", e.getCause());
		} finally {
			closeQuietly(ps);
		}
		return iRC;
	}

	@Override
	public void updateEntity(Task entity, boolean Backup) throws TaskException {

		PreparedStatement psWrite = null;
		PreparedStatement psBackup = null;
		try {
			if (entity.getId() != -1) {
				psWrite = _dbConn.prepareStatement(SQL_UPDATE_ENTITY);
				psWrite.setInt(1, entity.getIdUser());
				psWrite.setInt(2, entity.getIdUserGroup());
				psWrite.setInt(3, entity.getIdTenant());
				psWrite.setString(4, entity.getUUID());
				psWrite.setString(5, entity.getTaskname());
				psWrite.setString(6, entity.getDescription());
				if (entity.getDueDate() == null) {
					psWrite.setNull(7, java.sql.Types.DATE);
				} else {
					psWrite.setTimestamp(7, new java.sql.Timestamp(entity.getDueDate().getTime()));
				}
				psWrite.setInt(8, entity.getProcessId());
				psWrite.setBytes(9, entity.getStatusTypes());
				psWrite.setBoolean(10, entity.isChangeable());
				psWrite.setBoolean(11, entity.isRetrievable());
				psWrite.setTimestamp(12, new java.sql.Timestamp(entity.getGeaendertAm().getTime()));
				psWrite.setString(13, entity.getGeaendertVon());
				psWrite.setInt(14, entity.getId());
				psWrite.execute();
				// The update is counted even when no row has this id, because the affected row
				// count is not checked.
				_updates++;

			}
		} catch (Exception e) {
			throw new TaskException("Could not update Entity\n" + entity, e.getCause());
		} finally {
			// An exception thrown while closing here replaces any exception already thrown from
			// the try block.
			if (psWrite != null) {
				try {
					psWrite.close();
				} catch (Exception e) {
					throw new TaskException("Could not close update Entity statement", e.getCause());
				}
			}
			if (psBackup != null) {
				try {
					psBackup.close();
				} catch (Exception e) {
					throw new TaskException("Could not close Backup update statement", e.getCause());
				}
			}
		}
	}

	@Override
	public List<Task> getEntities(long first, long count, String sortCondition, TaskFilterClass filterClass) throws TaskException {
		List<Task> entities = new LinkedList<Task>();
		java.sql.PreparedStatement ps = null;
		try {

			// The condition is appended directly after "FROM dms_tasks" with no separator, so the
			// builder's text must supply its own leading space and keywords.
			String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			String query = SQL_READ_ENTITIES + strCondition;
			if (debug == true) {
				System.out.println(query);
			}
			ps = _dbConn.prepareStatement(query);
			java.sql.ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Task entity = new Task();
				mapResultSetToObject(rs, entity);
				entities.add(entity);
			}

			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new TaskException("Could not get User", e.getCause());
		} finally {
			closeQuietly(ps);
		}
		return entities;
	}

	@Override
	public Task getEntity(TaskFilterClass filterClass) throws TaskException {
		List<Task> entities = new LinkedList<Task>();
		java.sql.PreparedStatement ps = null;
		try {
			String strCondition = _conditionBuilder.getCondition(filterClass);
			String query = SQL_READ_ENTITIES + strCondition;
			if (debug == true) {
				System.out.println(query);
			}
			ps = _dbConn.prepareStatement(query);
			java.sql.ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Task entity = new Task();
				mapResultSetToObject(rs, entity);
				entities.add(entity);
			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new TaskException("Could not get Entity", e.getCause());
		} finally {
			closeQuietly(ps);
		}

		if (entities.size() > 1) {
			throw new TaskException("Too many Entities detected. Received " + entities.size() + " Entities.");
		} else if (entities.size() == 0) {
			return null;
		} else {
			return entities.get(0);
		}

	}

	@Override
	public long getNumberOfEntities(TaskFilterClass filterClass) throws TaskException {
		long RC = 0;
		Statement statement = null;
		try {

			String strCondition = _conditionBuilder.getCondition(filterClass);
			// No parameters are bound here, so a plain Statement is used; the condition is the
			// same filter-only form that getEntity uses.
			String query = "SELECT count(*) AS ROWCOUNT FROM  dms_tasks " + strCondition;
			if (debug == true) {
				System.out.println(query);
			}
			statement = this._dbConn.createStatement();
			ResultSet results = statement.executeQuery(query);
			// count(*) yields a single row, so the loop sets RC once; RC stays 0 only if no row
			// comes back.
			while (results.next()) {
				RC = results.getLong(1);
			}
			results.close();
			statement.close();

		} catch (Exception e) {
			throw new TaskException("Could not retrieve number of Entities\n" + e.toString());
		} finally {
			closeQuietly(statement);
		}
		return RC;
	}

	@Override
	public Task getEntityById(int id) throws TaskException {

		// -1 is the unsaved-id marker, so it returns null without querying.
		if (id == -1) {
			return null;
		}
		// The fresh Task's id is relied on to stay -1 unless a row is mapped into it; the check
		// after the query uses that.
		Task entity = new Task();
		java.sql.PreparedStatement ps = null;
		try {
			ps = this._dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE id = ?");
			ps.setInt(1, id);
			java.sql.ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				mapResultSetToObject(rs, entity);

			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new TaskException("Could not get EntityById", e.getCause());
		} finally {
			closeQuietly(ps);
		}
		// id still -1 means no row was found
		if (entity.getId() == -1) {
			return null;
		}
		return entity;

	}

	@Override
	public void deleteEntityById(int id) throws TaskException {
		PreparedStatement statement = null;
		try {
			statement = this._dbConn.prepareStatement(SQL_DELETE_ENTITY);
			statement.setInt(1, id);
			statement.execute();
			_deletes++;
			statement.close();

		} catch (Exception e) {
			throw new TaskException("Could not delete Entity with id " + id + " ", e.getCause());
		} finally {
			closeQuietly(statement);
		}

	}

	@Override
	public int getNumberOfInserts() {
		return this._inserts;
	}

	@Override
	public int getNumberOfUpdates() {
		return this._updates;
	}

	@Override
	public int getNumberOfDeletes() {
		return this._deletes;
	}

	/**
	 * Fills the task from the current row using the column positions of SQL_READ_ENTITIES; the due
	 * date is checked through getObject so a NULL column gives a null date, while the change and
	 * creation timestamps must be non-NULL or getTime throws.
	 */
	protected void mapResultSetToObject(java.sql.ResultSet rs, Task entity) throws Exception {
		entity.setId(rs.getInt(1));
		entity.setIdUser(rs.getInt(2));
		entity.setIdUserGroup(rs.getInt(3));
		entity.setIdTenant(rs.getInt(4));
		entity.setUUID(rs.getString(5));
		entity.setTaskname(rs.getString(6));
		entity.setDescription(rs.getString(7));
		java.lang.Object obj = rs.getObject(8);

		if (obj == null) {
			entity.setDueDate(null);
		} else {
			entity.setDueDate(new Date(rs.getTimestamp(8).getTime()));
		}
		entity.setProcessId(rs.getInt(9));
		entity.setStatusTypes(rs.getBytes(10));
		entity.setChangeable(rs.getBoolean(11));
		entity.setRetrievable(rs.getBoolean(12));
		entity.setGeaendertAm(new Date(rs.getTimestamp(13).getTime()));
		entity.setGeaendertVon(rs.getString(14));
		entity.setErstelltAm(new Date(rs.getTimestamp(15).getTime()));
		entity.setErstelltVon(rs.getString(16));
	}

	/**
	 * Closes the connection whether it was passed in or opened by this object; any exception,
	 * including one from a null connection, is swallowed.
	 */
	public void close() {
		try {
			if (!_dbConn.isClosed())
				_dbConn.close();
		} catch (Exception e) {
			// errors on close are ignored
		}
	}

}
