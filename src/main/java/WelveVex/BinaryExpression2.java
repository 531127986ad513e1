package WelveVex;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An arithmetic or concatenation of two operands, such as "a + b" or "a || b". It folds to a
 * constant when both operands are constant.
 */
public class BinaryExpression2 extends AbstractTaggedValue
{
	private final BinaryOperator operator;
	private final AbstractTaggedValue left;
	private final AbstractTaggedValue right;

	public BinaryExpression2(BinaryOperator operator, AbstractTaggedValue left, AbstractTaggedValue right)
	{
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public BinaryOperator getOperator()
	{
		return operator;
	}

	public AbstractTaggedValue getLeft()
	{
		return left;
	}

	public AbstractTaggedValue getRight()
	{
		return right;
	}

	/**
	 * The operator as it is written in SQL.
	 */
	public String getOperatorSymbol()
	{
		switch (operator)
		{
			case CONCAT:
				return "||";
			case PLUS:
				return "+";
			case MINUS:
				return "-";
			case MULTIPLY:
				return "*";
			case DIVIDE:
				return "/";
			case MODULUS:
				return "%";
			case INTEGER_DIVIDE:
				return "DIV";
			case BitwiseAND:
				return "&";
			default:
				return operator.name();
		}
	}

	@Override
	public boolean isConstructed()
	{
		return left != null && right != null && left.isConstructed() && right.isConstructed();
	}

	/**
	 * The folded value, or the null value when an operand is not constant or the operation fails.
	 */
	@Override
	public Value getTagValue()
	{
		if (!isConstructed())
			return Value.nullValue();
		try
		{
			return evaluateBinary(operator, left.getTagValue(), right.getTagValue());
		}
		catch (Exception ex)
		{
			return Value.nullValue();
		}
	}

	/**
	 * Applies the operator to two values. A NULL operand gives NULL. Concatenation, and "+" on a
	 * string operand, join the text; the other operators work on numbers, and division by zero
	 * gives NULL.
	 */
	public static Value evaluateBinary(BinaryOperator operator, Value a, Value b) throws Exception
	{
		if (a == null || b == null || a.getKind() == ValueType.NULL || b.getKind() == ValueType.NULL)
			return Value.nullValue();
		boolean text = a.getKind() != ValueType.NUMBER || b.getKind() != ValueType.NUMBER;
		if (operator == BinaryOperator.CONCAT || (operator == BinaryOperator.PLUS && text
				&& (a.getKind() == ValueType.STRING || b.getKind() == ValueType.STRING)))
			return new Value(ValueType.STRING, a.getString("") + b.getString(""));
		BigDecimal x = new BigDecimal(a.getString("0").trim());
		BigDecimal y = new BigDecimal(b.getString("0").trim());
		BigDecimal r;
		switch (operator)
		{
			case PLUS:
				r = x.add(y);
				break;
			case MINUS:
				r = x.subtract(y);
				break;
			case MULTIPLY:
				r = x.multiply(y);
				break;
			case DIVIDE:
				if (y.signum() == 0)
					return Value.nullValue();
				r = x.divide(y, 16, RoundingMode.HALF_UP).stripTrailingZeros();
				break;
			case MODULUS:
				if (y.signum() == 0)
					return Value.nullValue();
				r = x.remainder(y);
				break;
			case INTEGER_DIVIDE:
				// DIV cuts the quotient towards zero: 7 DIV 2 gives 3 and -7 DIV 2 gives -3.
				if (y.signum() == 0)
					return Value.nullValue();
				r = x.divide(y, 0, RoundingMode.DOWN);
				break;
			case BitwiseAND:
				r = BigDecimal.valueOf(x.longValue() & y.longValue());
				break;
			default:
				return Value.nullValue();
		}
		return new Value(ValueType.NUMBER, r.toPlainString());
	}

	/**
	 * The operands are cloned, so the copy can be rewritten on its own.
	 */
	@Override
	public Object clone()
	{
		return new BinaryExpression2(operator, left == null ? null : (AbstractTaggedValue) left.clone(),
				right == null ? null : (AbstractTaggedValue) right.clone());
	}
}
