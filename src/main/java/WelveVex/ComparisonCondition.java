package WelveVex;

/**
 * A comparison of two operands by an operator, such as "a = b", "a IN (...)" or "a LIKE b". The
 * raw text keeps the operator as written when it has no operator of its own, and the extra
 * operand holds a third value such as a LIKE escape.
 */
public class ComparisonCondition extends AbstractExpression
{
	private final AbstractTaggedValue left;
	private final CompareOperator operator;
	private final String rawText;
	private final AbstractTaggedValue right;
	private final AbstractTaggedValue extra;

	public ComparisonCondition(AbstractTaggedValue left, CompareOperator operator, AbstractTaggedValue right)
	{
		this(left, operator, null, right, null);
	}

	public ComparisonCondition(AbstractTaggedValue left, CompareOperator operator, String rawText, AbstractTaggedValue right)
	{
		this(left, operator, rawText, right, null);
	}

	public ComparisonCondition(AbstractTaggedValue left, CompareOperator operator, String rawText, AbstractTaggedValue right,
			AbstractTaggedValue extra)
	{
		this.left = left;
		this.operator = operator;
		this.rawText = rawText;
		this.right = right;
		this.extra = extra;
	}

	public AbstractTaggedValue getLeft()
	{
		return left;
	}

	public AbstractTaggedValue getRight()
	{
		return right;
	}

	public CompareOperator getOperator()
	{
		return operator;
	}

	public String getRawText()
	{
		return rawText;
	}

	public AbstractTaggedValue getExtra()
	{
		return extra;
	}

	/**
	 * The name of the column compared: the left operand's name, or the right one's when only the
	 * right operand is named.
	 */
	public String getColumnName()
	{
		if (left instanceof NamedNode)
			return ((NamedNode) left).getName();
		if (right instanceof NamedNode)
			return ((NamedNode) right).getName();
		return null;
	}

	/**
	 * A placeholder is a parameter such as "@p1" or "?": a named value with nothing bound yet.
	 */
	public boolean isLeftPlaceholder()
	{
		return isPlaceholder(left);
	}

	public boolean isRightPlaceholder()
	{
		return isPlaceholder(right);
	}

	/**
	 * The parameter name on the right side, or null when the right side is not a placeholder.
	 */
	public String getParameterName()
	{
		if (isRightPlaceholder())
			return ((ValueExpression) right).getName();
		return null;
	}

	private static boolean isPlaceholder(AbstractTaggedValue operand)
	{
		return (operand instanceof ValueExpression) && ((ValueExpression) operand).hasName()
				&& !operand.isConstructed();
	}

	/**
	 * Constant when both operands are constant.
	 */
	@Override
	public boolean isConstructed()
	{
		return left != null && left.isConstructed() && (right == null || right.isConstructed());
	}

	/**
	 * Folds a comparison of two constants; anything else, including a NULL operand, gives the
	 * null value.
	 */
	@Override
	public Value getTagValue()
	{
		if (!isConstructed())
			return Value.nullValue();
		Value a = left.getTagValue();
		Value b = (right == null) ? Value.nullValue() : right.getTagValue();
		try
		{
			Boolean result = compare(a, b);
			if (result == null)
				return Value.nullValue();
			return result.booleanValue() ? Value.trueValue() : Value.falseValue();
		}
		catch (Exception ex)
		{
			return Value.nullValue();
		}
	}

	private Boolean compare(Value a, Value b) throws Exception
	{
		boolean aNull = a.getKind() == ValueType.NULL;
		boolean bNull = b.getKind() == ValueType.NULL;
		switch (operator)
		{
			case IS:
				return Boolean.valueOf(aNull == bNull && (aNull || order(a, b) == 0));
			case IS_NOT:
				return Boolean.valueOf(!(aNull == bNull && (aNull || order(a, b) == 0)));
			case TRUE:
				return aNull ? null : Boolean.valueOf(a.getBoolean(false));
			case FALSE:
				return aNull ? null : Boolean.valueOf(!a.getBoolean(true));
			default:
				break;
		}
		if (aNull || bNull)
			return null;
		switch (operator)
		{
			case EQUAL:
				return Boolean.valueOf(order(a, b) == 0);
			case NOT_EQUAL:
				return Boolean.valueOf(order(a, b) != 0);
			case BIGGER:
				return Boolean.valueOf(order(a, b) > 0);
			case BIGGER_EQUAL:
				return Boolean.valueOf(order(a, b) >= 0);
			case SMALLER:
				return Boolean.valueOf(order(a, b) < 0);
			case SMALLER_EQUAL:
				return Boolean.valueOf(order(a, b) <= 0);
			case CONTAINS:
				return Boolean.valueOf(a.getString("").toLowerCase().contains(b.getString("").toLowerCase()));
			case LIKE:
				return Boolean.valueOf(like(a.getString(""), b.getString("")));
			default:
				return null;
		}
	}

	/**
	 * Numbers compare by value, everything else by text without regard to case.
	 */
	private static int order(Value a, Value b) throws Exception
	{
		if (a.getKind() == ValueType.NUMBER && b.getKind() == ValueType.NUMBER)
			return Double.compare(a.getDouble(0), b.getDouble(0));
		return a.getString("").compareToIgnoreCase(b.getString(""));
	}

	/**
	 * SQL LIKE without regard to case: % matches any run of characters, _ any one character.
	 */
	private static boolean like(String value, String pattern)
	{
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '%')
				regex.append(".*");
			else if (c == '_')
				regex.append('.');
			else
				regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL)
				.matcher(value).matches();
	}

	@Override
	public void visit(Visitor visitor) throws Exception
	{
		visitor.visit(this);
	}

	/**
	 * The operands are shared with the copy, as rewriters build new conditions around them.
	 */
	@Override
	public Object clone()
	{
		return new ComparisonCondition(left, operator, rawText, right, extra);
	}

	public AbstractTaggedValue getLeftOperand()
	{
		return left;
	}

	public AbstractTaggedValue getLhs()
	{
		return left;
	}

	public AbstractTaggedValue getFirst()
	{
		return left;
	}

	public AbstractTaggedValue getRightOperand()
	{
		return right;
	}

	public AbstractTaggedValue getRhs()
	{
		return right;
	}

	public AbstractTaggedValue getSecond()
	{
		return right;
	}

	public AbstractTaggedValue getThird()
	{
		return extra;
	}

	public AbstractTaggedValue getOption()
	{
		return extra;
	}

	public AbstractTaggedValue getHint()
	{
		return extra;
	}

	public String getModifier()
	{
		return rawText;
	}

	public String getQualifier()
	{
		return rawText;
	}

	public String getOperatorKind()
	{
		return rawText;
	}

	public CompareOperator getOperatorType()
	{
		return operator;
	}

	public CompareOperator getComparison()
	{
		return operator;
	}

	/**
	 * The operator as SQL text.
	 */
	public String getOperatorText()
	{
		switch (operator)
		{
			case EQUAL:
				return "=";
			case NOT_EQUAL:
				return "<>";
			case BIGGER:
				return ">";
			case BIGGER_EQUAL:
				return ">=";
			case SMALLER:
				return "<";
			case SMALLER_EQUAL:
				return "<=";
			case NOT_IN:
				return "NOT IN";
			case IS_NOT:
				return "IS NOT";
			default:
				return operator.name();
		}
	}
}
