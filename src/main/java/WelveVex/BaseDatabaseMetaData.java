package WelveVex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Database metadata of a connection. The catalogs, schemas, tables, columns, keys, indexes,
 * procedures and data types are read with queries over the system tables of the connection
 * (sys_catalogs, sys_schemas, sys_tables, sys_tablecolumns, sys_primarykeys, sys_foreignkeys,
 * sys_indexes, sys_procedures, sys_procedureparameters, sys_datatypes), whose columns are renamed
 * to the JDBC column names. The SQL capabilities come from the sys_sqlinfo table. A name pattern
 * that holds a '%' is matched with LIKE; any other name is matched as it stands, and "%" or null
 * does not filter. The product and driver versions are given by the subclass.
 */
public abstract class BaseDatabaseMetaData {

    protected BaseConnection connection;

    /**
     * The NAME and VALUE rows of sys_sqlinfo, read once on first use.
     */
    private Hashtable<String, String> sqlInfo = null;

    public BaseDatabaseMetaData(BaseConnection connection) {
        this.connection = connection;
    }

    public abstract String getDatabaseProductName() throws SQLException;

    public abstract String getDatabaseProductVersion() throws SQLException;

    public abstract int getDriverMajorVersion();

    public abstract int getDriverMinorVersion();

    public abstract String getDriverVersion() throws SQLException;

    /*
     * Metadata queries
     * ______________________________________________________________________
     */

    public ResultSet getCatalogs() throws SQLException {
        return query("SELECT CatalogName AS TABLE_CAT FROM sys_catalogs ORDER BY CatalogName", new ArrayList<Object>());
    }

    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schemaPattern, true);
        return query("SELECT SchemaName AS TABLE_SCHEM, CatalogName AS TABLE_CATALOG FROM sys_schemas" + where
            + " ORDER BY CatalogName, SchemaName", params);
    }

    public ResultSet getTableTypes() throws SQLException {
        return query("SELECT TableType AS TABLE_TYPE FROM sys_tableTypes ORDER BY TableType", new ArrayList<Object>());
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schemaPattern, true);
        filter(where, params, "TableName", tableNamePattern, true);
        if (types != null && types.length > 0) {
            where.append(where.length() == 0 ? " WHERE " : " AND ").append("TableType IN (");
            for (int i = 0; i < types.length; i++) {
                where.append(i == 0 ? "?" : ", ?");
                params.add(types[i]);
            }
            where.append(")");
        }
        return query("SELECT CatalogName AS TABLE_CAT, SchemaName AS TABLE_SCHEM, TableName AS TABLE_NAME, TableType AS TABLE_TYPE, "
            + "Description AS REMARKS, NULL AS TYPE_CAT, NULL AS TYPE_SCHEM, NULL AS TYPE_NAME, "
            + "NULL AS SELF_REFERENCING_COL_NAME, NULL AS REF_GENERATION FROM sys_tables" + where
            + " ORDER BY TableType, CatalogName, SchemaName, TableName", params);
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schemaPattern, true);
        filter(where, params, "TableName", tableNamePattern, true);
        filter(where, params, "ColumnName", columnNamePattern, true);
        return query("SELECT CatalogName AS TABLE_CAT, SchemaName AS TABLE_SCHEM, TableName AS TABLE_NAME, ColumnName AS COLUMN_NAME, "
            + "DataType AS DATA_TYPE, DataTypeName AS TYPE_NAME, Length AS COLUMN_SIZE, NULL AS BUFFER_LENGTH, "
            + "NumericScale AS DECIMAL_DIGITS, 10 AS NUM_PREC_RADIX, CASE WHEN IsNullable THEN 1 ELSE 0 END AS NULLABLE, "
            + "Description AS REMARKS, NULL AS COLUMN_DEF, NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB, "
            + "Length AS CHAR_OCTET_LENGTH, Ordinal AS ORDINAL_POSITION, CASE WHEN IsNullable THEN 'YES' ELSE 'NO' END AS IS_NULLABLE, "
            + "NULL AS SCOPE_CATALOG, NULL AS SCOPE_SCHEMA, NULL AS SCOPE_TABLE, NULL AS SOURCE_DATA_TYPE, "
            + "CASE WHEN IsAutoIncrement THEN 'YES' ELSE 'NO' END AS IS_AUTOINCREMENT, "
            + "CASE WHEN IsGeneratedColumn THEN 'YES' ELSE 'NO' END AS IS_GENERATEDCOLUMN FROM sys_tablecolumns" + where
            + " ORDER BY CatalogName, SchemaName, TableName, Ordinal", params);
    }

    /**
     * The pseudo columns are the columns of sys_tablecolumns marked IsPseudoColumn.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schemaPattern, true);
        filter(where, params, "TableName", tableNamePattern, true);
        filter(where, params, "ColumnName", columnNamePattern, true);
        filter(where, params, "IsPseudoColumn", Boolean.TRUE);
        return query("SELECT CatalogName AS TABLE_CAT, SchemaName AS TABLE_SCHEM, TableName AS TABLE_NAME, ColumnName AS COLUMN_NAME, "
            + "DataType AS DATA_TYPE, Length AS COLUMN_SIZE, NumericScale AS DECIMAL_DIGITS, 10 AS NUM_PREC_RADIX, "
            + "'USAGE_UNKNOWN' AS COLUMN_USAGE, Description AS REMARKS, Length AS CHAR_OCTET_LENGTH, "
            + "CASE WHEN IsNullable THEN 'YES' ELSE 'NO' END AS IS_NULLABLE FROM sys_tablecolumns" + where
            + " ORDER BY CatalogName, SchemaName, TableName, ColumnName", params);
    }

    /**
     * The best row identifier is the table's key columns.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schema, false);
        filter(where, params, "TableName", table, false);
        filter(where, params, "IsKey", Boolean.TRUE);
        return query("SELECT " + DatabaseMetaData.bestRowSession + " AS SCOPE, ColumnName AS COLUMN_NAME, DataType AS DATA_TYPE, "
            + "DataTypeName AS TYPE_NAME, Length AS COLUMN_SIZE, NULL AS BUFFER_LENGTH, NumericScale AS DECIMAL_DIGITS, "
            + DatabaseMetaData.bestRowNotPseudo + " AS PSEUDO_COLUMN FROM sys_tablecolumns" + where, params);
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schema, false);
        filter(where, params, "TableName", table, false);
        return query("SELECT CatalogName AS TABLE_CAT, SchemaName AS TABLE_SCHEM, TableName AS TABLE_NAME, ColumnName AS COLUMN_NAME, "
            + "KeySeq AS KEY_SEQ, KeyName AS PK_NAME FROM sys_primarykeys" + where + " ORDER BY ColumnName", params);
    }

    /**
     * The keys of other tables that the given table refers to.
     */
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schema, false);
        filter(where, params, "TableName", table, false);
        filter(where, params, "ForeignKeyType", "FOREIGNKEY_TYPE_IMPORT");
        return foreignKeys(where, params, "ReferencedCatalogName, ReferencedSchemaName, ReferencedTableName, KeySeq");
    }

    /**
     * The foreign keys of other tables that refer to the given table.
     */
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "ReferencedCatalogName", catalog, false);
        filter(where, params, "ReferencedSchemaName", schema, false);
        filter(where, params, "ReferencedTableName", table, false);
        filter(where, params, "ForeignKeyType", "FOREIGNKEY_TYPE_EXPORT");
        return foreignKeys(where, params, "CatalogName, SchemaName, TableName, KeySeq");
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "ReferencedCatalogName", parentCatalog, false);
        filter(where, params, "ReferencedSchemaName", parentSchema, false);
        filter(where, params, "ReferencedTableName", parentTable, false);
        filter(where, params, "CatalogName", foreignCatalog, false);
        filter(where, params, "SchemaName", foreignSchema, false);
        filter(where, params, "TableName", foreignTable, false);
        filter(where, params, "ForeignKeyType", "FOREIGNKEY_TYPE_IMPORT");
        return foreignKeys(where, params, "CatalogName, SchemaName, TableName, KeySeq");
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schema, false);
        filter(where, params, "TableName", table, false);
        if (unique) {
            filter(where, params, "IsUnique", Boolean.TRUE);
        }
        return query("SELECT CatalogName AS TABLE_CAT, SchemaName AS TABLE_SCHEM, TableName AS TABLE_NAME, "
            + "CASE WHEN IsUnique THEN false ELSE true END AS NON_UNIQUE, NULL AS INDEX_QUALIFIER, IndexName AS INDEX_NAME, "
            + "IndexType AS TYPE, Ordinal AS ORDINAL_POSITION, ColumnName AS COLUMN_NAME, IndexSortOrder AS ASC_OR_DESC, "
            + "NULL AS CARDINALITY, NULL AS PAGES, NULL AS FILTER_CONDITION FROM sys_indexes" + where
            + " ORDER BY IsUnique DESC, IndexType, IndexName, Ordinal", params);
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schemaPattern, true);
        filter(where, params, "ProcedureName", procedureNamePattern, true);
        return query("SELECT CatalogName AS PROCEDURE_CAT, SchemaName AS PROCEDURE_SCHEM, ProcedureName AS PROCEDURE_NAME, "
            + "NULL AS RESERVED1, NULL AS RESERVED2, NULL AS RESERVED3, Description AS REMARKS, "
            + DatabaseMetaData.procedureResultUnknown + " AS PROCEDURE_TYPE, ProcedureName AS SPECIFIC_NAME FROM sys_procedures" + where
            + " ORDER BY CatalogName, SchemaName, ProcedureName", params);
    }

    /**
     * The Direction of a parameter uses the JDBC codes: 1 is IN, 2 is INOUT and 4 is OUT.
     */
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schemaPattern, true);
        filter(where, params, "ProcedureName", procedureNamePattern, true);
        filter(where, params, "ColumnName", columnNamePattern, true);
        return query("SELECT CatalogName AS PROCEDURE_CAT, SchemaName AS PROCEDURE_SCHEM, ProcedureName AS PROCEDURE_NAME, "
            + "ColumnName AS COLUMN_NAME, Direction AS COLUMN_TYPE, DataType AS DATA_TYPE, DataTypeName AS TYPE_NAME, "
            + "NumericPrecision AS PRECISION, Length AS LENGTH, NumericScale AS SCALE, 10 AS RADIX, "
            + "CASE WHEN IsNullable THEN 1 ELSE 0 END AS NULLABLE, Description AS REMARKS, NULL AS COLUMN_DEF, "
            + "NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB, Length AS CHAR_OCTET_LENGTH, Ordinal AS ORDINAL_POSITION, "
            + "CASE WHEN IsNullable THEN 'YES' ELSE 'NO' END AS IS_NULLABLE, ProcedureName AS SPECIFIC_NAME "
            + "FROM sys_procedureparameters" + where + " ORDER BY CatalogName, SchemaName, ProcedureName, Ordinal", params);
    }

    /**
     * The functions are the entries of sys_procedures whose type is FUNCTION.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schemaPattern, true);
        filter(where, params, "ProcedureName", functionNamePattern, true);
        filter(where, params, "ProcedureType", "FUNCTION");
        return query("SELECT CatalogName AS FUNCTION_CAT, SchemaName AS FUNCTION_SCHEM, ProcedureName AS FUNCTION_NAME, "
            + "Description AS REMARKS, " + DatabaseMetaData.functionResultUnknown + " AS FUNCTION_TYPE, "
            + "ProcedureName AS SPECIFIC_NAME FROM sys_procedures" + where + " ORDER BY CatalogName, SchemaName, ProcedureName", params);
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        filter(where, params, "CatalogName", catalog, false);
        filter(where, params, "SchemaName", schemaPattern, true);
        filter(where, params, "ProcedureName", functionNamePattern, true);
        filter(where, params, "ColumnName", columnNamePattern, true);
        return query("SELECT CatalogName AS FUNCTION_CAT, SchemaName AS FUNCTION_SCHEM, ProcedureName AS FUNCTION_NAME, "
            + "ColumnName AS COLUMN_NAME, Direction AS COLUMN_TYPE, DataType AS DATA_TYPE, DataTypeName AS TYPE_NAME, "
            + "NumericPrecision AS PRECISION, Length AS LENGTH, NumericScale AS SCALE, 10 AS RADIX, "
            + "CASE WHEN IsNullable THEN 1 ELSE 0 END AS NULLABLE, Description AS REMARKS, Length AS CHAR_OCTET_LENGTH, "
            + "Ordinal AS ORDINAL_POSITION, CASE WHEN IsNullable THEN 'YES' ELSE 'NO' END AS IS_NULLABLE, "
            + "ProcedureName AS SPECIFIC_NAME FROM sys_procedureparameters" + where
            + " ORDER BY CatalogName, SchemaName, ProcedureName, Ordinal", params);
    }

    /**
     * ProviderDbType holds the SQL type code and DataType the local type name.
     */
    public ResultSet getTypeInfo() throws SQLException {
        return query("SELECT TypeName AS TYPE_NAME, ProviderDbType AS DATA_TYPE, ColumnSize AS PRECISION, NULL AS LITERAL_PREFIX, "
            + "NULL AS LITERAL_SUFFIX, CreateParameters AS CREATE_PARAMS, " + DatabaseMetaData.typeNullableUnknown + " AS NULLABLE, "
            + "false AS CASE_SENSITIVE, " + DatabaseMetaData.typeSearchable + " AS SEARCHABLE, false AS UNSIGNED_ATTRIBUTE, "
            + "IsFixedPrecisionScale AS FIXED_PREC_SCALE, false AS AUTO_INCREMENT, DataType AS LOCAL_TYPE_NAME, "
            + "MinimumScale AS MINIMUM_SCALE, MaximumScale AS MAXIMUM_SCALE, NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB, "
            + "10 AS NUM_PREC_RADIX FROM sys_datatypes ORDER BY ProviderDbType", new ArrayList<Object>());
    }

    /*
     * The connection keeps no privileges, versions, user types, type hierarchies, attributes or
     * client info properties, so these answer with the JDBC columns and no rows.
     */

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return noRows("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE");
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return noRows("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE");
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return noRows("SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN");
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return noRows("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS", "BASE_TYPE");
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return noRows("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME");
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return noRows("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME");
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return noRows("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE",
            "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
            "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE");
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return noRows("NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION");
    }

    /*
     * The connection and the product
     * ______________________________________________________________________
     */

    public Connection getConnection() throws SQLException {
        return (Connection) connection;
    }

    public String getURL() throws SQLException {
        return connection.getURL();
    }

    public String getUserName() throws SQLException {
        return connection.getDataConnection().getProperty("User");
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public String getDriverName() throws SQLException {
        return DriverConstants.getDriverInfo("Product");
    }

    /**
     * The first number of the product version.
     */
    public int getDatabaseMajorVersion() throws SQLException {
        return versionPart(getDatabaseProductVersion(), 0);
    }

    /**
     * The second number of the product version.
     */
    public int getDatabaseMinorVersion() throws SQLException {
        return versionPart(getDatabaseProductVersion(), 1);
    }

    public int getJDBCMajorVersion() throws SQLException {
        return 4;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 2;
    }

    public int getSQLStateType() throws SQLException {
        return DatabaseMetaData.sqlStateSQL;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        return connection.getTransactionIsolation();
    }

    public int getResultSetHoldability() throws SQLException {
        return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /*
     * The SQL capabilities, from sys_sqlinfo
     * ______________________________________________________________________
     */

    public String getIdentifierQuoteString() throws SQLException {
        return getSqlInfo("IDENTIFIER_QUOTE_OPEN_CHAR", "[");
    }

    public String getStringFunctions() throws SQLException {
        return getSqlInfo("STRING_FUNCTIONS", "");
    }

    public String getNumericFunctions() throws SQLException {
        return getSqlInfo("NUMERIC_FUNCTIONS", "");
    }

    public String getTimeDateFunctions() throws SQLException {
        return getSqlInfo("TIMEDATE_FUNCTIONS", "");
    }

    public String getSystemFunctions() throws SQLException {
        return "";
    }

    public String getSQLKeywords() throws SQLException {
        return "";
    }

    public boolean supportsTransactions() throws SQLException {
        return "YES".equalsIgnoreCase(getSqlInfo("SUPPORT_TRANSACTION", "NO"));
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return supportsTransactions();
    }

    /**
     * The levels the connection can set, once transactions are supported.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        if (level == Connection.TRANSACTION_NONE) {
            return true;
        }
        return supportsTransactions() && (level == Connection.TRANSACTION_READ_COMMITTED
            || level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_REPEATABLE_READ
            || level == Connection.TRANSACTION_SERIALIZABLE);
    }

    public boolean supportsOuterJoins() throws SQLException {
        return "YES".equalsIgnoreCase(getSqlInfo("OUTER_JOINS", "NO"));
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return supportsOuterJoins();
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return sqlInfoHas("OJ_CAPABILITIES", "FULL");
    }

    public boolean supportsGroupBy() throws SQLException {
        return !"NO".equalsIgnoreCase(getSqlInfo("GROUP_BY", "NO"));
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return sqlInfoHas("GROUP_BY", "NO_RELATION");
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return supportsGroupByUnrelated();
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return sqlInfoHas("SUBQUERIES", "COMPARISON");
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return sqlInfoHas("SUBQUERIES", "EXISTS");
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return sqlInfoHas("SUBQUERIES", "IN");
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return sqlInfoHas("SUBQUERIES", "QUANTIFIED");
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return sqlInfoHas("SUBQUERIES", "CORRELATED_SUBQUERIES");
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return "YES".equalsIgnoreCase(getSqlInfo("SUPPORTS_MULTIPLE_SCHEMAS", "NO"));
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return supportsSchemasInDataManipulation();
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return supportsSchemasInDataManipulation();
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return supportsSchemasInDataManipulation();
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return supportsSchemasInDataManipulation();
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return "YES".equalsIgnoreCase(getSqlInfo("SUPPORTS_MULTIPLE_CATALOGS", "NO"));
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return supportsCatalogsInDataManipulation();
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return supportsCatalogsInDataManipulation();
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return supportsCatalogsInDataManipulation();
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return supportsCatalogsInDataManipulation();
    }

    /*
     * The statements and result sets of this driver
     * ______________________________________________________________________
     */

    /**
     * The types BaseConnection accepts.
     */
    public boolean supportsResultSetType(int type) throws SQLException {
        return type == java.sql.ResultSet.TYPE_FORWARD_ONLY || type == java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return supportsResultSetType(type) && concurrency == java.sql.ResultSet.CONCUR_READ_ONLY;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean supportsBatchUpdates() throws SQLException {
        return true;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return true;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return true;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return true;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return true;
    }

    public boolean supportsNamedParameters() throws SQLException {
        return true;
    }

    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    /*
     * The SQL dialect
     * ______________________________________________________________________
     */

    public boolean allProceduresAreCallable() throws SQLException {
        return true;
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return true;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    /**
     * Empty, so callers pass names as they stand: a name is matched with LIKE only when it holds
     * a '%'.
     */
    public String getSearchStringEscape() throws SQLException {
        return "";
    }

    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return false;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean supportsConvert() throws SQLException {
        return true;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return true;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    public boolean supportsUnion() throws SQLException {
        return true;
    }

    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    /*
     * The limits: 0 means that there is no limit or that it is not known.
     */

    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnNameLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    public int getMaxConnections() throws SQLException {
        return 0;
    }

    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    public int getMaxStatements() throws SQLException {
        return 0;
    }

    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface != null && iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface)) {
            return iface.cast(this);
        }
        throw ErrorFactory2.createSqlException("Feature is not supported.");
    }

    /*
     * Internal Methods ________________________________________________________________________
     */

    /**
     * Runs a metadata query on the connection, with the values bound to its '?' marks in order.
     */
    protected ResultSet query(String sql, List<Object> params) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            stmt.setObject(i + 1, params.get(i));
        }
        return stmt.executeQuery();
    }

    /**
     * Adds "column = ?", or "column LIKE ?" for a pattern that holds a '%'; a null value, and the
     * pattern "%", add nothing.
     */
    private static void filter(StringBuilder where, List<Object> params, String column, String value, boolean pattern) {
        if (value == null || (pattern && "%".equals(value))) {
            return;
        }
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(column);
        where.append((pattern && value.indexOf('%') > -1) ? " LIKE ?" : " = ?");
        params.add(value);
    }

    /**
     * Adds "column = ?" for a fixed value.
     */
    private static void filter(StringBuilder where, List<Object> params, String column, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(column).append(" = ?");
        params.add(value);
    }

    private ResultSet foreignKeys(StringBuilder where, List<Object> params, String orderBy) throws SQLException {
        return query("SELECT ReferencedCatalogName AS PKTABLE_CAT, ReferencedSchemaName AS PKTABLE_SCHEM, "
            + "ReferencedTableName AS PKTABLE_NAME, ReferencedColumnName AS PKCOLUMN_NAME, CatalogName AS FKTABLE_CAT, "
            + "SchemaName AS FKTABLE_SCHEM, TableName AS FKTABLE_NAME, ColumnName AS FKCOLUMN_NAME, KeySeq AS KEY_SEQ, "
            + "UpdateRule AS UPDATE_RULE, DeleteRule AS DELETE_RULE, ForeignKeyName AS FK_NAME, PrimaryKeyName AS PK_NAME, "
            + DatabaseMetaData.importedKeyNotDeferrable + " AS DEFERRABILITY FROM sys_foreignkeys" + where
            + " ORDER BY " + orderBy, params);
    }

    /**
     * A result with the given columns and no rows, read from sys_catalogs under a condition that
     * is never true.
     */
    private ResultSet noRows(String... columns) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append("NULL AS ").append(columns[i]);
        }
        sql.append(" FROM sys_catalogs WHERE 0 = 1");
        return query(sql.toString(), new ArrayList<Object>());
    }

    /**
     * The VALUE of the sys_sqlinfo row with that NAME, or the default value when there is none.
     */
    protected String getSqlInfo(String name, String defaultValue) throws SQLException {
        if (sqlInfo == null) {
            Hashtable<String, String> info = new Hashtable<String, String>();
            ResultSet rs = query("SELECT NAME, VALUE FROM sys_sqlinfo", new ArrayList<Object>());
            try {
                while (rs.next()) {
                    String key = rs.getString(1);
                    String value = rs.getString(2);
                    if (key != null && value != null) {
                        info.put(key.toUpperCase(), value);
                    }
                }
            } finally {
                java.sql.Statement stmt = rs.getStatement();
                rs.close();
                if (stmt != null) {
                    stmt.close();
                }
            }
            sqlInfo = info;
        }
        String value = sqlInfo.get(name.toUpperCase());
        return (value == null) ? defaultValue : value;
    }

    /**
     * Whether the comma separated list of the sys_sqlinfo row holds the item, ignoring case.
     */
    private boolean sqlInfoHas(String name, String item) throws SQLException {
        for (String part : getSqlInfo(name, "").split(",")) {
            if (part.trim().equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number at the given position of a dotted version such as "22.0.8462", or 0.
     */
    private static int versionPart(String version, int index) {
        if (version == null) {
            return 0;
        }
        String[] parts = version.trim().split("\\.");
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
