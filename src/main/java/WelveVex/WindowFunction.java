/*
 * Base for window functions. A static factory picks the tumbling, hopping or row-number subclass
 * by case-insensitive name, after rejecting window specs nested in a composite parent whose root
 * is not read-only. Subclasses supply aggregate and finalizeAggregate. evaluateScalar collects one
 * resolved value per argument and aggregates them with no group key, while evaluateWindow collects
 * one evaluated value per argument and finalizes them.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for the tumbling, hopping and row number window functions
 *
 *
 */
public abstract class WindowFunction extends FunctionElement {

    public final static String TUMBLING_WINDOW_NAME = "TumblingWindow";

    public final static String HOPPING_WINDOW_NAME = "HoppingWindow";

    public final static String ROW_NUMBER_NAME = "_ROW_NUMBER_";

    /**
     * Function factory for window queries
     */
    public static TableSource2 createWindowFunction(FunctionExpression windowSpec, TreeNode3 parent) throws Exception {
        if (parent != null && parent.isComposite()) {
            TreeNode3 root = parent;
            // Climbs parent links to the top of the tree, so the root's flags, not the immediate
            // parent's, decide whether the call is allowed.
            while (root.getParent() != null) {
                root = root.getParent();
            }
            if (!root.isReadOnly()) {
                throw new Exception("Window function is not allowed in "
                        + (root.isHidden() ? "HAVING clause" : "WHERE clause"));
            }
        }
        // Names are compared ignoring case, so tumblingwindow selects the tumbling subclass; any
        // name other than the three constants throws.
        if (StringUtil2.equalsIgnoreCase(windowSpec.getName(), TUMBLING_WINDOW_NAME)) {
            return new TumblingWindowFunction(windowSpec, parent);
        } else if (StringUtil2.equalsIgnoreCase(windowSpec.getName(), HOPPING_WINDOW_NAME)) {
            return new HoppingWindowFunction(windowSpec, parent);
        } else if (StringUtil2.equalsIgnoreCase(windowSpec.getName(), ROW_NUMBER_NAME)) {
            return new RowNumberWindowFunction(windowSpec, parent);
        } else {
            throw new Exception("Unsupported windowing function " + windowSpec.getName());
        }
    }

    /**
     * this method aggregates a column to either a scalar (if grouping is null)
     * or Grouping
     */
    protected abstract RowValue aggregate(List<RowValue> inputData, Object groupKey) throws Exception;

    /**
     * This method returns a scalar for a grouping within the window.
     */
    protected abstract RowValue finalizeAggregate(List<RowValue> itemList) throws Exception;

    public FunctionExpression getWindowSpec() {
        return windowSpec;
    }

    /**
     * Set once by the constructor and returned by getWindowSpec.
     */
    private FunctionExpression windowSpec;

    protected WindowFunction(FunctionExpression windowSpec, String functionName, TreeNode3 parent) {
        super(windowSpec, functionName, parent);
        this.windowSpec = windowSpec;
    }

    @Override
    protected ColumnInfo2 applyToRows(ResultSource context) throws Exception {
        // Only visits each argument against the context; the null return means no column
        // information is produced here.
        for (TableSource2 windowFunction : getArguments()) {
            windowFunction.visit(context);
        }
        return null;
    }

    @Override
    protected RowValue evaluateScalar(ItemList6 i) throws Exception {
        // get rows
        List<RowValue> rows = new ArrayList<RowValue>();
        for (TableSource2 windowFunction : getArguments()) {
            // Rows are added in argument order, so aggregate sees them in the same order as
            // getArguments returns them.
            rows.add(windowFunction.resolve(i));
        }

        // aggregate
        return aggregate(rows, null);
    }

    @Override
    protected RowValue evaluateWindow(ItemList6 i) throws Exception {
        // get rows
        List<RowValue> rows = new ArrayList<RowValue>();
        for (TableSource2 windowFunction : getArguments()) {
            rows.add(windowFunction.evaluate(i));
        }

        return finalizeAggregate(rows);
    }
}
