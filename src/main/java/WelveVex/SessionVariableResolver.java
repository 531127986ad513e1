/*
 * SQL dialect hook that renders a system-variable node as its own name, such as "@@version", when
 * its child is a named value expression starting with "@@". Any other node yields null.
 */
package WelveVex;

class SessionVariableResolver extends SqlDialect
{
    public SessionVariableResolver()
    {
    }

    @Override
    public String formatTable(AbstractTaggedValue node) throws Exception
    {
        if (node instanceof SystemVariableNode)
        {
            SystemVariableNode variable = (SystemVariableNode)node;
            if (variable.getChild() instanceof ValueExpression)
            {
                ValueExpression text = (ValueExpression)variable.getChild();
                if (text.hasName() && text.getName().startsWith("@@"))
                {
                    return text.getName();
                }
            }
        }
        return null;
    }

    public static SessionVariableResolver INSTANCE = new SessionVariableResolver();

}
