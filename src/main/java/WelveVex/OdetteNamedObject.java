/*
 * A statement node whose only own state is a name, taken from the parser's current token before
 * the node is passed to ExpressionParser.parse.
 */
package WelveVex;

public class OdetteNamedObject extends StatementNode
{
    private String name;

    public OdetteNamedObject(String name, SqlDialect context)
    {
        super(context);
        this.name = name;
    }

    public OdetteNamedObject(TokenStream cursor, SqlDialect context)
        throws Exception
    {
        super(context);
        cursor.getCurrentToken();
        name = cursor.getCurrentToken().text;
        ExpressionParser.parse(this, cursor);
    }

    private OdetteNamedObject(SqlDialect context)
    {
        super(context);
    }

    /**
     * Does nothing, so visitors see nothing below this node.
     */
    @Override
    public void visit(Visitor visitor)
        throws Exception
    {

    }

    public String getName()
    {
        return name;
    }

    /**
     * Built through the private constructor with a null context, then filled by copyFrom, which
     * copies the base state and the name.
     */
    @Override
    public Object clone()
    {
        OdetteNamedObject ret = new OdetteNamedObject(null);
        ret.copyFrom(this);
        return ret;
    }

    @Override
    protected void copyFrom(StatementNode obj)
    {
        super.copyFrom(obj);
        OdetteNamedObject obj2 = (OdetteNamedObject)obj;
        name = obj2.name;
    }
}
