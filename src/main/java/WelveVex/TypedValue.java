/*
 * A value with a fixed display label. toString returns the label, or the label of NULL_VALUE when
 * the label is null. setValue is ignored, so the stored object changes only through setKey. copy
 * builds a new instance with the same value, label and count but passes false as the flag. Four
 * shared constants are built in the static initializer.
 */
package WelveVex;

public class TypedValue extends DecimalValue {
	private String label;
	public static TypedValue INTEGER_ONE;
	public static TypedValue NULL_VALUE;
	public static TypedValue INTEGER_ZERO;
	public static TypedValue BIGINT_ZERO;

	public TypedValue(final Object o, final String s) {
		// Passes -99 and false as the count and flag arguments.
		this(o, s, -99, false);
	}

	public TypedValue(final Object o, final String label, final int n,
			final boolean b) {
		super(o, n, b);
		this.label = label;
	}

	public RowValue copy() throws Exception {
		return new TypedValue(getValue(), label, getCount(), false);
	}

	@Override
	public void setValue(final Object o) {
	}

	@Override
	public void setKey(final Object o) {
		super.setValue(o);
	}

	@Override
	public String toString() {
		// NULL_VALUE's own label is "<null>", so a null label prints "<null>".
		if (label == null) {
			return TypedValue.NULL_VALUE.toString();
		}
		return label;
	}

	static {
		TypedValue.INTEGER_ONE = new TypedValue(Integer.valueOf(1), "1");
		TypedValue.NULL_VALUE = new TypedValue(null, "<null>");
		// INTEGER_ZERO and BIGINT_ZERO hold the same Integer 0 and label and differ only in the
		// count argument.
		TypedValue.INTEGER_ZERO = new TypedValue(Integer.valueOf(0), "0",
				4, false);
		TypedValue.BIGINT_ZERO = new TypedValue(Integer.valueOf(0), "0",
				-5, false);
	}
}
