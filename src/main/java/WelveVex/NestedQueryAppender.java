/*
 * Normalization step of the append-nested-query-table-name kind. It runs a column resolver over
 * each accepted statement and collects problems into a shared error list.
 */
package WelveVex;

import java.util.List;

final class NestedQueryAppender extends NormalizationStep {
  private List<Exception> errors;

  public NestedQueryAppender(Criteria criteria, List<Exception> errors) {
    super(NormalizationKind.AppendNestedQueryTableName, criteria);
    this.errors = errors;
  }

  @Override
  protected void visit(StatementNode node) {
    new ColumnResolver2(null, this.errors).visitChained(node, criteria);
  }

  @Override
  protected boolean accepts(StatementNode node) {
    // Rejects non-candidates, and also select queries over a nested table with exactly one table
    // source; every other candidate is accepted.
    if (!isCandidate(node)) return false;

    Query query = (Query)node;

    if (((query instanceof SelectQuery)) && (query.getTable().isNested()))
    {
      SelectQuery select = (SelectQuery)query;
      if (select.getTableSources().size() == 1) return false;

    }

    return true;
  }
}
