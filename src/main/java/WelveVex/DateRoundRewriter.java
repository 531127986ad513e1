package WelveVex;

/**
 * Rewrites MySQL's DATE(x), which cuts a datetime down to its date, to CAST(x AS date). Without
 * an alias, the result is aliased DATE so the output column keeps its name.
 */
final class DateRoundRewriter implements FunctionBuilderFactory {

    private static final String DATE_NAME = "DATE";
    private static final ValueExpression DATE_CAST_TYPE = new ValueExpression(new Value(ValueType.STRING, "date"));

    @Override
    public AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
        FunctionExpression fn = (FunctionExpression) expr;
        CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
        args.add(fn.getArgs().get(0));
        args.add(DATE_CAST_TYPE);
        if (fn.hasAlias()) {
            return new FunctionExpression("CAST", fn.getAlias(), args);
        }
        return new FunctionExpression("CAST", DATE_NAME, args);
    }

    @Override
    public boolean matches(NamedNode expr) {
        if (!(expr instanceof FunctionExpression)) {
            return false;
        }
        FunctionExpression fn = (FunctionExpression) expr;
        // Only the one-argument form is MySQL's DATE; any other arity is left alone.
        return StringUtil2.equalsIgnoreCase(DATE_NAME, fn.getName()) && 1 == fn.getArgs().size();
    }
}
