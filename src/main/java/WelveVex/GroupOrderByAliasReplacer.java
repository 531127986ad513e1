package WelveVex;

import java.util.List;

/**
 * Replaces the column names in GROUP BY and ORDER BY clauses with their aliases.
 */
final class GroupOrderByAliasReplacer extends NormalizationStep
{
  private List<Exception> errors;

  public GroupOrderByAliasReplacer(Criteria c, List<Exception> errors, NormalizationKind ruleName)
  {
    super(ruleName, c);
    // Errors found while rewriting are added to this caller-owned list.
    this.errors = errors;
  }

  @Override
  protected void visit(StatementNode n)
  {
    // The rule decides which clause is rewritten: ReplaceByAliasInGroupBy targets GROUP BY, and
    // any other rule targets ORDER BY.
    new RowSetRewriter(null, errors, mode == NormalizationKind.ReplaceByAliasInGroupBy ? QueryClause.GROUPBY :  QueryClause.ORDERBY).visitChained(n, criteria);
  }

  @Override
  protected boolean accepts(StatementNode n)
  {
    return isCandidate(n);
  }
}
