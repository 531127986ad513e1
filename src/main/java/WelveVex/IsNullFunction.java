package WelveVex;

import java.util.List;

/**
* ISNULL function. Converts the evaluated value with the conversion info of
* the first argument.
*/
final class IsNullFunction extends FormulaFunction
{
  /**
  * Cached conversion info of the first argument.
  */
  private ConversionInfo cachedType;
  
  public IsNullFunction(FunctionExpression function, List<StreamHandler> args)
  {
    super(function, "ISNULL", args);
  }
  
  @Override
  public Object execute(EvaluationContext context, ResultSet2 row)
    throws Exception
  {
    // A null result is returned unconverted.
    final Object value = super.execute(context, row);
    
    if (value == null)
    {
      return null;
    }
    
    final ConversionInfo root = prepare(context);
    
    // The result takes the data type and scale of the first argument.
    return context.getConverter().convert(value, root.dataType, root.scale, null);
  }
  
  @Override
  public ConversionInfo prepare(EvaluationContext context)
    throws Exception
  {
    // The first argument's conversion is resolved once and reused for all later rows.
    if (this.cachedType == null)
    {
      this.cachedType = argNode(0).prepare(context);
    }
    return this.cachedType;
  }
}
