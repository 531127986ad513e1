/*
 * Rewrites TIMESTAMP function calls into CAST expressions to the "timestamp" type. isTimestampCall
 * accepts only FunctionExpression nodes named TIMESTAMP with one or two arguments.
 * rewriteTimestamp then builds the replacement and returns nodes with other names unchanged.
 */
package WelveVex;

final class TimestampTypeRewriter implements FunctionBuilderFactory {

    private static final String TIMESTAMP_NAME = "TIMESTAMP";
    /**
     * The same literal nodes are shared by every rewritten expression.
     */
    private static final ValueExpression SPACE_LITERAL = new ValueExpression(new Value(ValueType.STRING, " "));
    private static final ValueExpression TIMESTAMP_CAST_TYPE = new ValueExpression(new Value(ValueType.STRING, "timestamp"));

    @Override
    public AbstractTaggedValue rewriteTimestamp(NamedNode expr) throws Exception {
        // Cast to FunctionExpression is only safe after isTimestampCall has confirmed the type and its
        // one or two arguments.
        if (!StringUtil2.equalsIgnoreCase(TIMESTAMP_NAME, expr.getName())) {return expr;}
        FunctionExpression fn = (FunctionExpression) expr;
        CloneableArrayList expr2 = new CloneableArrayList<>();
        // Two arguments are joined with a space first: TIMESTAMP(d, t) becomes CAST(CONCAT(d, ' ',
        // t), 'timestamp').
        if (fn.getArgs().size() == 2) {
            CloneableArrayList subArgs = new CloneableArrayList<>();
            subArgs.add(fn.getArgs().get(0));
            subArgs.add(SPACE_LITERAL);
            subArgs.add(fn.getArgs().get(1));
            expr2.add(new FunctionExpression("CONCAT", subArgs));
        } else {
            // A single argument is cast directly: TIMESTAMP(x) becomes CAST(x, 'timestamp').
            expr2.addAll(fn.getArgs());
        }
        expr2.add(TIMESTAMP_CAST_TYPE);
        // The new CAST node keeps the original call's alias.
        return new FunctionExpression("CAST", fn.getAlias(), expr2);
    }

    @Override
    public boolean isTimestampCall(NamedNode expr) {
        if (!(expr instanceof FunctionExpression)) {return false;}
        FunctionExpression fn = (FunctionExpression) expr;
        return StringUtil2.equalsIgnoreCase(TIMESTAMP_NAME, fn.getName())
                && ((1 == fn.getArgs().size())
                || (2 == fn.getArgs().size()));
    }

}
