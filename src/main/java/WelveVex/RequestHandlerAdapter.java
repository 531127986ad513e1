/*
 * Runs the row factory's plan from a query part: the plan is the part's result rather than
 * anything built from the reader, and the part's cacheable setting replaces the readOnly flag
 * passed to runPlan.
 */
package WelveVex;

class RequestHandlerAdapter
extends AbstractRowFactory {
    private QueryPart options;

    public RequestHandlerAdapter(QueryPart options, CdcReader tport, FunctionResolver querySetting) {
        super(tport, querySetting);
        this.options = options;
    }

    @Override
    protected Query createPlan(CdcReader tport) throws Exception {
        return this.options.getResult();
    }

    @Override
    protected QueryPlan runPlan(ExecutionContext context, ExtendedConnection connection, boolean readOnly) throws Exception {
        return super.runPlan(context, connection, this.options.isCacheable());
    }
}
