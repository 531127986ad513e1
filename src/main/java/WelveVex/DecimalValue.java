package WelveVex;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;

/**
 * A plain value of the query tree with its JDBC type. Numbers of any class compare and hash by
 * their decimal value, so 1, 1L and 1.0 are equal; a missing value sorts before any present one.
 */
public class DecimalValue implements RowValue {
	private Object value;
	private int count;
	private boolean constant;

	/**
	 * The JDBC type is taken from the class of the value; null leaves it unknown (-99).
	 */
	public DecimalValue(final Object value) {
		this(value, typeOf(value), false);
	}

	public DecimalValue(final Object value, final int count, final boolean constant) {
		this.value = value;
		this.count = count;
		this.constant = constant;
	}

	public Object getValue() {
		return this.value;
	}

	public void setValue(final Object value) {
		this.value = value;
	}

	public void setKey(final Object value) {
		this.value = value;
	}

	public boolean isNull() {
		return this.value == null;
	}

	public boolean isConstant() {
		return this.constant;
	}

	public int getCount() {
		return this.count;
	}

	public int getRowIndex() {
		return ConstantsHolder.DataType.of(this.value).getCode();
	}

	public int compareToRow(final RowValue other, final EvalContext context) {
		final Object right = other == null ? null : other.getValue();
		if (this.value == null || right == null) {
			return this.value == null ? (right == null ? 0 : -1) : 1;
		}
		return compareObjects(this.value, right, context != null && context.isCaseInsensitive());
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RowValue)) {
			return false;
		}
		return compareToRow((RowValue) o, null) == 0;
	}

	@Override
	public int hashCode() {
		if (this.value == null) {
			return 0;
		}
		if (this.value instanceof Number) {
			final BigDecimal d = toDecimal((Number) this.value);
			if (d != null) {
				return d.signum() == 0 ? 0 : d.stripTrailingZeros().hashCode();
			}
		}
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		return this.value == null ? "<null>" : this.value.toString();
	}

	static int typeOf(final Object value) {
		if (value == null) return -99;
		if (value instanceof String) return Types.VARCHAR;
		if (value instanceof Integer) return Types.INTEGER;
		if (value instanceof Long) return Types.BIGINT;
		if (value instanceof Short) return Types.SMALLINT;
		if (value instanceof Byte) return Types.TINYINT;
		if (value instanceof BigDecimal || value instanceof BigInteger) return Types.DECIMAL;
		if (value instanceof Double) return Types.DOUBLE;
		if (value instanceof Float) return Types.REAL;
		if (value instanceof Boolean) return Types.BOOLEAN;
		if (value instanceof byte[]) return Types.VARBINARY;
		if (value instanceof DateTimeValue || value instanceof java.util.Date) return Types.TIMESTAMP;
		return Types.OTHER;
	}

	/**
	 * The exact decimal of a number, or null for NaN and the infinities.
	 */
	static BigDecimal toDecimal(final Number n) {
		if (n instanceof BigDecimal) return (BigDecimal) n;
		if (n instanceof BigInteger) return new BigDecimal((BigInteger) n);
		if (n instanceof Double || n instanceof Float) {
			final double d = n.doubleValue();
			return Double.isNaN(d) || Double.isInfinite(d) ? null : new BigDecimal(n.toString());
		}
		return BigDecimal.valueOf(n.longValue());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compareObjects(final Object left, final Object right, final boolean ignoreCase) {
		if (left instanceof Number && right instanceof Number) {
			final BigDecimal l = toDecimal((Number) left);
			final BigDecimal r = toDecimal((Number) right);
			if (l != null && r != null) {
				return l.compareTo(r);
			}
			return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
		}
		// A number and a text compare as numbers when the text reads as one.
		if (left instanceof Number && right instanceof String) {
			final BigDecimal r = parseDecimal((String) right);
			final BigDecimal l = toDecimal((Number) left);
			if (l != null && r != null) {
				return l.compareTo(r);
			}
		} else if (left instanceof String && right instanceof Number) {
			return -compareObjects(right, left, ignoreCase);
		}
		if (left instanceof String && right instanceof String) {
			return ignoreCase ? ((String) left).compareToIgnoreCase((String) right) : ((String) left).compareTo((String) right);
		}
		if (left.getClass() == right.getClass() && left instanceof Comparable) {
			return ((Comparable) left).compareTo(right);
		}
		final String l = left.toString();
		final String r = right.toString();
		return ignoreCase ? l.compareToIgnoreCase(r) : l.compareTo(r);
	}

	private static BigDecimal parseDecimal(final String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
