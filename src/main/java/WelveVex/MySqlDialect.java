package WelveVex;

import java.util.List;

/**
 * The MySQL family of databases (MySQL, MariaDB, Cloud SQL, SingleStore): identifiers in
 * backquotes, MySQL's column types, and rows merged with REPLACE. The subclasses name the JDBC
 * driver.
 */
abstract class MySqlDialect extends DatabaseDialect {
    protected MySqlDialect() {
    }

    /**
     * A backquote inside a name is doubled by quote.
     */
    @Override
    public String getQuoteFormat() {
        return "`%s`";
    }

    /**
     * MySQL has databases, which JDBC reports as catalogs, and no schemas below them.
     */
    @Override
    public boolean supportsSchemas() {
        return false;
    }

    @Override
    public String getAutoIncrementClause() {
        return " AUTO_INCREMENT";
    }

    @Override
    public String getDoubleTypeName() {
        return "DOUBLE";
    }

    @Override
    public String getTextTypeName() {
        return "LONGTEXT";
    }

    /** The type of a date and time value. */
    @Override
    public String getCatalogName() {
        return "DATETIME";
    }

    /** The type of a binary value. */
    @Override
    public String getSchemaName() {
        return "LONGBLOB";
    }

    /**
     * Copies every row of the source table into the table; a row whose key is already there
     * replaces it.
     */
    @Override
    public String buildUpsertSql(String tableName, String sourceTable, List<String> columnNames, int[] keyColumns) throws Exception {
        StringBuilder columns = new StringBuilder();
        for (String column : columnNames) {
            if (columns.length() > 0) {
                columns.append(",");
            }
            columns.append(quoteName(column));
        }
        return "REPLACE INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM " + sourceTable;
    }
}
