package WelveVex;

final class SystemVariableFunctionBuilder implements FunctionBuilderFactory {

  @Override
  public Expression buildFunction(NamedNode namedNode) throws Exception {
    Placeholder systemVar = (Placeholder) namedNode.getChild();

    ExpressionList2<Expression> args = new ExpressionList2<Expression>(); 
    args.add(new Placeholder(ValueType.STRING, systemVar.getName()));
    
    if(namedNode.hasAlias()) {
      return new FunctionCall("SYSTEM_VARIABLE",namedNode.getAlias(), args);      
    } else {
      return new FunctionCall("SYSTEM_VARIABLE", args);
    }
  }

  @Override
  public boolean matches(NamedNode namedNode) {
    if(!(namedNode instanceof SystemVariableNode)) {
      return false;
    }

    SystemVariableNode node = (SystemVariableNode) namedNode;
    if(!ExpressionKind.isPlaceholder(node.getChild())) {
      return false;
    }

    String value = ((Placeholder)node.getChild()).getName();

    if(value != null && value.startsWith("@@")) {
      return true;
    }
    return false;
  }
}
