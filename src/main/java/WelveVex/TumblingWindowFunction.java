/*
 * Tumbling window function built entirely on the hopping-window implementation: it passes 3 and
 * the name "TumblingWindow" to the parent and delegates row processing to it unchanged.
 */
package WelveVex;

class TumblingWindowFunction extends HoppingWindowFunction {
    public TumblingWindowFunction(FunctionExpression node, TreeNode3 context) throws Exception {
        super(node, context, 3, "TumblingWindow");
    }

    @Override
    protected ColumnInfo2 applyToRows(ResultSource rows) throws Exception {
        return super.applyToRows(rows);
    }
}
