/*
 * MIN aggregate whose invoke returns the first argument unchanged, or null when there are none.
 */
package WelveVex;

class MinFunction extends AggregateFunction2
{
  public MinFunction(boolean distinct)
  {
    super("MIN", -99, distinct);
  }

  @Override
  public Object invoke(FunctionCallContext context, Object[] args)
    throws Exception
  {
    if ((args == null) || (args.length <= 0))
      return null;
    return args[0];
  }
}
