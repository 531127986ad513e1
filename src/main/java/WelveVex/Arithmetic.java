package WelveVex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Values of the query tree made and converted for the keys of a join: a constant value, a value
 * turned into another JDBC type with the session's converters, and the decimal digits of a value.
 * FieldType names the JDBC types whose values compare as text or as dates.
 */
class Arithmetic {

    enum FieldType {
        STRING(Types.VARCHAR), TIMESTAMP(Types.TIMESTAMP), TIME(Types.TIME), DATE(Types.DATE);

        private final int code;

        FieldType(int code) {
            this.code = code;
        }

        /** The JDBC type of the values. */
        public int getCode() {
            return this.code;
        }
    }

    private Arithmetic() {
    }

    /**
     * A constant of the value, of the JDBC type its class gives; a date of the JDK becomes a date
     * of the query tree.
     */
    static RowValue createChoice(Object value, EvalContext context) {
        if (value instanceof java.util.Date) {
            value = new DateTimeValue((java.util.Date) value);
        }
        return new DecimalValue(value, DecimalValue.typeOf(value), true);
    }

    /**
     * The value as the JDBC type given, with that many decimal digits: its text, as the session's
     * writer gives it, read back by the session's reader. A missing value stays missing.
     */
    static RowValue convert(RowValue value, int type, int decimals, EvalContext context) throws Exception {
        if (value == null || value.isNull() || value.getCount() == type) {
            return value;
        }
        String text = context.getFormatter(false).formatValue(value.getValue());
        Object converted = context.getFormatter(true).convertValue(text, type, decimals);
        return new DecimalValue(converted, type, value.isConstant());
    }

    /**
     * The decimal digits of a decimal value; 0 for any other.
     */
    static int scaleOf(RowValue value) {
        Object v = value == null ? null : value.getValue();
        return v instanceof BigDecimal ? Math.max(((BigDecimal) v).scale(), 0) : 0;
    }
}
