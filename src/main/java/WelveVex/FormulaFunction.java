package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates a SQL function call: the argument evaluators are run for the row and their values
 * passed to the function the context resolves for the call. The result type is the function's,
 * or the first argument's when the function's result follows its arguments.
 */
class FormulaFunction extends StreamHandlerAdapter
{
  private final FunctionExpression call;
  private final String name;
  private final List<StreamHandler> args;
  /**
   * The argument values of the last call, one slot per argument; reused for every row.
   */
  protected final Object[] argValues;
  private Invocable function;
  private ConversionInfo conversionInfo;

  public FormulaFunction(FunctionExpression call, String name, List<StreamHandler> args)
  {
    this.call = call;
    this.name = name;
    this.args = args == null ? new ArrayList<StreamHandler>() : args;
    this.argValues = new Object[this.args.size()];
  }

  public int argCount()
  {
    return args.size();
  }

  public StreamHandler argNode(int index)
  {
    return args.get(index);
  }

  @Override
  public Object execute(EvaluationContext context, ResultSet2 row) throws Exception
  {
    Invocable module = getInvocable(context);
    for (int i = 0; i < argValues.length; i++)
    {
      argValues[i] = argNode(i).execute(context, row);
    }
    return module.invoke(createArguments(context), argValues);
  }

  /**
   * The function is resolved on the first call and kept for later rows.
   */
  @Override
  public Invocable getInvocable(EvaluationContext context) throws Exception
  {
    if (function == null)
    {
      function = context.resolveSource(call);
      if (function == null)
      {
        throw Messages3.createError("Formula", "Unknown function: {0}.", new Object[]{name});
      }
    }
    return function;
  }

  @Override
  public ConversionInfo prepare(EvaluationContext context) throws Exception
  {
    if (conversionInfo == null)
    {
      int type = getInvocable(context).getResultType();
      // -99: the result follows the arguments, so it takes the first argument's conversion.
      if (type == -99 && argCount() > 0)
      {
        conversionInfo = argNode(0).prepare(context);
      }
      else
      {
        if (type == -99)
        {
          type = java.sql.Types.VARCHAR;
        }
        int[] info = JavaTypeMapper.resolveTypes(context.getSettings(), type, null, null, null, false);
        conversionInfo = new ConversionInfo(type, info[0], info[1], info[2]);
      }
    }
    return conversionInfo;
  }

  /**
   * A call is deterministic when all its arguments are; whether the function itself is volatile
   * is asked of the function.
   */
  @Override
  public boolean isDeterministic() throws Exception
  {
    for (int i = 0; i < args.size(); i++)
    {
      if (!argNode(i).isDeterministic())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * The context the function is invoked in: the session of the evaluation with the argument
   * evaluators as its parameters.
   */
  protected SessionFunctionContext createArguments(EvaluationContext context) throws Exception
  {
    return new SessionFunctionContext((SessionContext)context.getSchema(), args);
  }
}
