package WelveVex;

import java.util.List;

/**
 * A function column computed over a window of rows. applyToRows describes the column,
 * evaluateScalar gives the value of one row and evaluateWindow the value of the window the row
 * falls in, from the values its arguments aggregated.
 */
public abstract class FunctionElement extends ExpressionColumn {

    protected FunctionElement(FunctionExpression call, String functionName, TreeNode3 parent) {
        // Without an alias of its own the column is labelled with the function's name.
        super(call, StringUtils.isEmpty(call.getAlias()) ? functionName : call.getAlias(), parent);
    }

    protected abstract ColumnInfo2 applyToRows(ResultSource source) throws Exception;

    protected abstract RowValue evaluateScalar(ItemList6 row) throws Exception;

    protected abstract RowValue evaluateWindow(ItemList6 row) throws Exception;

    /**
     * The description applyToRows gives; when it gives none, that of a plain function column.
     */
    @Override
    protected ColumnInfo2 evaluate(ResultSource source) throws Exception {
        ColumnInfo2 info = applyToRows(source);
        return info != null ? info : super.evaluate(source);
    }

    @Override
    protected RowValue evaluateValue(ItemList6 row) throws Exception {
        return evaluateScalar(row);
    }

    /**
     * The value of the window the row falls in.
     */
    @Override
    public RowValue evaluate(ItemList6 row) throws Exception {
        return evaluateWindow(row);
    }

    /**
     * Replaces an argument; with no old argument, or one that is not among the arguments, the new
     * one is appended.
     */
    @Override
    public void replaceChild(TableSource2 oldChild, TableSource2 newChild) {
        List<TableSource2> arguments = getArguments();
        for (int i = 0; oldChild != null && i < arguments.size(); i++) {
            if (arguments.get(i) == oldChild) {
                arguments.set(i, newChild);
                return;
            }
        }
        addArgument(null, newChild);
    }
}
