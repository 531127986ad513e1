package WelveVex;

/**
 * A COPY ... FROM 'file' statement: the rows of the file go into the columns of the table, which
 * is kept in parent and identifier as for the other statements. The options after WITH are kept
 * as their raw text.
 */
public class CopyStatement extends StatementNode
{
    private CloneableArrayList<NamedNode> columns;
    private String fileName;
    private String options;

    public CopyStatement(TableReference table, CloneableArrayList<NamedNode> columns, String fileName, String options,
            SqlDialect dialect)
    {
        super(dialect);
        this.parent = table;
        this.identifier = table == null ? null : table.getTable();
        this.columns = columns;
        this.fileName = fileName;
        this.options = options;
    }

    /**
     * The columns the rows are copied into; a single "*" item stands for all of them.
     */
    @Override
    public CloneableArrayList<NamedNode> getAttributes()
    {
        return columns;
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
        if (parent != null)
            visitor.visit(parent);
        if (columns != null)
        {
            for (NamedNode column : columns)
                column.visit(visitor);
        }
    }

    @Override
    public Object clone()
    {
        CopyStatement copy = new CopyStatement(null, null, null, null, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(StatementNode node)
    {
        super.copyFrom(node);
        CopyStatement source = (CopyStatement) node;
        this.columns = source.columns == null ? null : (CloneableArrayList<NamedNode>) source.columns.clone();
        this.fileName = source.fileName;
        this.options = source.options;
    }
}
