/*
 * Rewrites parsed SELECT statements so that wildcard select items become explicit column
 * references. rewriteQuery runs a TableRewriter visitor, which resolves columns through a
 * StatementAnalyzer scope, over a clone of the query. applyColumnFilter expands wildcards against
 * the columns of a sample result set. rewriteQueryWithTables and rewriteQueryChecked expand them
 * from per-table ColumnInfoList metadata, recursing into derived tables, join chains and WHERE or
 * HAVING subqueries. These last two act only when needsRewrite finds a derived table, and they
 * build new SelectQuery, CompositeSource and ParsedStatement objects instead of editing the
 * input's table-ref list.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class QueryRewriter {
  public static ParsedStatement rewriteQuery(ParsedStatement query,
      BaseStatement2 stmt) throws Exception {
    // Without a statement there is no connection to analyze against, so the same query instance is
    // returned.
    if (stmt == null) {
      return query;
    } else {
      StatementAnalyzer context = new StatementAnalyzer(stmt.connection, null);
      TableRewriter rewriter = new TableRewriter(context);
      // The visitor is run over a clone, and the clone is what is returned, so the caller receives
      // a different instance from the one passed in.
      ParsedStatement clone = (ParsedStatement) query.clone();
      rewriter.rewriteQuery(clone);
      return clone;
    }
  }

  /**
   * Identity decides the result: if no rewrite happened, the original ParsedStatement is returned.
   * Otherwise the rewritten query is wrapped with the original SQL text and typed SELECT.
   */
  public static ParsedStatement applyColumnFilter(ParsedStatement query,
      ResultSet2 sample) throws Exception {
    Query result = applyColumnFilterTo(query.asSelect(), sample);
    return result != query.asSelect() ?
        new ParsedStatement(query.getSql(), result, QueryType.SELECT) : query;
  }

  /**
   * Does nothing unless needsRewrite holds. For a compound query, only its left branch is
   * rewritten, and that branch alone is what is returned.
   */
  private static Query applyColumnFilterTo(Query query, ResultSet2 sample)
      throws Exception {
    if (query != null && needsRewrite(query)) {
      if (query instanceof CompositeSource) {
        return applyColumnFilterTo(((CompositeSource) query).getLeft(), sample);
      } else {
        SelectQuery q = (SelectQuery) query;
        CloneableArrayList<NamedNode> refs = q.getTableRefs();
        // The table refs are copied into a new list, so removals and insertions below do not touch
        // the original query's list.
        CloneableArrayList<NamedNode> newRefs = new CloneableArrayList<NamedNode>();
        for (NamedNode iter : refs) {
          newRefs.add(iter);
        }

        int cnt = newRefs.size();
        int x = 0;
        // cnt is kept equal to newRefs.size() by hand because the list shrinks and grows while x
        // walks it.
        while (x < cnt) {
          NamedNode iter = newRefs.get(x);
          if ((iter instanceof WildcardSelectItem)) {
            // An unqualified wildcard is replaced by one table-qualified wildcard per table
            // reference that ColumnCollector3 gathers with TableRefFactory. Example: * over a join
            // of a and b becomes a.*, b.*. If no tables are found, the wildcard is simply removed.
            if (iter.getNamespace() == null) {
              CloneableArrayList<TableReference> allTableRefs = ColumnCollector3
                  .collect(q, new TableRefFactory());
              newRefs.remove(x);
              cnt--;

              // the expanded wildcards are examined again from the same position
              for (int iter2 = 0; iter2 < allTableRefs.size(); iter2++) {
                newRefs.add(x + iter2, new WildcardSelectItem(
                    allTableRefs.get(iter2)));
                cnt++;
              }
            } else {
              // A qualified wildcard is expanded from the sample's column metadata instead of from
              // table metadata.
              TableReference namespace = iter.getNamespace();
              ArrayList<ColumnInfo2> columns =
                  new ArrayList<ColumnInfo2>();
              ColumnInfo2 column;

              // Keeps sample columns whose table alias, or table name when there is no alias,
              // matches the wildcard's table alias, case-insensitively, skipping duplicates by
              // original alias or name.
              for (Iterator<ColumnInfo2> iter2 = java.util.Arrays.asList(sample.getColumns()).iterator(); iter2
                  .hasNext(); ) {
                column = iter2.next();

                if (StringUtils2.equalsIgnoreCase(namespace.getAlias(),
                    column.getTableAlias() != null ? column.getTableAlias() : column.getTableName())) {
                  boolean foundOne = false;

                  for (Iterator<ColumnInfo2> columns2 = columns.iterator(); columns2.hasNext(); ) {
                    ColumnInfo2 column2 = columns2.next();

                    if (StringUtils2.equalsIgnoreCase(column2.getOriginalAlias() != null
                        ? column2.getOriginalAlias() : column2.getOriginalName(), column
                        .getOriginalAlias() != null ? column.getOriginalAlias() : column
                        .getOriginalName())) {
                      foundOne = true;
                      break;
                    }
                  }

                  if (!foundOne) {
                    columns.add(column);
                  }
                }
              }

              // If no sample column belongs to this alias, the wildcard is left in place and
              // skipped.
              if (columns.size() == 0) {
                x++;
                continue;
              }

              // Example: sample columns id and name for alias t turn t.* into t.id, t.name, each
              // named by original alias or name, and x jumps by 2 past them.
              newRefs.remove(x);
              cnt--;

              for (int iter2 = 0; iter2 < columns.size(); iter2++) {
                column = columns.get(iter2);

                ParameterExpression newRef = new ParameterExpression(namespace, column.getOriginalAlias() != null
                    ? column.getOriginalAlias() : column.getOriginalName());
                newRefs.add(x + iter2, newRef);
                cnt++;
              }

              x += columns.size();
            }
          } else {
            x++;
          }
        }

        // Only the table-ref list changes; every other clause is taken from q, and the identifier
        // is carried over.
        SelectQuery result = new SelectQuery(newRefs, q.getHavingClause(), q
            .getWhereClause(), q.getGroupByItems(), q.getSelectItems(), q.isDistinct(),
            q.getTableSources(), q.getValues(), q.isForUpdate(), q.getLimit(), q
            .getOffset(), q.getWithClause(), q.getComments());
        result.setIdentifier(q.getIdentifier());
        return result;
      }
    } else {
      return query;
    }
  }

  /**
   * Uses the checked variant with pseudo columns omitted.
   */
  public static ParsedStatement rewriteQueryWithTables(
      ParsedStatement query, Hashtable<String, ColumnInfoList> tables,
      BaseStatement2 stmt) throws Exception {
    return rewriteQueryChecked(query, tables, stmt, true);
  }

  public static ParsedStatement rewriteQueryChecked(
      ParsedStatement query, Hashtable<String, ColumnInfoList> tables,
      BaseStatement2 stmt,
      boolean omitPseudoColumns) throws Exception {
    // The rewritten query keeps the original SQL text and statement type.
    if (query.asSelect() != null && needsRewrite(query.asSelect())) {
      Query rewritten = rewriteNode(query.asSelect(), tables, stmt,
          omitPseudoColumns);
      return new ParsedStatement(query.getSql(), rewritten, query.getType());
    } else {
      return query;
    }
  }

  /**
   * Returns true only when hasDerivedTables holds for some SELECT reachable through compound
   * branches, the first table's join chain or nested queries, or WHERE/HAVING subqueries. Any
   * other query kind yields false.
   */
  static boolean needsRewrite(Query query) {
    if ((query instanceof SelectQuery)) {
      return selectNeedsRewrite((SelectQuery) query);
    } else if ((query instanceof CompositeSource)) {
      return ((needsRewrite(((CompositeSource) query).getLeft())) || (needsRewrite(((CompositeSource) query)
          .getRight())));
    } else {
      return false;
    }
  }

  private static boolean selectNeedsRewrite(SelectQuery query) {
    // Cheapest check first. The later checks recurse, and only a derived table found somewhere can
    // end in true.
    if (query.hasDerivedTables()) {
      return true;
    } else if (tableNeedsRewrite(query.getFirstTable())) {
      return true;
    } else if (sourceNeedsRewrite(query.getWhereClause())) {
      return true;
    } else if (sourceNeedsRewrite(query.getHavingClause())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Follows the join chain from the first table through each JoinSpec's table and stops at the
   * first nested query that needs rewriting. A null table yields false.
   */
  private static boolean tableNeedsRewrite(TableReference table) {
    boolean result = false;

    while (table != null) {
      if (table.hasNested()) {
        result = needsRewrite(table.getNested());
      }

      if (result) {
        break;
      }

      if (table.hasCondition()) {
        table = table.getCondition().getTable();
        result = tableNeedsRewrite(table);
        if (result) {
          break;
        }
      } else {
        table = null;
        break;
      }
    }

    return result;
  }

  /**
   * Only WrappedExpression and SubqueryNode conditions can hold a query; anything else, including
   * null, yields false.
   */
  private static boolean sourceNeedsRewrite(AbstractExpression condition) {
    boolean result = false;

    if ((condition instanceof WrappedExpression)) {
      result = needsRewrite(((WrappedExpression) condition).getExpression());
    } else if ((condition instanceof SubqueryNode)) {
      result = needsRewrite(((SubqueryNode) condition).getInner());
    }

    return result;
  }

  /**
   * Recursive worker for rewriteQueryChecked. SELECTs and compound queries that need rewriting are
   * rebuilt, and anything else is returned as is.
   */
  private static Query rewriteNode(Query query,
      Hashtable<String, ColumnInfoList> tables, BaseStatement2 stmt,
      boolean ignorePseudoColumns) throws Exception {
    if ((query instanceof SelectQuery) && needsRewrite(query)) {
      SelectQuery q = (SelectQuery) query;
      CloneableArrayList<NamedNode> origTableRefs = q.getTableRefs();
      AbstractExpression origPreds = q.getHavingClause();
      AbstractExpression origWheres = q.getWhereClause();
      CloneableArrayList<ExpressionRef> origGroups = q.getGroupByItems();
      CloneableArrayList<AbstractTaggedValue> origColumns = q.getSelectItems();
      CloneableArrayList<TableReference> origSources = q.getTableSources();
      CloneableArrayList<ValueExpression> origOrders = q.getValues();
      AbstractTaggedValue origLimit = q.getLimit();
      AbstractTaggedValue origOffset = q.getOffset();

      CloneableArrayList<NamedNode> tableRefs = new CloneableArrayList();
      CloneableArrayList<TableReference> sources = new CloneableArrayList();
      ArrayList<String> allTables;
      Object snapshot;

      // snapshot maps a normalized table alias to its explicit column refs. allTables keeps the
      // order in which aliases were registered, which fixes the column order that an unqualified
      // wildcard expands to.
      snapshot = new Hashtable();
      allTables = new ArrayList();

      // Explicit metadata takes precedence; the statement's metadata is the fallback.
      if ((tables == null) && (stmt != null)) {
        tables = stmt.getColumnMetadata();
      }

      // With no metadata at all, nothing can be expanded and the query is returned unchanged.
      if ((tables != null) && (tables.size() > 0)) {
        Iterator<String> iter2;
        // Rewriting each source fills snapshot and allTables as a side effect. This must happen
        // before the wildcard loop below reads them.
        for (Iterator<TableReference> iter = origSources.iterator(); iter.hasNext(); ) {
          TableReference source = iter.next();
          sources.add(rewriteTableRef(source, tables, stmt,
              (Hashtable<String, CloneableArrayList<NamedNode>>) snapshot, allTables,
              ignorePseudoColumns));
        }

        for (int x = 0; x < origTableRefs.size(); x++) {
          NamedNode iter = origTableRefs.get(x);

          if ((iter instanceof WildcardSelectItem)) {
            TableReference tempRef = iter.getNamespace();

            if (tempRef != null) {
              String tableName = StringUtils2.normalizeIdentifier(tempRef
                  .getAlias());

              // When the wildcard's qualifier is not a registered alias, the table is looked up in
              // the query and its alias is used instead.
              if (((Hashtable<String, CloneableArrayList<NamedNode>>) snapshot).containsKey(tableName)) {
                ;
              } else {
                TableReference nestedSource = query.findTable(tableName);
                tableName = StringUtils2.normalizeIdentifier(nestedSource.getAlias());
              }

              if (((Hashtable<String, CloneableArrayList<NamedNode>>) snapshot).containsKey(tableName)) {
                Iterator<NamedNode> iter3 = (((Hashtable<String, CloneableArrayList<NamedNode>>) snapshot)
                    .get(tableName)).iterator();

                while (iter3.hasNext()) {
                  NamedNode newColumn = iter3.next();
                  tableRefs.add(newColumn);
                }
              }
            } else if (((Hashtable<String, CloneableArrayList<NamedNode>>) snapshot).size() > 0) {
              for (iter2 = allTables.iterator(); iter2.hasNext(); ) {
                String iter3 = iter2.next();
                CloneableArrayList<NamedNode> columns2 = ((Hashtable<String, CloneableArrayList<NamedNode>>) snapshot)
                    .get(iter3);

                for (Iterator<NamedNode> iter4 = columns2.iterator(); iter4
                    .hasNext(); ) {
                  NamedNode column = iter4.next();
                  tableRefs.add(column);
                }
              }
            }
          } else {
            tableRefs.add(iter);
          }
        }

        // WHERE and HAVING subqueries are rewritten recursively and rewrapped. Other predicate
        // forms, along with group-by, select items and ordering, are kept as they are.
        if ((origWheres instanceof WrappedExpression)) {
          WrappedExpression where = (WrappedExpression) origWheres;
          Query expr = where.getExpression();
          expr = rewriteNode(expr, tables, stmt, ignorePseudoColumns);
          origWheres = new WrappedExpression(expr);
        } else if ((origWheres instanceof SubqueryNode)) {
          SubqueryNode subquery = (SubqueryNode) origWheres;
          Query subq = subquery.getInner();
          subq = rewriteNode(subq, tables, stmt, ignorePseudoColumns);
          origWheres = new SubqueryNode(subquery.getLeft(), subq,
              subquery.isOuter(), subquery.getOperator());
        }

        if ((origPreds instanceof WrappedExpression)) {
          WrappedExpression pred = (WrappedExpression) origPreds;
          Query expr = pred.getExpression();
          expr = rewriteNode(expr, tables, stmt, ignorePseudoColumns);
          origPreds = new WrappedExpression(expr);
        } else if ((origPreds instanceof SubqueryNode)) {
          SubqueryNode subquery = (SubqueryNode) origPreds;
          Query subq = subquery.getInner();
          subq = rewriteNode(subq, tables, stmt, ignorePseudoColumns);
          origPreds = new SubqueryNode(subquery.getLeft(), subq,
              subquery.isOuter(), subquery.getOperator());
        }

        SelectQuery result = new SelectQuery(tableRefs, origPreds, origWheres,
            origGroups, origColumns, q.isDistinct(), sources, origOrders, q
            .isForUpdate(), origLimit, origOffset, query.getWithClause(),
            query.getComments());
        result.setIdentifier(q.getIdentifier());
        return result;
      } else {
        return query;
      }
    } else if ((query instanceof CompositeSource) && needsRewrite(query)) {
      CompositeSource q = (CompositeSource) query;
      Query left = q.getLeft();
      left = rewriteNode(left, tables, stmt, ignorePseudoColumns);
      Query right = q.getRight();
      right = rewriteNode(right, tables, stmt, ignorePseudoColumns);
      CompositeSource result = new CompositeSource(left, q
          .getComments());
      result.setDescriptor(q.getDescriptor());
      result.setRight(right);
      return result;
    } else {
      return query;
    }
  }

  /**
   * Returns the rewritten table reference and, as a side effect, records each table's explicit
   * columns in tablesToColumns and the order of their names in tableRefs.
   */
  private static TableReference rewriteTableRef(TableReference table,
      Hashtable<String, ColumnInfoList> tables, BaseStatement2 stmt,
      Hashtable<String, CloneableArrayList<NamedNode>> tablesToColumns,
      List<String> tableRefs, boolean ignorePseudoColumns) throws Exception {
    TableReference result = table;

    // Derived table: the inner query is rewritten first, then each of its output aliases becomes a
    // column qualified by the derived table's alias. The rebuilt reference has a null catalog and
    // schema.
    if (table.hasNested()) {
      Query nested = table.getNested();
      nested = rewriteNode(nested, tables, stmt, ignorePseudoColumns);
      String tableName = StringUtils2.normalizeIdentifier(table.getAlias());
      CloneableArrayList<NamedNode> newColumns = new CloneableArrayList();
      Iterator<NamedNode> iter2 = nested.getTableRefs().iterator();

      while (iter2.hasNext()) {
        NamedNode column = iter2.next();
        newColumns.add(new ParameterExpression(new TableReference(result.getAlias()), column.getAlias()));
      }

      tableRefs.add(tableName);
      tablesToColumns.put(tableName, newColumns);
      result = new TableReference(null, null, table.getTable(), table.getAlias(),
          table.getCondition(), table.getParent(), nested, table.getSource(),
          table.getTypeInfo(), table.getSettings());
    } else if (table.hasParent()) {
      rewriteTableRef(table.getParent(), tables, stmt, tablesToColumns,
          tableRefs, ignorePseudoColumns);
    } else {
      // Base table: columns come from the metadata entry stored under the normalized table name. A
      // table with no entry registers nothing.
      String tableName = StringUtils2.normalizeIdentifier(table.getTable());
      Object tableColumns;

      if ((null == tables) && (stmt != null)) {
        tables = stmt.getColumnMetadata();
      }

      if ((tables != null) && (tables.containsKey(tableName))) {
        tableColumns = tables.get(tableName);
        CloneableArrayList<NamedNode> newColumns = new CloneableArrayList();
        ParameterExpression column;
        String tempName;

        for (int x = 0; x < ((ColumnInfoList) tableColumns).getCount(); x++) {
          tempName = ((ColumnInfoList) tableColumns).getExtraInfo(x, "InternalTableName");
          // Pseudo columns are dropped only when the flag asks for it.
          if ((ignorePseudoColumns)
              && (StringUtils2.equalsIgnoreCase(((ColumnInfoList) tableColumns)
              .getExtraInfo(x, "IsPseudoColumn"), "true"))) {
            continue;
          }
          if (StringUtils2.isBlank(tempName)) {
            tempName = ((ColumnInfoList) tableColumns).getTableName(x);
          }

          // The qualifier is the internal or metadata table name when it matches, otherwise the
          // table as written. An alias overrides both, so with alias o every column becomes o.col.
          if (!StringUtils2.equalsIgnoreCase(tempName, tableName)) {
            tempName = table.getTable();
          }
          if (table.isAliased()) {
            tempName = table.getAlias();
          }
          column = new ParameterExpression(new TableReference(tempName),
              ((ColumnInfoList) tableColumns).getColumnName(x));
          newColumns.add(column);
        }
        tempName = StringUtils2.normalizeIdentifier(table.getAlias());
        tableRefs.add(tempName);
        tablesToColumns.put(StringUtils2.normalizeIdentifier(table.getAlias()), newColumns);
        // Scopes attached to the table's type info are registered after the table itself.
        collectTableColumns(table, tablesToColumns, tableRefs);
      }
    }

    // The joined table is rewritten into fresh collections, so its columns can be merged
    // afterwards without displacing names that are already registered.
    if (table.hasCondition()) {
      JoinSpec condition = table.getCondition();
      TableReference source = condition.getTable();
      Hashtable<String, CloneableArrayList<NamedNode>> dummy = new Hashtable<String, CloneableArrayList<NamedNode>>();
      ArrayList<String> tableRefs2 = new ArrayList<String>();
      source = rewriteTableRef(source, tables, stmt, dummy, tableRefs2, ignorePseudoColumns);
      condition = new JoinSpec(condition.getType(), source, condition
          .getOnClause(), condition.getUsing(), condition.isOuter());
      result = new TableReference(result.getCatalog(), result.getSchema(), result
          .getTable(), result.getAlias(), condition, result.getParent(),
          result.getNested(), result.getSource(), result.getTypeInfo(), result
              .getSettings());

      if (dummy.size() > 0) {
        Iterator<String> iter = tableRefs2.iterator();

        while (iter.hasNext()) {
          String tableName = iter.next();
          CloneableArrayList<NamedNode> tempRefs = dummy.get(tableName);

          // The first registration of a name wins; merged names are appended in the joined table's
          // order.
          if (!tablesToColumns.containsKey(tableName)) {
            tablesToColumns.put(tableName, tempRefs);
            tableRefs.add(tableName);
          }
        }
      }
    }

    return result;
  }

  /**
   * Walks the scope chain through getParent and registers each scope's columns.
   */
  private static void collectTableColumns(TableReference table,
      Hashtable<String, CloneableArrayList<NamedNode>> tablesToColumns, List<String> tableRefs) {
    Scope join = table.getTypeInfo();
    while (join != null) {
      collectJoinColumns(join, tablesToColumns, tableRefs);
      join = join.getParent();
    }
  }

  private static void collectJoinColumns(Scope join,
      Hashtable<String, CloneableArrayList<NamedNode>> tablesToColumns,
      List<String> tableRefs) {
    TableReference tempRef = join.toNameRef();
    CloneableArrayList<NamedNode> newColumns = new CloneableArrayList();

    Iterator<ColumnSpec> iter = join.getEntries().iterator();
    while (iter.hasNext()) {
      ColumnSpec column = iter.next();
      newColumns.add(new ParameterExpression(tempRef, column.name));
    }

    tableRefs.add(StringUtils2.normalizeIdentifier(join.getName()));
    // Hashtable.put replaces any list already stored under the same name.
    tablesToColumns.put(StringUtils2.normalizeIdentifier(join.getName()),
        newColumns);
  }

  /**
   * A visitor that expands wildcards through the analyzer. The scope field is swapped for a child
   * scope while a nested query or field reference is visited, and is restored afterwards.
   */
  static class TableRewriter extends RewritingVisitor {
    private StatementAnalyzer scope;
    private ColumnCollector collector;

    public TableRewriter(StatementAnalyzer scope) {
      this.scope = scope;
      collector = new ColumnCollector();
    }

    @Override
    protected <T> CloneableArrayList<T> rewriteList(CloneableArrayList<T> values)
        throws Exception {
      // Result list built in parallel with the input; it is returned only if something changed.
      CloneableArrayList<T> results = new CloneableArrayList();
      boolean rewrote = false;

      for (Iterator<T> iter = values.iterator(); iter.hasNext(); ) {
        T next = iter.next();
        Object result = rewriteObject(next);

        if (next != result) {
          rewrote = true;
        }

        // Each wildcard is replaced by the columns that analyzeColumn reports into the collector.
        // The entries are copied out before clear() because getRows returns the very list that
        // clear empties.
        if ((next instanceof WildcardSelectItem)) {
          rewrote = true;
          scope.analyzeColumn((NamedNode) next, collector);
          CloneableArrayList<NamedNode> newColumns = collector.getRows();

          for (Iterator<NamedNode> iter_ = newColumns.iterator(); iter_
              .hasNext(); ) {
            NamedNode column = iter_.next();
            results.add((T) column);
          }

          collector.clear();
        } else if (result != null) {
          results.add((T) result);
        }
      }

      // Returning the same list instance when nothing changed lets callers detect a no-op by
      // identity.
      return (!rewrote) ? values : results;
    }

    @Override
    protected NamedNode rewriteCall(NamedNode node) throws Exception {
      NamedNode result;
      StatementAnalyzer child;

      if ((node instanceof FieldRef)) {
        // The field reference's wrapped statement becomes the child scope's statement for the
        // duration of the call. The outer scope is saved in child and put back afterwards.
        ValueWrapper pathRef = (ValueWrapper) ((FieldRef) node).getChild();
        child = scope;
        scope = scope.createChild();
        scope.setStatement(pathRef.getValue());
        result = super.rewriteCall(node);
        scope = child;
      } else {
        result = super.rewriteCall(node);
      }

      return result;
    }

    @Override
    protected TableReference rewriteSelect(TableReference source) throws Exception {
      TableReference result;
      StatementAnalyzer child;

      // A derived table is visited under its own child scope, so its columns resolve against the
      // inner query.
      if (source.hasNested()) {
        child = scope;
        scope = scope.createChild();
        scope.setStatement(source.getNested());
        result = super.rewriteSelect(source);
        scope = child;
      } else {
        result = super.rewriteSelect(source);
      }

      return result;
    }

    @Override
    protected boolean rewriteNode(StatementNode node) throws Exception {
      // The current statement is updated before delegating, so analysis runs against the node
      // being visited.
      scope.setStatement(node);
      return super.rewriteNode(node);
    }
  }

  /**
   * Accumulates one column reference per reported column, qualified by the reporting table and
   * named by the original name. Pseudo and hidden columns are skipped.
   */
  static class ColumnCollector implements ResultReader2 {
    private CloneableArrayList<NamedNode> rows;

    public ColumnCollector() {
      rows = new CloneableArrayList();
    }

    @Override
    public void readRow(ColumnMetadataReader reader,
        TableReference ref, NamedNode item, ColumnInfo2 column) {
      if (!StringUtils2.equalsIgnoreCase(column.getAttribute("IsPseudoColumn"), "true")
          && !column.isHidden()) {
        rows.add(new ParameterExpression(ref, column.getOriginalName()));
      }
    }

    @Override
    public void readRowChecked(ColumnMetadataReader reader, TableReference ref,
        NamedNode item, DatabaseException error, boolean[] omit) {}

    public void clear() {
      rows.clear();
    }

    public CloneableArrayList<NamedNode> getRows() {
      return rows;
    }
  }

  /**
   * Builds lightweight table references for ColumnCollector3. Nested joins keep alias and parent,
   * nested queries keep their inner query and alias, and every other kind keeps table name and
   * alias.
   */
  static class TableRefFactory implements RefPolicy {
    @Override
    public TableReference createEntry(TableReference parent, TableKind type2) {
      if (TableKind.SimpleTable == type2) {
        return new TableReference(parent.getTable(), parent.getAlias());
      } else if (TableKind.NestedJoin == type2) {
        return new TableReference(parent.getAlias(), parent.getParent());
      } else if (TableKind.NestedQuery == type2) {
        return new TableReference(parent.getNested(), parent.getAlias());
      } else if (TableKind.JoinPart == type2) {
        return new TableReference(parent.getTable(), parent.getAlias());
      } else {
        return new TableReference(parent.getTable(), parent.getAlias());
      }
    }

    @Override
    public boolean shouldCollect(TableReference join, TableKind type2) {
      // Pivot tables are excluded from collection.
      return type2 != TableKind.Pivot;
    }

    @Override
    public boolean shouldDescend(TableReference join, TableKind type2) {
      // Never descends into nested parts, so only the query's own table references are collected.
      return false;
    }
  }
}
