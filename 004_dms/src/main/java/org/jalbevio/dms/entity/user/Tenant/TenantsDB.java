/*
 * Reads and writes Tenant rows in the dms_tenants table over JDBC. Each constructor takes or opens
 * a connection, then configures the filter converter with the getters and the value to ignore
 * before creating the ConditionBuilder. That builder turns a TenantFilterClass into SQL text
 * appended to SQL_READ_ENTITIES or to a count query. Rows are mapped by column position in
 * mapResultSetToEntity, so the SELECT column order and the mapping must stay in step. The instance
 * keeps running counts of inserts, updates and deletes, and close releases the connection it
 * holds.
 */
package org.jalbevio.dms.entity.user.Tenant;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.conditionbuilder.ConditionBuilder;
import de.dalretra.entity.helpers.filterbuilder.FilterObjectToPgSQLConverter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TenantsDB implements ITenantRetrieve {
	/**
	 * When true, each generated filter query is printed to standard output before it runs.
	 */
	public boolean debug = false;

	private static final String _tableName = "dms_tenants";
	private Connection _dbConn = null;
	private FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();
	private ConditionBuilder _conditionBuilder = null;
	private int _updates = 0;
	private int _inserts = 0;
	private int _deletes = 0;

	// Define the SQL strings
	private static final String SQL_READ_ENTITIES = "SELECT id, tenant, description, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon  FROM dms_tenants";
	/**
	 * The creation fields are written only here; the update statement leaves erstellungsdatum and
	 * erstelltvon unchanged.
	 */
	private static final String SQL_WRITE_ENTITY = "INSERT INTO dms_tenants(tenant, description, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon) VALUES (?,?,?,?,?,?)";
	private static final String SQL_UPDATE_ENTITY = "UPDATE dms_tenants SET tenant=?, description=?, aenderungsdatum=?, geaendertvon=? WHERE id=?";
	private static final String SQL_DELETE_ENTITY = " DELETE FROM dms_tenants where id = ? ";

	public TenantsDB(Connection dbConn) throws Exception {
		_dbConn = dbConn;
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
	}

	public TenantsDB(String sDBURL, String sDriverClassName) throws Exception {

		// Loads the named JDBC driver class before asking DriverManager for a connection.
		Class.forName(sDriverClassName);

		_dbConn = DriverManager.getConnection(sDBURL);
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);

	}
	
	private void initFilterObject() {
		List<String> methodNamesToIgnore = new LinkedList<String>();
		methodNamesToIgnore.addAll( ObjectHelper.getObjectGetMethodsToIgnore(Tenant.class, FilterObjectMethodToIgnore.class));
		methodNamesToIgnore.addAll( ObjectHelper.getObjectGetMethodsToIgnore(TenantFilterClass.class, FilterObjectMethodToIgnore.class));
		_filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
		_filterObjectConvert.addValueToIgnore(-1);
		
	}

    public int addEntity(Tenant entity) throws TenantException {
      	int iRC = -1;
      	PreparedStatement psWrite = null;
      		
        try {

        	// Inserts only unsaved records at id -1; if a row with the same Tenant value already
        	// exists, the method returns -1 instead of adding a duplicate.
        	if (entity.getId() != -1 ) {
        		return iRC;
        	}
        	if (getEntityId(entity) != -1) {
        		return iRC;
        	}
               	
        		psWrite = _dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS );
        		
        		psWrite.setString(1, entity.getTenant());
        		psWrite.setString(2, entity.getDescription());
        		// The caller must set both timestamps; a null from getGeaendertAm or getErstelltAm
        		// throws here and is rethrown as a TenantException.
        		psWrite.setTimestamp(3, new Timestamp(entity.getGeaendertAm().getTime()));
        		psWrite.setString(4, entity.getGeaendertVon());
        		psWrite.setTimestamp(5, new Timestamp(entity.getErstelltAm().getTime()));
        		psWrite.setString(6, entity.getErstelltVon());
                
                psWrite.execute();
                
            	ResultSet rsWrite = psWrite.getGeneratedKeys();
            	if (rsWrite.next() ) {
                  	iRC = rsWrite.getInt(1);
                }            	
            	// A missing generated key or a key below 1 counts as failure. On success the key
            	// becomes the entity's id, so key 12 sets id 12 and the method returns 12.
            	if ( iRC < 1 ) {
            		throw new TenantException("Entity konnte nicht erstellt werden.");
            	}
            	entity.setId(iRC);
                _inserts++;
   		
        }
        catch (Exception e) {
            throw new TenantException("Could not create Entity " + entity + " " + e.toString());
        }
        finally {
        	try {
        		if ( psWrite != null) psWrite.close();
        	}
        	catch(SQLException e) { }
        }
        
     	return iRC;
	}

    public void updateEntity(Tenant entity, boolean Backup) throws TenantException {
       	PreparedStatement psWrite = null;
    	
        try {
        	// Records still at id -1 are skipped with no error and no change to the update count;
        	// the Backup flag is not read.
        	if ( entity.getId() != -1) {
        		psWrite = _dbConn.prepareStatement(SQL_UPDATE_ENTITY);
                
        		psWrite.setString(1, entity.getTenant());
        		psWrite.setString(2, entity.getDescription());

        		psWrite.setTimestamp(3, new Timestamp(entity.getGeaendertAm().getTime()));
        		psWrite.setString(4, entity.getGeaendertVon());
 
        		psWrite.setInt(5, entity.getId());
                psWrite.execute();
                _updates++;
        	}
    	
        }
        catch (Exception e) {
        	// Rolls back the connection's current transaction before rethrowing, and attaches any
        	// rollback failure to the original exception as a suppressed exception.
        	if (_dbConn != null) {
                try {
        			_dbConn.rollback();
        		}
        		catch (SQLException e2) {
                    e.addSuppressed(e2);
        		}
                throw new TenantException("Could not update Entity\n" + entity, e);
        	}
           
        }
        finally {
        	try {
        		if ( psWrite != null) psWrite.close();
        	}
        	catch(Exception e ) {
        		throw new TenantException("Could not close update statement", e);
        	}	
        }
        
	}

    public List<Tenant> getEntities( long first, long count, String sortCondition, TenantFilterClass filter ) throws TenantException {
    	
    	List<Tenant> entities = new LinkedList<Tenant>(); 
    	
        try {
		    // The builder receives count before first, the reverse of this method's parameter
		    // order.
		    String strCondition = _conditionBuilder.getCondition(filter, count, first, sortCondition);
		    String query = SQL_READ_ENTITIES + strCondition;
	      	if ( debug ) System.out.println(query);
            try (PreparedStatement ps = _dbConn.prepareStatement(query)) {
            // Hints to the driver that rows should be fetched in batches of 1000.
            ps.setFetchSize(1000);
            ResultSet rs = ps.executeQuery();
            
            while ( rs.next() ) {
	           	Tenant entity = new Tenant();
            	mapResultSetToEntity(rs, entity);
               	entities.add(entity);
            }
            rs.close();
			ps.close();
            }
        }
        catch (Exception e) {
            throw new TenantException("Could not get Entities", e);
        }

		return entities;
	}

    public long getNumberOfEntities(TenantFilterClass filter) throws TenantException {
		long RC = 0;
        try {
		    String strCondition = "";
        // With a null filter the condition stays empty, so every row in the table is counted.
        if (filter != null) {
	          strCondition = _conditionBuilder.getCondition(filter);
        }
        String query = "SELECT count(*) AS ROWCOUNT FROM dms_tenants " + strCondition;
	      if ( debug ) System.out.println(query);
        try (Statement statement = _dbConn.createStatement()) {
        ResultSet results = statement.executeQuery(query);
        // count(*) returns a single row; RC stays 0 only if no row comes back.
        while ( results.next() ) {
	           	RC = results.getLong(1);
        }
        results.close();
        statement.close();
        }
        }
        catch(Exception e) {
           throw new TenantException("Could not retrieve number of Entities", e);
        }
        return RC;
	}

    public void deleteEntityById(int id) throws TenantException {
        try {
        	try (PreparedStatement statement = _dbConn.prepareStatement(SQL_DELETE_ENTITY)) {
	        statement.setInt(1, id);
	        statement.execute();
	        statement.close();
        	}
	        // Incremented after execution even when no row had the given id.
	        _deletes ++;
        }
		catch (Exception e) {
			throw new TenantException("Could not delete Entity with id " + id + " ", e);
		}
	}
    
    public int getEntityId(Tenant entity) throws TenantException {
    	int iRC = -1;
    	if ( entity == null)
    	{
    		return iRC;
    	}
        try {
            // Matches on the Tenant value only and returns the id from column 1 of the first
            // matching row, or -1 when there is none.
            try (PreparedStatement ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE tenant = ?")) {
            ps.setString(1, entity.getTenant());
            ResultSet rs = ps.executeQuery();
            if ( rs.next() ) {
              	iRC = rs.getInt(1);
            }
            rs.close();
			ps.close();
            }
        }
        catch (Exception e) {
            throw new TenantException("Could not get Entity ", e);
        }
        return iRC;
	}
    
    public Tenant getEntityById(int id) throws TenantException {
		// -1 is the unsaved marker, so no query is made and null is returned; an id with no
		// matching row also yields null.
		if ( id == -1 )
		{
			return null;
		}
		Tenant entity = null;
        try {
            try (PreparedStatement ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE id = ?")) {
            ps.setInt(1, id );
            ResultSet rs = ps.executeQuery();
            if ( rs.next() ) {
           	 	entity = new Tenant();
            	mapResultSetToEntity(rs, entity);
            }
            rs.close();
            ps.close();
            }
        }
        catch (Exception e) {
            throw new TenantException("Could not get EntityById", e);
        }
        return entity;
	}

    public Tenant getEntity(TenantFilterClass filter) throws TenantException {
    	List<Tenant> entities = new LinkedList<Tenant>(); 
        try {
        	String strCondition = _conditionBuilder.getCondition(filter);
		    String query = SQL_READ_ENTITIES + strCondition;
	      	if ( debug ) System.out.println(query);
            try (PreparedStatement ps = _dbConn.prepareStatement(query)) {
            ResultSet rs = ps.executeQuery();
            while ( rs.next() ) {
	           	Tenant entity = new Tenant();
            	mapResultSetToEntity(rs, entity);
               	entities.add(entity);
            }
            rs.close();
			ps.close();
            }
        }
        catch (Exception e) {
            throw new TenantException("Could not get Entity", e);
        }
        // More than one match raises an error instead of picking one row, and no match returns
        // null.
        if ( entities.size() > 1 ) {
           throw new TenantException("Too many Entities detected. Received " + entities.size() + " entities.");
        }
        if ( entities.size() == 0 ) {
           return null;
        }
		return entities.get(0);
	}
    
    public int getNumberOfInserts(){
    	return _inserts;
    }
    public int getNumberOfUpdates(){
    	return _updates;
    }
    public int getNumberOfDeletes(){
    	return _deletes;
    }
	/**
	 * Column positions follow SQL_READ_ENTITIES: 1 id, 2 tenant, 3 description, 4 aenderungsdatum,
	 * 5 geaendertvon, 6 erstellungsdatum, 7 erstelltvon. A null timestamp in column 4 or 6 throws
	 * when getTime is called.
	 */
	private void mapResultSetToEntity(ResultSet rs, Tenant entity) throws Exception {
		entity.setId(rs.getInt(1));
	 	entity.setTenant(rs.getString(2));
	 	entity.setDescription(rs.getString(3));
	 	entity.setGeaendertAm(new Date(rs.getTimestamp(4).getTime()));
	 	entity.setGeaendertVon(rs.getString(5));
	 	entity.setErstelltAm(new Date(rs.getTimestamp(6).getTime()));
	 	entity.setErstelltVon(rs.getString(7));
	}
	
     
  	/**
  	 * Closes the held connection, including one passed into the constructor, and discards any
  	 * failure.
  	 */
  	public void close(){
		try
	    {
	      if (!_dbConn.isClosed()) _dbConn.close();
	    }
	    catch (Exception e) { }
	}
  	
  	

} // class
