/*
 * Feeds a join planner the start offset and row count taken from the lower and upper bounds of the
 * rows' CompositeSource context.
 */
package WelveVex;

public class OffsetRangeResolver extends JoinPlanner {
    public OffsetRangeResolver(EvalContext cx, ExecutionContext ctx, ResultSource rs) {
        super(cx, ctx, rs);
    }

    @Override
    protected int startOffset(AbstractContainer<EvalContext> rows) throws Exception {
        // A context of any other type fails the cast.
        return ((CompositeSource)rows.getContext()).getLowerBound();
    }

    @Override
    protected int rowCount(AbstractContainer<EvalContext> rows) throws Exception {
        return ((CompositeSource)rows.getContext()).getUpperBound();
    }
}
