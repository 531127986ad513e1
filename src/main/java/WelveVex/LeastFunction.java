package WelveVex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Computes SQL LEAST over its arguments. A NULL argument after the first makes the whole result
 * NULL.
 */
public class LeastFunction extends BaseFunction {

	public static final String FUNCTION_NAME = "LEAST";

	public LeastFunction() {
		// The numeric arguments are passed to BaseFunction unchanged, and this code gives no
		// reading for them.
		super(FUNCTION_NAME, -99, 1, -1);
	}

	@Override
	public Object invoke(FunctionCallContext node, Object args[]) throws Exception {
		checkArgumentCount(args);
		// With a single argument the value comes back as is, with no NULL check and no comparison.
		if (args.length == 1) {
			return args[0];
		}
		// The first argument is never tested for NULL. Only args[1..n-1] can trigger the NULL
		// result.
		Object result = args[0];
		Matcher2 evaluator = node.getComparisonMatcher();
		for (int i = 1; i < args.length; i++) {
			Object o = args[i];
			if (isNullValue(o)) {
				return null;
			}
			// The comparison uses the context's comparison matcher, not the type ranking below. On a
			// tie the earlier argument is kept, because only a strictly smaller value replaces the
			// result.
			if (evaluator.matches(o, result, CompareOperator.SMALLER)) {
				result = o;
			}
		}
		return result;
	}

	@Override
	public FunctionOperand evaluate(FunctionOperand[] args) throws Exception {
		int types[] = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			// The column type takes priority over the value type. If a source has neither, its
			// slot stays 0, and that makes every "all numeric" or "all equal" test below fail.
			if (args[i].getColumn() != null) {
				types[i] = args[i].getColumn().getDataType();
			}
			else if (args[i].getValue() != null) {
				types[i] = args[i].getValue().getDataType();
			}
		}
		int type = resolveIntTypeCode(types);
		UpperCaseColumnInfo col = new UpperCaseColumnInfo(-1, "", "", "", "", getName(), getName(), type, 0, 0, 0, 0,
				false, false, false, true, true, false, false, null, null, null);
		return new ColumnValuePair(col, null);
	}

	/**
	 * Picks the result type from the argument types. Among all-numeric inputs the widest wins, in
	 * the order DECIMAL > DOUBLE > FLOAT > BIGINT > INTEGER > SMALLINT. For example, {INTEGER,
	 * DOUBLE} gives DOUBLE.
	 */
	private static int resolveIntTypeCode(int typeCodes[]) {
		final int default_type = Types.VARCHAR;
		// Date and time types are kept only when every argument has the same one. A mix such as
		// DATE with TIMESTAMP falls through to VARCHAR.
		if (allNumericTypes(typeCodes)) {
			for (int code : typeCodes) {
				if (code == Types.DECIMAL) {
					return code;
				}
			}
			for (int code : typeCodes) {
				if (code == Types.DOUBLE) {
					return code;
				}
			}
			for (int code : typeCodes) {
				if (code == Types.FLOAT) {
					return code;
				}
			}
			for (int code : typeCodes) {
				if (code == Types.BIGINT) {
					return code;
				}
			}
			// If every type is SMALLINT, only the last loop matches and SMALLINT is returned.
			for (int code : typeCodes) {
				if (code == Types.INTEGER) {
					return code;
				}
			}
			for (int code : typeCodes) {
				if (code == Types.SMALLINT) {
					return code;
				}
			}
		}
		else if (allEqualTo(typeCodes, (Types.TIMESTAMP))) {
			return Types.TIMESTAMP;
		}
		else if (allEqualTo(typeCodes, (Types.DATE))) {
			return Types.DATE;
		}
		else if (allEqualTo(typeCodes, (Types.TIME))) {
			return Types.TIME;
		}
		else {
			for (int code : typeCodes) {
				if (code == Types.VARCHAR) {
					return code;
				}
			}
		}
		return default_type;
	}

	/**
	 * This is the runtime counterpart of resolveIntTypeCode and ranks Java value classes the same
	 * way. Like that method, it also maps Short to SMALLINT.
	 */
	private static int inferTypeCode(Object args[]) {
		final int default_type = Types.VARCHAR;
		if (allNumbers(args)) {
			for (Object o : args) {
				if (o instanceof BigDecimal) {
					return Types.DECIMAL;
				}
			}
			for (Object o : args) {
				if (o instanceof Double) {
					return Types.DOUBLE;
				}
			}
			for (Object o : args) {
				if (o instanceof Float) {
					return Types.FLOAT;
				}
			}
			for (Object o : args) {
				if (o instanceof Long) {
					return Types.BIGINT;
				}
			}
			for (Object o : args) {
				if (o instanceof Integer) {
					return Types.INTEGER;
				}
			}
			for (Object o : args) {
				if (o instanceof Short) {
					return Types.SMALLINT;
				}
			}
		}
		else if (allCustomValues(args)) {
			return Types.TIMESTAMP;
		}
		else {
			for (Object o : args) {
				if (o instanceof String) {
					return Types.VARCHAR;
				}
			}
		}
		return default_type;
	}


	private static boolean allNumericTypes(int[] types) {
		for (int i : types) {
			if (i != Types.BIGINT && i != Types.DECIMAL && i != Types.FLOAT && i != Types.DOUBLE && i != Types.INTEGER
					&& i != Types.SMALLINT) {
				return false;
			}
		}
		return true;
	}

	private static boolean allNumbers(Object[] args) {
		for (Object o : args) {
			if (!(o instanceof Number)) {
				return false;
			}
		}
		return true;
	}

	private static boolean allEqualTo(int[] types, int type) {
		for (int i : types) {
			if (i != type) {
				return false;
			}
		}
		return true;
	}

	private static boolean allCustomValues(Object[] args) {
		for (Object o : args) {
			if (!(o instanceof DateTimeValue)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the smaller of a and b after converting both to the given SQL type. Ties return the
	 * converted first value. Types that are not listed return a unconverted.
	 */
	private static Object pickSmaller(Object a, Object b, int type) throws Exception {
		switch (type) {
		case Types.VARCHAR: {
			String x = LeastFunction.converter.convert(a, (String) null);
			String y = LeastFunction.converter.convert(b, (String) null);
			// This is a plain String compareTo on UTF-16 code units, with no collation. If the
			// conversion yields null, this throws.
			return x.compareTo(y) <= 0 ? x : y;
		}
		case Types.BINARY: {
			byte x = LeastFunction.converter.convert(a, (byte) 0);
			byte y = LeastFunction.converter.convert(b, (byte) 0);
			return x <= y ? x : y;
		}
		case Types.INTEGER: {
			int x = LeastFunction.converter.convert(a, 0);
			int y = LeastFunction.converter.convert(b, 0);
			return x <= y ? x : y;
		}
		case Types.BIGINT: {
			long x = LeastFunction.converter.convert(a, 0L);
			long y = LeastFunction.converter.convert(b, 0L);
			return x <= y ? x : y;
		}
		case Types.DECIMAL: {
			BigDecimal x = LeastFunction.converter.convert(a, (BigDecimal) null);
			BigDecimal y = LeastFunction.converter.convert(b, (BigDecimal) null);
			return x.compareTo(y) <= 0 ? x : y;
		}
		case Types.DOUBLE: {
			double x = LeastFunction.converter.convert(a, 0.0);
			double y = LeastFunction.converter.convert(b, 0.0);
			return x <= y ? x : y;
		}
		case Types.FLOAT: {
			float x = LeastFunction.converter.convert(a, 0.0f);
			float y = LeastFunction.converter.convert(b, 0.0f);
			return x <= y ? x : y;
		}
		case Types.TIMESTAMP: {
			DateTimeValue x = LeastFunction.converter.convert(a, (DateTimeValue) null);
			DateTimeValue y = LeastFunction.converter.convert(b, (DateTimeValue) null);
			// Date-times are ordered only by their tick counts.
			return x.getTicks() <= y.getTicks() ? x : y;
		}
		default:
			return a;
		}
	}
}
