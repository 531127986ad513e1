package WelveVex;

/**
 * TRUNCATE TABLE table: empties the table; the table is kept in identifier and parent.
 */
public class TruncateNode extends StatementNode
{
    public TruncateNode(SqlDialect dialect)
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
        TruncateNode copy = new TruncateNode(null);
        copy.copyFrom(this);
        return copy;
    }
}
