/*
 * Rewrites binary operator nodes into EXPR function calls. The operator symbol becomes a string
 * literal first argument, followed by the two rewritten operands, so nested binaries turn into
 * nested EXPR calls; all other nodes go to the base transformer.
 */
package WelveVex;

class ExprWrappingRewriter extends ExpressionTransformer
{
 @Override
 protected AbstractTaggedValue transformNode(AbstractTaggedValue node) throws Exception
 {
  if (node instanceof BinaryExpression2)
  {
   BinaryExpression2 binary = (BinaryExpression2)node;
   AbstractTaggedValue left = binary.getLeft();
   AbstractTaggedValue right = binary.getRight();
   CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
   args.add(new ValueExpression(ValueType.STRING, binary.getOperatorSymbol()));
   args.add(transformNode(left));
   args.add(transformNode(right));
   return new FunctionExpression("EXPR", args);
  }
  return super.transformNode(node);
 }
 @Override
 protected NamedNode transformRange(ResolvedTypeRef expr) throws Exception
 {
  // Expects the child to be a BinaryExpression2; the alias is kept only when one is set.
  FunctionExpression func = (FunctionExpression)transformNode((BinaryExpression2)expr.getChild());
  if (expr.hasAlias())
   return new FunctionExpression(func.getName(), expr.getAlias(), func.getArgs(), func.getResultMeta());
  return new FunctionExpression(func.getName(), func.getArgs(), func.getResultMeta());
 }
 @Override
 protected NamedNode transformFunctionArgs(FunctionExpression func) throws Exception
 {
  // An EXPR call still wrapping one binary expression keeps its own name, alias and result meta,
  // but takes the operator and operands as its arguments.
  if (StringUtils2.isEqual("EXPR", func.getName()) && func.getArgs().size() == 1 && func.getArgs().get(0) instanceof BinaryExpression2)
  {
   FunctionExpression inner = (FunctionExpression)transformNode(func.getArgs().get(0));
   return new FunctionExpression(func.getName(), func.getAlias(), inner.getArgs(), func.getResultMeta());
  }
  return super.transformFunctionArgs(func);
 }
}
