/*
 * Supplies table, column, procedure and key metadata for a SQL Anywhere connection, combining JDBC
 * DatabaseMetaData calls with queries on the sys catalog tables. Most lookups ignore the catalog,
 * forcing it to null or reporting it as NULL. Primary and foreign keys come from joins run through
 * executeSimpleQuery with bound parameters. Type handling maps driver types, turns Booleans into 1
 * or 0, and lists type names with their patterns, picking date types by server major version.
 */
package WelveVex;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SqlAnywhereMetaData extends TempTableMetaData {
    /**
     * Matched by stripParentheses to recognise SQL Anywhere connection strings.
     */
    public static final String DRIVER_CLASS_NAME = "sap.jdbc4.sqlanywhere.IDriver";
    public static final String CONNECTION_CLASS_NAME = "sap.jdbc4.sqlanywhere.IConnection";
    /**
     * One shared dialect instance, returned by createDriver for every connection.
     */
    public static final DatabaseDialect DEFAULT_TYPE_MAPPING = new SqlAnywhereDialect();

    public SqlAnywhereMetaData(ConfigSource configSource) {
        super(configSource);
    }

    @Override
    public SchemaDescriptor[] getTables2(String cat_name) throws Exception {
        // The catalog argument is discarded. Schemas are listed from sys.sysuser, one per user
        // row, each with a NULL catalog.
        cat_name = null;
        ensureConnected();

        String query = "SELECT user_name as TABLE_SCHEM, NULL as TABLE_CAT FROM sys.sysuser";
        return this.readSchemas(this.executeSimpleQuery(query, null), cat_name);
    }

    @Override
    public ColumnInfo2[] getColumns2(String cat_name, String sch_name, String tbl_name) throws Exception {
        cat_name = null;
        // Schema and table names go through toIdentifierCase before both the key lookup and the
        // column lookup, so the two lookups use the same spelling.
        sch_name = toIdentifierCase(sch_name);
        tbl_name = toIdentifierCase(tbl_name);
        ensureConnected();
        logMessage(StringUtils2.format("Invoking getColumns({0}, {1}, {2})", new String[]{cat_name, sch_name, tbl_name}), 5);

        // Primary key column names are gathered first and passed to readColumns; a null result
        // from getIndexes3 leaves the list empty.
        PrimaryKeyInfo[] keyInfos = getIndexes3(cat_name, sch_name, tbl_name);
        List<String> pks = new ArrayList<String>();
        if (keyInfos != null) {
            for (PrimaryKeyInfo keyInfo : keyInfos) {
                pks.add(keyInfo.getColumnName());
            }
        }

        DatabaseMetaData meta = this.connection.getMetaData();
        return readColumns(new RowReader(meta.getColumns(cat_name, sch_name, tbl_name, null)), pks, cat_name, sch_name, tbl_name);
    }

    @Override
    public TableInfo2[] getProcedures2(String cat_name, String sch_name, String proc_name, String[] types) throws Exception {
        // Always drops the catalog before delegating to the base class.
        return super.getProcedures2(null, sch_name, proc_name, types);
    }

    @Override
    public LookupSpec[] fetchProcedures(String cat_name, String sch_name, String proc_name) throws Exception {
        cat_name = null;
        ensureConnected();
        logMessage(StringUtils2.format("Invoking getProcedures({0}, {1}, {2})", new String[]{cat_name, sch_name, proc_name}), 5);

        DatabaseMetaData meta = connection.getMetaData();
        // The procedure pattern passed to JDBC is null, so every procedure of the schema is read
        // and proc_name is only handed on to readProcedures.
        return readProcedures(new RowReader(meta.getProcedures(cat_name, sch_name, null)), cat_name, sch_name, proc_name);
    }

    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String cat_name, String sch_name, String proc_name) throws Exception {
        cat_name = null;
        ensureConnected();
        logMessage(StringUtils2.format("Invoking getProcedureParameters({0}, {1}, {2})", new String[]{cat_name, sch_name, proc_name}), 5);

        DatabaseMetaData meta = connection.getMetaData();
        // Here proc_name is the JDBC procedure pattern, and the null column pattern asks for every
        // parameter.
        ResultSet rs = meta.getProcedureColumns(cat_name, sch_name, proc_name, null);
        return readProcedureParams(new RowReader(rs), cat_name, sch_name, proc_name);
    }

    @Override
    public PrimaryKeyInfo[] getIndexes3(String cat_name, String sch_name, String tbl_name) throws Exception {
        ensureConnected();
        logMessage(StringUtils2.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[]{cat_name, sch_name, tbl_name}), 5);

        return queryPrimaryKeys(cat_name, sch_name, tbl_name);
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys2(String cat_name, String sch_name, String tbl_name, int direction) throws Exception {
        ensureConnected();
        logMessage(StringUtils2.format("Invoking getForeignKeys({0}, {1}, {2}, {3})", new String[]{cat_name, sch_name, tbl_name, direction + ""}), 5);
        // direction is passed as usage: 1 filters by the table holding the foreign key, and any
        // other value filters by the referenced table.
        return queryForeignKeys(cat_name, sch_name, tbl_name, direction);
    }

    @Override
    protected TableInfo2[] readTablesOfType(String cat_name, String sch_name, boolean bIsTable) throws Exception {
        // bIsTable picks a single JDBC table type, TABLE or VIEW, and the null name pattern
        // returns every table of that type in the schema.
        String tableType = bIsTable ? "TABLE" : "VIEW";

        DatabaseMetaData meta = connection.getMetaData();
        ResultSet rs = meta.getTables(cat_name, sch_name, null, new String[]{tableType});
        return readTables(new RowReader(rs), cat_name, sch_name, bIsTable);
    }

    @Override
    protected QualifierStrippingDataAccess createQueryBuilder() {
        return new QualifierStrippingDataAccess(this, false, true);
    }

    @Override
    protected DatabaseDialect createDriver(String connectionString, String odbc, HashMap<String, String> connectionPropertyMap) throws Exception {
        // The connection arguments are ignored; every call returns the shared
        // DEFAULT_TYPE_MAPPING.
        return DEFAULT_TYPE_MAPPING;
    }

    @Override
    protected int mapSqlType(int sqlType) {
        // All three binary types collapse to BINARY, BIT reads as BOOLEAN and REAL as FLOAT; other
        // codes use the base mapping.
        switch (sqlType) {
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BINARY:
                return Types.BINARY;

            case Types.BLOB:
                return Types.BLOB;

            case Types.BIT:
                return Types.BOOLEAN;

            case Types.REAL:
                return Types.FLOAT;

            default:
                return super.mapSqlType(sqlType);
        }
    }

    @Override
    protected int normalizeType(int sqlType) {
        // BOOLEAN is normalized to INTEGER, in line with convertValue, which sends Booleans as 1
        // or 0.
        switch (sqlType) {
            case Types.BOOLEAN:
                return Types.INTEGER;

            default:
                return sqlType;
        }
    }

    @Override
    public Object convertValue(Object paramValue, int columnType, int paramType) throws Exception {
        // true becomes Integer 1 and false becomes 0. Any other value goes to the base conversion,
        // including null, since instanceof fails on null.
        if (paramValue instanceof Boolean) {
            boolean bVal = (Boolean) paramValue;
            return bVal ? 1 : 0;
        } else { // !(paramValue instanceof Boolean)
            return super.convertValue(paramValue, columnType, paramType);
        }
    }

    @Override
    protected Vector createTypeInfos() {
        Vector vec = new Vector();
        // A failed version lookup is logged at level 2 and leaves 0, which selects the datetime
        // entries below.
        int nVersion = 0;
        try {
            nVersion = getServerVersion().majorVersion;
        } catch (Exception ex) {
            logMessageWithParams(2, "[Sql Server] Retrieveing server version is failed. Error:{0}",
                    new String[]{StringUtils2.getMessage(ex)});
        }

        // Each entry keeps the java.sql.Types code in precision, a size bound in scale, a name
        // pattern in typeName whose placeholders are named in catalog, and the upper-case type
        // name in schema. Entries are appended in this order.
        TypeInfo ti = new TypeInfo();
        ti.name = "nvarchar";
        ti.precision = Types.VARCHAR;
        ti.scale = 4000;
        ti.typeName = "nvarchar({0})";
        ti.catalog = "length";
        ti.schema = "VARCHAR";
        ti.nullable = false;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        vec.add(ti);

        // ntext has no placeholder, so catalog is null, and its scale is Integer.MAX_VALUE rather
        // than a fixed length.
        ti = new TypeInfo();
        ti.name = "ntext";
        ti.precision = Types.VARCHAR;
        ti.scale = Integer.MAX_VALUE;
        ti.typeName = "ntext";
        ti.catalog = null;
        ti.schema = "VARCHAR";
        ti.nullable = true;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        vec.add(ti);

        ti = new TypeInfo();
        ti.name = "bit";
        ti.precision = Types.BOOLEAN;
        ti.scale = 1;
        ti.typeName = "bit";
        ti.catalog = null;
        ti.schema = "BIT";
        ti.nullable = true;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        ti.enumValues = new String[]{"bit"};
        vec.add(ti);

        // varbinary has a {0} length placeholder bounded by 1000 in scale, as nvarchar's is
        // bounded by 4000.
        ti = new TypeInfo();
        ti.name = "varbinary";
        ti.precision = Types.BINARY;
        ti.scale = 1000;
        ti.typeName = "varbinary({0})";
        ti.catalog = "length";
        ti.schema = "BINARY";
        ti.nullable = false;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        ti.enumValues = new String[]{"image", "varbinary", "binary"};
        vec.add(ti);

        ti = new TypeInfo();
        ti.name = "bigint";
        ti.precision = Types.BIGINT;
        ti.scale = 19;
        ti.typeName = "bigint";
        ti.catalog = null;
        ti.schema = "BIGINT";
        ti.nullable = true;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        ti.enumValues = new String[]{"bigint"};
        vec.add(ti);

        ti = new TypeInfo();
        ti.name = "int";
        ti.precision = Types.INTEGER;
        ti.scale = 10;
        ti.typeName = "int";
        ti.catalog = null;
        ti.schema = "INTEGER";
        ti.nullable = true;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        ti.enumValues = new String[]{"int"};
        vec.add(ti);

        ti = new TypeInfo();
        ti.name = "smallint";
        ti.precision = Types.SMALLINT;
        ti.scale = 5;
        ti.typeName = "smallint";
        ti.catalog = null;
        ti.schema = "SMALLINT";
        ti.nullable = true;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        ti.enumValues = new String[]{"smallint"};
        vec.add(ti);

        // Two entries share the name float. They differ in Types code, FLOAT against DOUBLE, and
        // in scale, 24 against 53, and both fill {0} from precision.
        ti = new TypeInfo();
        ti.name = "float";
        ti.precision = Types.FLOAT;
        ti.scale = 24;
        ti.typeName = "float({0})";
        ti.catalog = "precision";
        ti.schema = "FLOAT";
        ti.nullable = true;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        ti.enumValues = new String[]{"float"};
        vec.add(ti);

        ti = new TypeInfo();
        ti.name = "float";
        ti.precision = Types.DOUBLE;
        ti.scale = 53;
        ti.typeName = "float({0})";
        ti.catalog = "precision";
        ti.schema = "DOUBLE";
        ti.nullable = true;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        ti.enumValues = new String[]{"double"};
        vec.add(ti);

        ti = new TypeInfo();
        // decimal is the only entry with two placeholders, named in catalog as precision then
        // scale. It is also the only one with searchable false and the only one setting comment
        // and remarks, to "38" and "0".
        ti.name = "decimal";
        ti.precision = Types.DECIMAL;
        ti.scale = 38;
        ti.typeName = "decimal({0},{1})";
        ti.catalog = "precision, scale";
        ti.schema = "DECIMAL";
        ti.nullable = true;
        ti.searchable = false;
        ti.comment = "38";
        ti.remarks = "0";
        ti.enumValues = new String[]{"decimal", "money", "numeric"};
        vec.add(ti);

        // Major versions above 8 get separate date and time types. Version 8 and below, or an
        // unknown version left at 0, map both DATE and TIME to datetime. Both branches add two
        // entries, so the list always holds 13.
        if (nVersion > 8) {
            ti = new TypeInfo();
            ti.name = "date";
            ti.precision = Types.DATE;
            ti.scale = 3;
            ti.typeName = "date";
            ti.catalog = null;
            ti.schema = "DATE";
            ti.nullable = true;
            ti.searchable = true;
            ti.comment = null;
            ti.remarks = null;
            ti.enumValues = new String[]{"date"};
            vec.add(ti);

            ti = new TypeInfo();
            ti.name = "time";
            ti.precision = Types.TIME;
            ti.scale = 5;
            ti.typeName = "time";
            ti.catalog = null;
            ti.schema = "TIME";
            ti.nullable = true;
            ti.searchable = true;
            ti.comment = null;
            ti.remarks = null;
            ti.enumValues = new String[]{"time"};
            vec.add(ti);
        } else {
            ti = new TypeInfo();
            ti.name = "datetime";
            ti.precision = Types.DATE;
            ti.scale = 3;
            ti.typeName = "datetime";
            ti.catalog = null;
            ti.schema = "DATE";
            ti.nullable = true;
            ti.searchable = true;
            ti.comment = null;
            ti.remarks = null;
            ti.enumValues = new String[]{"date"};
            vec.add(ti);

            ti = new TypeInfo();
            ti.name = "datetime";
            ti.precision = Types.TIME;
            ti.scale = 5;
            ti.typeName = "datetime";
            ti.catalog = null;
            ti.schema = "TIME";
            ti.nullable = true;
            ti.searchable = true;
            ti.comment = null;
            ti.remarks = null;
            ti.enumValues = new String[]{"time"};
            vec.add(ti);
        }

        // TIMESTAMP maps to datetime on every version.
        ti = new TypeInfo();
        ti.name = "datetime";
        ti.precision = Types.TIMESTAMP;
        ti.scale = 8;
        ti.typeName = "datetime";
        ti.catalog = null;
        ti.schema = "TIMESTAMP";
        ti.nullable = true;
        ti.searchable = true;
        ti.comment = null;
        ti.remarks = null;
        ti.enumValues = new String[]{"datetime"};
        vec.add(ti);

        return vec;
    }


    /**
     * Builds the array of PrimaryKey objects presenting the primary key meta data available on the
     * given database.
     *
     * @param catalogName the catalog name; not used for filtering.
     * @param schemaName  the schema name (if applies) to search primary key data for. If
     *                    null then the method does not filter data by the schema.
     * @param tableName   the table to receive primary key data from. If null then the method
     *                    does not filter data by the table.
     */
    protected PrimaryKeyInfo[] queryPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
        java.util.List<PrimaryKeyInfo> keys = new java.util.ArrayList<PrimaryKeyInfo>();
        try {
            StringBuilder query = new StringBuilder();
            ParamList params = new ParamList();
            // Filters are collected first as AND clauses, and the SELECT is inserted in front of
            // them afterwards, so they extend the fixed condition idx.index_category = 1. Params
            // are added in the same order as their placeholders.
            if (schemaName != null) {
                query.append(" AND ");
                query.append(" u.user_name = ?");
                params.add(new ColumnValue("schema", schemaName));
            }
            if (tableName != null) {
                query.append(" AND ");
                query.append(" t.table_name = ?");
                params.add(new ColumnValue("table", tableName));
            }

            // Example: schema s1 and table t1 end the query with "where idx.index_category = 1 AND
            // u.user_name = ? AND  t.table_name = ?" bound to s1 then t1. With both null, only the
            // category condition remains.
            query.insert(0, "SELECT (i.sequence + 1) as KeySeq, c.column_name as ColumnName, t.table_name as TableName, " +
                    "idx.index_name as KeyName, u.user_name as SchemaName, NULL as CatalogName\n" +
                    "FROM \n" +
                    "sys.sysidxcol as i \n" +
                    "left join sys.SYSTABCOL c on i.column_id = c.column_id and i.table_id = c.table_id \n" +
                    "left join sys.SYSTAB t on c.table_id = t.table_id \n" +
                    "left join sys.sysidx idx on i.table_id = idx.table_id and i.index_id = idx.index_id \n" +
                    "left join sys.sysuser u on t.creator = u.user_id\n" +
                    "where idx.index_category = 1"
            );
            RowReader row = null;
            try {
                row = this.executeSimpleQuery(query.toString(), params);
                while (row.next()) {
                    // One PrimaryKeyInfo per index column row. Its sequence comes from KeySeq,
                    // which is i.sequence plus 1, so sequence 0 reports 1; the catalog is always
                    // NULL from the query.
                    keys.add(new PrimaryKeyInfo(
                            row.getShort("KeySeq"),
                            row.getString("KeyName"),
                            row.getString("CatalogName"), row.getString("SchemaName"), row.getString("TableName"), row.getString("ColumnName"), null));
                }
            } finally {
                // The reader is closed whether reading finishes or throws, before the outer catch
                // rewraps the error.
                if (row != null) row.close();
            }


        } catch (Exception ue) {
            // Any failure, including an error while reading rows, is rethrown as a
            // DatabaseException carrying only the message of the cause.
            throw new DatabaseException("RealDbDataAccess", ErrorCodeException.messageOf(ue));
        }
        // Logged only on success. An empty result still returns a zero-length array, not null.
        logMessage("Success getPrimaryKeyInfos. Count:" + keys.size(), 5);
        return keys.toArray(new PrimaryKeyInfo[keys.size()]);
    }

    /**
     * Lists foreign key columns from sys.SYSFKEY, joined to index columns, tables, columns, index
     * names and users for both the referencing and the referenced side; usage picks which side
     * schemaName and tableName filter.
     */
    protected ForeignKeyInfo[] queryForeignKeys(String catalogName, String schemaName, String tableName, int usage) throws Exception {
        java.util.List<ForeignKeyInfo> keys = new java.util.ArrayList<ForeignKeyInfo>();
        try {
            StringBuilder query = new StringBuilder();
            ParamList params = new ParamList();
            String filterColumn = "";
            String tableColumn = "";
            String schemaColumn = "";

            // usage 1 filters by the foreign key side, otherwise by the referenced side
            if (usage == 1) {
                schemaColumn = "uf.user_name";
                tableColumn = "tf.table_name";
            } else {
                schemaColumn = "up.user_name";
                tableColumn = "tp.table_name";
            }

            // The base query has no WHERE, so the first filter opens one and the second joins it
            // with AND. For example, usage 1 with both names gives "WHERE  uf.user_name = ? AND
            // tf.table_name = ?" with params schema then table.
            if (schemaName != null) {
                if (query.length() == 0) query.append(" WHERE ");
                else query.append(" AND ");
                query.append(" ").append(schemaColumn).append(" = ?");
                params.add(new ColumnValue("schema", schemaName));
            }
            if (tableName != null) {
                if (query.length() == 0) query.append(" WHERE ");
                else query.append(" AND ");
                query.append(" ").append(tableColumn).append(" = ?");
                params.add(new ColumnValue("table", tableName));
            }

            // The inner join to sys.sysidxcol keeps only foreign keys that have index columns and
            // yields one row per column. Every other join is a left join, so a missing table,
            // column, index or user gives NULL fields instead of dropping the row.
            query.insert(0,
                    "SELECT (i.sequence + 1) as KeySeq, idx.index_name as ForeignKeyName, idxp.index_name as PrimaryKeyName, " +
                            "NULL as CatalogName, uf.user_name as SchemaName, tf.table_name as TableName, cf.column_name as ColumnName, \n" +
                            "NULL as ReferencedCatalogName, up.user_name as ReferencedSchemaName, tp.table_name as ReferencedTableName, " +
                            " cp.column_name as ReferencedColumnName\n" +
                            "FROM \n" +
                            "sys.SYSFKEY as f\n" +
                            "join sys.sysidxcol as i on f.foreign_index_id = i.index_id and f.foreign_table_id = i.table_id \n" +
                            "left join sys.SYSTAB tf on f.foreign_table_id = tf.table_id \n" +
                            "left join sys.SYSTAB tp on f.primary_table_id = tp.table_id \n" +
                            "left join sys.SYSTABCOL cf on i.column_id = cf.column_id and i.table_id = cf.table_id \n" +
                            "left join sys.SYSTABCOL cp on i.primary_column_id = cp.column_id and f.primary_table_id = cp.table_id \n" +
                            "left join sys.sysidx idx on i.table_id = idx.table_id and i.index_id = idx.index_id\n" +
                            "left join sys.sysidx idxp on f.primary_table_id = idxp.table_id and f.primary_index_id = idxp.index_id\n" +
                            "left join sys.sysuser uf on tf.creator = uf.user_id\n" +
                            "left join sys.sysuser up on tp.creator = up.user_id\n"
            );

            RowReader row = null;
            try {
                row = executeSimpleQuery(query.toString(), params);
                while (row.next()) {
                    // The referenced catalog, schema, table and column come first, then the
                    // referencing ones, then the primary key name before the foreign key name.
                    // Both catalogs are NULL from the query.
                    keys.add(new ForeignKeyInfo(
                            row.getShort("KeySeq"),
                            row.getString("ReferencedCatalogName"),
                            row.getString("ReferencedSchemaName"),
                            row.getString("ReferencedTableName"),
                            row.getString("ReferencedColumnName"),
                            row.getString("CatalogName"),
                            row.getString("SchemaName"),
                            row.getString("TableName"), row.getString("ColumnName"),
                            row.getString("PrimaryKeyName"),
                            row.getString("ForeignKeyName"),
                            7, null));
                }
            } finally {
                if (row != null) row.close();
            }

        } catch (Exception ue) {
            // As with primary keys, any failure, including one while reading rows, becomes a
            // DatabaseException carrying only the cause's message.
            throw new DatabaseException("RealDbDataAccess", ErrorCodeException.messageOf(ue));
        }
        logMessage("Success getVendorForeignKeyInfos. Count:" + keys.size(), 5);
        return keys.toArray(new ForeignKeyInfo[keys.size()]);
    }

    /**
     * Checks if the given connection string represents connection by a Sql Anywhere driver.
     */

    public static boolean stripParentheses(String connectionString) {
        // Returns false for null or empty input; otherwise it returns true only when
        // DRIVER_CLASS_NAME appears anywhere in the string.
        return !StringUtils2.isNullOrEmpty(connectionString) && StringUtils2.contains(connectionString, DRIVER_CLASS_NAME);
    }
}
