package WelveVex;

/**
 * A rewrite of a whole query that ClauseTracker tries before splitting the query by clauses: the
 * subclass builds a plan, a query that gives the same rows in a form the source can run, and the
 * plan is run in place of the original. A null plan means the rewrite does not apply, and the
 * tracker goes on to the next rewrite.
 */
abstract class AbstractQueryCommand {
    /** The request of the query being rewritten */
    protected final CdcReader connection;
    /** The functions of the source, to tell what a function call stands for */
    protected final FunctionResolver options;

    protected AbstractQueryCommand(CdcReader connection, FunctionResolver options) {
        this.connection = connection;
        this.options = options;
    }

    /**
     * The query that stands for the request's query, or null when this rewrite does not apply.
     */
    protected abstract Query createPlan(CdcReader connection) throws Exception;

    /**
     * Builds the plan and readies it to run, or returns null when there is no plan.
     */
    public QueryPlan execute(ExecutionContext step) throws Exception {
        Query plan = createPlan(connection);
        if (plan == null) {
            return null;
        }
        ExtendedConnection request = step.buildRequest(connection, new ParsedStatement(plan), null);
        return runPlan(step, request, true);
    }

    /**
     * The plan, ready to run; locked runs it under the context's lock.
     */
    protected QueryPlan runPlan(ExecutionContext context, ExtendedConnection conn, boolean locked) throws Exception {
        return new QueryPlan(context, conn, locked);
    }

    /**
     * The source's function for a function call, or null for any other value or an unknown
     * function.
     */
    protected Invocable getFunction(AbstractTaggedValue value) throws Exception {
        if (!(value instanceof FunctionExpression) || options == null) {
            return null;
        }
        return options.findFunction((FunctionExpression) value);
    }

    /**
     * Same lookup as getFunction.
     */
    protected FunctionInfo findFunction(AbstractTaggedValue value) throws Exception {
        return getFunction(value);
    }

    /**
     * Whether the function is an aggregate, computed over the rows of a group.
     */
    protected boolean isAggregate(FunctionInfo function) {
        return function instanceof AggregateFunction;
    }

    /**
     * Whether a function call is kept out of a rewrite: only the aggregates are rewritten, so a
     * function of the same name that is not one is left as it is.
     */
    protected boolean isExcluded(Invocable function) {
        return !isAggregate(function);
    }
}
