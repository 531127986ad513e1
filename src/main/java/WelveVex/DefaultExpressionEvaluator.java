package WelveVex;

import java.sql.Types;

/**
 * Evaluates to a constant: the value of a literal, whatever row is given.
 */
class DefaultExpressionEvaluator extends StreamHandlerAdapter
{
  /**
   * The condition of a CASE's ELSE branch: always true.
   */
  public static final DefaultExpressionEvaluator DEFAULT = new DefaultExpressionEvaluator(Value.trueValue());

  private final Value value;
  private ConversionInfo conversionInfo;

  public DefaultExpressionEvaluator(Value value)
  {
    this.value = value == null ? Value.nullValue() : value;
  }

  /**
   * NULL gives null, a boolean a Boolean, a number an Integer, Long or Double as its text reads,
   * anything else the value as it was parsed.
   */
  @Override
  public Object execute(EvaluationContext context, ResultSet2 row) throws Exception
  {
    switch (value.getKind())
    {
      case NULL:
        return null;
      case BOOLEAN:
        return value.getBoolean(false);
      case NUMBER:
        return value.getObject(null);
      default:
        return value.getValue();
    }
  }

  @Override
  public ConversionInfo prepare(EvaluationContext context) throws Exception
  {
    if (conversionInfo == null)
    {
      if (value.getConversion() != null)
      {
        conversionInfo = value.getConversion();
      }
      else
      {
        int type = value.getKind() == ValueType.NULL ? Types.VARCHAR : value.getSqlType();
        int[] info = JavaTypeMapper.resolveTypes(context.getSettings(), type, null, null, null, false);
        conversionInfo = new ConversionInfo(type, info[0], info[1], info[2]);
      }
    }
    return conversionInfo;
  }

  @Override
  public boolean isDeterministic() throws Exception
  {
    return true;
  }
}
