/*
 * Resolves the columns that a parsed statement produces and walks its condition tree, reporting
 * each select item to a ResultReader2 and each comparison to a ParseCallback. Base table columns
 * come from a dual-table description, a Criteria source or the connection, and they are cached per
 * table in a ColumnCache that child analyzers, created for subqueries, share by reference.
 * Children made for conditions point back through parent, so qualified names can resolve against
 * enclosing queries. Name lookups go through NamedElementList subclasses, whose match mode follows
 * bit 1 of the flags.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class StatementAnalyzer
{
    public static class MatchModes
    {
        public static final int EXACT = 1;
        public static final int LOOSE = 2;
    }
    
    /**
     * Also cast to SessionContext when expressions are prepared and when the context is built, so
     * in those paths it must be one.
     */
    private ConnectionProperties connection;
    private Criteria source;
    private StatementNode statement;
    /**
     * Bit 1 makes name lookups relaxed-only and marks the cache cacheable; the lookup lists
     * receive all bits but test only bit 1.
     */
    private int flags;
    private ResultReader2 visitor;
    private ParseCallback listener;
    /**
     * Created on first use by getColumnInfo and handed to readers and callbacks with every
     * reported item.
     */
    private ColumnMetadataReader columnInfo;
    private BaseContext context;
    /**
     * Enclosing analyzer of a subquery, set by analyzeStatement; null at the top level and in
     * children made by analyzeColumn and resolveColumnList.
     */
    private StatementAnalyzer parent;
    /**
     * Shared by reference with every child from createChild, so metadata fetched for a subquery is
     * reused by the outer query and the other way round.
     */
    private ColumnCache cache;
    /**
     * FROM and join tables of the current statement, built once by getTableColumns and cleared by
     * setStatement.
     */
    private TableNameList tableColumns;
    
    public StatementAnalyzer(final ConnectionProperties connection, final StatementNode statement) {
        this.connection = connection;
        this.statement = statement;
        this.cache = new ColumnCache();
        this.flags = 0;
    }
    
    private StatementAnalyzer() {
        this.cache = new ColumnCache();
        this.flags = 0;
    }
    
    public void setFlags(final int flags) {
        this.flags = flags;
        // Setting bit 1 switches the cache to cacheable; clearing it later does not switch it
        // back, and the cache fixes its matching mode when its first entry is stored, so call this
        // before any lookup.
        if ((this.flags & 0x1) > 0) {
            this.cache.setCacheable(true);
        }
    }
    
    public void setSource(final Criteria source) {
        this.source = source;
    }
    
    public StatementNode getStatement() {
        return this.statement;
    }
    
    public void setStatement(final StatementNode statement) {
        this.statement = statement;
        // The new cache starts non-cacheable, so setFlags must be repeated after setStatement for
        // bit 1 to reach the cache.
        this.cache = new ColumnCache();
        this.tableColumns = null;
    }
    
    public void setVisitor(final ResultReader2 visitor) {
        this.visitor = visitor;
    }
    
    public void setListener(final ParseCallback listener) {
        this.listener = listener;
    }
    
    public void analyze() throws Exception {
        // Select items are only reported when a visitor is set; the condition tree is walked
        // either way.
        if (this.visitor != null) {
            final CloneableArrayList attributes = this.statement.getAttributes();
            for (int i = 0; i < attributes.size(); ++i) {
                this.analyzeColumn((NamedNode)attributes.get(i), this.visitor);
            }
        }
        if (this.statement.getValueNode() != null) {
            // The listener receives every comparison, so it must be set when the condition
            // contains one.
            this.analyzeStatement(this.statement.getValueNode(), this.visitor, this.listener);
        }
    }
    
    /**
     * Logical expressions are walked left side first, NOT is unwrapped, subqueries and wrapped
     * queries each get a child analyzer, and each comparison goes to callback with this analyzer's
     * column reader; any other node fails with Not supported.
     */
    public void analyzeStatement(final AbstractTaggedValue expr, final ResultReader2 reader, final ParseCallback callback) throws Exception {
        if (expr instanceof LogicalExpression) {
            this.analyzeStatement(((LogicalExpression)expr).getLeft(), reader, callback);
            this.analyzeStatement(((LogicalExpression)expr).getRight(), reader, callback);
        }
        else if (expr instanceof NotExpression) {
            this.analyzeStatement(((NotExpression)expr).getWrapped(), reader, callback);
        }
        else if (expr instanceof SubqueryNode) {
            final Query query = ((SubqueryNode)expr).getInner();
            // The child shares connection and cache, takes this analyzer's visitor and the given
            // callback, and links back so its qualified names can also resolve against this
            // query's tables.
            final StatementAnalyzer child = this.createChild();
            child.statement = query;
            child.visitor = this.visitor;
            child.listener = callback;
            child.parent = this;
            child.analyze();
        }
        else if (expr instanceof WrappedExpression) {
            final Query query = ((WrappedExpression)expr).getExpression();
            final StatementAnalyzer child = this.createChild();
            child.statement = query;
            child.visitor = this.visitor;
            child.listener = callback;
            child.parent = this;
            child.analyze();
        }
        else {
            if (!(expr instanceof ComparisonCondition)) {
                throw Messages3.createException("StatementAnalyze", "Not supported.", new Object[0]);
            }
            final ComparisonCondition comparison = (ComparisonCondition)expr;
            callback.process(this.getColumnInfo(), comparison);
        }
    }
    
    /**
     * Reports one select item to reader by node kind: wildcards expand to table columns, parameter
     * expressions resolve to one column, functions, literals and resolved type refs get a
     * synthetic column, and field refs take the single column of their subquery; any other kind
     * fails.
     */
    public void analyzeColumn(final NamedNode node, final ResultReader2 reader) throws Exception {
        if (node instanceof WildcardSelectItem) {
            final TableReference table = node.getNamespace();
            if (table == null) {
                // An unqualified wildcard expands over every FROM and join table in list order,
                // with dual-table columns allowed.
                final TableNameList tables = this.getTableColumns();
                for (int i = 0; i < tables.size(); ++i) {
                    final TableReference t = tables.get(i);
                    for (final ColumnInfo2 column : this.resolveColumnList(t, true)) {
                        reader.readRow(this.getColumnInfo(), t, node, column);
                    }
                }
            }
            else {
                // A qualified wildcard uses the table whose alias matches the qualifier.
                final TableReference t = this.getTableColumns().find(table.getAlias());
                for (final ColumnInfo2 column : this.resolveColumnList(t, true)) {
                    reader.readRow(this.getColumnInfo(), t, node, column);
                }
            }
        }
        else if (node instanceof ParameterExpression) {
            // The qualifier, or the statement's own table when there is none, picks the table; the
            // column is then found by name among its columns.
            final TableReference table = this.findQualifier((node.getNamespace() == null) ? null : node.getNamespace().getAlias());
            ColumnInfo2 column = this.resolveColumnList(table, false).find(node.getName());
            if (column == null) {
                // readRowChecked can mark the miss as handled through this one-element array; if
                // it stays false, the exception is thrown.
                final boolean[] handled = { false };
                final DatabaseException exception = Messages3.createException("COLUMN_NOT_FOUND", "Unable to find the column '{0}' in the table '{1}'.", new Object[] { node.getName(), table.getQuoted() });
                reader.readRowChecked(this.getColumnInfo(), table, node, exception, handled);
                if (!handled[0]) {
                    throw exception;
                }
            }
            // After a handled miss this still runs with a null column.
            reader.readRow(this.getColumnInfo(), table, node, column);
        }
        else if (node instanceof FunctionExpression || node instanceof LiteralNode || node instanceof ResolvedTypeRef) {
            // Type, size, precision and scale come from preparing the rewritten expression in this
            // analyzer's context; readRow gets no table for the resulting column.
            final ConversionInfo info = ((SessionContext)this.connection).getExpressionRewriter().transform(node).prepare(this.getContext());
            final ColumnInfo2 column = new ColumnInfo2(-1, null, null, null, null, node.getName(), node.getAlias(), info.dataType, -1, info.columnSize, info.precision, info.scale, false, false, false, true, true, false, false, null, null, null);
            reader.readRow(this.getColumnInfo(), null, node, column);
        }
        else {
            if (!(node instanceof FieldRef)) {
                throw Messages3.createException("StatementAnalyze", "Not Support the column type.", new Object[0]);
            }
            final ValueWrapper path = (ValueWrapper)((FieldRef)node).getChild();
            // The subquery is analyzed by an unlinked child and must yield exactly one column,
            // which is reported with no table; zero or several columns fail.
            final StatementAnalyzer child = this.createChild();
            child.statement = path.getValue();
            final List list = child.getColumnInfo().getAllColumns();
            if (list == null || list.size() != 1) {
                throw Messages3.createException("StatementAnalyze", "Unable to find the sub query column '{0}' in the table.", new Object[] { node.getName() });
            }
            final ColumnInfo2 column = (ColumnInfo2)list.get(0);
            reader.readRow(this.getColumnInfo(), null, node, column);
        }
    }
    
    public void applyVisitor(final StatementNode node, final StatementExecutor2 executor) throws Exception {
        new TableVisitor(executor).rewriteModifyStatement(node);
    }
    
    /**
     * For a compound source the leftmost branch supplies the tables; it must be a SelectQuery,
     * whose FROM sources, with sibling replacements, come first, and its join tables follow only
     * when isComplete holds.
     */
    private TableNameList getTableColumns() throws Exception {
        if (this.tableColumns == null) {
            this.tableColumns = new TableNameList(this.flags);
            StatementNode c1 = this.statement;
            if (this.statement instanceof CompositeSource) {
                while (c1 instanceof CompositeSource) {
                    c1 = ((CompositeSource)c1).getLeft();
                }
            }
            if (!(c1 instanceof SelectQuery)) {
                throw Messages3.createException("StatementAnalyze", "Not Support.", new Object[0]);
            }
            this.tableColumns.addAll(this.buildColumnList((SelectQuery)c1));
            if (c1.isComplete()) {
                final CloneableArrayList joins = ((Query)c1).getJoins();
                for (int i = 0; i < joins.size(); ++i) {
                    this.tableColumns.add(((JoinSpec)joins.get(i)).getTable());
                }
            }
        }
        return this.tableColumns;
    }
    
    private TableReference findMatchingColumn(final CloneableArrayList<TableReference> candidates, final TableReference target) {
        // Only simple targets are matched, returning the first candidate with a strictly equal
        // alias; otherwise null.
        if (target.isSimple()) {
            for (int i = 0; i < candidates.size(); ++i) {
                final TableReference candidate = candidates.get(i);
                if (StringUtils2.equalsStrict(target.getAlias(), candidate.getAlias())) {
                    return candidate;
                }
            }
        }
        return null;
    }
    
    /**
     * With siblings, each FROM table is replaced by the sibling sharing its alias, keeping order
     * and count; without siblings the select's own list is returned, not a copy.
     */
    private CloneableArrayList<TableReference> buildColumnList(final SelectQuery select) {
        final CloneableArrayList tables = select.getTableSources();
        final CloneableArrayList siblings = select.getSiblings();
        if (siblings != null && siblings.size() > 0) {
            final CloneableArrayList<TableReference> result = new CloneableArrayList<TableReference>(tables.size());
            for (int i = 0; i < tables.size(); ++i) {
                final TableReference table = (TableReference)tables.get(i);
                final TableReference match = this.findMatchingColumn(siblings, table);
                if (match == null) {
                    result.add(table);
                }
                else {
                    result.add(match);
                }
            }
            return result;
        }
        return tables;
    }
    
    private ColumnInfo2[] resolveColumns(final TableReference table, final boolean includeDual) throws Exception {
        // On a cache miss the dual-table description is used only when includeDual is true, the
        // IncludeDualTable property reads true and the table is the dual table; otherwise the
        // Criteria source if set, else the connection. A null result is stored too, but get then
        // returns null, so the next call fetches again.
        ColumnInfo2[] columns = this.cache.get(table);
        if (columns == null) {
            if (includeDual && StringUtils2.parseBoolean(this.connection.getProperty("IncludeDualTable"), false) && ColumnFactory.isDualTable(table.getCatalog(), table.getSchema(), table.getTable())) {
                columns = JavaTypeMapper.describeTable(table.getCatalog(), table.getSchema(), table.getTable());
            }
            else if (this.source != null) {
                columns = this.source.getColumns(table.getCatalog(), table.getSchema(), table.getTable());
            }
            else {
                columns = this.connection.getColumns(table.getCatalog(), table.getSchema(), table.getTable());
            }
            this.cache.put(table, columns);
        }
        return columns;
    }
    
    /**
     * Picks the first applicable source: a nested query's columns via a child analyzer, a parent
     * table's columns, the columns of the table's own source, or the table's own metadata; a fresh
     * list is built on each call.
     */
    private ColumnNameList resolveColumnList(final TableReference table, final boolean includeDual) throws Exception {
        final ColumnNameList result = new ColumnNameList(this.flags);
        if (table.getNested() != null) {
            final Query query = table.getNested();
            final StatementAnalyzer child = this.createChild();
            child.statement = query;
            final List list = child.getColumnInfo().getAllColumns();
            for (int i = 0; i < list.size(); ++i) {
                // The child's columns must be UpperCaseColumnInfo, or the cast fails.
                final UpperCaseColumnInfo column = (UpperCaseColumnInfo)list.get(i);
                // The rebuilt column drops catalog and schema and takes the derived table's alias
                // as its table name.
                result.add(new ColumnInfo2(-1, null, null, table.getAlias(), column.getBaseColumnName(), column.getColumnName(), column.getColumnLabel(), column.getDataType(), column.getColumnSize(), column.getScale(), false, false, false, true, true, false, false, column.getRemarks(), column.getDefaultValue(), HeaderListUtil.toPairList(column)));
            }
        }
        else if (table.getParent() != null) {
            // A table with a parent reads the parent's columns, through the same cache.
            result.addElements(this.resolveColumns(table.getParent(), includeDual));
        }
        else if (table.hasSource()) {
            result.addElements(ValuesTableIterator.create(table.getSource()).getColumns());
        }
        else {
            result.addElements(this.resolveColumns(table, includeDual));
        }
        return result;
    }
    
    private TableReference findQualifier(final String qualifier) throws Exception {
        // Without a qualifier the statement's own table is used, replaced by a same-alias sibling
        // when one exists; the result can be null.
        if (qualifier == null) {
            final TableReference current = this.statement.getParent();
            final CloneableArrayList siblings = this.statement.getSiblings();
            if (siblings != null && current != null) {
                final TableReference match = this.findMatchingColumn(siblings, current);
                if (match != null) {
                    return match;
                }
            }
            return current;
        }
        // Searches this analyzer first, then the enclosing ones
        StatementAnalyzer node = this;
        while (node != null) {
            final TableReference found = node.getTableColumns().find(qualifier);
            // Stops at the first hit or at the outermost analyzer, so an inner alias hides an
            // outer one of the same name; null means no level knew it.
            if (found != null || node.parent == null) {
                return found;
            }
            node = node.parent;
        }
        return null;
    }
    
    private BaseContext getContext() {
        if (this.context == null) {
            // Built on first use; the connection must be a SessionContext.
            this.context = new StatementContext(this, (SessionContext)this.connection, this.statement);
        }
        return this.context;
    }
    
    private ColumnMetadataReader getColumnInfo() {
        if (this.columnInfo == null) {
            this.columnInfo = new ColumnMetadataReader(this);
        }
        return this.columnInfo;
    }
    
    protected StatementAnalyzer createChild() {
        // Only connection and cache carry over; flags start at 0, source, context and table list
        // start empty, and callers set statement, visitor, listener and parent themselves.
        final StatementAnalyzer child = new StatementAnalyzer();
        child.connection = this.connection;
        child.cache = this.cache;
        return child;
    }
    
    /**
     * Expression context for this analyzer: connection, converters, comparison matcher and query
     * creation go to a ConnectionContext3 for the same session and statement, while column lookup
     * goes to the owner's column reader.
     */
    class StatementContext extends BaseContext
    {
        private StatementAnalyzer owner;
        private ConnectionContext3 delegate;
        
        public StatementContext(final StatementAnalyzer owner, final SessionContext session, final StatementNode statement) {
            this.owner = owner;
            this.delegate = new ConnectionContext3(session, statement, null);
        }
        
        @Override
        public ConnectionProperties getConnection() {
            return this.delegate.getConnection();
        }
        
        @Override
        public ValueConverter getWriteConverter() {
            return this.delegate.getWriteConverter();
        }
        
        @Override
        public ValueConverter getReadConverter() {
            return this.delegate.getReadConverter();
        }
        
        @Override
        public Matcher2 getComparisonMatcher() {
            return this.delegate.getComparisonMatcher();
        }
        
        @Override
        public ColumnInfo2 findColumn(final NamedNode node) throws Exception {
            // Function calls never resolve to a column here; other nodes take the first column the
            // reader finds for them.
            if (node instanceof FunctionExpression) {
                return null;
            }
            return this.owner.getColumnInfo().getFirstColumnOf(node);
        }
        
        @Override
        public FunctionInfo createQuery(final FunctionExpression function) throws Exception {
            return this.delegate.createQuery(function);
        }
        
        @Override
        public boolean isAcceptDateTimeStrings() {
            // Returns the inherited field as is, not the delegate's value; getBuiltinFunctions
            // does the same.
            return this.acceptDateTimeStrings;
        }
        
        @Override
        public Hashtable<String, Object> getBuiltinFunctions() {
            return this.builtinFunctions;
        }
    }
    
    class TableNameList extends NamedElementList<TableReference, String>
    {
        public TableNameList(final int flags) {
            super(flags);
        }
        
        @Override
        protected boolean matches(final TableReference table, final String name, final boolean exact) {
            // A table with a parent is matched by the parent's alias, not its own; matching is
            // strict or relaxed as find requests.
            String alias = null;
            if (table.getParent() != null) {
                alias = table.getParent().getAlias();
            }
            else {
                alias = table.getAlias();
            }
            if (exact) {
                return StringUtils2.equalsStrict(alias, name);
            }
            return StringUtils2.equalsRelaxed(alias, name);
        }
    }
    
    class ColumnNameList extends NamedElementList<ColumnInfo2, String>
    {
        public ColumnNameList(final int flags) {
            super(flags);
        }
        
        @Override
        protected boolean matches(final ColumnInfo2 column, final String name, final boolean exact) {
            // Columns match by column name only, not by table.
            if (exact) {
                return StringUtils2.equalsStrict(column.getColumnName(), name);
            }
            return StringUtils2.equalsRelaxed(column.getColumnName(), name);
        }
    }
    
    class ColumnRefMatcher extends NamedElementList<QualifiedColumns, TableReference>
    {
        public ColumnRefMatcher(final int flags) {
            super(flags);
        }
        
        @Override
        protected boolean matches(final QualifiedColumns item, final TableReference table, final boolean exact) {
            // Catalog and schema of the cached entry only constrain the match when set: an entry
            // for ORDERS with null catalog and schema matches ORDERS in any catalog and schema.
            if (exact) {
                if (item.qualifier.getCatalog() != null && !StringUtils2.equalsStrict(item.qualifier.getCatalog(), table.getCatalog())) {
                    return false;
                }
                if (item.qualifier.getSchema() != null && !StringUtils2.equalsStrict(item.qualifier.getSchema(), table.getSchema())) {
                    return false;
                }
                return StringUtils2.equalsStrict(item.qualifier.getTable(), table.getTable());
            }
            else {
                if (item.qualifier.getCatalog() != null && !StringUtils2.equalsRelaxed(item.qualifier.getCatalog(), table.getCatalog())) {
                    return false;
                }
                if (item.qualifier.getSchema() != null && !StringUtils2.equalsRelaxed(item.qualifier.getSchema(), table.getSchema())) {
                    return false;
                }
                return StringUtils2.equalsRelaxed(item.qualifier.getTable(), table.getTable());
            }
        }
    }
    
    /**
     * Element list searched by a qualifier; subclasses define how one element matches in exact and
     * relaxed mode.
     */
    abstract class NamedElementList<TElement, TQualifier> extends ArrayList<TElement>
    {
        protected List<TElement> items;
        protected int flags;
        
        protected NamedElementList(final int flags1) {
            this.flags = flags1;
            this.items = new ArrayList<TElement>();
        }
        
        protected abstract boolean matches(final TElement p0, final TQualifier p1, final boolean p2);
        
        // With flag 1 only the pass with exact == false runs; otherwise a pass with exact == true comes first
        public TElement find(final TQualifier qualifier) {
            // So with bit 1 clear an exact match later in the list beats a relaxed match earlier,
            // while with bit 1 set the earliest relaxed match wins.
            if ((this.flags & 0x1) > 0) {
                for (int i = 0; i < this.size(); ++i) {
                    final Object candidate = this.get(i);
                    if (this.matches((TElement)candidate, qualifier, false)) {
                        return (TElement)candidate;
                    }
                }
            }
            else {
                for (int i = 0; i < this.size(); ++i) {
                    final Object candidate = this.get(i);
                    if (this.matches((TElement)candidate, qualifier, true)) {
                        return (TElement)candidate;
                    }
                }
                for (int i = 0; i < this.size(); ++i) {
                    final Object candidate = this.get(i);
                    if (this.matches((TElement)candidate, qualifier, false)) {
                        return (TElement)candidate;
                    }
                }
            }
            return null;
        }
        
        public void addElements(final TElement[] elements) {
            // A null array adds nothing, which covers a null column array from resolveColumns.
            if (elements != null) {
                for (int i = 0; i < elements.length; ++i) {
                    this.add(elements[i]);
                }
            }
        }
    }
    
    class ColumnCache
    {
        private ColumnRefMatcher entries;
        private boolean cacheable;
        
        public ColumnCache() {
            this.cacheable = false;
        }
        
        public void setCacheable(final boolean cacheable) {
            this.cacheable = cacheable;
        }
        
        public void put(final TableReference table, final ColumnInfo2[] columns) {
            if (this.entries == null) {
                // Entries get flag 1 (relaxed only) when cacheable, else 2, whose bit 1 is clear
                // so lookups try exact first; the choice is fixed at the first put.
                this.entries = new ColumnRefMatcher(this.cacheable ? 1 : 2);
            }
            final QualifiedColumns entry = new QualifiedColumns();
            entry.qualifier = table;
            entry.columns = columns;
            // Nothing checks for an existing entry, so repeated puts append and get returns the
            // first match.
            this.entries.add(entry);
        }
        
        public ColumnInfo2[] get(final TableReference table) {
            if (this.entries == null) {
                return null;
            }
            final QualifiedColumns entry = this.entries.find(table);
            if (entry != null) {
                return entry.columns;
            }
            return null;
        }
    }
    
    /**
     * One cache entry: the table as requested and the columns fetched for it, possibly null.
     */
    class QualifiedColumns
    {
        public TableReference qualifier;
        public ColumnInfo2[] columns;
    }
}
