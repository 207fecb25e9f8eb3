/*
 * Stores and reads relation rows (two linked ids, tenant, type, status, audit fields, process id)
 * in one database table through JDBC. Each constructor gets a connection, configures the shared
 * filter converter and calls setTableName, which builds every SQL string and the condition builder
 * from the table name; the other methods only run those strings. Filtered reads turn a
 * RelationFilterClass into a query suffix through the condition builder and map each row with
 * mapResultSetToObject, which relies on the twelve-column layout all read queries share. Inserts
 * skip rows that already exist, updates can first copy the old row into the "_changed" table, and
 * each instance counts its own inserts, updates and deletes. Database failures in the data methods
 * surface as RelationException wrapping the cause.
 */
package org.jalbevio.dms.entity.Relation;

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
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class RelationsDB implements IRelationsRetrieve{
	
	
	
	/**
	 * When true, the filtered read and count methods print the full SQL text to standard output
	 * before running it.
	 */
	public boolean debug = false;
	
    private String                  _tableName  = "dms_relations";
    /**
     * Name of the table that receives pre-update copies; with the default name this is
     * "dms_relations_changed". setTableName recomputes it, so it always follows the current table
     * name.
     */
    private String                  _tableName_backup  = _tableName+"_changed";
    
    private Connection              _dbConn     = null;
    private FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();
    private ConditionBuilder        _conditionBuilder   = null;
    
    /**
     * Counters only grow, for the life of this instance, and only after a statement ran without an
     * exception; nothing resets them.
     */
    private int                     _updates    = 0;
    private int                     _inserts    = 0;
    private int                     _deletes    = 0;

    // Built by setTableName, which every constructor calls.
    private String                  SQL_READ_ENTITY;
    /**
     * Both aggregate queries keep the same twelve columns as SQL_READ_ENTITY, with nulls in the
     * first eleven and the array in the twelfth, so mapResultSetToObject can read either kind of
     * row.
     */
    private String                  SQL_READ_AGG_ID_RELATION1_ENTITY;
    private String                  SQL_READ_AGG_ID_RELATION2_ENTITY;
    private String                  SQL_WRITE_ENTITY_CHANGED;
    private String                  SQL_WRITE_ENTITY;
    private String                  SQL_UPDATE_ENTITY;
    private String                  SQL_DELETE_ENTITY;
    
    /**
     * Uses the default table name and an already open connection; close() later closes that same
     * connection.
     */
    public RelationsDB(Connection dbConn) throws Exception
    {
        _dbConn = dbConn;
        
        initFilterObject ();
        
        setTableName(_tableName);
    }
    
    public RelationsDB(Connection dbConn, String tableName) throws Exception
    {
        _dbConn = dbConn;
        setTableName(tableName);
        
        initFilterObject ();
    }
    
    /**
     * Loads the JDBC driver class by name so DriverManager can find it, then opens a new
     * connection for this instance.
     */
    public RelationsDB (String dburl, String driverName) throws Exception
    {
        Class.forName(driverName);
        _dbConn = DriverManager.getConnection(dburl);
        
        initFilterObject ();
        
        setTableName(_tableName);
    }

    public String getTableName() {
		return _tableName;
	}

	/**
	 * Changing the name rebuilds every statement string and a new ConditionBuilder, so calling
	 * this on a live instance redirects all later reads and writes to the new table.
	 */
	public void setTableName(String tableName) {
		this._tableName = tableName;
		_tableName_backup  = _tableName+"_changed";
		_conditionBuilder   = new ConditionBuilder (_filterObjectConvert,_tableName);
		// The trailing null fills column 12, so ordinary reads leave the relation id list of each
		// mapped Relation null.
		SQL_READ_ENTITY    = "select " +
	            "id, idtenant, relationtype, relationstatus, idrelation1, idrelation2, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, processid, null from "+_tableName;
		SQL_READ_AGG_ID_RELATION1_ENTITY    = "select null as id, null as idtenant, null as relationtype, null as relationstatus, null as idrelation1, null as idrelation2, " +
	            "null as aenderungsdatum, null as geaendertvon, null as erstellungsdatum, null as erstelltvon, null as processid, ARRAY_AGG(distinct idrelation1) from "+_tableName;
		SQL_READ_AGG_ID_RELATION2_ENTITY    = "select null as id, null as idtenant, null as relationtype, null as relationstatus, null as idrelation1, null as idrelation2, " +
	            "null as aenderungsdatum, null as geaendertvon, null as erstellungsdatum, null as erstelltvon, null as processid, ARRAY_AGG(distinct idrelation2) from "+_tableName;
		// Copies the current database row, not the values passed in, into the backup table,
		// storing its id as id_relations; it must run before the UPDATE to keep the pre-change
		// values.
		SQL_WRITE_ENTITY_CHANGED  =  "INSERT INTO "+_tableName_backup+"(id_relations, idtenant, relationtype, relationstatus, idrelation1, idrelation2, " +
	        "aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, processid )" +
	            "select id, idtenant, relationtype, relationstatus, idrelation1, idrelation2, " +
	            "aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, processid from "+_tableName+" where id = ?";
		SQL_WRITE_ENTITY    =  "INSERT INTO "+_tableName+"(idtenant, relationtype, relationstatus, idrelation1, idrelation2, " +
	            "aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, processid) " +
	            "VALUES (?,?,?,?,?,?,?,?,?,?)";
		// Creation date and creator are not in the SET list, so an update never changes them.
		SQL_UPDATE_ENTITY   =  "UPDATE "+_tableName+" SET " +
	            "idtenant=?, relationtype=?, relationstatus=?, idrelation1=?, " +
	            "idrelation2=?, aenderungsdatum=?, geaendertvon=?, processid=? "+
	            "WHERE id=?";
		SQL_DELETE_ENTITY   =  " DELETE FROM "+_tableName+" where id = ?";
	}

	/**
	 * Collects the getter names marked with FilterObjectMethodToIgnore on both Relation and
	 * RelationFilterClass so the converter builds no conditions from them, and registers -1 as a
	 * value to skip, the same value this class uses for an unset id.
	 */
	public void initFilterObject ()
    {
        List<String> methodNamesToIgnore = new LinkedList<>();
        methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(Relation.class,FilterObjectMethodToIgnore.class));
        methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(RelationFilterClass.class,FilterObjectMethodToIgnore.class));
        _filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
        _filterObjectConvert.addValueToIgnore(-1);
        
    }

    /**
     * Returns -1 without writing when either linked id is -1, when the relation already has an id,
     * or when getEntityId finds a row with the same idrelation1, idrelation2, type and tenant;
     * otherwise it returns the generated key of the new row.
     */
    @Override
	public int addEntity(Relation relation) throws RelationException {
    	int iRC = -1;
        
        PreparedStatement ps = null;
        
        try
        {
        	// A failure inside getEntityId or a null audit date (getTime on null) lands in the
        	// catch below and reaches the caller as "Could not create Entity".
        	if(relation.getIdrelation1() == -1 || relation.getIdrelation2() == -1)
        		return iRC;
        	else if (relation.getId() != -1)
        	    return iRC; 
        	else if(getEntityId(relation) != -1)
        		return iRC;
        	
        	ps = _dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1,relation.getIdTenant());
            ps.setInt(2,relation.getRelationType().getCode());
            ps.setInt(3,relation.getRelationStatus().getCode());
            ps.setInt(4,relation.getIdrelation1());
            ps.setInt(5,relation.getIdrelation2());   
            ps.setTimestamp(6,new Timestamp(relation.getGeaendertAm().getTime()));
            ps.setString(7, relation.getGeaendertVon());
            ps.setTimestamp(8,new Timestamp(relation.getErstelltAm().getTime()));
            ps.setString(9, relation.getErstelltVon());
            ps.setInt(10, relation.getProcessId());
           
            ps.execute();
            
            // The generated key is read as the first column of the key result set; a missing or
            // non-positive key raises an exception that the catch below wraps again.
            ResultSet rsWrite = ps.getGeneratedKeys();
            if(rsWrite.next())
            	iRC = rsWrite.getInt(1);
            rsWrite.close();
            
            if(iRC < 1)
            	throw new RelationException("Entity konnte nicht erstellt werden.");
            
            _inserts++;
            
            return iRC;
        }
        catch (Exception e)
        {
            throw new RelationException("Could not create Entity", e);
        }
        finally
        {
            closeQuietly(ps);
        }
	}

	@Override
	public void updateEntity(Relation relation) throws RelationException {
		updateEntity(relation, false);
	}

	@Override
	public void updateEntity(Relation relation, boolean Backup) throws RelationException {
		 PreparedStatement ps = null;
	     PreparedStatement psBackup = null;
		
	    try
        {
	    	// A relation whose id is -1 has no row yet, so the method returns without doing
	    	// anything and without counting an update.
	    	if(relation.getId() != -1)
	    	{
	    		 ps = _dbConn.prepareStatement(SQL_UPDATE_ENTITY);
	    	
	          	// The backup insert runs before the parameters of the update are bound and
	          	// executed, so it captures the row as it was before this call.
	          	if(Backup == true)
            	{
            		psBackup =  _dbConn.prepareStatement(SQL_WRITE_ENTITY_CHANGED);
            		psBackup.setInt(1,relation.getId());
            		psBackup.execute();
            	}
	    	    ps.setInt(1,relation.getIdTenant());
	            ps.setInt(2,relation.getRelationType().getCode());
	            ps.setInt(3,relation.getRelationStatus().getCode());
	            ps.setInt(4,relation.getIdrelation1());
	            ps.setInt(5,relation.getIdrelation2());   
	            ps.setTimestamp(6,new Timestamp(relation.getGeaendertAm().getTime()));
	            ps.setString(7, relation.getGeaendertVon());
	            ps.setInt(8, relation.getProcessId());
	            ps.setInt(9,relation.getId());
	            ps.execute();
	            _updates++;
	    	}
            
            
        }
      
        catch (Exception e)
        {
            if (_dbConn != null)
            {
                try
                {
                    
                    throw new RelationException("Could not update Entities\n"+relation, e);
                }
                catch(Exception excep)
                {
                    throw new RelationException("Could not rollback update Entities\n"+relation, excep.getCause());
                }
            }
        }
       
        finally
        {
            // Each statement is closed separately; a failing close of ps throws before psBackup is
            // closed.
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                    throw new RelationException("Could not close update statement", e);
                }
            }
            if(psBackup != null)
            {
            	try
            	{
            		psBackup.close();
            	}
            	catch (Exception e)
            	{
            		throw new RelationException("Could not close Relation Backup update statement", e);
            	}
            }
           
        }    }

	@Override
    public List<Relation> getEntities(long first, long count, String sortCondition, RelationFilterClass filter) throws RelationException
	{
		List<Relation> relations = new LinkedList<>();
		PreparedStatement ps = null;
		try
		{
			 // The builder receives count before first, turning the filter, paging and sort into
			 // the text appended to the select.
			 String strCondition = _conditionBuilder.getCondition(filter, count, first, sortCondition);
			 String query = SQL_READ_ENTITY+strCondition;
			 if(debug)
			 {
				 System.out.println(query);
			 }
		        ps = _dbConn.prepareStatement(query);
		        
		        ResultSet rs = ps.executeQuery();
		        
		        // Every row becomes a new Relation, so an empty result gives an empty list, never
		        // null.
		        while (rs.next())
                {
                    Relation relation = new Relation();
                    mapResultSetToObject(rs, relation);
                    relations.add(relation);
                }
                
                rs.close();
                ps.close();
		        return relations;
		}
		catch(Exception e)
		{
			throw new  RelationException ("Could not get Entities", e); 
		}
		finally
		{
			closeQuietly(ps);
		}
	}

	// Aggregates the distinct idrelation1 values of the matching rows into the relation id list
	public List<Relation> getEntitiesAggIdrelation1(long first, long count, String sortCondition, RelationFilterClass filterClass) throws RelationException 
	{
		 List<Relation> entities = new LinkedList<>();
		 PreparedStatement ps = null;
		 try
	        {
			 String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			 String query = SQL_READ_AGG_ID_RELATION1_ENTITY+strCondition;
			 if(debug)
			 {
				 System.out.println(query);
			 }
		       
		        ps = _dbConn.prepareStatement(query);
		        
		        ResultSet rs = ps.executeQuery();
		       
		         while (rs.next())
	                {
			        	 Relation entity = new Relation();
	                	 mapResultSetToObject(rs,entity);
	                	 entities.add(entity);
	            	}
	            
	            rs.close();
	            ps.close();
	        }
		 catch(Exception e)
	        {
	            throw new  RelationException("Could not get Entity.", e);
	        }	
		 finally
	        {
	        	closeQuietly(ps);
	        }
		 return entities;
	}
	
	// Aggregates the distinct idrelation2 values of the matching rows into the relation id list
	public List<Relation> getEntitiesAggIdrelation2(long first, long count, String sortCondition, RelationFilterClass filterClass) throws RelationException 
	{
		 List<Relation> entities = new LinkedList<>();
		 PreparedStatement ps = null;
		 try
	        {
			 String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			 String query = SQL_READ_AGG_ID_RELATION2_ENTITY+strCondition;
			 if(debug)
			 {
				 System.out.println(query);
			 }
		        ps = _dbConn.prepareStatement(query);
		        
		        ResultSet rs = ps.executeQuery();
		       
		         while (rs.next())
	                {
			        	 Relation entity = new Relation();
	                	 mapResultSetToObject(rs,entity);
	                	 entities.add(entity);
	            	}
	            
	            rs.close();
	            ps.close();
	        }
		 catch(Exception e)
	        {
	            throw new  RelationException("Could not get Entity.", e);
	        }	
		 finally
	        {
	        	closeQuietly(ps);
	        }
		 return entities;
	}


	@Override
    public long getNumberOfEntities(RelationFilterClass filter) throws RelationException
	{
		// Stays 0 if the query returns no row; count(*) gives exactly one, so the loop keeps that
		// value.
		long RC = 0;
		Statement statement = null;
		try
		{	
			String strCondition = "";
			
			// Without a filter the condition stays empty and the whole table is counted.
			if(filter != null)
			{
				strCondition = _conditionBuilder.getCondition(filter);
			}
			
			String query = "SELECT count(*) AS ROWCOUNT FROM "+_tableName+" "+strCondition;
			
			if(debug) System.out.println(query);
			statement = _dbConn.createStatement();
			ResultSet results = statement.executeQuery(query);
			  
	        while(results.next())
	        	RC = results.getLong(1);
	            
	        results.close();
	        statement.close();
	            
	        return RC;
			
		}
		catch(Exception e)
		{
			throw new  RelationException ("Could not retrieve number of Entities", e);
		}
		finally
		{
			closeQuietly(statement);
		}
	  }

	@Override
	public void deleteEntityById(int relationId) throws RelationException {
		PreparedStatement statement = null;
		try
		{
			statement = _dbConn.prepareStatement(SQL_DELETE_ENTITY);
			statement.setInt(1, relationId);
			statement.execute();
			statement.close();
			_deletes++;
		}
		catch(Exception e)
		{
			throw new  RelationException ("Could not delete Entity with id "+relationId+" ", e);
		}
		finally
		{
			closeQuietly(statement);
		}
		
	}

	@Override	
	public int getEntityId(Relation relation) throws RelationException {
		        int iRC = -1;
		        if(relation == null) return iRC;
		        PreparedStatement ps = null;
		        try
		        {
		              
		            ps = _dbConn.prepareStatement(SQL_READ_ENTITY+" WHERE idrelation1=? and idrelation2=? and relationtype=? and idtenant=?");
		            ps.setInt(1, relation.getIdrelation1());
		            ps.setInt(2, relation.getIdrelation2());
		            ps.setInt(3, relation.getRelationType().getCode());
		            ps.setInt(4, relation.getIdTenant());
		            
		            ResultSet rs = ps.executeQuery();
		            
		            if(rs.next())
		            {
			            // Column 1 of SQL_READ_ENTITY is id, so only the key of the first match is
			            // kept.
			            iRC = rs.getInt(1);
		            }
		            
		            rs.close();
		            ps.close();
		        }
		        catch(Exception e)
		        {
		            throw new  RelationException ("Could not get Entity ", e);
		        }
		        finally
		        {
		        	closeQuietly(ps);
		        }
		        
		        return iRC;
	}
	
	@Override
	public Relation getEntityById(int relationId) throws RelationException {
		
		if (relationId == -1)  return null;
		
		Relation relation = new Relation();
		PreparedStatement ps = null;
		 try
	        {
	            ps = _dbConn.prepareStatement(SQL_READ_ENTITY+" WHERE id = ?");
	            ps.setInt(1, relationId);
	            
	            ResultSet rs = ps.executeQuery();
	            
	            if (rs.next())
	            {
	                mapResultSetToObject(rs, relation);
	            }
	            
	            rs.close();
	            ps.close();
	        }
	        catch (Exception e)
	        {
	            throw new RelationException("Could not get EntityById", e);
	        }
	        finally
	        {
	        	closeQuietly(ps);
	        }
		return relation;
	}

	@Override
	public Relation getEntity(RelationFilterClass filter) throws RelationException {
		List<Relation> relations = new LinkedList<>();
		PreparedStatement ps = null;
		try
		{
			String strCondition = _conditionBuilder.getCondition(filter);
			String query = SQL_READ_ENTITY+strCondition;
			
			if(debug)
			{
				 System.out.println(query);
			}
			
		   	ps = _dbConn.prepareStatement(query);
		        
	        ResultSet rs = ps.executeQuery();
	        
	        while(rs.next())
	        {
                Relation relation = new Relation();
                mapResultSetToObject(rs, relation);
                relations.add(relation);
            }
                
            rs.close();
            ps.close();
		}
		catch(Exception e)
		{
			throw new  RelationException ("Could not getEntity", e); 
		}
		finally
		{
			closeQuietly(ps);
		}
		
		// These checks sit after the finally block, so the statement is closed before the too-many
		// exception is thrown.
		if(relations.size() > 1)
		{
			throw new RelationException("Too many entities detected. Received "+relations.size()+" entities.");
		}
		
		if(relations.size() == 0)
		{
			return null;
		}
		
		return relations.get(0);
	}
	


	@Override
	public int getNumberOfInserts ()
    {
        return _inserts;
    }
    
    @Override
    public int getNumberOfUpdates ()
    {
        return _updates;
    }
    
    @Override
    public int getNumberOfDeletes ()
    {
        return _deletes;
    }
	
	/**
	 * Reads columns by position in the order of SQL_READ_ENTITY; reordering that select list
	 * breaks this mapping. SQL NULL in the integer columns becomes 0 through getInt.
	 */
	private void mapResultSetToObject (ResultSet rs, Relation entity) throws Exception
    {
		entity.setId(rs.getInt(1));
		entity.setIdTenant(rs.getInt(2));
		entity.setRelationType(RelationType.getRelationTypeByCode(rs.getInt(3)));
		entity.setRelationStatus(RelationStatusType.getRelationStatusTypeByCode(rs.getInt(4)));
		entity.setIdrelation1(rs.getInt(5));
		entity.setIdrelation2(rs.getInt(6));
		
		// The dates are checked with getObject first because getTime on a null Timestamp would
		// throw; a null column gives a null date.
		Object obj = rs.getObject(7);
		if(obj == null)
		{
			entity.setGeaendertAm(null);
		}
		else
		{
			entity.setGeaendertAm(new Date(rs.getTimestamp(7).getTime()));
		}
		
		entity.setGeaendertVon(rs.getString(8));
		
		obj = rs.getObject(9);
		if(obj == null)
		{
			entity.setErstelltAm(null);
		}
		else
		{
			entity.setErstelltAm(new Date(rs.getTimestamp(9).getTime()));
		}
		entity.setErstelltVon(rs.getString(10));
		entity.setProcessId(rs.getInt(11));
		// Column 12 is null for ordinary reads and holds the aggregated id array, read as a
		// string, for the aggregate queries.
		entity.setRelationIdList(rs.getString(12));
		
	}
	
    /**
     * Closes the connection even when the caller passed it in, and ignores any exception, so it
     * can be called more than once.
     */
    public void close ()
    {
        try
        {
            if (!_dbConn.isClosed())
                _dbConn.close();
        }
        catch (Exception e)
        {
        }
    }

	
}
