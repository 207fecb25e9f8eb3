/*
 * Stores and reads User records in the dms_users table over one JDBC connection that each instance
 * owns from construction until close(). Writes go through fixed parameterized INSERT, UPDATE and
 * DELETE statements, while reads append a condition string built by ConditionBuilder from a
 * UserFilterClass to the shared SELECT. Every read funnels its rows through mapResultSetToObject,
 * whose column positions must match SQL_READ_ENTITY. Session parameters travel as Java-serialized
 * bytes, written by serializeToDB and read back by serializeFromDB. Insert, update and delete
 * calls also bump per-instance counters that the getNumberOf methods report.
 */
package org.jalbevio.dms.entity.user.Users;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.conditionbuilder.ConditionBuilder;
import de.dalretra.entity.helpers.filterbuilder.FilterObjectToPgSQLConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

/**
 * The counters and the connection are instance state, so counts cover only calls made through this
 * object since it was built.
 */
public class UsersDB implements IUsersRetrieve {
	/**
	 * Flag to set debug mode
	 */
	public boolean debug = false;

	
	/**
	 * Name of user table
	 */
    private static final String _tableName = "dms_users";

    
    /**
     * Connection to the DB
     */
	private Connection _dbConn;
	
	/**
	 * Helper object to build dynamically the SQL condition string
	 */
	private FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();
	/**
	 * Class to build dynamically a SQL condition string
	 */
	private ConditionBuilder _conditionBuilder = null;
	/**
	 * Count the number of updates
	 */
	private int _updates = 0;
	/**
	 * Count the number of inserts
	 */
	private int _inserts = 0;
	/**
	 * Count the number of delete
	 */
	private int _deletes = 0;
	
	
	
	/**
	 * String to read entities from DB
	 */
    private static final String SQL_READ_ENTITY =
            "SELECT id, uuid, accesstype, benutzername, benutzerpassword, beschreibung, benutzeremail, lastaccessdate, gesperrt, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, sessionparameters, entityparameters, changeable, retrievable"
          + " FROM " + UsersDB._tableName ;
    /**
     * String to insert entities into DB
     */
    private static final String SQL_WRITE_ENTITY =
            "INSERT INTO " + UsersDB._tableName + "(uuid, accesstype, benutzername, benutzerpassword, beschreibung, benutzeremail, lastaccessdate, gesperrt, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, sessionparameters, entityparameters, changeable, retrievable ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * SQL String to update a Object
     */
    private static final String SQL_UPDATE_ENTITY =
            "UPDATE " + UsersDB._tableName + " SET "
                   + "uuid=?, "
                   + "accesstype=?, "
                   + "benutzername=?, "
                   + "benutzerpassword=?, "
                   + "beschreibung=?, "
                   + "benutzeremail=?, "
                   + "lastaccessdate=?, "
                   + "gesperrt=?, "
                   + "aenderungsdatum=?, "
                   + "geaendertvon=?, "
                   + "sessionparameters=?, "
                   + "entityparameters=?, "
                   + "changeable=?, "
                   + "retrievable=? "
                   + "WHERE id = ?";
    /**
     * SQL String to delete a Object from DB
     */
    private static final String SQL_DELETE_USER =
            "DELETE FROM " + UsersDB._tableName
            + " where id = ?";
    
    
	/**
	 * The converter is configured by initFilterObject before it is handed to ConditionBuilder, so
	 * the builder receives it with its ignore lists already set.
	 */
	public UsersDB(Connection dbConn) throws Exception {
	    this._dbConn = dbConn;

	    initFilterObject();
	    
	    this._conditionBuilder = new ConditionBuilder(this._filterObjectConvert, UsersDB._tableName);
    }

	/**
	 * The driver class is loaded by name before DriverManager is asked for a connection, and the
	 * connection opened here is the one close() shuts.
	 */
	public UsersDB(String dburl, String driverName) throws Exception {

		Class.forName(driverName);

		this._dbConn = DriverManager.getConnection(dburl);
		
	    initFilterObject();

		this._conditionBuilder = new ConditionBuilder(this._filterObjectConvert, UsersDB._tableName);
	}
	
	/**
	 * Collects the getter names marked with FilterObjectMethodToIgnore on both User and
	 * UserFilterClass and registers them, plus getClass, with the converter. The value -1 is
	 * registered as ignored because -1 is also the id this class treats as "not yet stored".
	 */
	private void initFilterObject() {
	    List<String> methodNamesToIgnore = new LinkedList<String>();
        
        methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(User.class, FilterObjectMethodToIgnore.class));
        methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(UserFilterClass.class, FilterObjectMethodToIgnore.class));
        
        this._filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
        
        // ignore the Class method
        this._filterObjectConvert.addMethodToIgnore("getClass");

        // -1 marks an unset filter value
        this._filterObjectConvert.addValueToIgnore(-1);
	}
	/**
	 * Only a user whose id is -1 is inserted; any other id returns -1 at once without touching the
	 * database. Parameters 1 to 16 follow the column order of SQL_WRITE_ENTITY, and id is left for
	 * the database to generate. Example: a new user with id -1 gets generated key 42, so setId(42)
	 * is called, 42 is returned and _inserts goes up by one.
	 */
	public int addEntity(User user) throws UserException {
        int iRC = -1;
        PreparedStatement psWrite = null;

        try {
            // Check if it is a new user
            if (user.getId() != -1)
                return iRC;

            psWrite = this._dbConn.prepareStatement(UsersDB.SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);

            psWrite.setString(1, user.getUUID());
            psWrite.setInt(2, user.getAccessType().getCode());
            psWrite.setString(3, user.getBenutzerName());
            psWrite.setString(4, user.getBenutzerPassword());
            psWrite.setString(5, user.getBeschreibung());
            psWrite.setString(6, user.getBenutzerEmail());
            // User may have a null Date
            if (user.getLastAccessDate() == null)
                psWrite.setNull(7, java.sql.Types.TIMESTAMP);
            else {
                Timestamp timestamp = new Timestamp(user.getLastAccessDate().getTime());
                psWrite.setTimestamp(7, timestamp);
            }
            psWrite.setBoolean(8, user.isGesperrt());
            // Unlike lastAccessDate, the change and creation dates have no null check, so a user
            // missing either fails here and the outer catch turns that into a UserException.
            Timestamp timestamp = new Timestamp(user.getAenderungsDatum().getTime());
            psWrite.setTimestamp(9, timestamp);
            psWrite.setString(10, user.getGeaendertVon());
            timestamp = new Timestamp(user.getErstellungsDatum().getTime());
            psWrite.setTimestamp(11, timestamp);
            psWrite.setString(12, user.getErstelltVon());
            // users may have no session Parameters parameters
            if (user.getSessionParameters() == null)
                psWrite.setNull(13, java.sql.Types.BINARY);
            else {
                // The bytes written here are the ones mapResultSetToObject later turns back into
                // an ISessionParameters through serializeFromDB.
                byte[] bArr = serializeToDB(user.getSessionParameters());
                psWrite.setBytes(13, bArr);
            }
            psWrite.setBytes(14, user.getEntityParameters());
            // The Boolean wrappers have three states, so null is stored as SQL NULL rather than
            // false.
            if (user.isChangeable() == null)
                psWrite.setNull(15, java.sql.Types.BOOLEAN);
            else
                psWrite.setBoolean(15, user.isChangeable());
            if (user.isRetrievable() == null)
                psWrite.setNull(16, java.sql.Types.BOOLEAN);
            else
                psWrite.setBoolean(16, user.isRetrievable());

            psWrite.execute();
            // The counter is raised once execute returns, before the generated key is checked, so
            // an insert whose key cannot be read still counts.
            _inserts = _inserts + 1;

            // retrieve the generated id from DB
            ResultSet rsWrite = psWrite.getGeneratedKeys();
            if (rsWrite.next())
                iRC = rsWrite.getInt(1);
            rsWrite.close();

            // A missing key or one below 1 throws here; the catch below wraps it again, adding the
            // user's text.
            if (iRC < 1)
                throw new UserException("Not able create Entity");

            // Set the new id into the user
            user.setId(iRC);
        } catch (Exception e) {
            throw new UserException("Could not create Entity" + user + ".\n" + e.toString());
        } finally {
            closeQuietly(null, psWrite);
        }
        return iRC;
    }

	/**
	 * Matches on benutzername alone and reads only the id column of the first row. Returns -1 when
	 * the user is null or no row matches.
	 */
	public int getEntityId(User user) throws UserException 
	{
		int iRC = -1;

		if (user == null)
			return iRC;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		    String query = "SELECT id, uuid, accesstype, benutzername, benutzerpassword, beschreibung, benutzeremail, lastaccessdate, gesperrt, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, sessionparameters, entityparameters, changeable, retrievable"
			+ " FROM " + UsersDB._tableName
			+ " WHERE benutzername = ?";
			
			ps = this._dbConn.prepareStatement(query);
			ps.setString(1, user.getBenutzerName());

            rs = ps.executeQuery();

			if (rs.next())
				iRC = rs.getInt(1);
			
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new UserException("Could not getEntityID ", e);
		} finally {
			closeQuietly(rs, ps);
		}

		return iRC;
	}
	
	/**
	 * A user whose id is -1 is skipped silently, with no exception and no count. The UPDATE leaves
	 * erstellungsdatum and erstelltvon out, so creation data never changes after insert, and the
	 * id is bound last, at 15, for the WHERE clause.
	 */
	public void updateEntity(User user, boolean Backup) throws UserException 
	{
		PreparedStatement psUpdate = null;
		PreparedStatement psBackup = null;
		
		try {
			// Only existing users can be updated
			if (user.getId() != -1) {
			    psUpdate = this._dbConn.prepareStatement(UsersDB.SQL_UPDATE_ENTITY);
			    psUpdate.setString(1, user.getUUID());
				psUpdate.setInt(2, user.getAccessType().getCode());
				psUpdate.setString(3, user.getBenutzerName());
				psUpdate.setString(4, user.getBenutzerPassword());
				psUpdate.setString(5, user.getBeschreibung());
				psUpdate.setString(6, user.getBenutzerEmail());
	            // User may have a null Date
				if (user.getLastAccessDate() == null)
				    psUpdate.setNull(7, java.sql.Types.TIMESTAMP);
	            else {
				    Timestamp timestamp = new Timestamp(user.getLastAccessDate().getTime());
		    		psUpdate.setTimestamp(7, timestamp);
	            }
				psUpdate.setBoolean(8, user.isGesperrt());
	            Timestamp timestamp = new Timestamp(user.getAenderungsDatum().getTime());
				psUpdate.setTimestamp(9, timestamp);
				psUpdate.setString(10, user.getGeaendertVon());
				// users may have no session Parameters parameters
				if (user.getSessionParameters() == null)
				    psUpdate.setNull(11, java.sql.Types.BINARY);
				else {
	                byte[] bArr = serializeToDB(user.getSessionParameters());
	                psUpdate.setBytes(11, bArr);
				}
				psUpdate.setBytes(12, user.getEntityParameters());
                if (user.isChangeable() == null)
                    psUpdate.setNull(13, java.sql.Types.BOOLEAN);
                else
                    psUpdate.setBoolean(13, user.isChangeable());
                if (user.isRetrievable() == null)
                    psUpdate.setNull(14, java.sql.Types.BOOLEAN);
                else
                    psUpdate.setBoolean(14, user.isRetrievable());
				
				// Binds the id into the WHERE clause, so only the row with this id is changed.
				psUpdate.setInt(15, user.getId());

				psUpdate.execute();
				_updates = _updates + 1;
			}
		} catch (Exception e) {
			throw new UserException("Could not update Entity\n" + user, e);
		} finally {
			// An exception thrown while closing in this finally block replaces any exception
			// already thrown from the try block.
			if (psUpdate != null)
				try {
					psUpdate.close();
				} catch (Exception e) {
					throw new UserException("Could not close update Entity statement", e);
				}
			if (psBackup != null)
				try {
					psBackup.close();
				} catch (Exception e) {
					throw new UserException("Could not close Backup update statement", e);
				}
		}
	}
	
	/**
	 * The condition from ConditionBuilder, built from the filter, count, first and sort text, is
	 * appended to SQL_READ_ENTITY with no separator. Rows are mapped in the order the database
	 * returns them, and an empty list comes back when none match.
	 */
	public List<User> getEntities(long first, long count, String sortCondition, UserFilterClass filterClass) throws UserException 
	{
		List<User> users = new LinkedList<User>();
		PreparedStatement ps = null;
		ResultSet rs = null;


		try
		{			
			String strCondition = this._conditionBuilder.getCondition(filterClass, count, first, sortCondition);

			String query = UsersDB.SQL_READ_ENTITY + strCondition;

			// With debug on, the full SQL text is printed to standard output before it runs.
			if (this.debug)
				System.out.println(query);

			ps = this._dbConn.prepareStatement(query);
            rs = ps.executeQuery();

			while (rs.next()) {
				User user = new User();

                this.mapResultSetToObject(rs, user);
				
				users.add(user);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new UserException("Could not get Entities", e);
		} finally {
			closeQuietly(rs, ps);
		}

		return users;

	}
	
    /**
     * Uses the same read path without paging, and all matching rows are read before the count is
     * checked. No match returns null, one match returns that user, and two or more throw.
     */
    public User getEntity(UserFilterClass filterClass) throws UserException
    {
        List<User> users = new LinkedList<User>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {           
            String strCondition = this._conditionBuilder.getCondition(filterClass);

            String query = UsersDB.SQL_READ_ENTITY + strCondition;

            if (this.debug)
                System.out.println(query);

            ps = this._dbConn.prepareStatement(query);
            rs = ps.executeQuery();

            while (rs.next()) {
                User user = new User();

                this.mapResultSetToObject(rs, user);
                
                users.add(user);
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            throw new UserException("Could not get Entity", e);
        } finally {
            closeQuietly(rs, ps);
        }
        
        if (users.size() > 1)
            throw new UserException("Too many Users detected. Received " + users.size() + " Parameters.");
        else if (users.size() == 0)
            return null;
        else 
            return users.get(0);

    }

	
	/**
	 * Reads through getEntities with first 0, count 1000, an empty sort and a null filter, and
	 * keeps only the user names in row order.
	 */
	public List<String> getUserNames() throws UserException 
	{
		try {
			List<String> lstRC = new LinkedList<String>();
			
			List<User> lstUsers = this.getEntities(0, 1000, "", null);
			
			for (User user : lstUsers) {
				lstRC.add(user.getBenutzerName());
			}
			
			return lstRC;
		}
		catch (Exception e) {
			throw new UserException("Could not getUserNames", e);
		}		
	}
	
   /**
    * Same read as getUserNames, keeping benutzerEmail instead.
    */
   public List<String> getUserEMails() throws UserException 
    {
        try {
            List<String> lstRC = new LinkedList<String>();
            
            List<User> lstUsers = this.getEntities(0, 1000, "", null);
            
            for (User user : lstUsers) {
                lstRC.add(user.getBenutzerEmail());
            }
            
            return lstRC;
        }
        catch (Exception e) {
            throw new UserException("Could not getUserEMails", e);
        }       
    }
	

    /**
     * A plain Statement is used because the query has no parameters. The loop keeps the value of
     * the last row, and 0 is returned when no row comes back.
     */
    public long getNumberOfEntities(UserFilterClass filterClass) throws UserException
    {
        long RC = 0;
        Statement statement = null;
        ResultSet results = null;
        
        try {
            String strCondition = this._conditionBuilder.getCondition(filterClass);

            String query = "SELECT count(*) AS ROWCOUNT FROM " + UsersDB._tableName + " " + strCondition;
        
            if (this.debug)
                System.out.println(query);
            
            statement = this._dbConn.createStatement();
            results = statement.executeQuery(query);
    
            while( results.next() ) {
                RC = results.getLong(1);
            }
            results.close();
            statement.close();
        }catch (Exception e) {
            throw new UserException("Could not retrieve number of Entities\n" + e.toString());
        } finally {
            closeQuietly(results, statement);
        }
        
        return RC;
    }
    
	
    public User getEntityById(int id) throws UserException 
	  {
	    // -1 marks a user not yet stored, so it returns null without querying.
	    if (id == -1)
	      return null;
	    
	    User user = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;

	    try {
	        String query =
                      SQL_READ_ENTITY
	                + " WHERE id = ?";
	      
	      ps = this._dbConn.prepareStatement(query);
	      
	      ps.setInt(1, id);

	      rs = ps.executeQuery();
	      // Only the first row is mapped, and null is returned when the id has no row.
	      if (rs.next()) {
	          user = new User();
	    
	          this.mapResultSetToObject(rs, user);
	      }
	      rs.close();
	      ps.close();
	    }catch (Exception e) {
	      throw new UserException("Could not getEntityById", e);
	    } finally {
	      closeQuietly(rs, ps);
	    }

	    return user;
	  }

	  
  /**
   * The execute result is not checked, so the delete counter rises even when no row had this id.
   */
  public void deleteEntityById(int id) throws UserException 
  {
    PreparedStatement statement = null;
    try {
      statement = this._dbConn.prepareStatement(UsersDB.SQL_DELETE_USER);
      
      statement.setInt(1, id);

      statement.execute();
      _deletes = _deletes + 1;
      
      statement.close();
    } catch (Exception e) {
      throw new UserException("Could not deleteEntity with id " + id + " ", e);
    } finally {
      closeQuietly(null, statement);
    }
  }

    /**
     * Counts successful insert executions since this instance was built.
     */
    public int getNumberOfInserts() {
        return _inserts;
    }

    /**
     * Counts updates actually run; users skipped for id -1 are not counted.
     */
    public int getNumberOfUpdates() {
        return _updates;
    }
    
    /**
     * Counts delete executions, whether or not a row matched.
     */
    public int getNumberOfDeletes() {
        return _deletes;
    }
    
    /**
     * Positions 1 to 17 follow the column list of SQL_READ_ENTITY, so reordering that SELECT
     * requires changing every index here. getObject is checked first for nullable columns because
     * JDBC getBoolean returns false for SQL NULL, which would lose the null state.
     */
    private void mapResultSetToObject(ResultSet rs, User user) throws Exception {
          user.setId(rs.getInt(1));
          user.setUUID(rs.getString(2));
          // The stored integer code is turned back into an access type, mirroring getCode() used
          // when writing.
          user.setAccessType(UsersAccessType.getUserAccesTypeByCode(rs.getInt(3)));  
          user.setBenutzerName(rs.getString(4));
          user.setBenutzerPassword(rs.getString(5));
          user.setBeschreibung(rs.getString(6));
          user.setBenutzerEmail(rs.getString(7));
          // User may have a null Date
          if (rs.getObject(8) != null)
              user.setLastAccessDate(new Date(rs.getTimestamp(8).getTime()));
          user.setGesperrt(rs.getBoolean(9));
          // The change and creation timestamps are read without a null check, so a row with either
          // one NULL makes this mapping fail.
          user.setAenderungsDatum(new Date(rs.getTimestamp(10).getTime()));
          user.setGeaendertVon(rs.getString(11));
          user.setErstellungsDatum(new Date(rs.getTimestamp(12).getTime()));
          user.setErstelltVon(rs.getString(13));
          // The session parameters are set only when the bytes deserialize into an
          // ISessionParameters; otherwise the user keeps whatever a new User holds.
          if (rs.getObject(14) != null) {
            Object object = serializeFromDB(rs.getBytes(14));
            if (object != null && (object instanceof ISessionParameters))
                user.setSessionParameters((ISessionParameters)object);
          }
          user.setEntityParameters(rs.getBytes(15));
          Object obj = rs.getObject(16);
          if (obj == null)
              user.setChangeable(null);
          else
              user.setChangeable(rs.getBoolean(16));
          obj = rs.getObject(17);
          if (obj == null)
              user.setRetrievable(null);
          else
              user.setRetrievable(rs.getBoolean(17));
    }
	
    /**
     * Java-serializes the parameters into a byte array, flushing the object stream first so
     * buffered bytes reach the array. Any failure becomes an IllegalStateException, which
     * addEntity and updateEntity catch as Exception and wrap in a UserException.
     */
    private byte[] serializeToDB(ISessionParameters sessionParameters) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
          out = new ObjectOutputStream(bos);   
          out.writeObject(sessionParameters);
          out.flush();
          return bos.toByteArray();
        } catch (Exception e) {
          throw new IllegalStateException("Could not serialize session parameters", e);
        } finally {
          try {
            if (bos != null)
                bos.close();
          } catch (IOException ex) {}
        }
    }
    
    /**
     * Reverses serializeToDB. Any failure prints the stack trace and returns null, so a bad column
     * leaves the session parameters unset instead of failing the read.
     */
    private Object serializeFromDB(byte[] bArr) {
        ByteArrayInputStream bis = new ByteArrayInputStream(bArr);
        ObjectInput in = null;
        try {
          in = new ObjectInputStream(bis);
          return in.readObject();
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        } finally {
          try {
            if (in != null)
                in.close();
          } catch (IOException ex) {}
        }
    
    }

	/**
	 * Closes the connection only if it is still open and ignores any error, so calling it twice is
	 * harmless; later queries through this instance then run against the closed connection.
	 */
	public void close() {
		try {
			if (!this._dbConn.isClosed())
				this._dbConn.close();
		} catch (Exception e) {
		}
	}

}
