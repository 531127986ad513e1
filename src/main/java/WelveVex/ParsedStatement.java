/*
 * Wraps one parsed SQL statement: its source text, its syntax-tree node, and a QueryType that the
 * node constructor derives from the node's runtime class through an ordered chain of instanceof
 * tests. The typed as-accessors go through castTo, which returns the node as the requested class
 * or null, so callers check the result instead of the type. The static parse methods first try
 * ExpressionParser.fastParse and fall back to a full parse over a TokenStream, using the shared
 * defaultContext dialect when no dialect is passed. normalize rewrites the node in place through
 * ExpressionUtil, rethrowing only fatal DatabaseExceptions and logging other failures.
 */
package WelveVex;

import java.util.ArrayList;

public final class ParsedStatement implements Convertible {
    /**
     * Both tags go with the warning that normalize logs for failures other than DatabaseException.
     */
    private static final String NORMALIZE_TAG = "Normlz";
    private static final String EXEC_TAG = "EXEC";
    /**
     * This is static, so one setting applies to every instance. parse, parseAll and the SP branch
     * of parseProcedure read it, and when it is null parseWith builds its TokenStream without a
     * dialect parser.
     */
    private static SqlDialect defaultContext;
    /**
     * This field is public and mutable. parseAllWith stops after the first statement that has it
     * set, and clone carries it over.
     */
    public Exception error = null;
    private String sql;
    private StatementNode node;
    private QueryType type = QueryType.UNPARSED;
    /**
     * The statement this one was built from and runs inside of; null for a top-level statement.
     */
    private ParsedStatement outerStatement;

    /**
     * Takes the type as given, without checking it against the node. clone uses this constructor
     * so that types the node constructor never assigns, such as SP, survive copying.
     */
    public ParsedStatement(String str, StatementNode abstractNode, QueryType queryType) {
        this.node = abstractNode;
        this.sql = str;
        this.type = queryType;
    }

    /**
     * Derives the type from the node's class. Order matters where classes extend one another:
     * SelectIntoQuery is tested before Query, so a subtype still gets its own type. A null node or
     * an unlisted class gives UNKNOWN, and the text stays null.
     */
    public ParsedStatement(StatementNode abstractNode) {
        this.node = abstractNode;
        this.sql = null;
        if (abstractNode instanceof SelectIntoQuery) {
            this.type = QueryType.SELECTINTO;
            return;
        }
        if (abstractNode instanceof Query) {
            this.type = QueryType.SELECT;
            return;
        }
        if (abstractNode instanceof DeleteStatement) {
            this.type = QueryType.DELETE;
            return;
        }
        if (abstractNode instanceof InsertStatement2) {
            this.type = QueryType.INSERT;
            return;
        }
        if (abstractNode instanceof UpsertCommand) {
            this.type = QueryType.UPSERT;
            return;
        }
        if (abstractNode instanceof UpdateStatement2) {
            this.type = QueryType.UPDATE;
            return;
        }
        if (abstractNode instanceof MergeNode) {
            this.type = QueryType.MERGE;
            return;
        }
        if (abstractNode instanceof CacheNode) {
            this.type = QueryType.CACHE;
            return;
        }
        if (abstractNode instanceof CheckCacheStatement) {
            this.type = QueryType.CHECKCACHE;
            return;
        }
        if (abstractNode instanceof ReplicateNode) {
            this.type = QueryType.REPLICATE;
            return;
        }
        if (abstractNode instanceof KillNode) {
            this.type = QueryType.KILL;
            return;
        }
        // SelectStatement maps to GETDELETED, not SELECT; a node that is also a Query was already
        // caught above.
        if (abstractNode instanceof SelectStatement) {
            this.type = QueryType.GETDELETED;
            return;
        }
        if (abstractNode instanceof MemoryQueryStatement) {
            this.type = QueryType.MEMORYQUERY;
            return;
        }
        if (abstractNode instanceof OdetteNamedObject) {
            this.type = QueryType.LOADMEMORYQUERY;
            return;
        }
        if (abstractNode instanceof CacheCommand) {
            this.type = QueryType.RESET;
            return;
        }
        // CallStatement gives EXEC and ProcedureCallParser gives CALL, the same pairing that
        // asExec and asCall use.
        if (abstractNode instanceof CallStatement) {
            this.type = QueryType.EXEC;
            return;
        }
        if (abstractNode instanceof ProcedureCallParser) {
            this.type = QueryType.CALL;
            return;
        }
        if (abstractNode instanceof CreateTableStatement) {
            this.type = QueryType.CREATE;
            return;
        }
        if (abstractNode instanceof DropTableStatement2) {
            this.type = QueryType.DROP;
            return;
        }
        if (abstractNode instanceof CommitNode) {
            this.type = QueryType.COMMIT;
            return;
        }
        if (abstractNode instanceof NamedExpression) {
            this.type = QueryType.XML;
            return;
        }
        if (abstractNode instanceof AlterTableNode) {
            this.type = QueryType.ALTERTABLE;
            return;
        }
        if (abstractNode instanceof UseStatement2) {
            this.type = QueryType.USE;
        } else if (abstractNode instanceof CopyStatement) {
            this.type = QueryType.COPYFROM;
        } else {
            this.type = QueryType.UNKNOWN;
        }
    }

    /**
     * Every later parse, parseAll and SP parseProcedure call is affected by this setting.
     */
    public static void setDefaultContext(SqlDialect sqlDialect) {
        defaultContext = sqlDialect;
    }

    public static SqlDialect getDefaultContext() {
        return defaultContext;
    }

    public StatementNode getNode() {
        return this.node;
    }

    public String getSql() {
        return this.sql;
    }

    /**
     * Same value as getSql, so null for a statement built from a node alone.
     */
    public String getText() {
        return getSql();
    }

    public QueryType getType() {
        return this.type;
    }

    /**
     * SP counts as a procedure call, but only the three-argument constructor can set it.
     */
    public Boolean isProcedureCall() {
        return Boolean.valueOf(this.type == QueryType.CALL || this.type == QueryType.EXEC || this.type == QueryType.SP);
    }

    /**
     * CALL and EXEC return the parent of the cast node. SP reparses its own text as a qualified
     * name with defaultContext. Any other type returns null.
     */
    public TableReference parseProcedure() throws Exception {
        if (this.type == QueryType.CALL) {
            return asCall().getParent();
        }
        if (this.type == QueryType.EXEC) {
            return asExec().getParent();
        }
        if (this.type == QueryType.SP) {
            String procedureSql = getSql();
            TokenStream cursor = new TokenStream(procedureSql);
            TableReference qualifiedName = ExpressionParser.parseQualifiedName(cursor, defaultContext);
            // A blank table part is treated as the statement ending before the procedure name.
            if (StringUtils2.isBlank(qualifiedName.getTable())) {
                throw cursor.error(ErrorFactory.format("Expected stored procedure name but statement ended prematurely."));
            }
            return new TableReference(qualifiedName.getCatalog(), qualifiedName.getSchema(), qualifiedName.getTable(), qualifiedName.getTable());
        }
        return null;
    }

    /**
     * The table or procedure the statement names: the parent of its node, or null without one.
     */
    public TableReference getTarget() {
        return this.node == null ? null : this.node.getParent();
    }

    /**
     * The name of what the statement runs: the name of its target, or else its text, which for a
     * statement made from a bare procedure name is that name.
     */
    public String getName() {
        TableReference target = getTarget();
        return target != null ? target.getName() : this.sql;
    }

    public Exception getError() {
        return this.error;
    }

    /**
     * The cache options the statement itself names (the options of a REPLICATE), over the defaults;
     * a statement without options has the defaults.
     */
    public CacheOptions getModifiers() throws Exception {
        // Option names are lowercased, so options that differ only in case collapse to one entry,
        // and the last one wins.
        java.util.Hashtable<String, String> values = new java.util.Hashtable<String, String>();
        ReplicateNode replicate = asReplicate();
        if (replicate != null && replicate.getOptions() != null) {
            for (ColumnValue option : replicate.getOptions()) {
                // Each option value is cast to AbstractTaggedValue and evaluated right away, so a
                // value of another class raises ClassCastException.
                values.put(option.getName().toLowerCase(), ((AbstractTaggedValue) option.getValue()).evaluate().getString(""));
            }
        }
        return CacheOptions.parse("", values, null);
    }

    public ParsedStatement getOuterStatement() {
        return this.outerStatement;
    }

    public void setOuterStatement(ParsedStatement outer) {
        this.outerStatement = outer;
    }

    public Query asSelect() {
        return castTo(this.node, Query.class);
    }

    /**
     * The clauses of a select, or null when the statement is no select or has no such clause.
     */
    public CloneableArrayList<AbstractTaggedValue> getGroupBy() {
        Query select = asSelect();
        return select == null ? null : select.getGroupBy();
    }

    /**
     * Only a SelectQuery yields HAVING here; any other Query gives null, although getGroupBy and
     * getOrderBy accept any Query.
     */
    public AbstractExpression getHaving() {
        return this.node instanceof SelectQuery ? ((SelectQuery) this.node).getHaving() : null;
    }

    public CloneableArrayList<ExpressionRef> getOrderBy() {
        Query select = asSelect();
        return select == null ? null : select.getOrderBy();
    }

    /**
     * Null when the select joins no tables.
     */
    public CloneableArrayList<JoinSpec> getJoins() {
        // Like getHaving, this requires a SelectQuery, and any other node gives null.
        if (!(this.node instanceof SelectQuery)) {
            return null;
        }
        CloneableArrayList<JoinSpec> joins = ((SelectQuery) this.node).getJoins();
        return joins == null || joins.isEmpty() ? null : joins;
    }

    /**
     * The SET list of an update, or null for any other statement.
     */
    public CloneableArrayList<NamedNode> getAssignments() {
        UpdateStatement2 update = asUpdate();
        return update == null ? null : update.getAssignments();
    }

    /**
     * A statement with parameter markers is one prepared for parameters.
     */
    public boolean isPrepared() {
        // A null node, or a null or empty parameter list, counts as not prepared.
        CloneableArrayList<ValueExpression> markers = this.node == null ? null : this.node.getParameters();
        return markers != null && !markers.isEmpty();
    }

    public SelectIntoQuery asSelectInto() {
        return castTo(this.node, SelectIntoQuery.class);
    }

    public CreateTableStatement asCreate() {
        return castTo(this.node, CreateTableStatement.class);
    }

    public CreateViewStatement asCreateViewStatement() {
        return castTo(this.node, CreateViewStatement.class);
    }

    public CommitNode asCommit() {
        return castTo(this.node, CommitNode.class);
    }

    public DropTableStatement2 asDrop() {
        return castTo(this.node, DropTableStatement2.class);
    }

    public DeleteStatement asDelete() {
        return castTo(this.node, DeleteStatement.class);
    }

    public InsertStatement2 asInsert() {
        return castTo(this.node, InsertStatement2.class);
    }

    public UpsertCommand asUpsert() {
        return castTo(this.node, UpsertCommand.class);
    }

    public UpdateStatement2 asUpdate() {
        return castTo(this.node, UpdateStatement2.class);
    }

    public MergeNode asMerge() {
        return castTo(this.node, MergeNode.class);
    }

    public CacheNode asCache() {
        return castTo(this.node, CacheNode.class);
    }

    public ReplicateNode asReplicate() {
        return castTo(this.node, ReplicateNode.class);
    }

    public GenericStatementNode asGenericStatement() {
        return castTo(this.node, GenericStatementNode.class);
    }

    public KillNode asKill() {
        return castTo(this.node, KillNode.class);
    }

    public SelectStatement asGetDeleted() {
        return castTo(this.node, SelectStatement.class);
    }

    public CacheCommand asReset() {
        return castTo(this.node, CacheCommand.class);
    }

    public CallStatement asExec() {
        return castTo(this.node, CallStatement.class);
    }

    public ProcedureCallParser asCall() {
        return castTo(this.node, ProcedureCallParser.class);
    }

    public MemoryQueryStatement asMemoryQuery() {
        return castTo(this.node, MemoryQueryStatement.class);
    }

    public JobNode asJob() {
        return castTo(this.node, JobNode.class);
    }

    public OdetteNamedObject asLoadMemoryQuery() {
        return castTo(this.node, OdetteNamedObject.class);
    }

    public NamedExpression asXml() {
        return castTo(this.node, NamedExpression.class);
    }

    public AlterTableNode asAlterTable() {
        return castTo(this.node, AlterTableNode.class);
    }

    public CreateViewStatement2 asCreateViewStatement2() {
        return castTo(this.node, CreateViewStatement2.class);
    }

    public CheckCacheStatement asCheckCache() {
        return castTo(this.node, CheckCacheStatement.class);
    }

    public UseStatement2 asUse() {
        return castTo(this.node, UseStatement2.class);
    }

    @Override
    public Object clone() {
        // The node is copied through its own clone, and the type is copied as it stands rather
        // than derived again, so an SP statement stays SP.
        ParsedStatement parsedStatement = new ParsedStatement(this.sql, this.node == null ? null : (StatementNode) this.node.clone(), this.type);
        parsedStatement.error = this.error;
        // The error and the outer statement are shared with the original, not copied.
        parsedStatement.outerStatement = this.outerStatement;
        return parsedStatement;
    }

    public ParsedStatement withoutSql() {
        // The clone is made first, so the original keeps its text.
        ParsedStatement parsedStatement = (ParsedStatement) clone();
        parsedStatement.sql = null;
        return parsedStatement;
    }

    public static <T> T castTo(Object obj, Class<T> cls) {
        // isInstance is false for null, so a null obj gives null rather than an exception.
        if (cls.isInstance(obj)) {
            return cls.cast(obj);
        }
        return null;
    }

    public static boolean isSelect(String str) {
        // Any text whose trimmed, lowercased form starts with those letters matches, e.g.
        // "selection" as well, while a leading comment or parenthesis does not.
        return str.trim().toLowerCase().startsWith("select");
    }

    public static void normalize(ParsedStatement parsedStatement, ConnectionProperties connectionProperties, Criteria criteria, NormalizationOptionSet options) throws Exception {
        // When normalizeWith fails, the statement keeps whatever node it held at that point, since
        // normalizeWith assigns the node before checking for an error.
        try {
            parsedStatement.normalizeWith(options, criteria);
        } catch (DatabaseException e) {
            // A DatabaseException is rethrown only when StringUtils2.containsText matches the
            // fatal-normalization text against its SQL state. Otherwise it is logged at level 2
            // and swallowed.
            if (StringUtils2.containsText("Fatal error on normalization", e.getSqlState())) {
                throw e;
            }
            Logger3 logger3 = connectionProperties.getLogger();
            // Without a logger on the connection properties, the warning is dropped.
            if (logger3 != null) {
                logger3.log(2, "", ErrorFactory.format("Warning: {0}", new Object[]{StringUtils2.toText(e)}));
            }
        } catch (Exception e2) {
            Logger3 logger32 = connectionProperties.getLogger();
            if (logger32 != null) {
                // Unlike the branch above, this warning carries a prefix and the EXEC and Normlz
                // tags.
                logger32.log(2, "[ |Q-Id]\t[EXEC|Normlz] ", ErrorFactory.format("Warning: {0}", new Object[]{StringUtils2.toText(e2)}), EXEC_TAG, NORMALIZE_TAG);
            }
        }
    }

    public void normalizeWith(NormalizationOptionSet options, Criteria criteria) throws Exception {
        ExpressionUtil expressionUtil = new ExpressionUtil();
        // The node is replaced before the error check, so a reported error still leaves the
        // expanded node in place.
        this.node = expressionUtil.expand(options, this.node, criteria);
        if (expressionUtil.getError() != null) {
            throw expressionUtil.getError();
        }
    }

    public static ParsedStatement parse(String str) {
        return parseWith(str, defaultContext);
    }

    public static ParsedStatement parseWith(String str, SqlDialect sqlDialect) {
        // When fastParse returns a statement, it is used directly. Only on null does a full
        // tokenizing parse run, with the dialect's default parser when a dialect is given.
        ParsedStatement parsedStatementFastParse = ExpressionParser.fastParse(str, sqlDialect);
        if (parsedStatementFastParse != null) {
            return parsedStatementFastParse;
        }
        TokenStream cursor;
        if (sqlDialect != null) {
            cursor = new TokenStream(str, sqlDialect.getDefaultParser());
        } else {
            cursor = new TokenStream(str);
        }
        return ExpressionParser.parseStatement(cursor, sqlDialect);
    }

    public static ParsedStatement[] parseAll(String str) throws Exception {
        return parseAllWith(str, defaultContext);
    }

    public static ParsedStatement[] parseAllWith(String str, SqlDialect sqlDialect) throws Exception {
        ArrayList arrayList = new ArrayList();
        // A statement from fastParse becomes the only result, with no splitting into several
        // statements.
        ParsedStatement parsedStatementFastParse = ExpressionParser.fastParse(str, sqlDialect);
        if (parsedStatementFastParse == null) {
            TokenStream cursor;
            if (sqlDialect != null) {
                cursor = new TokenStream(str, sqlDialect.getDefaultParser());
            } else {
                cursor = new TokenStream(str);
            }
            // Delimiter tokens between statements are skipped, and each remaining statement is
            // parsed in turn.
            while (!cursor.isAtEnd()) {
                if (cursor.peekToken().isDelimiter()) {
                    if (cursor.isAtEnd()) {
                        break;
                    }
                    cursor.skip();
                } else {
                    ParsedStatement parsedStatementParseStatement = ExpressionParser.parseStatement(cursor, sqlDialect);
                    // A null result from parseStatement is not added to the list.
                    if (parsedStatementParseStatement != null) {
                        arrayList.add(parsedStatementParseStatement);
                        // Stop at the first statement that failed to parse
                        if (parsedStatementParseStatement.getError() != null) {
                            break;
                        }
                    }
                }
            }
            // Reached when the text holds only delimiters or nothing, and also when every
            // parseStatement call returned null.
            if (arrayList.size() == 0) {
                throw cursor.error(ErrorFactory.format("Empty statement."));
            }
        } else {
            arrayList.add(parsedStatementFastParse);
        }
        return (ParsedStatement[]) arrayList.toArray(new ParsedStatement[0]);
    }
}
