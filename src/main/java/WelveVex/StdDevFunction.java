package WelveVex;

/**
 * Rewrites STDEV as STDDEV_SAMP with the same arguments, keeping any alias.
 */
class StdDevFunction
extends ColumnNameMatcher {
    private String functionName = "STDEV";

    public StdDevFunction() {
        this.name = this.functionName;
    }

    @Override
    public Expression toSampleStdDev(ColumnItem column) throws Exception {
        // The column passed in must be a FunctionCall, or the cast throws.
        ExpressionList2 args = ((FunctionCall)column).getArgs();
        if (column.hasAlias()) {
            return new FunctionCall("STDDEV_SAMP", column.getAlias(), args);
        }
        return new FunctionCall("STDDEV_SAMP", args);
    }
}
