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
    public AbstractTaggedValue toSampleStdDev(NamedNode column) throws Exception {
        // The column passed in must be a FunctionExpression, or the cast throws.
        CloneableArrayList args = ((FunctionExpression)column).getArgs();
        if (column.hasAlias()) {
            return new FunctionExpression("STDDEV_SAMP", column.getAlias(), args);
        }
        return new FunctionExpression("STDDEV_SAMP", args);
    }
}
