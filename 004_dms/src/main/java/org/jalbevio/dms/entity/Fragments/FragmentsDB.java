/*
 * Stores, loads, counts and deletes rows of the dms_fragments table over JDBC and maps each row to
 * a Fragment. Writes use fixed parameterised statements. Filtered reads append a condition string
 * that a ConditionBuilder builds from a FragmentFilterClass, and aggregated reads take their
 * column list from an AggregationBuilder. An id of -1 marks a fragment that is not yet stored:
 * inserts require it and updates skip it. Use a constructor that takes a connection before any
 * query, because the no-argument constructor leaves the condition builder null. Each instance
 * counts its successful inserts and updates and every delete it runs.
 */
package org.jalbevio.dms.entity.Fragments;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.aggregationbuilder.AggregationBuilder;
import de.dalretra.entity.helpers.aggregationbuilder.AggregationField;
import de.dalretra.entity.helpers.aggregationbuilder.FieldType;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.conditionbuilder.ConditionBuilder;
import de.dalretra.entity.helpers.filterbuilder.FilterObjectToPgSQLConverter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class FragmentsDB implements IFragmentRetrieve {

 	/**
 	 * When true, each filter or aggregation query is printed to standard output before it runs.
 	 */
 	public boolean debug = false;
	
	protected static final String _tableName = "dms_fragments";
	
	protected Connection _dbConn;
	protected FilterObjectToPgSQLConverter _filterObjectConvert;
	protected ConditionBuilder _conditionBuilder ;
	private AggregationBuilder _aggregationBuilder;
	
	private int _updates;
	private int _inserts;
	private int _deletes;
	
	/**
	 * This column order fixes the positions that mapResultSetToObject reads, from id at 1 to
	 * erstelltvon at 17, so adding or moving a column means changing both.
	 */
	protected static final String SQL_READ_ENTITIES = "SELECT id, iddocument, idtenant, uuid, fragmentname, fragmentvalue, fragmenttype, valid, probability, page, description, processid, statustypes, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon FROM " + _tableName;
	private static final String SQL_WRITE_ENTITY = "INSERT INTO " +_tableName+ "( iddocument, idtenant, uuid, fragmentname, fragmentvalue, fragmenttype, valid, probability, page, description, processid, statustypes, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
	/**
	 * Creation date and creator are not in the SET list, so an update keeps the values written at
	 * insert time; the row id binds as parameter 15.
	 */
	private static final String SQL_UPDATE_ENTITY = "UPDATE " + _tableName + " SET iddocument=?, idtenant=?, uuid=?, fragmentname=?, fragmentvalue=?, fragmenttype=?, valid=?, probability=?, page=?, description=?, processid=?, statustypes=?, aenderungsdatum=?, geaendertvon=? WHERE id = ?";
	private static final String SQL_DELETE_ENTITY = "DELETE FROM " + _tableName + " where id = ?";
	
	public FragmentsDB() {
		_filterObjectConvert = new FilterObjectToPgSQLConverter();
		_conditionBuilder  = null; //wird zum SELECT öfters mal gebraucht
		_aggregationBuilder = new AggregationBuilder();
		_updates = _inserts = _deletes = 0;	
		initFilterObject();
	}
	
	/**
	 * Uses the caller's connection, which close() will also close.
	 */
	public FragmentsDB(Connection dbConn) throws Exception {
		this();
		this._dbConn = dbConn;
		_conditionBuilder  = new ConditionBuilder(_filterObjectConvert, _tableName);
	}
	
	
	public FragmentsDB(String dburl, String driverName) throws Exception {
		this();
		// Loads the driver class by name before opening the connection from the URL.
		Class.forName(driverName);
		_dbConn = DriverManager.getConnection(dburl);
		_conditionBuilder  = new ConditionBuilder(_filterObjectConvert, _tableName);
	}
	
	/**
	 * Collects the getter names marked with FilterObjectMethodToIgnore on both Fragment and
	 * FragmentFilterClass, passes them to the converter's ignore list, and registers -1 as a value
	 * the converter ignores.
	 */
	protected void initFilterObject() {
		List<String> methodNamesToIgnore = new LinkedList<String>();
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(Fragment.class, FilterObjectMethodToIgnore.class));
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(FragmentFilterClass.class, FilterObjectMethodToIgnore.class));
		_filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
		_filterObjectConvert.addValueToIgnore(-1);
	}
	
	@Override
	public int addEntity(Fragment entity) throws FragmentException {
		int iRC = -1;
		PreparedStatement psWrite = null;
		ResultSet rsWrite = null;

		try {
			// Only fragments with id -1 are inserted; any other id returns -1 without touching the
			// table.
			if (entity.getId() != -1) {
				return iRC; //Already created
			}
			
			// RETURN_GENERATED_KEYS lets the id assigned by the database be read back below.
			psWrite = _dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);

			
					// Parameter positions follow the column list of SQL_WRITE_ENTITY; both dates
					// must be non-null, since getTime is called on them.
					psWrite.setInt(1, entity.getIdDocument());
					psWrite.setInt(2, entity.getIdTenant());
					psWrite.setString(3, entity.getUUID());
					psWrite.setString(4, entity.getFragmentname());
					psWrite.setString(5, entity.getFragmentvalue());
					psWrite.setString(6, entity.getFragmenttype());
					psWrite.setBoolean(7, entity.isValid());
					psWrite.setDouble(8, entity.getProbability());
					psWrite.setInt(9, entity.getPage());
					psWrite.setString(10, entity.getDescription());
					psWrite.setInt(11, entity.getProcessId());
					psWrite.setBytes(12, entity.getStatusTypes());
					psWrite.setTimestamp(13, new Timestamp(entity.getGeaendertAm().getTime()));
					psWrite.setString(14, entity.getGeaendertVon());
					psWrite.setTimestamp(15, new Timestamp(entity.getErstelltAm().getTime()));
					psWrite.setString(16, entity.getErstelltVon());
			
			psWrite.execute();
			// Counted right after execute, before the generated key is checked.
			_inserts++;
			
			rsWrite = psWrite.getGeneratedKeys();
			if (rsWrite.next()) {
				iRC = rsWrite.getInt(1);
			}
			// A missing or non-positive key throws here; the outer catch then wraps it again
			// together with the entity text.
			if (iRC < 1) {
				throw new FragmentException("Not able create Entity");
			}
			// Writing the id back marks the entity as stored, so calling addEntity again returns
			// -1 and updateEntity will now act on it.
			entity.setId(iRC);
		} catch (Exception e) {
			// Only the text of the cause is kept in the message; the cause itself is not attached.
			throw new FragmentException("Could not create Entity" + entity + ".\n" + e.toString());
		} finally {
			closeQuietly(rsWrite, psWrite);
		} 

		
		
		return iRC;
	}
	
	@Override
	public int getEntityId(Fragment entity) throws FragmentException {
		int iRC = -1;

		if (entity == null) {
			return iRC;
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Looks a fragment up by document, name, type, value, page and tenant; if several rows
			// match, the first returned row's id is used, and -1 means no match.
			ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE "
					+ "iddocument =? and fragmentname = ? and fragmenttype=? and fragmentvalue=? and page=? and idtenant=? ");

			ps.setInt(1, entity.getIdDocument());
			ps.setString(2, entity.getFragmentname());
			ps.setString(3, entity.getFragmenttype());
			ps.setString(4, entity.getFragmentvalue());
			ps.setInt(5, entity.getPage());
			ps.setInt(6, entity.getIdTenant());
			rs = ps.executeQuery();
			if (rs.next()) {
				iRC = rs.getInt(1);
			}
			rs.close();
			ps.close();
			
		} catch (Exception e) {
			throw new FragmentException("Could not get EntityID ", e);
		} finally {
			closeQuietly(rs, ps);
		}
		return iRC;
	}

	@Override
	public void updateEntity(Fragment entity, boolean Backup) throws FragmentException {
		PreparedStatement psWrite = null;
		PreparedStatement psBackup = null;

		try {
			// Fragments still at id -1 are left unchanged and raise no error.
			if (entity.getId() != -1) { //Already created
				//Update		
				psWrite = _dbConn.prepareStatement(SQL_UPDATE_ENTITY);
				
				psWrite.setInt(1, entity.getIdDocument());
				psWrite.setInt(2, entity.getIdTenant());
				psWrite.setString(3, entity.getUUID());
				psWrite.setString(4, entity.getFragmentname());
				psWrite.setString(5, entity.getFragmentvalue());
				psWrite.setString(6, entity.getFragmenttype());
				psWrite.setBoolean(7, entity.isValid());
				psWrite.setDouble(8, entity.getProbability());
				psWrite.setInt(9, entity.getPage());
				psWrite.setString(10, entity.getDescription());
				psWrite.setInt(11, entity.getProcessId());
				psWrite.setBytes(12, entity.getStatusTypes());
				// The update writes only the modification date and editor; both must be set,
				// because getTime is called on the date.
				psWrite.setTimestamp(13, new Timestamp(entity.getGeaendertAm().getTime()));
				psWrite.setString(14, entity.getGeaendertVon());

				psWrite.setInt(15, entity.getId());
				
				psWrite.execute();
				_updates++;
			}

		} catch (Exception e) {
			throw new FragmentException("Could not update Entity\n" + entity, e);
		} finally {
			if (psWrite != null) {
				try {psWrite.close();} catch (Exception e){throw new FragmentException("Could not close update Entity statement", e);}
			}
			if (psBackup != null) {
				try {psBackup.close();} catch (Exception e) {throw new FragmentException("Could not close Backup update statement", e);}
			}
		} 
	
	}

	@Override
	public List<Fragment> getEntities(long first, long count, String sortCondition, FragmentFilterClass filterClass)
			throws FragmentException {
		List<Fragment> entities = new LinkedList<Fragment>();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The condition string carries the filter, paging (count rows starting at first) and
			// sort order, and is appended directly to the SELECT, so the prepared statement has no
			// bound parameters.
			String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			String query = SQL_READ_ENTITIES + strCondition;
			if (debug) System.out.println(query);
			ps = _dbConn.prepareStatement(query);
			
			rs = ps.executeQuery();
			while (rs.next()) {
				Fragment entity = new Fragment();
				mapResultSetToObject(rs, entity);
				entities.add(entity);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new FragmentException("Could not get Entity", e);
		} finally {
			closeQuietly(rs, ps);
		}
		return entities;
	}

	@Override
	public Fragment getEntity(FragmentFilterClass filterClass) throws FragmentException {
		List<Fragment> entities = new LinkedList<Fragment>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String strCondition = _conditionBuilder.getCondition(filterClass);
			String query = SQL_READ_ENTITIES + strCondition;
			if (debug) System.out.println(query);
			ps = _dbConn.prepareStatement(query);
			

			rs = ps.executeQuery();
			while (rs.next())
			{
				Fragment entity = new Fragment();
				mapResultSetToObject(rs, entity);
				entities.add(entity);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new FragmentException("Could not get Entity", e);
		} finally {
			closeQuietly(rs, ps);
		}
		
		// Reading all matches first lets the method reject an ambiguous filter: two or more rows
		// throw, and none returns null.
		if (entities.size() > 1) {
			throw new FragmentException("Too many Entities detected. Received " + entities.size() + " Entities." );
		}

		if (entities.size() == 0) {
			return null;
		}
		
		return entities.get(0);

	}

	@Override
	public long getNumberOfEntities(FragmentFilterClass filterClass) throws FragmentException {
		long RC = 0;

		Statement statement = null;
		ResultSet results = null;
		try {
			String strCondition = _conditionBuilder.getCondition(filterClass);
			String query = "SELECT count(*) AS ROWCOUNT FROM  " + _tableName + " " + strCondition;
			if (debug) System.out.println(query);
			
			statement = _dbConn.createStatement();
			results = statement.executeQuery(query);
			// count(*) yields a single row, so the loop leaves that one value in RC.
			while (results.next()) {
				RC = results.getLong(1);
			}
			results.close();
			statement.close();
		} catch (Exception e) {
			throw new FragmentException("Could not retrieve number of Entities\n" + e.toString());
		} finally {
			closeQuietly(results, statement);
		}
		return RC;
	}

	
	@Override
	public Fragment getEntityById(int id) throws FragmentException {
		// -1 is the marker for an unsaved id, so no query is made.
		if (id == -1) {
			return null;
		}
		
		Fragment entity = new Fragment();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE id = ?");
			ps.setInt(1, id);
			
			rs = ps.executeQuery();
			if (rs.next()) {
			mapResultSetToObject(rs, entity);
			}
			rs.close();
			ps.close();
			
		} catch (Exception e) {
			throw new FragmentException("Could not get EntityById", e);
		} finally {
			closeQuietly(rs, ps);
		}
		// With no matching row, the entity keeps the id a new Fragment starts with; if that id is
		// -1, the method returns null.
		if (entity.getId() == -1) {
			return null;
		}
		return entity;
	}
	
	
	@Override
	public void deleteEntityById(int id) throws FragmentException {
		PreparedStatement statement = null;
		try {
			statement = _dbConn.prepareStatement(SQL_DELETE_ENTITY);
			statement.setInt(1, id);
			statement.execute();
			// Incremented whenever the DELETE runs, whether or not a row with that id existed.
			_deletes++;
			statement.close();
		} catch (Exception e ) {
			throw new FragmentException("Could not delete Entity with id " + id + " ", e);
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
	 * Reads by column position in SQL_READ_ENTITIES order; a null timestamp in column 14 or 16
	 * throws on getTime, and callers wrap that in FragmentException.
	 */
	protected void mapResultSetToObject(ResultSet rs,  Fragment entity) throws Exception{
		entity.setId(rs.getInt(1));
		entity.setIdDocument(rs.getInt(2));
		entity.setIdTenant(rs.getInt(3));
		entity.setUUID(rs.getString(4));
		entity.setFragmentname(rs.getString(5));
		entity.setFragmentvalue(rs.getString(6));
		entity.setFragmenttype(rs.getString(7));
		entity.setValid(rs.getBoolean(8));
		entity.setProbability(rs.getDouble(9));
		entity.setPage(rs.getInt(10));
		entity.setDescription(rs.getString(11));
		entity.setProcessId(rs.getInt(12));
		entity.setStatusTypes(rs.getBytes(13));
		entity.setGeaendertAm(new Date(rs.getTimestamp(14).getTime()));
		entity.setGeaendertVon(rs.getString(15));
		entity.setErstelltAm(new Date(rs.getTimestamp(16).getTime()));
		entity.setErstelltVon(rs.getString(17));
	}
	
	
	/**
	 * Counts distinct groups rather than rows: the inner query selects the distinct values of the
	 * columns that getGroupBy returns under the filter, and the outer query counts them, so three
	 * distinct combinations give 3. A null filter adds no condition.
	 */
	public long getNumberOfEntities(FragmentFilterClass filter, FragmentAggregationClass aggregation)
			throws FragmentException {
		long RC = 0;

		Statement statement = null;
		ResultSet results = null;
		try {
			String strCondition = "";
			if (filter != null) {
				strCondition = _conditionBuilder.getCondition(filter);
			}

			String strSelection = _aggregationBuilder.getGroupBy(aggregation);
			String query = "SELECT count(*) from (select distinct " + strSelection + " FROM " + _tableName + " " + strCondition + ") as temp";
			if (debug) System.out.println(query);
			
			statement = _dbConn.createStatement();
			results = statement.executeQuery(query);
			while (results.next()) {
				RC = results.getLong(1);
			}
			results.close();
			statement.close();
		} catch (Exception e) {
			throw new FragmentException("Could not retrieve number of Entities", e);
		} finally {
			closeQuietly(results, statement);
		}

		return RC;
	}

	public List<Fragment> getEntities(long first, long count, String sortCondition, FragmentFilterClass filter,
			FragmentAggregationClass aggregation) throws FragmentException
	{
		List<Fragment> entities = new LinkedList<Fragment>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String strSelection = _aggregationBuilder.getSelection(aggregation);
			String strCondition = _conditionBuilder.getAggregationCondition(filter, aggregation, count, first, sortCondition);
			// This field list decides which setter receives each result column;
			// mapResultSetToEntity pairs the i-th field with column i+1, so its order must match
			// the selection.
			List<AggregationField> lstAggregationFields = _aggregationBuilder.getAggregationFields(true, new FieldType[] {});
			
			String query ="select "+ strSelection + " from " + _tableName + " " + strCondition;
			if (debug) System.out.println(query);
			ps = _dbConn.prepareStatement(query);
			// Asks the driver to fetch rows in batches of 1000 rather than all at once.
			ps.setFetchSize(1000);
			
			rs = ps.executeQuery();
			while (rs.next()) {
				Fragment entity = new Fragment();
				mapResultSetToEntity(rs, entity, lstAggregationFields);
				entities.add(entity);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {throw new FragmentException("Could not get Entities", e);}
		finally {closeQuietly(rs, ps);}
		return entities;
	}
	
	/**
	 * Sets each aggregation field through its reflective setter by position. Only String, int,
	 * double and Date fields are filled, other types are passed over, and a null date leaves its
	 * field unset.
	 */
	private void mapResultSetToEntity(ResultSet rs, Fragment entity,
			List<AggregationField> lstAggregationFields) throws Exception {

		for (int i=0;i<lstAggregationFields.size(); i++) {
			AggregationField aggField = lstAggregationFields.get(i);
			if (aggField.getClazz().equals(String.class)) {
				aggField.getSet().invoke(entity, rs.getString(i + 1));
			} else if (aggField.getClazz().equals(int.class)) {
				aggField.getSet().invoke(entity, rs.getInt(i + 1));
			} else if (aggField.getClazz().equals(double.class)) {
				aggField.getSet().invoke(entity, rs.getDouble(i + 1));
			} else if (aggField.getClazz().equals(Date.class)) {
				Object objDate = rs.getObject(i + 1);
				if (objDate != null) {
					aggField.getSet().invoke(entity, new Date(rs.getTimestamp(i + 1).getTime()));
				}
			} 
		}
	}
	
	/**
	 * Closes the connection whether this instance opened it or received it, and ignores any
	 * failure while doing so.
	 */
	public void close() {
		try {
			if (!_dbConn.isClosed()) {_dbConn.close();}
		} catch (Exception e) {		}
	}

}
