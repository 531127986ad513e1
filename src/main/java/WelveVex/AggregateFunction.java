package WelveVex;

public abstract class AggregateFunction extends BaseFunction {
    public static String AVG_NAME = "AVG";
    public static String STDEV_NAME = "STDEV";
    public static String STDEVP_NAME = "STDEVP";
    public static String VAR_NAME = "VAR";
    public static String VARP_NAME = "VARP";
    public static String MEDIAN_NAME = "MEDIAN";
    public static String SUM_NAME = "SUM";
    public static String MAX_NAME = "MAX";
    public static String MIN_NAME = "MIN";
    public static String COUNT_NAME = "COUNT";
    public static String COUNT_BIG_NAME = "COUNT_BIG";

    protected AggregateFunction(String name, int returnType) {
        super(name, returnType, 1, 1);
    }

    protected AggregateFunction(String name) {
        // -99 is passed as the return type when none is given.
        super(name, -99, 1, 1);
    }

    /**
     * Returns a type-descriptor for use by column deferred result sets.
     */
    protected FunctionOperand createColumnExpression(FunctionOperand[] provider) {
        // Only the first provider is used; evaluate checks that there is exactly one.
        ColumnInfo2 value1 = provider[0].getColumn();

        if (value1 == null) return null;

        // The column metadata reuses the source column's type and precision, under the function's
        // name.
        return new ColumnValuePair(new ColumnMetadata(-1, "", "", "", "", getName(), getName(), value1.getType(), 0, value1.getPrecision(), 0, 0, false, false, false, true, true, false, false, null, null, null), null);
    }

    /**
     * Indicates whether the method returns a volatile, non-deterministic value. For example, a
     * function that returns the current time would be considered non-deterministic, and yet would
     * return the same value for all rows in the same query since it is the generation time of the
     * query that is volatile, not the individual values.
     */
    public boolean isVolatile() {
        return true;
    }

    /**
     * Invokes the function with the specified context and parameters.
     */
    public Object invoke(FunctionCallContext accessor, Object[] args) throws Exception {
        // Returns null; the results come from evaluate, not from per-row invocation.
        return null;
    }

    /**
     * Returns true if the function aggregates and/or accumulates data.
     */
    public boolean isAggregate() {
        return true;
    }

    /**
     * Returns true if the function is able to check the values of "*" arguments right away or
     * delay that test until runtime.
     */
    public boolean isWildcard() {
        return true;
    }

    /**
     * User should return a ColumnExpression value if evaluating the function
     * requires more than one row from the data set.
     */
    public FunctionOperand evaluate(FunctionOperand[] args) throws Exception {
        if (args.length != 1) {
            throw new Exception("Wrong list of parameters in the aggregate function " + getName());
        }
        FunctionOperand column = createColumnExpression(args);

        if (column != null) return column;

        // Reached only when the provider has no column; a missing value is replaced by the database
        // null value.
        Value value1 = args[0].getValue();

        if (value1 == null) value1 = Value.nullValue();

        return new ColumnValuePair(null, value1);
    }
}
