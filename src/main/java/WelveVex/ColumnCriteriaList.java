/*
 * Collects, for each table, the value-propagation criteria that a ValueMap yields, and groups
 * together columns that are tied by equality conditions. The constructor runs propagate at once.
 * propagate walks every column's filter, which is a list of conjunctions that are each a list of
 * conditions, and links the column to each other node it is compared to with EQUAL. Groups with
 * one member are then dropped, and the rest are kept in equalities, which getEqualities exposes
 * and which stays null when nothing links. findCriteria is a separate alias lookup over
 * criteriaByColumn.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class ColumnCriteriaList extends ArrayList<ValueMap2>
{
  /**
   * Criteria lists keyed by lower-cased table alias; findCriteria returns null while this map is
   * null.
   */
  private Hashtable<String, List<ValueMap2>> criteriaByColumn;
  /**
   * Column groups that have at least two members, or null when propagation found none or was
   * switched off.
   */
  private EquivalenceGroupList equalities;

  public ColumnCriteriaList(List<TableReference> tables, ValueMap valueMap, TableMetaCache schema)
    throws Exception
  {
    propagate(tables, valueMap, schema);
  }

  private void propagate(List<TableReference> tables, ValueMap valueMap, TableMetaCache schema)
    throws Exception
  {
    // With this debug switch set, equalities stays null and getEqualities reports no groups.
    if (DebugFlags.skipCriteriaPropagation) return;
    EquivalenceGroupList groups = null;

    for (TableReference table : tables) {
      ValueMap2 criteria = valueMap.getWithPosition(table, -1, OptimizationKind.ValuePropagation, schema);

      // A null result means this table contributes nothing, and the loop moves on to the next
      // table.
      if (criteria != null)
      {
        Iterator columnIterator = criteria.keySet().iterator();

        while (columnIterator.hasNext()) {
          RowEntry column = (RowEntry)columnIterator.next();

          if (groups == null) {
            groups = new EquivalenceGroupList();
          }
          // Linking a column to itself gives every constrained column a group, so an equality seen
          // from either side joins the same set; lone columns are removed after the loop.
          groups.link(column, column);

          FilterNode filter = criteria.get(column);

          Iterator conjunctionIterator = filter.iterator();
          while (conjunctionIterator.hasNext()) {
            ExpressionList conjunction = (ExpressionList)conjunctionIterator.next();

            Iterator conditionIterator = conjunction.iterator();
            while (conditionIterator.hasNext()) {
              Condition condition = (Condition)conditionIterator.next();
              RowEntry other = condition.getNode();

              // Only EQUAL conditions against an unfinished node other than the column itself
              // (compareWith not 0) join groups. For example, a.x = b.y links a.x and b.y, while
              // a.x > b.y adds nothing.
              if ((!other.isFinished()) && 
                (condition.getOperator().equals(CompareOperator.EQUAL)) && (column.compareWith(other) != 0)) {
                groups.link(other, column);
              }
            }
          }
        }
      }
    }
    if (groups != null) {
      groups.removeSingletons();

      if ((DebugFlags.debugOutput) && (groups.size() > 0)) {
        System.out.println("ON criteria propagation (equal source columns) -->>");
      }

      Iterator groupIterator = groups.iterator();

      while (groupIterator.hasNext()) {
        HashSet group = (HashSet)groupIterator.next();

        if (DebugFlags.debugOutput) {
          StringBuilder builder = new StringBuilder();
          Iterator memberIterator = group.iterator();
          while (memberIterator.hasNext()) {
            RowEntry member = (RowEntry)memberIterator.next();
            builder.append(member.getName()).append(".").append(member.getValue().getColumnName()).append(" : ");
          }
          System.out.println(builder);
        }
      }
    }
    // An empty group list is stored as null, so callers need only test for null.
    this.equalities = ((groups == null) || (groups.size() == 0) ? null : groups);
  }

  public List<ValueMap2> findCriteria(List<TableReference> tables)
  {
    if (this.criteriaByColumn == null) return null;
    for (TableReference table : tables) {
      // Aliases are looked up lower-cased; the first table with an entry wins.
      String alias = table.getAlias().toLowerCase();

      if (!this.criteriaByColumn.containsKey(alias)) continue;
      return this.criteriaByColumn.get(alias);
    }

    return null;
  }

  public EquivalenceGroupList getEqualities() {
    return this.equalities;
  }
}
