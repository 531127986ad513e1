package WelveVex;

final class UtcTimeRewriter implements FunctionBuilderFactory {
    private static final String UTC_TIME_NAME = "UTC_TIME";
    /**
     * Time pattern passed to FORMAT with the UTC datetime, so the result is a string.
     */
    private static final Placeholder FORMAT_PATTERN = new Placeholder(DataType.STRING, "hh:mm:ss");
    private static final FunctionCall SYSUTC_FUNCTION = new FunctionCall("SYSUTCDATETIME", new ExpressionList2<Expression>());

    @Override
    public Expression build(ColumnItem fn) throws Exception {
        if (!StringUtil2.equalsIgnoreCase(UTC_TIME_NAME, fn.getName())) {
            return fn;
        }
        // This cast assumes canRewrite was checked first; build alone only compares the name.
        FunctionCall fba = (FunctionCall) fn;
        ExpressionList2 args = new ExpressionList2<>();
        args.add(SYSUTC_FUNCTION);
        args.add(FORMAT_PATTERN);
        if (fn.hasAlias()) {
            return new FunctionCall("FORMAT", fba.getAlias(), args);
        }
        return new FunctionCall("FORMAT", args);
    }

    @Override
    public boolean canRewrite(ColumnItem fn) {
        if (!(fn instanceof FunctionCall)) {
            return false;
        }
        FunctionCall fba = (FunctionCall) fn;
        // Only UTC_TIME with no arguments qualifies; the name is compared without regard to case.
        return StringUtil2.equalsIgnoreCase(UTC_TIME_NAME, fba.getName()) && 0 == fba.getArgs().size();
    }
}
