/*
 * Stores Variable records in one database table over JDBC and supports insert, update, delete,
 * lookup by id or by name, and filtered, paged reads and counts. Each constructor sets up the
 * filter converter and then calls setTableName, which builds every SQL string this class runs. All
 * statements share one connection. Filtered reads append a condition string from ConditionBuilder
 * to the base SELECT. Rows are mapped back by column position in mapResultSetToObject, so the
 * SELECT column list and the mapper's indices must change together.
 */
package org.jalbevio.dms.entity.Variables;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.conditionbuilder.ConditionBuilder;
import de.dalretra.entity.helpers.filterbuilder.FilterObjectToPgSQLConverter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class VariablesDB implements IVariablesRetrieve {

	/**
	 * When true, getEntities, getEntity and getNumberOfEntities print their generated SQL to
	 * standard output before running it.
	 */
	public boolean debug = false;
	private String _tableName = "dms_variables";
	/**
	 * Shared by every statement and closed by close(). The no-argument constructor leaves it null.
	 */
	private Connection _dbConn = null;
	/**
	 * Set up by initFilterObject before setTableName wraps it in a ConditionBuilder.
	 */
	private FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();
	private ConditionBuilder _conditionBuilder = null;
	/**
	 * Each counter goes up only after its statement executes without throwing.
	 */
	private int _updates = 0;
	private int _inserts = 0;
	private int _deletes = 0;

	// Built by setTableName, which every constructor calls.
	private String SQL_READ_VARIABLES;
	private String SQL_WRITE_VARIABLE;
	private String SQL_UPDATE_VARIABLE;
	private String SQL_DELETE_VARIABLE;

	public VariablesDB() {
		initFilterObject();
		setTableName(_tableName);
	}

	public VariablesDB(Connection dbConn) throws Exception {
		this._dbConn = dbConn;
		initFilterObject();
		setTableName(_tableName);

	}

	/**
	 * Rebuilds the ConditionBuilder and all four SQL strings from the given name, so every method
	 * uses the new table after this call.
	 */
	public void setTableName(String tableName) {
		_tableName = tableName;
		this._conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
		// This column order fixes positions 1 to 15 for mapResultSetToObject, and getEntityId
		// reads position 1 as the id.
		SQL_READ_VARIABLES = new StringBuilder(
				"SELECT id, idtenant, uuid, variabletype, variablegrouptype, variablegroup, variablename, variablevalue, beschreibung, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, changeable, retrievable FROM ")
						.append(_tableName).toString();
		// id is left out so the database assigns it and addEntity reads it back as a generated
		// key. The 14 placeholders follow the column order and are bound by index.
		SQL_WRITE_VARIABLE = new StringBuilder("INSERT INTO ").append(_tableName)
				.append("(idtenant, uuid, variabletype, variablegrouptype, variablegroup, variablename, variablevalue, beschreibung, ")
				.append("aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, changeable, retrievable ) ")
				.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
		// The creation date and creator are not in the SET list, so an update keeps them. The 13th
		// placeholder is the id in the WHERE clause.
		SQL_UPDATE_VARIABLE = new StringBuilder("UPDATE ").append(_tableName)
				.append(" SET idtenant=?, uuid=?, variabletype=?, variablegrouptype=?, variablegroup=?, variablename=?, variablevalue=?, beschreibung=?, ")
				.append("aenderungsdatum=?, geaendertvon=?, changeable=?, retrievable=? ").append("WHERE id = ?")
				.toString();
		SQL_DELETE_VARIABLE = new StringBuilder("DELETE FROM ").append(_tableName)
				.append(" where id = ?").toString();
	}

	/**
	 * Loads the driver class by name before opening the connection from the URL through
	 * DriverManager.
	 */
	public VariablesDB(String dburl, String driverName) throws Exception {
		Class.forName(driverName);
		_dbConn = DriverManager.getConnection(dburl);
		initFilterObject();
		setTableName(_tableName);
	}

	/**
	 * Collects the getter names marked with FilterObjectMethodToIgnore on Variable and
	 * VariableFilterClass so the converter skips them. It also registers -1, the value this class
	 * uses for an unset id, as a value to ignore.
	 */
	private void initFilterObject() {
		List<String> methodNamesToIgnore = new LinkedList<String>();
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(Variable.class, FilterObjectMethodToIgnore.class));
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(VariableFilterClass.class, FilterObjectMethodToIgnore.class));
		_filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
		_filterObjectConvert.addValueToIgnore(-1);
	}

	/**
	 * Inserts only when the entity's id is -1; for any other id it does nothing and returns -1. On
	 * success it returns the generated key and writes it into the entity. Any failure, including a
	 * missing key or a key below 1, is rethrown as VariableException with the entity text and the
	 * cause's message.
	 */
	@Override
	public int addEntity(Variable entity) throws VariableException {
		int iRC = -1;
		PreparedStatement psWrite = null;
		ResultSet rsWrite = null;
		try {
			if (entity.getId() == -1) {
				psWrite = _dbConn.prepareStatement(SQL_WRITE_VARIABLE, Statement.RETURN_GENERATED_KEYS);
				psWrite.setInt(1, entity.getIdTenant());
				psWrite.setString(2, entity.getUUID());
				// The type is stored as its enum ordinal, while the group type uses getCode, so
				// reordering the VariableType constants changes the number stored.
				psWrite.setInt(3, entity.getVariableType().ordinal());
				psWrite.setInt(4, entity.getVariableGroupType().getCode());
				psWrite.setString(5, entity.getVariableGroup());
				psWrite.setString(6, entity.getVariableName());
				psWrite.setString(7, entity.getVariableValue());
				psWrite.setString(8, entity.getBeschreibung());
				// A null change date raises a NullPointerException here, which the catch below
				// turns into VariableException.
				psWrite.setTimestamp(9, new Timestamp(entity.getGeaendertAm().getTime()));
				psWrite.setString(10, entity.getGeaendertVon());
				psWrite.setTimestamp(11, new Timestamp(entity.getErstelltAm().getTime()));
				psWrite.setString(12, entity.getErstelltVon());
				// A null Boolean is written as SQL NULL; passing it to setBoolean would fail when
				// it is unboxed.
				if (entity.isChangeable() == null)
					psWrite.setNull(13, java.sql.Types.BOOLEAN);
				else {
					psWrite.setBoolean(13, entity.isChangeable());
				}

				if (entity.isRetrievable() == null)
					psWrite.setNull(14, java.sql.Types.BOOLEAN);
				else {
					psWrite.setBoolean(14, entity.isRetrievable());
				}

				psWrite.execute();
				_inserts++;
				rsWrite = psWrite.getGeneratedKeys();
				if (rsWrite.next()) {
					iRC = rsWrite.getInt(1);
				}
				if (iRC < 1) {
					throw new VariableException("Not able create Entity");
				}

				entity.setId(iRC);
			}
		} catch (Exception e) {
			throw new VariableException("Could not create Entity"+entity+".\n"+e.toString());
		} finally {
			closeQuietly(rsWrite, psWrite);
		}
		return iRC;
	}

	/**
	 * Returns the id of the first row with the entity's name, group and tenant. It returns -1 for
	 * a null entity or when nothing matches; for example, name "x", group "g" and tenant 3 with no
	 * such row gives -1.
	 */
	@Override
	public int getEntityId(Variable entity) throws VariableException {
		int iRC = -1;
		if (entity == null)
			return iRC;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = _dbConn
					.prepareStatement(SQL_READ_VARIABLES + " WHERE variablename = ? and variablegroup = ? and idtenant=? ");
			ps.setString(1, entity.getVariableName());
			ps.setString(2, entity.getVariableGroup());
			ps.setInt(3, entity.getIdTenant());
			rs = ps.executeQuery();
			if (rs.next()) {
				iRC = rs.getInt(1);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new VariableException("Could not get EntityID ", e.getCause());
		} finally {
			closeQuietly(rs, ps);
		}
		return iRC;
	}

	/**
	 * Writes every column except the creation fields back to the row with the entity's id, and
	 * does nothing when the id is -1. The Backup flag is not read. An exception thrown while
	 * closing in finally replaces any exception from the try block.
	 */
	@Override
	public void updateEntity(Variable entity, boolean Backup) throws VariableException {

		PreparedStatement psUpdate = null;
		PreparedStatement psBackup = null;
		try {
			if (entity.getId() != -1) {
				psUpdate = _dbConn.prepareStatement(SQL_UPDATE_VARIABLE);
				psUpdate.setInt(1, entity.getIdTenant());
				psUpdate.setString(2, entity.getUUID());
				psUpdate.setInt(3, entity.getVariableType().ordinal());
				psUpdate.setInt(4, entity.getVariableGroupType().getCode());
				psUpdate.setString(5, entity.getVariableGroup());
				psUpdate.setString(6, entity.getVariableName());
				psUpdate.setString(7, entity.getVariableValue());
				psUpdate.setString(8, entity.getBeschreibung());
				psUpdate.setTimestamp(9, new Timestamp(entity.getGeaendertAm().getTime()));
				psUpdate.setString(10, entity.getGeaendertVon());
				if (entity.isChangeable() == null)
					psUpdate.setNull(11, java.sql.Types.BOOLEAN);
				else {
					psUpdate.setBoolean(11, entity.isChangeable());
				}

				if (entity.isRetrievable() == null)
					psUpdate.setNull(12, java.sql.Types.BOOLEAN);
				else {
					psUpdate.setBoolean(12, entity.isRetrievable());
				}
				// The id is bound last because it fills the WHERE placeholder.
				psUpdate.setInt(13, entity.getId());
				psUpdate.execute();
				_updates++;
			}
		} catch (Exception e) {
			throw new VariableException("Could not update Entity\n" + entity, e.getCause());
		} finally {
			if (psUpdate != null)
				try {
					psUpdate.close();
				} catch (Exception e) {
					throw new VariableException("Could not close update Entity statement", e.getCause());
				}
			if (psBackup != null)
				try {
					psBackup.close();
				} catch (Exception e) {
					throw new VariableException("Could not close Backup update statement", e.getCause());
				}

		}
	}

	/**
	 * Passes paging and sorting to ConditionBuilder with count before first, the reverse of this
	 * method's parameters. It returns an empty list when no rows match.
	 */
	@Override
	public List<Variable> getEntities(long first, long count, String sortCondition, VariableFilterClass filterClass)
			throws VariableException {
		List<Variable> entities = new LinkedList<Variable>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			String query = new StringBuilder(SQL_READ_VARIABLES).append(strCondition).toString();
			if (this.debug)
				System.out.println(query);
			// The query has no placeholders; all filter values are already inside the condition
			// string.
			ps = _dbConn.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				Variable entity = new Variable();
				mapResultSetToObject(rs, entity);
				entities.add(entity);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new VariableException("Could not get Entities", e.getCause());
		} finally {
			closeQuietly(rs, ps);
		}
		return entities;

	}

	/**
	 * Returns null when no row matches and throws when more than one matches. The count is checked
	 * only after the result set and statement are closed.
	 */
	@Override
	public Variable getEntity(VariableFilterClass filterClass) throws VariableException {
		List<Variable> entities = new LinkedList<Variable>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			String strCondition = _conditionBuilder.getCondition(filterClass);
			String query = new StringBuilder(SQL_READ_VARIABLES).append(strCondition).toString();
			if (this.debug)
				System.out.println(query);
			ps = _dbConn.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				Variable entity = new Variable();
				mapResultSetToObject(rs, entity);
				entities.add(entity);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new VariableException("Could not get Entity", e.getCause());
		} finally {
			closeQuietly(rs, ps);
		}
		if (entities.size() > 1)
			throw new VariableException("Too many Entities detected. Received " + entities.size() + " Parameters.");

		if (entities.size() == 0)
			return null;
		else
			return entities.get(0);
	}

	/**
	 * Counts the rows that match the same condition as getEntity, using a plain Statement.
	 * count(*) yields one row, so the loop sets RC once.
	 */
	@Override
	public long getNumberOfEntities(VariableFilterClass filterClass) throws VariableException {
		long RC = 0;
		Statement statement = null;
		ResultSet results = null;
		try {

			String strCondition = _conditionBuilder.getCondition(filterClass);
			String query = new StringBuilder("SELECT count(*) AS ROWCOUNT FROM  ").append(_tableName).append(" ")
					.append(strCondition).toString();
			if (this.debug)
				System.out.println(query);
			statement = _dbConn.createStatement();
			results = statement.executeQuery(query);
			while (results.next()) {
				RC = results.getLong(1);
			}
			results.close();
			statement.close();

		} catch (Exception e) {
			throw new VariableException("Could not retrieve number of Entities\n" + e.toString());
		} finally {
			closeQuietly(results, statement);
		}
		return RC;
	}

	/**
	 * An id of -1 returns null. Any other id with no matching row returns a new, unfilled Variable
	 * rather than null.
	 */
	@Override
	public Variable getEntityById(int id) throws VariableException {

		if (id == -1)
			return null;
		Variable entity = new Variable();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = _dbConn.prepareStatement(SQL_READ_VARIABLES + " WHERE id = ?");
			ps.setInt(1, id);
			rs = ps.executeQuery();
			if (rs.next()) {
				mapResultSetToObject(rs, entity);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new VariableException("Could not get EntityById", e.getCause());
		} finally {
			closeQuietly(rs, ps);
		}
		return entity;
	}

	/**
	 * The delete counter goes up even when no row had the given id, because the result of execute
	 * is not checked.
	 */
	@Override
	public void deleteEntityById(int id) throws VariableException {
		PreparedStatement statement = null;
		try {
			statement = _dbConn.prepareStatement(SQL_DELETE_VARIABLE);
			statement.setInt(1, id);
			statement.execute();
			_deletes++;
			statement.close();
		} catch (Exception e) {
			throw new VariableException("Could not delete Entity with id " + id + " ", e.getCause());
		} finally {
			closeQuietly(null, statement);
		}
	}

	@Override
	public int getNumberOfInserts() {
		return _inserts;
	}

	@Override
	public int getNumberOfUpdates() {
		return _updates;
	}

	@Override
	public int getNumberOfDeletes() {
		return _deletes;
	}

	/**
	 * Reads columns by position in the order of SQL_READ_VARIABLES. Both timestamps must be
	 * non-null, or getTime throws.
	 */
	private void mapResultSetToObject(ResultSet rs, Variable entity) throws Exception {
		entity.setId(rs.getInt(1));
		entity.setIdTenant(rs.getInt(2));
		entity.setUUID(rs.getString(3));
		entity.setVariableType(VariableType.getVariableTypeByCode(rs.getInt(4)));
		entity.setVariableGroupType(VariableGroupType.getVariableGroupTypeByCode(rs.getInt(5)));
		entity.setVariableGroup(rs.getString(6));
		entity.setVariableName(rs.getString(7));
		entity.setVariableValue(rs.getString(8));
		entity.setBeschreibung(rs.getString(9));
		entity.setGeaendertAm(new java.util.Date(rs.getTimestamp(10).getTime()));
		entity.setGeaendertVon(rs.getString(11));
		entity.setErstelltAm(new java.util.Date(rs.getTimestamp(12).getTime()));
		entity.setErstelltVon(rs.getString(13));
		// getObject is checked first because getBoolean returns false for SQL NULL, which would
		// lose the null state.
		Object obj = rs.getObject(14);
		if (obj == null)
			entity.setChangeable(null);
		else {
			entity.setChangeable(rs.getBoolean(14));
		}
		obj = rs.getObject(15);
		if (obj == null)
			entity.setRetrievable(null);
		else {
			entity.setRetrievable(rs.getBoolean(15));
		}
	}

	/**
	 * Any exception here is swallowed, including the NullPointerException raised when no
	 * connection was ever set.
	 */
	public void close() {
		try {
			if (!_dbConn.isClosed())
				_dbConn.close();
		} catch (Exception e) {
		}
	}

}
