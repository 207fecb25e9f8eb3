/*
 * Stores and reads LogEntry rows in the dms_logs table over one JDBC connection. Either
 * constructor sets up the connection and a FilterObjectToPgSQLConverter with lists of getters and
 * values to skip, then wraps that converter in a ConditionBuilder. The list, single-row and count
 * methods append that builder's condition text to fixed SQL. Every read maps rows through
 * mapResultSetToLogEntry, and writes bind their parameters by position. A successful insert,
 * update or delete raises a per-instance counter, and close() is the only method that closes the
 * shared connection.
 */
package org.jalbevio.dms.entity.Logentries;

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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.Types.EntityType;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class LogEntriesDB implements ILogEntryRetrieve{
	/**
	 * When true, getEntities, getEntity and getNumberOfEntities print their generated SQL to
	 * standard output before running it.
	 */
	public boolean debug = false;

	private static final String _tableName = "dms_logs";

	/**
	 * Either passed in by the caller or opened by the second constructor; every method uses this
	 * one connection and none opens its own.
	 */
	private Connection _dbConn;

	/**
	 * Built in both constructors only after initFilterObject has set up the converter, so its
	 * ignore lists are in place before any condition is built.
	 */
	private ConditionBuilder _conditionBuilder = null;
	private FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();

	/**
	 * Each counter is raised only after its statement executes without an exception. None of them
	 * is ever reset.
	 */
	private int _updates = 0;
	private int _inserts = 0;
	private int _deletes = 0;

	/**
	 * Column order here is positional: mapResultSetToLogEntry reads indexes 1 to 19 in exactly
	 * this order, so add or move columns in both places.
	 */
	private final static String SQL_READ_ENTITIES = "select "+
			  "id, "+
			  "iduser, "+
			  "identity, "+
			  "idprocess, "+
			  "entitytype, "+
			  "messagecode, "+
			  "logobject, "+
			  "exception, "+
			  "classname, "+
			  "functionname, "+
			  "logtext1, "+
			  "logtext2, "+
			  "sessionid, "+
			  "statustype, "+
			  "viewtype, "+
			  "aenderungsdatum, "+
			  "geaendertvon, "+
			  "erstellungsdatum, "+
			  "erstelltvon "+
			  "from " + _tableName;
	/**
	 * The list names 18 columns, one for each placeholder, and addEntity binds them 1 to 18 in
	 * this order. The id column is left out so that the database generates it.
	 */
	private final static String SQL_WRITE_ENTITY = 
		"INSERT INTO "+_tableName+"("+
			"iduser, "+
			"identity, "+
			"idprocess, "+
			"entitytype, "+
			"messagecode, "+
			"logobject, "+
			"exception, "+
			"classname, "+
			"functionname, "+
			"logtext1, "+
			"logtext2, "+
			"sessionid, "+
			"statustype, "+
			"viewtype, "+
			"aenderungsdatum, "+
			"geaendertvon, "+
			"erstellungsdatum, "+
			"erstelltvon) " +
			"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Sixteen SET placeholders, then the id as parameter 17. erstellungsdatum and erstelltvon are
	 * not in the SET list, so an update leaves them as they were inserted.
	 */
	private final static String SQL_UPDATE_ENTITY = 
		"UPDATE "+_tableName+" " +
			"SET iduser=?, "+
			"identity=?, "+
			"idprocess=?, "+
			"entitytype=?, "+
			"messagecode=?, "+
			"logobject=?, "+
			"exception=?, "+
			"classname=?, "+
			"functionname=?, "+
			"logtext1=?, "+
			"logtext2=?, "+
			"sessionid=?, "+
			"statustype=?, "+
			"viewtype=?, "+
			"aenderungsdatum=?, "+
			"geaendertvon=? "+
		"WHERE id=?";
	/**
	 * Removes at most the rows whose id matches the single bound parameter.
	 */
	private final static String SQL_DELETE_ENTITY = " DELETE FROM "+_tableName+" where id = ?";
	
	
	/**
	 * Uses the given connection as it is. The converter must be configured before it is handed to
	 * the ConditionBuilder, which is why initFilterObject runs first.
	 */
	public LogEntriesDB(Connection dbConn) throws Exception{
		this._dbConn = dbConn;
		this.initFilterObject();
		this._conditionBuilder = new ConditionBuilder(this._filterObjectConvert, _tableName);
	}

	/**
	 * Loads the JDBC driver class by name, then opens a connection from the URL. A missing driver
	 * or a failed connection propagates as the raw exception.
	 */
	public LogEntriesDB(String dburl, String driverName) throws Exception{
		Class.forName(driverName);
		_dbConn =  DriverManager.getConnection(dburl);
		this.initFilterObject();
		this._conditionBuilder = new ConditionBuilder(this._filterObjectConvert, _tableName);
	}

	/**
	 * Collects the getters of LogEntry and LogEntryFilterClass that carry
	 * FilterObjectMethodToIgnore and passes them to the converter's ignore list. It then adds a
	 * fixed list of getter names.
	 */
	public void initFilterObject(){
		List<String> methodNamesToIgnore = new LinkedList<String>();
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(LogEntry.class, FilterObjectMethodToIgnore.class));
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(LogEntryFilterClass.class, FilterObjectMethodToIgnore.class));
		this._filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
		// Registers -1 as a value to ignore. LogEntry initialises its id fields and message code
		// to -1.
		this._filterObjectConvert.addValueToIgnore(-1);
		// getClass is listed by name because every object has it and no annotation marks it.
		_filterObjectConvert.addMethodToIgnore("getClass");
		_filterObjectConvert.addMethodToIgnore("getFilterObject");
		_filterObjectConvert.addMethodToIgnore("isLinkedWhereOnly");
		_filterObjectConvert.addMethodToIgnore("getSearchString");
		_filterObjectConvert.addMethodToIgnore("isFuzzy");
		_filterObjectConvert.addMethodToIgnore("getJoinedWhere");
		_filterObjectConvert.addMethodToIgnore("getScore");
		_filterObjectConvert.addMethodToIgnore("getAdditionalInformation");
	}
	
	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.Logentries.ILogEntryRetrieve#addEntity(org.jalbevio.dms.entity.Logentries.LogEntry)
	 */
	@Override
	public int addEntity(LogEntry entity) throws LogEntryException{
		// Inserts only an entity with no id yet (getId() == -1). Any other id returns -1 with no
		// database access. On success it returns the generated key, so a new row keyed 42 returns
		// 42 and raises _inserts by one.
		int iRC = -1;
		PreparedStatement ps = null;

		try{
			if(entity.getId() != -1){ //do nothing
				return iRC;
			}
			if(getEntityId(entity) != -1) // entity already available in db
				return iRC;

			// RETURN_GENERATED_KEYS is what lets getGeneratedKeys below return the id the database
			// assigned.
			ps = _dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, entity.getIdUser());
			ps.setInt(2, entity.getIdEntity());
			ps.setInt(3, entity.getIdProcess());
			// Enum fields are stored as their integer code. A null enum is written as SQL NULL
			// instead of calling getCode() on null.
			if (entity.getEntityType() == null){
				ps.setNull(4, java.sql.Types.INTEGER);
			} else {
				ps.setInt(4, entity.getEntityType().getCode());
			}
			ps.setInt(5, entity.getMessageCode());
			ps.setString(6, entity.getLogObject());
			ps.setString(7, entity.getException());
			ps.setString(8, entity.getClassName());
			ps.setString(9, entity.getFunctionName());
			ps.setString(10, entity.getLogText1());
			ps.setString(11, entity.getLogText2());
			ps.setString(12, entity.getSessionId());
			if (entity.getStatusType() == null){
				ps.setNull(13, java.sql.Types.INTEGER);
			} else {
				ps.setInt(13, entity.getStatusType().getCode());
			}
			if (entity.getViewType() == null){
				ps.setNull(14, java.sql.Types.INTEGER);
			} else {
				ps.setInt(14, entity.getViewType().getCode());
			}
			// Both dates must be non-null, because getTime() on a null Date throws, and the catch
			// below turns that into a LogEntryException.
			ps.setTimestamp(15, new Timestamp(entity.getAenderungsDatum().getTime()));
			ps.setString(16, entity.getGeaendertVon());
			
			ps.setTimestamp(17, new Timestamp(entity.getErstellungsDatum().getTime()));
			ps.setString(18, entity.getErstelltVon());
			
			ps.execute();
			ResultSet rsWrite = ps.getGeneratedKeys();
			if(rsWrite.next()) {	    	  
				iRC = rsWrite.getInt(1);
			}
			// A missing or non-positive key counts as failure. This throw is itself caught below
			// and wrapped again.
			if(iRC < 1){
				throw new LogEntryException("Not able create Entity");
			}

			_inserts++;
		}
		catch(Exception e){
			// Every failure, including the one thrown above, leaves _inserts unchanged. The
			// message carries the entity's toString and the original exception's text.
			throw new LogEntryException(	"Could not create Entity"+entity+".\n"+e.toString());
		}
		finally{
			closeQuietly(ps);
		}
		return iRC;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.Logentries.ILogEntryRetrieve#updateEntity(org.jalbevio.dms.entity.Logentries.LogEntry)
	 */
	@Override
	public void updateEntity(LogEntry entity) throws LogEntryException{
		PreparedStatement ps = null;
		try{
			// Entities with id -1 are skipped with no error and no count. Nothing checks whether a
			// row matched, so an unknown id still raises _updates.
			if(entity.getId() != -1){
				ps = _dbConn.prepareStatement(SQL_UPDATE_ENTITY);
				ps.setInt(1, entity.getIdUser());
				ps.setInt(2, entity.getIdEntity());
				ps.setInt(3, entity.getIdProcess());
				if (entity.getEntityType() == null){
					ps.setNull(4, java.sql.Types.INTEGER);
				} else {
					ps.setInt(4, entity.getEntityType().getCode());
				}
				ps.setInt(5, entity.getMessageCode());
				ps.setString(6, entity.getLogObject());
				ps.setString(7, entity.getException());
				ps.setString(8, entity.getClassName());
				ps.setString(9, entity.getFunctionName());
				ps.setString(10, entity.getLogText1());
				ps.setString(11, entity.getLogText2());
				ps.setString(12, entity.getSessionId());
				if (entity.getStatusType() == null){
					ps.setNull(13, java.sql.Types.INTEGER);
				} else {
					ps.setInt(13, entity.getStatusType().getCode());
				}
				if (entity.getViewType() == null){
					ps.setNull(14, java.sql.Types.INTEGER);
				} else {
					ps.setInt(14, entity.getViewType().getCode());
				}
				// Only aenderungsdatum must be non-null here, since the creation fields are not
				// bound.
				ps.setTimestamp(15, new Timestamp(entity.getAenderungsDatum().getTime()));
				ps.setString(16, entity.getGeaendertVon());
				ps.setInt(17, entity.getId()); // WHERE id=?
				ps.execute();
				_updates++;
			}
		}
		catch(Exception e){
			throw new LogEntryException(	"Could not update Entity\n"+entity,e.getCause());
		}
		finally{
			// Closes the statement inline rather than through closeQuietly, so a failure to close
			// raises its own LogEntryException.
			if(ps != null){
				try{
					ps.close();
				}
				catch(Exception e){
					throw new LogEntryException("Could not close update Entity statement",e.getCause());
				}
			}
		}
	}

	/**
	 * Returns matching rows in the order the database delivers them, or an empty list when none
	 * match. The filter, row count, offset and sort text are turned into a condition string that
	 * is appended to SQL_READ_ENTITIES.
	 */
	@Override
	public List<LogEntry> getEntities(long first, long count, String sortCondition, LogEntryFilterClass filterClass) throws LogEntryException{
		List<LogEntry> entities = new LinkedList<>();
		PreparedStatement ps = null;
		try{
			// The builder takes count before first, the reverse of this method's parameter order.
			String strCondition = this._conditionBuilder.getCondition(filterClass, count, first, sortCondition);

			String query = SQL_READ_ENTITIES+strCondition;
			if (debug) System.out.println(query);
			ps = _dbConn.prepareStatement(query);
	
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				LogEntry entity = new LogEntry();
				this.mapResultSetToLogEntry(rs, entity);
				entities.add(entity);
			}
			// These closes handle the success path. The finally block closes the statement again,
			// which also covers a failure partway through.
			rs.close();
			ps.close();
		}
		catch(Exception e){
			throw new LogEntryException(	"Could not get Entities",e.getCause());
		}
		finally{
			closeQuietly(ps);
		}
		return entities;
	}
	
	/**
	 * Counts matching rows using the builder's condition without paging arguments. It returns 0 if
	 * the query yields no row.
	 */
	@Override
	public long getNumberOfEntities(LogEntryFilterClass filterClass) throws LogEntryException{
		long RC = 0;
		Statement statement = null;
		try{
			String strCondition = this._conditionBuilder.getCondition(filterClass);

			// A space separates the table name and the condition here. The select methods
			// concatenate with no separator, so a non-empty condition must start with its own
			// space there.
			String query = "SELECT count(*) AS ROWCOUNT FROM " + _tableName + " "+strCondition;
			if (debug) System.out.println(query);
			statement = _dbConn.createStatement();
			ResultSet results = statement.executeQuery( query);

            // count(*) without grouping yields a single row, so the loop reads one value.
            while (results.next()) {
             RC = results.getLong(1);
            }
            results.close();
            statement.close();
		}
		catch(Exception e){
			throw new LogEntryException(	"Could not retrieve number of Entities",e.getCause());
		}
		finally{
			closeQuietly(statement);
		}
		return RC;
	}

	/**
	 * Deletes by id without checking the result, so an id that matches nothing still raises
	 * _deletes. Unlike getEntityById, -1 is not treated specially here.
	 */
	@Override
	public void deleteEntityById(int id) throws LogEntryException{
		PreparedStatement statement = null;
		try{
			statement = _dbConn.prepareStatement(SQL_DELETE_ENTITY);
			statement.setInt(1, id);
			statement.execute();
            statement.close();
            _deletes++;
		}
		catch(Exception e){
			throw new LogEntryException(	"Could not delete Entity with id "+id+" " , e.getCause());
		}
		finally{
			closeQuietly(statement);
		}
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.Logentries.ILogEntryRetrieve#getEntityId(org.jalbevio.dms.entity.Logentries.LogEntry)
	 */
	@Override
	public int getEntityId(LogEntry entity) throws LogEntryException{
		// Returns -1 for every input, null or not. addEntity reads -1 as "not stored yet" and goes
		// on to insert.
		int iRC = -1;
		if(entity == null)
			return iRC;
		
		return iRC;
	}
	
	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.Logentries.ILogEntryRetrieve#getEntityById(int)
	 */
	@Override
	public LogEntry getEntityById(int id) throws LogEntryException{
		// -1 is the unset id of LogEntry, so the method returns null without running a query.
		if(id == -1){
			return null;
		}
		// If no row has the id, this blank entry with id -1 is returned instead of null. Callers
		// must check getId() to detect a miss.
		LogEntry entity = new LogEntry();
		PreparedStatement ps = null;
		try{
			ps = _dbConn.prepareStatement(SQL_READ_ENTITIES+" WHERE id = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				this.mapResultSetToLogEntry(rs, entity);
			}
			rs.close();
			ps.close();
		}
		catch(Exception e){
			throw new LogEntryException(	"Could not getEntityById",e.getCause());
		}
		finally{
			closeQuietly(ps);
		}
		return entity;
	}
	
	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.Logentries.ILogEntryRetrieve#getEntity(org.jalbevio.dms.entity.Logentries.LogEntryFilterClass)
	 */
	@Override
	public LogEntry getEntity(LogEntryFilterClass filterClass) throws LogEntryException{
		// Loads every matching row first and only then enforces uniqueness, after the finally
		// block has closed the statement.
		List<LogEntry> entities = new LinkedList<>();
		PreparedStatement ps = null;
		try{
			
			String strCondition = this._conditionBuilder.getCondition(filterClass);
			String query = SQL_READ_ENTITIES+strCondition;
			if (debug) System.out.println(query);
			ps = _dbConn.prepareStatement(query);
	
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				LogEntry entity = new LogEntry();
				this.mapResultSetToLogEntry(rs, entity);
				entities.add(entity);
			}
			rs.close();
			ps.close();
		}
		catch(Exception e){
			throw new LogEntryException(	"Could not get Entity",e.getCause());
		}
		finally{
			closeQuietly(ps);
		}
		// Two or more matches throw and zero matches return null. For example, a filter that hits
		// 3 rows throws with "Received 3 entities."
		if(entities.size() > 1)
			throw new LogEntryException("Too many Entities detected. Received "+entities.size()+" entities.");
		if(entities.size()==0)
			return null;
		return entities.get(0);
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.Logentries.ILogEntryRetrieve#getNumberOfInserts()
	 */
	@Override
	public int getNumberOfInserts(){
		return _inserts;
	}
	
	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.Logentries.ILogEntryRetrieve#getNumberOfUpdates()
	 */
	@Override
	public int getNumberOfUpdates(){
		return _updates;
	}
	
	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.Logentries.ILogEntryRetrieve#getNumberOfDeletes()
	 */
	@Override
	public int getNumberOfDeletes(){
		return _deletes;
	}
	
	
	/**
	 * Nullable enum columns are tested with getObject first, because getInt returns 0 for SQL
	 * NULL. A NULL leaves the entity's field null. Columns 16 and 18 must not be NULL, since
	 * getTime() is called on them.
	 */
	private void mapResultSetToLogEntry(ResultSet rs, LogEntry entity) throws Exception{
		// getInt maps NULL to 0, so a NULL id, iduser, identity, idprocess or messagecode reads
		// back as 0 rather than the -1 default.
		entity.setId(rs.getInt(1));
		entity.setIdUser(rs.getInt(2));
		entity.setIdEntity(rs.getInt(3));
		entity.setIdProcess(rs.getInt(4));
		if (rs.getObject(5) != null){
			entity.setEntityType(EntityType.getEntityTypeByCode(rs.getInt(5)));
		}
		entity.setMessageCode(rs.getInt(6));
		entity.setLogObject(rs.getString(7));
		entity.setException(rs.getString(8));
		entity.setClassName(rs.getString(9));
		entity.setFunctionName(rs.getString(10));
		entity.setLogText1(rs.getString(11));
		entity.setLogText2(rs.getString(12));
		entity.setSessionId(rs.getString(13));
		if (rs.getObject(14) != null){
			entity.setStatusType(StatusType.getStatusTypeByCode(rs.getInt(14)));
		}
		if (rs.getObject(15) != null){
			entity.setViewType(UsersAccessType.getUserAccesTypeByCode(rs.getInt(15)));
		}
		entity.setAenderungsDatum(new Date(rs.getTimestamp(16).getTime()));
		entity.setGeaendertVon(rs.getString(17));
		entity.setErstellungsDatum(new Date(rs.getTimestamp(18).getTime()));
		entity.setErstelltVon(rs.getString(19));
	}

	/**
	 * Closes the shared connection, including one passed to the first constructor, and swallows
	 * any error. After this, the query and write methods fail with a LogEntryException.
	 */
	public void close(){
		try{
			if(!_dbConn.isClosed())
				_dbConn.close();
		}
		catch(Exception e){

		}
	}
}
