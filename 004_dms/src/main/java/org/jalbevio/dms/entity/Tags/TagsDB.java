/*
 * Stores and reads tag rows in the dms_tags table over JDBC for the ITagRetrieve interface. A
 * connection is passed in or opened by a constructor and kept until close is called. Filtered
 * reads turn a TagFilterClass into SQL text through a ConditionBuilder, whose converter is told to
 * skip annotated getters and the value -1. Every read that builds Tag objects passes its rows
 * through mapResultSetToObject, which depends on the fixed 17-column order of the SELECT
 * constants. Insert, update and delete each raise a per-instance counter that the getNumberOf
 * methods report.
 */
package org.jalbevio.dms.entity.Tags;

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

public class TagsDB implements ITagRetrieve {

    /**
     * When true, getEntities, getEntitiesAgg, getEntity and getNumberOfEntities print their
     * finished SQL to standard output before running it.
     */
    public boolean debug = false;

    private static final String _tableName = "dms_tags";
    /**
     * Shared by every method and opened or received in a constructor; the default constructor
     * leaves it null, so only the other two constructors give a usable instance.
     */
    private Connection _dbConn;
    private FilterObjectToPgSQLConverter _filterObjectConvert = new FilterObjectToPgSQLConverter();
    /**
     * Stays null after the default constructor, so the filtered reads need one of the connection
     * constructors.
     */
    private ConditionBuilder _conditionBuilder = null;

    /**
     * Counters belong to this instance, not the class, and count statements executed rather than
     * rows affected.
     */
    private int _updates = 0;
    private int _inserts = 0;
    private int _deletes = 0;

    // PreparedStatements//
    private final static String SQL_READ_ENTITIES = "SELECT " +
            "id, idtenant, uuid, taggroup, tagname, tagvalue, beschreibung, taghtml, tagbgcolor, tagfgcolor, tagradius, statustypes, aenderungsdatum, geaendertvon, erstellungsdatum, erstelltvon, null FROM "
            + _tableName;
   
    /**
     * Every column except the last is a NULL literal, so mapped results carry no tag data; the
     * last column gathers the matching ids with PostgreSQL ARRAY_AGG, and mapResultSetToObject
     * reads it as a string into the tag id list.
     */
    private final static String SQL_READ_AGG_ENTITIES = "SELECT " +
    		"null as id, null as idtenant, null as uuid, null as taggroup, null as tagname, null as tagvalue, null as beschreibung, null as taghtml, null as tagbgcolor," +
    		"null as tagfgcolor, null as tagradius, null as statustypes, null as aenderungsdatum," +
    		"null as geaendertvon, null as erstellungsdatum, null as erstelltvon, ARRAY_AGG(id) FROM "
    		+ _tableName;


    /**
     * The id column is left out, so the database assigns it; addEntity reads it back through the
     * generated keys.
     */
    private final static String SQL_WRITE_ENTITY = "INSERT INTO " +
            _tableName + "(idtenant, uuid, taggroup, tagname, tagvalue, beschreibung, taghtml, tagbgcolor, tagfgcolor, tagradius, statustypes, aenderungsdatum, " +
            "geaendertvon, erstellungsdatum, erstelltvon ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * The creation date and creator columns are not in the SET list, so an update keeps the values
     * written at insert time; the 14th parameter is the id in the WHERE clause.
     */
    private final static String SQL_UPDATE_ENTITY = "UPDATE " +
            _tableName + " SET idtenant=?, uuid=?, taggroup=?, tagname=?, tagvalue=?, beschreibung=?, taghtml=?, tagbgcolor=?, tagfgcolor=?, tagradius=?, statustypes=?, aenderungsdatum=?, geaendertvon=? "
            +
            "WHERE id = ?";

    private final static String SQL_DELETE_ENTITY = "DELETE FROM " + _tableName + " where id = ?";

    /**
     * Default Constructor
     */
    public TagsDB() {
        initFilterObject();
    }

    /**
     * Constructor which takes an opened connection as parameter
     *
     * @param dbConn : Connection to the Database
     * @throws Exception
     */
    public TagsDB(Connection dbConn) throws Exception {
        _dbConn = dbConn;
        initFilterObject();
        _conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
    }

    /**
     * Constructor which opens a connection to the given database URL
     * using the given JDBC driver
     *
     * @param dburl : URL of the Database
     * @param driverName : class name of the JDBC driver
     * @throws Exception
     */
    public TagsDB(String dburl, String driverName) throws Exception {
        // Loads the driver class by name so that it can register with DriverManager before
        // getConnection looks for a matching driver.
        Class.forName(driverName);
        _dbConn = DriverManager.getConnection(dburl);
        initFilterObject();
        _conditionBuilder = new ConditionBuilder(_filterObjectConvert, _tableName);
    }

    /**
     * Init filterobject convert object.
     * Methods which should be ignored or values which should be ignored we be set
     * up
     */
    private void initFilterObject() {
        // Collects the getters marked with FilterObjectMethodToIgnore on both Tag and
        // TagFilterClass, so the converter does not turn them into conditions.
        List<String> methodNamesToIgnore = new LinkedList<String>();
        methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(Tag.class,
                FilterObjectMethodToIgnore.class));
        methodNamesToIgnore.addAll(ObjectHelper.getObjectGetMethodsToIgnore(TagFilterClass.class,
                FilterObjectMethodToIgnore.class));

        _filterObjectConvert.addMethodsToIgnore(methodNamesToIgnore);
        // Registers -1 as a value to ignore, the same value this class uses for an unset id in
        // addEntity, updateEntity and getEntityById.
        _filterObjectConvert.addValueToIgnore(-1);

    }

    @Override
    public int addEntity(final Tag entity) throws TagException {
        // -1 is the return value when no insert happens, i.e. when the entity already carries an
        // id.
        int iRC = -1;
        PreparedStatement psWrite = null;

        try {
            // Only an entity whose id is still -1 is inserted; any other id returns -1 at once and
            // writes nothing.
            if (entity.getId() != -1) {
                return iRC;
            } else {
                psWrite = _dbConn.prepareStatement(SQL_WRITE_ENTITY, Statement.RETURN_GENERATED_KEYS);

                psWrite.setInt(1, entity.getIdTenant());
                psWrite.setString(2, entity.getUUID());
                psWrite.setString(3, entity.getTagGroup());
                psWrite.setString(4, entity.getTagName());
                psWrite.setString(5, entity.getTagValue());
                psWrite.setString(6, entity.getBeschreibung());
                psWrite.setString(7, entity.getTagHtml());
                psWrite.setString(8, entity.getTagBgColor());
                psWrite.setString(9, entity.getTagFgColor());
                psWrite.setInt(10, entity.getTagRadius());
                psWrite.setBytes(11, entity.getStatusTypes());    
                // Both dates must be set: a null date throws here, and the catch below turns that
                // into a TagException.
                psWrite.setTimestamp(12, new java.sql.Timestamp(entity.getGeaendertAm().getTime()));
                psWrite.setString(13, entity.getGeaendertVon());
                psWrite.setTimestamp(14, new java.sql.Timestamp(entity.getErstelltAm().getTime()));
                psWrite.setString(15, entity.getErstelltVon());

                psWrite.execute();
                // The counter rises as soon as the statement runs, before the generated key is
                // checked.
                _inserts++;

                ResultSet rsWrite = psWrite.getGeneratedKeys();
                if (rsWrite.next()) {
                    iRC = rsWrite.getInt(1);
                }

                // A missing generated key leaves iRC at -1, so this check also covers an empty key
                // result set; the TagException it throws is caught below and wrapped again with
                // the entity text.
                if (iRC < 1) {
                    throw new TagException("Not able create Entity");
                }

                // Writes the new id back into the caller's object, so a second addEntity call on
                // the same object returns -1 without inserting.
                entity.setId(iRC);
            }

            return iRC;
        } catch (Exception e) {
            throw new TagException("Could not create Entity" + entity + ".\n" + e.toString());
        } finally {
            closeQuietly(null, psWrite);
        }
    }

    /**
     * Returns the id of a entity specified by the entity due to Tagname/Taggroup/Tenant.
     * If entity was not found or is null, -1 is returned.
     *
     * @throws TagException : if reading from the database failed
     */
    @Override
    public int getEntityId(final Tag entity) throws TagException {
        int iRC = -1;
        if (entity == null) {
            return iRC;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // Looks the tag up by the name, group and tenant triple; if several rows match, the id
            // of the first returned row is used.
            ps = _dbConn
                    .prepareStatement(SQL_READ_ENTITIES + " WHERE tagname = ? and taggroup = ? and idtenant=?");
            ps.setString(1, entity.getTagName());
            ps.setString(2, entity.getTagGroup());
            ps.setInt(3, entity.getIdTenant());

            rs = ps.executeQuery();

            if (rs.next()) {
                // Column 1 of SQL_READ_ENTITIES is id.
                iRC = rs.getInt(1);
            }

            rs.close();
            ps.close();
            return iRC;
        } catch (Exception e) {
            throw new TagException("Could not get EntityID ", e.getCause());
        } finally {
            closeQuietly(rs, ps);
        }
    }

    @Override
    public void updateEntity(final Tag entity, final boolean Backup) throws TagException {
        PreparedStatement psUpdate = null;
        PreparedStatement psBackup = null;
        try {
            //Wenn ID ungleich -1
            if (entity.getId() != -1) {
                psUpdate = _dbConn
                        .prepareStatement(SQL_UPDATE_ENTITY);
                psUpdate.setInt(1, entity.getIdTenant());
                psUpdate.setString(2, entity.getUUID());
                psUpdate.setString(3, entity.getTagGroup());
                psUpdate.setString(4, entity.getTagName());
                psUpdate.setString(5, entity.getTagValue());
                psUpdate.setString(6, entity.getBeschreibung());
                psUpdate.setString(7, entity.getTagHtml());
                psUpdate.setString(8, entity.getTagBgColor());
                psUpdate.setString(9, entity.getTagFgColor());
                psUpdate.setInt(10, entity.getTagRadius());
                psUpdate.setBytes(11, entity.getStatusTypes());
                psUpdate.setTimestamp(12, new java.sql.Timestamp(entity.getGeaendertAm().getTime()));
                psUpdate.setString(13, entity.getGeaendertVon());
                psUpdate.setInt(14, entity.getId());
                psUpdate.execute();
                // Counts the executed statement even when no row has the given id.
                _updates++;
            }

        } catch (Exception e) {
            throw new TagException("Could not update Entity\n" + entity, e.getCause());
        } finally {
            // Each close failure is rethrown as a TagException from the finally block, which
            // replaces any exception already thrown by the try block.
            if (psUpdate != null) {
                try {
                    psUpdate.close();
                } catch (Exception e) {
                    throw new TagException("Could not close update Entity statement", e.getCause());
                }
            }

            if (psBackup != null) {
                try {
                    psBackup.close();
                } catch (Exception e) {
                    throw new TagException("Could not close Backup update statement", e.getCause());
                }
            }
        }
    }

    @Override
    public List<Tag> getEntities(long first, long count, String sortCondition,
                                 TagFilterClass filterClass) throws TagException {
        List<Tag> entities = new LinkedList<Tag>();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The builder turns the filter, paging values and sort text into a clause that is
            // appended to the SELECT text as it is, without bound parameters.
            String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
            String query = SQL_READ_ENTITIES + strCondition;

            if (debug) {
                System.out.println(query);
            }

            ps = _dbConn
                    .prepareStatement(query);
            rs = ps.executeQuery();

            while (rs.next()) {
                Tag entity = new Tag();
                // Each row becomes a fresh Tag; the list keeps the row order returned by the
                // database.
                mapResultSetToObject(rs, entity);
                entities.add(entity);
            }

            rs.close();
            ps.close();

        } catch (Exception e) {
            throw new TagException("Could not get User", e.getCause());
        } finally {
            closeQuietly(rs, ps);
        }

        return entities;
    }
    
    /**
     * Runs the same filter, paging and sort as getEntities over SQL_READ_AGG_ENTITIES, so each
     * returned Tag holds the aggregated id list in place of normal field values.
     */
    public List<Tag> getEntitiesAgg(long first, long count, String sortCondition,
                                 TagFilterClass filterClass) throws TagException {
        List<Tag> entities = new LinkedList<Tag>();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String strCondition = _conditionBuilder.getCondition(filterClass, count, first, sortCondition);
            String query = SQL_READ_AGG_ENTITIES + strCondition;

            if (debug) {
                System.out.println(query);
            }

            ps = _dbConn
                    .prepareStatement(query);
            rs = ps.executeQuery();

            while (rs.next()) {
                Tag entity = new Tag();
                // In these rows the NULL id, tenant and radius map to 0 through getInt, and the
                // dates map to null.
                mapResultSetToObject(rs, entity);
                entities.add(entity);
            }

            rs.close();
            ps.close();

        } catch (Exception e) {
            throw new TagException("Could not get Entities.", e.getCause());
        } finally {
            closeQuietly(rs, ps);
        }

        return entities;
    }

    @Override
    public Tag getEntity(TagFilterClass filterClass) throws TagException {
        List<Tag> entities = new LinkedList<Tag>();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Unlike getEntities, this form of getCondition takes no paging or sort values.
            String strCondition = _conditionBuilder.getCondition(filterClass);

            String query = SQL_READ_ENTITIES + strCondition;

            if (debug) {
                System.out.println(query);
            }

            ps = _dbConn
                    .prepareStatement(query);

            rs = ps.executeQuery();

            while (rs.next()) {
                Tag entity = new Tag();
                mapResultSetToObject(rs, entity);
                entities.add(entity);
            }

            rs.close();
            ps.close();
        } catch (Exception e) {
            throw new TagException("Could not get Entity", e.getCause());
        } finally {
            closeQuietly(rs, ps);
        }

        // A filter that matches exactly one row returns it; one that matches none returns null;
        // two or more throw, e.g. a filter matching 3 rows reports "Received 3 Parameters."
        if (entities.size() > 1) {
            throw new TagException(
                    "Too many Entities detected. Received " + entities.size() + " Parameters.");
        } else if (entities.size() == 0) {
            return null;
        } else {
            return entities.get(0);
        }
    }

    @Override
    public long getNumberOfEntities(TagFilterClass filterClass) throws TagException {
        long RC = 0;
        Statement statement = null;
        ResultSet results = null;
        try {
            String strCondition = _conditionBuilder.getCondition(filterClass);

            // Counts rows with the same filter condition as getEntity, so the result matches the
            // number of rows a paged getEntities call can page through.
            String query = "SELECT count(*) AS ROWCOUNT FROM  " + _tableName + " " + strCondition;

            if (debug) {
                System.out.println(query);
            }

            statement = _dbConn.createStatement();
            results = statement.executeQuery(query);
            // count(*) returns one row, so the loop runs once and RC keeps that value.
            while (results.next()) {
                RC = results.getLong(1);
            }

            results.close();
            statement.close();

        } catch (Exception e) {
            throw new TagException("Could not retrieve number of Entities\n" + e.toString());
        } finally {
            closeQuietly(results, statement);
        }

        return RC;
    }

    @Override
    public Tag getEntityById(int id) throws TagException {
        // -1 is the unset id, so no query is run for it.
        if (id == -1)
            return null;

        // Created before the query, so when no row has the id the caller still gets this Tag with
        // its default field values instead of null.
        Tag entity = new Tag();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = _dbConn
                    .prepareStatement(SQL_READ_ENTITIES + " WHERE id = ?");
            ps.setInt(1, id);
            rs = ps.executeQuery();

            if (rs.next()) {
                mapResultSetToObject(rs, entity);
            }
            rs.close();
            ps.close();

        } catch (Exception e) {
            throw new TagException("Could not get EntityById", e.getCause());
        } finally {
            closeQuietly(rs, ps);
        }
        return entity;
    }

    @Override
    public void deleteEntityById(final int id) throws TagException {
        PreparedStatement statement = null;
        try {

            statement = _dbConn.prepareStatement(SQL_DELETE_ENTITY);

            statement.setInt(1, id);
            // The delete counter rises even when no row had this id, since the affected row count
            // is not checked.
            statement.execute();
            _deletes++;
            statement.close();

        } catch (Exception e) {
            throw new TagException("Could not delete Entity with id " + id + " ", e.getCause());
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
     * Reads columns by position, so the index numbers must match the column order in
     * SQL_READ_ENTITIES and SQL_READ_AGG_ENTITIES; getInt yields 0 for a SQL NULL, as in the
     * aggregate rows.
     */
    private void mapResultSetToObject(ResultSet rs, Tag entity) throws Exception {

        entity.setId(rs.getInt(1));
        entity.setIdTenant(rs.getInt(2));
        entity.setUUID(rs.getString(3));
        entity.setTagGroup(rs.getString(4));
        entity.setTagName(rs.getString(5));
        entity.setTagValue(rs.getString(6));
        entity.setBeschreibung(rs.getString(7));
        entity.setTagHtml(rs.getString(8));
        entity.setTagBgColor(rs.getString(9));
        entity.setTagFgColor(rs.getString(10));
        entity.setTagRadius(rs.getInt(11));
        // Status types are stored as raw bytes, matching the setBytes calls in addEntity and
        // updateEntity.
        entity.setStatusTypes(rs.getBytes(12));   
        // During Reading NULL DATE Set Object to Null, instead of 1970
        Object obj = rs.getObject(13);
        if (obj == null) {
            entity.setGeaendertAm(null);
        } else {
            entity.setGeaendertAm(new java.util.Date(rs.getTimestamp(13).getTime()));
        }
        entity.setGeaendertVon(rs.getString(14));
        // During Reading NULL DATE Set Object to Null, instead of 1970
        obj = rs.getObject(15);
        if (obj == null) {
            entity.setErstelltAm(null);
        } else {
            entity.setErstelltAm(new java.util.Date(rs.getTimestamp(15).getTime()));
        }
        entity.setErstelltVon(rs.getString(16));
        // Column 17 is the NULL literal in SQL_READ_ENTITIES, leaving the id list null, and the
        // ARRAY_AGG result in SQL_READ_AGG_ENTITIES.
        entity.setTagIdList(rs.getString(17));    
    }

    /**
     * Closes the database connection
     */
    public void close() {
        // Closing only an open connection keeps repeated close calls harmless; any error,
        // including the one a null connection after the default constructor would raise, is
        // dropped.
        try {
            if (_dbConn.isClosed() == false)
                _dbConn.close();
        } catch (Exception e) {
            // ignoring errors...
        }
    }

}
