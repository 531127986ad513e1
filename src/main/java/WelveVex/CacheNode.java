package WelveVex;

/**
 * A CACHE statement: copies the rows of its target (a query, a raw query or a GetDeleted) into
 * the destination table, which is kept in identifier and parent. A cache statement can instead
 * begin, commit or roll back a named cache transaction, or rename a cached table; then it has no
 * target. The flags (incremental, drop existing, truncate, no schema alteration) add to the cache
 * options of the connection.
 */
public class CacheNode extends StatementNode
{
    private StatementNode target;
    private String transactionId;
    private boolean beginTransaction;
    private boolean commitTransaction;
    private boolean rollbackTransaction;
    private String newTableName;
    private boolean incremental;
    private boolean dropExisting;
    private boolean truncate;
    private boolean alterSchemaDisabled;
    private CloneableArrayList columnMappings = new CloneableArrayList();

    public CacheNode(SqlDialect dialect)
    {
        super(dialect);
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
        visitor.visit(parent);
        if (target != null)
            visitor.visit(target);
    }

    /**
     * The statement whose rows are cached, or null for a transaction command or a rename.
     */
    public StatementNode getTarget()
    {
        return target;
    }

    public void setSource(StatementNode source)
    {
        this.target = source;
    }

    public void setSelect(StatementNode select)
    {
        this.target = select;
    }

    /**
     * The table the rows are cached in.
     */
    public void setTable(TableReference table)
    {
        this.parent = table;
        this.identifier = table == null ? null : table.getTable();
    }

    public TableReference getDestinationTable()
    {
        return getParent();
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public boolean isBeginTransaction()
    {
        return beginTransaction;
    }

    public boolean isCommitTransaction()
    {
        return commitTransaction;
    }

    public boolean isRollbackTransaction()
    {
        return rollbackTransaction;
    }

    public boolean isTransactionCommand()
    {
        return beginTransaction || commitTransaction || rollbackTransaction;
    }

    /**
     * A rename gives the destination table its new name.
     */
    public boolean isRename()
    {
        return !StringUtils2.isNullOrEmpty(newTableName);
    }

    public String getNewTableName()
    {
        return newTableName;
    }

    public boolean isIncremental()
    {
        return incremental;
    }

    public boolean isDropExisting()
    {
        return dropExisting;
    }

    public boolean isTruncate()
    {
        return truncate;
    }

    public boolean isAlterSchemaDisabled()
    {
        return alterSchemaDisabled;
    }

    /**
     * The cached columns renamed by the statement: each a name with the expression of the source
     * column it takes.
     */
    public CloneableArrayList getColumnMappings()
    {
        return columnMappings;
    }

    @Override
    public Object clone()
    {
        CacheNode copy = new CacheNode(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(StatementNode node)
    {
        super.copyFrom(node);
        CacheNode source = (CacheNode) node;
        this.target = source.target == null ? null : (StatementNode) source.target.clone();
        this.transactionId = source.transactionId;
        this.beginTransaction = source.beginTransaction;
        this.commitTransaction = source.commitTransaction;
        this.rollbackTransaction = source.rollbackTransaction;
        this.newTableName = source.newTableName;
        this.incremental = source.incremental;
        this.dropExisting = source.dropExisting;
        this.truncate = source.truncate;
        this.alterSchemaDisabled = source.alterSchemaDisabled;
        this.columnMappings = source.columnMappings == null ? null : (CloneableArrayList) source.columnMappings.clone();
    }
}
