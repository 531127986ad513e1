/*
 * Decides how much of a parsed SELECT a connection can run itself, reporting Complete, Partial or
 * None together with the unsupported items grouped by clause. setState must come first: it stores
 * the connection options and turns the connection's capability names into boolean flags. query
 * then runs analyzeQueryTop, which resets the per-query state and hands select statements to
 * analyzeSelect. analyzeSelect checks unions, columns, table sources, joins, WHERE, GROUP BY,
 * HAVING, ORDER BY, LIMIT and OFFSET in turn, and it folds constant comparisons into a property
 * map. The result, lists and maps are instance fields shared by every check, which is why query
 * holds the instance lock.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SqlCapabilityChecker2 implements QueryRunner {
    /**
     * These labels are compared case-insensitively with formulaMode. Partial is also the default
     * when the connection sets no criteria.
     */
    public static String FULL_LABEL = "Full";
    public static String PARTIAL_LABEL = "Partial";
    public static String NO_FORMULA_LABEL = "NoFormula";

    /**
     * Placeholder item stored under the Where clause when Partial mode marks a whole WHERE as
     * unsupported without naming a specific part.
     */
    public static Object whereMarker = new Object();

    public static Object nullMarker = new Object();

    /**
     * The capability flags are all false until setState runs loadCapabilities, so an unconfigured
     * instance rejects every feature they gate.
     */
    protected boolean countAllowed;
    protected boolean avgAllowed;
    protected boolean maxAllowed;
    protected boolean minAllowed;
    protected boolean sumAllowed;
    protected boolean countDistinctAllowed;
    protected boolean stdevAllowed;
    protected boolean stdevpAllowed;
    protected boolean varAllowed;
    protected boolean varpAllowed;

    protected boolean leftJoinAllowed;
    protected boolean rightJoinAllowed;
    protected boolean fullJoinAllowed;
    protected boolean innerJoinAllowed;
    protected boolean crossJoinAllowed;
    protected boolean naturalJoinAllowed;
    protected boolean commaJoinAllowed;

    protected boolean subqueriesAllowed;
    protected boolean havingAllowed;
    protected boolean orderByAllowed;
    protected boolean groupByAllowed;
    protected boolean limitAllowed;
    protected boolean offsetAllowed;

    protected boolean nestedTablesAllowed;
    protected boolean unionAllowed;

    /**
     * Read from the SQLCapabilityCriteria property. Partial marks every WHERE as partial, and
     * NoFormula makes comparison operands that are functions go through the function lookup.
     */
    protected String formulaMode;
    protected ConnectionProperties options;

    protected DataMetadata cinfo;
    private CapabilityResult result;

    private List<Object> unsupportedItems;
    private Hashtable<Object, Object> properties;
    /**
     * A new map is created for each query analysis, so every result lists only the clauses of its
     * own query.
     */
    private Hashtable<QueryClauseType, List<Object>> unsupportedByClause = new Hashtable<>();

    @Override
    public PushdownAnalysis query(DataMetadata cinfo) throws Exception {
        // Provider connections get their metadata converted with the connection's normalization
        // options before analysis. The lock covers the whole analysis because it rewrites the
        // shared result fields.
        synchronized (this) {
            return (this.options instanceof ProviderConnection) ? this.analyzeQueryTop(Converters.convert(cinfo, ((ProviderConnection) this.options).getNormalizationOptions())) : this.analyzeQueryTop(cinfo);
        }
    }

    @Override
    public PushdownAnalysis update(DataMetadata cinfo) throws Exception {
        return new CapabilityResult(Completeness.None);
    }

    /**
     * The options must be stored before loadCapabilities runs, because isSupported reads them.
     */
    @Override
    public void setState(ConnectionProperties options) {
        this.options = (ProviderConnection) options;
        this.loadCapabilities();
    }

    @Override
    public ConnectionProperties getState() {
        return options;
    }

    /**
     * Returns the map filled by fold during the last analysis. It is null when no constant was
     * resolved or when the last query never reached analyzeSelect.
     */
    public Hashtable<Object, Object> getProperties() {
        return this.properties;
    }

    /**
     * Each failed check only lowers the completeness; a later Partial check never raises an
     * earlier None. The final status is therefore the worst one any failing check set.
     */
    protected PushdownAnalysis analyzeSelect(Query item) {
        // Both sides of a set operation are checked recursively into the same result and lists, so
        // their return values can be ignored.
        if (item instanceof CompositeSource) {
            CompositeSource set = (CompositeSource) item;

            this.analyzeSelect(set.getLeft());

            this.analyzeSelect(set.getRight());

            if (!this.isUnionAllowed(set)) {
                this.result.setCompleteness(Completeness.None);

                this.addUnsupportedClause(null, QueryClauseType.Union);
            }
        } else if (item instanceof SelectIntoQuery) {
            // SELECT INTO is never pushed down. A null item only registers the None clause key
            // with an empty list.
            this.result.setCompleteness(Completeness.None);

            this.addUnsupportedClause(null, QueryClauseType.None);
        }

        // Check fields
        for (Object expr : item.getColumns()) {
            if (!this.isFunctionAllowed((NamedNode) expr)) {
                this.markPartial();

                this.addUnsupportedClause(expr, QueryClauseType.SelectListItem);
            }
        }

        // Check subquery
        if (item instanceof SelectQuery) {
            // A SelectQuery checks each of its table sources; any other query checks its single
            // table.
            for (Object expr : ((SelectQuery) item).getTableSources()) {
                if (!this.isColumnAllowed((TableReference) expr)) {
                    this.result.setCompleteness(Completeness.None);

                    this.addUnsupportedClause(expr, QueryClauseType.SubSelect);
                }
            }
        } else {
            if (!isColumnAllowed(item.getTable())) {
                this.result.setCompleteness(Completeness.None);

                this.addUnsupportedClause(item.getTable(), QueryClauseType.SubSelect);
            }
        }

        // Check join type
        CloneableArrayList join = (CloneableArrayList) item.getJoins();

        if (join != null) {
            for (Object expr : join) {
                if (!this.isJoinAllowed((JoinSpec) expr)) {
                    this.result.setCompleteness(Completeness.None);

                    this.addUnsupportedClause((ValueExpression) expr, QueryClauseType.Join);
                }
            }
        }

        // Check multiple table sources
        if (item instanceof SelectQuery) {
            // The join variable is reused for the table-source list. For example "FROM a, b" with
            // commaJoinAllowed false gives None, and the whole list is recorded under Join.
            join = (CloneableArrayList) ((SelectQuery) item).getTableSources();

            // The result is None only when comma joins are not allowed and there are several
            // table sources.
            if (join != null && join.size() > 1 && !commaJoinAllowed) {
                this.result.setCompleteness(Completeness.None);

                this.addUnsupportedClause(join, QueryClauseType.Join);
            }
        }

        // Check where clause
        if (item.getWhere() != null) {
            // fold runs first in every mode, so constant properties are collected even when the
            // WHERE is then marked partial.
            this.fold((AbstractTaggedValue) item.getWhere());

            if (StringUtils2.equalsIgnoreCase(PARTIAL_LABEL, this.formulaMode)) {
                this.markPartial();

                // The return value is ignored here. The call is still made because
                // isOperandAllowed records unsupported ValueWrapper operands while it walks the
                // predicate.
                this.isPredicateAllowed((AbstractTaggedValue) item.getWhere());

                // The key check adds the marker only once, for example when both sides of a union
                // have a WHERE.
                if (!this.unsupportedByClause.containsKey(QueryClauseType.Where))
                    this.addUnsupportedClause(SqlCapabilityChecker2.whereMarker, QueryClauseType.Where);
            } else if (!this.isPredicateAllowed((AbstractTaggedValue) item.getWhere())) {
                this.markPartial();

                this.addUnsupportedClause(null, QueryClauseType.Where);
            }
        }
        // Check group by
        if (item.getGroupBy() != null) {
            for (Object group : item.getGroupBy()) {
                // isGroupingAllowed only reads a flag, so when grouping is off, every grouping
                // expression is recorded.
                if (!this.isGroupingAllowed((AbstractTaggedValue) group)) {
                    this.markPartial();

                    this.addUnsupportedClause((AbstractTaggedValue) group, QueryClauseType.Grouping);
                }
            }
        }

        // Check having
        if (item instanceof SelectQuery) {
            if (((SelectQuery) item).getHavingClause() != null) {
                if (!this.isConditionAllowed(((SelectQuery) item).getHavingClause())) {
                    this.markPartial();

                    this.addUnsupportedClause(null, QueryClauseType.Having);
                }
            }
        }

        // Check order by
        if (item.getOrderBy() != null) {
            for (Object order : item.getOrderBy()) {
                if (!this.isOrderByAllowed((ExpressionRef) order)) {
                    this.markPartial();

                    this.addUnsupportedClause((ExpressionRef) order, QueryClauseType.OrderBy);
                }
            }
        }
        // Check limit
        if (item.getLimit() != null) {
            if (!this.isLimitAllowed(item.getLimit())) {
                this.markPartial();

                this.addUnsupportedClause(item.getLimit(), QueryClauseType.Limit);
            }
        }
        // Check skip
        if (item.getOffset() != null) {
            AbstractTaggedValue skip = item.getOffset();

            int skipAmt = 0;

            // Only a constant offset above zero is checked. OFFSET 0, a non-constant offset, or a
            // value whose read throws all leave skipAmt at 0 and are never flagged, while OFFSET
            // 10 with offsetAllowed false gives Partial.
            if (skip.isConstant()) {
                Value val = skip.getTagValue();
                try {
                    skipAmt = val.getInt(-1);
                } catch (Exception e) {
                }
            }
            if (skipAmt > 0 && !this.isOffsetAllowed(skip)) {
                this.markPartial();

                this.addUnsupportedClause(item.getOffset(), QueryClauseType.Offset);
            }
        }

        // Extension point for subclasses. It runs after the built-in checks and before the lists
        // are attached, so status changes made there decide whether they are attached.
        this.analyzeHook(item);

        // The unsupported lists are attached only for a Partial or None result. The properties are
        // attached in every case and may be null.
        if (this.result.getCompleteness() == Completeness.Partial || this.result.getCompleteness() == Completeness.None) {
            this.result.setUnsupportedItems(this.unsupportedItems);

            this.result.setUnsupportedByClause(this.unsupportedByClause);
        }

        this.result.setProperties(this.properties);

        return this.result;
    }

    protected void analyzeHook(Query item) {
    }

    /**
     * Lowers Complete to Partial but leaves None untouched.
     */
    private void markPartial() {
        if (this.result.getCompleteness() != Completeness.None)
            this.result.setCompleteness(Completeness.Partial);
    }

    /**
     * Join types missing from the switch are rejected.
     */
    protected boolean isJoinAllowed(JoinSpec item) {
        switch (item.getJoinType()) {
            case LEFT:
                return this.leftJoinAllowed;
            case RIGHT:
                return this.rightJoinAllowed;
            case FULL:
                return this.fullJoinAllowed;
            case INNER:
                return this.innerJoinAllowed;
            case CROSS:
                return this.crossJoinAllowed;
            case NATURAL:
                return this.naturalJoinAllowed;
            case COMMA:
                return this.commaJoinAllowed;
            default:
                return false;
        }
    }

    protected boolean isFunctionAllowed(NamedNode item) {
        if (item instanceof FunctionExpression) {
            String name = item.getName();
            item.getNamespaceName();

            // COUNT and COUNT_BIG share one flag. COUNT_DISTINCT is governed only by its own flag,
            // because the "aggs" capability does not set it.
            if (!this.countAllowed && (StringUtils2.equalsIgnoreCase("COUNT", name) || StringUtils2.equalsIgnoreCase("COUNT_BIG", name)))
                return false;

            if (!this.avgAllowed && StringUtils2.equalsIgnoreCase("AVG", name))
                return false;

            if (!this.maxAllowed && StringUtils2.equalsIgnoreCase("MAX", name))
                return false;

            if (!this.minAllowed && StringUtils2.equalsIgnoreCase("MIN", name))
                return false;

            if (!this.sumAllowed && StringUtils2.equalsIgnoreCase("SUM", name))
                return false;

            if (!this.countDistinctAllowed) {
                if (StringUtils2.equalsIgnoreCase("COUNT_DISTINCT", name))
                    return false;
            }

            if (!this.stdevAllowed && StringUtils2.equalsIgnoreCase("STDEV", name))
                return false;

            if (!this.stdevpAllowed && StringUtils2.equalsIgnoreCase("STDEVP", name))
                return false;

            if (!this.varAllowed && StringUtils2.equalsIgnoreCase("VAR", name))
                return false;

            if (!this.varpAllowed && StringUtils2.equalsIgnoreCase("VARP", name))
                return false;

            if (this.options != null) {
                // When the connection has rewrite options for this SQL, the function must resolve
                // through them. A lookup that throws counts as not found, and any function that
                // resolves to an AggregateFunction is rejected here even if the flags above
                // allowed it.
                RewriteOptions adapter = this.options.getRewriteOptions(this.cinfo.getStatement().getSql());

                if (adapter != null) {
                    FunctionInfo fn = null;

                    try {
                        fn = adapter.findFunction(item.getName(), 2, null);
                    } catch (Exception e) {
                    }

                    // Unknown functions are not supported either
                    if (fn == null || fn instanceof AggregateFunction) {
                        return false;
                    }
                }
            }

            // Check arguments
            for (Object arg : ((FunctionExpression) item).getArgs()) {
                if (arg instanceof FunctionExpression)
                    if (!this.isFunctionAllowed((NamedNode) arg))
                        return false;
            }

            return true;
        } else if (item instanceof FieldRef) {
            return this.subqueriesAllowed;
        } else if (item instanceof ParameterExpression) {
            return true;
        } else if (item instanceof LiteralNode) {
            // A literal column is allowed only when the connection's SourceResolvesConstantColumns
            // property is true, which defaults to false.
            return ((ProviderConnection) this.options).getBoolean(ConnectorProperty.SourceResolvesConstantColumns, false);
        } else if (item instanceof ResolvedTypeRef)
            return false;

        return false;
    }

    /**
     * A table reference is rejected when it has nested content and nested tables are off, when it
     * has a source or type info, or when ColumnCollector3 excludes its table.
     */
    protected boolean isColumnAllowed(TableReference item) {
        if (!this.nestedTablesAllowed) {
            if (item.hasNested())
                return false;
        }

        if (item.hasSource())
            return false;

        if (item.hasTypeInfo())
            return false;

        if (ColumnCollector3.isExcluded(item.getTable()))
            return false;

        return true;
    }

    protected boolean isPredicateAllowed(AbstractTaggedValue item) {
        if (item instanceof LogicalExpression) {
            LogicalExpression po = (LogicalExpression) item;

            // Both sides are evaluated before they are combined, without short-circuiting, so
            // operand checks on the right side still record their unsupported items when the left
            // side fails.
            boolean left = this.isPredicateAllowed(po.getLeft());

            boolean right = this.isPredicateAllowed(po.getRight());

            if (left && right)
                return true;

            return false;
        } else if (item instanceof NotExpression) {
            return this.isPredicateAllowed(((NotExpression) item).getWrapped());
        } else if (item instanceof WrappedExpression) {
            return this.subqueriesAllowed;
        } else if (item instanceof SubqueryNode) {
            if (!this.nestedTablesAllowed) {
                // Only the first table of the inner query is checked for nesting.
                if (((SubqueryNode) item).getInner().getFirstTable().hasNested()) {
                    return false;
                }
            }

            return this.subqueriesAllowed;
        } else if (item instanceof ComparisonCondition) {
            // Comparison operands are inspected only in NoFormula mode or when subqueries are off;
            // otherwise every comparison passes.
            if (StringUtils2.equalsIgnoreCase(NO_FORMULA_LABEL, this.formulaMode) || !this.subqueriesAllowed) {
                ComparisonCondition co = (ComparisonCondition) item;

                boolean left = this.isOperandAllowed(co.getLhs());

                boolean right = this.isOperandAllowed(co.getRhs());

                if (left && right)
                    return true;

                return false;
            }
            return true;
        }

        return true;
    }

    protected boolean isOperandAllowed(AbstractTaggedValue item) {
        // Function operands are looked up only in NoFormula mode, using the same rules as
        // isFunctionAllowed. Each argument then goes through isPredicateAllowed, which accepts
        // plain values and recurses into logical and comparison arguments.
        if (item instanceof FunctionExpression && StringUtils2.equalsIgnoreCase(NO_FORMULA_LABEL, this.formulaMode)) {
            FunctionExpression fn = (FunctionExpression) item;

            if (this.options != null) {
                RewriteOptions adapter = this.options.getRewriteOptions(this.cinfo.getStatement().getSql());

                if (adapter != null) {
                    FunctionInfo fi = null;

                    try {
                        fi = adapter.findFunction(fn.getName(), 2, null);
                    } catch (Exception e) {
                    }

                    // Unknown functions are not supported either
                    if (fi == null || fi instanceof AggregateFunction) {
                        return false;
                    }
                }
            }

            // Check arguments
            for (Object arg : fn.getArgs()) {
                if (item instanceof FunctionExpression)
                    if (!this.isPredicateAllowed((AbstractTaggedValue) arg))
                        return false;
            }

            return true;
        } else if (item instanceof ValueWrapper) {
            // A rejected ValueWrapper goes only into the flat unsupported list, not under any
            // clause; the caller marks the clause.
            if (!this.subqueriesAllowed)
                this.addUnsupportedItem(item);

            return this.subqueriesAllowed;
        }

        return true;
    }

    private void fold(AbstractTaggedValue item) {
        if (item instanceof LogicalExpression) {
            LogicalExpression po = (LogicalExpression) item;

            this.fold(po.getLeft());

            this.fold(po.getRight());
        } else if (item instanceof NotExpression) {
            this.fold(((NotExpression) item).getWrapped());
        } else if (item instanceof ComparisonCondition) {
            // A comparison qualifies when its left side is a parameter and it is either an IN
            // against a TypeArray or a SubqueryNode.
            boolean hasConstant = (((ComparisonCondition) item).getOperator() == CompareOperator.IN && (((ComparisonCondition) item).getRhs() instanceof TypeArray)
                    || item instanceof SubqueryNode) && ((ComparisonCondition) item).getLhs() instanceof ParameterExpression;

            if (hasConstant) {
                // The parameter name is normalized with the statement's dialect before it is
                // passed to resolveConstant with the alias. A non-null result is stored, keyed by
                // the comparison node.
                String name = StringUtils2.normalizeName(((ParameterExpression) ((ComparisonCondition) item).getLhs()).getName(), this.cinfo.getStatement().asSelect().getDialect());

                String alias = ((ParameterExpression) ((ComparisonCondition) item).getLhs()).getAlias();

                Object constantValue = this.resolveConstant(name, alias);

                if (constantValue != null) {
                    this.putProperty(item, constantValue);
                }
            }
        }
    }

    /**
     * The base version resolves nothing, so properties stay null unless a subclass overrides it.
     */
    protected Object resolveConstant(String name, String alias) {
        return null;
    }

    protected boolean isConditionAllowed(AbstractExpression item) {
        // A missing HAVING always passes. A present one needs the having flag and must also pass
        // the predicate rules.
        if (item != null) {
            if (!this.havingAllowed)
                return false;

            return this.isPredicateAllowed((AbstractTaggedValue) item);
        }
        return true;
    }

    /**
     * This and the following checks only read a flag and ignore the expression, which subclasses
     * can inspect by overriding them.
     */
    protected boolean isOrderByAllowed(ExpressionRef item) {
        return this.orderByAllowed;
    }

    protected boolean isGroupingAllowed(AbstractTaggedValue item) {
        return this.groupByAllowed;
    }

    protected boolean isLimitAllowed(AbstractTaggedValue item) {
        return this.limitAllowed;
    }

    protected boolean isOffsetAllowed(AbstractTaggedValue item) {
        return this.offsetAllowed;
    }

    protected boolean isUnionAllowed(CompositeSource item) {
        return this.unionAllowed;
    }

    /**
     * When the options are not a ProviderConnection, including null, every capability reads false.
     */
    protected boolean isSupported(String property) {
        if (this.options instanceof ProviderConnection)
            return ((ProviderConnection) this.options).hasCapability(property);
        else
            return false;
    }

    /**
     * Splits the driver's supported-feature string on commas.
     */
    protected String[] getCapabilityNames() {
        return StringUtils2.split(DriverConstants.getSupportedFeatures(), true, ",", true);
    }

    /**
     * A null item only makes sure the clause key exists, with its list left empty. A non-null item
     * goes both into the clause list and into the flat list, and duplicates are kept.
     */
    protected void addUnsupportedClause(Object item, QueryClauseType clause) {
        List<Object> items = null;

        if (!this.unsupportedByClause.containsKey(clause)) {
            items = new ArrayList<Object>();

            this.unsupportedByClause.put(clause, items);
        } else
            items = this.unsupportedByClause.get(clause);

        if (item != null) {
            items.add(item);

            this.addUnsupportedItem(item);
        }
    }

    /**
     * The flat list is created lazily and stays null after a reset until the first item is added.
     */
    protected void addUnsupportedItem(Object item) {
        if (this.unsupportedItems == null) {
            this.unsupportedItems = new ArrayList<Object>();
        }

        this.unsupportedItems.add(item);
    }

    /**
     * Created lazily. Hashtable rejects null values, and fold passes only non-null ones.
     */
    protected void putProperty(Object item, Object prop) {
        if (this.properties == null)
            this.properties = new Hashtable<Object, Object>();

        this.properties.put(item, prop);
    }

    /**
     * Creates a Complete result if none exists yet and then overrides its status.
     */
    protected PushdownAnalysis resultWithStatus(Completeness status) {
        if (this.result == null) {
            this.result = new CapabilityResult(Completeness.Complete);
        }

        this.result.setCompleteness(status);

        return this.result;
    }

    /**
     * Requires a result, which exists only after an analysis or resultWithStatus has run.
     */
    protected Completeness getResultStatus() {
        return this.result.getCompleteness();
    }

    /**
     * Per-query state is reset here, including unsupportedByClause and properties.
     */
    private PushdownAnalysis analyzeQueryTop(DataMetadata cinfo) throws Exception {
        this.cinfo = cinfo;

        this.result = new CapabilityResult(Completeness.Complete);

        this.unsupportedItems = null;

        this.unsupportedByClause = new Hashtable<>();

        this.properties = null;

        // Only metadata of type 1 is analyzed; every other type, and any statement that is not a
        // select, reports Complete. A statement without a parsed node reports None. These early
        // results are new objects, not the shared result.
        if (cinfo.getType() == 1) {
            ParsedStatement query = cinfo.getStatement();

            if (query.getNode() == null) {
                return new CapabilityResult(Completeness.None);
            }

            if (query.asSelect() != null) {
                return this.analyzeSelect(query.asSelect());
            }
        }
        return new CapabilityResult(Completeness.Complete);
    }

    private void loadCapabilities() {
        // The "aggs" capability enables every aggregate flag except countDistinctAllowed.
        boolean aggregateEnabled = this.isSupported("aggs");

        // Function support
        this.countAllowed = aggregateEnabled || this.isSupported("count");

        this.avgAllowed = aggregateEnabled || this.isSupported("avg");

        this.maxAllowed = aggregateEnabled || this.isSupported("max");

        this.minAllowed = aggregateEnabled || this.isSupported("min");

        this.sumAllowed = aggregateEnabled || this.isSupported("sum");

        this.countDistinctAllowed = this.isSupported("countdistinct");

        this.stdevAllowed = aggregateEnabled || this.isSupported("stdev");

        this.stdevpAllowed = aggregateEnabled || this.isSupported("stdevp");

        this.varAllowed = aggregateEnabled || this.isSupported("var");

        this.varpAllowed = aggregateEnabled || this.isSupported("varp");

        // Join type
        boolean joinsAllowed = this.isSupported("joins");

        boolean outerJoinsAllowed = this.isSupported("outerjoins");

        this.leftJoinAllowed = joinsAllowed || outerJoinsAllowed || this.isSupported("leftjoins");

        this.rightJoinAllowed = joinsAllowed || outerJoinsAllowed || this.isSupported("rightjoins");

        this.fullJoinAllowed = joinsAllowed || this.isSupported("fulljoins");

        this.innerJoinAllowed = joinsAllowed || this.isSupported("innerjoins");

        this.crossJoinAllowed = joinsAllowed || this.isSupported("crossjoins");

        this.naturalJoinAllowed = joinsAllowed || this.isSupported("natualjoins");

        this.commaJoinAllowed = joinsAllowed || this.isSupported("commajoins");

        // SQL statements
        this.subqueriesAllowed = this.isSupported("subqueries");

        this.unionAllowed = this.isSupported("union");

        // Query clause
        this.havingAllowed = this.isSupported("having");

        this.orderByAllowed = this.isSupported("orderby");

        this.groupByAllowed = this.isSupported("groupby");

        this.limitAllowed = this.isSupported("limit");

        this.offsetAllowed = this.isSupported("offset");

        // Nested tables
        this.nestedTablesAllowed = this.isSupported("nestedtables");

        // Capability criteria
        if (this.options instanceof ProviderConnection)
            this.formulaMode = ((ProviderConnection) this.options).getString(ConnectorProperty.SQLCapabilityCriteria, PARTIAL_LABEL);
        else
            this.formulaMode = ConnectionFactory.defaultProperties.getString(ConnectorProperty.SQLCapabilityCriteria, PARTIAL_LABEL);
    }

    /**
     * Returns a new instance of the same runtime class through its no-argument constructor, or
     * null for null input. The copy is not configured, so setState must be called on it before
     * query.
     */
    public static QueryRunner createPrototype(QueryRunner clone) throws Exception {
        if (clone == null)
            return null;

        return (QueryRunner) clone.getClass().newInstance();
    }
}
