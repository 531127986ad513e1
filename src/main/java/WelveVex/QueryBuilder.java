/*
 * Pairs a QuerySqlWriter, which does the writing, with the parser dialect given at construction.
 * Callers either build up statements through the visit and set methods and read the text back with
 * build, or render one node at once through renderNode and its many aliases. The static factories
 * upper-case a dialect name and look it up in the writer's registry. An unknown name falls back to
 * SQLite or to a default the caller supplies. newInstance, which subclasses supply, backs copy and
 * clone.
 */
package WelveVex;

/**
 * Builds SQL text; nearly every method forwards to the QuerySqlWriter generator, which
 * setGenerator can replace.
 */
public abstract class QueryBuilder {
	/**
	 * Name returned by getDialectName, and the name createDefault and the fallback of create look
	 * up.
	 */
	public static final String SQLITE = "Sqlite"; 
	public static final String MYSQL = "MySQL"; 
	public static final String ORACLE = "Oracle"; 

    private SqlDialect typeMap;
	/**
	 * Created with a reference back to this builder when the instance is built;
	 * setGenerator(QuerySqlWriter) swaps it, after which every forwarding method reaches only the
	 * new writer.
	 */
	private QuerySqlWriter generator = new QuerySqlWriter(this);

    protected QueryBuilder(SqlDialect typeMap) {
        this.typeMap = typeMap;
    }

	/**
	 * This base class gives SQLITE whatever the dialect it was created for; subclasses may
	 * override it.
	 */
	public String getDialectName() { 
		return SQLITE;
	}

    /**
     * Goes through the same registry lookup as any other name.
     */
    public static QueryBuilder createDefault() throws Exception {
        return create(SQLITE);
    }
    public static QueryBuilder create(String dialect) throws Exception {
    	
    	// A null name becomes the empty string, and upper-casing makes "mysql", "MySQL" and
    	// "MYSQL" look up the same key.
    	String ucDialect = dialect != null ? dialect.toUpperCase() : "";
    	
    	if  (QuerySqlWriter.registry.containsKey(ucDialect)) {
    		return QuerySqlWriter.registry.get(ucDialect).create();
    	} 

        // Unknown or null names fall back to create(SQLITE), which goes through the same registry
        // lookup.
        return create(SQLITE);
    }
     /**
      * Same lookup as create, but an unknown name returns def exactly as given, which may be null.
      */
     public static QueryBuilder createOrDefault(String dialect, QueryBuilder def) throws Exception {
    	
    	String ucDialect = dialect != null ? dialect.toUpperCase() : "";
    	
    	if  (QuerySqlWriter.registry.containsKey(ucDialect)) {
    		return QuerySqlWriter.registry.get(ucDialect).create();
    	} 

        return def;
    }

    /**
     * Builds a DialectBase directly, without the registry; a null dialect is replaced by
     * ParsedStatement's default context.
     */
    public static QueryBuilder createFor(SqlDialect typeMap) throws Exception {
        if (null == typeMap) {
            typeMap = ParsedStatement.getDefaultContext();
        }
        return new DialectBase(typeMap);
    }

	/**
	 * Later calls reach only the new writer; this method carries nothing over from the old one.
	 */
	public void setGenerator(QuerySqlWriter generator) {
		this.generator = generator;
	}
	/**
	 * Every method from here to getNames passes its arguments to the current writer unchanged, so
	 * results and side effects are the writer's.
	 */
	public void addColumns(CloneableArrayList<TableReference> dependencies) {
		this.generator.addColumns(dependencies);
	}
	public void visitNode(StatementNode node) throws Exception {
		this.generator.visitNode(node);
	}
	public void visitJob(JobNode node) throws Exception {
		this.generator.visitJob(node);
	}
	public void visitLoadMemoryQuery(OdetteNamedObject node) throws Exception {
		this.generator.visitLoadMemoryQuery(node);
	}
	public void visitMemoryQuery(MemoryQueryStatement node) throws Exception {
		this.generator.visitMemoryQuery(node);
	}
	public void visitExec(CallStatement node) throws Exception {
		this.generator.visitExec(node);
	}
	public void visitCall(ProcedureCallParser node) throws Exception {
		this.generator.visitCall(node);
	}
	public void visitGetDeleted(SelectStatement node) throws Exception {
		this.generator.visitGetDeleted(node);
	}
	public void visitCache(CacheNode node) throws Exception {
		this.generator.visitCache(node);
	}
	public void visitDrop(DropTableStatement2 node) throws Exception {
		this.generator.visitDrop(node);
	}
	public void visitCreateTable(CreateTableStatement node) throws Exception {
		this.generator.visitCreateTable(node);
	}
	public void visitCreateView(CreateViewStatement node) throws Exception {
		this.generator.visitCreateView(node);
	}
	public void visitUpdate(UpdateStatement2 node) throws Exception {
		this.generator.visitUpdate(node);
	}
	public void visitDelete(DeleteStatement node) throws Exception {
		this.generator.visitDelete(node);
	}
	public void visitTruncate(TruncateNode node) throws Exception {
		this.generator.visitTruncate(node);
	}
	public void visitQuery(StatementNode query) throws Exception {
		this.generator.visitQuery(query);
	}
	public void visitStatement(StatementNode node) throws Exception {
		this.generator.visitStatement(node);
	}
	public void setFlags(boolean isDistinct, boolean indent0) {
		this.generator.setFlags(isDistinct, indent0);
	}
	public void visitPair(AbstractTaggedValue field, AbstractTaggedValue value) throws Exception {
		this.generator.visitPair(field, value);
	}
	public void removeValues(CloneableArrayList<AbstractTaggedValue> values) throws Exception {
		this.generator.removeValues(values);
	}
	public void visitCondition(AbstractExpression where) throws Exception {
		this.generator.visitCondition(where);
	}
	public void visitExpressions(CloneableArrayList<ExpressionRef> node) throws Exception {
		this.generator.visitExpressions(node);
	}
	public void removeCondition(AbstractExpression condition) throws Exception {
		this.generator.removeCondition(condition);
	}
	public void visitNames(CloneableArrayList<NamedNode> names) throws Exception {
		this.generator.visitNames(names);
	}
	public void visitNameList(CloneableArrayList<NamedNode> names) throws Exception {
		this.generator.visitNameList(names);
	}
	public void visitColumns(CloneableArrayList<ColumnInfo2> columns2) throws Exception {
		this.generator.visitColumns(columns2);
	}
	public void visitNameRefs(CloneableArrayList<NamedNode> names) throws Exception {
		this.generator.visitNameRefs(names);
	}
	public void visitArrays(CloneableArrayList<AbstractTaggedValue[]> names) throws Exception {
		this.generator.visitArrays(names);
	}
	public void visitTables(CloneableArrayList<TableReference> tableList) throws Exception {
		this.generator.visitTables(tableList);
	}
	public void visitTable(TableReference nodeName) throws Exception  {
		this.generator.visitTable(nodeName);
	}
	public void visitJoins(CloneableArrayList<JoinSpec> joins) throws Exception {
		this.generator.visitJoins(joins);
	}
	public void setOptions(SqlSyntax options) {
		this.generator.setOptions(options);
	}
	public SqlSyntax getOptions() {
		return this.generator.getOptions();
	}
	public String toSqlNames(CloneableArrayList<NamedNode> names) throws Exception {
		return this.generator.toSqlNames(names);
	}
	public String renderCondition(AbstractExpression expr) throws Exception {
		return this.generator.renderCondition(expr);
	}
	public String renderValue(AbstractTaggedValue token) throws Exception {
		return this.generator.renderValue(token);
	}
	public String renderTable(TableReference nodeName) throws Exception {
		return this.generator.renderTable(nodeName);
	}
	public String renderEntrySet(EntrySet joinSource) throws Exception {
		return this.generator.renderEntrySet(joinSource);
	}
	public String renderScope(Scope source) throws Exception {
		return this.generator.renderScope(source);
	}
	public String renderExpressions(CloneableArrayList<ExpressionRef> expressions) throws Exception {
		return this.generator.renderExpressions(expressions);
	}
	public String renderValues(CloneableArrayList<AbstractTaggedValue> values) throws Exception {
		return this.generator.renderValues(values);
	}
	public String build() throws Exception {
		return this.generator.build();
	}
	public String renderNode(StatementNode node) throws Exception {
		return this.generator.renderNode(node);
	}
	public String[] getNames() {
		return this.generator.getNames();
	}
    ///     Same as create(dialect).
    public static QueryBuilder forDialect(String dialect) throws Exception {
        return create(dialect);
    }

    ///     Same as createDefault().
    public static QueryBuilder create() throws Exception {
        return createDefault();
    }

    ///     Same as createDefault().
    public static QueryBuilder newBuilder() throws Exception {
        return createDefault();
    }

    ///     A new builder of the same kind, with nothing written to it.
    public QueryBuilder copy() {
        return newInstance();
    }

    ///     The parser dialect of the builder.
    public SqlDialect getParameters() {
        return getTypeMap();
    }

    /**
     * Returns the same options object that getOptions returns.
     */
    public SqlSyntax getQuoter() {
        return getOptions();
    }

    ///     Takes the case the database stores unquoted identifiers in.
    public void setIdentifierCase(SqlSyntax identifierCase) {
        // Only the upper- and lower-case flags are taken from the argument. Every other setting
        // comes from a copy of the current options, and that copy then replaces them through
        // setOptions.
        SqlSyntax options = getOptions().copy();
        options.setUpperCase(identifierCase.isUpperCase());
        options.setLowerCase(identifierCase.isLowerCase());
        setOptions(options);
    }

    public void appendNode(StatementNode node) throws Exception {
        visitNode(node);
    }

    public void setUpdate(UpdateStatement2 node) throws Exception {
        visitUpdate(node);
    }

    /** The SET list of an UPDATE: each field with its assigned value. */
    public void setAssignments(CloneableArrayList<NamedNode> assignments) throws Exception {
        // Goes straight to the writer's visitAssignments, which has no forwarding method of its
        // own.
        this.generator.visitAssignments(assignments);
    }

    // ------------------------------------------------------------------ rendering under other names

    public String formatStatement(StatementNode node) throws Exception {
        // Each alias in this group returns renderNode's text for the given node and does not call
        // build.
        return renderNode(node);
    }

    public String renderQuery(StatementNode node) throws Exception {
        return renderNode(node);
    }

    public String translate(StatementNode node) throws Exception {
        return renderNode(node);
    }

    public String convert(StatementNode node) throws Exception {
        return renderNode(node);
    }

    public String quoteNames(StatementNode node) throws Exception {
        return renderNode(node);
    }

    public String withOptions(StatementNode node) throws Exception {
        return renderNode(node);
    }

    public String formatCondition(AbstractExpression condition) throws Exception {
        return renderCondition(condition);
    }

    public String formatCriteria(AbstractExpression condition) throws Exception {
        return renderCondition(condition);
    }

    public String formatValue(AbstractTaggedValue value) throws Exception {
        return renderValue(value);
    }

    public String renderExpression(AbstractTaggedValue value) throws Exception {
        return renderValue(value);
    }

    public String formatFunction(FunctionExpression function) throws Exception {
        return renderValue(function);
    }

    public String formatGroupBy(CloneableArrayList<AbstractTaggedValue> values) throws Exception {
        return renderValues(values);
    }

    public String formatOrderBy(CloneableArrayList<ExpressionRef> expressions) throws Exception {
        return renderExpressions(expressions);
    }

    public String formatScope(Scope scope) throws Exception {
        return renderScope(scope);
    }

    public String formatName(TableReference table) throws Exception {
        return renderTable(table);
    }

    public String formatTableName(TableReference table) throws Exception {
        return renderTable(table);
    }

    // ------------------------------------------------------------------ quoting

    public void setGenerator(SqlSyntax quoter) {
        // This overload takes SqlSyntax and only changes the writer's options; unlike
        // setGenerator(QuerySqlWriter), it keeps the current writer.
        setOptions(quoter);
    }

    public void setQuoter(SqlSyntax quoter) {
        setOptions(quoter);
    }

    public void setIdentifierQuoter(SqlSyntax quoter) {
        setOptions(quoter);
    }

    public void setConnectionInfo(SqlSyntax options) {
        setOptions(options);
    }

    public void setFormat(SqlSyntax options) {
        setOptions(options);
    }

    public void setMode(SqlSyntax options) {
        setOptions(options);
    }

    // ------------------------------------------------------------------ writing statements

    /**
     * Takes the statement to write; the set methods below then replace its parts.
     */
    public void setStatement(StatementNode node) throws Exception {
        visitNode(node);
    }

    public void setQuery(StatementNode node) throws Exception {
        visitNode(node);
    }

    /**
     * Gives the query set last the row limit (LIMIT) and, when not null, the offset.
     */
    public void appendParameter(AbstractTaggedValue limit, AbstractTaggedValue offset) {
        // Sends both values to the writer's setLimit, which no forwarding method above covers.
        this.generator.setLimit(limit, offset);
    }

    public void append(AbstractNode node) throws Exception {
        // Accepts any AbstractNode, not only a StatementNode, and goes straight to the writer
        // instead of through visitNode above.
        this.generator.visitNode(node);
    }

    /** The table the statement writes to. */
    public void setTable(TableReference table) throws Exception {
        visitTable(table);
    }

    /**
     * The columns of the statement: the column definitions (ColumnInfo2) of a CREATE TABLE, or
     * the named columns of an INSERT.
     */
    public void setColumns(CloneableArrayList columns) throws Exception {
        // The first element picks the path for the whole list: ColumnInfo2 goes to visitColumns,
        // anything else, and an empty list, to visitNameList.
        if (!columns.isEmpty() && columns.get(0) instanceof ColumnInfo2) {
            visitColumns(columns);
        } else {
            visitNameList(columns);
        }
    }

    /**
     * The named columns with their values: the one row of values of an INSERT.
     */
    public void setValues(CloneableArrayList<? extends NamedNode> values) throws Exception {
        // Builds one row from each NamedNode's expression in list order, e.g. a=1 and b=2 give the
        // single row [1, 2], which is wrapped in a one-row list for visitArrays.
        AbstractTaggedValue[] row = new AbstractTaggedValue[values.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = values.get(i).getExpression();
        }
        CloneableArrayList<AbstractTaggedValue[]> rows = new CloneableArrayList<AbstractTaggedValue[]>();
        rows.add(row);
        visitArrays(rows);
    }

    public void setWhere(AbstractExpression where) throws Exception {
        visitCondition(where);
    }

    /**
     * getText, buildSql(), toSql() and getSql() all return build's accumulated text, unlike the
     * one-argument forms, which render a single node.
     */
    public String getText() throws Exception {
        return build();
    }

    public String buildSql() throws Exception {
        return build();
    }

    public String buildSql(StatementNode node) throws Exception {
        return renderNode(node);
    }

    /** The names as a comma-separated list of quoted column names. */
    public String quoteColumnNames(CloneableArrayList<NamedNode> names) throws Exception {
        return toSqlNames(names);
    }

    /**
     * Writes a statement to the builder and gives the text written so far.
     */
    public String generate(StatementNode node) throws Exception {
        // build runs after visitNode, so the returned text includes this node after anything
        // written before it.
        visitNode(node);
        return build();
    }

    public void write(StatementNode node) throws Exception {
        visitNode(node);
    }

    /**
     * ALTER TABLE nodes take the same visitNode path as every other statement.
     */
    public void appendAlterTable(AlterTableNode node) throws Exception {
        visitNode(node);
    }

    public void appendSource(StatementNode node) throws Exception {
        visitNode(node);
    }

    /**
     * The text of the statements written to the builder.
     */
    public String toSql() throws Exception {
        return build();
    }

    public String getSql() throws Exception {
        return build();
    }

    // ------------------------------------------------------------------ rendering at once

    public String render(StatementNode node) throws Exception {
        return renderNode(node);
    }

    public String toSql(StatementNode node) throws Exception {
        return renderNode(node);
    }

    public String generateSql(StatementNode node) throws Exception {
        return renderNode(node);
    }

    public String formatExpression(AbstractTaggedValue expression) throws Exception {
        return renderValue(expression);
    }

    /**
     * Despite the name, takes any tagged value and renders it through renderValue, not
     * renderTable.
     */
    public String formatTable(AbstractTaggedValue expression) throws Exception {
        return renderValue(expression);
    }

    public String formatField(AbstractTaggedValue field) throws Exception {
        return renderValue(field);
    }

    /**
     * The statement as SQL text, as error messages show it.
     */
    public String describe(StatementNode node) throws Exception {
        return renderNode(node);
    }

    /**
     * The columns as a list for SQL text: each name quoted, after its quoted table when it has
     * one, separated by commas.
     */
    public String formatColumns(CloneableArrayList<NamedNode> columns) throws Exception {
        // For two columns, the first with table t, the result is renderTable(t), a dot and the
        // first name, then ", " and the second name, with each name passed through the options'
        // quote.
        StringBuilder sql = new StringBuilder();
        SqlSyntax options = getOptions();
        for (NamedNode column : columns) {
            if (sql.length() > 0) {
                sql.append(", ");
            }
            if (column.getNamespace() != null) {
                sql.append(renderTable(column.getNamespace())).append('.');
            }
            // A column with no name uses its alias; with no options set, names are appended
            // unquoted.
            String name = column.getName() != null ? column.getName() : column.getAlias();
            sql.append(options != null ? options.quote(name) : name);
        }
        return sql.toString();
    }

    /**
     * format, formatTable and quoteTable give the same text as renderTable.
     */
    public String format(TableReference table) throws Exception {
        return renderTable(table);
    }

    public String formatTable(TableReference table) throws Exception {
        return renderTable(table);
    }

    public String quoteTable(TableReference table) throws Exception {
        return renderTable(table);
    }

    public String renderSource(EntrySet source) throws Exception {
        return renderEntrySet(source);
    }

    public SqlDialect getTypeMap() {
        return this.typeMap;
    }

    /**
     * Subclasses return a fresh builder of their own kind; copy and clone both depend on it.
     */
    public abstract QueryBuilder newInstance();


    ///     Performs a clone operation on the current instance.
    /// @return An object that is a clone of the current instance.
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Calls newInstance rather than Object.clone, so it never throws
        // CloneNotSupportedException.
        return this.newInstance();
    }


}
