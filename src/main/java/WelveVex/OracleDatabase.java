/*
 * Adapts a generic JDBC data-access layer to Oracle: it adjusts the case and length of names
 * before metadata lookups, reads keys, indexes and synonyms from the data dictionary views, and
 * builds Oracle SQL for merges, upserts, temp tables and ROWNUM paging. Metadata calls upper-case
 * catalog, schema and table names when the identifier case says so, and cut table names to
 * maxNameLength, which openConnectionInternal caps at 30. getColumns2 falls back to the table
 * behind a synonym of the same name when no columns are found. Bulk writes are bracketed:
 * cleanupTable disables a table's primary key and indexes and records them in pendingIndexes, and
 * prepareTable restores them afterward, skipping temp tables listed in tempTables. getColumns2
 * stores the table's first key column in identityColumn before rows are read, and readColumnInfo
 * compares each column against it, so that field is only valid during a getColumns2 call.
 */
package WelveVex;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class OracleDatabase extends RealDbDataAccess {

    public static final String CONNECTION_CLASS = "oracle.jdbc.OracleConnection";
    public static final String CONNECTION_CLASS_ALT = "oracle.jdbc.OracleConnection";
    public static final String LEGACY_CONNECTION_CLASS = "oracle.jdbc.driver.OracleConnection";
    public static final String CONNECTION_CLASS_WRAPPED = "oracle.jdbc.OracleConnection";
    /**
     * Default driver class name used by the one-argument constructor; createDriver later hands
     * whichever name was chosen to DatabaseDialect.forDriver.
     */
    public static final String DRIVER_CLASS = "oracle.jdbc.OracleDriver";
    public static final String DRIVER_CLASS_ALT = "oracle.jdbc.OracleDriver";
    public static final String LEGACY_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";
    public static final String DRIVER_CLASS_FALLBACK = "oracle.jdbc.OracleDriver";

    /**
     * Keys under which getSynonyms2 stores a synonym's target table and owner in its property
     * list; getSynonymColumns reads the same keys back as literals.
     */
    private static final String SYNONYM_TABLE_NAME_KEY = "SynonymTableName";
    private static final String SYNONYM_TABLE_SCHEMA_KEY = "SynonymTableSchema";
    private static final int MAX_TABLE_NAME_LENGTH = 30;
    private static final int MAX_VARCHAR_LENGTH = 4000;

    /**
     * Name of the lowest-position primary-key column of the table last passed to getColumns2, or
     * null when none is found; readColumnInfo flags a column as identity when its name matches
     * this, ignoring case.
     */
    private String identityColumn;
    /**
     * Driver class name fixed at construction and read only by createDriver.
     */
    private String driverClassName;
    /**
     * Constraints and indexes that cleanupTable disabled and prepareTable has not yet restored.
     * Each NameParts entry reuses its fields: catalog holds the owning table name, schema the
     * index or constraint name, and table the constraint type, "P" for a primary key or the empty
     * string when the LEFT JOIN found no constraint.
     */
    private Vector<NameParts> pendingIndexes = new Vector<NameParts>();
    /**
     * Names of tables created by createTempTableFrom; stays null until the first one. cleanupTable
     * and prepareTable skip these names, and mergeTables truncates a merge source found here.
     */
    private List<String> tempTables = null;
    /**
     * Prefix list handed to stripPrefix in createConnectionProperties.
     */
    private static final String[] URL_PREFIXES = new String[] { "jdbc:oracle:thin:" };
    private SessionOperations2 connectionHelper;
    /**
     * Set to true by the first successful createTempTableFrom and never reset here; cleanupTable
     * and prepareTable skip a listed temp table only while it is true.
     */
    private boolean tempTableCreated = false;

    public OracleDatabase(ConnectionProperties properties) {
        this(properties, DRIVER_CLASS);
    }

    /**
     * Keeps the driver class name for createDriver; everything else is set up by the superclass
     * constructor.
     */
    public OracleDatabase(ConnectionProperties properties, String driverClass) {
        super(properties);
        driverClassName = driverClass;
    }

    /**
     * Starts from the superclass options, lists server and sid as ignored names, and marks the
     * options verified and compact; the result is also kept in the inherited capabilities field.
     */
    @Override
    public QueryOptions getSchema() {
        capabilities = super.getSchema();
        capabilities.ignoredNames = new String[] { "server", "sid" };
        capabilities.verified = true;
        capabilities.compact = true;
        return capabilities;
    }

    /**
     * Reports exactly one catalog under a fixed name without asking the server; getCatalogName,
     * getTableCatalog and getProcedureCatalog return the same fixed name, so every result row
     * names the same catalog.
     */
    @Override
    public NameList[] getCatalogs2() throws Exception {
        ensureConnected();
        logMessage("Invoking getCatalogs()", 5);
        logMessage("Single Catalog:CData", 5);
        return new NameList[] { new NameList("CData", null) };
    }

    /**
     * Calls DatabaseMetaData.getSchemas with the case-adjusted schema value as its catalog
     * argument and a null schema pattern, then hands the rows and the name to readSchemas.
     */
    @Override
    public SchemaDescriptor[] getTables2(String schema) throws Exception {
        ensureConnected();
        // Oracle stores unquoted identifiers in upper case, so when the identifier case reports
        // upper-case storage the name is upper-cased to match dictionary values; for example "hr"
        // becomes "HR". The same step recurs in the other metadata methods.
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        logMessage(StringUtils2.format("Invoking getSchemas({0})", new String[] {schemaName}), 5);
        DatabaseMetaData metaData = connection.getMetaData();
        RowReader reader = new RowReader(metaData.getSchemas(schemaName, null));
        return readSchemas(reader, schemaName);
    }

    /**
     * Adjusts case the same way as the other metadata calls, running the table name through
     * truncateName with maxNameLength before upper-casing it, and then lets the superclass do the
     * lookup.
     */
    @Override
    public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
        String catalogName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(catalog) : catalog;
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        String tableName = table;
        tableName = truncateName(tableName, maxNameLength);
        tableName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(tableName) : tableName;
        return super.getPrimaryKeys2(catalogName, schemaName, tableName);
    }

    /**
     * Normalizes the names, records the identity column, reads columns through
     * DatabaseMetaData.getColumns, and if that yields nothing retries through a synonym, which may
     * call this method again for the synonym's target.
     */
    @Override
    public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
        ensureConnected();
        String catalogName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(catalog) : catalog;
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        String tableName = table;
        tableName = truncateName(tableName, maxNameLength);
        tableName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(tableName) : tableName;
        // readColumnInfo reads identityColumn while the rows are turned into ColumnInfo2 objects,
        // so this lookup has to come before readColumns.
        identityColumn = getPrimaryKeyColumn(tableName);

        // Cuts the name to maxNameLength characters when a positive limit is set; with a limit of
        // 30 a 34-character name keeps characters 0 to 29. A limit of 0 or less leaves the name
        // unchanged.
        if (maxNameLength > 0 && tableName != null && tableName.length() > maxNameLength) {
            tableName = tableName.substring(0, maxNameLength);
        }

        logMessage(StringUtils2.format("Invoking getColumns({0}, {1}, {2})", new String[] {catalogName, schemaName, tableName}), 5);
        // Primary-key column names for the table, passed to readColumns together with the column
        // rows.
        List primaryKeyNames = getPrimaryKeyNames(catalogName, schemaName, tableName);
        DatabaseMetaData metaData = connection.getMetaData();
        // A null catalog argument means the lookup is not narrowed by catalog, and the null column
        // pattern asks for every column; schema and table are the case-adjusted names.
        RowReader reader = new RowReader(metaData.getColumns(null, schemaName, tableName, null));
        ColumnInfo2[] columns = readColumns(reader, primaryKeyNames, catalogName, schemaName, tableName);
        // Only an empty or null result triggers the synonym lookup; getSynonymColumns returns an
        // empty array rather than null when no synonym matches.
        if (columns == null || columns.length == 0) {
            // Fall back to the table behind a synonym of that name.
            columns = getSynonymColumns(catalogName, schemaName, tableName);
        }

        return columns;
    }

    /**
     * Returns primary-key columns, not general indexes: it joins all_cons_columns to
     * all_constraints on owner, constraint and table for constraint type 'P' and orders by column
     * name, and readPrimaryKeys builds the result from the rows.
     */
    @Override
    public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table) throws Exception {
        String catalogName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(catalog) : catalog;
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        String tableName = table;
        tableName = truncateName(tableName, maxNameLength);
        tableName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(tableName) : tableName;
        String sql = "SELECT NULL AS table_cat,\n       c.owner AS table_schem,\n       c.table_name,\n       c.column_name,\n       c.position AS key_seq,\n       c.constraint_name AS pk_name\nFROM all_cons_columns c, all_constraints k\nWHERE k.constraint_type = 'P'\n  AND k.table_name = :1\n  AND k.owner like :2 escape '/'\n  AND k.constraint_name = c.constraint_name \n  AND k.table_name = c.table_name \n  AND k.owner = c.owner \nORDER BY column_name\n";
        ParamList params = new ParamList();
        params.add(new ColumnValue("1", tableName));
        // With no schema the owner filter becomes LIKE '%', matching every owner visible to the
        // user; a given schema is still matched with LIKE, with '/' as the escape character for
        // literal wildcards.
        params.add(new ColumnValue("2", schemaName == null ? "%" : schemaName));
        RowReader reader = executeSimpleQuery(sql, params);
        return readPrimaryKeys(reader, catalogName, schemaName);
    }

    /**
     * Builds a foreign-key query over the constraint views that pairs each referencing column with
     * the referenced key column of the same position. With direction 2 the table and schema filter
     * the referenced (primary-key) side, so the result is the keys pointing at this table; any
     * other direction filters the referencing side, giving the table's own foreign keys. With no
     * table and schema no side filter is added.
     */
    @Override
    public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int direction) throws Exception {
        String catalogName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(catalog) : catalog;
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        String tableName = table;
        tableName = truncateName(tableName, maxNameLength);
        tableName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(tableName) : tableName;
        String pkSchema = null;
        String pkTable = null;
        String fkSchema = null;
        String fkTable = null;
        // Only one of the two side pairs gets values; the other stays null and adds neither a
        // filter nor a bind.
        if (direction == 2) {
            pkSchema = schemaName;
            pkTable = tableName;
        } else {
            fkSchema = schemaName;
            fkTable = tableName;
        }

        // Each optional filter and its bind are added under the same null check, so every :n
        // placeholder has exactly one value; for example direction 2, schema HR and table EMP give
        // p.table_name = :1 and p.owner = :3 with binds ("1", EMP) and ("3", HR). delete_rule is
        // decoded to the DatabaseMetaData codes: CASCADE to 0, SET NULL to 2, anything else to 1.
        // Rows are ordered by the side that was not filtered.
        String sql = "SELECT NULL AS pktable_cat,       p.owner as pktable_schem,       p.table_name as pktable_name,       pc.column_name as pkcolumn_name,       NULL as fktable_cat,       f.owner as fktable_schem,       f.table_name as fktable_name,       fc.column_name as fkcolumn_name,       fc.position as key_seq,       NULL as update_rule,       decode (f.delete_rule, 'CASCADE', 0, 'SET NULL', 2, 1) as delete_rule,       f.constraint_name as fk_name,       p.constraint_name as pk_name,       decode(f.deferrable,       'DEFERRABLE',5      ,'NOT DEFERRABLE',7      , 'DEFERRED', 6      ) deferrability       FROM all_cons_columns pc, all_constraints p,      all_cons_columns fc, all_constraints f WHERE 1 = 1" + (pkTable != null ? "  AND p.table_name = :1" : "") + (fkTable != null ? "  AND f.table_name = :2" : "") + (pkSchema != null ? "  AND p.owner = :3" : "") + (fkSchema != null ? "  AND f.owner = :4" : "") + "  AND f.constraint_type = 'R'  AND p.owner = f.r_owner  AND p.constraint_name = f.r_constraint_name  AND p.constraint_type = 'P'  AND pc.owner = p.owner  AND pc.constraint_name = p.constraint_name  AND pc.table_name = p.table_name  AND fc.owner = f.owner  AND fc.constraint_name = f.constraint_name  AND fc.table_name = f.table_name  AND fc.position = pc.position" + (fkTable == null ? " ORDER BY fktable_schem, fktable_name, key_seq" : " ORDER BY pktable_schem, pktable_name, key_seq");
        ParamList params = new ParamList();
        if (pkTable != null) {
            params.add(new ColumnValue("1", pkTable));
        }

        if (fkTable != null) {
            params.add(new ColumnValue("2", fkTable));
        }

        if (pkSchema != null) {
            params.add(new ColumnValue("3", pkSchema));
        }

        if (fkSchema != null) {
            params.add(new ColumnValue("4", fkSchema));
        }

        RowReader reader = executeSimpleQuery(sql, params);
        return readForeignKeys(reader, catalogName, schemaName);
    }

    /**
     * Lists procedures with getProcedures using a null catalog and a null name pattern; the
     * pattern argument is not sent to the driver but passed to readProcedures along with the fixed
     * catalog name.
     */
    @Override
    public LookupSpec[] fetchProcedures(String catalog, String schema, String pattern) throws Exception {
        ensureConnected();
        String catalogName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(catalog) : catalog;
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        logMessage(StringUtils2.format("Invoking getProcedures({0}, {1})", new String[] {catalogName, schemaName}), 5);
        DatabaseMetaData metaData = connection.getMetaData();
        RowReader reader = new RowReader(metaData.getProcedures(null, schemaName, null));
        return readProcedures(reader, "CData", schemaName, pattern);
    }

    /**
     * Upper-cases the procedure name as well, then asks getProcedureColumns for it with a null
     * column pattern, so every parameter of the matching procedures is returned.
     */
    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure) throws Exception {
        ensureConnected();
        String catalogName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(catalog) : catalog;
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        String procedureName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(procedure) : procedure;
        logMessage(StringUtils2.format("Invoking getProcedureParameters({0}, {1}, {2})", new String[] {catalogName, schemaName, procedureName}), 5);
        DatabaseMetaData metaData = connection.getMetaData();
        RowReader reader = new RowReader(metaData.getProcedureColumns(null, schemaName, procedureName, null));
        return readProcedureParams(reader, "CData", schemaName, procedureName);
    }

    /**
     * When mode flag 1 and state flag 32 are both set, clears state flag 32 on the settings
     * returned by copy() and logs a level-2 message that column type alteration is disabled; the
     * superclass then runs with those settings.
     */
    @Override
    public ResultAccumulator execute2(ResultSet2 resultSet, TableReference tableInfo, TableTransferSettings settings) throws Exception {
        TableTransferSettings settingsCopy = settings.copy();
        if (settingsCopy.hasModeFlag(1) && settingsCopy.hasStateFlag(32)) {
        	// Clears only bit 0x20 (32); for example state flags 0x23 become 0x03.
        	settingsCopy.stateFlags &= ~0x20;
            writeLog(2, (new StringBuilder()).append("[").append(getVersion()).append("|Q-Id]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(), "The column data type alteration is disabled.", null);
        }

        return super.execute2(resultSet, tableInfo, settingsCopy);
    }

    /**
     * Throws a ParameterException unless isServerVersionAtLeast() holds. Otherwise it reads the
     * target's columns, notes which positions are key columns by TableBuilder.isKeyColumn, builds
     * a MERGE from the source into the target, and runs it with the target's indexes switched off
     * by cleanupTable and restored by prepareTable.
     */
    @Override
    public void mergeTables(TableReference source, TableReference target, TableTransferSettings settings) throws Exception {
        if (!isServerVersionAtLeast()) {
            throw new ParameterException(SqlErrors.format("The merge operation is not supported in {0} data base.", new Object[] {getProviderName()}));
        }

        ColumnInfo2[] columns = getColumns2(target.getCatalog(), target.getSchema(), target.getTable());
        List columnNames = new ArrayList();
        List pkIndexes = new ArrayList();
        int len = columns.length;
        for (int i = 0; i < len; i++) {
            ColumnInfo2 column = columns[i];
            columnNames.add(column.getName());
            if (TableBuilder.isKeyColumn(column, settings)) {
                pkIndexes.add(Integer.valueOf(i));
            }
        }

        // Unboxes the collected positions; for example columns ID, NAME and CODE with ID and CODE
        // as keys give pkIdx {0, 2}.
        int pkIdx[] = new int[pkIndexes.size()];
        for (int i = 0; i < pkIdx.length; i++)
            pkIdx[i] = (Integer) pkIndexes.get(i);

        // Both names are truncated to maxNameLength before getTableNameSql renders them, matching
        // how the tables were named when created.
        String targetName = getTableNameSql(truncateTable(target, maxNameLength));
        String sourceName = getTableNameSql(truncateTable(source, maxNameLength));
        String sql = buildMergeSql(targetName, sourceName, columnNames, pkIdx);
        // cleanupTable catches and logs its own errors, so it cannot stop the merge; prepareTable
        // sits in finally so the disabled key and indexes are restored even when the MERGE throws.
        cleanupTable(target);
        try {
            executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
        } finally {
            prepareTable(target);
        }
        // A source listed among this object's temp tables is emptied after the merge succeeds; if
        // the MERGE threw, this is never reached. A failed TRUNCATE is only logged at level 1, so
        // the merge result stands.
        if (tempTables != null && tempTables.contains(source.getTable())) {
            try {
                String sql2 = (new StringBuilder()).append("TRUNCATE TABLE ").append(sourceName).toString();
                executeCommand(new Binding(new ParsedStatement(sql2, null, QueryType.UNKNOWN), 1), null, 0);
            } catch (Exception ex) {
                logMessageWithParams(1, "Truncating table is failed, ERROR: {0}", new String[] {StringUtils2.getErrorMessage(ex)});
            }
        }
    }

    /**
     * Converts every part of both names with toIdentifierCase before truncating and rendering
     * them, then chooses one of three statement sequences based on the settings.
     */
    @Override
    public void upsertTables(TableReference source, TableReference target, TableTransferSettings settings) throws Exception {
        TableReference target1 = new TableReference(toIdentifierCase(target.getCatalog()), toIdentifierCase(target.getSchema()), toIdentifierCase(target.getTable()));
        TableReference source1 = new TableReference(toIdentifierCase(source.getCatalog()), toIdentifierCase(source.getSchema()), toIdentifierCase(source.getTable()));
        String uniqueKey = settings.uniqueKey;
        String destName = getTableNameSql(truncateTable(target1, maxNameLength));
        String sourceName = getTableNameSql(truncateTable(source1, maxNameLength));
        String sql = "";
        // With history tracking and explicit columns, the UPDATE built by buildSyncStatements
        // closes the destination's active rows for keys present in the source, and only then does
        // the INSERT add the newest active source rows; run the other way round, the UPDATE would
        // also close the rows just inserted.
        if (settings.trackHistory && settings.explicitColumns) {
            sql = buildSyncStatements(target1, source1, uniqueKey, false);
            executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
            sql = buildSyncStatements(target1, source1, uniqueKey, true);
            executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
        } else if (settings.hasModeFlag(4)) {
            sql = buildSyncStatement(destName, sourceName, uniqueKey, false);
            executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
        } else {
            // Default path: close matching active rows, then append every source row with INSERT
            // ... SELECT *.
            sql = buildSyncStatement(destName, sourceName, uniqueKey, false);
            executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
            sql = buildSyncStatement(destName, sourceName, uniqueKey, true);
            executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
        }
    }

    /**
     * Builds one statement from already rendered table names and an unquoted key column. The
     * insert form copies source rows positionally, so both tables need the same columns in the
     * same order. The update form sets active to 0 and end to the source row's start value for
     * each active destination row whose key appears in the source; its scalar subqueries need at
     * most one source row per key, or Oracle reports that a single-row subquery returned more than
     * one row.
     */
    protected String buildSyncStatement(String destination, String source, String keyCol, boolean isInsert) throws Exception {
        String sql = "";
        if (isInsert)
            sql = "INSERT INTO " + destination + " SELECT * FROM " + source;
        else
            sql = "UPDATE " + destination + " SET _cdatasync_active = 0, _cdatasync_end = ( SELECT _cdatasync_start FROM " + source + " WHERE " + source + "." + keyCol + " = " + destination + "." + keyCol + ") WHERE " + destination + "._cdatasync_active = 1" + " AND " + destination + "." + keyCol + " = ( SELECT " + keyCol + " FROM " + source + " WHERE " + source + "." + keyCol + " = " + destination + "." + keyCol + ");";
        return sql;
    }

    /**
     * Variant that quotes every identifier and reads the destination's column list through
     * getColumns2, so the INSERT names its columns and picks source columns by name instead of
     * relying on column order.
     */
    protected String buildSyncStatements(TableReference destination, TableReference source, String keyCol, boolean isInsert) throws Exception {
        ColumnInfo2 columns[] = getColumns2(destination.getCatalog(), destination.getSchema(), destination.getTable());
        String destName = getTableNameSql(truncateTable(destination, maxNameLength));
        String sourceName = getTableNameSql(truncateTable(source, maxNameLength));
        StringBuilder sql = new StringBuilder();
        if (isInsert) {
            sql.append((new StringBuilder()).append("INSERT INTO ").append(destName).append(" (").toString());
            // Writes the destination column list, closing the parenthesis after the last name; for
            // columns ID and NAME this gives ("ID", "NAME") in quoteIdentifier's form.
            for (int i = 0; i < columns.length; i++) {
                sql.append(quoteIdentifier(columns[i].getName()));
                if (i != columns.length - 1)
                    sql.append(", ");
                else
                    sql.append(")");
            }

            // Selects the same columns from the source under alias A, in the destination's order.
            sql.append(" SELECT ");
            for (int i = 0; i < columns.length; i++) {
                sql.append("\"A\".");
                sql.append(quoteIdentifier(columns[i].getName()));
                if (i != columns.length - 1) {
                    sql.append(", ");
                }
            }

            // Only the latest active row per key is copied.
            sql.append((new StringBuilder()).append(" FROM ").append(sourceName).append(" \"A\" ").toString());
            // Joins each source row to the per-key maximum start value (alias B, column T); with
            // the WHERE below, a key whose source rows start at 10 and 20 inserts only the row
            // starting at 20, and nothing at all if that row's active value is not 1.
            sql.append((new StringBuilder()).append("INNER JOIN (SELECT ").append(quoteIdentifier(keyCol)).append(", ").append("max(").append(quoteIdentifier("_cdatasync_start")).append(") AS \"T\" ").append("FROM ").append(sourceName).append(" GROUP BY ").append(quoteIdentifier(keyCol)).append(") \"B\" ").toString());
            sql.append((new StringBuilder()).append("ON \"A\".").append(quoteIdentifier(keyCol)).append(" = \"B\".").append(quoteIdentifier(keyCol)).toString());
            sql.append((new StringBuilder()).append(" WHERE \"A\".").append(quoteIdentifier("_cdatasync_start")).append(" = \"B\".").append("\"T\"").append(" AND ").append("\"A\".").append(quoteIdentifier("_cdatasync_active")).append(" = 1;").toString());
            return sql.toString();
        } else {
            // Closes active destination rows for keys present in the source and sets their end to
            // the latest start value for that key; the max() and DISTINCT subqueries each return
            // one row per key, so duplicate keys in the source do not break the scalar subqueries.
            sql.append((new StringBuilder()).append("UPDATE ").append(destName).append(" SET ").append(destName).append(".").append(quoteIdentifier("_cdatasync_active")).append(" = 0,").append(" ").append(destName).append(".").append(quoteIdentifier("_cdatasync_end")).append(" = ( SELECT ").append("max(").append(quoteIdentifier("_cdatasync_start")).append(") FROM ").append(sourceName).append(" WHERE ").append(sourceName).append(".").append(quoteIdentifier(keyCol)).append(" = ").append(destName).append(".").append(quoteIdentifier(keyCol)).append(")").append(" WHERE ").append(destName).append(".").append(quoteIdentifier("_cdatasync_active")).append(" = 1").append(" AND ").append(destName).append(".").append(quoteIdentifier(keyCol)).append(" = ").append("( SELECT DISTINCT ").append(quoteIdentifier(keyCol)).append(" FROM ").append(sourceName).append(" WHERE ").append(sourceName).append(".").append(quoteIdentifier(keyCol)).append(" = ").append(destName).append(".").append(quoteIdentifier(keyCol)).append(");").toString());
            return sql.toString();
        }
    }

    /**
     * Goes through dropTableIfExists, so dropping a table that does not exist does not raise an
     * error.
     */
    @Override
    public void dropTable(TableReference tableInfo, boolean includeIndexes) throws Exception {
        dropTableIfExists(tableInfo);
    }

    /**
     * Returns an empty keyword whether a global or a local temp table is asked for;
     * createTempTableFrom passes "GLOBAL TEMPORARY" to TableBuilder.createTable directly.
     */
    @Override
    public String getTempKeyword(boolean isGlobal) throws Exception {
        return "";
    }

    /**
     * Builds an UPDATE over an inline view joining the destination to tempTable (alias DR) on
     * every key column and sets deletedFlag to 1 in the matching destination rows. Oracle updates
     * such a join view only when the destination is key-preserved, which the unique index
     * prepareTempTable creates on the same key columns provides.
     */
    @Override
    public String buildUpdateSql(TableReference destination, String deletedFlag, String tempTable, ArrayList<String> pks) throws Exception {
        int i = 0;
        String destName = destination.getQuoted();
        StringBuilder sql = (new StringBuilder()).append("UPDATE (").append("SELECT ").append(destName).append(".").append(deletedFlag).append(" FROM ").append(destName).append(", ").append(tempTable).append(" DR").append(" WHERE ");

        // Joins on each key column with AND; for keys ID and REGION this gives D.ID = DR.ID AND
        // D.REGION = DR.REGION, where D is the quoted destination. Key names are appended as
        // given, with no quoting.
        for (i = 0; i < pks.size(); i++) {
            String pk = pks.get(i);
            if (i > 0) {
                sql.append(" AND ");
            }

            sql.append(destName).append(".").append(pk).append(" = ").append("DR").append(".").append(pk);
        }

        // The outer SET names deletedFlag alone, which resolves against the single column the
        // inner SELECT exposes.
        sql.append(") SET ").append(deletedFlag).append(" = 1");
        return sql.toString();
    }

    @Override
    public TableReference prepareTempTable(TableReference destination, String query, ArrayList<String> pks) throws Exception {
        String catalog = destination.getCatalog();
        String schema = destination.getSchema();
        // Named t_temp_delete_ plus getTableNameHash of the destination's catalog, schema and
        // table, so the same destination always yields the same temp name in its schema.
        String table = (new StringBuilder()).append("t_temp_delete_").append(getTableNameHash(destination.getCatalog(), destination.getSchema(), destination.getTable())).toString();
        TableReference tempTable = new TableReference(catalog, schema, table);
        dropTable(tempTable, true);
        // Any earlier copy was dropped just above, so createTableAs builds a fresh table holding
        // the query's current result.
        createTableAs(tempTable, query, null, true);
        String tempTableName = getTableNameSql(tempTable);
        // The unique index on the key columns makes the temp table usable in buildUpdateSql's join
        // view; its creation fails if the query returned two rows with the same key.
        StringBuilder builder = new StringBuilder("CREATE UNIQUE INDEX temp_index ON ").append(tempTableName).append("(");
        for (int i = 0; i < pks.size(); i++) {
            String pk = pks.get(i);
            if (i > 0) {
                builder.append(",");
            }
            builder.append(pk);
        }

        builder.append(")");
        String sql = builder.toString();
        executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
        return tempTable;
    }

    // Re-enables the primary keys and indexes that were disabled before the write.
    @Override
    public void prepareTable(TableReference tableInfo) {
        // Truncates the same way cleanupTable does, so table names compare equal to the ones it
        // recorded.
        TableReference table = truncateTable(tableInfo, maxNameLength);
        // Temp tables were skipped by cleanupTable as well, so there is nothing to restore for
        // them.
        if (tempTables != null && tempTables.contains(table.getTable()) && tempTableCreated) {
            logMessageWithParams(5, "Ignore PostWrite when the '{0}' table is the temp table. ", new String[] {table.getTable()});
            return;
        }
        try {
            // Walks backwards so remove(i) does not shift entries still to be visited; entries for
            // other tables are left for their own prepareTable call.
            for (int i = pendingIndexes.size() - 1; i >= 0; i--) {
                NameParts pair = pendingIndexes.get(i);
                if (StringUtils2.equalsIgnoreCase(pair.catalog, table.getTable())) {
                    // Primary keys were disabled as constraints and are re-enabled with ALTER
                    // TABLE ... ENABLE CONSTRAINT; other indexes were marked UNUSABLE and are
                    // restored with ALTER INDEX ... REBUILD.
                    if (StringUtils2.equalsIgnoreCase("P", pair.table)) {
                        logMessageWithParams(5, "Enable the '{0}' primary key. ", new String[] {pair.schema});
                        String sql = (new StringBuilder()).append("ALTER TABLE ").append(getTableNameSql(table)).append(" ENABLE CONSTRAINT ").append(pair.schema).toString();
                        executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
                    } else {
                        logMessageWithParams(5, "Enable the '{0}' index.", new String[] {pair.schema});
                        String sql = (new StringBuilder()).append("ALTER INDEX ").append(pair.schema).append(" REBUILD").toString();
                        executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
                    }
                    // An entry is removed only after its statement succeeds; if one fails, the
                    // catch below ends the loop and that entry and all earlier ones stay pending.
                    pendingIndexes.remove(i);
                }
            }
        } catch (Exception ex) {
            // Errors are logged at level 1 instead of thrown, so a failed restore does not fail
            // the write that came before it.
            logMessageWithParams(1, "Invoking postWrite is failed, ERROR: {0}", new String[] {StringUtils2.getErrorMessage(ex)});
        }
    }

    // Disables the table's primary key and indexes before the write.
    @Override
    public void cleanupTable(TableReference tableInfo) {
        // Works on the truncated name so the recorded entries match what prepareTable will look
        // for.
        TableReference table = truncateTable(tableInfo, maxNameLength);
        if (tempTables != null && tempTables.contains(table.getTable()) && tempTableCreated) {
            logMessageWithParams(5, "Ignore PreWrite when the '{0}' table is the temp table. ", new String[] {table.getTable()});
            return;
        }
        StringBuilder sql = new StringBuilder();
        ParamList params = new ParamList();
        // Builds the WHERE condition from whatever is present; schema HR and table EMP give
        // i.INDEX_OWNER=:INDEX_OWNER AND i.TABLE_NAME=:TABLE_NAME with named binds, and either
        // part alone gives just its own condition.
        if (!StringUtils2.isNullOrEmpty(table.getSchema())) {
            sql.append(" i.INDEX_OWNER=:INDEX_OWNER");
            params.add(new ColumnValue("INDEX_OWNER", table.getSchema()));
        }
        if (!StringUtils2.isNullOrEmpty(table.getTable()) && sql.length() > 0) {
            sql.append(" AND ");
            sql.append(" i.TABLE_NAME=:TABLE_NAME");
            params.add(new ColumnValue("TABLE_NAME", table.getTable()));
        } else if (!StringUtils2.isNullOrEmpty(table.getTable()) && sql.length() == 0) {
            sql.append(" i.TABLE_NAME=:TABLE_NAME");
            params.add(new ColumnValue("TABLE_NAME", table.getTable()));
        }
        // The LEFT JOIN keeps every index of the table; CONSTRAINT_TYPE is filled only when an
        // index shares its name with a constraint in USER_CONSTRAINTS, that is one owned by the
        // current user.
        sql.insert(0, "SELECT i.INDEX_NAME, c.CONSTRAINT_TYPE FROM ALL_INDEXES i LEFT JOIN USER_CONSTRAINTS c ON i.INDEX_NAME=c.CONSTRAINT_NAME AND i.TABLE_OWNER=c.OWNER WHERE ");
        RowReader reader = null;
        try {
            try {
                reader = executeSimpleQuery(sql.toString(), params);
                // Each row becomes a pending entry tagged with this table's name; the finally
                // block closes the reader even when reading fails.
                while (reader.next()) {
                    NameParts pair = new NameParts();
                    pair.catalog = table.getTable();
                    pair.schema = reader.getString("INDEX_NAME", "");
                    pair.table = reader.getString("CONSTRAINT_TYPE", "");
                    pendingIndexes.add(pair);
                }
            } finally {
                if (reader != null)
                    reader.close();
            }

            // Disables in list order every pending entry for this table, including any still
            // pending from an earlier call.
            for (int i = 0; i < pendingIndexes.size(); i++) {
                NameParts pair = pendingIndexes.get(i);
                if (StringUtils2.equalsIgnoreCase(pair.catalog, table.getTable()))
                    if (StringUtils2.equalsIgnoreCase("P", pair.table)) {
                        logMessageWithParams(5, "Disable the '{0}' primary key. ", new String[] {pair.schema});
                        // The primary key is disabled through its constraint and other indexes are
                        // marked UNUSABLE, so rows are written without index upkeep until
                        // prepareTable rebuilds them.
                        String s = (new StringBuilder()).append("ALTER TABLE ").append(getTableNameSql(table)).append(" DISABLE CONSTRAINT ").append(pair.schema).toString();
                        executeCommand(new Binding(new ParsedStatement(s, null, QueryType.UNKNOWN), 1), null, 0);
                    } else {
                        logMessageWithParams(5, "Disable the '{0}' index.", new String[] {pair.schema});
                        String sql1 = (new StringBuilder()).append("ALTER INDEX ").append(pair.schema).append(" UNUSABLE").toString();
                        executeCommand(new Binding(new ParsedStatement(sql1, null, QueryType.UNKNOWN), 1), null, 0);
                    }
            }

        } catch (Exception ex) {
            // Failures are logged at level 1 and swallowed; entries added before the failure stay
            // in pendingIndexes, so prepareTable still tries to restore them.
            logMessageWithParams(1, "Invoking preWrite is failed. ERROR: {0}", new String[] {StringUtils2.getErrorMessage(ex)});
        }
    }

    @Override
    public TableReference createTempTableFrom(TableReference sourceTable, TableReference sourceQuery, boolean dropExisting, TableTransferSettings settings) throws Exception {
        // Each name goes through QuerySqlWriter.convert, then truncation for table names, then
        // upper-casing; the temp table takes sourceQuery's table name, sourceTable's schema and no
        // catalog.
        String tableName = truncateName(QuerySqlWriter.convert(sourceTable.getTable(), identifierCase), maxNameLength);
        tableName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(tableName) : tableName;
        String schemaName = QuerySqlWriter.convert(sourceTable.getSchema(), identifierCase);
        schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schemaName) : schemaName;
        String queryName = truncateName(QuerySqlWriter.convert(sourceQuery.getTable(), identifierCase), maxNameLength);
        queryName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(queryName) : queryName;
        TableReference target = new TableReference(null, schemaName, queryName, queryName);
        // With dropExisting, an existing table of that name is emptied and dropped first; a
        // missing one is not an error.
        if (dropExisting) {
            dropTableIfExists(target);
        }

        try {
            // Columns come from sourceTable; getColumns2 gets the original catalog and schema but
            // the already converted and truncated table name, and adjusts case again itself.
            ColumnInfo2 columns[] = getColumns2(sourceTable.getCatalog(), sourceTable.getSchema(), tableName);
            if (columns == null || columns.length < 1) {
                throw new Exception("Lack of the column information.");
            }

            // The temp table gets exactly the source table's columns; the flag is set only after
            // creation returns.
            TableBuilder.createTable(this, target, columns, "GLOBAL TEMPORARY", "PRESERVE", settings);
            tempTableCreated = true;
        } catch (Exception ex) {
            // Any failure, including the no-columns case just above, is rethrown as a provider
            // error that names the quoted target and the original message.
            throw SqlErrors.createException(getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] {target == null ? "" : target.getQuoted(), StringUtils2.getErrorMessage(ex)});
        }
        // The name is registered only after creation succeeded, so a failed create leaves
        // tempTables unchanged.
        if (tempTables == null) {
            tempTables = new ArrayList();
        }
        tempTables.add(target.getTable());
        return target;
    }

    @Override
    public String buildSql(StatementNode query) throws Exception {
        // Wraps the parsed node, lets the rewriter from createQueryBuilder adjust it, then renders
        // it in the Oracle dialect with the current identifier case, turning limit and offset into
        // ROWNUM bounds in buildLimitedSql.
        ParsedStatement settings = new ParsedStatement(query);
        QualifierStrippingDataAccess builder = createQueryBuilder();
        if (builder != null) {
            builder.rewriteQuery(settings);
        }

        OracleDialectType dialectType = new OracleDialectType();
        dialectType.applyIdentifierCase(identifierCase);
        return buildLimitedSql(settings, identifierCase, dialectType);
    }

    @Override
    protected TableInfo2[] readTablesOfType(String catalog, String schema, boolean recursive) throws Exception {
        String catalogName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(catalog) : catalog;
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        TableInfo2 ResultHolders[] = null;
        // The schema passed to the superclass and to getSynonyms2 is the case-adjusted value, so
        // tables and synonyms come from the same owner.
        TableInfo2 tables[] = super.readTablesOfType(catalogName, schemaName, recursive);
        // A null name means getSynonyms2 returns every synonym of the schema, or every visible
        // synonym when the schema is empty.
        TableInfo2 synonyms[] = getSynonyms2(catalogName, schemaName, null);
        // Result is the tables followed by the synonyms, each synonym listed as a TABLE; with no
        // tables the synonym array is returned as is, which getSynonyms2 never leaves null.
        if (tables != null && tables.length > 0) {
            if (synonyms != null && synonyms.length > 0) {
                ArrayList list = new ArrayList();
                TableInfo2 resultRow[];
                int i = (resultRow = tables).length;
                for (int j = 0; j < i; j++) {
                    TableInfo2 table = resultRow[j];
                    list.add(table);
                }

                int k = (resultRow = synonyms).length;
                for (int l = 0; l < k; l++) {
                    TableInfo2 table = resultRow[l];
                    list.add(table);
                }

                ResultHolders = (TableInfo2[]) list.toArray(new TableInfo2[list.size()]);
            } else {
                ResultHolders = tables;
            }
        } else {
            ResultHolders = synonyms;
        }
        return ResultHolders;
    }

    @Override
    protected void openConnectionInternal(boolean forBrowsing) throws Exception {
        super.openConnectionInternal(forBrowsing);
        // Reads tablenamemaxsize with a default of 30 and caps it at 30, also mapping -1 to 30;
        // for example 50 becomes 30 and 20 stays 20. A value of 0 stays 0, which turns off the
        // explicit cut in getColumns2.
        maxNameLength = StringUtils2.toInt(getConnectionSetting("tablenamemaxsize"), 30);
        if (maxNameLength > 30 || maxNameLength == -1) {
            maxNameLength = 30;
        }
    }

    @Override
    public String getProviderName() {
        return "Oracle";
    }

    @Override
    protected DatabaseDialect createDriver(String host, String connectionString, HashMap<String, String> properties) throws Exception {
        // The dialect depends only on the driver class name chosen at construction.
        return DatabaseDialect.forDriver(driverClassName);
    }

    @Override
    protected QualifierStrippingDataAccess createQueryBuilder() {
        // The rewriter receives maxNameLength when it is built, so one created before
        // openConnectionInternal sets the limit keeps the earlier value.
        return new ColumnIndexRewriter(this, maxNameLength, false, true);
    }

    /**
     * Returns the same fixed catalog name as getCatalogs2, whatever the row holds; readPrimaryKey
     * and readForeignKey use it for their catalog fields.
     */
    @Override
    protected String getCatalogName(RowReader reader) throws Exception {
        return "CData";
    }

    @Override
    protected String getTableCatalog(RowReader reader) throws Exception {
        return "CData";
    }

    @Override
    protected String getProcedureCatalog(RowReader reader) throws Exception {
        return "CData";
    }

    /**
     * Assembles a thin-driver URL: the user name from user or else userid, then "/" and the
     * password when present, then either the datasource setting or "@" followed by a descriptor
     * built from server, protocol, port and service name or SID.
     */
    @Override
    protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
        StringBuffer connectionString = new StringBuffer();
        connectionString.append("jdbc:oracle:thin:");
        String userName = properties.get("user");
        if (userName == null || userName.length() <= 0) {
            userName = properties.get("userid");
        }

        if (userName != null && userName.length() > 0) {
            connectionString.append(userName);
        }

        String password = properties.get("password");
        if (password != null && password.length() > 0) {
            connectionString.append("/").append(password);
        }

        String dataSource = properties.get("datasource");
        if (dataSource != null && dataSource.length() > 0) {
            connectionString.append("Data Source=").append(dataSource).append(";");
        } else {
            // Without a datasource, server, protocol and port are required in that order, and the
            // first missing one throws a DatabaseException naming it.
            String host = properties.get("server");
            if (host == null || host.length() <= 0) {
                throw new DatabaseException("Oracle", "To connect please provide a value for host.");
            }

            String protocol = properties.get("protocol");
            if (protocol == null || protocol.length() <= 0) {
                throw new DatabaseException("Oracle", "To connect please provide a value for protocol.");
            }

            String port = properties.get("port");
            if (port == null || port.length() <= 0) {
                throw new DatabaseException("Oracle", "To connect please provide a value for port.");
            }

            String name = properties.get("servicename");
            String id = properties.get("sid");
            // At least one of service name and SID must be present.
            if ((name == null || name.length() <= 0) && (id == null || id.length() <= 0)) {
                throw new DatabaseException("Oracle", "To connect please provide a value for ServiceName or SID.");
            }

            // Service name wins when both are given; protocol TCP, host db1, port 1521 and service
            // name ORCL give
            // @(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
            String tnsString = "(DESCRIPTION=(ADDRESS=(PROTOCOL={0})(HOST={1})(PORT={2}))(CONNECT_DATA=({3})))";
            String tempString = "";
            if (name != null && name.length() > 0) {
                tempString = (new StringBuilder()).append("SERVICE_NAME=").append(name).toString();
            } else {
                tempString = (new StringBuilder()).append("SID=").append(id).toString();
            }

            tnsString = StringUtils2.format(tnsString, new String[] {protocol, host, port, tempString});
            connectionString.append("@");
            connectionString.append(tnsString);
        }
        String ip = properties.get("integratedsecurity");
        if (ip != null && ip.length() >= 0 && StringUtils2.toBoolean(ip, false)) {
        }
        return connectionString.toString();
    }

    @Override
    protected ColumnInfo2 readColumnInfo(RowReader reader, List<String> catalogNames, String catalogName, String schemaName, String tableName) throws Exception {
        // Catalog, schema and table fall back to the names the caller passed when the row lacks
        // them.
        String catalog = reader.getString("TABLE_CAT", catalogName);
        String schema = reader.getString("TABLE_SCHEM", schemaName);
        String table = reader.getString("TABLE_NAME", tableName);
        String column = reader.getString("COLUMN_NAME");
        // A missing DATA_TYPE reads as -99 and a missing COLUMN_SIZE as 2000; mapSqlType then
        // reports DATE columns as TIMESTAMP.
        int type = reader.getInt("DATA_TYPE", -99);
        int dataType = mapSqlType(type);
        int size = reader.getInt("COLUMN_SIZE", 2000);
        // 2005 is java.sql.Types.CLOB, whose size is reported as Integer.MAX_VALUE, the same size
        // the CLOB entry in createTypeInfos carries.
        if (type == 2005) {
            size = 0x7fffffff;
        }

        String literalPrefix = getBooleanLiteral(type, "");
        // The property list is laid out as key, value pairs, as in getSynonyms2: the system type
        // name under SystemDataType, and the result of getBooleanLiteral under isSearchable.
        List props = new ArrayList();
        props.add("SystemDataType");
        props.add(getTypeName(dataType));
        props.add("isSearchable");
        props.add(literalPrefix);
        boolean generated = StringUtils2.toBoolean(reader.getString("IS_GENERATEDCOLUMN"), false);
        // identityColumn was set by the getColumns2 call that is reading these rows; the
        // comparison ignores case.
        Boolean isIdentity = StringUtils2.equalsIgnoreCase(column, identityColumn);
        // Nullability comes from IS_NULLABLE, falling back to NULLABLE == 1
        // (DatabaseMetaData.columnNullable); the key flag is whether the column name appears in
        // the passed name list.
        return new ColumnInfo2(reader.getInt("ORDINAL_POSITION"), catalog, schema, table, column, dataType, 0, size, TypeHelper.getDefaultPrecision(dataType, size), reader.getInt("DECIMAL_DIGITS"), generated, true, false, StringUtils2.toBoolean(reader.getString("IS_NULLABLE"), reader.getInt("NULLABLE") == 1), reader.getBoolean("ISREADONLY"), catalogNames.contains(column), isIdentity.booleanValue(), reader.getString("REMARKS"), null, props);
    }

    /**
     * Returns the column name of the first row ordered by table name and position, so the
     * lowest-position key column, or null when no primary key matches. Only the table name is
     * bound, so the match runs across all owners visible in all_constraints.
     */
    private String getPrimaryKeyColumn(String tableName) throws Exception {
        String sql = "SELECT cols.column_name, cols.position\nFROM all_constraints cons, all_cons_columns cols\nWHERE cols.table_name = :1\nAND cons.constraint_type = 'P'\nAND cons.constraint_name = cols.constraint_name\nAND cons.owner = cols.owner\nORDER BY cols.table_name, cols.position";
        ParamList params = new ParamList();
        params.add(new ColumnValue("1", tableName));
        RowReader reader = null;
        try {
            reader = executeSimpleQuery(sql, params);
            if (!reader.next()) {
                return null;
            }

            return reader.getString("column_name");

        } catch (Exception ex) {
            // Errors are rethrown as a DatabaseException tagged GetIdentityColumn with the
            // original as cause; the reader is closed in finally on every path.
            throw new DatabaseException("GetIdentityColumn", ErrorCodeException.messageOf(ex), ex);
        } finally {
            if (reader != null)
                reader.close();
        }

    }

    @Override
    protected int mapSqlType(int type) {
        // 91 is java.sql.Types.DATE and 93 is TIMESTAMP; Oracle DATE values carry a time of day,
        // and this mapping keeps it. Every other code goes to the superclass.
        if (type == 91) {
            return 93;
        } else {
            return super.mapSqlType(type);
        }
    }

    @Override
    protected int normalizeType(int dataType) {
        // BOOLEAN is normalized to INTEGER; convertValue correspondingly sends Boolean parameters
        // as 1 or 0.
        switch (dataType) {
        case Types.BOOLEAN:
            return Types.INTEGER;

        default:
            return dataType;
        }
    }

    @Override
    public Object convertValue(Object param, int sqlType, int columnIndex) throws Exception {
        // DateTimeValue parameters go through toTimestamp with the storeGmtDateTime setting before
        // sqlType is looked at at all.
        if (param instanceof DateTimeValue) {
            return toTimestamp((DateTimeValue) param, storeGmtDateTime);
        }
        // For TIMESTAMP a String is parsed with DateTimeValue.parse; for BOOLEAN a Boolean becomes
        // 1 or 0, so true is stored as 1. Other values of those types fall through to the
        // superclass.
        if (sqlType == Types.TIMESTAMP) {
            if (param instanceof String) {
                return DateTimeValue.parse((String) param).getJavaDate();
            }
        } else if (sqlType == Types.BOOLEAN) {
            if (param instanceof Boolean) {
                return ((Boolean) param).booleanValue() ? 1 : 0;
            }
        } else if (sqlType == 66647 && param != null) {
            return param.toString();
        }
        return super.convertValue(param, sqlType, columnIndex);
    }

    @Override
    protected Object getResultValue(ResultSet resultSet, int columnIndex, int sqlType) throws Exception {
        // TIMESTAMP columns are read with getTimestampValue using the storeGmtDateTime setting;
        // other types come from the superclass, and its exceptions pass through unchanged.
        if (sqlType == Types.TIMESTAMP) {
            return (getTimestampValue(resultSet, columnIndex, storeGmtDateTime));
        }
        try {
            return super.getResultValue(resultSet, columnIndex, sqlType);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public SqlSyntax createIdentifierCase() throws Exception {
        SqlSyntax info = super.createIdentifierCase();
        // Both flags come from connection settings: lower case defaults to false and upper case to
        // true, so a connection that sets neither upper-cases names in every metadata lookup.
        info.setStoresLowerCaseIdentifiers(StringUtils2.toBoolean(getConnectionSetting("storeslowercaseidentifiers"), false));
        info.setStoresUpperCaseIdentifiers(StringUtils2.toBoolean(getConnectionSetting("storesuppercaseidentifiers"), true));
        return info;
    }

    @Override
    protected ExpressionEvaluator createTransferHandler() {
        // The transfer handler is the inner OracleColumnMatcher, tied to this instance and the
        // connection's logger.
        return (new OracleColumnMatcher(this, dataConnection.getLogger()));
    }

    @Override
    protected String buildUnsupportedSql(String column, String catalog, String schema, String tableName) throws Exception {
        // The whole rendered table name is upper-cased when the identifier case stores upper case,
        // and the column name likewise.
        TableReference table = new TableReference(catalog, schema, tableName);
        tableName = getTableNameSql(table);
        tableName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(tableName) : tableName;
        column = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(column) : column;
        // The column is wrapped in double quotes, so it must match the stored case exactly; column
        // id gives SELECT MAX("ID") AS "ID" FROM the upper-cased table name.
        String query = "SELECT MAX(\"{0}\") AS \"{1}\" FROM {2}";
        query = StringUtils2.format(query, new String[] {column, column, tableName});
        return query;
    }

    @Override
    protected Vector createTypeInfos() {
        // Builds the list of Oracle types used when mapping generic types. In each DriverTypeInfo,
        // precision holds a java.sql.Types code, scale a size, name and typeName the Oracle type
        // and its DDL text, and schema the generic type name; catalog is "length" only for
        // VARCHAR2.
        Vector types = new Vector();
        DriverTypeInfo dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "VARCHAR2";
        dataTypeInfo.precision = Types.VARCHAR;
        // 4000 is the VARCHAR2 size limit used here, the same threshold createUpdateMapping uses
        // to class a VARCHAR target as large.
        dataTypeInfo.scale = 4000;
        dataTypeInfo.typeName = "VARCHAR2({0})";
        dataTypeInfo.catalog = "length";
        dataTypeInfo.schema = "VARCHAR";
        dataTypeInfo.nullable = false;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "CLOB";
        dataTypeInfo.precision = Types.VARCHAR;
        // CLOB shares Types.VARCHAR with VARCHAR2 but has size Integer.MAX_VALUE, the size
        // readColumnInfo reports for CLOB columns.
        dataTypeInfo.scale = 0x7fffffff;
        dataTypeInfo.typeName = "CLOB";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "VARCHAR";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "NUMBER";
        // BOOLEAN is kept as NUMBER, matching normalizeType and the 1 or 0 values convertValue
        // sends; every integer and decimal type below also maps to NUMBER with 38.
        dataTypeInfo.precision = Types.BOOLEAN;
        dataTypeInfo.scale = 38;
        dataTypeInfo.typeName = "NUMBER";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "BIT";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "BLOB";
        dataTypeInfo.precision = Types.BINARY;
        dataTypeInfo.scale = 0x7fffffff;
        dataTypeInfo.typeName = "BLOB";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "BINARY";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "NUMBER";
        dataTypeInfo.precision = Types.BIGINT;
        dataTypeInfo.scale = 38;
        dataTypeInfo.typeName = "NUMBER";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "BIGINT";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "NUMBER";
        dataTypeInfo.precision = Types.INTEGER;
        dataTypeInfo.scale = 38;
        dataTypeInfo.typeName = "NUMBER";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "INTEGER";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "NUMBER";
        dataTypeInfo.precision = Types.SMALLINT;
        dataTypeInfo.scale = 38;
        dataTypeInfo.typeName = "NUMBER";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "SMALLINT";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "NUMBER";
        dataTypeInfo.precision = Types.FLOAT;
        dataTypeInfo.scale = 38;
        dataTypeInfo.typeName = "NUMBER";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "FLOAT";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "NUMBER";
        dataTypeInfo.precision = Types.DOUBLE;
        dataTypeInfo.scale = 38;
        dataTypeInfo.typeName = "NUMBER";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "DOUBLE";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "NUMBER";
        dataTypeInfo.precision = Types.DECIMAL;
        dataTypeInfo.scale = 38;
        dataTypeInfo.typeName = "NUMBER";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "DECIMAL";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "DATE";
        dataTypeInfo.precision = Types.DATE;
        dataTypeInfo.scale = 7;
        dataTypeInfo.typeName = "DATE";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "DATE";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "TIMESTAMP";
        // 92 is java.sql.Types.TIME; TIME and TIMESTAMP both map to Oracle TIMESTAMP.
        dataTypeInfo.precision = 92;
        dataTypeInfo.scale = 11;
        dataTypeInfo.typeName = "TIMESTAMP";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "TIME";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "TIMESTAMP";
        dataTypeInfo.precision = Types.TIMESTAMP;
        dataTypeInfo.scale = 11;
        dataTypeInfo.typeName = "TIMESTAMP";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "TIMESTAMP";
        dataTypeInfo.nullable = true;
        dataTypeInfo.searchable = true;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        dataTypeInfo = new DriverTypeInfo();
        dataTypeInfo.name = "VARCHAR2(36)";
        // 66647 is the code convertValue turns into text; this entry stores it as VARCHAR2 with
        // size 36 and is the only one marked neither nullable nor searchable besides the VARCHAR2
        // entry's non-nullable flag.
        dataTypeInfo.precision = 66647;
        dataTypeInfo.scale = 36;
        dataTypeInfo.typeName = "VARCHAR2({0})";
        dataTypeInfo.catalog = null;
        dataTypeInfo.schema = "UUID";
        dataTypeInfo.nullable = false;
        dataTypeInfo.searchable = false;
        dataTypeInfo.comment = null;
        dataTypeInfo.remarks = null;
        types.add(dataTypeInfo);
        return types;
    }

    // On servers up to version 11, long character and binary columns are placed after the others.
    @Override
    public Integer[] createUpdateMapping(ColumnInfo2 targets[], ColumnInfo2 sources[], TableTransferSettings settings) throws Exception {
        // Applies to servers of major version 11 or lower; newer servers use the superclass
        // mapping.
        if (getServerVersion().majorVersion <= 11) {
            // mapping has one slot per source column and holds source indexes in write order;
            // slots left over at the end are -1.
            Integer mapping[] = new Integer[sources.length];
            Vector large = new Vector();
            Vector small = new Vector();
            boolean replace = settings.hasModeFlag(4);
            for (int i = 0; i < sources.length; i++) {
                ColumnInfo2 column = sources[i];
                // Source columns with no target of the same name, compared with or without case as
                // settings.caseSensitive says, get no slot.
                int pos = TableBuilder.findColumnIndex(targets, column.getName(), (settings.caseSensitive));
                if (pos != -1) {
                    ColumnInfo2 dest = targets[pos];
                    boolean include = true;
                    // In mode 4 the column named by keyColumnName is left out.
                    if (replace && settings.keyColumnName != null && StringUtils2.equalsIgnoreCase(settings.keyColumnName, column.getName())) {
                        include = false;
                    }
                    if (include) {
                        // A source counts as large when its target is VARCHAR over 4000 or any
                        // BINARY type; all other matched sources go first.
                        if ((dest.getDataType() == Types.VARCHAR && dest.getSize() > 4000) || (dest.getDataType() == Types.BINARY)) {
                            large.add(Integer.valueOf(i));
                        } else {
                            small.add(Integer.valueOf(i));
                        }
                    }
                }
            }

            int entry = 0;
            for (int i = 0; i < small.size(); i++) {
                mapping[entry] = (Integer) small.get(i);
                entry++;
            }

            // Mode 4 also leaves out every large column. Sources A, B and C, all matched with B's
            // target a VARCHAR of size 5000, give {0, 2, 1} normally and {0, 2, -1} in mode 4.
            if (!(settings.hasModeFlag(4))) {
                for (int i = 0; i < large.size(); i++) {
                    mapping[entry] = (Integer) large.get(i);
                    entry++;
                }
            }

            for (int i = entry; i < mapping.length; i++) {
                mapping[i] = Integer.valueOf(-1);
            }

            return mapping;
        } else {
            return super.createUpdateMapping(targets, sources, settings);
        }
    }

    @Override
    protected Hashtable createConnectionProperties(String connectionString) throws Exception {
        stripPrefix(connectionString, URL_PREFIXES);
        Hashtable properties = new Hashtable();
        // 64 is the character '@'; with no '@', or '@' as the last character, nothing is parsed
        // and the table comes back empty.
        int atPos = connectionString.indexOf(64);
        if (atPos != -1 && atPos + 1 < connectionString.length()) {
            String remain = connectionString.substring(atPos + 1);
            // The part after '@' is split on ':'; "...@db1:1521/ORCL" gives server db1, port 1521
            // and sid ORCL, and "...@db1:1521:ORCL" gives the same through the third part.
            String partsArr[] = StringUtils2.split(remain, true, ":");
            if (partsArr.length >= 1) {
                properties.put("server", partsArr[0]);
            }
            if (partsArr.length >= 2) {
                // A slash in the second part splits it into port and SID; a slash with nothing
                // after it sets an empty SID.
                int slashPos = partsArr[1].indexOf("/");
                if (slashPos == -1) {
                    properties.put("port", partsArr[1]);
                } else {
                    String port = partsArr[1].substring(0, slashPos);
                    String sid = "";
                    if (slashPos + 1 < partsArr[1].length()) {
                        sid = partsArr[1].substring(slashPos + 1);
                    }

                    properties.put("port", port);
                    properties.put("sid", sid);
                }
            }
            // A SID taken from the slash form is kept; the third part is used only when no SID was
            // set.
            if (partsArr.length >= 3) {
                if (!properties.containsKey("sid")) {
                    properties.put("sid", partsArr[2]);
                }
            }
        }

        return properties;
    }

    @Override
    protected PrimaryKeyInfo readPrimaryKey(RowReader reader, String catalog, String schema) throws Exception {
        // Reads the aliased columns of getIndexes3's query; the catalog is the fixed name from
        // getCatalogName.
        return (new PrimaryKeyInfo(reader.getShort("KEY_SEQ"), reader.getString("PK_NAME"), getCatalogName(reader), reader.getString("TABLE_SCHEM"), reader.getString("TABLE_NAME"), reader.getString("COLUMN_NAME"), null));
    }

    @Override
    protected ForeignKeyInfo readForeignKey(RowReader reader, String catalog, String schema) throws Exception {
        // Reads the aliased columns of getForeignKeys2's query; DEFERRABILITY comes from its
        // decode, and both catalog fields are the fixed name.
        return (new ForeignKeyInfo(reader.getShort("KEY_SEQ"), getCatalogName(reader), reader.getString("PKTABLE_SCHEM"), reader.getString("PKTABLE_NAME"), reader.getString("PKCOLUMN_NAME"), getCatalogName(reader), reader.getString("FKTABLE_SCHEM"), reader.getString("FKTABLE_NAME"), reader.getString("FKCOLUMN_NAME"), reader.getString("PK_NAME"), reader.getString("FK_NAME"), reader.getInt("DEFERRABILITY"), null));
    }

    // Empties and drops the table, ignoring ORA-00942 when it does not exist.
    private void dropTableIfExists(TableReference tableInfo) throws Exception {
        // The rendered table name goes into both EXECUTE IMMEDIATE strings. Only SQLCODE -942 is
        // ignored; the DELETE runs first, so any other DELETE error re-raises and the DROP never
        // runs.
        String sql = StringUtils2.format("BEGIN\n  EXECUTE IMMEDIATE 'DELETE FROM {0}';  EXECUTE IMMEDIATE 'DROP TABLE {0}';\n  EXCEPTION\n  WHEN OTHERS THEN\n  IF SQLCODE != -942 THEN\n    RAISE;\n  END IF;\nEND;", new String[] {getTableNameSql(tableInfo)});
        executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), new ParamList(), 0);
    }

    /**
     * Builds a MERGE with the target as A and the source as B: columns whose positions are in
     * pkIds form the ON condition, the others the UPDATE SET list, and every column the INSERT
     * list.
     */
    private String buildMergeSql(String destName, String sourceName, List<String> columns, int pkIds[]) throws Exception {
        StringBuilder sql = new StringBuilder();
        StringBuilder updates = new StringBuilder();
        StringBuilder inserts = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Columns ID and NAME with pkIds {0} give ON (A.ID=B.ID) WHEN MATCHED THEN UPDATE SET
        // A.NAME=B.NAME WHEN NOT MATCHED THEN INSERT (ID,NAME) VALUES (B.ID,B.NAME), names shown
        // without quoteIdentifier's quoting.
        for (int i = 0; i < columns.size(); i++) {
            String column = columns.get(i);
            if (inserts.length() > 0) {
                inserts.append(",");
            }

            inserts.append(quoteIdentifier(column));
            boolean isPrimaryKey = false;
            // Linear search of pkIds for this column position; the break stops at the first match,
            // so a position listed twice adds one ON term.
            for (int j = 0; j < pkIds.length; j++) {
                if (pkIds[j] != i) {
                    continue;
                }

                isPrimaryKey = true;
                if (sql.length() > 0) {
                    sql.append(" AND ");
                }

                sql.append("A").append(".").append(quoteIdentifier(column)).append("=").append("B").append(".").append(quoteIdentifier(column));
                break;
            }

            if (!isPrimaryKey) {
                if (updates.length() > 0) {
                    updates.append(",");
                }

                updates.append("A").append(".").append(quoteIdentifier(column)).append("=").append("B").append(".").append(quoteIdentifier(column));
            }

            if (values.length() > 0) {
                values.append(",");
            }

            values.append("B").append(".").append(quoteIdentifier(column));
        }

        // When every column is a key there is nothing to set, so WHEN MATCHED is omitted and
        // matched rows stay as they are. The APPEND hint asks Oracle for direct-path inserts.
        StringBuilder mergeSql = (new StringBuilder()).append("MERGE /*+ APPEND */ INTO ").append(destName).append(" ").append("A").append(" USING ").append(sourceName).append(" ").append("B").append(" ON (").append(sql.toString()).append(")").append(updates.length() > 0 ? (new StringBuilder()).append(" WHEN MATCHED THEN UPDATE SET ").append(updates.toString()).toString() : "").append(" WHEN NOT MATCHED THEN INSERT (").append(inserts.toString()).append(") VALUES (").append(values.toString()).append(")");
        return mergeSql.toString();
    }

    // Applies offset and limit by wrapping the query in a ROWNUM filter.
    private String buildLimitedSql(ParsedStatement statement, SqlSyntax info, DialectType dialect) throws Exception {
        // asSelect gives null for anything other than a query, which is then rendered without
        // paging.
        Query query = statement.asSelect();
        QueryBuilder builder = QueryBuilder.createFor(dialect);
        builder.setIdentifierCase(info);
        if (query != null) {
            // The query is numbered with ROWNUM in an inner select and filtered outside, because
            // Oracle assigns ROWNUM as rows are returned and a plain ROWNUM > n filter returns
            // nothing.
            String sql = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) WHERE \"ROW_NUMBER\" {1}";
            // Offset 20 with limit 10 gives "ROW_NUMBER" > 20 and "ROW_NUMBER" <= 30; offset alone
            // gives > offset and limit alone gives <= limit.
            if (query.getLimitCount() > 0 && query.getOffsetCount() > 0) {
                String condition = (new StringBuilder()).append("> ").append(query.getOffsetCount()).append(" and \"ROW_NUMBER\" <= ").append(query.getLimitCount() + query.getOffsetCount()).toString();
                sql = StringUtils2.format(sql, new String[] {builder.toSql(statement.getNode()), condition});
                return sql;
            }
            if (query.getLimitCount() > 0 || query.getOffsetCount() > 0) {
                if (query.getOffsetCount() > 0) {
                    String condition = (new StringBuilder()).append("> ").append(query.getOffsetCount()).toString();
                    sql = StringUtils2.format(sql, new String[] {builder.toSql(statement.getNode()), condition});
                } else if (query.getLimitCount() > 0) {
                    String condition = (new StringBuilder()).append("<= ").append(query.getLimitCount()).toString();
                    sql = StringUtils2.format(sql, new String[] {builder.toSql(statement.getNode()), condition});
                }

                return sql;
            }
        }
        // Reached when there is no query, or when neither limit nor offset is above 0.
        return builder.toSql(statement.getNode());
    }

    private TableInfo2[] getSynonyms2(String catalog, String schema, String nameRef) throws Exception {
        ensureConnected();
        // Only schema and name are case-adjusted and used in the query; catalog appears only in
        // the log line.
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        // The name is truncated before being upper-cased, matching getColumns2's handling of the
        // same table name.
        if (!StringUtils2.isNullOrEmpty(nameRef)) {
            String tableName = nameRef;
            tableName = truncateName(tableName, maxNameLength);
            nameRef = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(tableName) : tableName;
        }
        logMessage(StringUtils2.format("Invoking getSynonyms({0}, {1})", new String[] {catalog, schemaName}), 5);
        ParamList params = new ParamList();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ALL_SYNONYMS");
        // Filters on owner and synonym name when both are present, otherwise on whichever is
        // present; with neither, every synonym visible in ALL_SYNONYMS is read.
        if (!StringUtils2.isNullOrEmpty(nameRef) && !StringUtils2.isNullOrEmpty(schemaName)) {
            sql.append(" WHERE OWNER = :OWNER AND SYNONYM_NAME = :SYNONYM_NAME");
            params.add(new ColumnValue("OWNER", schemaName));
            params.add(new ColumnValue("SYNONYM_NAME", nameRef));
        } else if (!StringUtils2.isNullOrEmpty(schemaName)) {
            sql.append(" WHERE OWNER = :OWNER");
            params.add(new ColumnValue("OWNER", schemaName));
        } else if (!StringUtils2.isNullOrEmpty(nameRef)) {
            sql.append(" WHERE SYNONYM_NAME = :SYNONYM_NAME");
            params.add(new ColumnValue("SYNONYM_NAME", nameRef));
        }
        RowReader reader = executeSimpleQuery(sql.toString(), params);
        ArrayList synonyms = new ArrayList();
        while (reader.next()) {
            String synonymName = reader.getString("SYNONYM_NAME");
            String owner = reader.getString("OWNER");
            String name = reader.getString("TABLE_NAME");
            String schemaRef = reader.getString("TABLE_OWNER");
            // Rows with a null TABLE_OWNER are skipped; each other row becomes a TABLE entry named
            // after the synonym, with its target table and owner stored as key, value pairs.
            if (schemaRef != null) {
                List props = new ArrayList(4);
                props.add("SynonymTableName");
                props.add(name);
                props.add("SynonymTableSchema");
                props.add(schemaRef);
                TableInfo2 resultRow = new TableInfo2(getCatalogName(reader), owner, synonymName, "TABLE", null, null, false, props);
                synonyms.add(resultRow);
            }
        }

        return ((TableInfo2[]) synonyms.toArray(new TableInfo2[synonyms.size()]));
    }

    // Reads the columns of the table a synonym points to, reported under the synonym's name.
    private ColumnInfo2[] getSynonymColumns(String catalog, String schema, String tableName) throws Exception {
        ensureConnected();
        // Names are adjusted as in getColumns2, so the lookup matches the name that found no
        // columns there.
        String catalogName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(catalog) : catalog;
        String schemaName = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(schema) : schema;
        String nameRef = tableName;
        nameRef = truncateName(nameRef, maxNameLength);
        nameRef = identifierCase.storesUpperCaseIdentifiers() ? StringUtils2.toUpperCase(nameRef) : nameRef;
        ColumnInfo2 columns[] = null;
        TableInfo2 synonym = null;
        // Only the first synonym returned is used.
        if (!StringUtils2.isNullOrEmpty(nameRef)) {
            TableInfo2 synonyms[] = getSynonyms2(catalogName, schemaName, nameRef);
            if (synonyms != null && synonyms.length > 0) {
                synonym = synonyms[0];
            }
        }
        if (synonym != null) {
            String synonymTableName = synonym.getProperty("SynonymTableName");
            String synonymTableSchema = synonym.getProperty("SynonymTableSchema");
            // This call may itself fall back to synonyms, so a synonym that points at another
            // synonym is followed; it also replaces identityColumn with the target table's key
            // column while the target's rows are read.
            columns = getColumns2(null, synonymTableSchema, synonymTableName);
        }
        ArrayList synonymColumns = new ArrayList();
        if (columns != null && columns.length > 0) {
            for (int i = 0; i < columns.length; i++) {
                ColumnInfo2 column = columns[i];
                // Each copy keeps the target column's details but takes the synonym's schema and
                // name as its table, so callers see columns of the synonym.
                ColumnInfo2 synonymColumn = ColumnInfo2.copy(column, column.getOrdinal(), column.getCatalog(), schemaName, nameRef, column.getAlias(), column.getName(), column.getNativeTypeName(), column.getDataType(), 0, column.getSize(), column.getTypeLabel(), column.getScale(), column.isGenerated(), column.isSearchable(), column.isSigned(), column.isNullable(), column.isReadOnly(), column.isKey(), column.isIdentity(), column.getRemarks(), column.getProperties());
                synonymColumns.add(synonymColumn);
            }

        }
        // An unmatched name, or a target with no columns, gives an empty array, never null.
        return (ColumnInfo2[]) synonymColumns.toArray(new ColumnInfo2[synonymColumns.size()]);
    }

    public static boolean isOracleDriver(String name) {
        // True for a non-empty name that contains "oracle database" or either Oracle driver class
        // name, ignoring case; a driver description beginning "Oracle Database" matches.
        return !StringUtils2.isNullOrEmpty(name) && (StringUtils2.containsIgnoreCase(name, "oracle database") || StringUtils2.containsIgnoreCase(name, "oracle.jdbc.OracleDriver") || StringUtils2.containsIgnoreCase(name, "oracle.jdbc.OracleDriver") || StringUtils2.containsIgnoreCase(name, "oracle.jdbc.driver.OracleDriver") || StringUtils2.equalsIgnoreCase(name, "oracle.jdbc.OracleDriver"));
    }

    // Decodes Oracle's internal NUMBER bytes into {positive sign, scale, digit string}.
    public static Object[] decodeOracleDecimal(byte value[], int offset, int limit) throws Exception {
        int upperBound[] = {255, 101};
        int posMarker = 0;
        int zero = 128;
        int minus = 128;
        int terminate = 102;
        int posBase = 193;
        int negExp = 62;
        int posStart = 1;
        int negStart = 101;
        String infinity = "99999999999999999999999999999999999999";
        int signIdx = 0;
        int exponentIdx = 1;
        int decimalsIdx = 2;
        Object returnObj[] = new Object[3];
        // Rejects a null array, an array shorter than limit, and any limit outside 1 to 21.
        if (value == null || value.length < limit || 0 >= limit || limit >= 22) {
            throw new Exception("Invalid Oracle Decimal internal format was found.");
        }

        // The sign is taken from bit 128 of the first byte; every later step branches on it.
        Object sign = (value[offset] & 255 & minus) > 0;
        // Three inputs of fixed shape return at once with scale 0: a single byte 128 gives "0",
        // and a single byte 0 or the pair 255, 101 give the string of 38 nines.
        if (limit == 1 && (value[offset] & 0xff) == zero) {
            returnObj[signIdx] = sign;
            returnObj[exponentIdx] = 0;
            returnObj[decimalsIdx] = "0";
            return returnObj;
        }

        if (limit == 1 && (value[offset] & 0xff) == posMarker) {
            returnObj[signIdx] = sign;
            returnObj[exponentIdx] = 0;
            returnObj[decimalsIdx] = infinity;
            return returnObj;
        }

        if (limit == 2 && (value[offset] & 0xff) == upperBound[0] && (value[offset + 1] & 0xff) == upperBound[1]) {
            returnObj[signIdx] = sign;
            returnObj[exponentIdx] = 0;
            returnObj[decimalsIdx] = infinity;
            return returnObj;
        }
        // Positive values take the first byte minus 193 as the exponent, others 62 minus the first
        // byte.
        int exponent = ((Boolean) sign).booleanValue() ? (value[offset] & 0xFF) - posBase : negExp - (value[offset] & 0xFF);
        int last = offset + limit;
        // For negative values a trailing byte of 102 is dropped before digits are read.
        if (!((Boolean) sign).booleanValue() && (value[last - 1] & 0xff) == terminate) {
            last--;
        }
        StringBuilder number = new StringBuilder();
        // Each later byte yields two decimal digits: byte minus 1 when positive, 101 minus byte
        // otherwise, zero-padded to two places.
        for (int i = offset + 1; i < last; i++) {
            int symbol = ((Boolean) sign).booleanValue() ? (value[i] & 0xFF) - posStart : negStart - (value[i] & 0xFF);
            String digits = String.format("%02d", new Object[] {Integer.valueOf(symbol)});
            // 48 is the character '0'; only the first pair loses a leading zero, so the digit
            // string has no leading zero.
            if (i == offset + 1 && digits.indexOf(48) == 0) {
                digits = digits.substring(1);
            }

            number.append(digits);
        }

        // fullLength counts the digit bytes read; the scale compares it with exponent + 1 and
        // counts two digits per byte. Bytes {193, 2, 51} give exponent 0, digits "150" and scale
        // -2, so {true, -2, "150"}; bytes {195, 2} give exponent 2, digits "1" and scale (3 - 1) *
        // 2 = 4, so {true, 4, "1"}.
        int fullLength = (last - offset) - 1;
        int decimals = 0;
        // A negative exponent always gives a negative scale; bytes {192, 51} give exponent -1,
        // digits "50" and scale -((1 + 0) * 2) = -2.
        if (exponent < 0) {
            decimals = -((fullLength + -(exponent + 1)) * 2);
        } else if (fullLength - (exponent + 1) > 0) {
            decimals = -((fullLength - (exponent + 1)) * 2);
        } else if (fullLength - (exponent + 1) < 0) {
            decimals = -(fullLength - (exponent + 1)) * 2;
        } else {
            decimals = 0;
        }
        returnObj[signIdx] = sign;
        returnObj[exponentIdx] = decimals;
        returnObj[decimalsIdx] = number.toString();
        return returnObj;
    }

    /**
     * Inner column matcher used for transfers, created by createTransferHandler; it passes 1 as
     * the superclass's third constructor argument and changes only the size comparison.
     */
    class OracleColumnMatcher extends TableSyncTask {

        public OracleColumnMatcher(RealDbDataAccess dataAccess, Logger3 logger) {
            super(dataAccess, logger, 1);
        }

        /**
         * A VARCHAR source longer than 255 compares as 0 whatever the target's size; every other
         * pair uses the superclass rule.
         */
        @Override
        protected int compareSizes(ColumnInfo2 target, ColumnInfo2 source, int direction) {
            if (source.getDataType() == Types.VARCHAR && source.getSize() > 255) {
                return 0;
            } else {
                return super.compareSizes(target, source, direction);
            }
        }
    }
}
