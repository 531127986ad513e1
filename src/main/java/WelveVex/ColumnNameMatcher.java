/*
 * Matches only function-expression nodes whose name equals the protected name field, ignoring
 * case, and resolves any node by returning it unchanged.
 */
package WelveVex;

abstract class ColumnNameMatcher implements FunctionBuilderFactory
{
    protected String name;

    @Override
    public AbstractTaggedValue resolve(NamedNode source) throws Exception
    {
        return source;
    }

    @Override
    public boolean matches(NamedNode source)
    {
        if (source instanceof FunctionExpression)
        {
            return StringUtils2.equalsIgnoreCase(source.getName(), name);
        }
        return false;
    }
}
