/*
 * A window function named _ROW_NUMBER_. The constructor puts in a RowNumberSource child, whose
 * computeValue turns the cursor position from ItemList6 into a DecimalValue. Aggregation and
 * finalisation both just return the first collected value. setLimit takes effect only on an
 * instance with no parent.
 */
package WelveVex;

import java.util.List;

class RowNumberWindowFunction extends WindowFunction {

    private int rowLimit = Integer.MAX_VALUE;

    public RowNumberWindowFunction(FunctionExpression parent, 
            TreeNode3 element) {
        super(parent, "_ROW_NUMBER_", element);
        replaceChild((TableSource2) null, (TableSource2) new RowNumberSource(this));
    }

    @Override
    protected ColumnInfo2 applyToRows(ResultSource metaData) throws Exception {
        // The column description takes its name and alias from this function; every other argument
        // is fixed.
        return new UpperCaseColumnInfo(-1, "", "", "", "", getName(), getAlias(), 4, 0, 11, 0, 0, false, false, false, true, true, false, false, null, null,
                null);
    }

    @Override
    protected RowValue aggregate(List<RowValue> values, Object rowObject) throws Exception {
        // Returns the first value and ignores rowObject; an empty list throws
        // IndexOutOfBoundsException.
        return values.get(0);
    }

    @Override
    protected RowValue finalizeAggregate(List<RowValue> values) throws Exception {
        return values.get(0);
    }

    @Override
    public void setLimit(int value) {
        // Nested instances ignore the call, so their limit stays at Integer.MAX_VALUE.
        if (getParent() == null)
            rowLimit = value;
    }

    @Override
    public int getLimit() {
        return rowLimit;
    }

    public static class RowNumberSource extends ValueFunction {

        private EvalContext context;

        public RowNumberSource(TreeNode3 parent) {
            super(new ValueExpression(ValueType.NULL, null), parent, null);
        }

        private RowNumberSource(RowNumberSource element) throws Exception {
            super(element);
        }

        @Override
        public void initialize(ResultSource metaData) throws Exception {
            super.initialize(metaData);

            // Kept so computeValue can read isUseRsbTime. initialize must run before computeValue,
            // or context is still null.
            this.context = metaData.getCursorInfo();
        }

        
		@Override
		public RowValue computeValue(ItemList6 vars) throws Exception {
            return new DecimalValue(Integer.valueOf(vars.getCursor()), 4, context.isUseRsbTime());
        }

        @Override
        protected AbstractColumn copy() throws Exception {
            // Copies through the private constructor, which passes the source to the superclass.
            return new RowNumberSource(this);
        }
    }
}
