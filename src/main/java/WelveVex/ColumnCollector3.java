package WelveVex;

import java.util.List;

/**
 * Finds the tables a statement reads and tells apart the kinds of names its items carry.
 */
final class ColumnCollector3 {

    private ColumnCollector3() {
    }

    /**
     * The tables the statement reads, from its FROM list, its joins and its nested queries, each
     * once; derived tables and table functions are walked but not listed themselves.
     */
    public static CloneableArrayList<ColumnInfo> collectTables(ColumnInfoSet node) throws Exception {
        TableCollector collector = new TableCollector();
        if (node != null) {
            collector.rewriteQuery(new ParsedStatement(node));
        }
        return collector.tables;
    }

    /** Same as collectTables. */
    public static CloneableArrayList<ColumnInfo> collectColumns(ColumnInfoSet node) throws Exception {
        return collectTables(node);
    }

    /**
     * Whether a select item stands without a table: a single name or value, neither a wildcard
     * nor a function call.
     */
    public static boolean isPlainColumn(NamedNode item) {
        return !(item instanceof WildcardSelectItem) && !(item instanceof FunctionExpression);
    }

    /**
     * Whether a table name is missing: null or empty.
     */
    public static boolean isEmptyName(String name) {
        return name == null || name.length() == 0;
    }

    /** Same as isEmptyName. */
    public static boolean isEmpty(String name) {
        return isEmptyName(name);
    }

    /**
     * Whether none of the tables names a table: the list is null or empty, or every entry has an
     * empty table name.
     */
    public static boolean hasNoTables(List<ColumnInfo> tables) {
        if (tables != null) {
            for (ColumnInfo table : tables) {
                if (table != null && !isEmptyName(table.getTable())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks a statement and keeps each table it reads; nothing in the statement is changed.
     */
    private static class TableCollector extends QueryRewriter4 {
        private final CloneableArrayList<ColumnInfo> tables = new CloneableArrayList<ColumnInfo>();

        @Override
        protected ColumnInfo rewriteSelect(ColumnInfo table) throws Exception {
            if (table != null && !table.hasNested() && !table.hasSource() && !isEmptyName(table.getTable())
                    && !contains(table)) {
                tables.add(table);
            }
            return super.rewriteSelect(table);
        }

        private boolean contains(ColumnInfo table) {
            for (ColumnInfo known : tables) {
                if (StringUtils2.equalsIgnoreCase(known.getFullName(), table.getFullName())
                        && StringUtils2.equalsIgnoreCase(known.getAlias(), table.getAlias())) {
                    return true;
                }
            }
            return false;
        }
    }
}
