/*
 * Splits a single SELECT with many select items into slices of a fixed size and rebuilds it as
 * SELECT * over those slices joined on primary key columns. createPlan groups the items, gathers
 * key columns of every source table through the ClauseTracker's session, gives each slice a clone
 * of the query holding its items plus any missing keys, and chains the slices with inner joins on
 * equal keys. It returns null when slicing does not apply.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class QuerySlicer extends AbstractRowFactory {
    private ClauseTracker context;
    private static final String PK_ALIAS_PREFIX = "VSPK";
    private static final String ALIAS_PREFIX = "VST_";

    public QuerySlicer(CdcReader connection, RewriteOptions options, ClauseTracker context) {
        super(connection, options);
        this.context = context;
    }

    /**
     * Names are uniqueName("VST_") followed by the index of the slice's first select item, for
     * example 2 for a slice starting at item 2.
     */
    private String aliasName(int i) {
        return QueryPart.uniqueName(ALIAS_PREFIX) + i;
    }

    // Adds the primary key columns of the table and of the tables it is joined with.
    private void addPrimaryKeys(TableReference table, CloneableArrayList<NamedNode> columns, ClauseTracker tracker) throws Exception {
        // Only simple tables and tables with a join condition contribute keys; each primary key
        // column becomes a ParameterExpression bound to the table.
        if (table.isSimple() || table.hasCondition()) {
            ColumnInfo2[] keys = tracker.getSession().getColumns(table.getCatalog(), table.getSchema(), table.getTableName());
            boolean found = false;
            for (ColumnInfo2 key : keys) {
                if (key.isPrimaryKey()) {
                    columns.add(new ParameterExpression(table, key.getColumnName()));
                    found = true;
                }
            }
            // A contributing table without any primary key stops planning, as the message says the
            // self-join cannot be formed.
            if (!found)
                throw new Exception("Primary key not found in '" + table.getTableName()
                        + "' in order to calculate a self-join query.");
        }
        // Recursion then follows the condition's table and the parent, so keys of every table in a
        // join chain are gathered.
        if (table.hasCondition())
            addPrimaryKeys(table.getCondition().getTable(), columns, tracker);
        if (table.hasParent())
            addPrimaryKeys(table.getParent(), columns, tracker);
    }

    private CloneableArrayList<NamedNode> collectPrimaryKeys(CloneableArrayList<TableReference> tables, CloneableArrayList<NamedNode> columns, ClauseTracker tracker)
            throws Exception {
        for (TableReference c : tables)
            addPrimaryKeys(c, columns, tracker);
        return columns;
    }

    /**
     * Maps each key column into the slice: a matching column already there is reused, otherwise
     * one is added under a fresh VSPK alias to both the slice and the root's attribute list. The
     * result lists, in key order, references to each key's alias through a table named after the
     * slice.
     */
    private CloneableArrayList<NamedNode> remapColumns(CloneableArrayList<NamedNode> sources, String sliceName, CloneableArrayList<NamedNode> outerSlice, CloneableArrayList<NamedNode> allColumns) {
        Hashtable map = new Hashtable();
        CloneableArrayList mapped = new CloneableArrayList();
        for (NamedNode col : sources) {
            TableReference table = col.getTable();
            TableReference alias = (TableReference)map.get(table);
            if (null == alias) {
                alias = new TableReference(sliceName);
                map.put(table, alias);
            }
            NamedNode existing = null;
            for (NamedNode item : outerSlice) {
                // A match must be a ParameterExpression with the same name ignoring case, and both
                // tables must have equal aliases ignoring case or both be null; one null table
                // never matches.
                if (!(item instanceof ParameterExpression) ||
                    !StringUtils2.equalsIgnoreCase(item.getName(), col.getName())) continue;
                TableReference ta = item.getTable();
                TableReference tb = col.getTable();
                if (ta != null && tb != null && StringUtils2.equalsIgnoreCase(ta.getAlias(), tb.getAlias())) {
                    existing = item;
                    break;
                } else if (ta == null && tb == null) {
                    existing = item;
                    break;
                }
            }
            if (null == existing) {
                CloneableArrayList dst = outerSlice;
                String alias2 = QueryPart.uniqueName(PK_ALIAS_PREFIX);
                existing = new ParameterExpression(table, col.getName(), alias2);
                dst.add(existing);
                allColumns.add(existing);
            }
            mapped.add(new ParameterExpression(alias, existing.getAlias()));
        }
        return mapped;
    }

    @Override
    protected Query createPlan(CdcReader connection) throws Exception {
        StatementNode root = connection.getStatement().getNode();
        if (root instanceof QueryNode) {
            List statements = ((QueryNode)root).getChildren();
            // Only a query node whose sole child is a SelectQuery is sliced; anything else yields
            // null.
            if (statements != null && statements.size() == 1 &&
                statements.get(0) instanceof SelectQuery) {
                SelectQuery spec = (SelectQuery)statements.get(0);
                CloneableArrayList columns = spec.getColumns();
                // The node's getType value is the number of select items per slice.
                int maxPerSlice = ((QueryNode)root).getType();
                Hashtable aliasMap = new Hashtable();
                ArrayList allSlices = new ArrayList();
                ArrayList allSliceNames = new ArrayList();
                CloneableArrayList currentSlice = new CloneableArrayList();
                allSlices.add(currentSlice);
                String sliceName = aliasName(0);
                allSliceNames.add(sliceName);
                for (int i = 0; i < columns.size(); i++) {
                    NamedNode item = (NamedNode)columns.get(i);
                    String currentName = sliceName;
                    TableReference tgt = null;
                    TableReference source = item.getTable();
                    if (null == source)
                        source = spec.getFirstTable();
                    String name = source.getAlias();
                    aliasMap.put(currentName + name, name);
                    currentSlice.add(item);
                    if (i + 1 != columns.size()) {
                        // A new slice opens only after a full slice when more items follow, so
                        // none is empty: with 5 items and 2 per slice the slices are items 0-1,
                        // 2-3 and 4, named with 0, 2 and 4.
                        if (currentSlice.size() == maxPerSlice) {
                            currentSlice = new CloneableArrayList();
                            allSlices.add(currentSlice);
                            sliceName = aliasName(i + 1);
                            allSliceNames.add(sliceName);
                        }
                    } else if (allSlices.size() == 1) {
                        if (DebugFlags.enabled)
                            DebugFlags.log("Slicing is not required");
                        // All items fit into one slice, so no plan is built.
                        return null;
                    } else {
                        break;
                    }
                }
                CloneableArrayList primaryKeys = collectPrimaryKeys(spec.getTableSources(), new CloneableArrayList(), context);
                TableReference prevTarget = null;
                CloneableArrayList prevSlice = null;
                SelectQuery newRoot = new SelectQuery(spec.getDialect());
                CloneableArrayList constRefs = new CloneableArrayList();
                constRefs.add(new WildcardSelectItem());
                newRoot.setTableRefs(constRefs);
                ParseContext rootCtx = new ParseContext(newRoot, false, false);
                // Slices are built from last to first so each earlier slice can join onto the
                // target already built for the later ones.
                for (int i = allSlices.size() - 1; i >= 0; i--) {
                    CloneableArrayList slice = (CloneableArrayList)allSlices.get(i);
                    String sliceName2 = (String)allSliceNames.get(i);
                    SelectQuery sliceSpec = (SelectQuery)spec.clone();
                    ParseContext sliceCtx = new ParseContext(sliceSpec, false, false);
                    sliceCtx.setTableRefs(slice);
                    if (i != allSlices.size() - 1) {
                        CloneableArrayList cols = remapColumns(primaryKeys, sliceName2, slice, rootCtx.getAttributes());
                        AbstractExpression cond = null;
                        // Both key lists follow the order of primaryKeys, so each key is compared
                        // with the same-position key of the later slice; for keys 0 and 1 the
                        // condition is (k1 = p1) AND (k0 = p0).
                        for (int k = 0; k < prevSlice.size(); k++) {
                            NamedNode prev = (NamedNode)prevSlice.get(k);
                            NamedNode cur = (NamedNode)cols.get(k);
                            ComparisonCondition eq = new ComparisonCondition(cur, CompareOperator.EQUAL, prev);
                            if (k == 0) {
                                cond = eq;
                                if (prevSlice.size() == 1)
                                    break;
                            } else {
                                cond = new LogicalExpression(eq, LogicalOperator.And, cond);
                            }
                        }
                        JoinSpec join = new JoinSpec(JoinType.INNER, prevTarget, cond);
                        // The slice becomes a nested query named after the slice, inner joined to
                        // the previous target, and replaces it as the chain head.
                        prevTarget = new TableReference(null, null, "NESTED_QUERY", sliceName2, join, null, sliceCtx, null, null, null);
                        prevSlice = cols;
                    } else {
                        CloneableArrayList cols = remapColumns(primaryKeys, sliceName2, slice, rootCtx.getAttributes());
                        prevSlice = cols;
                        // The last slice starts the chain as a plain nested source without a join.
                        prevTarget = new TableReference(sliceCtx, sliceName2);
                    }
                }
                // After the loop the chain head is the first slice joined to all later ones.
                rootCtx.setSource(prevTarget);
                return rootCtx;
            }
        }
        return null;
    }

    @Override
    protected QueryPlan runPlan(ExecutionContext execution, ExtendedConnection connection, boolean asReader) throws Exception {
        // The caller's asReader is ignored; the base class always runs with false.
        return super.runPlan(execution, connection, false);
    }
}
