package WelveVex;

/**
 * An XML statement: a request named by its identifier, run against its target table, if any.
 */
public class NamedExpression extends StatementNode
{
    public NamedExpression(SqlDialect dialect, String name)
    {
        super(dialect);
        this.identifier = name;
    }

    public String getName()
    {
        return identifier;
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
        NamedExpression copy = new NamedExpression(null, null);
        copy.copyFrom(this);
        return copy;
    }
}
