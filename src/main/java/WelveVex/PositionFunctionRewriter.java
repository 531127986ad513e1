package WelveVex;

/**
 * Rewrites a two-argument POSITION call, matched case-insensitively, into a LOCATE call with the
 * same argument list and alias; accepts picks the candidates and rewrite performs the rename,
 * returning any other node unchanged.
 */
final class PositionFunctionRewriter implements RowFilter {
   private static final String POSITION_FUNCTION = "POSITION";

   @Override
   public AbstractTaggedValue rewrite(NamedNode node) throws Exception {
      if(!StringUtils2.equalsIgnoreCase("POSITION", node.getName())) {
         return node;
      } else {
         FunctionExpression function = (FunctionExpression)node;
         return (AbstractTaggedValue)(node.hasAlias()?new FunctionExpression("LOCATE", function.getAlias(), function.getArgs()):new FunctionExpression("LOCATE", function.getArgs()));
      }
   }

   @Override
   public boolean accepts(NamedNode node) {
      if(!(node instanceof FunctionExpression)) {
         return false;
      } else {
         FunctionExpression function = (FunctionExpression)node;
         return StringUtils2.equalsIgnoreCase("POSITION", function.getName()) && 2 == function.getArgs().size();
      }
   }
}
