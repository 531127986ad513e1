package WelveVex;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * The database that a real db connection talks to: its JDBC driver, how it connects, how its SQL
 * is written (quoting, LIMIT and OFFSET, merge statements) and the column types it stores values
 * in.
 *
 * The dialects name their hooks in several ways (getSmallIntTypeName, getSmallIntName,
 * smallIntTypeName, ...). Each hook here gives the standard SQL answer; a dialect overrides the
 * ones it answers differently. A hook that gives null has no answer: buildCommandText, for
 * example, asks each merge hook in turn and gives null when no dialect builds the statement.
 *
 * A dialect is found by the class name of its JDBC driver (forDriverClass and its other names);
 * each call gives a fresh instance (getSharedDialect).
 */
public abstract class DatabaseDialect {

    /**
     * The dialects, by class, tried in this order by the lookups. They are loaded by name, so a
     * dialect whose driver support is not part of the build is skipped.
     */
    private static final String[] DIALECTS = {
            "WelveVex.MySqlDriver",
            "WelveVex.MariaDbDriver",
            "WelveVex.SingleStoreDialect2",
            "WelveVex.CloudSqlDriver",
            "WelveVex.SqliteDriver",
            "WelveVex.SqliteDialect2",
            "WelveVex.DerbyDialect",
            "WelveVex.PostgresDialect",
            "WelveVex.PackagedPostgresDialect",
            "WelveVex.RedshiftDriver",
            "WelveVex.OracleDialect",
            "WelveVex.OracleJdbcDriver",
            "WelveVex.OracleOciDriverInfo",
            "WelveVex.Db2JccDialect",
            "WelveVex.SqlDriver",
            "WelveVex.OdbcDriver",
    };

    /** The driver used when no driver class is named: the embedded SQLite cache. */
    private static final String DEFAULT_DRIVER = "org.sqlite.JDBC";

    /** The driver classes to try, in order, before the dialect's own. */
    private String[] driverNames;

    /** The driver class that connected last. */
    private String driverClassName;

    /** The identifier settings of the connection, once applied. */
    private SqlSyntax identifierCase;

    protected DatabaseDialect() {
    }

    // ------------------------------------------------------------------ lookup

    public static DatabaseDialect forDriverClass(String driverClassName) throws Exception {
        String name = driverClassName == null || driverClassName.trim().length() == 0 ? DEFAULT_DRIVER : driverClassName.trim();
        for (String dialectClass : DIALECTS) {
            DatabaseDialect dialect = load(dialectClass);
            if (dialect != null && name.equalsIgnoreCase(dialect.getDefaultDriverClassName())) {
                return dialect.getSharedDialect();
            }
        }
        // A driver no dialect knows gets the standard SQL dialect for that driver class.
        try {
            return (DatabaseDialect) Class.forName("WelveVex.TypeDescriptor")
                    .getDeclaredConstructor(String.class, SqlSyntax.class)
                    .newInstance(name, SqlSyntax.DEFAULT.copy());
        } catch (ReflectiveOperationException e) {
            throw new SQLException("No dialect is available for the driver " + name + ".", e);
        }
    }

    public static DatabaseDialect forDriver(String driverClassName) throws Exception {
        return forDriverClass(driverClassName);
    }

    public static DatabaseDialect forDriverName(String driverClassName) throws Exception {
        return forDriverClass(driverClassName);
    }

    public static DatabaseDialect forProvider(String driverClassName) throws Exception {
        return forDriverClass(driverClassName);
    }

    public static DatabaseDialect forClassName(String driverClassName) throws Exception {
        return forDriverClass(driverClassName);
    }

    private static DatabaseDialect load(String dialectClass) {
        try {
            Object dialect = Class.forName(dialectClass).getDeclaredConstructor().newInstance();
            return dialect instanceof DatabaseDialect ? (DatabaseDialect) dialect : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A fresh instance of this dialect.
     */
    protected abstract DatabaseDialect getSharedDialect();

    // ------------------------------------------------------------------ driver and connection

    /**
     * The class name of the JDBC driver of this dialect.
     */
    public abstract String getDefaultDriverClassName();

    /**
     * Sets the driver classes to try before the dialect's own, for example alternative query
     * processors.
     */
    public void setDriverNames(String[] driverNames) {
        this.driverNames = driverNames;
    }

    /**
     * The driver class that connected, or the dialect's own before a connection is made.
     */
    public String getDriverClassName() {
        return driverClassName != null ? driverClassName : getDefaultDriverClassName();
    }

    /**
     * Names the driver class of the dialect where it differs from the one it is known by, until
     * a connection is made.
     */
    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public Connection connect(String url, ClassLoader loader) throws SQLException {
        return connect(url, loader, new Properties());
    }

    /**
     * Connects with the first driver class that loads: the names set by setDriverNames, then the
     * dialect's own. The driver is taken from the given class loader, or from this class's when
     * none is given. Gives null when the driver does not accept the URL.
     */
    public Connection connect(String url, ClassLoader loader, Properties extraProperties) throws SQLException {
        ClassLoader classLoader = loader != null ? loader : DatabaseDialect.class.getClassLoader();
        String[] names = driverNames;
        SQLException failure = null;
        for (int i = 0; i <= (names == null ? 0 : names.length); i++) {
            String name = names != null && i < names.length ? names[i] : getDefaultDriverClassName();
            if (name == null || name.trim().length() == 0) {
                continue;
            }
            Driver driver;
            try {
                driver = (Driver) Class.forName(name.trim(), true, classLoader).getDeclaredConstructor().newInstance();
            } catch (Throwable e) {
                failure = new SQLException("Unable to load the driver class " + name.trim() + ": " + e, e);
                continue;
            }
            Properties properties = new Properties();
            if (extraProperties != null) {
                properties.putAll(extraProperties);
            }
            this.driverClassName = name.trim();
            return driver.connect(url, properties);
        }
        throw failure != null ? failure : new SQLException("No driver class is given.");
    }

    // ------------------------------------------------------------------ SQL

    /**
     * The parser dialect of the database.
     */
    public SqlDialect getMetaDataFactory() {
        return ParsedStatement.getDefaultContext();
    }

    public SqlDialect getSyntax() {
        return getMetaDataFactory();
    }

    /**
     * The quote format of an identifier, with %s for the name.
     */
    public String getQuoteFormat() {
        return "\"%s\"";
    }

    /**
     * Quotes an identifier with the quote format; a closing quote inside the name is doubled.
     */
    public String quote(String identifier) {
        SqlSyntax settings = getSettings().copy();
        settings.setEscaped(true);
        return settings.quote(identifier);
    }

    /**
     * Quotes a name of a column or table in a statement the dialect builds.
     */
    protected String quoteName(String name) {
        return quote(name);
    }

    /**
     * The identifier settings of the dialect: its quote format, what it supports and how it
     * stores identifiers. Each call gives a new instance that the caller may change.
     */
    public SqlSyntax getSettings() {
        if (identifierCase != null) {
            return identifierCase.copy();
        }
        return new SqlSyntax(getQuoteFormat(), "?", supportsLimit(), supportsOffset(), supportsDecimal(),
                isUpperCaseIdentifiers(), isLowerCaseIdentifiers());
    }

    public SqlSyntax getIdentifierCase() {
        return getSettings();
    }

    /**
     * Takes the identifier settings of the connection (the dialect's own with the connection's
     * case settings); the dialect then quotes and writes statements with them.
     */
    public void applyIdentifierCase(SqlSyntax identifierCase) {
        this.identifierCase = identifierCase == null ? null : identifierCase.copy();
    }

    /**
     * The SQL text of a statement for this database.
     */
    public String renderQuery(ParsedStatement query) throws Exception {
        QueryBuilder builder = QueryBuilder.createFor(getMetaDataFactory());
        builder.setOptions(getSettings());
        return builder.renderNode(query.getNode());
    }

    /**
     * The minimum server version the dialect's statements need, or null when there is none.
     */
    public String getVersionQuery() throws Exception {
        return null;
    }

    /**
     * The statement that merges the rows of a source table into a table, matching on the key
     * columns given by index, built by the first merge hook of the dialect that builds one; null
     * when the dialect builds none.
     */
    public String buildCommandText(String tableName, String sourceTable, List<String> columnNames, int[] keyColumns) throws Exception {
        String sql = buildMergeStatement(tableName, sourceTable, columnNames, keyColumns);
        if (sql == null) {
            sql = renderMerge(tableName, sourceTable, columnNames, keyColumns);
        }
        if (sql == null) {
            sql = buildUpsert(tableName, sourceTable, columnNames, keyColumns);
        }
        if (sql == null) {
            sql = buildUpsertSql(tableName, sourceTable, columnNames, keyColumns);
        }
        return sql;
    }

    /** Same as buildCommandText. */
    public String buildMergeSql(String tableName, String sourceTable, List<String> columnNames, int[] keyColumns) throws Exception {
        return buildCommandText(tableName, sourceTable, columnNames, keyColumns);
    }

    public String buildMergeStatement(String tableName, String sourceTable, List<String> columnNames, int[] keyColumns) throws Exception {
        return null;
    }

    public String renderMerge(String tableName, String sourceTable, List<String> columnNames, int[] keyColumns) throws Exception {
        return null;
    }

    public String buildUpsert(String tableName, String sourceTable, List<String> columnNames, int[] keyColumns) throws Exception {
        return null;
    }

    public String buildUpsertSql(String tableName, String sourceTable, List<String> columnNames, int[] keyColumns) throws Exception {
        return null;
    }

    /**
     * ALTER TABLE old RENAME TO new, with both names quoted.
     */
    public String renameTable(String oldName, String newName) throws Exception {
        return "ALTER TABLE " + quote(oldName) + " RENAME TO " + quote(newName);
    }

    public String renameTableSql(String oldName, String newName) throws Exception {
        return renameTable(oldName, newName);
    }

    public String buildRenameSql(String oldName, String newName) throws Exception {
        return renameTable(oldName, newName);
    }

    /**
     * The expression that reads the next value of a sequence.
     */
    public String getSequenceNextValue(String schemaName, String sequenceName) throws Exception {
        String sequence = quote(sequenceName);
        if (schemaName != null && schemaName.length() > 0) {
            sequence = quote(schemaName) + "." + sequence;
        }
        return "NEXT VALUE FOR " + sequence;
    }

    /**
     * The name of an index of a table, as the database knows it.
     */
    public String getIndexName(String tableName, String indexName) throws Exception {
        return indexName;
    }

    /**
     * Rewrites a value of a statement for this database; the standard dialect keeps it.
     */
    protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {
        return value;
    }

    // ------------------------------------------------------------------ features

    public boolean supportsLimit() {
        return true;
    }

    public boolean supportsOffset() {
        return true;
    }

    public boolean supportsDecimal() {
        return true;
    }

    public boolean supportsSchemas() {
        return true;
    }

    public boolean supportsCatalogs() {
        return true;
    }

    public boolean supportsTransactions() {
        return true;
    }

    public boolean supportsBatch() {
        return true;
    }

    public boolean isUpperCaseIdentifiers() {
        return false;
    }

    public boolean isLowerCaseIdentifiers() {
        return false;
    }

    // ------------------------------------------------------------------ values and types

    /**
     * Converts a value before it is stored as the given JDBC type; the standard dialect stores it
     * as it is.
     */
    public Object convertObject(Object value, int jdbcType) throws SQLException {
        return value;
    }

    /**
     * The JDBC type a value of the given JDBC type is stored as; the standard dialect keeps it.
     */
    public int mapType(int jdbcType) {
        return jdbcType;
    }

    /**
     * The largest scale of a decimal column.
     */
    protected int getMaxScale() {
        return 38;
    }

    public String getAutoIncrementClause() {
        return " GENERATED ALWAYS AS IDENTITY";
    }

    public String getNullValue() {
        return "NULL";
    }

    public String getBitTypeName() {
        return "BIT";
    }

    public String getBitName() {
        return getBitTypeName();
    }

    public String bitTypeName() {
        return getBitTypeName();
    }

    public String getTinyIntTypeName() {
        return "TINYINT";
    }

    public String getByteTypeName() {
        return getTinyIntTypeName();
    }

    public String getSmallIntTypeName() {
        return "SMALLINT";
    }

    public String getShortTypeName() {
        return getSmallIntTypeName();
    }

    public String getSmallIntName() {
        return getSmallIntTypeName();
    }

    public String smallIntTypeName() {
        return getSmallIntTypeName();
    }

    public String getIntegerTypeName() {
        return "INTEGER";
    }

    public String getIntTypeName() {
        return getIntegerTypeName();
    }

    public String getIntegerName() {
        return getIntegerTypeName();
    }

    public String getIntegerType() {
        return getIntegerTypeName();
    }

    public String integerTypeName() {
        return getIntegerTypeName();
    }

    public String getBigIntTypeName() {
        return "BIGINT";
    }

    public String getLongTypeName() {
        return getBigIntTypeName();
    }

    public String getBigIntName() {
        return getBigIntTypeName();
    }

    public String getLongType() {
        return getBigIntTypeName();
    }

    public String bigIntTypeName() {
        return getBigIntTypeName();
    }

    public String getDoubleTypeName() {
        return "DOUBLE PRECISION";
    }

    public String getDoubleName() {
        return getDoubleTypeName();
    }

    public String getDoubleType() {
        return getDoubleTypeName();
    }

    public String doubleTypeName() {
        return getDoubleTypeName();
    }

    public String getFloatTypeName() {
        return "REAL";
    }

    public String getFloatType() {
        return getFloatTypeName();
    }

    public String getNumberType() {
        return "NUMERIC";
    }

    /**
     * DECIMAL(precision, scale), with the scale kept within getMaxScale.
     */
    public String getDecimalTypeName(int precision, int scale) {
        return "DECIMAL(" + precision + ", " + Math.min(scale, getMaxScale()) + ")";
    }

    public String typeNameWithPrecision(int precision, int scale) {
        return getDecimalTypeName(precision, scale);
    }

    /**
     * The type of a text column: NVARCHAR for Unicode text, VARCHAR otherwise, with the length.
     */
    public String getVarcharTypeName(boolean unicode, int length) {
        return (unicode ? "NVARCHAR(" : "VARCHAR(") + length + ")";
    }

    public String getVarcharType(boolean unicode, int length) {
        return getVarcharTypeName(unicode, length);
    }

    public String getDeclaration(boolean unicode, int length) {
        return getVarcharTypeName(unicode, length);
    }

    public String typeNameWithLength(boolean unicode, int length) {
        return getVarcharTypeName(unicode, length);
    }

    public String getTextTypeName() {
        return "CLOB";
    }

    public String getLabel() {
        return "DATE";
    }

    public String getTypeName() {
        return "TIME";
    }

    public String getCatalogName() {
        return "TIMESTAMP";
    }

    public String getSchemaName() {
        return "BLOB";
    }
}
