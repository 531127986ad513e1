package WelveVex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
    public static CloneableArrayList<TableReference> collectTables(StatementNode node) throws Exception {
        TableCollector collector = new TableCollector();
        if (node != null) {
            collector.rewriteQuery(new ParsedStatement(node));
        }
        return collector.tables;
    }

    /** Same as collectTables. */
    public static CloneableArrayList<TableReference> collectColumns(StatementNode node) throws Exception {
        return collectTables(node);
    }

    /**
     * The table references of the statement that the policy lists, built by the policy, in the
     * order a TableCollector meets them.
     */
    public static CloneableArrayList<TableReference> collect(StatementNode node, RefPolicy policy) throws Exception {
        CloneableArrayList<TableReference> result = new CloneableArrayList<TableReference>();
        if (node != null) {
            node.visit(new WelveVex.TableCollector(result, policy));
        }
        return result;
    }

    /**
     * Adds to result, in order, the items of source that the indexer gives an index to (0 or
     * more); an item it gives -1 is left out.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void collect(List source, List result, KeyedIndexer indexer) {
        if (source == null) {
            return;
        }
        for (Object item : source) {
            if (item instanceof Visitor3 && indexer.indexOf((Visitor3) item) >= 0) {
                result.add(item);
            }
        }
    }

    /**
     * Normalizes the conditions of the query in place: a comparison of a value with a column is
     * turned so that the column stands on the left.
     */
    public static void normalizeCriteria(Query query) throws Exception {
        if (query != null) {
            new OperatorRewriter().rewriteQuery(new ParsedStatement(query));
        }
    }

    /**
     * Whether a table is a plain table whose columns are named straight: not a derived table, a
     * nested join or a table function.
     */
    public static boolean isColumnOnly(TableReference table) {
        return table != null && !table.hasNested() && !table.hasParent() && !table.hasSource();
    }

    /**
     * Whether a select item can be read without a table: a literal or variable, an item that takes
     * its value from such an expression, or a function call whose arguments all can; a wildcard or
     * a plain column reference needs a table.
     */
    public static boolean isPlainColumn(NamedNode item) {
        if (item == null || item instanceof WildcardSelectItem) {
            return false;
        }
        if (item instanceof FunctionExpression) {
            for (AbstractTaggedValue arg : ((FunctionExpression) item).getArgs()) {
                if (arg instanceof NamedNode && !isPlainColumn((NamedNode) arg)) {
                    return false;
                }
            }
            return true;
        }
        if (item instanceof ParameterExpression) {
            AbstractTaggedValue value = item.getParent();
            if (value == null) {
                return false;
            }
            return !(value instanceof NamedNode) || isPlainColumn((NamedNode) value);
        }
        return true;
    }

    /** Same as isPlainColumn. */
    public static boolean isValid(NamedNode column) {
        return isPlainColumn(column);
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
     * Whether a name stands in quotes: "", '', `` or [].
     */
    public static boolean isQuoted(String name) {
        if (name == null || name.length() < 2) {
            return false;
        }
        char first = name.charAt(0);
        char last = name.charAt(name.length() - 1);
        return (first == '"' && last == '"') || (first == '\'' && last == '\'') || (first == '`' && last == '`')
                || (first == '[' && last == ']');
    }

    /**
     * Whether a table name is one the engine holds itself rather than the source, such as the
     * #DUMMY table the cross apply queries read: a name that starts with '#'.
     */
    public static boolean isReserved(String name) {
        return name != null && name.startsWith("#");
    }

    /** Same as isReserved: such a table is kept out of what the source is asked to run. */
    public static boolean isExcluded(String name) {
        return isReserved(name);
    }

    /**
     * The commands that change rows (the write kinds of QueryType), and those that fill or clear
     * the cache.
     */
    private static final Set<String> WRITE_COMMANDS = new HashSet<String>(Arrays.asList(
            "INSERT", "UPDATE", "DELETE", "UPSERT", "MERGE", "REPLACE", "CACHE", "REPLICATE", "RESET"));

    /**
     * The statements that change the schema or the rights on it.
     */
    private static final Set<String> WRITE_STATEMENTS = new HashSet<String>(Arrays.asList(
            "CREATE", "DROP", "ALTER", "TRUNCATE", "RENAME", "GRANT", "REVOKE"));

    /**
     * Whether a name is a command that changes rows, such as INSERT or MERGE; case is ignored.
     */
    public static boolean isWriteCommand(String name) {
        return name != null && WRITE_COMMANDS.contains(name.trim().toUpperCase());
    }

    /**
     * Whether a name is a statement that changes the schema or its rights, such as CREATE, DROP or
     * GRANT; case is ignored.
     */
    public static boolean isWriteStatement(String name) {
        return name != null && WRITE_STATEMENTS.contains(name.trim().toUpperCase());
    }

    /**
     * Whether a function call writes: the function is named by a write command or statement.
     */
    public static boolean isWriteFunction(String name) {
        return isWriteCommand(name) || isWriteStatement(name);
    }

    /**
     * Whether none of the tables names a table: the list is null or empty, or every entry has an
     * empty table name.
     */
    public static boolean hasNoTables(List<TableReference> tables) {
        if (tables != null) {
            for (TableReference table : tables) {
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
    private static class TableCollector extends RewritingVisitor {
        private final CloneableArrayList<TableReference> tables = new CloneableArrayList<TableReference>();

        @Override
        protected TableReference rewriteSelect(TableReference table) throws Exception {
            if (table != null && !table.hasNested() && !table.hasSource() && !isEmptyName(table.getTable())
                    && !contains(table)) {
                tables.add(table);
            }
            return super.rewriteSelect(table);
        }

        private boolean contains(TableReference table) {
            for (TableReference known : tables) {
                if (StringUtils2.equalsIgnoreCase(known.getFullName(), table.getFullName())
                        && StringUtils2.equalsIgnoreCase(known.getAlias(), table.getAlias())) {
                    return true;
                }
            }
            return false;
        }
    }
}
