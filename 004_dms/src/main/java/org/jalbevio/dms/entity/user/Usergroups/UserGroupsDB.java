/*
 * Stores and reads user groups in the dms_usergroups table over a single JDBC connection, which is
 * either passed in or opened from a URL and driver class. Each constructor first registers ignored
 * getters and values with a FilterObjectToPgSQLConverter, then wraps that same converter in a
 * ConditionBuilder. Reads append the builder's or converter's condition text to a fixed SELECT and
 * map each row through mapResultSetToObject. Writes use fixed prepared statements with bound
 * values and raise per-instance insert, update and delete counters, failures are rethrown as
 * UserGroupException, and close() ends the connection.
 */
package org.jalbevio.dms.entity.user.Usergroups;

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

public class UserGroupsDB implements IUserGroupsRetrieve
{
    /**
     * When true, getEntities, getEntity and getNumberOfEntities print each built query to standard
     * output before running it.
     */
    public  boolean debug = false;

    /**
     * Only the ConditionBuilder receives this value, while the SQL strings below spell out the
     * table name directly.
     */
    private final static String _tableName = "dms_usergroups";

    /**
     * Used by every method, and only close() closes it, including a connection the caller passed
     * in.
     */
    private Connection _dbConn;

    private ConditionBuilder _conditionBuilder = null;

    private FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();

    /**
     * Per-instance counters, which start at zero with each new instance and are never reset.
     */
    private int _updates = 0;
    private int _inserts = 0;
    private int _deletes = 0;


    /**
     * mapResultSetToObject reads these columns by position (1 id through 9 entityparameters), so
     * changing the order here requires changing it there too.
     */
    private static final String SQL_READ_ENTITIES =
            "SELECT id, uuid, name, beschreibung, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, entityparameters FROM dms_usergroups";
    
      private static final String SQL_WRITE_ENTITY =
            "INSERT INTO dms_usergroups(uuid, name, beschreibung, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, entityparameters) VALUES (?,?,?,?,?,?,?,?)";

    /**
     * Leaves out erstellungsdatum and erstelltvon, so the creation data stays as inserted.
     * Parameter 7 is the id in the WHERE clause.
     */
    private static final String SQL_UPDATE_ENTITY =
            "UPDATE dms_usergroups SET uuid=?, name=?, beschreibung=?, aenderungsdatum=?, geaendertvon=?, entityparameters=? WHERE id = ?";

      private static final String SQL_DELETE_ENTITY =
            "DELETE FROM dms_usergroups where id = ?";
      
    /**
     * Uses an already opened connection
     * @param dbConn
     * @throws Exception
     */
    public UserGroupsDB(Connection dbConn) throws Exception
    {
        this._dbConn = dbConn;

        initFilterObject();

        _conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
    }

    /**
     * Loads the driver class by name before asking DriverManager for a connection, and this
     * instance then holds that connection until close().
     */
    public UserGroupsDB(String url, String driver) throws Exception
    {
        Class.forName(driver);
        this._dbConn = DriverManager.getConnection(url);

        initFilterObject();

        _conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
    }
    

    

    /**
     * Collects the getters annotated FilterObjectMethodToIgnore on both entity classes, plus
     * getters named explicitly, and registers them with the converter as methods to ignore. It
     * also registers -1, the unset default of id, idFrom and idTo, as a value to ignore.
     */
    private  void initFilterObject()
    {
        List<String> methodNamesToIgnore = new LinkedList<String>();

        methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(UserGroup.class, FilterObjectMethodToIgnore.class));
        methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(UserGroupFilterClass.class, FilterObjectMethodToIgnore.class ));

        _filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);

        // Values to ignore
        _filterObjectConvert.addValueToIgnore(-1);
        _filterObjectConvert.addMethodToIgnore("getClass");


        _filterObjectConvert.addMethodToIgnore("getFilterObject");
        _filterObjectConvert.addMethodToIgnore("isLinkedWhereOnly");
        _filterObjectConvert.addMethodToIgnore("getSearchString");
        _filterObjectConvert.addMethodToIgnore("isFuzzy");
        _filterObjectConvert.addMethodToIgnore("getJoinedWhere");
        _filterObjectConvert.addMethodToIgnore("getScore");
        _filterObjectConvert.addMethodToIgnore("getAdditionalInformation");


        // Values to ignore
        _filterObjectConvert.addValueToIgnore(-1);

    }
    
    

    /**
     * Inserts only while the id is still -1, and otherwise returns -1 without writing. Both date
     * fields must be non-null, since getTime() is called on them. A failure there, or a missing or
     * non-positive generated key, ends in a UserGroupException carrying the entity's toString. On
     * success the new key is stored in the entity, so a second call with the same entity writes
     * nothing.
     */
    @Override
    public int addEntity(UserGroup entity) throws UserGroupException
    {
        int iRC = -1;
        PreparedStatement psWrite = null;
        ResultSet rsWrite = null;

        try
        {
            if (entity.getId() != -1)
            {
                // object was already written
                return iRC;
            }

            psWrite = _dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);

            psWrite.setString(1, entity.getUUID());
            psWrite.setString(2, entity.getName());
            psWrite.setString(3, entity.getBeschreibung());
            
           
            psWrite.setTimestamp(4, new Timestamp(entity.getAenderungsDatum().getTime()));
  
           
            psWrite.setString(5, entity.getGeaendertVon());
           

            psWrite.setTimestamp(6, new Timestamp(entity.getErstellungsDatum().getTime()));
            psWrite.setString(7, entity.getErstelltVon());
            
            
            psWrite.setBytes(8, entity.getEntityParameters());

            psWrite.execute();

            rsWrite = psWrite.getGeneratedKeys();

            // RETURN_GENERATED_KEYS makes the driver return the new id as the first column of this
            // result.
            if (rsWrite.next())
            {
                iRC = rsWrite.getInt(1);
            }

            // The catch below catches this exception and wraps it again together with the entity
            // text.
            if (iRC < 1){
                throw new UserGroupException("Not able create Entity");
            }

            _inserts++;

            entity.setId(iRC);
            

            return iRC;
        }
        catch (Exception e)
        {
            throw new UserGroupException("Could not create Entity " + entity + ".\n" + e.toString());
        }
        finally
        {
            closeQuietly(rsWrite, psWrite);
        }
    }

    /**
     * Looks up by name only and returns the id of the first matching row. It returns -1 when no
     * row matches or the entity is null.
     */
    public int getEntityId(UserGroup entity) throws UserGroupException
    {
        int iRC = -1;

        if (entity == null)
        {
            return iRC;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE name = ?");


            ps.setString(1, entity.getName());


            rs = ps.executeQuery();

            if (rs.next())
            {
                iRC = rs.getInt(1);
            }
            rs.close();
            ps.close();

            return iRC;
        }
        catch (Exception e)
        {
            throw new UserGroupException("Could not getEntityID ", e);
        }
        finally
        {
            closeQuietly(rs, ps);
        }

    }

    
    
    /**
     * Writes only when the id is not -1, and otherwise returns without counting an update. The
     * change date must be non-null, since getTime() is called on it.
     */
    @Override
    public void updateEntity(UserGroup entity, boolean Backup) throws UserGroupException 
    {
        PreparedStatement psUpdate = null;
        PreparedStatement psBackup = null;

        try
        {
            // Only entities that were already written get updated
            if (entity.getId() != -1)
            {
                
            	
                psUpdate = _dbConn.prepareStatement(SQL_UPDATE_ENTITY);
                
                  
                psUpdate.setString(1, entity.getUUID());
                psUpdate.setString(2, entity.getName());
                
                psUpdate.setString(3, entity.getBeschreibung());

                psUpdate.setTimestamp(4, new Timestamp(entity.getAenderungsDatum().getTime()));

                
                psUpdate.setString(5, entity.getGeaendertVon());
                
    
              
                psUpdate.setBytes(6, entity.getEntityParameters());
                
                psUpdate.setInt(7, entity.getId());

                
                psUpdate.execute();

                _updates++;
            }
            

        }
        catch (Exception e)
        {
            throw new UserGroupException("Could not update Entity\n" + entity, e);
        }
        finally
        {
            if (psUpdate != null)
            {
                try 
                {
                    psUpdate.close();
                }
                catch (Exception e)
                {
                    throw new UserGroupException("Could not close update Entity statement", e);
                }
            }
            if (psBackup != null)
            {
                try 
                {
                    psBackup.close();
                }
                catch (Exception e)
                {
                    throw new UserGroupException("Could not close Backup update statement", e);
                }
            }
        }
    }
    
    
    

    /**
     * Appends the ConditionBuilder's condition, built from the filter, count, first and sort text,
     * directly to the SELECT string. Each row is then mapped into a new UserGroup, so the list
     * keeps the result order and is empty when nothing matches.
     */
    @Override
    public List<UserGroup> getEntities(long first, long count, String sortCondition, UserGroupFilterClass filterClass) throws UserGroupException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
    	
    	
       List<UserGroup> entities = new LinkedList<UserGroup>();

    	try 
    	{


    		String strCondition =  _conditionBuilder.getCondition(filterClass, count, first,  sortCondition);

    		String query = SQL_READ_ENTITIES + strCondition;

    		if (debug)
    		{
    			System.out.println(query);
            }

    		ps = _dbConn.prepareStatement(query);

    		rs = ps.executeQuery();

            UserGroup entity;

            while (rs.next())
    		{
    			 entity = new UserGroup();
    			
                mapResultSetToObject(rs, entity);

                entities.add(entity);

            }

            rs.close();
            ps.close();


            return entities;
        }
    	catch (Exception e)
    	{
    		throw new UserGroupException("Could not getEntities", e);
        }
        finally
        {
            closeQuietly(rs, ps);
        }

    }
    
    
    


    
    /**
     * Uses the filter-only form of the builder's condition and collects every row. After the
     * resources are closed it returns null for no row or the group for one row, and it throws when
     * more than one row matched.
     */
    public UserGroup getEntity(UserGroupFilterClass filterClass) throws UserGroupException 
    {
        List<UserGroup> entities = new LinkedList<UserGroup>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {

            String strCondition = _conditionBuilder.getCondition(filterClass);

            String query = SQL_READ_ENTITIES + strCondition;

            if (debug)
            {
            	System.out.println(query);
            }

            ps = _dbConn.prepareStatement(query);


            rs = ps.executeQuery();

            UserGroup entity;

            while (rs.next()) 
            {
            	

            	 entity = new UserGroup();

                mapResultSetToObject(rs, entity);

                entities.add(entity);
            }

            rs.close();
            ps.close();

        } 
        catch (Exception e) 
        {
            throw new UserGroupException("Could not getEntity", e);
        }
        finally
        {
            closeQuietly(rs, ps);
        }

        if (entities.size() > 1) {
            throw new UserGroupException("Too many Entities detected. Received " + entities.size() + " Parameters.");
        } 
        
        if (entities.size() == 0) {
            return null;
        }

        return entities.get(0);

    }
    
    /**
     * Reads through getEntities with first 0, count 1000, an empty sort and no filter, and returns
     * the names in that result's order.
     */
    @Override
    public List<String> getUserGroupNames() throws UserGroupException 
    {
        try
        {
            List<String> lstRC = new LinkedList<String>();
            List<UserGroup> lstUserGroups = getEntities(0,1000,"",null);

            for (UserGroup userGroup : lstUserGroups)
            {
                lstRC.add(userGroup.getName());
            }

            return lstRC;
        }
        catch (Exception e)
        {
            throw new UserGroupException("Could not getUserGroupNames", e);
        }
    }
    
    
    
    /**
     * Builds its condition with getWhereCondition, which uses the converter directly rather than
     * the ConditionBuilder, so paging and sort play no part, and a null filter counts every row. A
     * count query without grouping yields a single row, which the loop reads.
     */
    public long getNumberOfEntities(UserGroupFilterClass filterClass)throws UserGroupException
    {
        long RC = 0;
        Statement statement = null;
        ResultSet results = null;
        try
        {
            String strCondition =  getWhereCondition(filterClass);

            String query = "SELECT count(*) AS ROWCOUNT FROM dms_usergroups "
                    + strCondition;

            if (debug)
            {
                System.out.println(query);
            }

            statement = _dbConn.createStatement();
            results = statement.executeQuery(query);

            while (results.next())
            {
                RC = results.getLong(1);
            }

            results.close();

            statement.close();



            return RC;
        }
        catch (Exception e)
        {
            throw new UserGroupException("Could not retrieve number of Entities\n"+e.toString());
        }
        finally
        {
            closeQuietly(results, statement);
        }
    }
    
    /**
     * Returns null at once for -1. Any other id with no matching row returns a fresh UserGroup
     * whose id is still -1, so callers check getId() to detect a miss.
     */
    public UserGroup getEntityById(int id) throws UserGroupException
    {
    	
    	if (id == -1)
        {
            return null;
        }
    	
       UserGroup entity = new UserGroup();
       PreparedStatement ps = null;
       ResultSet rs = null;

       try
        {
            ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE id = ?");
            ps.setInt(1, id);

            rs = ps.executeQuery();

            if (rs.next())
            {
               
                mapResultSetToObject(rs, entity);
            }

            rs.close();
            ps.close();

            return entity;
        }
        catch (Exception e)
        {
            throw new UserGroupException("Could not getEntityById", e);
        }
        finally
        {
            closeQuietly(rs, ps);
        }
    }
    

    /**
     * Counts a delete once the statement has run, even when no row had that id.
     */
    public void deleteEntityById(int id) throws UserGroupException 
    {
        PreparedStatement statement = null;
        try 
        {
            statement = _dbConn.prepareStatement(SQL_DELETE_ENTITY);
            statement.setInt(1, id);

            statement.execute();

            _deletes++;

            statement.close();
        } 
        catch (Exception e) 
        {
        	throw new UserGroupException("Could not delete Entity with id " + id + " ", e);
        }
        finally
        {
            closeQuietly(null, statement);
        }
    }
    
    
    
    
    
    
    @Override
    public int getNumberOfInserts()
    {
        return _inserts;
    }

    @Override
    public int getNumberOfUpdates()
    {
        return _updates;
    }

    @Override
    public int getNumberOfDeletes()
    {
        return _deletes;
    }
    


    /**
     * Reads columns by position in the order of SQL_READ_ENTITIES. Both timestamp columns must be
     * non-null, because getTime() is called on them, and they are converted to plain
     * java.util.Date values.
     */
    private void mapResultSetToObject(ResultSet rs, UserGroup entity) throws Exception 
    {

        entity.setId(rs.getInt(1));
        entity.setUUID(rs.getString(2));
        entity.setName(rs.getString(3));
        entity.setBeschreibung(rs.getString(4));
     
        entity.setAenderungsDatum(new Date(rs.getTimestamp(5).getTime()));
        entity.setGeaendertVon(rs.getString(6));

        
        entity.setErstellungsDatum(new Date(rs.getTimestamp(7).getTime()));
        entity.setErstelltVon(rs.getString(8));
   
        
        
        entity.setEntityParameters(rs.getBytes(9));
    }
    
    
    
    /**
     * Returns an empty string for a null filter or an empty converter result, and otherwise wraps
     * the result as " WHERE <condition> ". The surrounding spaces keep it apart from the table
     * name before it and from anything appended after it.
     */
    private String getWhereCondition(UserGroupFilterClass filterClass) 
    {
        String strCondition = "";

        if (filterClass != null)
        {
            strCondition = _filterObjectConvert.getCondition(filterClass);

            if (strCondition != null && !strCondition.isEmpty()) 
            {
                strCondition = " WHERE " + strCondition + " ";
            } 
            else
            {
                strCondition = "";
            }
        }

        return strCondition;
    }
    
    /**
     * Closes the connection if it is still open and ignores any error while doing so.
     */
    public void close()
    {
        try
        {
            if (!_dbConn.isClosed()) 
            {
            	 _dbConn.close();   
            }
           
        }
        catch (Exception e) 
        {

        }
    }


}
