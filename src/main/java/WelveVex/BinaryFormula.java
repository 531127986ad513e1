package WelveVex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Evaluates an arithmetic or concatenation operator over two operand evaluators. A NULL operand
 * gives NULL; the result takes the wider type of the two operands.
 */
class BinaryFormula extends StreamHandlerAdapter
{
  private final StreamHandler left;
  private final BinaryOperator operator;
  private final StreamHandler right;
  private ConversionInfo conversionInfo;

  public BinaryFormula(StreamHandler left, BinaryOperator operator, StreamHandler right)
  {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  @Override
  public Object execute(EvaluationContext context, ResultSet2 row) throws Exception
  {
    Object a = left.execute(context, row);
    Object b = right.execute(context, row);
    if (a == null || b == null)
    {
      return null;
    }
    ConversionInfo type = prepare(context);
    Value result = BinaryExpression2.evaluateBinary(operator, toValue(a), toValue(b));
    if (result.getKind() == ValueType.NULL)
    {
      return null;
    }
    if (result.getKind() != ValueType.NUMBER)
    {
      return result.getString(null);
    }
    BigDecimal number = new BigDecimal(result.getString("0"));
    switch (type.type)
    {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return number.intValue();
      case Types.BIGINT:
        return number.longValue();
      case Types.DECIMAL:
      case Types.NUMERIC:
        return number;
      default:
        return number.doubleValue();
    }
  }

  /**
   * Concatenation, and an operand that is not a number, give VARCHAR; division gives DOUBLE unless
   * an operand is DECIMAL; otherwise the wider of DOUBLE, DECIMAL, BIGINT and INTEGER.
   */
  @Override
  public ConversionInfo prepare(EvaluationContext context) throws Exception
  {
    if (conversionInfo == null)
    {
      int ltype = left.prepare(context).type;
      int rtype = right.prepare(context).type;
      int type;
      if (operator == BinaryOperator.CONCAT || !Column.isNumeric(ltype) || !Column.isNumeric(rtype))
      {
        type = Types.VARCHAR;
      }
      else if (operator == BinaryOperator.BitwiseAND)
      {
        type = Types.BIGINT;
      }
      else if (isFloating(ltype) || isFloating(rtype))
      {
        type = Types.DOUBLE;
      }
      else if (isDecimal(ltype) || isDecimal(rtype))
      {
        type = Types.DECIMAL;
      }
      else if (operator == BinaryOperator.DIVIDE)
      {
        type = Types.DOUBLE;
      }
      else if (ltype == Types.BIGINT || rtype == Types.BIGINT)
      {
        type = Types.BIGINT;
      }
      else
      {
        type = Types.INTEGER;
      }
      int[] info = JavaTypeMapper.resolveTypes(context.getSettings(), type, null, null, null, false);
      conversionInfo = new ConversionInfo(type, info[0], info[1], info[2]);
    }
    return conversionInfo;
  }

  @Override
  public boolean isDeterministic() throws Exception
  {
    return left.isDeterministic() && right.isDeterministic();
  }

  private static boolean isFloating(int type)
  {
    return type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL;
  }

  private static boolean isDecimal(int type)
  {
    return type == Types.DECIMAL || type == Types.NUMERIC;
  }

  /**
   * Numbers and booleans go in as numbers, anything else as text.
   */
  static Value toValue(Object value)
  {
    if (value instanceof Boolean)
    {
      return new Value(ValueType.NUMBER, ((Boolean)value).booleanValue() ? "1" : "0");
    }
    if (value instanceof BigDecimal)
    {
      return new Value(ValueType.NUMBER, ((BigDecimal)value).toPlainString());
    }
    if (value instanceof Number)
    {
      return new Value(ValueType.NUMBER, value.toString());
    }
    return new Value(ValueType.STRING, value.toString());
  }
}
