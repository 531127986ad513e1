/*
 * Turns a system-variable node whose child is a placeholder named with a leading "@@" into a
 * SYSTEM_VARIABLE function call; matches decides whether the rewrite applies, and buildFunction
 * performs it, keeping the node's alias when there is one.
 */
package WelveVex;

final class SystemVariableFunctionBuilder implements FunctionBuilderFactory {

  @Override
  public AbstractTaggedValue buildFunction(NamedNode namedNode) throws Exception {
    ValueExpression systemVar = (ValueExpression) namedNode.getChild();

    CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>(); 
    // The full name, "@@" prefix included, becomes the call's only argument.
    args.add(new ValueExpression(ValueType.STRING, systemVar.getName()));
    
    if(namedNode.hasAlias()) {
      return new FunctionExpression("SYSTEM_VARIABLE",namedNode.getAlias(), args);      
    } else {
      return new FunctionExpression("SYSTEM_VARIABLE", args);
    }
  }

  @Override
  public boolean matches(NamedNode namedNode) {
    if(!(namedNode instanceof SystemVariableNode)) {
      return false;
    }

    SystemVariableNode node = (SystemVariableNode) namedNode;
    if(!ExpressionParser.isPlaceholder(node.getChild())) {
      return false;
    }

    String value = ((ValueExpression)node.getChild()).getName();

    if(value != null && value.startsWith("@@")) {
      return true;
    }
    return false;
  }
}
