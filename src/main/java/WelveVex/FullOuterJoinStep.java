/*
 * Registered under the EquiInnerJoin kind, it hands each node accepted by isCandidate to a fresh
 * FullJoinRewriter with the step's criteria and the caller's errors list.
 */
package WelveVex;

import java.util.List;

final class FullOuterJoinStep extends NormalizationStep
{
   private List<Exception> errors = null;
   
   public FullOuterJoinStep(Criteria criteria, List<Exception> errors)
   {
      super(NormalizationKind.EquiInnerJoin, criteria);
      this.errors = errors;
   }

   @Override
   protected void visit(StatementNode node)
   {
      FullJoinRewriter full = new FullJoinRewriter(null, errors);
      
      full.visitChained(node, criteria);
   }

   @Override
   protected boolean accepts(StatementNode node)
   {
      return isCandidate(node);
   }
}
