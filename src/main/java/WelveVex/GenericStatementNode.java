package WelveVex;

/**
 * A statement that the parser keeps whole without a node of its own kind: its target table, if
 * any, is the parent.
 */
public class GenericStatementNode extends StatementNode
{
    public GenericStatementNode(SqlDialect dialect)
    {
        super(dialect);
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
        if (parent != null)
            visitor.visit(parent);
    }

    @Override
    public Object clone()
    {
        GenericStatementNode copy = new GenericStatementNode(null);
        copy.copyFrom(this);
        return copy;
    }
}
