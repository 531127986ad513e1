package WelveVex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The table work of the cache, backup and transfer tasks on a real database: creating a table for
 * columns, merging, copying, clearing, renaming and dropping tables, and finding columns by name
 * and against the key settings of a task.
 */
public class TableBuilder {

    protected TableBuilder() {
    }

    // ------------------------------------------------------------------ names and columns

    /**
     * Whether two names are the same, ignoring case unless caseSensitive is set; null matches
     * only null.
     */
    public static boolean namesMatch(String name1, String name2, boolean caseSensitive) {
        if (name1 == null || name2 == null) {
            return name1 == name2;
        }
        return caseSensitive ? name1.equals(name2) : name1.equalsIgnoreCase(name2);
    }

    /**
     * The index of the first column with the name, or -1.
     */
    public static int findColumnIndex(ColumnInfo2[] columns, String name, boolean caseSensitive) {
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i] != null && namesMatch(columns[i].getName(), name, caseSensitive)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The index of the first column with the name, or -1, the name taken as the database stores
     * it: 1 upper case, 2 lower case, else as it is written.
     */
    public static int findColumnIndex(ColumnInfo2[] columns, String name, int identifierCase) {
        if (name != null) {
            if (identifierCase == 1) {
                name = name.toUpperCase();
            } else if (identifierCase == 2) {
                name = name.toLowerCase();
            }
        }
        return findColumnIndex(columns, name, true);
    }

    /**
     * Whether the column is a key of the task: one of its key columns when it names any,
     * ignoring case, else a key of the table.
     */
    public static boolean isKeyColumn(ColumnInfo2 column, TableTransferSettings settings) {
        if (settings != null && settings.keyColumns != null && settings.keyColumns.length > 0) {
            for (String key : settings.keyColumns) {
                if (namesMatch(key, column.getName(), false)) {
                    return true;
                }
            }
            return false;
        }
        return column.isKey();
    }

    /**
     * The positions of the source columns a mapping writes (those not mapped to -1), in order.
     */
    public static int[] buildIndex(ColumnInfo2[] columns, Integer[] mapping) {
        List<Integer> positions = new ArrayList<Integer>();
        int count = (mapping == null) ? 0 : mapping.length;
        for (int i = 0; i < count; i++) {
            if (mapping[i] != null && mapping[i] != -1) {
                positions.add(mapping[i]);
            }
        }
        int[] index = new int[positions.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = positions.get(i);
        }
        return index;
    }

    /**
     * The type an unsigned integer column is read as: the next wider one, so that its whole range
     * fits (an unsigned BIGINT is read as DECIMAL); other types are kept.
     */
    public static int mapType(int jdbcType) {
        switch (jdbcType) {
            case Types.TINYINT:
            case BaseDatabase.UNSIGNED_TINYINT_TYPE:
                return Types.SMALLINT;
            case Types.SMALLINT:
            case BaseDatabase.UNSIGNED_SMALLINT_TYPE:
                return Types.INTEGER;
            case Types.INTEGER:
            case BaseDatabase.UNSIGNED_INTEGER_TYPE:
                return Types.BIGINT;
            case Types.BIGINT:
            case BaseDatabase.UNSIGNED_BIGINT_TYPE:
                return Types.DECIMAL;
            default:
                return jdbcType;
        }
    }

    /**
     * The type name an unsigned integer column is created with: the next wider type, as mapType
     * gives it; other names are kept.
     */
    public static String mapType(String typeName) {
        String name = StringUtils2.stripSuffix(typeName);
        if (name == null) {
            return typeName;
        }
        switch (name.toLowerCase()) {
            case "tinyint":
                return "smallint";
            case "smallint":
                return "int";
            case "int":
            case "integer":
            case "mediumint":
                return "bigint";
            case "bigint":
                return "decimal(20,0)";
            default:
                return typeName;
        }
    }

    /**
     * The name of the unsigned form of an integer type (UNSIGNED INTEGER...); the JDBC name for
     * any other type.
     */
    public static String typeName(int jdbcType) {
        switch (jdbcType) {
            case Types.TINYINT:
                return BaseDatabase.UNSIGNED_TINYINT_NAME;
            case Types.SMALLINT:
                return BaseDatabase.UNSIGNED_SMALLINT_NAME;
            case Types.INTEGER:
                return BaseDatabase.UNSIGNED_INTEGER_NAME;
            case Types.BIGINT:
                return BaseDatabase.UNSIGNED_BIGINT_NAME;
            default:
                return JavaTypeMapper.getTypeName(jdbcType);
        }
    }

    // ------------------------------------------------------------------ tables

    /**
     * Creates the table with the columns, in the types of the database; the key columns of the
     * task make its primary key. The modifiers (such as GLOBAL TEMPORARY) go before TABLE, and a
     * commit option (PRESERVE, DELETE) gives ON COMMIT ... ROWS.
     */
    public static void createTable(BaseDatabase db, TableReference table, ColumnInfo2[] columns, String modifiers,
            String commitOption, TableTransferSettings settings) throws Exception {
        StringBuilder sql = new StringBuilder("CREATE ");
        if (!StringUtils2.isNullOrEmpty(modifiers)) {
            sql.append(modifiers).append(' ');
        }
        sql.append("TABLE ").append(db.getTableNameSql(table)).append(" (");
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            ColumnInfo2 column = columns[i];
            String name = db.quoteIdentifier(column.getName());
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(name).append(' ').append(columnType(db.driver, column));
            if (!column.isNullable()) {
                sql.append(" NOT NULL");
            }
            if (isKeyColumn(column, settings)) {
                if (keys.length() > 0) {
                    keys.append(", ");
                }
                keys.append(name);
            }
        }
        if (keys.length() > 0) {
            sql.append(", PRIMARY KEY (").append(keys).append(')');
        }
        sql.append(')');
        if (!StringUtils2.isNullOrEmpty(commitOption)) {
            sql.append(" ON COMMIT ").append(commitOption).append(" ROWS");
        }
        execute(db, sql.toString());
    }

    /**
     * Merges the rows of a table into another with the statement of the database's dialect,
     * matching on the key columns of the task; a dialect with no merge statement updates the rows
     * found by key and inserts the others.
     */
    public static void mergeInto(BaseDatabase db, TableReference source, ColumnInfo2[] columns, TableReference target,
            TableTransferSettings settings) throws Exception {
        List<String> names = new ArrayList<String>();
        List<Integer> keyIndexes = new ArrayList<Integer>();
        for (int i = 0; i < columns.length; i++) {
            names.add(columns[i].getName());
            if (isKeyColumn(columns[i], settings)) {
                keyIndexes.add(i);
            }
        }
        int[] keys = new int[keyIndexes.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = keyIndexes.get(i);
        }
        String targetName = db.getTableNameSql(target);
        String sourceName = db.getTableNameSql(source);
        String sql = db.driver.buildMergeSql(targetName, sourceName, names, keys);
        if (sql != null) {
            execute(db, sql);
            return;
        }

        StringBuilder list = new StringBuilder();
        StringBuilder match = new StringBuilder();
        StringBuilder set = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            String name = db.quoteIdentifier(names.get(i));
            if (i > 0) {
                list.append(", ");
            }
            list.append(name);
            if (keyIndexes.contains(i)) {
                if (match.length() > 0) {
                    match.append(" AND ");
                }
                match.append(targetName).append('.').append(name).append(" = s.").append(name);
            } else {
                if (set.length() > 0) {
                    set.append(", ");
                }
                set.append(name).append(" = (SELECT s.").append(name).append(" FROM ").append(sourceName)
                    .append(" s WHERE {0})");
            }
        }
        if (match.length() > 0) {
            if (set.length() > 0) {
                execute(db, "UPDATE " + targetName + " SET " + set.toString().replace("{0}", match)
                    + " WHERE EXISTS (SELECT 1 FROM " + sourceName + " s WHERE " + match + ")");
            }
            execute(db, "INSERT INTO " + targetName + " (" + list + ") SELECT " + list + " FROM " + sourceName
                + " s WHERE NOT EXISTS (SELECT 1 FROM " + targetName + " WHERE " + match + ")");
        } else {
            execute(db, "INSERT INTO " + targetName + " (" + list + ") SELECT " + list + " FROM " + sourceName);
        }
    }

    /**
     * Copies every row of a table into another with the same columns.
     */
    public static void copyRows(BaseDatabase db, TableReference source, TableReference target) throws Exception {
        execute(db, "INSERT INTO " + db.getTableNameSql(target) + " SELECT * FROM " + db.getTableNameSql(source));
    }

    /**
     * Deletes every row of the table.
     */
    public static void truncateTable(BaseDatabase db, TableReference table) throws Exception {
        execute(db, "DELETE FROM " + db.getTableNameSql(table));
    }

    /**
     * Drops the table; a failure is thrown.
     */
    public static void dropTable(BaseDatabase db, TableReference table) throws Exception {
        db.dropTable(table, false);
    }

    /**
     * Renames the table, in the statement of the database's dialect; the new name is that of the
     * target table, in the schema of the table.
     */
    public static void renameTable(BaseDatabase db, TableReference table, TableReference newName) throws Exception {
        execute(db, db.driver.renameTable(table.getTable(), newName.getTable()));
    }

    /**
     * Makes way for the table to be created anew: drops it when it exists.
     */
    public static void prepareTable(BaseDatabase db, TableReference table) throws Exception {
        if (tableExists(db, table)) {
            dropTable(db, table);
        }
    }

    /**
     * Whether the table exists: whether the database reports columns for it.
     */
    public static boolean tableExists(Connection3 connection, TableReference table) throws Exception {
        ColumnInfo2[] columns = connection.getColumns2(table.getCatalog(), table.getSchema(), table.getTable());
        return columns != null && columns.length > 0;
    }

    private static void execute(BaseDatabase db, String sql) throws Exception {
        db.executeCommand(new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
    }

    /**
     * The type a column is created with, in the type names of the dialect.
     */
    private static String columnType(DatabaseDialect driver, ColumnInfo2 column) {
        int size = column.getColumnSize();
        switch (mapUnsigned(column.getDataType())) {
            case Types.BIT:
            case Types.BOOLEAN:
                return driver.getBitTypeName();
            case Types.TINYINT:
                return driver.getTinyIntTypeName();
            case Types.SMALLINT:
                return driver.getSmallIntTypeName();
            case Types.INTEGER:
                return driver.getIntTypeName();
            case Types.BIGINT:
                return driver.getBigIntTypeName();
            case Types.REAL:
            case Types.FLOAT:
                return driver.getFloatTypeName();
            case Types.DOUBLE:
                return driver.getDoubleTypeName();
            case Types.DECIMAL:
            case Types.NUMERIC:
                return driver.getDecimalTypeName(column.getPrecision(), column.getScale());
            case Types.DATE:
                return driver.getLabel();
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return driver.getTypeName();
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return driver.getCatalogName();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return driver.getSchemaName();
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return driver.getTextTypeName();
            case Types.NCHAR:
            case Types.NVARCHAR:
                return driver.getVarcharTypeName(true, size > 0 ? size : 2000);
            case 66647:
                return driver.getVarcharTypeName(false, 36);
            default:
                return driver.getVarcharTypeName(false, size > 0 ? size : 2000);
        }
    }

    /**
     * The type an unsigned type code of the database stands for: the next wider signed type.
     */
    private static int mapUnsigned(int jdbcType) {
        switch (jdbcType) {
            case BaseDatabase.UNSIGNED_TINYINT_TYPE:
            case BaseDatabase.UNSIGNED_SMALLINT_TYPE:
            case BaseDatabase.UNSIGNED_INTEGER_TYPE:
            case BaseDatabase.UNSIGNED_BIGINT_TYPE:
                return mapType(jdbcType);
            default:
                return jdbcType;
        }
    }
}
