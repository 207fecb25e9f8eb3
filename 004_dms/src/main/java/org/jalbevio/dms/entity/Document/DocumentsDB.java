/*
 * Stores, reads and counts document rows in the dms_documents table over one JDBC connection.
 * Inserts and updates bind every Document field by position into fixed SQL strings. Reads append a
 * WHERE, sort and paging string built by ConditionBuilder and copy each row back through
 * mapResultSetToObject, which relies on the fixed column order of the two read queries. The
 * aggregate variants build their select list with AggregationBuilder and copy columns into setters
 * by reflection. Each instance keeps its own insert, update and delete counts, and closes its
 * connection in close().
 */
package org.jalbevio.dms.entity.Document;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.aggregationbuilder.AggregationBuilder;
import de.dalretra.entity.helpers.aggregationbuilder.AggregationField;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.conditionbuilder.ConditionBuilder;
import de.dalretra.entity.helpers.filterbuilder.FilterObjectToPgSQLConverter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class DocumentsDB implements IDocumentRetrieve {

	/**
	 * When true, the SQL text of every list, single-entity and count query is printed to standard
	 * output before it runs; id lookups, getEntityId, inserts, updates and deletes print nothing.
	 */
	public boolean debug = false;

	protected static final String _tableName = "dms_documents";
	/**
	 * Used by every database method; close() closes it, including a connection handed in through
	 * the constructor.
	 */
	protected Connection _dbConn;
	/**
	 * Set up once by initFilterObject and handed to ConditionBuilder in the constructors, so its
	 * ignore rules shape every condition built later.
	 */
	protected FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();
	/**
	 * Stays null with the no-argument constructor; the list, single-entity and count queries call
	 * it, so they need one of the other constructors.
	 */
	protected ConditionBuilder _conditionBuilder = null;
	private AggregationBuilder _aggregationBuilder = new AggregationBuilder();

	/**
	 * Raised only after a statement executes without throwing; they count executed calls, not
	 * affected rows, and the getNumberOf methods return them.
	 */
	private int _updates = 0;
	private int _inserts = 0;
	private int _deletes = 0;

	/**
	 * Column order fixes the positions mapResultSetToObject reads: id is 1 and erstelltvon is 33.
	 * A literal null fills position 34, giving the row the same width as SQL_READ_AGG_ENTITIES so
	 * one mapper serves both. Callers append their WHERE clause or built condition directly after
	 * the table name.
	 */
	protected static final String SQL_READ_ENTITIES = "SELECT " +
			"id" + ", " +
			"idtenant" + ", " +
			"uuid" + ", " +
			"docname" + ", " +
			"filename" + ", " +
			"originfilename" + ", " +
			"documentdatum" + ", " +
			"title" + ", " +
			"subject" + ", " +
			"author" + ", " +
			"creator" + ", " +
			"producer" + ", " +
			"creationdate" + ", " +
			"moddate" + ", " +
			"keywords" + ", " +
			"numberofpages" + ", " +
			"size" + ", " +
			"height" + ", " +
			"width" + ", " +
			"version" + ", " +
			"inputtype" + ", " +
			"outputtype" + ", " +
			"hashvaluecontent" + ", " +
			"hashvaluefile" + ", " +
			"firstlines" + ", " +
			" processid" + ", " +
			"statustypes" + ", " +
			"changeable" + ", " +
			"retrievable" + ", " +
			"aenderungsdatum" + ", " +
			"geaendertvon" + ", " +
			"erstellungsdatum" + ", " +
			"erstelltvon" + ", " +
			"null FROM " + "dms_documents";

	/**
	 * Every document column is selected as null and only column 34 carries ARRAY_AGG(id), so each
	 * result row holds the ids collected over the rows matched by the appended condition, and
	 * nothing else.
	 */
	protected static final String SQL_READ_AGG_ENTITIES = "SELECT " +
			"null as id" + ", " +
			"null as idtenant" + ", " +
			"null as uuid" + ", " +
			"null as docname" + ", " +
			"null as filename" + ", " +
			"null as originfilename" + ", " +
			"null as documentdatum" + ", " +
			"null as title" + ", " +
			"null as subject" + ", " +
			"null as author" + ", " +
			"null as creator" + ", " +
			"null as producer" + ", " +
			"null as creationdate" + ", " +
			"null as moddate" + ", " +
			"null as keywords" + ", " +
			"null as numberofpages" + ", " +
			"null as size" + ", " +
			"null as height" + ", " +
			"null as width" + ", " +
			"null as version" + ", " +
			"null as inputtype" + ", " +
			"null as outputtype" + ", " +
			"null as hashvaluecontent" + ", " +
			"null as hashvaluefile" + ", " +
			"null as firstlines" + ", " +
			" null as processid" + ", " +
			"null as statustypes" + ", " +
			"null as changeable" + ", " +
			"null as retrievable" + ", " +
			"null as aenderungsdatum" + ", " +
			"null as geaendertvon" + ", " +
			"null as erstellungsdatum" + ", " +
			"null as erstelltvon" + ", " +
			"ARRAY_AGG(id) FROM " + "dms_documents";

	/**
	 * id is left out so the database assigns it and addEntity reads it back through generated
	 * keys; the 32 placeholders are bound by position, from idtenant at 1 to erstelltvon at 32.
	 */
	private static final String SQL_WRITE_ENTITY = "INSERT INTO " +
			"dms_documents" + "(" +
			"idtenant" + ", " +
			"uuid" + ", " +
			"docname" + ", " +
			"filename" + "," +
			"originfilename" + ", " +
			"documentdatum" + ", " +
			"title" + ", " +
			"subject" + ", " +
			"author" + ", " +
			"creator" + ", " +
			"producer" + ", " +
			"creationdate" + ", " +
			"moddate" + ", " +
			"keywords" + ", " +
			"numberofpages" + ", " +
			"size" + ", " +
			"height" + ", " +
			"width" + ", " +
			"version" + ", " +
			"inputtype" + ", " +
			"outputtype" + ", " +
			"hashvaluecontent" + ", " +
			"hashvaluefile" + ", " +
			"firstlines" + ", " +
			" processid" + ", " +
			"statustypes" + ", " +
			"changeable" + ", " +
			"retrievable" + ", " +
			"aenderungsdatum" + ", " +
			"geaendertvon" + ", " +
			"erstellungsdatum" + ", " +
			"erstelltvon" + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 30 SET placeholders come first and id binds as parameter 31; erstellungsdatum and
	 * erstelltvon are not listed, so an update keeps the stored creation time and creator.
	 */
	private static final String SQL_UPDATE_ENTITY = "UPDATE " +
			"dms_documents" + " SET " +
			"idtenant" + "=?, " +
			"uuid" + "=?, " +
			"docname" + "=?, " +
			"filename" + "=?," +
			"originfilename" + "=?," +
			"documentdatum" + "=?, " +
			"title" + "=?, " +
			"subject" + "=?, " +
			"author" + "=?, " +
			"creator" + "=?," +
			"producer" + "=?, " +
			"creationdate" + "=?, " +
			"moddate" + "=?, " +
			"keywords" + "=?, " +
			"numberofpages" + "=?, " +
			"size" + "=?, " +
			"height" + "=?, " +
			"width" + "=?, " +
			"version" + "=?, " +
			"inputtype" + "=?, " +
			"outputtype" + "=?, " +
			"hashvaluecontent" + "=?, " +
			"hashvaluefile" + "=?, " +
			"firstlines" + "=?, " +
			"processid" + "=?, " +
			"statustypes" + "=?, " +
			"changeable" + "=?, " +
			"retrievable" + "=?, " +
			"aenderungsdatum" + "=?, " +
			"geaendertvon" + "=? " +
			"WHERE id = ?";

	private static final String SQL_DELETE_ENTITY = "DELETE FROM " +
			"dms_documents" + " where id = ?";

	/**
	 * Only initFilterObject runs; _dbConn and _conditionBuilder stay null, so database calls on
	 * this instance fail.
	 */
	public DocumentsDB() {
		this.initFilterObject();
	}

	/**
	 * The caller supplies the connection, but close() on this object will still close it.
	 */
	public DocumentsDB(Connection dbConn) throws Exception {
		this._dbConn = dbConn;
		this.initFilterObject();
		this._conditionBuilder = new ConditionBuilder(this._filterObjectConvert, DocumentsDB._tableName);
	}

	/**
	 * Loads the driver class by name so DriverManager can resolve the URL, then opens a connection
	 * that this instance owns.
	 */
	public DocumentsDB(String dburl, String driverName) throws Exception {
		Class.forName(driverName);
		this._dbConn = DriverManager.getConnection(dburl);
		this.initFilterObject();
		this._conditionBuilder = new ConditionBuilder(this._filterObjectConvert, DocumentsDB._tableName);
	}

	/**
	 * Collects the getter names on Document and DocumentFilterClass that carry
	 * FilterObjectMethodToIgnore and tells the converter to skip them; -1 is also registered as a
	 * value to ignore, the same -1 this class uses for an entity without an id.
	 */
	protected void initFilterObject() {
		java.util.List<String> methodNamesToIgnore = new java.util.LinkedList<>();
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(Document.class, FilterObjectMethodToIgnore.class));
		methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(DocumentFilterClass.class, FilterObjectMethodToIgnore.class));
		this._filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
		this._filterObjectConvert.addValueToIgnore(-1);
	}

	@Override
	public int addEntity(Document entity) throws DocumentException {
		int iRC = -1;
		PreparedStatement psWrite = null;
		try {
			// An id other than -1 means the entity is already stored; the method then returns -1
			// without touching the database or the counter.
			if (entity.getId() != -1) return iRC;
			psWrite = this._dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);
			psWrite.setInt(1, entity.getIdTenant());
			psWrite.setString(2, entity.getUUID());
			psWrite.setString(3, entity.getDocName());
			psWrite.setString(4, entity.getFileName());
			psWrite.setString(5, entity.getOriginFileName());
			// documentDatum, geaendertAm and erstelltAm must be non-null; a null raises
			// NullPointerException here, which the catch rewraps as DocumentException.
			psWrite.setTimestamp(6, new java.sql.Timestamp(entity.getDocumentDatum().getTime()));
			psWrite.setString(7, entity.getTitle());
			psWrite.setString(8, entity.getSubject());
			psWrite.setString(9, entity.getAuthor());
			psWrite.setString(10, entity.getCreator());
			psWrite.setString(11, entity.getProducer());
			// Creation and modification dates are optional: null is written as SQL NULL, anything
			// else as a Timestamp that keeps the time of day.
			if (entity.getCreationDate() == null) psWrite.setNull(12, java.sql.Types.DATE);
			else psWrite.setTimestamp(12, new java.sql.Timestamp(entity.getCreationDate().getTime()));

			if (entity.getModificationDate() == null) psWrite.setNull(13, java.sql.Types.DATE);
			else psWrite.setTimestamp(13, new java.sql.Timestamp(entity.getModificationDate().getTime()));

			psWrite.setString(14, entity.getKeyWords());
			psWrite.setInt(15, entity.getNumberOfPages());
			psWrite.setInt(16, entity.getSize());
			psWrite.setInt(17, entity.getHeight());
			psWrite.setInt(18, entity.getWidth());
			psWrite.setInt(19, entity.getVersion());
			psWrite.setString(20, entity.getInputtype());
			psWrite.setString(21, entity.getOutputtype());
			psWrite.setString(22, entity.getHashValueContent());
			psWrite.setString(23, entity.getHashValueFile());
			psWrite.setString(24, entity.getFirstLines());
			psWrite.setInt(25, entity.getProcessId());
			psWrite.setBytes(26, entity.getStatusTypes());
			psWrite.setBoolean(27, entity.isChangeable());
			psWrite.setBoolean(28, entity.isRetrievable());
			// aenderungsdatum takes geaendertAm, while erstellungsdatum at 31 takes erstelltAm.
			psWrite.setTimestamp(29, new java.sql.Timestamp(entity.getGeaendertAm().getTime()));
			psWrite.setString(30, entity.getGeaendertVon());
			psWrite.setTimestamp(31, new java.sql.Timestamp(entity.getErstelltAm().getTime()));
			psWrite.setString(32, entity.getErstelltVon());
			psWrite.execute();
			// Counted as soon as execute returns, before the generated key is checked, so a
			// failure on the key read still leaves the count raised.
			this._inserts++;

			// The first column of the generated-key row is taken as the new id; with no row iRC
			// stays -1.
			ResultSet rsWrite = psWrite.getGeneratedKeys();
			if (rsWrite.next()) {
				iRC = rsWrite.getInt(1);
			}
			// An id below 1 counts as failure; this exception is caught just below and rewrapped,
			// so the caller sees the "Could not create Entity" message with this text appended.
			if (iRC < 1)
				throw new DocumentException("Not able create Entity");

			// The id is written back only on success, so after a failure the entity still reports
			// -1 and passes the check at the top of this method again.
			entity.setId(iRC);

		} catch (Exception e) {
			// Wraps every failure, including the null dates, into a DocumentException carrying the
			// entity's toString and the cause's text.
			throw new DocumentException("Could not create Entity" + entity + ".\n" + e.toString());
		} finally {
			closeQuietly(psWrite);
		}
		return iRC;
	}

	/**
	 * Finds the stored id by docname, filename, idtenant and version; returns -1 for a null entity
	 * or no match, and takes the first row when several match.
	 */
	@Override
	public int getEntityId(Document entity) throws DocumentException {
		int iRC = -1;
		if (entity == null) return iRC;

		PreparedStatement ps = null;
		try {
			ps = this._dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE docname = ? and filename=? and idtenant = ? and version=? ");
			ps.setString(1, entity.getDocName());
			ps.setString(2, entity.getFileName());
			ps.setInt(3, entity.getIdTenant());
			ps.setInt(4, entity.getVersion());

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				iRC = rs.getInt(1);
			}
			// Closed here on success; the finally closes ps again quietly for the failure path.
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new DocumentException("Could not get EntityID ", e);
		} finally {
			closeQuietly(ps);
		}
		return iRC;
	}

	/**
	 * Overwrites every column except the creation audit columns on the row whose id the entity
	 * carries.
	 */
	@Override
	public void updateEntity(Document entity, boolean Backup) throws DocumentException {

		PreparedStatement psWrite = null;
		PreparedStatement psBackup = null;
		try {
			// -1 means the entity was never stored; the method returns without a statement or a
			// count.
			if (entity.getId() == -1) return;
			psWrite = this._dbConn.prepareStatement(SQL_UPDATE_ENTITY);
			psWrite.setInt(1, entity.getIdTenant());
			psWrite.setString(2, entity.getUUID());
			psWrite.setString(3, entity.getDocName());
			psWrite.setString(4, entity.getFileName());
			psWrite.setString(5, entity.getOriginFileName());
			psWrite.setTimestamp(6, new java.sql.Timestamp(entity.getDocumentDatum().getTime()));
			psWrite.setString(7, entity.getTitle());
			psWrite.setString(8, entity.getSubject());
			psWrite.setString(9, entity.getAuthor());
			psWrite.setString(10, entity.getCreator());
			psWrite.setString(11, entity.getProducer());

			if (entity.getCreationDate() == null) psWrite.setNull(12, java.sql.Types.DATE);
			else psWrite.setTimestamp(12, new java.sql.Timestamp(entity.getCreationDate().getTime()));

			if (entity.getModificationDate() == null) psWrite.setNull(13, java.sql.Types.DATE);
			else psWrite.setTimestamp(13, new java.sql.Timestamp(entity.getModificationDate().getTime()));

			psWrite.setString(14, entity.getKeyWords());
			psWrite.setInt(15, entity.getNumberOfPages());
			psWrite.setInt(16, entity.getSize());
			psWrite.setInt(17, entity.getHeight());
			psWrite.setInt(18, entity.getWidth());
			psWrite.setInt(19, entity.getVersion());
			psWrite.setString(20, entity.getInputtype());
			psWrite.setString(21, entity.getOutputtype());
			psWrite.setString(22, entity.getHashValueContent());
			psWrite.setString(23, entity.getHashValueFile());
			psWrite.setString(24, entity.getFirstLines());
			psWrite.setInt(25, entity.getProcessId());
			psWrite.setBytes(26, entity.getStatusTypes());
			psWrite.setBoolean(27, entity.isChangeable());
			psWrite.setBoolean(28, entity.isRetrievable());
			psWrite.setTimestamp(29, new java.sql.Timestamp(entity.getGeaendertAm().getTime()));
			psWrite.setString(30, entity.getGeaendertVon());

			psWrite.setInt(31, entity.getId());
			psWrite.execute();
			// Counted once per executed statement, even if the WHERE matched no row.
			this._updates++;
		} catch (Exception e) {
			throw new DocumentException("Could not update Entity\n" + entity, e);

		} finally {
			// A close failure surfaces as its own DocumentException; thrown from finally, it takes
			// the place of any exception raised by the catch above.
			if (psWrite != null)
				try {
					psWrite.close();
				} catch (Exception e) {
					throw new DocumentException("Could not close update Entity statement", e);
				}
			if (psBackup != null)
				try {
					psBackup.close();
				} catch (Exception e) {
					throw new DocumentException("Could not close Backup update statement", e);
				}

		}
	}

	/**
	 * Appends the condition built from filter, paging and sort to the plain read and maps every
	 * row; an empty list means nothing matched.
	 */
	@Override
	public java.util.List<Document> getEntities(long first, long count, String sortCondition, DocumentFilterClass filterClass) throws DocumentException {
		java.util.List<Document> entities = new java.util.LinkedList<Document>();
		PreparedStatement ps = null;
		try {
			// The builder receives count before first, the reverse of this method's parameter
			// order.
			String strCondition = this._conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			String query = SQL_READ_ENTITIES + strCondition;
			if (this.debug) System.out.println(query);
			ps = this._dbConn.prepareStatement(query);

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Document entity = new Document();
				this.mapResultSetToObject(rs, entity);
				entities.add(entity);
			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new DocumentException("Could not get User", e);
		} finally {
			closeQuietly(ps);
		}
		return entities;
	}

	/**
	 * Runs the same condition against the aggregate select. Plain columns come back null, so
	 * getInt yields 0 and getBoolean false: a row aggregating ids 3 and 7 becomes a Document with
	 * id 0 whose document id list holds those two ids in the driver's string form.
	 */
	public java.util.List<Document> getEntitiesAgg(long first, long count, String sortCondition, DocumentFilterClass filterClass) throws DocumentException {
		java.util.List<Document> entities = new java.util.LinkedList<Document>();
		PreparedStatement ps = null;
		try {
			String strCondition = this._conditionBuilder.getCondition(filterClass, count, first, sortCondition);
			String query = SQL_READ_AGG_ENTITIES + strCondition;
			if (this.debug) System.out.println(query);
			ps = this._dbConn.prepareStatement(query);

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Document entity = new Document();
				this.mapResultSetToObject(rs, entity);

				entities.add(entity);
			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new DocumentException("Could not get User", e);
		} finally {
			closeQuietly(ps);
		}
		return entities;
	}

	/**
	 * Builds the condition from the filter alone, without paging or sort, and reads every matching
	 * row before checking how many there were.
	 */
	@Override
	public Document getEntity(DocumentFilterClass filterClass) throws DocumentException {
		java.util.List<Document> entities = new java.util.LinkedList<Document>();
		PreparedStatement ps = null;
		try {
			String strCondition = this._conditionBuilder.getCondition(filterClass);
			String query = SQL_READ_ENTITIES + strCondition;
			if (this.debug) System.out.println(query);
			ps = this._dbConn.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Document entity = new Document();
				this.mapResultSetToObject(rs, entity);
				entities.add(entity);
			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new DocumentException("Could not get Entity", e);
		} finally {
			closeQuietly(ps);
		}
		// More than one match is an error rather than a choice of the first; no match returns
		// null.
		if (entities.size() > 1)
			throw new DocumentException("Too many Entities detected. Received " + entities.size() + " Entities.");

		if (entities.size() == 0) return null;

		return entities.get(0);

	}

	/**
	 * Runs count(*) over the filtered table through a plain Statement; the loop keeps the last
	 * row's value, which for a single count row is the count, and 0 stays if no row returns.
	 */
	@Override
	public long getNumberOfEntities(DocumentFilterClass filterClass) throws DocumentException {
		long RC = 0;
		Statement statement = null;
		try {
			String strCondition = this._conditionBuilder.getCondition(filterClass);

			String query = "SELECT count(*) AS ROWCOUNT FROM  " + DocumentsDB._tableName + " " + strCondition;
			if (this.debug) System.out.println(query);
			statement = this._dbConn.createStatement();
			ResultSet results = statement.executeQuery(query);
			while (results.next()) {
				RC = results.getLong(1);
			}
			results.close();
			statement.close();
		} catch (Exception e) {
			throw new DocumentException("Could not retrieve number of Entities\n" + e.toString());
		} finally {
			closeQuietly(statement);
		}
		return RC;
	}

	/**
	 * Returns null for -1 or for an id with no row; otherwise a fully mapped Document.
	 */
	@Override
	public Document getEntityById(int id) throws DocumentException {
		if (id == -1) return null;
		Document entity = new Document();
		PreparedStatement ps = null;
		try {
			ps = this._dbConn.prepareStatement(SQL_READ_ENTITIES + " WHERE id = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				this.mapResultSetToObject(rs, entity);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw new DocumentException("Could not get EntityById", e);
		} finally {
			closeQuietly(ps);
		}
		// With no row mapResultSetToObject never ran, so the null result relies on a fresh
		// Document reporting id -1.
		if (entity.getId() == -1) return null;
		return entity;
	}

	/**
	 * Deletes by id without checking that the row exists; the counter rises even when nothing
	 * matched.
	 */
	@Override
	public void deleteEntityById(int id) throws DocumentException {
		PreparedStatement statement = null;
		try {
			statement = this._dbConn.prepareStatement(SQL_DELETE_ENTITY);
			statement.setInt(1, id);
			statement.execute();
			this._deletes++;
			statement.close();
		} catch (Exception e) {
			throw new DocumentException("Could not delete Entity with id " + id + " ", e);
		} finally {
			closeQuietly(statement);
		}

	}

	@Override
	public int getNumberOfInserts() {
		return this._inserts;
	}

	@Override
	public int getNumberOfUpdates() {
		return this._updates;
	}

	@Override
	public int getNumberOfDeletes() {
		return this._deletes;
	}

	/**
	 * Positions follow SQL_READ_ENTITIES and SQL_READ_AGG_ENTITIES; adding or moving a column in
	 * either select means shifting every index below it.
	 */
	protected void mapResultSetToObject(ResultSet rs, Document entity) throws Exception {
		entity.setId(rs.getInt(1));
		entity.setIdTenant(rs.getInt(2));
		entity.setUUID(rs.getString(3));
		entity.setDocName(rs.getString(4));
		entity.setFileName(rs.getString(5));
		entity.setOriginFileName(rs.getString(6));
		// getObject is checked first because getTimestamp returns null for SQL NULL and calling
		// getTime on it would throw.
		Object obj = rs.getObject(7);
		if (obj == null) entity.setDocumentDatum(null);
		else
			entity.setDocumentDatum(new java.util.Date(rs.getTimestamp(7).getTime()));
		entity.setTitle(rs.getString(8));
		entity.setSubject(rs.getString(9));
		entity.setAuthor(rs.getString(10));
		entity.setCreator(rs.getString(11));
		entity.setProducer(rs.getString(12));
		obj = rs.getObject(13);
		if (obj == null) entity.setCreationDate(null);
		else
			entity.setCreationDate(new java.util.Date(rs.getTimestamp(13).getTime()));
		obj = rs.getObject(14);
		if (obj == null) entity.setModificationDate(null);
		else
			entity.setModificationDate(new java.util.Date(rs.getTimestamp(14).getTime()));
		entity.setKeyWords(rs.getString(15));
		// getInt returns 0 for SQL NULL, so a null numeric column becomes 0 here, not -1.
		entity.setNumberOfPages(rs.getInt(16));
		entity.setSize(rs.getInt(17));
		entity.setHeight(rs.getInt(18));
		entity.setWidth(rs.getInt(19));
		entity.setVersion(rs.getInt(20));
		entity.setInputtype(rs.getString(21));
		entity.setOutputtype(rs.getString(22));
		entity.setHashValueContent(rs.getString(23));
		entity.setHashValueFile(rs.getString(24));
		entity.setFirstLines(rs.getString(25));
		entity.setProcessId(rs.getInt(26));
		entity.setStatusTypes(rs.getBytes(27));
		entity.setChangeable(rs.getBoolean(28));
		entity.setRetrievable(rs.getBoolean(29));
		obj = rs.getObject(30);
		if (obj == null) entity.setGeaendertAm(null);
		else
			entity.setGeaendertAm(new java.util.Date(rs.getTimestamp(30).getTime()));
		entity.setGeaendertVon(rs.getString(31));
		obj = rs.getObject(32);
		if (obj == null) entity.setErstelltAm(null);
		else
			entity.setErstelltAm(new java.util.Date(rs.getTimestamp(32).getTime()));
		entity.setErstelltVon(rs.getString(33));

		// Column 34 is the literal null in the plain read and the ARRAY_AGG id list in the
		// aggregate read.
		entity.setDocumentIdList(rs.getString(34));
	}

	/**
	 * Closes the connection if it is still open and swallows any exception; every later database
	 * call on this instance fails.
	 */
	public void close() {
		try {
			if (!this._dbConn.isClosed()) {
				this._dbConn.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Counts groups, not rows: the inner query selects the distinct values of the group-by list
	 * among the filtered rows and the outer count(*) counts them. With group-by "author" and three
	 * distinct authors the result is 3; a null filter means no condition, so all rows count.
	 */
	public long getNumberOfEntities(DocumentFilterClass filter, DocumentAggregationClass aggregation) throws DocumentException {
		long RC = 0;
		Statement statement = null;
		try {
			String strCondition = "";
			if (filter != null)
				strCondition = this._conditionBuilder.getCondition(filter);

			// The builder's group-by string becomes the select list of the inner distinct query.
			String strSelection = this._aggregationBuilder.getGroupBy(aggregation);

			String query = "SELECT count(*) from (select distinct " + strSelection + " FROM " + DocumentsDB._tableName + " " + strCondition + ") as temp";
			if (this.debug) System.out.println(query);
			statement = this._dbConn.createStatement();
			ResultSet results = statement.executeQuery(query);
			while (results.next()) {
				RC = results.getLong(1);
			}
			results.close();
			statement.close();
		} catch (Exception e) {
			throw new DocumentException("Could not retrieve number of Entities", e);
		} finally {
			closeQuietly(statement);
		}
		return RC;
	}

	/**
	 * Returns one Document per aggregated row, filled only through the setters of the aggregation
	 * fields.
	 */
	public java.util.List<Document> getEntities(long first, long count, String sortCondition, DocumentFilterClass filter, DocumentAggregationClass aggregation) throws DocumentException {
		java.util.List<Document> entities = new java.util.LinkedList<Document>();
		PreparedStatement ps = null;
		try {
			// getSelection runs before getAggregationFields on the same builder; the field list
			// must match the selected columns one to one and in order, because the mapping below
			// goes by position.
			String strSelection = this._aggregationBuilder.getSelection(aggregation);
			String strCondition = this._conditionBuilder.getAggregationCondition(filter, aggregation, count, first, sortCondition);
			java.util.List<AggregationField> lstAggregationFields = this._aggregationBuilder.getAggregationFields(true);

			String query = "select " + strSelection + " from " + DocumentsDB._tableName + " " + strCondition;
			if (this.debug) System.out.println(query);
			ps = this._dbConn.prepareStatement(query);
			// Asks the driver to fetch 1000 rows per round trip rather than loading the whole
			// result at once.
			ps.setFetchSize(1000);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {

				Document entity = new Document();
				this.mapResultSetToEntity(rs, entity, lstAggregationFields);
				entities.add(entity);
			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			throw new DocumentException("Could not get Entities", e);
		} finally {
			closeQuietly(ps);
		}
		return entities;
	}

	/**
	 * The field at list index i takes result column i+1 and is passed to its setter by reflection.
	 * With fields [docname String, numberofpages int], column 1 goes through getString to the
	 * first setter and column 2 through getInt to the second. Types other than String, int, double
	 * and Date are skipped.
	 */
	private void mapResultSetToEntity(ResultSet rs, Document entity, java.util.List<AggregationField> lstAggregationFields) throws Exception {

		for (int i = 0; i < lstAggregationFields.size(); i++) {
			AggregationField aggField = lstAggregationFields.get(i);
			if (aggField.getClazz().equals(String.class)) {
				aggField.getSet().invoke(entity, rs.getString(i + 1));
			} else if (aggField.getClazz().equals(int.class)) {
				aggField.getSet().invoke(entity, rs.getInt(i + 1));
			} else if (aggField.getClazz().equals(double.class)) {
				aggField.getSet().invoke(entity, rs.getDouble(i + 1));
			} else if (aggField.getClazz().equals(java.util.Date.class)) {
				Object objDate = rs.getObject(i + 1);
				// A null date skips the setter, leaving whatever value the fresh Document holds.
				if (objDate != null) aggField.getSet().invoke(entity, new java.util.Date(rs.getTimestamp(i + 1).getTime()));

			}
		}
	}
}
