/*
 * Reads, inserts, updates and deletes process records in the dms_processing table over one JDBC
 * connection, either passed in or opened from a URL and driver name. Both constructors prepare a
 * FilterObjectToPgSQLConverter and a ConditionBuilder, which getEntities and getNumberOfEntities
 * use to turn a ProcessFilterClass into SQL condition text. Column order is shared between the SQL
 * constants, the parameter indexes in addEntity and updateEntity, and the positional reads in
 * mapResultSetToProcess, so the three must change together. An id of -1 marks a process that has
 * not been stored yet. Callers end the instance's use with close(), which closes the connection.
 */
package org.jalbevio.dms.entity.Processing;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.conditionbuilder.ConditionBuilder;
import de.dalretra.entity.helpers.filterbuilder.FilterObjectToPgSQLConverter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

/*
 *  ProcessesDB:
 *
 *  Diese Klasse lädt Prozesse aus der Datenbank und 
 *  schreibt diese wieder in die Datenbank
 */

public class ProcessesDB implements IProcessRetrieve {
	
	/**
	 * When set to true, getEntities prints each generated SELECT statement to standard output
	 * before running it.
	 */
	public boolean debug = false;
	private final static String  _tableName   = "dms_processing";
	private        Connection    _dbConn      = null;
	
    // FilterObject Converters
    private FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();
    /**
     * Created in each constructor only after initFilterObject has configured the converter it is
     * given.
     */
    private ConditionBuilder _conditionBuilder = null;

	/**
	 * Holds the column list and FROM clause but no SELECT keyword; callers prepend "SELECT " and
	 * append a condition, and mapResultSetToProcess reads these twelve columns by position 1 to
	 * 12.
	 */
	private final static String SQL_READ_ENTITIES =  "id, processtype, processstatustype, processtimestamp, processstarttime, processendtime, numberofinserts, numberofupdates, numberofdeletes, numberofrecords, text1, text2 from "+ _tableName;
	/**
	 * Leaves out id so the database generates it; the eleven placeholders are filled in this order
	 * by addEntity.
	 */
	private final static String SQL_WRITE_ENTITY =  "INSERT INTO "+_tableName+"(processtype, processstatustype, processtimestamp, processstarttime, processendtime, numberofinserts, numberofupdates, numberofdeletes, numberofrecords, text1, text2) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Uses the same eleven columns in the same order as the insert, with the row id bound as the
	 * twelfth parameter.
	 */
	private final static String SQL_UPDATE_ENTITY =  "UPDATE "+_tableName+" SET processtype=?, processstatustype=?, processtimestamp=?, processstarttime=?, processendtime=?, numberofinserts=?, numberofupdates=?, numberofdeletes=?, numberofrecords=?, text1=?, text2=? WHERE id=?";
	private final static String SQL_DELETE_ENTITY =  " DELETE FROM "+_tableName+" where id = ?";
	
	/**
     * Diese Methode erzeugt ein ProcessesDB Objekt mit einer gegebenen DB Verbindung
     * 
     * @param dbConn
	 * @throws Exception 
     */
    public ProcessesDB(Connection dbConn) throws Exception {
    	// Stores the caller's connection, which close() will also close.
    	_dbConn = dbConn;
    	initFilterObject();
    	_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
    }
    
    /**
     * Diese Methode erzeugt ein ProcessesDB Objekt mit einem gegebenen URL zur DB
     * 
     * @param dburl
     * @param driverName
	 * @throws Exception 
     */
    public ProcessesDB(String dburl, String driverName) throws Exception {
    	// Loads the driver class by name so DriverManager can find it, then opens a connection
    	// that this instance owns.
    	Class.forName(driverName);
        _dbConn = DriverManager.getConnection(dburl);
    	initFilterObject();
    	_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
    }
    
    /**
     * Gathers the getter names marked with FilterObjectMethodToIgnore on Process and
     * ProcessFilterClass and gives them to the converter to skip, then registers -1, the value
     * used here for an unset id, as a value to ignore.
     */
    private void initFilterObject(){
    	List<String> methodNamesToIgnore = new LinkedList<String>();
    	methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(Process.class, FilterObjectMethodToIgnore.class));
    	methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(ProcessFilterClass.class, FilterObjectMethodToIgnore.class));
        _filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
        _filterObjectConvert.addValueToIgnore(-1);
    }
    
    /**
     * Diese Methode schreibt einen Prozess in die Datenbank
     * 
     * @param process 
	 * @throws ProcessException 
     */
    @Override
    public int addEntity(Process process) throws ProcessException {
		// Stays -1 when the process is skipped, so -1 signals that nothing was inserted.
		int iRC = -1;
		
		PreparedStatement ps = null;
		try {
			// A process that already has an id, e.g. 7, is treated as stored and the method
			// returns -1 without writing.
			if ( process.getId() != -1 ) return iRC;
			// getEntityId in this class always returns -1, so this check never causes an early
			// return here.
			if (getEntityId(process) != -1) return iRC;

			// Asks the driver to return the generated id so it can be written back into the
			// process.
			ps = _dbConn.prepareStatement(SQL_WRITE_ENTITY,Statement.RETURN_GENERATED_KEYS);
			ps.setInt(   1, process.getProcessType().getCode() );
			ps.setInt(   2, process.getProcessStatusType().getCode() );
			// Nullable dates are bound as SQL NULL; otherwise the java.util.Date millis are
			// converted to a Timestamp.
			if (process.getProcessTimestamp() != null)
				ps.setTimestamp(   3, new java.sql.Timestamp(process.getProcessTimestamp().getTime()) );
			else
				ps.setTimestamp(   3, null );
			if (process.getProcessStartTime() != null)
				ps.setTimestamp(   4, new java.sql.Timestamp(process.getProcessStartTime().getTime()) );
			else
				ps.setTimestamp(   4, null );
			if (process.getProcessEndTime() != null)
				ps.setTimestamp(   5, new java.sql.Timestamp(process.getProcessEndTime().getTime()) );
			else
				ps.setTimestamp(   5, null );
			ps.setInt(   6, process.getNumberOfInserts() );
			ps.setInt(   7, process.getNumberOfUpdates()  );
			ps.setInt(   8, process.getNumberOfDeletes()  );
			ps.setInt(   9, process.getNumberOfRecords()  );
			ps.setString(   10, process.getText1()  );
			ps.setString(   11, process.getText2()  );
			ps.execute();

			// For a new process with id -1, a generated key of 42 makes iRC 42, sets the process
			// id to 42 and returns 42.
			ResultSet rsWrite = ps.getGeneratedKeys();
			if (rsWrite.next()) {
				iRC = rsWrite.getInt(1);		
			}
			
			// Thrown inside the try, so the catch below wraps it again and the caller sees "Could
			// not add Entity" with this as the cause.
			if (iRC < 1) throw(new ProcessException("Entity konnte nicht erstellt werden."));
			process.setId(iRC);
			return iRC;

		} catch (Exception e) {
			throw new ProcessException("Could not add Entity\n"+process, e);
		} finally {
			closeQuietly(ps);
		} 
	}
	

	/**
     * Diese Methode aktualisiert einen Prozess in der Datenbank
     *
     * @param process 
	 * @throws ProcessException 
     */
    @Override
	public void updateEntity(Process process) throws ProcessException {
		PreparedStatement ps = null;
		try {
			// Only a process with an id is updated; one with id -1 is silently ignored, and an id
			// with no matching row changes zero rows without an error.
			if ( process.getId() != -1 ) {
				ps = _dbConn.prepareStatement(SQL_UPDATE_ENTITY);
				ps.setInt(   1, process.getProcessType().getCode() );;
				ps.setInt(   2, process.getProcessStatusType().getCode() );
				if (process.getProcessTimestamp() != null)
						ps.setTimestamp(   3, new java.sql.Timestamp(process.getProcessTimestamp().getTime()) );
				else
					ps.setTimestamp(   3, null );
				if (process.getProcessStartTime() != null)
					ps.setTimestamp(   4, new java.sql.Timestamp(process.getProcessStartTime().getTime()) );
				else
					ps.setTimestamp(   4, null );
				if (process.getProcessEndTime() != null)
					ps.setTimestamp(   5, new java.sql.Timestamp(process.getProcessEndTime().getTime()) );
				else
					ps.setTimestamp(   5, null );
				ps.setInt(   6, process.getNumberOfInserts() );
				ps.setInt(   7, process.getNumberOfUpdates()  );
				ps.setInt(   8, process.getNumberOfDeletes()  );
				ps.setInt(   9, process.getNumberOfRecords()  );
				ps.setString(   10, process.getText1()  );
				ps.setString(   11, process.getText2()  );
				ps.setInt(   12, process.getId() );
				ps.execute();
			}
		} catch (Exception e) {
			if (_dbConn != null) {
				try {
					throw new ProcessException("Could not update Entity\n"+process, e);
				} catch (Exception excep) {
					throw new ProcessException("Could not rollback update Entities\n"+process, excep.getCause());
				}
			}
		} finally {
			// Unlike the other methods, a failure while closing the statement here is rethrown as
			// a ProcessException.
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					throw new ProcessException("Could not close Entities update statement", e);
				}
			}
		}
	}
	
	/**
     * Diese Methode stellt die gefilterten Prozesse in einer Liste zur Verfuegung
     * 
     * @return List<Process>
	 * @throws ProcessException 
     */
    @Override
	public List<Process> getEntities(long first, long count, String sortCondition, ProcessFilterClass filter) throws ProcessException {
		List<Process> processes = new LinkedList<Process>();
		PreparedStatement ps = null;
		
		try {
	        // Passes count before first, while this method receives first before count.
	        String strCondition = _conditionBuilder.getCondition(filter, count, first, sortCondition);
	        
	        // The condition text is appended right after the table name with no separator, unlike
	        // the count query, which inserts a space.
	        String query = "SELECT " + SQL_READ_ENTITIES + strCondition;
	                
	        if(debug){
	        	System.out.println(query);
	        }
	        
			// No parameters are bound; everything the filter contributes is already inside the
			// query text.
			ps = _dbConn.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			
			// Each row becomes a new Process, kept in the order the result set delivers it.
			while(rs.next()) {
				Process process = new Process();
				mapResultSetToProcess(rs, process);
				
				processes.add(process);
			}
			
			// alles schliessen
			rs.close();
			// The finally block closes the statement again; closing an already closed JDBC
			// statement has no effect, and the second close covers the exception path.
			ps.close();
			
		} catch (Exception e) {
			throw new ProcessException("Could not get Processes", e);
		} finally {
			closeQuietly(ps);
		}
		return processes;
	}
    
    
    /**
     * Diese Methode liefert die Anzahl der Prozesse zum Filter
     * 
     * @return Anzahl der Prozesse
	 * @throws ProcessException 
     */
	@Override
	public  long getNumberOfEntities(ProcessFilterClass filter) throws ProcessException{
    	// Stays 0 if the query returns no row.
    	long RC = 0;
        Statement st = null;
        
        try {
        	String strCondition = "";
        	// With a null filter no condition is added, so every row in the table is counted.
        	if(filter != null){
        		strCondition = _conditionBuilder.getCondition(filter);
        	}
        	
	        String query = "SELECT count(*) AS ROWCOUNT FROM " + _tableName + " " + strCondition;
	                
			st = _dbConn.createStatement();

			ResultSet results = st.executeQuery(query);
			// count(*) yields exactly one row, so the loop assigns once.
			while(results.next()) {
				RC= results.getLong(1);
			}
            
			// alles schliessen
			results.close();
			st.close();
        } catch (Exception e) {
			throw new ProcessException("Could not retrieve number of Entities", e);
		} finally {
			closeQuietly(st);
		}
        
        return RC;
    }

	/**
     * Diese Methode loescht einen Prozess anhand der ID
     * 
     * @param processId
	 * @throws ProcessException 
     */
	@Override
	public void deleteEntityById(int processId) throws ProcessException{
		PreparedStatement statement = null;
		
        try {
    		statement = _dbConn.prepareStatement(SQL_DELETE_ENTITY);
        	statement.setInt(1, processId);
        	// Deleting an id that does not exist removes zero rows and raises no error.
        	statement.execute();
			statement.close();
			
        } catch (Exception e) {
			throw new ProcessException("Could not delete Entity with id "+processId+" ",e);
		} finally {
			closeQuietly(statement);
		} 
        
	}
	
    /**
     * Diese Methode liefert immer -1; eine Suche nach einem vorhandenen
     * Prozess findet nicht statt.
     * 
     * @param process
     * @return -1
	 * @throws ProcessException 
     */
    @Override
	public int getEntityId(Process process) throws ProcessException {
    	// Because this always returns -1, addEntity never rejects a process as a duplicate of an
    	// existing row.
    	return -1;
	}
    
    
    /**
     * Diese Methode liest einen Prozess durch ID aus der Datenbank
     * Falls ID nicht gesetzt ist, so wird null zurueck gegeben.
     * 
     * @param processId
     * @return Process
	 * @throws ProcessException 
     */
    @Override
	public Process getEntityById(int processId) throws ProcessException {
		// -1 means unset, so null is returned without a query.
		if (processId == -1)
			return null;
		// If no row matches, this unpopulated Process is returned rather than null.
		Process process = new Process();
		PreparedStatement ps = null;
		try {
			ps = _dbConn.prepareStatement("SELECT " + SQL_READ_ENTITIES + " WHERE id = ?");
			ps.setInt(1, processId);
			ResultSet rs = ps.executeQuery();
			
			if (rs.next()) {
				mapResultSetToProcess(rs, process);		
			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new ProcessException("Could not get ProcessById", e);
		} finally {
			closeQuietly(ps);
		}
		return process;
	}

	/**
	 * Reads columns by position in the order of SQL_READ_ENTITIES; a null timestamp leaves the
	 * corresponding date field untouched.
	 */
	private void mapResultSetToProcess(ResultSet rs, Process process)throws Exception {
		process.setId(               rs.getInt(1) );
		process.setProcessType(    ProcessType.getProcessTypeByCode(  rs.getInt(2) ) );
		// Looks the status up by enum ordinal, so a stored 2 yields the third constant, and a
		// value outside the enum's range throws, which callers wrap in a ProcessException.
		process.setProcessStatusType(ProcessStatusType.values()[  rs.getInt(3) ] );
		if(rs.getTimestamp(4) != null)
			process.setProcessTimestamp(   new java.util.Date(rs.getTimestamp(4).getTime()) );
		if(rs.getTimestamp(5) != null)
			process.setProcessStartTime(   new java.util.Date(rs.getTimestamp(5).getTime()) );
		if(rs.getTimestamp(6) != null)
			process.setProcessEndTime(   new java.util.Date(rs.getTimestamp(6).getTime()) );
		process.setNumberOfInserts( rs.getInt(7));
		process.setNumberOfUpdates( rs.getInt(8));
		process.setNumberOfDeletes( rs.getInt(9));
		process.setNumberOfRecords( rs.getInt(10));
		process.setText1( rs.getString(11));
		process.setText2( rs.getString(12));
	}
	

	
	/**
     * Diese Methode schliesst die Verbindung in die db
     */
	public void close() {
		// Any exception from isClosed or close is discarded, so this method never throws.
		try {
			if(!_dbConn.isClosed())
				_dbConn.close();
		} catch (Exception e) {}
	}
	
}
