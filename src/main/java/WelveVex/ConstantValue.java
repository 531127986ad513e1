/*
 * Returns the string fixed at construction from every execute call, ignoring the context and row;
 * prepare supplies no conversion info, and isDeterministic reports true because the value never
 * changes.
 */
package WelveVex;

/**
 * Evaluates to a fixed string value.
 */
final class ConstantValue extends StreamHandlerAdapter
{
  private final String value;

  public ConstantValue(String value)
  {
    this.value = value;
  }

  @Override
  public Object execute(EvaluationContext conn, ResultSet2 rs) throws Exception
  {
    return value;
  }

  @Override
  public ConversionInfo prepare(EvaluationContext conn) throws Exception
  {
    return null;
  }

  @Override
  public boolean isDeterministic() throws Exception
  {
    return true;
  }
}
