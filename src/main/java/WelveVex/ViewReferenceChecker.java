package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user-defined views a query reads: each table of the query, its joins and nested
 * queries included, is looked up in the view sources, and a table a source serves as a view
 * counts as a reference.
 */
final class ViewReferenceChecker
{
  private final boolean anySchema;
  private final boolean reportViolations;
  private final List<TableReference> violations = new ArrayList<TableReference>();

  /**
   * @param anySchema        a view is matched by name in any schema, not only in the schema of
   *                         its source.
   * @param reportViolations each view found is recorded as a violation, see hasViolations.
   */
  public ViewReferenceChecker(boolean anySchema, boolean reportViolations)
  {
    this.anySchema = anySchema;
    this.reportViolations = reportViolations;
  }

  /**
   * Whether the query reads at least one view of the sources.
   */
  public boolean check(List<MetadataProvider2> sources, ParsedStatement query) throws Exception
  {
    boolean found = false;
    if (sources == null || query == null || query.getNode() == null)
    {
      return false;
    }
    for (TableReference table : ColumnCollector3.collectTables(query.getNode()))
    {
      if (table == null || StringUtils2.isNullOrEmpty(table.getTable()))
      {
        continue;
      }
      for (MetadataProvider2 source : sources)
      {
        // A source gives back another table (the view's query) only for a view it serves.
        if (source != null && source.fetchRows(table, anySchema) != table)
        {
          found = true;
          if (reportViolations)
          {
            violations.add(table);
          }
          break;
        }
      }
      if (found && !reportViolations)
      {
        break;
      }
    }
    return found;
  }

  /**
   * Whether check found views while recording violations.
   */
  public boolean hasViolations()
  {
    return !violations.isEmpty();
  }
}
