package WelveVex;

/**
 * SQL Anywhere: identifiers in brackets, statements written with the SQL Anywhere writer, rows
 * limited with TOP and START AT instead of LIMIT, and SQL Anywhere's column types.
 */
class SqlAnywhereDialect extends DatabaseDialect {
    /** One writer serves every instance. */
    private static final SqlDialect sqlWriter = new SqlAnywhereActionRenderer();

    public SqlAnywhereDialect() {
    }

    @Override
    public String getDefaultDriverClassName() {
        return SqlAnywhereMetaData.DRIVER_CLASS_NAME;
    }

    @Override
    protected DatabaseDialect getSharedDialect() {
        return new SqlAnywhereDialect();
    }

    @Override
    public SqlDialect getMetaDataFactory() {
        return sqlWriter;
    }

    @Override
    public String getQuoteFormat() {
        return "[%s]";
    }

    @Override
    public boolean supportsLimit() {
        return false;
    }

    @Override
    public String getAutoIncrementClause() {
        return " DEFAULT AUTOINCREMENT";
    }

    @Override
    public String getDoubleTypeName() {
        return "DOUBLE";
    }

    @Override
    public String getTextTypeName() {
        return "LONG NVARCHAR";
    }

    /** The type of a binary value. */
    @Override
    public String getSchemaName() {
        return "LONG BINARY";
    }
}
