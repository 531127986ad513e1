package WelveVex;

import java.util.Date;
import java.util.List;

/**
 * HoppingWindow(timestamp, unit, size, hop): windows of the given size that start every hop
 * units, counted from 1970-01-01T00:00:00Z. A row's value is the start of the latest window that
 * holds its timestamp. The unit is MILLISECOND, SECOND, MINUTE, HOUR, DAY or WEEK.
 */
class HoppingWindowFunction extends WindowFunction {

    private final int argCount;

    public HoppingWindowFunction(FunctionExpression node, TreeNode3 context) throws Exception {
        this(node, context, 4, HOPPING_WINDOW_NAME);
    }

    protected HoppingWindowFunction(FunctionExpression node, TreeNode3 context, int argCount, String functionName) throws Exception {
        super(node, functionName, context);
        this.argCount = argCount;
        if (node.getArgs().size() != argCount) {
            throw new Exception("Window function " + functionName + " expects " + argCount + " arguments");
        }
    }

    @Override
    protected RowValue aggregate(List<RowValue> inputData, Object groupKey) throws Exception {
        Object time = value(inputData, 0);
        Object unit = value(inputData, 1);
        Object size = value(inputData, 2);
        // A tumbling window hops by its own size.
        Object hop = this.argCount > 3 ? value(inputData, 3) : size;
        if (time == null || unit == null || size == null || hop == null) {
            return TypedValue.NULL_VALUE;
        }
        long unitMillis = unitMillis(unit.toString());
        long sizeMillis = toLong(size) * unitMillis;
        long hopMillis = toLong(hop) * unitMillis;
        if (sizeMillis <= 0 || hopMillis <= 0 || hopMillis > sizeMillis) {
            throw new Exception("Invalid window size or hop in " + getName());
        }
        long millis = toMillis(time);
        long start = Math.floorDiv(millis, hopMillis) * hopMillis;
        return new DecimalValue(new DateTimeValue(new Date(start)), java.sql.Types.TIMESTAMP, false);
    }

    /**
     * The window of a group, from the values its arguments aggregated over it.
     */
    @Override
    protected RowValue finalizeAggregate(List<RowValue> itemList) throws Exception {
        return aggregate(itemList, null);
    }

    private static Object value(List<RowValue> values, int index) {
        if (index >= values.size() || values.get(index) == null) {
            return null;
        }
        return values.get(index).getValue();
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.parseLong(value.toString().trim());
    }

    private static long toMillis(Object time) throws Exception {
        if (time instanceof DateTimeValue) {
            return ((DateTimeValue) time).getUnixMillis();
        }
        if (time instanceof Date) {
            return ((Date) time).getTime();
        }
        if (time instanceof Number) {
            return ((Number) time).longValue();
        }
        DateTimeValue parsed = DateTimeValue.parse(time.toString());
        if (parsed == null) {
            throw new Exception("Invalid window timestamp: " + time);
        }
        return parsed.getUnixMillis();
    }

    private static long unitMillis(String unit) throws Exception {
        String u = unit.trim().toUpperCase();
        if (u.equals("MILLISECOND") || u.equals("MS")) return 1L;
        if (u.equals("SECOND") || u.equals("SS") || u.equals("S")) return 1000L;
        if (u.equals("MINUTE") || u.equals("MI") || u.equals("N")) return 60000L;
        if (u.equals("HOUR") || u.equals("HH")) return 3600000L;
        if (u.equals("DAY") || u.equals("DD") || u.equals("D")) return 86400000L;
        if (u.equals("WEEK") || u.equals("WK") || u.equals("WW")) return 604800000L;
        throw new Exception("Invalid window unit: " + unit);
    }
}
