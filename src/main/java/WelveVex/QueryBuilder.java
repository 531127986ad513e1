package WelveVex;

/**
 * Builds SQL text; nearly every method forwards to the IdentifierConverter2 generator, which
 * setGenerator can replace.
 */
public abstract class QueryBuilder {
	public static final String SQLITE = "Sqlite"; 
	public static final String MYSQL = "MySQL"; 
	public static final String ORACLE = "Oracle"; 

    private SqlDialect typeMap;
	private IdentifierConverter2 generator = new IdentifierConverter2(this);

    protected QueryBuilder(SqlDialect typeMap) {
        this.typeMap = typeMap;
    }

	public String getDialectName() { 
		// Always reports SQLite, whatever dialect the instance was created for.
		return SQLITE;
	}

    public static QueryBuilder createDefault() throws Exception {
        return create(SQLITE);
    }
    public static QueryBuilder create(String dialect) throws Exception {
    	
    	// Lookup is by upper-cased name; null becomes the empty string.
    	String ucDialect = dialect != null ? dialect.toUpperCase() : "";
    	
    	if  (IdentifierConverter2.registry.containsKey(ucDialect)) {
    		return IdentifierConverter2.registry.get(ucDialect).create();
    	} 

        // Unknown names fall back to SQLite. If SQLITE itself is not registered this call recurses
        // without end, because the key looked up is upper-cased.
        return create(SQLITE);
    }
     public static QueryBuilder createOrDefault(String dialect, QueryBuilder def) throws Exception {
    	
    	String ucDialect = dialect != null ? dialect.toUpperCase() : "";
    	
    	if  (IdentifierConverter2.registry.containsKey(ucDialect)) {
    		return IdentifierConverter2.registry.get(ucDialect).create();
    	} 

        // Unlike create, an unknown or null dialect returns the supplied default, which may be
        // null.
        return def;
    }

    public static QueryBuilder createFor(SqlDialect typeMap) throws Exception {
        // A null dialect is replaced by the default context of ParsedStatement.
        if (null == typeMap) {
            typeMap = ParsedStatement.getDefaultContext();
        }
        return new DialectBase(typeMap);
    }

	public void setGenerator(IdentifierConverter2 generator) {
		this.generator = generator;
	}
	public void addColumns(CloneableArrayList<ColumnInfo> dependencies) {
		this.generator.addColumns(dependencies);
	}
	public void visitNode(ColumnInfoSet node) throws Exception {
		this.generator.visitNode(node);
	}
	public void visitJob(JobNode node) throws Exception {
		this.generator.visitJob(node);
	}
	public void visitLoadMemoryQuery(OdetteNamedObject node) throws Exception {
		this.generator.visitLoadMemoryQuery(node);
	}
	public void visitMemoryQuery(ScpRequest node) throws Exception {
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
	public void visitQuery(ColumnInfoSet query) throws Exception {
		this.generator.visitQuery(query);
	}
	public void visitStatement(ColumnInfoSet node) throws Exception {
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
	public void visitTables(CloneableArrayList<ColumnInfo> tableList) throws Exception {
		this.generator.visitTables(tableList);
	}
	public void visitTable(ColumnInfo nodeName) throws Exception  {
		this.generator.visitTable(nodeName);
	}
	public void visitJoins(CloneableArrayList<JoinSpec> joins) throws Exception {
		this.generator.visitJoins(joins);
	}
	public void setOptions(ConnectionInfo options) {
		this.generator.setOptions(options);
	}
	public ConnectionInfo getOptions() {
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
	public String renderTable(ColumnInfo nodeName) throws Exception {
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
	public String renderNode(ColumnInfoSet node) throws Exception {
		return this.generator.renderNode(node);
	}
	public String[] getNames() {
		return this.generator.getNames();
	}
    public SqlDialect getTypeMap() {
        return this.typeMap;
    }

    /**
     * Subclasses return a fresh builder; clone relies on it.
     */
    public abstract QueryBuilder newInstance();


    ///     Performs a clone operation on the current instance.
    /// @return An object that is a clone of the current instance.
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The new instance does not copy this builder's generator, options or dialect settings.
        QueryBuilder result = this.newInstance();
        return result;
    }


}
