/*
 * Matches a CURDATE call with no arguments, ignoring case, and rewrites it to a CURRENT_DATE call
 * that keeps any alias and the argument list.
 */
package WelveVex;

final class CurDateFunction implements FunctionBuilderFactory {
  private static final String FUNCTION_NAME = "CURDATE";
  
  @Override
  public AbstractTaggedValue rewrite(NamedNode node) throws Exception {
    // The cast assumes matches returned true for this node.
    FunctionExpression functionCall = (FunctionExpression)node;   
    if (node.hasAlias()) {
      return new FunctionExpression("CURRENT_DATE", functionCall.getAlias(), functionCall.getArgs());
    }
    return new FunctionExpression("CURRENT_DATE", functionCall.getArgs());
  }
  
  @Override
  public boolean matches(NamedNode other) {  
    if (!(other instanceof FunctionExpression))
      return false; 
    FunctionExpression otherCall = (FunctionExpression)other;
    // A CURDATE call with one or more arguments is not matched.
    return (StringUtil2.equalsIgnoreCase("CURDATE", otherCall.getName()) && 0 == otherCall.getArgs().size());
  }
}
