/*
 * Buffers rows for an ordered-set aggregate. collectRows reduces them to one quantile value with
 * MedianCalculator, empties the buffer and passes the value to the base addRow. Because addRow
 * only buffers, rows reach the base aggregate solely through collectRows.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * A row collector for ordered set aggregate functions
 *
 */
class OrderedSetRowCollector extends AggregateGroupValue {
    private List<RowValue> rows = new ArrayList<RowValue>();

    public OrderedSetRowCollector() {
        super(null);
    }

    public void collectRows(int quantile, EvalContext context) throws Exception {
        RowValue value = new MedianCalculator(context).quantile(rows, quantile);
        rows.clear();
        super.addRow(value.getValue());
    }

    @Override
    public boolean isEmpty() {
        return rows.size() == 0;
    }

    @Override
    public void addRow(Object row) {
        rows.add((RowValue)row);
    }
}
