package WelveVex;

import java.util.List;

/**
 * The SQL Server databases: identifiers in brackets, statements written with the SQL Server SQL
 * writer, no LIMIT or OFFSET, SQL Server's column types, MERGE to merge rows and sp_rename to
 * rename a table. The subclasses name the JDBC driver.
 */
abstract class SqlServerDialectBase extends DatabaseDialect {
    /** One writer serves every instance. */
    private static final SqlDialect sqlWriter = new SqlServerDialect();

    protected SqlServerDialectBase() {
    }

    @Override
    public SqlDialect getMetaDataFactory() {
        return sqlWriter;
    }

    @Override
    public String getQuoteFormat() {
        return "[%s]";
    }

    /**
     * Wraps the name in brackets; a closing bracket inside the name is doubled.
     */
    @Override
    public String quote(String name) {
        if (!StringUtils2.isEmpty(name) && name.indexOf(']') != -1) {
            name = StringUtils2.replace(name, "]", "]]");
        }
        return String.format(getQuoteFormat(), name);
    }

    /** Rows are limited with TOP, not LIMIT. */
    @Override
    public boolean supportsLimit() {
        return false;
    }

    @Override
    public boolean supportsOffset() {
        return false;
    }

    @Override
    public String getAutoIncrementClause() {
        return " IDENTITY(1,1)";
    }

    @Override
    public String getDoubleTypeName() {
        return "FLOAT";
    }

    @Override
    public String getTextTypeName() {
        return "NVARCHAR(MAX)";
    }

    /** The type of a date and time value. */
    @Override
    public String getCatalogName() {
        return "DATETIME2";
    }

    /** The type of a binary value. */
    @Override
    public String getSchemaName() {
        return "VARBINARY(MAX)";
    }

    /**
     * Merges the rows of the source table into the table, matching on the key columns given by
     * index; the other columns are updated on a match. The UPDATE clause is left out when every
     * column is a key.
     */
    @Override
    public String buildMergeStatement(String tableName, String sourceTable, List<String> columnNames, int[] keyColumns) throws Exception {
        StringBuilder on = new StringBuilder();
        StringBuilder set = new StringBuilder();
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < columnNames.size(); i++) {
            String column = quoteName(columnNames.get(i));
            boolean key = false;
            for (int k : keyColumns) {
                if (k == i) {
                    key = true;
                    break;
                }
            }
            StringBuilder target = key ? on : set;
            if (target.length() > 0) {
                target.append(key ? " AND " : ",");
            }
            target.append("A.").append(column).append("=B.").append(column);
            if (columns.length() > 0) {
                columns.append(",");
                values.append(",");
            }
            columns.append(column);
            values.append("B.").append(column);
        }
        return "MERGE INTO " + tableName + " AS A USING " + sourceTable + " AS B ON (" + on + ")"
                + (set.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + set : "")
                + " WHEN NOT MATCHED THEN INSERT (" + columns + ") VALUES (" + values + ");";
    }

    /**
     * SQL Server renames a table with the sp_rename procedure, which takes the names as strings.
     */
    @Override
    public String renameTable(String oldName, String newName) throws Exception {
        return "EXEC sp_rename " + literal(oldName) + ", " + literal(newName);
    }

    private static String literal(String name) {
        return "N'" + StringUtils2.replace(name, "'", "''") + "'";
    }
}
