package WelveVex;

import java.sql.Types;
import java.util.Vector;

/**
 * The dummy table that a select without a FROM is given (see SysDummyVisitor): it is answered
 * locally with one row of one column, IBMREQD = 'Y', so the select is evaluated exactly once.
 */
final class SysDummyTable {
    private static final String COLUMN_NAME = "IBMREQD";

    private SysDummyTable() {
    }

    /**
     * True for the dummy table, matched by schema and name without regard to case; a table with
     * no schema matches by name alone.
     */
    public static boolean isDummy(TableReference table) {
        if (table == null || !isDummyTable(table.getTable())) {
            return false;
        }
        return StringUtils2.isNullOrEmpty(table.getSchema())
                || StringUtils2.equalsIgnoreCase(table.getSchema(), SysDummyVisitor.schemaName);
    }

    /**
     * True when the name is the dummy table's, without regard to case.
     */
    public static boolean isDummyTable(String tableName) {
        return tableName != null && StringUtils2.equalsIgnoreCase(tableName, SysDummyVisitor.dummyTableName);
    }

    /**
     * A new result with the dummy table's one row.
     */
    public static ResultSet2 createInstance() {
        ColumnInfo2[] columns = new ColumnInfo2[] {
            new ColumnInfo2(SysDummyVisitor.dummyTableName, SysDummyVisitor.dummyTableName, COLUMN_NAME,
                    COLUMN_NAME, Types.CHAR, 1)
        };
        Vector row = new Vector();
        row.add("Y");
        return new ResultSetBuilder(null, null).fetchSingleRow(columns, row).getResultSet();
    }

    /** Same as createInstance. */
    public static ResultSet2 create() {
        return createInstance();
    }
}
