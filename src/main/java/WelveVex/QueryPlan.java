package WelveVex;

/**
 * The plan of an AbstractQueryCommand, ready to run: the request of the rewritten query and the
 * context that runs it.
 */
final class QueryPlan {
    private final ExecutionContext context;
    private final ExtendedConnection request;
    private final boolean locked;

    public QueryPlan(ExecutionContext context, ExtendedConnection request, boolean locked) {
        this.context = context;
        this.request = request;
        this.locked = locked;
    }

    /**
     * Runs the rewritten query with the parameters and returns its rows; settings are handed to
     * the context as the caller gave them (2 asks for the columns only).
     */
    public ResultSet2 run(ParamList parameters, int settings) throws Exception {
        return context.execute(request, parameters, settings, locked);
    }
}
