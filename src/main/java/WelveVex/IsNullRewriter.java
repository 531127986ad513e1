/*
 * Rewrites a one-argument ISNULL call into a CASE expression that yields 1 when the argument is
 * null and 0 otherwise. isRewritable filters candidates by name, ignoring case, and by argument
 * count, and rewrite assumes that check has passed.
 */
package WelveVex;

final class IsNullRewriter
    implements FunctionBuilderFactory
{
    private static final String ISNULL_NAME = "ISNULL";

    private static final ValueExpression ONE =
        new ValueExpression(new Value(ValueType.NUMBER, "1"));
    private static final ValueExpression ZERO =
        new ValueExpression(new Value(ValueType.NUMBER, "0"));
    private static final ValueExpression NULL_VALUE =
        new ValueExpression(Value.nullValue());

    @Override
    public AbstractTaggedValue rewrite(NamedNode column)
        throws Exception
    {
        FunctionExpression call = (FunctionExpression) column;
        CloneableArrayList args = new CloneableArrayList();

        ComparisonCondition isNull = new ComparisonCondition(
            call.getArgs().get(0),
            CompareOperator.IS, NULL_VALUE);

        // The CASE arguments are a null first slot, the IS NULL test, the value when true and the
        // value when false, so ISNULL(x) becomes a CASE over x IS NULL, 1 and 0.
        args.add((AbstractTaggedValue) null);
        args.add((AbstractTaggedValue) isNull);
        args.add((AbstractTaggedValue) ONE);
        args.add((AbstractTaggedValue) ZERO);

        // Does the function have an alias?
        if( call.hasAlias() )
            return new FunctionExpression("CASE", call.getAlias(), args);

        // Or not...
        return new FunctionExpression("CASE", args);
    }

    @Override
    public boolean isRewritable(NamedNode column)
    {
        // Is the column a function call?
        if( !(column instanceof FunctionExpression) )
            return false;

        FunctionExpression call = (FunctionExpression) column;

        // Is it the IsNull function call?
        return StringUtils2.isEqualIgnoreCase(ISNULL_NAME, call.getName()) &&
            1 == call.getArgs().size();
    }
}
