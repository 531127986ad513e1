package WelveVex;

/**
 * A REPLICATE statement: copies its source into the destination table, which is kept in parent
 * and identifier. The source is all tables, a list of tables, a query, or else the destination
 * table itself; tables can be excluded and columns included by name. The options, settings and
 * column values are name/value pairs.
 */
public class ReplicateNode extends StatementNode
{
    private boolean allTables;
    private CloneableArrayList<TableReference> tables = new CloneableArrayList<TableReference>();
    private CloneableArrayList<TableReference> excludedTables = new CloneableArrayList<TableReference>();
    private CloneableArrayList<NamedNode> includedColumns = new CloneableArrayList<NamedNode>();
    private StatementNode query;
    private CloneableArrayList<ColumnValue> options = new CloneableArrayList<ColumnValue>();
    private CloneableArrayList<ColumnValue> settings = new CloneableArrayList<ColumnValue>();
    private CloneableArrayList<ColumnValue> columnValues = new CloneableArrayList<ColumnValue>();

    public ReplicateNode(SqlDialect dialect)
    {
        super(dialect);
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
        if (parent != null)
            visitor.visit(parent);
        if (query != null)
            visitor.visit(query);
    }

    /**
     * The destination table.
     */
    public void setTable(TableReference table)
    {
        this.parent = table;
        this.identifier = table == null ? null : table.getTable();
    }

    /**
     * The name of the destination table.
     */
    public String getName()
    {
        return identifier;
    }

    public boolean isAllTables()
    {
        return allTables;
    }

    public CloneableArrayList<TableReference> getTables()
    {
        return tables;
    }

    public CloneableArrayList<TableReference> getExcludedTables()
    {
        return excludedTables;
    }

    public CloneableArrayList<NamedNode> getIncludedColumns()
    {
        return includedColumns;
    }

    /**
     * The query whose rows are copied, or null when the source is a table.
     */
    public StatementNode getQuery()
    {
        return query;
    }

    public void setSource(StatementNode source)
    {
        this.query = source;
    }

    public CloneableArrayList<ColumnValue> getOptions()
    {
        return options;
    }

    public void setOptions(CloneableArrayList<ColumnValue> options)
    {
        this.options = options;
    }

    public CloneableArrayList<ColumnValue> getSettings()
    {
        return settings;
    }

    public void setSettings(CloneableArrayList<ColumnValue> settings)
    {
        this.settings = settings;
    }

    public CloneableArrayList<ColumnValue> getColumnValues()
    {
        return columnValues;
    }

    public void setColumnValues(CloneableArrayList<ColumnValue> columnValues)
    {
        this.columnValues = columnValues;
    }

    @Override
    public Object clone()
    {
        ReplicateNode copy = new ReplicateNode(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(StatementNode node)
    {
        super.copyFrom(node);
        ReplicateNode source = (ReplicateNode) node;
        this.allTables = source.allTables;
        this.tables = copyOf(source.tables);
        this.excludedTables = copyOf(source.excludedTables);
        this.includedColumns = copyOf(source.includedColumns);
        this.query = source.query == null ? null : (StatementNode) source.query.clone();
        this.options = copyOf(source.options);
        this.settings = copyOf(source.settings);
        this.columnValues = copyOf(source.columnValues);
    }

    @SuppressWarnings("unchecked")
    private static <T> CloneableArrayList<T> copyOf(CloneableArrayList<T> list)
    {
        return list == null ? null : (CloneableArrayList<T>) list.clone();
    }
}
