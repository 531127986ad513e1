package WelveVex;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The kinds of the values of the query tree, and the arithmetic the aggregates do on them.
 * Whole numbers add and subtract as long while they fit; any decimal makes the result a
 * BigDecimal, and a double or float a Double. Division always gives a BigDecimal.
 */
public final class ConstantsHolder
{
    /** The kind of a value, told by its Java class. */
    public enum DataType
    {
        UNKNOWN(0), STRING(1), BOOLEAN(2), BYTE(3), SHORT(4), INTEGER(5), LONG(6), FLOAT(7), DOUBLE(8),
        DECIMAL(9), DATETIME(10), BINARY(11), OBJECT(12);

        private final int code;

        DataType(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return this.code;
        }

        public static DataType of(Object value)
        {
            if (value == null) return UNKNOWN;
            if (value instanceof String) return STRING;
            if (value instanceof Boolean) return BOOLEAN;
            if (value instanceof Byte) return BYTE;
            if (value instanceof Short) return SHORT;
            if (value instanceof Integer) return INTEGER;
            if (value instanceof Long) return LONG;
            if (value instanceof Float) return FLOAT;
            if (value instanceof Double) return DOUBLE;
            if (value instanceof BigDecimal || value instanceof java.math.BigInteger) return DECIMAL;
            if (value instanceof DateTimeValue || value instanceof java.util.Date) return DATETIME;
            if (value instanceof byte[]) return BINARY;
            return OBJECT;
        }
    }

    /** Holds the kind that stands for a value not known yet. */
    public static final class TypeDescriptor
    {
        public final DataType descriptor;

        TypeDescriptor(DataType descriptor)
        {
            this.descriptor = descriptor;
        }
    }

    /** The kind reported for an item that holds no value yet. */
    public static final TypeDescriptor defaultType = new TypeDescriptor(DataType.UNKNOWN);

    private ConstantsHolder()
    {
    }

    /** A value of the query tree taken as text, the form a row slot is keyed by. */
    public static final class KeyValue extends DecimalValue
    {
        KeyValue(String text, int count)
        {
            super(text, count, true);
        }

        @Override
        public String getValue()
        {
            return (String) super.getValue();
        }
    }

    /**
     * The value of a node as the text key of the row slot at the position: written by the
     * context's reader converter, so dates and numbers read as the session shows them. A missing
     * value gives a null key. The key keeps the node's JDBC type.
     */
    public static KeyValue resolveValue(RowValue node, int position, EvalContext context)
    {
        if (node == null || node.isNull())
            return new KeyValue(null, node == null ? -99 : node.getCount());
        Object value = node.getValue();
        ValueConverter2 converter = context == null ? null : context.getFormatter(true);
        String text = converter == null ? value.toString() : converter.formatValue(value);
        return new KeyValue(text, node.getCount());
    }

    public static RowValue add(RowValue left, RowValue right, EvalContext context) throws Exception
    {
        return combine(left, right, true);
    }

    public static RowValue subtract(RowValue left, RowValue right, EvalContext context) throws Exception
    {
        return combine(left, right, false);
    }

    /**
     * The value divided by a count, as a decimal; a missing value stays missing.
     */
    public static RowValue divide(RowValue value, long count) throws Exception
    {
        if (value == null || value.isNull())
            return TypedValue.NULL_VALUE;
        BigDecimal dividend = toDecimal(value.getValue());
        return new DecimalValue(dividend.divide(BigDecimal.valueOf(count), MathContext.DECIMAL128));
    }

    private static RowValue combine(RowValue left, RowValue right, boolean add) throws Exception
    {
        // SQL arithmetic with a missing operand gives a missing result.
        if (left == null || right == null || left.isNull() || right.isNull())
            return TypedValue.NULL_VALUE;
        Object l = left.getValue();
        Object r = right.getValue();
        if (isWhole(l) && isWhole(r))
        {
            long a = ((Number) l).longValue();
            long b = ((Number) r).longValue();
            try
            {
                return new DecimalValue(Long.valueOf(add ? Math.addExact(a, b) : Math.subtractExact(a, b)));
            }
            catch (ArithmeticException overflow)
            {
                // Past the range of long the result goes on as a decimal.
            }
        }
        else if (isFloating(l) || isFloating(r))
        {
            double a = toNumber(l).doubleValue();
            double b = toNumber(r).doubleValue();
            return new DecimalValue(Double.valueOf(add ? a + b : a - b));
        }
        BigDecimal a = toDecimal(l);
        BigDecimal b = toDecimal(r);
        return new DecimalValue(add ? a.add(b) : a.subtract(b));
    }

    private static boolean isWhole(Object value)
    {
        return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
    }

    private static boolean isFloating(Object value)
    {
        return value instanceof Double || value instanceof Float;
    }

    private static Number toNumber(Object value)
    {
        return value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
    }

    private static BigDecimal toDecimal(Object value)
    {
        if (value instanceof BigDecimal)
            return (BigDecimal) value;
        if (value instanceof java.math.BigInteger)
            return new BigDecimal((java.math.BigInteger) value);
        if (isWhole(value))
            return BigDecimal.valueOf(((Number) value).longValue());
        return new BigDecimal(value.toString().trim());
    }
}
