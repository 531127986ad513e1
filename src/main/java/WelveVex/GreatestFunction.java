package WelveVex;

import java.math.BigDecimal;

/**
 * The SQL <code>GREATEST</code> function.
 */
public class GreatestFunction extends BaseFunction {
	/**
	 * The name of this function.
	 */
	public static final String FUNCTION_NAME = "GREATEST";

	/**
	 * Creates a new <code>GreatestFunction</code> instance.
	 */
	public GreatestFunction() {
		// These arguments set the function's name and its argument limits; checkArgumentCount
		// enforces the limits when the function is called.
		super(FUNCTION_NAME, -99, 1, -1);
	}

	@Override
	public Object invoke(final FunctionCallContext context, final Object[] params) throws Exception {
		checkArgumentCount(params);

		if (params.length == 1) {
			// With a single argument the value is returned unchanged, even when it is null.
			return params[0];
		}

		// The first argument is never checked for null; only the arguments after it return null
		// early.
		Object greatest = params[0];
		final Matcher2 comparator = context.getComparisonMatcher();

		for (int i = 1; i < params.length; i++) {
			// A null in any later argument makes the whole result null, even after a larger value
			// has already been seen.
			if (isNullValue(params[i])) {
				return null;
			}

			// Only a strictly bigger value replaces the current one, so on ties the earliest
			// argument wins.
			if (comparator.matches(params[i], greatest, CompareOperator.BIGGER)) {
				greatest = params[i];
			}
		}

		return greatest;
	}

	@Override
	public FunctionOperand evaluate(final FunctionOperand[] source) throws Exception {
		final int[] types = new int[source.length];

		for (int i = 0; i < source.length; i++) {
			// A source with neither a column nor a value keeps type 0, which is not numeric and so
			// makes the result VARCHAR unless every source has type 0.
			if (source[i].getColumn() != null) {
				types[i] = source[i].getColumn().getType();
			} else if (source[i].getValue() != null) {
				types[i] = source[i].getValue().getSqlType();
			}
		}

		final int length = selectIntType(types);
		final UpperCaseColumnInfo entry = new UpperCaseColumnInfo(-1, "", "", "", "", getName(), getName(), length, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);

		return new ColumnValuePair(entry, null);
	}

	/**
	 * Gets the result type for a list of <code>java.sql.Types</code> codes.
	 *
	 * @param types a list of integer types. See <code>java.sql.Types</code>.
	 *
	 * @return for numeric types the first of <b>DECIMAL</b>, <b>DOUBLE</b>,
	 *         <b>FLOAT</b>, <b>BIGINT</b>, <b>INTEGER</b>, <b>SMALLINT</b> that occurs, else
	 *         <b>TIMESTAMP</b>, <b>DATE</b> or <b>TIME</b> if all types are
	 *         equal to it, else <b>VARCHAR</b>.
	 */
	private static int selectIntType(final int[] types) {
		// These are java.sql.Types codes: 12 VARCHAR, 3 DECIMAL, 8 DOUBLE, 6 FLOAT, -5 BIGINT, 4
		// INTEGER, 5 SMALLINT, 93 TIMESTAMP, 91 DATE, 92 TIME.
		int length = 12;

		if (GreatestFunction.allIntegral(types)) {
			// The scans run from the widest type to the narrowest, so {INTEGER, DOUBLE} gives
			// DOUBLE.
			for (final int type : types) {
				if (type == 3) {
					return 3;
				}
			}

			for (final int count : types) {
				if (count == 8) {
					return 8;
				}
			}

			for (final int count : types) {
				if (count == 6) {
					return 6;
				}
			}

			for (final int count : types) {
				if (count == -5) {
					return -5;
				}
			}

			// A list made only of SMALLINT (5) matches only the last scan.
			for (final int count : types) {
				if (count == 4) {
					return 4;
				}
			}

			for (final int count : types) {
				if (count == 5) {
					return 5;
				}
			}
		} else if (GreatestFunction.allEqualTo(types, 93)) {
			// Date and time types are kept only when every argument has the same one; a mix of
			// TIMESTAMP and DATE becomes VARCHAR.
			return 93;
		} else if (GreatestFunction.allEqualTo(types, 91)) {
			return 91;
		} else if (GreatestFunction.allEqualTo(types, 92)) {
			return 92;
		} else {
			for (final int count : types) {
				if (count == 12) {
					return 12;
				}
			}
		}

		// An empty type array counts as all numeric, matches none of the scans and ends up
		// VARCHAR.
		return length;
	}

	/**
	 * Gets the result type for an array of actual values.
	 *
	 * @param values an array of objects.
	 *
	 * @return for numbers the first of <b>DECIMAL</b>, <b>DOUBLE</b>,
	 *         <b>FLOAT</b>, <b>BIGINT</b>, <b>INTEGER</b>, <b>SMALLINT</b>
	 *         that occurs, <b>TIMESTAMP</b> if all values are
	 *         <code>DateTimeValue</code> instances, else <b>VARCHAR</b>.
	 */
	private static int selectObjectType(final Object[] values) {
		// Like the type-code version, this one also gives SMALLINT (5), here for Short.
		int length = 12;

		if (GreatestFunction.allNumbers(values)) {
			for (final Object value : values) {
				if (value instanceof BigDecimal) {
					return 3;
				}
			}

			for (final Object object : values) {
				if (object instanceof Double) {
					return 8;
				}
			}

			for (final Object object : values) {
				if (object instanceof Float) {
					return 6;
				}
			}

			for (final Object v : values) {
				if (v instanceof Long) {
					return -5;
				}
			}

			for (final Object v : values) {
				if (v instanceof Integer) {
					return 4;
				}
			}

			// A number of any other class, such as Byte, matches none of these scans and gives
			// VARCHAR.
			for (final Object v : values) {
				if (v instanceof Short) {
					return 5;
				}
			}
		} else if (GreatestFunction.allExpressions(values)) {
			// Values are classified as TIMESTAMP only when every one of them is a DateTimeValue.
			return 93;
		} else {
			for (final Object object : values) {
				if (object instanceof String) {
					return 12;
				}
			}
		}

		return length;
	}

	/**
	 * Gets a value indicating if all of the supplied types are numeric
	 * (BIGINT, DECIMAL, FLOAT, DOUBLE, INTEGER or SMALLINT).
	 *
	 * @param types a list of type codes.
	 *
	 * @return <b>true</b> if all of the supplied types are numeric,
	 *         <b>false</b> otherwise.
	 */
	private static boolean allIntegral(final int[] types) {
		for (final int value : types) {
			// Codes tested: -5 BIGINT, 3 DECIMAL, 6 FLOAT, 8 DOUBLE, 4 INTEGER, 5 SMALLINT.
			if ((value != -5) && (value != 3) && (value != 6) && (value != 8) && (value != 4) && (value != 5)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Gets a value indicating if all of the supplied values
	 * are numbers.
	 *
	 * @param values a list of objects.
	 *
	 * @return <b>true</b> if all of the supplied values are
	 *         numbers, <b>false</b> otherwise.
	 */
	private static boolean allNumbers(final Object[] values) {
		for (final Object value : values) {
			// A null value is not a Number, so a single null rules out the numeric branch.
			if (!(value instanceof Number)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Gets a value indicating if all of the supplied types
	 * are equal to <code>cmp</code>.
	 *
	 * @param types a list of type codes.
	 * @param cmp   the desired type.
	 *
	 * @return <b>true</b> if all of the supplied types match
	 *         <code>cmp</code>.
	 */
	private static boolean allEqualTo(final int[] types, final int cmp) {
		for (final int type : types) {
			if (type != cmp) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Gets a value indicating if all supplied values
	 * are <code>DateTimeValue</code> instances.
	 *
	 * @param values a list of objects.
	 *
	 * @return <b>true</b> if all objects are
	 *         <code>DateTimeValue</code> instances, <b>false</b>
	 *         otherwise.
	 */
	private static boolean allExpressions(final Object[] values) {
		for (final Object value : values) {
			if (!(value instanceof DateTimeValue)) {
				return false;
			}
		}

		return true;
	}
}
