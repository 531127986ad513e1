package WelveVex;

/**
 * Scalar function EXPR: with one argument it parses and evaluates an expression string, with three
 * it applies a binary operator (first argument) to the other two.
 */
public class ExpressionFunction2 extends BaseFunction {
	public static final String NAME = "EXPR";

	private boolean raw;

	public ExpressionFunction2() {
		this(false);
	}

	public ExpressionFunction2(boolean raw) {
		// Arguments accepted range from 1 to 3; the count is enforced by checkArgumentCount before
		// any indexing into args.
		super(NAME, -99, 1, 3);

		this.raw = raw;
	}

	@Override
	public boolean isAggregate() {
		// Reports aggregate status from the raw flag given at construction; the default
		// constructor passes false.
		return raw;
	}
	
	/**
	 * Maps an operator token to a BinaryOperator; only the eight exact tokens listed are accepted,
	 * so "**" or " +" fail.
	 */
	public static BinaryOperator operatorFor(String o) throws Exception {
		if (o.equals("||"))
			return BinaryOperator.CONCAT;
		if (o.equals("+"))
			return BinaryOperator.PLUS;
		if (o.equals("-"))
			return BinaryOperator.MINUS;
		if (o.equals("*"))
			return BinaryOperator.MULTIPLY;
		if (o.equals("/"))
			return BinaryOperator.DIVIDE;
		if (o.equals("%"))
			return BinaryOperator.MODULUS;
		if (o.equals("DIV"))
			return BinaryOperator.INTEGER_DIVIDE;
		if (o.equals("&"))
			return BinaryOperator.BitwiseAND;

		// Any other token, including the empty string produced for a null operator argument, ends
		// here with a syntax error.
		throw ErrorFactory4.newError("Function", ErrorFactory4.format("Invalid expression syntax {0}.", new Object[] { o }), new Object[0]);
	}

	@Override
	public boolean isVolatile() {
		// Always volatile, so results are recomputed on each call rather than reused.
		return true;
	}

	@Override
	public Object invoke(FunctionCallContext distributor, Object[] args)
			throws Exception {
		checkArgumentCount(args);

		if (args.length == 3) {
			// A null operator argument becomes "", which operatorFor rejects with a syntax error.
			BinaryOperator op = operatorFor(args[0] != null ? args[0] + "" : ""); //$NON-NLS-1$
			// Null-like arguments become explicit NULL values so evaluateBinary decides how NULL
			// propagates.
			Value a = isNullValue(args[1]) ? new Value(
					ValueType.NULL, null) : BinaryFormula.toValue(args[1]);
			Value b = isNullValue(args[2]) ? new Value(
					ValueType.NULL, null) : BinaryFormula.toValue(args[2]);

			Value v = BinaryExpression2.evaluateBinary(op, a, b);

			// A NULL result is returned as Java null rather than as a wrapped value.
			if (v.getKind() == ValueType.NULL)
				return null;
			return v.getValue();
		}

		// Only strings are parsed; any other single argument is returned unchanged.
		if (args[0] instanceof String) {
			String s = (String) args[0];

			// Empty input is returned as is without parsing.
			if (StringUtil2.isEmpty(s))
				return s;

			try {
				Expression e = Expression.parse(s);

				return e.evaluate(null);
			} catch (CodedException ex) {
				String m = ""; //$NON-NLS-1$

				// show the expression with a caret under the error position
				if (ex.getCode() > 0) {
					m += StringUtil2.LINE_SEPARATOR + s + StringUtil2.LINE_SEPARATOR;

					for (int i = 0; i < ex.getCode() - 1; i++)
						m += " "; //$NON-NLS-1$

					m += "^"; //$NON-NLS-1$
				}

				throw ErrorFactory4.newError("Function",
						ErrorFactory4.format("Invalid expression syntax {0}.",
								new Object[] { m }), new Object[0]);
			}
		}

		return args[0];
	}

	@Override
	public FunctionOperand evaluate(FunctionOperand[] args) throws Exception {
		// Column type stays -99 unless one of the branches below can determine it.
		int type = -99;

		if (args.length == 3 && args[0].getValue() != null) {
			BinaryOperator op;

			try {
				// Only the operator's value string decides the type; an unknown operator
				// surfaces as DatabaseException.
				op = operatorFor(args[0].getValue().getString((String) null));
			} catch (Exception ex) {
				throw new DatabaseException("", StringUtil2.getMessage(ex));
			}

			if (op == BinaryOperator.CONCAT) {
				// Concatenation always yields type 12; plus yields 12 if either operand carries
				// type 12 in its value or column, otherwise 8; every other operator yields 8.
				type = 12;
			} else if (op == BinaryOperator.PLUS) {
				if ((args[1].getValue() != null && args[1].getValue()
						.getSqlType() == 12)
						|| (args[2].getValue() != null && args[2]
								.getValue().getSqlType() == 12)) {
					type = 12;
				} else if (args[1].getColumn() != null
						&& args[1].getColumn().getColumnType() == 12) {
					type = 12;
				} else if (args[2].getColumn() != null
						&& args[2].getColumn().getColumnType() == 12) {
					type = 12;
				} else
					type = 8;
			} else
				type = 8;
		} else if (args.length == 1 && args[0].getColumn() != null) {
			// With one argument the type is taken from the argument's column type, if
			// present.
			type = args[0].getColumn().getColumnType();
		}

		return new ColumnValuePair(new UpperCaseColumnInfo(-1, "", "", "", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				getName(), getName(), type, 0, 0, 0, 0, false, false, false,
				true, true, false, false, null, null, null), null);
	}
}
