package WelveVex;

/**
 * Rewrites TIMESTAMP(x) to CAST(x AS timestamp), and TIMESTAMP(d, t) to CAST(CONCAT(d, ' ', t) AS
 * timestamp).
 */
final class TimestampTypeRewriter implements FunctionBuilderFactory {

    private static final String TIMESTAMP_NAME = "TIMESTAMP";
    private static final Placeholder SPACE_LITERAL = new Placeholder(new Value(DataType.STRING, " "));
    private static final Placeholder TIMESTAMP_CAST_TYPE = new Placeholder(new Value(DataType.STRING, "timestamp"));

    @Override
    public Expression rewriteTimestamp(ColumnItem expr) throws Exception {
        // Cast to FunctionCall is only safe after isTimestampCall has confirmed the type and its
        // one or two arguments.
        if (!StringUtil2.equalsIgnoreCase(TIMESTAMP_NAME, expr.getName())) {return expr;}
        FunctionCall fn = (FunctionCall) expr;
        ExpressionList2 expr2 = new ExpressionList2<>();
        if (fn.getArgs().size() == 2) {
            ExpressionList2 subArgs = new ExpressionList2<>();
            subArgs.add(fn.getArgs().get(0));
            subArgs.add(SPACE_LITERAL);
            subArgs.add(fn.getArgs().get(1));
            expr2.add(new FunctionCall("CONCAT", subArgs));
        } else {
            expr2.addAll(fn.getArgs());
        }
        expr2.add(TIMESTAMP_CAST_TYPE);
        // Keeps the original alias so the output column name stays the same.
        return new FunctionCall("CAST", fn.getAlias(), expr2);
    }

    @Override
    public boolean isTimestampCall(ColumnItem expr) {
        if (!(expr instanceof FunctionCall)) {return false;}
        FunctionCall fn = (FunctionCall) expr;
        return StringUtil2.equalsIgnoreCase(TIMESTAMP_NAME, fn.getName())
                && ((1 == fn.getArgs().size())
                || (2 == fn.getArgs().size()));
    }

}
