package WelveVex;

/**
 * A MERGE statement: rows of the source table are merged into the target table, which is kept in
 * parent and identifier as for the other statements.
 */
public class MergeNode extends StatementNode
{
    private TableReference source;

    public MergeNode(SqlDialect dialect)
    {
        super(dialect);
    }

    public MergeNode(SqlDialect dialect, TableReference target, TableReference source)
    {
        super(dialect);
        this.parent = target;
        this.identifier = target == null ? null : target.getTable();
        this.source = source;
    }

    /**
     * The table whose rows are merged, or null when none is set.
     */
    public TableReference getSource()
    {
        return source;
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
        if (parent != null)
            visitor.visit(parent);
        if (source != null)
            visitor.visit(source);
    }

    @Override
    public Object clone()
    {
        MergeNode copy = new MergeNode(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(StatementNode node)
    {
        super.copyFrom(node);
        this.source = ((MergeNode) node).source;
    }
}
