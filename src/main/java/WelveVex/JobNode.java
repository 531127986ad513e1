package WelveVex;

/**
 * A job statement: run as a query that returns rows, written by no SQL builder.
 */
public class JobNode extends StatementNode
{
    public JobNode(SqlDialect dialect)
    {
        super(dialect);
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
        visitor.visit(parent);
    }

    @Override
    public Object clone()
    {
        JobNode copy = new JobNode(null);
        copy.copyFrom(this);
        return copy;
    }
}
