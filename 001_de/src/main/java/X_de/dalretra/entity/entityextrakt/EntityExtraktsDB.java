/*
 * Reads and writes rows of the entityextrakt table over JDBC and maps them to and from
 * EntityExtrakt objects. The connection is either passed in or opened from a URL and a driver
 * class. Both constructors then set up the filter converter and build the ConditionBuilder, which
 * turns a filter object into SQL text appended to the base SELECT. Inserts first look up an
 * existing row by source id, target id and entity type, and insert nothing when one exists. All
 * reads that return entities go through mapResultSetToEntity, and counters record the inserts,
 * updates and deletes made through this instance.
 */
package X_de.dalretra.entity.entityextrakt;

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

public class EntityExtraktsDB implements IEntityExtraktRetrieve {
	/**
	 * When true, getEntities, getEntity and getNumberOfEntities print the generated SQL to
	 * standard output before running it.
	 */
	public boolean debug=false;

	/**
	 * Only the ConditionBuilder receives this name; the SQL constants spell out the table name
	 * themselves, so renaming the table means changing both.
	 */
	private static final String _tableName="entityextrakt";
		
	private Connection _dbConn=null;
	/**
	 * This same instance is handed to the ConditionBuilder, and addToFilterObject and
	 * removeFromFilterObject change it after construction.
	 */
	private FilterObjectToPgSQLConverter _filterObjectConvert= new FilterObjectToPgSQLConverter();
	private ConditionBuilder _conditionBuilder=null;
		
	/**
	 * Per-instance counters, each raised only after the statement has executed without an
	 * exception.
	 */
	private int _updates=0;
	private int _inserts=0;
	private int _deletes=0;	
	
	//READ_ENTITY
	private static final String SQL_READ_ENTITY = "SELECT id, sourceid, targetid, entitytype, entityname, sourcefragment, extraktedfragment, processid, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon FROM entityextrakt";

	//WRITE_ENTITY
	private static final String SQL_WRITE_ENTITY="insert into entityextrakt(sourceid, targetid, entitytype, entityname, sourcefragment, extraktedfragment, processid, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon ) "
			+ " VALUES (?,?,?,?,?,?,?,?,?,?,?) ";

	//UPDATE_ENTITY
	private static final String SQL_UPDATE_ENTITY = "UPDATE entityextrakt SET sourceid=?, targetid=?, entitytype=?, entityname=?, sourcefragment=?, extraktedfragment=?, processid=?, aenderungsdatum=?, geaendertvon=? WHERE id=?";
	
	
	//DELETE_ENTITY
	private static final String SQL_DELETE_ENTITY=" DELETE FROM entityextrakt where id = ?";
		

	/**
	 * constructor which uses an existing database connection
	 * @param dbConn the JDBC connection
	 */
	public EntityExtraktsDB(Connection dbConn) throws Exception	{
		this._dbConn=dbConn;
		// The converter is configured before the condition builder receives it.
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);	
	}
	/**
	 * constructor which creates a database connection
	 * @param driverName as classname
	 * @param dburl the url for JDBC
	 */
	public EntityExtraktsDB(String dburl, String driverName) throws Exception	{
		// Loads the driver class so DriverManager can find it; a missing class or a failed
		// connection makes the constructor throw.
		Class.forName(driverName);
		this._dbConn = DriverManager.getConnection(dburl);
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
	}
	/**
	 * initialize Filterobject to ignore some Methods during filtering
	 */
	private void initFilterObject()	{
		List<String> methodNamesToIgnore=new LinkedList<String>();
		// Gathers from both the entity class and the filter class the getter names that
		// ObjectHelper selects for the FilterObjectMethodToIgnore annotation, so the converter
		// skips them when building conditions.
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(EntityExtrakt.class, FilterObjectMethodToIgnore.class));
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(EntityExtraktFilterClass.class, FilterObjectMethodToIgnore.class));
		this._filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
		// do not include a "-1"
		this._filterObjectConvert.addValueToIgnore(-1);
		
	}
	/**
	 * add a method to ignore to the FilterObject
	 * @param methodName
	 */
	public void addToFilterObject(String methodName)	{
		this._filterObjectConvert.addMethodToIgnore(methodName);
	}
	/** remove a method from the FilterObject
	 * @param methodName
	 */
	public void removeFromFilterObject(String methodName)	{
		this._filterObjectConvert.removeMethodToIgnore(methodName);
	}
	/**
	 * add a new entity
	 * @param entity
	 * @return id or -1 if the entity already exists
	 */
	
	public int addEntity(EntityExtrakt entity) throws EntityExtraktException {
		// Stays -1 when nothing is inserted.
		int iRC=-1;
		PreparedStatement ps = null;
		try{
			// An insert happens only for an entity without an id and with no stored row sharing
			// its source id, target id and entity type. For example, if getEntityId finds id 42,
			// no row is written, the entity keeps id -1 and the method returns -1.
			if ((entity.getId()==-1) && (getEntityId(entity)==-1))	{	
				 // The id column is not in the insert list, so the database-generated key is
				 // requested in order to read the new id back.
				 ps=_dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);
				
				 ps.setInt(1, entity.getSourceId());
				 
				 ps.setInt(2, entity.getTargetId());
				 
				 ps.setInt(3, entity.getEntityType());
				 
				 ps.setString(4, entity.getEntityName());
				 
				 ps.setString(5, entity.getSourceFragment());
				 
				 ps.setString(6, entity.getExtraktedFragment());
				 
				 ps.setInt(7, entity.getProcessId());
				 
				 // The change and creation dates must be non-null; a null date fails here and
				 // leaves the method as an EntityExtraktException.
				 ps.setTimestamp(8, new Timestamp(entity.getGeaendertAm().getTime()));
				 
				 ps.setString(9, entity.getGeaendertVon());
				 
				 ps.setTimestamp(10, new Timestamp(entity.getErstelltAm().getTime()));
				 
				 ps.setString(11, entity.getErstelltVon());
					ps.execute();
					ResultSet rsWrite=ps.getGeneratedKeys(); 
					if (rsWrite.next())	{
						iRC=rsWrite.getInt(1);
					}
					// A missing or non-positive generated key is an error. This exception is
					// caught below and wrapped again with the "Could not create Entity." prefix.
					if (iRC<1)	{
						throw new EntityExtraktException("Entity konnte nicht erstellt werden.");
					}
					// Writes the new id back into the caller's object, so calling addEntity again
					// with it inserts nothing.
					entity.setId(iRC);
					_inserts++;
			}
			return iRC;
		}catch(Exception e)	{
			// The cause is kept only as text in the message, not as a chained exception.
			throw new EntityExtraktException("Could not create Entity. "+e.toString());
		}finally {
			closeQuietly(ps);
		}
	}

	/**
	 * update an existing Entity
	 * @param entity
	 */
	public void updateEntity(EntityExtrakt entity, boolean Backup) throws EntityExtraktException {
		PreparedStatement ps = null;
		PreparedStatement psBackup = null;
		try{
		// An entity with id -1 is skipped without any error and without counting an update.
		if (entity.getId()!=-1)	{	
			// Creation date and creator are not in the SET list, so they keep their stored values.
			ps=_dbConn.prepareStatement(SQL_UPDATE_ENTITY);
			
				 ps.setInt(1, entity.getSourceId());
				 
				 ps.setInt(2, entity.getTargetId());
				 
				 ps.setInt(3, entity.getEntityType());
				 
				 ps.setString(4, entity.getEntityName());
				 
				 ps.setString(5, entity.getSourceFragment());
				 
				 ps.setString(6, entity.getExtraktedFragment());
				 
				 ps.setInt(7, entity.getProcessId());
				 
				 ps.setTimestamp(8, new Timestamp(entity.getGeaendertAm().getTime()));
				 
				 ps.setString(9, entity.getGeaendertVon());
				 
				 // The id is bound last because the WHERE id=? placeholder is the tenth parameter.
				 ps.setInt(10, entity.getId());
				
					 ps.execute();
					 // Counted after execute even when no row carries this id.
					 _updates++;
		}
		}catch(Exception e)	{
			if (_dbConn!=null)	{
				try{
					throw new EntityExtraktException("Could not update Entity\n"+entity,e.getCause());
				}catch(Exception excep)	{
					throw new EntityExtraktException("Could not rollback update Entity\n"+entity,excep.getCause());
				}
			}
		}finally {
			// Close failures raise a new EntityExtraktException, which replaces any exception
			// already leaving the try block.
			if (ps != null)
				try {
					ps.close();
				} catch (Exception excep) {
					throw new EntityExtraktException(
							"Could not close update statement", excep.getCause());
				}
			if (psBackup != null)
				try {
					psBackup.close();
				} catch (Exception excep) {
					throw new EntityExtraktException(
							"Could not close Backup update statement",
							excep.getCause());
				}
		}
	}
	
	
	/**
	 * retrieves a List of Entities from the database
	 */
	public List<EntityExtrakt> getEntities(long first, long count, String sortCondition, EntityExtraktFilterClass filter) throws EntityExtraktException	{
		List<EntityExtrakt> insolvenzen = new LinkedList<EntityExtrakt>();
		PreparedStatement ps=null;
		try{
			EntityExtrakt entity=null;
			ResultSet rs=null;
			// The condition builder turns the filter, paging values and sort text into SQL that is
			// appended directly after the FROM clause.
			String strCondition=_conditionBuilder.getCondition(filter,count, first, sortCondition);
			String query=SQL_READ_ENTITY+strCondition;
			if (this.debug){
				System.out.println(query);
			}
			ps=_dbConn.prepareStatement(query);
			// Asks the driver to fetch rows in batches of 100.
			ps.setFetchSize(100);
			rs=ps.executeQuery();
			while (rs.next())	{
				entity = new EntityExtrakt();
				mapResultSetToEntity(rs,entity);
				insolvenzen.add(entity);
			}
			rs.close();
			ps.close();
		}catch (Exception e)	{
			e.printStackTrace();
			// Here the whole exception is chained as the cause, whereas the other read methods
			// pass only e.getCause().
			throw new EntityExtraktException("Could not get Entities", e);
		}finally {
			closeQuietly(ps);
		}
		// An empty list means nothing matched.
		return insolvenzen;
	}
	/**
	 * retrieves a Entity from the database
	 */
	public EntityExtrakt getEntity(EntityExtraktFilterClass filter) throws EntityExtraktException	{
		// All matching rows are loaded first so the count can be checked after the statement is
		// closed.
		List<EntityExtrakt> insolvenzen = new LinkedList<EntityExtrakt>();
		PreparedStatement ps=null;
		try{
			EntityExtrakt entity=null;
			ResultSet rs=null;
			String strCondition=_conditionBuilder.getCondition(filter);
			String query=SQL_READ_ENTITY+strCondition;
			if (this.debug){
				System.out.println(query);
			}
			ps=_dbConn.prepareStatement(query);
			rs=ps.executeQuery();
			while (rs.next())	{
				entity = new EntityExtrakt();

				mapResultSetToEntity(rs,entity);
				insolvenzen.add(entity);
			}
			rs.close();
			ps.close();
		}catch (Exception e)	{
			e.printStackTrace();
			throw new EntityExtraktException("Could not get Entity", e.getCause());
		}finally {
			closeQuietly(ps);
		}
		// A filter matching three rows, for example, yields "Received 3 entities." rather than
		// picking one.
		if (insolvenzen.size()>1)	{
			throw new EntityExtraktException("Too many entities detected. Received "+insolvenzen.size()+" entities.");
		}
		if (insolvenzen.size()==0)	{
			return null;
		}else{
			return insolvenzen.get(0);
		}
	}	
	/**
	 * retrieves the number of Entities in the database
	 * @param filter
	 * @return number of matching entities
	 */
	public long getNumberOfEntities(EntityExtraktFilterClass filter) throws EntityExtraktException {
		long RC=0;
		Statement statement=null;
		try {
			String strCondition="";
			// A null filter adds no condition, so the whole table is counted.
			if (filter!=null)	{
				strCondition=_conditionBuilder.getCondition(filter);
			}
			String query="SELECT count(*) AS ROWCOUNT FROM entityextrakt "+strCondition;
			if (this.debug){
				System.out.println(query);
			}
			statement = _dbConn.createStatement();
			ResultSet results = statement.executeQuery(query);
			// count(*) yields a single row, so RC takes that value.
			while (results.next()) {
				RC=results.getLong(1);
			}
			results.close();
			statement.close();
		}catch(Exception e){
			throw new EntityExtraktException("Could not retrieve number of Entities",e.getCause());
		}finally {
			closeQuietly(statement);
		}
		return RC;
	}
	@Override
	public void deleteEntityById(int entityId)
			throws EntityExtraktException {
		PreparedStatement statement=null;
		try{
			statement = _dbConn.prepareStatement(SQL_DELETE_ENTITY);
			statement.setInt(1, entityId);
			// Deleting an id that does not exist raises no error, and the delete counter is still
			// raised.
			statement.execute();
			statement.close();
			_deletes++;
		}catch(Exception e)	{
			throw new EntityExtraktException("Could not delete Entity with id "+entityId+" ",e.getCause());
		}finally {
			closeQuietly(statement);
		}
			
	}
	/**
	 * finds the id for a entity by qualifier 
	 * @param entity
	 * @return id or -1 if not found
	 */
	public int getEntityId(EntityExtrakt entity) throws EntityExtraktException {
		int iRC=-1;
		// A null entity returns -1 without touching the database.
		if (entity==null)	{
			return iRC;
		}
		PreparedStatement ps=null;
		try{
			// Reuses the full SELECT, so the id is column 1 of the result.
			ps=_dbConn.prepareStatement(SQL_READ_ENTITY+" WHERE sourceid = ? and targetid=? and entitytype=?");
			ps.setInt(1,entity.getSourceId());
			ps.setInt(2,entity.getTargetId());
			ps.setInt(3,entity.getEntityType());
			ResultSet rs=ps.executeQuery();
			// If several rows share the same source, target and type, only the first one returned
			// is used, and no ORDER BY fixes which one that is.
			if (rs.next())	{
				iRC=rs.getInt(1);
			}	
			rs.close();
			ps.close();	
		}catch(Exception e)	{
			throw new EntityExtraktException("Could not get entity ",e.getCause());
		}finally {
			closeQuietly(ps);
		}
		return iRC;
	}
	/**
	 * retrieves a Entity from the database
	 */
	public EntityExtrakt getEntityById(int entityId) throws EntityExtraktException	{
		// -1 marks an unsaved entity, so null is returned without a query.
		if (entityId==-1)	{
			return null;
		}
		// When no row matches, this fresh object is returned as it comes from its constructor
		// instead of null, unlike getEntity.
		EntityExtrakt insolvenz = new EntityExtrakt();
		PreparedStatement ps=null;
		try{
			ps=_dbConn.prepareStatement(SQL_READ_ENTITY+" WHERE id = ?");
			ps.setInt(1, entityId);
			ResultSet rs=ps.executeQuery();
			if (rs.next())	{
				mapResultSetToEntity(rs,insolvenz);
							}
			rs.close();
			ps.close();
		}catch (Exception e)	{
			throw new EntityExtraktException("Could not getEntityById", e.getCause());
		}finally {
			closeQuietly(ps);
		}
		return insolvenz;
	}		
	/**
	 * Counts cover every call made since this instance was constructed.
	 */
	public int getNumberOfInserts()	{
		return _inserts;
	}
	public int getNumberOfUpdates()	{
		return _updates;
	}
	public int getNumberOfDeletes()	{
		return _deletes;
	}
	/**
	 * Used in finally blocks; close errors are ignored so they cannot hide the exception that
	 * ended the try block.
	 */
	private static void closeQuietly(Statement st)	{
		if (st!=null)	{
			try {
				st.close();
			} catch (Exception excep) {
			}
		}
	}
	/**
	 * Column indexes 1 to 12 follow the column order of SQL_READ_ENTITY, so both must be changed
	 * together.
	 */
	private void mapResultSetToEntity(ResultSet rs, EntityExtrakt entity) throws Exception	{
		 entity.setId(rs.getInt(1));

		 entity.setSourceId(rs.getInt(2));

		 entity.setTargetId(rs.getInt(3));

		 entity.setEntityType(rs.getInt(4));

		 entity.setEntityName(rs.getString(5));

		 entity.setSourceFragment(rs.getString(6));

		 entity.setExtraktedFragment(rs.getString(7));

		 entity.setProcessId(rs.getInt(8));

		 // Both timestamp columns must be non-null; the millisecond value is copied into a
		 // java.util.Date.
		 entity.setGeaendertAm(new Date(rs.getTimestamp(9).getTime()));

		 entity.setGeaendertVon(rs.getString(10));

		 entity.setErstelltAm(new Date(rs.getTimestamp(11).getTime()));

		 entity.setErstelltVon(rs.getString(12));
	}
	
}
