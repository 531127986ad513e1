package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQL writer behind QueryBuilder. visitNode takes the parts of a statement (its kind, target
 * table, select list, sources, joins, conditions, groupings, order, row limits, assignments,
 * values and column definitions); the other visit methods replace single parts, and build writes
 * the SQL text of the parts. renderNode and the other render methods write a node at once,
 * without touching the statement being built.
 *
 * Names are quoted with the options (a SqlSyntax). The parser dialect of the builder, when
 * there is one, is asked first through its format hooks; a hook that gives null leaves the node
 * to the standard syntax. Named parameters are written as placeholders in the form of the
 * options, unless the options are an IdentifierQuoter that resolves them: then their values are
 * written into the text.
 *
 * The static helpers convert identifiers to the case a database stores them in and escape names
 * and string literals. The registry holds the builders of the named dialects.
 */
public class QuerySqlWriter {

    /**
     * Creates the builder of a named dialect.
     */
    public interface Factory {
        QueryBuilder create() throws Exception;
    }

    /**
     * The builders of the named dialects, by upper-cased name. The builders are loaded by class
     * name, so a dialect whose builder is not part of the build is not registered.
     */
    public static final Map<String, Factory> registry = new HashMap<String, Factory>();

    static {
        register(QueryBuilder.SQLITE, "WelveVex.SqliteDialect4");
        register(QueryBuilder.MYSQL, "WelveVex.MySqlDialect2");
        register(QueryBuilder.ORACLE, "WelveVex.OracleDialect2");
    }

    private static void register(String dialect, String className) {
        final Class<?> type;
        try {
            type = Class.forName(className, false, QuerySqlWriter.class.getClassLoader());
        } catch (Throwable e) {
            return;
        }
        if (!QueryBuilder.class.isAssignableFrom(type)) {
            return;
        }
        registry.put(dialect.toUpperCase(), new Factory() {
            public QueryBuilder create() throws Exception {
                return (QueryBuilder) type.getDeclaredConstructor().newInstance();
            }
        });
    }

    private static final String SELECT = "SELECT";
    private static final String INSERT = "INSERT";
    private static final String UPDATE = "UPDATE";
    private static final String DELETE = "DELETE";

    private final QueryBuilder owner;
    private SqlSyntax options = SqlSyntax.DEFAULT.copy();
    private final List<String> names = new ArrayList<String>();

    // ------------------------------------------------------------------ the statement being built
    private String kind;
    private String text;
    private boolean distinct;
    private boolean lineBreaks;
    private TableName table;
    private CloneableArrayList<NamedNode> selectList = new CloneableArrayList<NamedNode>();
    private CloneableArrayList<NamedNode> columnNames = new CloneableArrayList<NamedNode>();
    private CloneableArrayList<TableName> sources = new CloneableArrayList<TableName>();
    private CloneableArrayList<JoinSpec> joins = new CloneableArrayList<JoinSpec>();
    private AbstractExpression where;
    private AbstractExpression having;
    private List<Object> groupBy = new ArrayList<Object>();
    private CloneableArrayList<ExpressionRef> orderBy = new CloneableArrayList<ExpressionRef>();
    private AbstractTaggedValue limit;
    private AbstractTaggedValue offset;
    private List<AbstractTaggedValue[]> assignments = new ArrayList<AbstractTaggedValue[]>();
    private CloneableArrayList<AbstractTaggedValue[]> rows = new CloneableArrayList<AbstractTaggedValue[]>();
    private CloneableArrayList<ColumnInfo2> columns = new CloneableArrayList<ColumnInfo2>();
    private Query query;

    /**
     * A writer for the builder, which gives the parser dialect; a writer without a builder writes
     * standard SQL.
     */
    public QuerySqlWriter(QueryBuilder owner) {
        this.owner = owner;
    }

    // ------------------------------------------------------------------ static helpers

    /**
     * The identifier in the case the database stores unquoted identifiers in: upper or lower
     * case, or as it is.
     */
    public static String convert(String name, SqlSyntax info) {
        if (name == null || info == null) {
            return name;
        }
        if (info.isUpperCase()) {
            return name.toUpperCase();
        }
        if (info.isLowerCase()) {
            return name.toLowerCase();
        }
        return name;
    }

    /** Same as convert. */
    public static String normalize(String name, SqlSyntax info) {
        return convert(name, info);
    }

    /**
     * The name with each closing bracket doubled, for writing it between brackets.
     */
    public static String escape(String name) {
        return escape(name, "[", "]");
    }

    /**
     * The name with each closing quote doubled, for writing it between the quotes.
     */
    public static String escape(String name, String open, String close) {
        if (name == null || close == null || close.length() == 0) {
            return name;
        }
        return name.replace(close, close + close);
    }

    /**
     * Appends the value as a SQL string literal: in single quotes, with each quote doubled.
     */
    public static void appendEscaped(StringBuilder sb, String value) {
        sb.append('\'').append(value.replace("'", "''")).append('\'');
    }

    // ------------------------------------------------------------------ options

    public void setOptions(SqlSyntax options) {
        this.options = options == null ? SqlSyntax.DEFAULT.copy() : options;
    }

    public SqlSyntax getOptions() {
        return this.options;
    }

    /**
     * The names of the named parameters written, in order.
     */
    public String[] getNames() {
        return this.names.toArray(new String[this.names.size()]);
    }

    private SqlDialect dialect() {
        return this.owner == null ? null : this.owner.getTypeMap();
    }

    // ------------------------------------------------------------------ taking a statement

    private void reset() {
        kind = null;
        text = null;
        distinct = false;
        table = null;
        selectList = new CloneableArrayList<NamedNode>();
        columnNames = new CloneableArrayList<NamedNode>();
        sources = new CloneableArrayList<TableName>();
        joins = new CloneableArrayList<JoinSpec>();
        where = null;
        having = null;
        groupBy = new ArrayList<Object>();
        orderBy = new CloneableArrayList<ExpressionRef>();
        limit = null;
        offset = null;
        assignments = new ArrayList<AbstractTaggedValue[]>();
        rows = new CloneableArrayList<AbstractTaggedValue[]>();
        columns = new CloneableArrayList<ColumnInfo2>();
        query = null;
    }

    /**
     * Takes the statement to build: the parts of the node replace those taken before.
     */
    public void visitNode(AbstractNode node) throws Exception {
        reset();
        if (node == null) {
            return;
        }
        SqlDialect dialect = dialect();
        String hooked = dialect == null || !(node instanceof StatementNode) ? null : dialect.formatCatalog((StatementNode) node);
        if (hooked != null) {
            kind = "TEXT";
            text = hooked;
        } else if (node instanceof RawCommand) {
            kind = "TEXT";
            text = ((RawCommand) node).getText();
        } else if (node instanceof Query) {
            visitQuery(node);
        } else if (node instanceof UpdateStatement2) {
            visitUpdate((UpdateStatement2) node);
        } else if (node instanceof DeleteStatement) {
            visitDelete((DeleteStatement) node);
        } else if (node instanceof ModificationStatement) {
            visitInsert((ModificationStatement) node);
        } else if (node instanceof CreateTableStatement) {
            visitCreateTable((CreateTableStatement) node);
        } else if (node instanceof DropTableStatement2) {
            visitDrop((DropTableStatement2) node);
        } else if (node instanceof CreateViewStatement) {
            visitCreateView((CreateViewStatement) node);
        } else if (node instanceof AlterTableNode) {
            visitAlterTable((AlterTableNode) node);
        } else if (node instanceof TruncateNode) {
            visitTruncate((TruncateNode) node);
        } else if (node instanceof ProcedureCallParser) {
            visitCall((ProcedureCallParser) node);
        } else if (node instanceof CallStatement) {
            visitExec((CallStatement) node);
        } else if (node instanceof SelectStatement) {
            visitGetDeleted((SelectStatement) node);
        } else if (node instanceof CacheNode) {
            visitCache((CacheNode) node);
        } else if (node instanceof JobNode) {
            visitJob((JobNode) node);
        } else if (node instanceof OdetteNamedObject) {
            visitLoadMemoryQuery((OdetteNamedObject) node);
        } else if (node instanceof MemoryQueryStatement) {
            visitMemoryQuery((MemoryQueryStatement) node);
        } else if (node instanceof StatementNode) {
            visitStatement((StatementNode) node);
        } else {
            throw unsupported(node);
        }
    }

    private static DatabaseException unsupported(Object node) {
        return new DatabaseException("QueryBuilder", "The statement cannot be written as SQL: "
                + (node == null ? "null" : node.getClass().getSimpleName()) + ".");
    }

    /**
     * A SELECT: its select list, sources with their joins, conditions, grouping, order and row
     * limits.
     */
    public void visitQuery(AbstractNode node) throws Exception {
        Query q = (Query) node;
        kind = SELECT;
        text = null;
        query = q;
        SqlDialect dialect = dialect();
        String hooked = dialect == null ? null : dialect.formatQuery(q);
        if (hooked != null) {
            kind = "TEXT";
            text = hooked;
            return;
        }
        orderBy = copy(q.getOrderBy());
        limit = q.getLimit();
        offset = q.getOffset();
        if (q instanceof CompositeSource) {
            CompositeSource set = (CompositeSource) q;
            text = setSide(set.getLeft(), false) + " " + (set.getDescriptor() == SetOperator.UNION_ALL ? "UNION ALL"
                    : set.getDescriptor().name()) + " " + setSide(set.getRight(), true);
            return;
        }
        distinct = q.isDistinct();
        selectList = copy(q.getTableRefs());
        sources = new CloneableArrayList<TableName>();
        joins = new CloneableArrayList<JoinSpec>();
        CloneableArrayList<TableReference> tables = q.getTableSources();
        if (tables != null) {
            for (TableReference source : tables) {
                sources.add(source);
            }
        }
        where = q.getWhereClause();
        having = q.getHavingClause();
        groupBy = new ArrayList<Object>();
        if (q.getSelectItems() != null) {
            groupBy.addAll(q.getSelectItems());
        }
    }

    /**
     * A side of a set operation; in parentheses when it has an order or row limits of its own, or
     * when it is itself a set operation on the right.
     */
    private String setSide(Query side, boolean right) throws Exception {
        String sql = renderNode(side);
        boolean own = (side.getOrderBy() != null && !side.getOrderBy().isEmpty()) || side.getLimit() != null
                || side.getOffset() != null;
        return own || (right && side instanceof CompositeSource) ? "(" + sql + ")" : sql;
    }

    /**
     * Replaces the row limit of the query visited last; a null offset keeps its offset.
     */
    public void setLimit(AbstractTaggedValue limit, AbstractTaggedValue offset) {
        this.limit = limit;
        if (offset != null) {
            this.offset = offset;
        }
    }

    public void visitUpdate(UpdateStatement2 node) throws Exception {
        kind = UPDATE;
        table = node.getParent();
        assignments = new ArrayList<AbstractTaggedValue[]>();
        if (node.getAttributes() != null) {
            for (NamedNode field : node.getAttributes()) {
                visitPair(field, field.getAssignedValue());
            }
        }
        sources = new CloneableArrayList<TableName>();
        if (node.getFromTables() != null) {
            for (TableReference source : node.getFromTables()) {
                sources.add(source);
            }
        }
        where = node.getValueNode();
    }

    public void visitDelete(DeleteStatement node) throws Exception {
        kind = DELETE;
        table = node.getParent();
        where = node.getValueNode();
    }

    private void visitInsert(ModificationStatement node) throws Exception {
        kind = INSERT;
        text = node.keyword;
        table = node.getParent();
        columnNames = copy(node.getColumnNames());
        query = node.getSelect();
        rows = new CloneableArrayList<AbstractTaggedValue[]>();
        for (Object row : node.getValues()) {
            Object[] values = (Object[]) row;
            AbstractTaggedValue[] copy = new AbstractTaggedValue[values.length];
            for (int i = 0; i < values.length; i++) {
                copy[i] = (AbstractTaggedValue) values[i];
            }
            rows.add(copy);
        }
    }

    public void visitCreateTable(CreateTableStatement node) throws Exception {
        kind = "CREATE TABLE";
        table = node.getParent();
        columns = copy(node.getColumns());
        query = node.getAsQuery();
        StringBuilder sql = new StringBuilder("CREATE ");
        if (!StringUtils2.isNullOrEmpty(node.getModifiers())) {
            sql.append(node.getModifiers()).append(' ');
        }
        sql.append("TABLE ");
        if (node.isIfNotExists()) {
            sql.append("IF NOT EXISTS ");
        }
        text = sql.toString();
        if (!StringUtils2.isNullOrEmpty(node.getCommitOption())) {
            groupBy = new ArrayList<Object>();
            groupBy.add(" ON COMMIT " + node.getCommitOption());
        }
    }

    public void visitDrop(DropTableStatement2 node) throws Exception {
        kind = "DROP";
        table = node.getParent();
        String type = StringUtils2.isNullOrEmpty(node.getTableType()) ? "TABLE" : node.getTableType();
        text = "DROP " + type + " " + (node.isIfExists() ? "IF EXISTS " : "");
    }

    public void visitCreateView(CreateViewStatement node) throws Exception {
        kind = "CREATE VIEW";
        table = node.getParent();
        columnNames = copy(node.getAttributes());
        query = node.getViewQuery();
    }

    private void visitAlterTable(AlterTableNode node) throws Exception {
        kind = "ALTER TABLE";
        table = node.getParent();
        SqlDialect dialect = dialect();
        AbstractColumnExpression action = node.getDefinition();
        String clause = dialect == null ? null : dialect.formatProcedure(action);
        if (clause == null) {
            clause = formatAlterAction(action);
        }
        text = clause;
        distinct = node.isIfExists();
    }

    private String formatAlterAction(AbstractColumnExpression action) throws Exception {
        if (action instanceof RenameTableOperation) {
            return " RENAME TO " + renderTable(((RenameTableOperation) action).getNewName());
        }
        if (action instanceof RenameColumnAction) {
            RenameColumnAction rename = (RenameColumnAction) action;
            return " RENAME COLUMN " + quote(rename.getColumn().getName()) + " TO " + quote(rename.getTarget().getName());
        }
        if (action == null) {
            throw unsupported(null);
        }
        StringBuilder sql = new StringBuilder();
        String verb;
        if (action.getSource() == AlterOperation.ADD_COLUMN) {
            // An AddColumnOperation keeps in its aggregate flag whether COLUMN was written.
            verb = action.isAggregate() ? " ADD COLUMN " : " ADD ";
        } else if (action.getSource() == AlterOperation.DROP_COLUMN) {
            verb = " DROP COLUMN ";
        } else {
            throw unsupported(action);
        }
        for (ColumnInfo2 column : action.getArguments()) {
            if (sql.length() > 0) {
                sql.append(",");
            }
            sql.append(verb).append(verb.startsWith(" ADD") ? columnDefinition(column) : quote(column.name));
        }
        return sql.toString();
    }

    public void visitTruncate(TruncateNode node) throws Exception {
        kind = "TRUNCATE";
        table = node.getParent();
        text = "TRUNCATE TABLE ";
    }

    /**
     * EXEC procedure with its parameters, as name = value pairs when they are named.
     */
    public void visitExec(CallStatement node) throws Exception {
        kind = "EXEC";
        table = node.getParent();
        text = "EXEC ";
        rows = new CloneableArrayList<AbstractTaggedValue[]>();
        rows.add(values(node.getChildren()));
    }

    /**
     * CALL procedure(parameters).
     */
    public void visitCall(ProcedureCallParser node) throws Exception {
        kind = "CALL";
        table = node.getParent() != null ? node.getParent() : new TableName(node.getProcedureName());
        text = "CALL ";
        rows = new CloneableArrayList<AbstractTaggedValue[]>();
        rows.add(values(node.getChildren()));
    }

    private static AbstractTaggedValue[] values(CloneableArrayList<ValueExpression> list) {
        return list == null ? new AbstractTaggedValue[0] : list.toArray(new AbstractTaggedValue[list.size()]);
    }

    /**
     * GETDELETED FROM table [WHERE condition]: the rows deleted at the source.
     */
    public void visitGetDeleted(SelectStatement node) throws Exception {
        kind = "GETDELETED";
        table = node.getParent();
        where = node.getValueNode();
    }

    /**
     * CACHE [table] statement: the statement whose rows go into the destination table.
     */
    public void visitCache(CacheNode node) throws Exception {
        if (node.getTarget() == null) {
            throw unsupported(node);
        }
        StringBuilder sql = new StringBuilder("CACHE ");
        if (node.getDestinationTable() != null) {
            sql.append(renderTable(node.getDestinationTable())).append(' ');
        }
        kind = "TEXT";
        text = sql.append(renderNode(node.getTarget())).toString();
    }

    public void visitJob(JobNode node) throws Exception {
        throw unsupported(node);
    }

    public void visitLoadMemoryQuery(OdetteNamedObject node) throws Exception {
        throw unsupported(node);
    }

    public void visitMemoryQuery(MemoryQueryStatement node) throws Exception {
        throw unsupported(node);
    }

    public void visitStatement(StatementNode node) throws Exception {
        throw unsupported(node);
    }

    // ------------------------------------------------------------------ replacing parts

    /**
     * Whether the select list is DISTINCT, and whether the clauses start on new lines.
     */
    public void setFlags(boolean isDistinct, boolean lineBreaks) {
        this.distinct = isDistinct;
        this.lineBreaks = lineBreaks;
    }

    /** The select list. */
    public void visitNames(CloneableArrayList<NamedNode> list) {
        this.selectList = copy(list);
    }

    /** The column list of an INSERT or a CREATE VIEW. */
    public void visitNameList(CloneableArrayList<NamedNode> list) {
        this.columnNames = copy(list);
    }

    /** The GROUP BY list. */
    public void visitNameRefs(CloneableArrayList<NamedNode> list) {
        this.groupBy = new ArrayList<Object>();
        if (list != null) {
            this.groupBy.addAll(list);
        }
    }

    /** Takes the expressions out of the select list and the GROUP BY list. */
    public void removeValues(CloneableArrayList<AbstractTaggedValue> values) {
        if (values == null) {
            return;
        }
        for (AbstractTaggedValue value : values) {
            this.selectList.remove(value);
            this.groupBy.remove(value);
        }
    }

    /** The column definitions of a CREATE TABLE. */
    public void visitColumns(CloneableArrayList<ColumnInfo2> list) {
        this.columns = copy(list);
    }

    /** The rows of VALUES of an INSERT. */
    public void visitArrays(CloneableArrayList<AbstractTaggedValue[]> list) {
        this.rows = copy(list);
    }

    /** The sources of the FROM clause. */
    public void visitTables(CloneableArrayList<? extends TableName> list) {
        this.sources = new CloneableArrayList<TableName>();
        addColumns(list);
    }

    /** Adds sources to the FROM clause. */
    public void addColumns(CloneableArrayList<? extends TableName> dependencies) {
        if (dependencies != null) {
            this.sources.addAll(dependencies);
        }
    }

    /** The table the statement writes to. */
    public void visitTable(TableName name) {
        this.table = name;
    }

    public void visitJoins(CloneableArrayList<JoinSpec> list) {
        this.joins = copy(list);
    }

    /** The WHERE condition. */
    public void visitCondition(AbstractExpression condition) {
        this.where = condition;
    }

    /**
     * Takes a condition out of the WHERE clause: the whole clause, or one side of an AND within
     * it.
     */
    public void removeCondition(AbstractExpression condition) {
        this.where = (AbstractExpression) without(this.where, condition);
    }

    private static AbstractTaggedValue without(AbstractTaggedValue tree, AbstractExpression condition) {
        if (tree == null || tree == condition) {
            return null;
        }
        if (tree instanceof LogicalExpression && ((LogicalExpression) tree).getOperator() == LogicalOperator.And) {
            LogicalExpression and = (LogicalExpression) tree;
            AbstractTaggedValue left = without(and.getLeft(), condition);
            AbstractTaggedValue right = without(and.getRight(), condition);
            if (left == null) {
                return right;
            }
            if (right == null) {
                return left;
            }
            if (left != and.getLeft() || right != and.getRight()) {
                return new LogicalExpression(left, LogicalOperator.And, right);
            }
        }
        return tree;
    }

    /** The ORDER BY list. */
    public void visitExpressions(CloneableArrayList<ExpressionRef> list) {
        this.orderBy = copy(list);
    }

    /** The SET list of an UPDATE: each field with its assigned value. */
    public void visitAssignments(CloneableArrayList<NamedNode> list) {
        this.assignments = new ArrayList<AbstractTaggedValue[]>();
        if (list != null) {
            for (NamedNode field : list) {
                visitPair(field, field.getAssignedValue());
            }
        }
    }

    /** Adds an assignment, field = value, to the SET list of an UPDATE. */
    public void visitPair(AbstractTaggedValue field, AbstractTaggedValue value) {
        this.assignments.add(new AbstractTaggedValue[] { field, value });
    }

    private static <T> CloneableArrayList<T> copy(List<T> list) {
        CloneableArrayList<T> result = new CloneableArrayList<T>();
        if (list != null) {
            result.addAll(list);
        }
        return result;
    }

    // ------------------------------------------------------------------ writing

    /**
     * The SQL text of the statement taken.
     */
    public String build() throws Exception {
        if (kind == null) {
            return "";
        }
        String sep = lineBreaks ? "\n" : " ";
        StringBuilder sql = new StringBuilder();
        if ("TEXT".equals(kind)) {
            return text;
        } else if (SELECT.equals(kind)) {
            sql.append(buildSelect(sep));
        } else if (INSERT.equals(kind)) {
            sql.append(text == null ? INSERT : text).append(" INTO ").append(renderTable(table));
            if (!columnNames.isEmpty()) {
                sql.append(" (").append(toSqlNames(columnNames)).append(")");
            }
            if (query != null) {
                sql.append(sep).append(renderNode(query));
            } else {
                sql.append(sep).append("VALUES ");
                for (int i = 0; i < rows.size(); i++) {
                    sql.append(i > 0 ? ", (" : "(").append(join(rows.get(i))).append(")");
                }
            }
        } else if (UPDATE.equals(kind)) {
            sql.append("UPDATE ").append(renderTable(table)).append(sep).append("SET ");
            for (int i = 0; i < assignments.size(); i++) {
                AbstractTaggedValue[] pair = assignments.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(columnName(pair[0])).append(" = ").append(renderValue(pair[1]));
            }
            appendFrom(sql, sep);
            appendWhere(sql, sep);
        } else if (DELETE.equals(kind)) {
            sql.append("DELETE FROM ").append(renderTable(table));
            appendWhere(sql, sep);
        } else if ("GETDELETED".equals(kind)) {
            sql.append("GETDELETED FROM ").append(renderTable(table));
            appendWhere(sql, sep);
        } else if ("CREATE TABLE".equals(kind)) {
            sql.append(text).append(renderTable(table));
            if (query != null) {
                sql.append(" AS ").append(renderNode(query));
            } else {
                sql.append(" (").append(columnDefinitions()).append(")");
            }
            for (Object option : groupBy) {
                sql.append(option);
            }
        } else if ("CREATE VIEW".equals(kind)) {
            sql.append("CREATE VIEW ").append(renderTable(table));
            if (!columnNames.isEmpty()) {
                sql.append(" (").append(toSqlNames(columnNames)).append(")");
            }
            sql.append(" AS ").append(renderNode(query));
        } else if ("ALTER TABLE".equals(kind)) {
            sql.append("ALTER TABLE ").append(distinct ? "IF EXISTS " : "").append(renderTable(table)).append(text);
        } else if ("EXEC".equals(kind)) {
            sql.append(text).append(renderTable(table));
            AbstractTaggedValue[] args = rows.isEmpty() ? new AbstractTaggedValue[0] : rows.get(0);
            for (int i = 0; i < args.length; i++) {
                sql.append(i > 0 ? ", " : " ");
                if (args[i] instanceof ValueExpression && ((ValueExpression) args[i]).hasName()) {
                    sql.append(((ValueExpression) args[i]).getName()).append(" = ");
                }
                sql.append(renderValue(args[i]));
            }
        } else if ("CALL".equals(kind)) {
            sql.append(text).append(renderTable(table)).append("(")
                    .append(rows.isEmpty() ? "" : join(rows.get(0))).append(")");
        } else {
            sql.append(text).append(renderTable(table));
        }
        return sql.toString();
    }

    private String buildSelect(String sep) throws Exception {
        StringBuilder sql = new StringBuilder(text != null ? text : "SELECT ");
        boolean top = limit != null && !options.supportsLimit();
        if (text != null) {
            appendOrderAndLimits(sql, sep, false);
            return sql.toString();
        }
        if (top) {
            sql.append("TOP ").append(renderValue(limit)).append(' ');
        }
        if (distinct) {
            sql.append("DISTINCT ");
        }
        if (selectList.isEmpty()) {
            sql.append('*');
        }
        for (int i = 0; i < selectList.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            NamedNode item = selectList.get(i);
            sql.append(renderValue(item));
            if (item.hasAlias() && item.getAlias() != null && (item.getChild() != null || !item.getAlias().equals(item.getName()))) {
                sql.append(" AS ").append(quote(item.getAlias()));
            }
        }
        appendFrom(sql, sep);
        appendWhere(sql, sep);
        if (!groupBy.isEmpty()) {
            sql.append(sep).append("GROUP BY ");
            for (int i = 0; i < groupBy.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(renderValue((AbstractTaggedValue) groupBy.get(i)));
            }
        }
        if (having != null) {
            sql.append(sep).append("HAVING ").append(renderCondition(having));
        }
        appendOrderAndLimits(sql, sep, top);
        if (query instanceof SelectQuery && ((SelectQuery) query).isForUpdate()) {
            sql.append(sep).append("FOR UPDATE");
        } else if (query instanceof SelectQuery && ((SelectQuery) query).isShared()) {
            sql.append(sep).append("LOCK IN SHARE MODE");
        }
        return sql.toString();
    }

    private void appendOrderAndLimits(StringBuilder sql, String sep, boolean top) throws Exception {
        if (!orderBy.isEmpty()) {
            sql.append(sep).append("ORDER BY ").append(renderExpressions(orderBy));
        }
        if (limit != null && !top) {
            sql.append(sep).append("LIMIT ").append(renderValue(limit));
        }
        if (offset != null && options.supportsOffset()) {
            sql.append(sep).append("OFFSET ").append(renderValue(offset));
        }
    }

    private void appendFrom(StringBuilder sql, String sep) throws Exception {
        if (sources.isEmpty()) {
            return;
        }
        sql.append(sep).append("FROM ");
        for (int i = 0; i < sources.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            TableName source = sources.get(i);
            sql.append(renderTable(source));
            TableName next = source;
            while (next != null && next.hasCondition()) {
                JoinSpec join = next.getCondition();
                sql.append(renderJoin(join));
                next = join.getTable();
            }
        }
        for (JoinSpec join : joins) {
            sql.append(renderJoin(join));
        }
    }

    private void appendWhere(StringBuilder sql, String sep) throws Exception {
        if (where != null) {
            sql.append(sep).append("WHERE ").append(renderCondition(where));
        }
    }

    private String renderJoin(JoinSpec join) throws Exception {
        JoinType type = join.getJoinType();
        if (type == JoinType.COMMA) {
            return ", " + renderTable(join.getTable());
        }
        StringBuilder sql = new StringBuilder(" ");
        if (join.isNatural() || type == JoinType.NATURAL) {
            sql.append("NATURAL ");
        }
        if (type == JoinType.LEFT || type == JoinType.RIGHT || type == JoinType.FULL) {
            sql.append(type.name()).append(" OUTER ");
        } else if (type == JoinType.CROSS) {
            sql.append("CROSS ");
        } else if (type == JoinType.INNER) {
            sql.append("INNER ");
        }
        sql.append("JOIN ").append(renderTable(join.getTable()));
        if (join.getUsingNames() != null) {
            sql.append(" USING (");
            for (int i = 0; i < join.getUsingNames().length; i++) {
                sql.append(i > 0 ? ", " : "").append(quote(join.getUsingNames()[i]));
            }
            sql.append(')');
        } else if (join.getCondition() != null) {
            sql.append(" ON ").append(renderCondition(join.getCondition()));
        }
        return sql.toString();
    }

    private String columnDefinitions() throws Exception {
        SqlDialect dialect = dialect();
        StringBuilder sql = new StringBuilder();
        for (ColumnInfo2 column : columns) {
            if (sql.length() > 0) {
                sql.append(", ");
            }
            sql.append(columnDefinition(column));
        }
        String keys = dialect == null ? null : dialect.formatViewList(columns);
        if (keys == null) {
            StringBuilder pk = new StringBuilder();
            for (ColumnInfo2 column : columns) {
                if (column.primaryKey) {
                    pk.append(pk.length() > 0 ? ", " : "").append(quote(column.name));
                }
            }
            keys = pk.length() > 0 ? "PRIMARY KEY (" + pk + ")" : null;
        }
        if (keys != null && keys.length() > 0) {
            sql.append(", ").append(keys);
        }
        return sql.toString();
    }

    /**
     * A column of a CREATE TABLE: name, type with its length or precision and scale, NOT NULL,
     * DEFAULT and the extra clause; the dialect's formatView hook writes it when it answers.
     */
    private String columnDefinition(ColumnInfo2 column) throws Exception {
        SqlDialect dialect = dialect();
        String hooked = dialect == null ? null : dialect.formatView(column);
        if (hooked != null) {
            return hooked;
        }
        StringBuilder sql = new StringBuilder(quote(column.name));
        String type = column.dataType;
        if (type != null) {
            sql.append(' ').append(type);
            if (!StringUtils2.isNullOrEmpty(column.precision)) {
                sql.append('(').append(column.precision);
                if (!StringUtils2.isNullOrEmpty(column.scale)) {
                    sql.append(", ").append(column.scale);
                }
                sql.append(')');
            } else if (!StringUtils2.isNullOrEmpty(column.length)) {
                sql.append('(').append(column.length).append(')');
            }
        }
        if (!column.nullable) {
            sql.append(" NOT NULL");
        }
        if (!StringUtils2.isNullOrEmpty(column.defaultValue)) {
            sql.append(" DEFAULT ").append(column.defaultValue);
        }
        if (!StringUtils2.isNullOrEmpty(column.extraClause)) {
            sql.append(' ').append(column.extraClause);
        }
        return sql.toString();
    }

    // ------------------------------------------------------------------ rendering at once

    /**
     * The SQL text of a node, written apart from the statement being built.
     */
    public String renderNode(AbstractNode node) throws Exception {
        QuerySqlWriter writer = new QuerySqlWriter(this.owner);
        writer.options = this.options;
        writer.lineBreaks = this.lineBreaks;
        writer.visitNode(node);
        String sql = writer.build();
        this.names.addAll(writer.names);
        return sql;
    }

    /** The names as a comma-separated list of quoted column names. */
    public String toSqlNames(CloneableArrayList<NamedNode> list) throws Exception {
        StringBuilder sql = new StringBuilder();
        for (NamedNode item : list) {
            sql.append(sql.length() > 0 ? ", " : "").append(columnName(item));
        }
        return sql.toString();
    }

    public String renderCondition(AbstractExpression expression) throws Exception {
        return renderValue(expression);
    }

    public String renderValues(CloneableArrayList<AbstractTaggedValue> values) throws Exception {
        return join(values.toArray(new AbstractTaggedValue[values.size()]));
    }

    private String join(AbstractTaggedValue[] values) throws Exception {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sql.append(i > 0 ? ", " : "").append(renderValue(values[i]));
        }
        return sql.toString();
    }

    /** ORDER BY items: each expression with DESC where it sorts down. */
    public String renderExpressions(CloneableArrayList<ExpressionRef> list) throws Exception {
        StringBuilder sql = new StringBuilder();
        for (ExpressionRef ref : list) {
            Object expression = ref.getExpression();
            sql.append(sql.length() > 0 ? ", " : "");
            if (expression instanceof AbstractTaggedValue) {
                sql.append(renderValue((AbstractTaggedValue) expression));
            } else {
                sql.append(quote(ref.getColumnName()));
            }
            if (ref.getMeta() == SortOrder.Desc) {
                sql.append(" DESC");
            }
        }
        return sql.toString();
    }

    /**
     * A table of a statement: its name quoted part by part, a derived table in parentheses or a
     * table function with its arguments, and its alias.
     */
    public String renderTable(TableName name) throws Exception {
        if (name == null) {
            return "";
        }
        SqlDialect dialect = dialect();
        if (dialect != null && name instanceof TableReference) {
            String hooked = dialect.formatTableReference((TableReference) name);
            if (hooked != null) {
                return hooked;
            }
        }
        StringBuilder sql = new StringBuilder();
        if (name.getNested() != null) {
            sql.append('(').append(renderNode(name.getNested())).append(')');
        } else if (name.getSource() != null) {
            sql.append(renderEntrySet(name.getSource()));
            return sql.toString();
        } else {
            String[] parts = { name.getCatalog(), name.getSchema(), name.getTable() };
            for (String part : parts) {
                if (!StringUtils2.isNullOrEmpty(part)) {
                    sql.append(sql.length() > 0 ? "." : "").append(quote(part));
                }
            }
        }
        String alias = name.getAlias();
        if (alias != null && alias.length() > 0 && !alias.equals(name.getTable())) {
            sql.append(" AS ").append(quote(alias));
        }
        return sql.toString();
    }

    /** A table function: name(arguments), with its alias. */
    public String renderEntrySet(EntrySet source) throws Exception {
        StringBuilder sql = new StringBuilder(source.getName()).append('(');
        appendObjects(sql, source.getPrimaryList());
        sql.append(')');
        if (source.getAlias() != null) {
            sql.append(" AS ").append(quote(source.getAlias()));
        }
        return sql.toString();
    }

    /** A named column scope: name(columns). */
    public String renderScope(Scope scope) throws Exception {
        StringBuilder sql = new StringBuilder(quote(scope.getName())).append('(');
        int i = 0;
        for (ColumnSpec entry : scope.getEntries()) {
            sql.append(i++ > 0 ? ", " : "").append(quote(entry.name));
        }
        return sql.append(')').toString();
    }

    private void appendObjects(StringBuilder sql, List<?> list) throws Exception {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            sql.append(i > 0 ? ", " : "");
            sql.append(item instanceof AbstractTaggedValue ? renderValue((AbstractTaggedValue) item) : String.valueOf(item));
        }
    }

    private String quote(String name) {
        return options.quote(name);
    }

    private String columnName(AbstractTaggedValue field) throws Exception {
        if (field instanceof NamedNode) {
            return quote(((NamedNode) field).getName());
        }
        return renderValue(field);
    }

    /**
     * A value of a statement: a literal, a parameter, a column, a function call or a condition.
     */
    public String renderValue(AbstractTaggedValue value) throws Exception {
        if (value == null) {
            return "NULL";
        }
        SqlDialect dialect = dialect();
        if (dialect != null) {
            String hooked = value instanceof NamedNode ? dialect.formatField((NamedNode) value) : null;
            if (hooked == null) {
                hooked = dialect.formatTable(value);
            }
            if (hooked != null) {
                return hooked;
            }
        }
        if (value instanceof ValueExpression) {
            return renderLiteral((ValueExpression) value);
        }
        if (value instanceof ParameterExpression) {
            ParameterExpression column = (ParameterExpression) value;
            StringBuilder sql = new StringBuilder();
            TableReference namespace = column.getNamespace();
            if (namespace != null) {
                String qualifier = namespace.hasAlias() ? namespace.getAlias() : namespace.getTable();
                if (!StringUtils2.isNullOrEmpty(qualifier)) {
                    sql.append(quote(qualifier)).append('.');
                }
            }
            return sql.append(column.isWildcard() || column instanceof WildcardSelectItem ? "*" : quote(column.getName())).toString();
        }
        if (value instanceof TypeArray) {
            return "(" + join(((TypeArray) value).getElements()) + ")";
        }
        if (value instanceof ValueWrapper) {
            return "(" + renderNode(((ValueWrapper) value).getValue()) + ")";
        }
        if (value instanceof FunctionExpression) {
            FunctionExpression function = (FunctionExpression) value;
            CloneableArrayList<AbstractTaggedValue> args = function.getArgs();
            if ("CASE".equals(function.getName())) {
                // CASE(operand, when, then, ..., else), with a null operand for a searched CASE
                StringBuilder sql = new StringBuilder("CASE");
                if (args.get(0) != null) {
                    sql.append(' ').append(renderValue(args.get(0)));
                }
                for (int i = 1; i < args.size(); i += 2) {
                    sql.append(i + 1 < args.size() ? " WHEN " + renderValue(args.get(i)) + " THEN " + renderValue(args.get(i + 1))
                            : " ELSE " + renderValue(args.get(i)));
                }
                return sql.append(" END").toString();
            }
            if ("CAST".equals(function.getName()) && args.size() == 2 && args.get(1) instanceof ValueExpression) {
                return "CAST(" + renderValue(args.get(0)) + " AS " + ((ValueExpression) args.get(1)).getStringValue() + ")";
            }
            // CONVERT(value, type) as the parser reads it: the type is a string, written bare.
            if ("CONVERT".equals(function.getName()) && args.size() == 2 && args.get(1) instanceof ValueExpression
                    && ExpressionParser.isConvertType(((ValueExpression) args.get(1)).getStringValue())) {
                return "CONVERT(" + renderValue(args.get(0)) + ", " + ((ValueExpression) args.get(1)).getStringValue() + ")";
            }
            if ("EXISTS".equals(function.getName())) {
                return "EXISTS " + renderValues(args);
            }
            return function.getName() + "(" + renderValues(args) + ")";
        }
        if (value instanceof ComparisonCondition) {
            return renderComparison((ComparisonCondition) value);
        }
        if (value instanceof LogicalExpression) {
            LogicalExpression logical = (LogicalExpression) value;
            return "(" + renderValue(logical.getLeft()) + (logical.getOperator() == LogicalOperator.And ? " AND " : " OR ")
                    + renderValue(logical.getRight()) + ")";
        }
        if (value instanceof NotExpression) {
            return "NOT (" + renderValue(((NotExpression) value).getWrapped()) + ")";
        }
        if (value instanceof BinaryExpression2) {
            BinaryExpression2 binary = (BinaryExpression2) value;
            return "(" + renderValue(binary.getLeft()) + " " + binary.getOperatorSymbol() + " "
                    + renderValue(binary.getRight()) + ")";
        }
        if (value instanceof NamedNode) {
            AbstractTaggedValue child = ((NamedNode) value).getChild();
            return child != null ? renderValue(child) : quote(((NamedNode) value).getName());
        }
        throw unsupported(value);
    }

    private String renderComparison(ComparisonCondition condition) throws Exception {
        String left = renderValue(condition.getLeft());
        CompareOperator operator = condition.getOperator();
        if (operator == CompareOperator.TRUE || operator == CompareOperator.FALSE) {
            return left + " IS " + operator.name();
        }
        String right = renderValue(condition.getRight());
        String symbol;
        switch (operator) {
        case EQUAL:
            symbol = "=";
            break;
        case NOT_EQUAL:
            symbol = "<>";
            break;
        case BIGGER:
            symbol = ">";
            break;
        case BIGGER_EQUAL:
            symbol = ">=";
            break;
        case SMALLER:
            symbol = "<";
            break;
        case SMALLER_EQUAL:
            symbol = "<=";
            break;
        case IN:
        case NOT_IN:
            symbol = operator == CompareOperator.IN ? "IN" : "NOT IN";
            if (!right.startsWith("(")) {
                right = "(" + right + ")";
            }
            break;
        case IS_NOT:
            symbol = "IS NOT";
            break;
        default:
            symbol = operator.name();
            break;
        }
        if (condition.getExtra() != null && operator == CompareOperator.LIKE) {
            right = right + " ESCAPE " + renderValue(condition.getExtra());
        }
        return left + " " + symbol + " " + right;
    }

    /**
     * A named parameter as the placeholder of the options, or its value where the options
     * resolve parameters; an unnamed value as a SQL literal.
     */
    private String renderLiteral(ValueExpression value) throws Exception {
        boolean resolve = options instanceof IdentifierQuoter && ((IdentifierQuoter) options).isResolved();
        if ((value.hasName() || !value.isConstructed()) && !resolve) {
            if (value.hasName()) {
                this.names.add(value.getName());
            }
            return value.format(options);
        }
        Value literal = value.getTagValue();
        Object raw = literal == null ? null : literal.getValue();
        if (raw == null || literal.getKind() == ValueType.NULL) {
            return "NULL";
        }
        if (literal.getKind() == ValueType.NUMBER || raw instanceof Number) {
            return raw.toString();
        }
        if (literal.getKind() == ValueType.BOOLEAN || raw instanceof Boolean) {
            return literal.getBoolean(false) ? "1" : "0";
        }
        StringBuilder sql = new StringBuilder();
        String string = literal.getString("");
        if (this.owner != null && QueryBuilder.MYSQL.equals(this.owner.getDialectName())) {
            // MySQL reads a backslash in a string as an escape
            string = string.replace("\\", "\\\\").replace("\0", "\\0");
        }
        appendEscaped(sql, string);
        return sql.toString();
    }
}
