/*
 * Stores and reads user relations in the dms_userrelations table over JDBC. Paged lists pass the
 * filter, count, offset and sort text to the ConditionBuilder, while single-row lookups and counts
 * turn the filter into a WHERE clause through getWhereCondition. Rows are mapped back by
 * mapResultSetToRelation in the column order of SQL_READ_ENTITIES. addEntity first asks
 * getEntityId for a row with the same type and both ids and skips the insert when one exists.
 * Successful inserts, updates and deletes each bump a per-instance counter, and the connection
 * stays open until close is called.
 */
package org.jalbevio.dms.entity.user.Userrelation;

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

public class UserRelationsDB implements IUserRelationsRetrieve {

	/**
	 * When true, getEntities, getEntity and getNumberOfEntities print their built query to
	 * standard output before running it.
	 */
	public boolean debug = false;

	private static final String _tableName = "dms_userrelations";

	private Connection _dbConn;

	/**
	 * Turns a filter object into SQL condition text; the method and value ignore lists set in
	 * initFilterObject keep getters that are not table columns out of that text.
	 */
	protected FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();

	protected ConditionBuilder _conditionBuilder = null;

	/**
	 * Per-instance counters returned by the getNumberOf methods; they only count calls that
	 * reached execute without an exception.
	 */
	private int _updates = 0;
	private int _inserts = 0;
	private int _deletes = 0;

	/**
	 * SQL Statements.
	 */
	private static final String SQL_READ_ENTITIES = "select id, userrelationtype, idrelation1, idrelation2, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon  " + "from " + _tableName;

	/**
	 * The id is left out so the database assigns it; addEntity reads it back through the generated
	 * keys.
	 */
	private static final String SQL_WRITE_ENTITY = "INSERT INTO " + _tableName + "(userrelationtype, idrelation1, idrelation2, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon) VALUES (?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Creation date and creator are not in the SET list, so an update keeps the values written at
	 * insert time.
	 */
	private static final String SQL_UPDATE_ENTITY = "UPDATE " + _tableName + " SET userrelationtype=?, idrelation1=?, idrelation2=?, aenderungsdatum=?, geaendertvon=? WHERE id=?";
	private static final String SQL_DELETE_ENTITIY = " DELETE FROM " + _tableName + " where id = ?";

	/**
	 * Instantiates a new user relations db.
	 * 
	 * @param dbConn the db conn
	 * @throws Exception the exception
	 */
	public UserRelationsDB(Connection dbConn) throws Exception {
		// The ignore lists are registered on the converter before it is passed to the
		// ConditionBuilder.
		_dbConn = dbConn;
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
	}

	/**
	 * Instantiates a new user relations db.
	 * 
	 * @param dburl the url
	 * @param driverName the driver name
	 * @throws Exception the exception
	 */
	public UserRelationsDB(String dburl, String driverName) throws Exception {

		// Loads the JDBC driver class by name before the DriverManager is asked for a connection
		// to the url.
		Class.forName(driverName);
		_dbConn = DriverManager.getConnection(dburl);
		initFilterObject();
		_conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
	}

	/**
	 * Initializes the filter object and sets some ignorable methods and values.
	 */
	public void initFilterObject() {

		// The enum getter is excluded because the filter class exposes the type as its Integer
		// code through getUserRelationTypeEnum.
		_filterObjectConvert.addMethodToIgnore("getUserRelationType");
		_filterObjectConvert.addMethodToIgnore("getClass");
		_filterObjectConvert.addMethodToIgnore("getFilterObject");
		_filterObjectConvert.addMethodToIgnore("getScore");
		_filterObjectConvert.addMethodToIgnore("isLinkedWhereOnly");
		_filterObjectConvert.addMethodToIgnore("getSearchString");
		_filterObjectConvert.addMethodToIgnore("isFuzzy");
		_filterObjectConvert.addMethodToIgnore("getJoinedWhere");
		// Every int field of UserRelation and of the filter class defaults to -1, so registering
		// -1 as a value to ignore keeps unset ids out of the condition.
		_filterObjectConvert.addValueToIgnore(-1);
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#addEntity(org.jalbevio.dms.entity.user.Userrelation.UserRelation)
	 */
	@Override
	public int addEntity(UserRelation relation) throws UserRelationException {

		int iRC = -1;

		PreparedStatement ps = null;
		ResultSet rsWrite = null;
		try {
			// Returns -1 without an exception when either related id is unset or the relation
			// already carries an id.
			if (relation.getIdrelation1() == -1 || relation.getIdrelation2() == -1 || relation.getId() != -1) {
				return iRC;
			}

			// an already existing relation is not added again
			if (getEntityId(relation) != -1) {
				return iRC;
			}

			// RETURN_GENERATED_KEYS lets the new id be read back after execute.
			ps = _dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);

			// A null relation type or a null date fails here with a NullPointerException, which
			// the catch below wraps in a UserRelationException.
			ps.setInt(1, relation.getUserRelationType().getCode());
			ps.setInt(2, relation.getIdrelation1());
			ps.setInt(3, relation.getIdrelation2());
			ps.setTimestamp(4, new java.sql.Timestamp(relation.getAenderungsDatum().getTime()));
			ps.setString(5, relation.getGeaendertVon());
			ps.setTimestamp(6, new java.sql.Timestamp(relation.getErstellungsDatum().getTime()));
			ps.setString(7, relation.getErstelltVon());

			ps.execute();

			rsWrite = ps.getGeneratedKeys();

			// For example, inserting type GROUP_TO_USER with ids 5 and 7 writes code 1, 5 and 7,
			// and the first generated key becomes the returned id.
			if (rsWrite.next()) {
				iRC = rsWrite.getInt(1);
			}

			// This exception is raised inside the try, so the catch wraps it again as "Could not
			// create Entity" with this one as its cause.
			if (iRC < 1) {
				throw new UserRelationException("Entity konnte nicht erstellt werden.");
			}

			// Incremented only after a valid generated id, so skipped or failed inserts are not
			// counted.
			_inserts++;
		} catch (Exception e) {
			throw new UserRelationException("Could not create Entity", e);
		} finally {
			closeQuietly(rsWrite, ps);
		}

		return iRC;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#updateEntity(org.jalbevio.dms.entity.user.Userrelation.UserRelation)
	 */
	@Override
	public void updateEntity(UserRelation relation) throws UserRelationException {
		
		PreparedStatement ps = null; 		

		try {

			// With id -1 the method returns without touching the database and without counting an
			// update.
			if (relation.getId() != -1) {

				// update
				ps = _dbConn.prepareStatement(SQL_UPDATE_ENTITY);
				ps.setInt(1, relation.getUserRelationType().getCode());
				ps.setInt(2, relation.getIdrelation1());
				ps.setInt(3, relation.getIdrelation2());
				ps.setTimestamp(4, new java.sql.Timestamp(relation.getAenderungsDatum().getTime()));
				ps.setString(5, relation.getGeaendertVon());
				ps.setInt(6, relation.getId());
				ps.execute();

				_updates++;
			} 

		} catch (Exception e) {
			// The exception thrown in the inner try is caught at once by the inner catch, so the
			// caller receives the second exception, whose cause is e.
			if (_dbConn != null) {
				try {
					throw new UserRelationException("Could not update Entity\n" + relation, e);
				} catch (Exception excep) {
					throw new UserRelationException("Could not rollback update Entity\n" + relation, excep.getCause());
				}
			}
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					throw new UserRelationException("Could not close update statement", e);
				}

			}
		}
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#getEntities(long, long, java.lang.String, org.jalbevio.dms.entity.user.Userrelation.UserRelationFilterClass)
	 */
	@Override
	public List<UserRelation> getEntities(long first, long count, String sortCondition, UserRelationFilterClass relationFilterClass) throws UserRelationException {

		List<UserRelation> relations = new LinkedList<UserRelation>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// The ConditionBuilder receives count before first, the reverse of this method's
			// parameter order.
			String strCondition = _conditionBuilder.getCondition(relationFilterClass, count, first, sortCondition);

			String query = SQL_READ_ENTITIES + strCondition;
			if (debug) {
				System.out.println(query);
			}

			ps = _dbConn.prepareStatement(query);

			rs = ps.executeQuery();

			// Each row gets a fresh UserRelation so no object in the list is reused.
			while (rs.next()) {
				UserRelation relation = new UserRelation();
				mapResultSetToRelation(rs, relation);

				relations.add(relation);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {

			throw new UserRelationException("Could not get Entities", e);
		} finally {
			closeQuietly(rs, ps);
		}

		return relations;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#getNumberOfEntities(org.jalbevio.dms.entity.user.Userrelation.UserRelationFilterClass)
	 */
	@Override
	public long getNumberOfEntities(UserRelationFilterClass relationFilterClass) throws UserRelationException {
		long RC = 0;
		Statement statement = null;
		ResultSet results = null;

		try {
			String strCondition = getWhereCondition(relationFilterClass);
			// strCondition is either empty or a full WHERE clause from getWhereCondition, so a
			// null filter counts all rows.
			String query = "SELECT count(*) AS ROWCOUNT FROM " + _tableName + " " + strCondition;

			if (debug) {
				System.out.println(query);
			}

			statement = _dbConn.createStatement();
			results = statement.executeQuery(query);

			// count(*) yields one row; the loop keeps the last value read, and RC stays 0 if no
			// row comes back.
			while (results.next()) {
				RC = results.getLong(1);
			}

			results.close();
			statement.close();
		} catch (Exception e) {
			throw new UserRelationException("Could not retrieve number of Entities", e);
		} finally {
			closeQuietly(results, statement);
		}
		return RC;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#deleteEntityById(int)
	 */
	@Override
	public void deleteEntityById(int id) throws UserRelationException {
		PreparedStatement statement = null;
		try {
			statement = _dbConn.prepareStatement(SQL_DELETE_ENTITIY);
			statement.setInt(1, id);

			// Deleting an id that matches no row still succeeds and still increments the delete
			// counter.
			statement.execute();
			statement.close();

			_deletes++;
		} catch (Exception e) {
			throw new UserRelationException("Could not delete UserRelation with id " + id + " ", e);
		} finally {
			closeQuietly(null, statement);
		}
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#getEntityId(org.jalbevio.dms.entity.user.Userrelation.UserRelation)
	 */
	@Override
	public int getEntityId(UserRelation relation) throws UserRelationException {

		int iRC = -1;

		// A null relation yields -1 without a query.
		if (relation == null) {
			return iRC;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			// The lookup matches on both related ids and the type code; the relation's own id
			// plays no part.
			ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE idrelation1=? and idrelation2=? and userrelationtype=?");

			ps.setInt(1, relation.getIdrelation1());
			ps.setInt(2, relation.getIdrelation2());
			// A relation with no type fails here, and the failure is wrapped in a
			// UserRelationException.
			ps.setInt(3, relation.getUserRelationType().getCode());

			rs = ps.executeQuery();

			if (rs.next()) {
				// Column 1 of SQL_READ_ENTITIES is id; when several rows match, only the first one
				// returned is used.
				iRC = rs.getInt(1);
			}

			rs.close();
			ps.close();
		} catch (Exception e) {

			throw new UserRelationException("Could not getEntitiyId ", e);
		} finally {
			closeQuietly(rs, ps);
		}

		return iRC;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#getEntityById(int)
	 */
	@Override
	public UserRelation getEntityById(int id) throws UserRelationException {
		// An id of -1 means unset, so null is returned without a query.
		if (id == -1) {
			return null;
		}

		UserRelation relation = new UserRelation();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = _dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE id = ?");

			ps.setInt(1, id);

			rs = ps.executeQuery();

			// When no row matches, the returned relation keeps its defaults, with id -1 and null
			// fields, rather than being null.
			if (rs.next()) {
				mapResultSetToRelation(rs, relation);
			}

			rs.close();
			ps.close();
		} catch (Exception e) {

			throw new UserRelationException("Could not getEntityById", e);
		} finally {
			closeQuietly(rs, ps);
		}

		return relation;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#getEntity(org.jalbevio.dms.entity.user.Userrelation.UserRelationFilterClass)
	 */
	@Override
	public UserRelation getEntity(UserRelationFilterClass relationFilterClass) throws UserRelationException {

		List<UserRelation> relations = new LinkedList<UserRelation>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String strCondition = getWhereCondition(relationFilterClass);

			String query = SQL_READ_ENTITIES + strCondition;
			if (debug) {
				System.out.println(query);
			}

			ps = _dbConn.prepareStatement(query);

			rs = ps.executeQuery();

			while (rs.next()) {
				UserRelation relation = new UserRelation();
				mapResultSetToRelation(rs, relation);

				relations.add(relation);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {

			throw new UserRelationException("Could not getEntity", e);
		} finally {
			closeQuietly(rs, ps);
		}

		// Zero rows give null, one row gives that relation, and more than one row throws, so a
		// filter must single out one row.
		if (relations.size() > 1) {
			throw new UserRelationException("Too many entities detected. " + "Received " + relations.size() + " entities.");
		} else if (relations.size() == 0) {
			return null;
		} else {
			return relations.get(0);
		}
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#getNumberOfInserts()
	 */
	@Override
	public int getNumberOfInserts() {
		return _inserts;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#getNumberOfUpdates()
	 */
	@Override
	public int getNumberOfUpdates() {
		return _updates;
	}

	/* (non-Javadoc)
	 * @see org.jalbevio.dms.entity.user.Userrelation.IUserRelationsRetrieve#getNumberOfDeletes()
	 */
	@Override
	public int getNumberOfDeletes() {
		return _deletes;
	}

	/**
	 * Map result set to relation.
	 * 
	 * @param rs
	 *            the Set
	 * @param relation
	 *            the relation
	 * @throws Exception
	 *             the exception
	 */
	private void mapResultSetToRelation(ResultSet rs, UserRelation relation) throws Exception {
		// Column positions follow the select list of SQL_READ_ENTITIES; changing that list
		// requires matching changes here.
		relation.setId(rs.getInt(1));
		// A code with no enum constant yields a null type.
		relation.setUserRelationType(UserRelationType.getUserRelationTypeByCode(rs.getInt(2)));
		relation.setIdrelation1(rs.getInt(3));
		relation.setIdrelation2(rs.getInt(4));
		// A null timestamp in the row would throw here, ending the whole read in a
		// UserRelationException.
		relation.setAenderungsDatum(new Date(rs.getTimestamp(5).getTime()));
		relation.setGeaendertVon(rs.getString(6));
		relation.setErstellungsDatum(new Date(rs.getTimestamp(7).getTime()));
		relation.setErstelltVon(rs.getString(8));
	}

	/**
	 * Gets the where condition.
	 * 
	 * @param filterClass the filter class
	 * @return the where condition
	 */
	private String getWhereCondition(UserRelationFilterClass filterClass) {
		String strCondition = "";
		// A null filter, or a converter result that is null or empty, gives an empty string;
		// otherwise the result is wrapped, e.g. "idrelation1=5" becomes " WHERE idrelation1=5 ".
		if (filterClass != null) {
			strCondition = _filterObjectConvert.getCondition(filterClass);
			if (strCondition != null && !strCondition.isEmpty()) {
				strCondition = " WHERE " + strCondition + " ";
			} else {
				strCondition = "";
			}
		}
		return strCondition;
	}

	/**
	 * Closes the database connection if it is still open.
	 */
	public void close() {
		// Any exception while checking or closing the connection is ignored.
		try {
			if (!_dbConn.isClosed()) {
				_dbConn.close();
			}
		} catch (Exception e) {
		}
	}
}
