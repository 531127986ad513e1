package WelveVex;

class CurTimeFunction extends ExpressionFactory implements FunctionBuilderFactory
{

	private static final String FUNCTION_NAME;

  /**
   * Rewrites a CURTIME call without arguments as CURRENT_TIME.
   *
   * @param node The node to convert.
   * @return The converted function, or the node itself when it has arguments.
   */
  @Override
  public AbstractTaggedValue expand(NamedNode node) throws Exception
  {
    // The cast assumes the node is a FunctionExpression, which matches ensures by name.
    CloneableArrayList args;
    args = ((FunctionExpression) node).getArgs();
    if (args.size() == 0)
    {
      return newFunctionLike("CURRENT_TIME", args, (FunctionExpression) node);
    }
    // A call with arguments is left unchanged.
    return node;
  }

  /**
   * Determines whether the node is a CURTIME call.
   * @param node : the node we are trying to render.
   * @return A boolean value indicating true/false.
   */
  @Override
  public boolean matches(NamedNode node)
  {
    return isNamedFunction(FUNCTION_NAME, node);
  }

  static
  {
    FUNCTION_NAME = "CURTIME";
  }

  CurTimeFunction()
  {
  }
}
