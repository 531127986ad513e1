package WelveVex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The median of a group's numeric values: the middle value once sorted, or the mean of the two
 * middle values for an even count.
 */
class MedianCalculator {
    private final EvalContext context;

    public MedianCalculator(EvalContext context) {
        this.context = context;
    }

    /**
     * The median as the given type: DECIMAL (3) gives a BigDecimal, any other type a Double. A
     * group without values gives NULL.
     */
    public RowValue quantile(List<RowValue> rows, int type) throws Exception {
        List<RowValue> sorted = new ArrayList<RowValue>();
        for (RowValue row : rows) {
            if (row != null && !row.isNull()) {
                sorted.add(row);
            }
        }
        if (sorted.isEmpty()) {
            return new DecimalValue(null, type, false);
        }
        Collections.sort(sorted, new Comparator<RowValue>() {
            public int compare(RowValue a, RowValue b) {
                return a.compareToRow(b, context);
            }
        });
        int middle = sorted.size() / 2;
        BigDecimal median = toDecimal(sorted.get(middle));
        if (sorted.size() % 2 == 0) {
            median = median.add(toDecimal(sorted.get(middle - 1))).divide(BigDecimal.valueOf(2), 16, RoundingMode.HALF_UP).stripTrailingZeros();
        }
        if (type == 3) {
            return new DecimalValue(median, type, false);
        }
        return new DecimalValue(Double.valueOf(median.doubleValue()), type, false);
    }

    private static BigDecimal toDecimal(RowValue row) {
        Object value = row.getValue();
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }
}
