/*
 * Matches calls named TRUNCATE and rewrites them into a TRUNC call that reuses the same arguments.
 */
package WelveVex;

/** Provides access to system provided TRUNCATE function */
class TruncateFunction extends ExpressionFactory implements FunctionBuilderFactory {
  private static final String TRUNCATE_NAME = "TRUNCATE";

  @Override
  public AbstractTaggedValue rewrite(NamedNode node) throws Exception {
    CloneableArrayList args = ( (FunctionExpression) node).getArgs();
    // Calls with any other argument count are returned unchanged rather than rejected.
    if (args.size() != 1 && args.size() != 2) {
      return node;
    }

    // Rename function
    return newFunctionLike("TRUNC", args, (FunctionExpression) node);
  }

  @Override
  public boolean matches(NamedNode node) {
    return isNamedFunction(TRUNCATE_NAME, node);
  }
}
