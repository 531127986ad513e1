package WelveVex;

/**
 * A COMMIT statement. It names no table and holds no condition.
 */
public class CommitNode extends StatementNode
{
    public CommitNode(SqlDialect dialect)
    {
        super(dialect);
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        CommitNode copy = new CommitNode(null);
        copy.copyFrom(this);
        return copy;
    }
}
