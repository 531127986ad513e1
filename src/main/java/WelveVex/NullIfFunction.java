/*
 * Matches a NULLIF call with exactly two arguments, ignoring case, and rewrites it to a CASE
 * function. Its argument list is null, the condition expr1 = expr2, an empty value and then expr1,
 * and any alias is kept.
 */
package WelveVex;

final class NullIfFunction implements FunctionBuilderFactory {
  private static final String FUNCTION_NAME = "NULLIF";
  
  // Rewrites NULLIF(expr1, expr2) into an equivalent CASE expression.
  @Override
  public AbstractTaggedValue rewrite(NamedNode node) throws Exception {    
    FunctionExpression functionCall = (FunctionExpression) node;
    // get(0) and get(1) rely on matches having checked for exactly two arguments.
    AbstractTaggedValue expr1 = functionCall.getArgs().get(0);
    AbstractTaggedValue expr2 = functionCall.getArgs().get(1);    
    CloneableArrayList caseArgs = new CloneableArrayList();
    caseArgs.add(null);
    caseArgs.add(new ComparisonCondition(expr1, CompareOperator.EQUAL, expr2));
    caseArgs.add(ValueExpression.empty());
    // The same expr1 node appears both in the condition and as the final argument.
    caseArgs.add(expr1);
    if (functionCall.hasAlias()) {
      return new FunctionExpression("CASE",functionCall.getAlias(),caseArgs);
    }   
    return new FunctionExpression("CASE", caseArgs);
  }
  
  @Override
  public boolean matches(NamedNode other) {
    if (!(other instanceof FunctionExpression))
      return false; 
    FunctionExpression otherCall = (FunctionExpression)other;
    // NULLIF calls with any other argument count are not matched.
    return (StringUtil2.equalsIgnoreCase("NULLIF", otherCall.getName()) && 2 == otherCall.getArgs().size());
  }
}
