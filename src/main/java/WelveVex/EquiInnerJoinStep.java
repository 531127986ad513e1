package WelveVex;

import java.util.List;

/**
 * Rewriter for nodes of the EquiInnerJoin kind: the equality conditions between tables in the
 * WHERE clause are moved into inner joins by a JoinFlattener that shares this errors list.
 */
final class EquiInnerJoinStep extends NormalizationStep
{
   private List<Exception> errors = null;

   public EquiInnerJoinStep(Criteria criteria, List<Exception> errors)
   {
      super(NormalizationKind.EquiInnerJoin, criteria);
      this.errors = errors;
   }

   @Override
   protected void visit(StatementNode node)
   {
      new JoinFlattener(null, errors).visitChained(node, criteria);
   }

   @Override
   protected boolean accepts(StatementNode node)
   {
      return isCandidate(node);
   }
}
