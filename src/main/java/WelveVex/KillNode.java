package WelveVex;

/**
 * A KILL statement, which stops the query or connection that its identifier names; the
 * identifier is kept as for the other statements.
 */
public class KillNode extends StatementNode
{
    public KillNode(SqlDialect dialect)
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
        KillNode copy = new KillNode(null);
        copy.copyFrom(this);
        return copy;
    }
}
