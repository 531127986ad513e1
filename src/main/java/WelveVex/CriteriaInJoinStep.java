/*
 * A CriteriaInJoin normalization step: it accepts candidate statement nodes and runs a
 * ConditionSplitter over each one, cast to Query, with this step's criteria, adding errors to the
 * list given at construction.
 */
package WelveVex;

import java.util.List;

final class CriteriaInJoinStep extends NormalizationStep
{

  public CriteriaInJoinStep(Criteria criteria, List<Exception> list)
  {
    super(NormalizationKind.CriteriaInJoin, criteria);
    exceptions = list;
  }

  @Override
  protected void visit(StatementNode abstractnode)
  {
    ConditionSplitter conditionsplitter = new ConditionSplitter(null, exceptions);
    conditionsplitter.visitChained((Query)abstractnode, criteria);
  }

  @Override
  protected boolean accepts(StatementNode abstractnode)
  {
    return isCandidate(abstractnode);
  }

  private List<Exception> exceptions;
}
