/*
 * The TableReference and AbstractExpression overloads find nested queries and give each one a
 * fresh filter that shares the same Criteria. The StatementNode overload rewrites one select in
 * place. Exceptions from nested filtering and column lookup are swallowed, and a failed lookup
 * acts like a table with no columns.
 */
package WelveVex;

import java.util.ArrayList;

/**
 * Walks a statement tree, including nested queries, and simplifies select lists
 * against the catalogued columns of the referenced table.
 */
final class ReferenceFilter implements Visitor {
  /**
   * Source of column metadata; when it is null, no columns are found.
   */
  private Criteria criteria;
  public ReferenceFilter(Criteria criteria) {
    this.criteria = criteria;
  }

  /**
   * Filters a nested query with its own visitor. Then it visits the parent and the condition's
   * expression through whichever overloads their static types select.
   */
  @Override
  public void visit(TableReference node)
      throws DatabaseException {
    if (node.hasNested()) {
      Query nested = node.getNested();
      try {
        Visitor cf = new ReferenceFilter(criteria);
        nested.accept(cf);
      }
      catch (Exception ex) {
      }
    }

    if (node.hasParent()) visit(node.getParent());
    if (node.hasCondition()) visit(node.getCondition().getExpression());
  }

  /**
   * Clears the select-all flag or the select-all items of a select when they
   * cover every catalogued column of the referenced table.
   *
   * @param expression expression to analyze and transform if needed
   */
  @Override
  public void visit(StatementNode expression)
      throws DatabaseException {
    if (!(expression instanceof SelectQuery)) return;

    SelectQuery select = (SelectQuery) expression;
    if (!select.isSelectAll() && 0 == select.getSelectAllItems().size())
      return;

    // Selects over excluded table lists, or with a parent reference that is not simple, are left
    // alone.
    if (ClauseUtils.isExcluded(select.getTableRefs()))
      return;

    TableReference tableName = expression.getParent();
    if (!tableName.isSimple()) return;

    ColumnInfo2[] columns = new ColumnInfo2[0];
    if (criteria != null) {
      try {
        columns = criteria.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
      }
      catch (Exception ex) {
      }
    }

    // Only catalogued columns count. When there are none, both coverage tests below fail, and only
    // the alias pass can clear the flag.
    ArrayList<ColumnInfo2> catColumns = new ArrayList<ColumnInfo2>();
    for (ColumnInfo2 c : columns)
      if (c.isCatalogued())
        catColumns.add(c);

    CandidateMatcher<ParameterExpression> candidateMatcher = new CandidateMatcher<ParameterExpression>(catColumns);

    CloneableArrayList<ParameterExpression> intersection = new CloneableArrayList<ParameterExpression>();
    ColumnCollector3.collect(expression.getAttributes(), intersection, candidateMatcher);

    // Compares counts only. With catalogued columns a, b and c, and attributes matching all three,
    // 3 equals 3 and the select-all flag is cleared.
    if (intersection.size() == catColumns.size() && catColumns.size() > 0)
      select.setSelectAll(false);

    // Counts items that are unnamed or whose alias matches a table reference. The first named item
    // with no matching alias stops the count, so the flag is cleared only when every item passes.
    if (select.isSelectAll() && select.getSelectAllItems().size() > 0) {
      int countI = 0;
      for (AbstractTaggedValue node : select.getSelectAllItems()) {
        if (!(node instanceof NamedNode)) {
          countI++;
        }
        else {
          boolean bFound = false;
          NamedNode param = (NamedNode) node;
          for (NamedNode ref : select.getTableRefs())
            if (StringUtils2.namesEqual(param.getAlias(), ref.getAlias())) {
              bFound = true;
              break;
            }
          if (!bFound)
            break;
          countI++;
        }
      }

      if (countI == select.getSelectAllItems().size())
        select.setSelectAll(false);
    }

    // Each ParameterExpression item is swapped for the attribute with the same alias when one
    // exists, so the matching below uses that attribute's name.
    CloneableArrayList<ParameterExpression> selected = new CloneableArrayList<ParameterExpression>();
    for (int i = 0; i < select.getSelectAllItems().size(); i++) {
      AbstractTaggedValue item = select.getSelectAllItems().get(i);
      if (item instanceof ParameterExpression) {
        ParameterExpression parameterExpression = (ParameterExpression) item;
        for (NamedNode node : expression.getAttributes()) {
          if (node instanceof WildcardSelectItem)
            continue;
          else if (node instanceof ParameterExpression) { // Match by alias.
            ParameterExpression fe = (ParameterExpression) node;
            if (StringUtils2.namesEqual(fe.getAlias(), parameterExpression.getAlias())) {
              parameterExpression = fe;
              break;
            }
          }
        }

        selected.add(parameterExpression);
      }
    }

    intersection.clear();
    ColumnCollector3.collect(selected, intersection, candidateMatcher);
    if (intersection.size() == catColumns.size() && catColumns.size() > 0)
      select.getSelectAllItems().clear();
  }

  /**
   * A node matches (index 0) when it is a ParameterExpression named like a catalogued candidate;
   * every other node gets -1.
   */
  final class CandidateMatcher<T extends NamedNode> implements KeyedIndexer<T> {
    private final ArrayList<ColumnInfo2> candidates;

    public CandidateMatcher(ArrayList<ColumnInfo2> candidates) {
      this.candidates = candidates;
    }

    @Override
    public int indexOf(T param) {
      if (!(param instanceof ParameterExpression)) return -1;
      ColumnInfo2 ci = findByName(param.getName());
      if (null == ci) return -1;
      return ci.isCatalogued() ? 0 : -1;
    }

    private ColumnInfo2 findByName(String name) {
      for (ColumnInfo2 ci : candidates)
        if (StringUtils2.namesEqual(name, ci.getName()))
          return ci;
      return null;
    }
  }

  @Override
  public void visit(NamedNode node)
      throws DatabaseException {
  }

  /**
   * When a node is both wrapped and a subquery, the subquery's inner query is used because it is
   * checked last.
   */
  @Override
  public void visit(AbstractExpression node)
      throws DatabaseException {

    Query nested = null;
    if (node instanceof WrappedExpression) {
      WrappedExpression wrappedExpression = (WrappedExpression) node;
      nested = wrappedExpression.getExpression();
    }
    if (node instanceof SubqueryNode) {
      SubqueryNode wrappedModelInfo = (SubqueryNode) node;
      nested = wrappedModelInfo.getInner();
    }
    if (nested == null) return;

    try {
      Visitor visitor = new ReferenceFilter(criteria);
      nested.accept(visitor);
    }
    catch (Exception ex) {
    }
  }
}
