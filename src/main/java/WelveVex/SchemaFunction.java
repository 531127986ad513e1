package WelveVex;

/**
 * The SCHEMA function takes one argument, the session's database name, and returns that database's
 * name or null if the server has no such database.
 */
class SchemaFunction extends AbstractNamedObject
{
  public static final String FUNCTION_NAME = "SCHEMA";

  public SchemaFunction(FunctionRegistry aParent)
  {
    super(aParent, FUNCTION_NAME, 12, 1, 1);
  }

  /**
   * Evaluate this function with the given arguments.
   *
   * @param arguments Evaluation time arguments supplied to this function.
   * @return Value of this function.
   */
  @Override
  public Object invoke(FunctionCallContext hl7Context, Object[] arguments) throws Exception
  {
    HostedDatabase node;
    if (arguments != null && arguments.length > 0)
    {
      String name = (String) arguments[0];
      if (name != null)
      {
        node = ((FunctionContext) parent).getDatabase(name);
        if (node != null)
          return node.getName();
      }
    }
    return null;
  }
}
