/*
 * Runs an UPDATE either as written or by first selecting the rows it touches and then updating
 * them by key. Unless AllowNonKeyColumnInWhereClause is turned off, preprocess binds values and
 * assignment metadata and then lets chooseInsertMode pick a mode. Mode 0 runs the statement as is,
 * mode 1 stages rows in a bulk table and applies them with one UPDATE, and mode 2 sends one UPDATE
 * per row with a WHERE on that row's keys. executeQuery dispatches on that mode and on
 * keyRestricted, which is set when an assignment value is a parameter or a function. In that case
 * the key select also returns those computed values ahead of the keys, and each row binds them as
 * parameters. The key select comes from refreshCache or buildKeyRestrictedQuery, and executeQuery
 * closes it after the chosen path has read it.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Reuses the parent's insert machinery (bulk tables, batch detection, single-row execution) for
 * UPDATE. insertMode, queryKey, columnMetadata, parameters and connection are inherited state:
 * preprocess fills it and executeQuery reads it.
 */
class UpdateStatement extends InsertStatement {

  /**
   * Column property name. A non-key column whose property parses as true counts, like a key, as
   * allowed in the key-only WHERE test of isKeyCriteria.
   */
  public static String validInWhereKey = "IsValidInWhere";
  /**
   * Set by chooseInsertMode when any assignment value is a parameter or function expression. It
   * makes executeQuery select those values along with the keys and stops key criteria from
   * choosing mode 0.
   */
  private boolean keyRestricted;

  @Override
  protected ResultSet2 executeQuery() throws Exception {
    if (insertMode == 0) {
      return super.executeSingleRow();
    } else {
      ResultSet2 rs = null;
      try {
        if (keyRestricted) {
          // Rows from this select carry the computed assignment values first and then the key
          // columns, the layout updateRowsKeyed and updateBatchRows read.
          rs = buildKeyRestrictedQuery();
          if (insertMode == 1) {
            return updateRowsKeyed(rs);
          } else {
            return updateBatchRows(rs, null);
          }
        } else {
          // Rows from this select carry only key columns.
          rs = executeBulk();
          if (insertMode == 1) {
            return isCacheable(rs);
          } else {
            return updateEachRow(rs, null);
          }
        }
      } finally {
        if (rs != null) {
          rs.close();
        }
      }
    }
  }

  @Override
  protected void initialize() throws Exception {
    super.initialize();
    if (finished && !connection.hasPermission(4) && query.asUpdate() != null) {
      throw Messages3.error("UpdateStatement", "The provider does not allow the \"{0}\" operation.",
      new Object[] {"UPDATE"});
    }
  }

  @Override
  protected void preprocess() throws Exception {
    if (!connection.isQueryPassthrough()) {
      bindValues();
      if (applyRewrites()) {
        // A rewritten query may name another table, so the key is recomputed.
        queryKey = computeKey();
      }
      // The row index is built once and then reused.
      if (null == columnMetadata) {
        columnMetadata = connection.buildRowIndex(query.asUpdate());
      }
      bindColumns(connection, query.asUpdate(), columnMetadata);

      if (bindParameters)
        checkNotView();

      // With the option off, a WHERE clause that CriteriaFilter flags is rejected, and insertMode
      // is not recomputed on this branch.
      if (!connection.getOption("AllowNonKeyColumnInWhereClause", true)) {
        if (columnMetadata == null) {
          columnMetadata = connection.buildRowIndex(query.asUpdate());
        }
        if (new CriteriaFilter(columnMetadata, computeKey(), true).rewriteQuery(query)) {
          rejectNonKeyCriteria(query);
        }
      } else {
        insertMode = chooseInsertMode(getMetadataProvider(), query.asUpdate());
      }
    }
  }

  @Override
  public boolean applyRewrites() throws Exception {
    return super.applyRewrites();
  }

  @Override
  public void normalizeQuery(ParsedStatement statement) throws Exception {
    super.normalizeQuery(statement);
  }

  @Override
  protected boolean hasInsertSource() {
    return (query != null) && (query.asUpdate() != null) && (query.asUpdate().getSource() != null);
  }

  @Override
  protected TableReference getInsertSource() {
    if (query != null && query.asUpdate() != null && query.asUpdate().getSource() != null)
      return query.asUpdate().getSource().getParent();
    else
      return null;
  }

  @Override
  protected boolean isBatchMode() {
    return (StringUtils2.equalsIgnoreCase("General", connection.getPropertyValue(ConnectorProperty.BatchOperationMode)) ||
    StringUtils2.contains(connection.getBulkOperations(query.asUpdate()), "BULK_UPDATE"));
  }

  @Override
  protected String buildInsertSelectSql(CloneableArrayList<NamedNode> columns,
  ColumnInfo2[] infos) throws Exception {
    QueryBuilder builder = QueryBuilder.create();
    String columnsSql = builder.formatColumns(columns);
    StringBuilder b = new StringBuilder(columnsSql);
    for (ColumnInfo2 field : infos) {
      b.append(", [").append((!StringUtils2.isNullOrEmpty(field.getBaseColumnName()) ? field.getBaseColumnName() : field.getColumnName())).append("]");
    }
    columnsSql = b.toString();
    b.setLength(0);

    String table = builder.formatTable(this.queryKey);
    b.append("UPDATE ").append(table).append(" (").append(columnsSql).append(") (SELECT ").append(columnsSql).append(" FROM ").append(
    builder.formatTable(BulkRowsManager.getBulkTable(this.queryKey))).append(")");

    return b.toString();
  }

  @Override
  protected int chooseInsertMode(Criteria viewCriteria, StatementNode criteria) throws Exception {
    if ((queryKey == null) || (StringUtils2.isNullOrEmpty(queryKey.getName())))
      return 0;

    if (hasInsertSource())
      return 0;

    // With AllowUpdatesWithoutKey on, only an IN clause in the WHERE still forces key selection,
    // and only when the provider does not list the in feature.
    if (connection.getBooleanOption(ConnectorProperty.AllowUpdatesWithoutKey, false) &&
    (connection.isFeatureListed("in") || (!containsInClause(criteria.getWhere()))))
      return 0;

    // Asks the session whether it can push the whole update down; Complete means no row work is
    // needed here.
    PushdownAnalysis state = connection.openSession().update(new DataMetadata(query, maxRows, null, null));
    if (Completeness.Complete == state.getStatus())
      return 0;

    // A parameter or function value must be evaluated per row, so it sets keyRestricted, which
    // rules out mode 0 below.
    UpdateStatement2 u = query.asUpdate();
    if (u != null) {
      CloneableArrayList<NamedNode> assignments = u.getAssignments();
      if (assignments != null) {
        for (int a = 0; a < assignments.size(); a++) {

          // if one of the values is a parameter or a function we fetch all rows for the key
          AbstractTaggedValue value = assignments.get(a).getValue();
          if (value instanceof ParameterExpression || value instanceof FunctionExpression) {
            keyRestricted = true;
            break;
          }

        }
      }
    }

    // Splits the columns into keys and non-key columns flagged IsValidInWhere; columns that are
    // neither are ignored.
    CloneableArrayList<NamedNode> keyColumns = new CloneableArrayList<NamedNode>();
    CloneableArrayList<NamedNode> extraKeyColumns = new CloneableArrayList<NamedNode>();
    ColumnInfo2[] cols = getColumns(viewCriteria);
    for (ColumnInfo2 column : cols) {
      String colName = column.getColumnName();
      boolean isValidInWhere = StringUtils2.toBoolean(column.getProperty(validInWhereKey), false);
      if (column.isKey())
        keyColumns.add(new ParameterExpression(colName, colName));
      else if (isValidInWhere)
        extraKeyColumns.add(new ParameterExpression(colName, colName));
    }
    AbstractExpression whereClause = criteria.getWhere();
    if (!keyRestricted && isKeyCriteria(whereClause, keyColumns, extraKeyColumns)) {
      if (columnMetadata == null) {
        columnMetadata = connection.buildRowIndex(query.asUpdate());
      }

      // the where clause pins the keys, so the statement runs as it is
      checkUpdatable(query.asUpdate(), columnMetadata);
      return 0;

    } else {

      // General always means row by row. Otherwise BULK_UPDATE support (isBatchMode) chooses the
      // bulk table, and everything else falls back to row by row.
      if (StringUtils2.equalsIgnoreCase("General", connection.getPropertyValue(ConnectorProperty.BatchOperationMode))) {
        return 2;

      } else if (isBatchMode()) {
        return 1;

      } else {
        return 2;

      }

    }
  }

  @Override
  protected int getCachedNullType() {
    if (cachedNullType == 0) {
      cachedNullType = BatchUpdateHelper.getNullType(connection, 2);
    }
    return cachedNullType;
  }

  /**
   * Builds the UPDATE text with the given assignments and no WHERE clause; callers append a WHERE
   * for each row.
   */
  protected String buildColumnsFromMetadata(CloneableArrayList<NamedNode> columns) throws Exception {
    UpdateStatement2 uNew = query.asUpdate();
    // Build sql
    QueryBuilder builder = QueryBuilder.create();
    builder.setUpdate(uNew);
    builder.setAssignments(columns);
    // Clears the WHERE so the original criteria are not repeated in each row's statement.
    builder.setWhere((AbstractExpression) null);
    return builder.build();
  }

  /**
   * Builds SELECT <columns> FROM the update's table sources, or FROM queryKey when it has none,
   * and keeps the update's WHERE clause, so it returns the rows the UPDATE would touch. An empty
   * column list means the table has no key, and it fails here.
   */
  protected String buildKeySql(CloneableArrayList<NamedNode> columns)
  throws Exception {
    if (columns.size() == 0) {
      throw new Exception("This update, delete or upsert operation requires a primary key.");
    }

    AbstractExpression whereClause = query.asUpdate().getWhere();
    SelectQuery selectNew = new SelectQuery(null);
    selectNew.setColumns(columns);
    UpdateStatement2 u = query.asUpdate();
    if (u != null && u.getTables() != null && u.getTables().size() > 0)
      selectNew.setTableSources(u.getTables());
    else
      selectNew.setTable(queryKey);
    if (null != whereClause)
      selectNew.setWhere(whereClause);

    // Build sql
    QueryBuilder builder = QueryBuilder.create();
    builder.setQuery(selectNew);
    return builder.build();

  }

  /**
   * Reports whether the key select also carries computed assignment values.
   */
  boolean hasValidInWhereKey() {
    return keyRestricted;
  }

  /**
   * Walks only through logical expressions, so an IN nested under any other node type is not
   * found. A null node returns false.
   */
  private boolean containsInClause(AbstractTaggedValue node) {
    if (node instanceof LogicalExpression) {
      LogicalExpression lo = (LogicalExpression) node;
      if (containsInClause(lo.getLeft())) {
        return true;
      }
      if (containsInClause(lo.getRight())) {
        return true;
      }
    } else if (node instanceof ComparisonCondition) {
      ComparisonCondition co = (ComparisonCondition) node;
      if (co.getOperator() == CompareOperator.IN)
        return true;
    }
    return false;
  }

  /**
   * Builds the key select for modes 1 and 2 when no assignment is computed. A WHERE of exactly the
   * form col IN (...), on a table whose single key has that name, becomes a select over the IN
   * list itself, so the key values come straight from the list or subquery. Anything else,
   * including multi-key tables and compound WHERE clauses, uses the plain key select.
   */
  private Plan refreshCache() throws Exception {

    // Gather primary keys to be used on select
    CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
    for (ColumnInfo2 column : getColumns(getMetadataProvider())) {
      String colName = column.getColumnName();
      if (column.isKey()) {
        columns.add(new ParameterExpression(colName, colName));
      }
    }

    AbstractExpression clause = (query.asUpdate()).getWhere();
    if (null != clause && (clause instanceof ComparisonCondition) &&
    (((ComparisonCondition) clause).getLeft() instanceof ParameterExpression) &&
    (((ComparisonCondition) clause).getOperator() == CompareOperator.IN)) {

      ComparisonCondition cond = (ComparisonCondition) clause;
      ParameterExpression p = ((ParameterExpression) cond.getLeft());
      // This name match is case-sensitive, unlike the other column lookups in this class.
      if (columns.size() == 1 && p.getName().equals(columns.get(0).getName())) {
        String columnName = columns.get(0).getName();
        AbstractTaggedValue val = cond.getRight();
        // A right side that is neither a literal list nor a subquery falls through to the plain
        // select.
        if (val instanceof TypeArray)
          return planFromValues((TypeArray) val, columnName);
        else if (val instanceof ValueWrapper)
          return planFromSubquery((ValueWrapper) val, columnName);
      }
    }

    // Finally build the plain old select
    String selSql = buildKeySql(columns);
    return new Plan(ParsedStatement.parse(selSql), parameters);
  }

  /**
   * Turns the IN list into a derived VALUES table with one column named after the key, aliased
   * like the update table, and selects that column. For id IN (1, 2, 3) the select yields rows 1,
   * 2 and 3. The statement's parameters are passed on unchanged, since list elements may refer to
   * them.
   */
  private Plan planFromValues(TypeArray node, String columnName)
  throws Exception {
    SelectQuery selectNew = new SelectQuery(null);

    // Columns
    CloneableArrayList selcolumns = new CloneableArrayList();
    AbstractTaggedValue[] l = node.getElements();
    for (AbstractTaggedValue v : l) {
      selcolumns.add(v);
    }

    // Derived Columns
    CloneableArrayList<AbstractTaggedValue> derivedColumns = new CloneableArrayList<AbstractTaggedValue>();
    derivedColumns.add(new ParameterExpression(columnName));

    // The Table
    EntrySet valuesNode = new EntrySet("VALUES_DERIVED_TABLE", queryKey.getAlias(), selcolumns, derivedColumns);
    TableReference valuesTable = new TableReference(queryKey.getCatalog(), queryKey.getSchema(), "VALUES_DERIVED_TABLE", queryKey.getAlias(), null, null, null,
    valuesNode);

    // Final colums
    CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
    columns.add(new ParameterExpression(valuesTable, columnName));

    selectNew.setTable(valuesTable);
    selectNew.setColumns(columns);

    // Build sql
    QueryBuilder builder = QueryBuilder.create();
    builder.setQuery(selectNew);
    String selSql = builder.build();
    return new Plan(ParsedStatement.parse(selSql), parameters);
  }

  /**
   * Wraps the IN subquery as a nested table named after the update table and selects the key
   * column from it, qualified by the table of the subquery's first column. Only the subquery's
   * named parameters are copied, taken from the statement's parameters, and unnamed ones are
   * dropped. A name with no value fails unless AllowUserVariables is true, in which case it is
   * skipped.
   */
  private Plan planFromSubquery(ValueWrapper node, String columnName) throws Exception {
    Query sub = node.getValue();
    CloneableArrayList<NamedNode> columns = node.getValue().getColumns();

    if (columns == null || columns.size() == 0)
      throw Messages3.error("Core", "There should be at least one column for the IN criteria.", new Object[0]);

    SelectQuery selectNew = new SelectQuery(null);

    // Final selected column
    CloneableArrayList<NamedNode> selectedColumns = new CloneableArrayList<NamedNode>();
    selectedColumns.add(new ParameterExpression(columns.get(0).getTable(), columnName));

    selectNew.setColumns(selectedColumns);
    selectNew.setTable(new TableReference(sub, "NESTED_QUERY", queryKey.getName()));

    // Copy over parameters
    ParamList pNew = new ParamList();
    CloneableArrayList<ValueExpression> queryParams = sub.getParameters();
    if (queryParams != null) {
      for (ValueExpression p : queryParams) {
        if (p.hasName()) {
          // Values are found by parameter name among the statement's own parameters.
          ColumnValue param = Converters.findParameter(parameters, p.getName());
          if (param != null) {
            pNew.add(param);
          } else if (!connectionProperties.getBoolean("AllowUserVariables", false)) {
            throw new DatabaseException("CDataStatement",
            Messages3.format("Unable to bind the parameter: {0}.", new Object[] {p.getName()}));
          }
        }
      }
    }

    // Build sql
    String selSql = QueryBuilder.create().toSql(selectNew);
    return new Plan(ParsedStatement.parse(selSql), pNew);
  }

  /**
   * Pairs a parsed key select with the parameter list it must run with.
   */
  class Plan {
    private ParsedStatement sql;
    private ParamList params;

    public Plan(ParsedStatement sql, ParamList params) {
      this.sql = sql;
      this.params = params;
    }

    public ParsedStatement getSql() {
      return sql;
    }

    public ParamList getParams() {
      return params;
    }

  }

  /**
   * Runs the key select from refreshCache; its rows hold only key columns.
   */
  private ResultSet2 executeBulk() throws Exception {
    Plan plan = refreshCache();
    return executeStatement(plan.getSql(), plan.getParams());
  }

  /**
   * Selects, for each row, every computed assignment value (parameter or function) followed by
   * every key column, qualified by the table that declares it, under the update's WHERE clause.
   * updateRowsKeyed and updateBatchRows read values in that order: computed slots first, then key
   * conditions.
   */
  private ResultSet2 buildKeyRestrictedQuery() throws Exception {
    Plan plan;
    // Gather primary keys to be used on select
    CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();

    CloneableArrayList<NamedNode> sets = query.asUpdate().getAssignments();
    for (int a = 0; a < sets.size(); a++) {
      AbstractTaggedValue value = sets.get(a).getValue();
      if (value instanceof ParameterExpression)
        columns.add((ParameterExpression) value);
      else if (value instanceof FunctionExpression)
        columns.add((FunctionExpression) value);
    }

    ColumnInfo2[] cols = getColumns(getMetadataProvider());
    for (ColumnInfo2 column : cols) {
      String colName = column.getColumnName();
      if (column.isKey()) {
        TableReference keyBelongsToTable = findTable(column);
        // A key whose table is not among the update's table sources fails the statement.
        if (keyBelongsToTable == null) {
          throw Messages3.error("Update", "The table [{0}] does not exist.", new Object[] {column.getTableName()});
        }
        columns.add(new ParameterExpression(keyBelongsToTable, colName, colName));
      }
    }

    // Finally build the plain old select
    String selSql = buildKeySql(columns);
    plan = new Plan(ParsedStatement.parse(selSql), parameters);
    return executeStatement(plan.getSql(), plan.getParams());
  }

  /**
   * Searches each table source of the update in order and returns the first match. With no table
   * sources it searches from queryKey.
   */
  private TableReference findTable(ColumnInfo2 column) {
    CloneableArrayList t = query.asUpdate().getTables();
    if (t != null && t.size() > 0) {
      for (int a = 0; a < t.size(); a++) {
        TableReference parsedTable = findTableIn((TableReference) t.get(a), column);
        if (parsedTable != null)
          return parsedTable;
      }
      return null;
    } else {
      return findTableIn(queryKey, column);
    }
  }

  /**
   * Depth-first search by table name, ignoring case: first the node itself, then the table joined
   * on its right, then its parent chain on the left.
   */
  private TableReference findTableIn(TableReference node, ColumnInfo2 column) {
    if (node == null)
      return null;
    // does it match
    if (StringUtils2.equalsIgnoreCase(node.getName(), column.getTableName()))
      return node;
    // check right side of join
    JoinSpec join = node.getJoin();
    if (join != null && join.getTable() != null) {
      TableReference kid = findTableIn(join.getTable(), column);
      if (kid != null)
        return kid;
    }
    // check left side of join
    if (node.getParent() != null) {
      TableReference current = node.getParent();
      TableReference kid = findTableIn(current, column);
      if (kid != null)
        return kid;
    }
    return null;
  }

  /**
   * Requires the WHERE clause of a plain UPDATE or DELETE to name every key column of its table. A
   * missing WHERE, a table with no key, or an absent key throws error 405. Sourced updates,
   * deletes with a select, other node kinds and null arguments pass unchecked, and the table is
   * looked up by its lower-cased identifier.
   */
  private static void checkUpdatable(StatementNode node, Hashtable<String, ColumnInfoList> columnTable3)
  throws Exception {
    if (node == null || columnTable3 == null) {
      return;
    }

    boolean update = (node instanceof UpdateStatement2 && ((UpdateStatement2) node).getSource() != null);
    boolean delete = (node instanceof DeleteStatement && ((DeleteStatement) node).getSelect() != null);
    if (update || delete) {
      return;
    }

    if (node instanceof UpdateStatement2 || node instanceof DeleteStatement) {
      ColumnInfoList colsInTable = columnTable3.get(node.getIdentifier().toLowerCase());
      if (node.getWhere() != null) {
        boolean atLeastOneKey = false;
        boolean allKeyFieldsInWhere = true;
        // Stops at the first key column missing from the WHERE clause.
        for (int i = 0; i < colsInTable.size(); i++) {
          if (colsInTable.getColumn(i).isKey()) {
            atLeastOneKey = true;
            String realname = colsInTable.getColumnName(i);
            if (!containsWhereColumn(node.getWhere(), realname)) {
              allKeyFieldsInWhere = false;
              break;
            }
          }
        }
        if ((!atLeastOneKey) || (!allKeyFieldsInWhere)) {
          throw ErrorCodes.createException(405);
        }
      } else {
        throw ErrorCodes.createException(405);
      }
    }
  }

  /**
   * Whether the condition names the column, ignoring case.
   */
  private static boolean containsWhereColumn(AbstractExpression where, String name) {
    List<NamedNode> columns = ExpressionWalker.collectColumns(where);
    if (columns != null) {
      for (NamedNode column : columns) {
        if (column.getName() != null && column.getName().equalsIgnoreCase(name)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Ties the assigned column to the table column of its name, so its value is written in that
   * column's type. A name the table lacks fails as an unknown column.
   */
  private static void bindColumnInAssignment(CDataConnection connection, NamedNode assignment,
  ColumnInfoList colsInTable) throws Exception {
    ColumnInfo2 column = colsInTable.getColumn(assignment.getName());
    assignment.setMetadata(new ValueHolder2(column));
  }

  /**
   * Refuses a WHERE clause that names columns other than the keys, as set by
   * AllowNonKeyColumnInWhereClause.
   */
  private void rejectNonKeyCriteria(ParsedStatement query) throws Exception {
    throw Messages3.error("UpdateStatement",
    "The WHERE clause of the query [{0}] uses columns that are not keys, and AllowNonKeyColumnInWhereClause is false.",
    new Object[] {query.getSql()});
  }

  /**
   * Attaches table column metadata to every assignment of a plain UPDATE. A sourced UPDATE, a null
   * argument, or a table missing from the lower-cased index leaves the assignments unbound.
   */
  private static void bindColumns(CDataConnection connection, UpdateStatement2 update,
  Hashtable<String, ColumnInfoList> columnTable4) throws Exception {

    if (update == null || columnTable4 == null) {
      return;
    }

    boolean update2 = (update.getSource() != null);
    if (update2) {
      return;
    }

    ColumnInfoList colsInTable = columnTable4.get(update.getIdentifier().toLowerCase());
    if (colsInTable != null) {
      CloneableArrayList<NamedNode> assignments = update.getAssignments();
      for (NamedNode assignment : assignments) {
        bindColumnInAssignment(connection, assignment, colsInTable);
      }
    }
  }

  /**
   * True when every logical node in the tree uses the given operator. Any non-logical node, null
   * included, counts as a leaf and passes. For a = 1 AND (b = 2 OR c = 3) checked against And, it
   * returns false at the OR.
   */
  private static boolean hasOnlyOperator(AbstractTaggedValue node, LogicalOperator operator) {
    if (node instanceof LogicalExpression) {
      LogicalExpression conj = (LogicalExpression) node;
      LogicalOperator op = conj.getOperator();
      if (op != operator)
        return false;
      if ((hasOnlyOperator(conj.getLeft(), operator)) &&
      (hasOnlyOperator(conj.getRight(), operator)))
        return true;
      return false;
    }
    return true;
  }

  /**
   * True when every comparison reached through logical nodes uses the given operator. Leaves of
   * other kinds pass. Checked against EQUAL, a single a < b under the AND chain makes it false.
   */
  private static boolean hasOnlyComparison(AbstractTaggedValue node, CompareOperator operator) {
    if (node instanceof LogicalExpression) {
      LogicalExpression conj = (LogicalExpression) node;
      if ((!hasOnlyComparison(conj.getLeft(), operator)) ||
      (!hasOnlyComparison(conj.getRight(), operator)))
        return false;
    } else if (node instanceof ComparisonCondition) {
      ComparisonCondition op = (ComparisonCondition) node;
      if (op.getOperator() != operator) {
        return false;
      }
    }
    return true;
  }

  /**
   * Decides whether the WHERE clause pins rows by key alone. It must use only AND and equality,
   * name every key, and name nothing but keys and IsValidInWhere columns. The last test counts
   * distinct lower-cased names: with key Id and extra Email, Id = 1 AND Email = 'x' gives 1 + 1 =
   * 2 names and passes, while Id = 1 AND Name = 'y' gives 1 + 0 against 2 and fails.
   */
  private boolean isKeyCriteria(AbstractExpression where,
  CloneableArrayList<NamedNode> pkeys,
  CloneableArrayList<NamedNode> xtraPkeys) {
    if (!hasOnlyOperator(where, LogicalOperator.And))
      return false;
    if (!hasOnlyComparison(where, CompareOperator.EQUAL))
      return false;
    // will catch case when the "where" clause contains no criteria at all
    if (pkeys.size() == 0)
      return true;
    List list = ExpressionWalker.collectColumns(where);
    // Keys exist but the clause names no column, so it cannot pin them.
    if (list == null || list.size() == 0)
      return false;
    // Repeated mentions of a column collapse into one entry, so Id = 1 AND Id = 1 counts once.
    Hashtable htKeyNames = new Hashtable();
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      NamedNode cField = (NamedNode) iter.next();
      htKeyNames.put(cField.getName().toLowerCase(), cField);
    }
    for (Iterator iter = pkeys.iterator(); iter.hasNext();) {
      NamedNode key = (NamedNode) iter.next();
      if (!htKeyNames.containsKey(key.getName().toLowerCase()))
        return false;
    }
    int counter = 0;
    for (Iterator iter = xtraPkeys.iterator(); iter.hasNext();) {
      NamedNode key = (NamedNode) iter.next();
      if (htKeyNames.containsKey(key.getName().toLowerCase()))
        counter++;
    }
    return pkeys.size() + counter == htKeyNames.size();
  }

  /**
   * Picks the staging table columns from the table's columns. First comes each non-key column that
   * some assignment targets (names compared ignoring case), in table order, then every key column.
   * For columns Id (key), Name and Age, with an assignment to Age only, the result is Age, Id.
   */
  private ColumnInfo2[] filterColumns(CloneableArrayList<NamedNode> updateAssignments, ColumnInfo2[] left)
  throws Exception {
    ArrayList al = new ArrayList();
    ArrayList alKey = new ArrayList();
    for (ColumnInfo2 c2 : left) {
      if (c2.isKey()) {
        alKey.add(c2);
        continue;
      }
      boolean add = false;
      if (updateAssignments != null) {
        for (NamedNode assignment : updateAssignments) {
          if (assignment.getName().equalsIgnoreCase(c2.getColumnName())) {
            add = true;
            break;
          }
        }
      }
      if (add) {
        al.add(c2);
      }
    }
    // Key columns have to be last
    al.addAll(alKey);
    return (ColumnInfo2[]) al.toArray(new ColumnInfo2[al.size()]);
  }

  /**
   * Builds the fixed leading values of each staged record and its map from names to positions.
   * There is one value per assignment, in order, followed by positions for the keys, whose values
   * each row appends. Assignment names are mapped lower-cased and keys by base column name as
   * given. Only literal assignments carry a value; any other is staged as the text NULL.
   */
  private void fillParams(CloneableArrayList<NamedNode> updateAssignments, ColumnInfo2[] left, HashMap mapping,
  Vector params)
  throws Exception {
    int ix = 0;
    if (updateAssignments != null) {
      ValueConverter2 vc = connection.getValueConverter();
      for (NamedNode assignment : updateAssignments) {
        Value val = assignment.getLiteral();
        if (val != null) {
          // An explicit NULL literal is converted with the provider's null type rather than as
          // text.
          if (ValueType.NULL == val.getKind()) {
            params.add(BatchUpdateHelper.toSqlValue((Object) null, getCachedNullType()));
          } else {
            params.add(vc.toSqlString(val.getValue()));
          }
        } else {
          params.add("NULL");
        }
        mapping.put(assignment.getName().toLowerCase(), Integer
        .valueOf(ix++));
      }
    }
    if (left != null) {
      for (ColumnInfo2 c2 : left) {
        mapping
        .put((!StringUtils2.isNullOrEmpty(c2.getBaseColumnName()) ? c2.getBaseColumnName() : c2.getColumnName()), Integer.valueOf(ix++));
      }
    }
  }

  /**
   * Like fillParams, but writes into a vector already sized to assignments plus keys. It leaves a
   * slot null for each parameter or function assignment and for each key, and updateRowsKeyed
   * fills those slots from the row. Keys are mapped by column name here, not by base column name.
   */
  private void fillRowParams(CloneableArrayList<NamedNode> updateAssignments, ColumnInfo2[] left,
  HashMap mapping, Vector params) throws Exception {
    int ix = 0;
    if (updateAssignments != null) {
      ValueConverter2 vc = connection.getValueConverter();
      for (int a0 = 0; a0 < updateAssignments.size(); a0++) {
        NamedNode assignment = updateAssignments.get(a0);
        mapping.put(assignment.getName().toLowerCase(), Integer
        .valueOf(ix++));
        if (!(assignment.getValue() instanceof ParameterExpression) &&
        !(assignment.getValue() instanceof FunctionExpression)) {
          Value val = assignment.getLiteral();
          if (val != null) {
            if (ValueType.NULL == val.getKind()) {
              params.set(a0, BatchUpdateHelper.toSqlValue((Object) null, getCachedNullType()));
            } else {
              params.set(a0, vc.toSqlString(val.getValue()));
            }
          } else {
            params.set(a0, "NULL");
          }
        }
      }
    }
    if (left != null) {
      for (ColumnInfo2 c2 : left) {
        mapping.put(c2.getColumnName(), Integer.valueOf(ix++));
      }
    }
  }

  /**
   * Drops assignments that target a key column, matched ignoring case against the key's base
   * column name. Returns null rather than an empty list when nothing remains or there were no
   * assignments.
   */
  private CloneableArrayList<NamedNode> excludeColumns(CloneableArrayList<NamedNode> updateAssignments,
  ColumnInfo2[] left) {
    if (updateAssignments == null) {
      return null;
    }
    // Keep the assignments that do not target a key column
    CloneableArrayList<NamedNode> allowedAssignments = new CloneableArrayList<NamedNode>();
    for (NamedNode assignment : updateAssignments) {
      String name = assignment.getName();
      boolean excluded = false;
      for (ColumnInfo2 c2 : left) {
        excluded = c2.isKey() && name.equalsIgnoreCase(c2.getBaseColumnName());
        if (excluded) {
          break;
        }
      }
      if (!excluded) {
        allowedAssignments.add(assignment);
      }
    }
    return (allowedAssignments.size() == 0) ? null : allowedAssignments;
  }

  /**
   * Mode 1 path for key-only rows. It creates a staging table named after queryKey, inserts one
   * record per selected row made of the fixed assignment values followed by that row's key values,
   * and applies them all with one UPDATE ... (SELECT ...). No rows gives a count of 0, and a
   * single row is updated directly by key through updateEachRow. The staging table is dropped and
   * the bulk manager closed on every exit.
   */
  private ResultSet2 isCacheable(ResultSet2 rs) throws Exception {
    BulkRowsManager bulk = connection.getBulkRowsManager();
    try {
      ColumnInfo2[] left = rs.getColumns();
      CloneableArrayList<NamedNode> updateAssignments;
      if (connection.getBooleanOption(ConnectorProperty.AllowUpdateKeys, false)) {
        updateAssignments = query.asUpdate().getAssignments();
      } else {
        updateAssignments = excludeColumns(query.asUpdate().getAssignments(), left);
      }

      // Staging columns may be in a different order from the record values; each record's name map
      // ties every value to its column.
      ColumnInfo2[] keys = filterColumns(updateAssignments, connection
      .getTableColumns(queryKey.getCatalog(), queryKey.getSchema(), queryKey.getName()));
      QueryBuilder.create();
      bulk.createTable(queryKey, keys);

      ValueConverter2 vc = connection.getValueConverter();
      HashMap mapping = new HashMap();
      Vector params = new Vector();
      fillParams(updateAssignments, left, mapping, params);
      List keyValues = new ArrayList();
      int count = 0;
      while (rs.next()) {
        // keyValues holds only the latest row, which the single-row case below reuses.
        keyValues.clear();
        Column3 rec = RowFactory.create();
        rec.setFlag(true);
        // Each record starts from a fresh copy of the fixed values, so appended key values are not
        // shared between rows.
        Vector copyParams = (Vector) params.clone();
        for (int a0 = 0; a0 < rs.getColumnCount(); a0++) {
          Object value = rs.getValue(a0);
          keyValues.add(value);
          copyParams.add(vc.toSqlString(value));
        }
        rec.setMap(mapping);
        rec.setVector(copyParams);
        bulk.insertData(queryKey, rec);
        count++;
      }
      if (count == 0) {
        return new UpdateResult(connection, null).setCount(0).build();
      } else if (count == 1) {
        bulk.dropTable(queryKey);
        return updateEachRow(rs, keyValues);
      }
      // Here left holds the result's key columns, appended after the assignment columns in the
      // UPDATE ... SELECT list.
      return executeAndCountRows(ParsedStatement.parse(buildInsertSelectSql(updateAssignments, left)), null);

    } finally {
      bulk.dropTable(queryKey);
      bulk.close();
    }
  }

  /**
   * Mode 1 path when assignments are computed. Each selected row supplies the computed values and
   * then the key values, which go in order into the null slots fillRowParams left. With literal A
   * = 1, computed B and C, and key Id, the template is ['1', null, null, null], and row (b, c, 7)
   * fills positions 1, 2 and 3. Zero rows returns 0, one row goes through updateBatchRows, and
   * more are applied with one UPDATE ... (SELECT ...).
   */
  private ResultSet2 updateRowsKeyed(ResultSet2 rs) throws Exception {
    BulkRowsManager bulk = connection.getBulkRowsManager();
    try {
      ColumnInfo2[] cols = connection.getTableColumns(queryKey.getCatalog(), queryKey.getSchema(), queryKey.getName());
      ColumnInfo2[] keys = selectKeyColumns(cols);
      CloneableArrayList<NamedNode> updateAssignments;
      if (connection.getBooleanOption(ConnectorProperty.AllowUpdateKeys, false)) {
        updateAssignments = query.asUpdate().getAssignments();
      } else {
        updateAssignments = excludeColumns(query.asUpdate().getAssignments(), keys);
      }
      ColumnInfo2[] left = filterColumns(updateAssignments, cols);
      bulk.createTable(queryKey, left);
      ValueConverter2 vc = connection.getValueConverter();
      HashMap mapping = new HashMap();
      Vector params = new Vector();
      // Gives every assignment and key a slot; each slot stays null until a literal or a row value
      // fills it.
      params.setSize(updateAssignments.size() + keys.length);
      fillRowParams(updateAssignments, keys, mapping, params);
      List keyValues = new ArrayList();
      int count = 0;
      while (rs.next()) {
        keyValues.clear();

        Column3 rec = RowFactory.create();
        rec.setFlag(true);
        Vector curRowParams = (Vector) params.clone();

        int out = 0;
        for (int a0 = 0; a0 < rs.getColumnCount(); a0++) {
          Object value = rs.getValue(a0);
          keyValues.add(value);
          String sValue = vc.toSqlString(value);

          // Goto next null
          Object old = curRowParams.get(out);
          while (old != null) {
            old = curRowParams.get(++out);
          }

          curRowParams.set(out++, BatchUpdateHelper.toSqlValue(sValue, getCachedNullType()));
        }
        rec.setMap(mapping);
        rec.setVector(curRowParams);
        bulk.insertData(queryKey, rec);
        count++;
      }
      if (count == 0) {
        return new UpdateResult(connection, null).setCount(0).build();
      } else if (count == 1) {
        bulk.dropTable(queryKey);
        return updateBatchRows(rs, keyValues);
      }
      // The key columns fill the staging column list here, as left does in isCacheable.
      return executeAndCountRows(ParsedStatement.parse(buildInsertSelectSql(updateAssignments, keys)), null);

    } finally {
      bulk.dropTable(queryKey);
      bulk.close();
    }
  }

  /**
   * Keeps the key columns in table order.
   */
  private ColumnInfo2[] selectKeyColumns(ColumnInfo2[] cols) {
    ArrayList<ColumnInfo2> keys = new ArrayList<ColumnInfo2>();
    for (int a = 0; a < cols.length; a++) {
      ColumnInfo2 column = cols[a];
      if (column.isKey()) {
        keys.add(column);
      }
    }
    return keys.toArray(new ColumnInfo2[0]);
  }

  private ResultSet2 updateEachRow(ResultSet2 rs, List keyValues) throws Exception {
    ColumnInfo2[] left = rs.getColumns();
    CloneableArrayList<NamedNode> updateAssignments;
    if (this.connection.getBooleanOption(ConnectorProperty.AllowUpdateKeys, false)) {
      updateAssignments = this.query.asUpdate().getAssignments();
    } else {
      updateAssignments = excludeColumns(query.asUpdate().getAssignments(), left);
    }
    String statement = buildColumnsFromMetadata(updateAssignments);

    int count = 0;
    final ParamList originalParams = this.parameters;
    List values = new ArrayList();
    // A single row already read by isCacheable is passed in and handled first.
    if (keyValues != null && keyValues.size() > 0)
      values.add(keyValues.toArray());
    while (rs.next()) {
      Object[] row = new Object[left.length];
      for (int a = 0; a < left.length; a++) {
        Object key = rs.getValue(a);
        row[a] = key;
      }
      values.add(row);
    }

    for (int a0 = 0; a0 < values.size(); a0++) {
      StringBuilder whereClause = new StringBuilder(statement).append(" WHERE ");
      ParamList params1 = new ParamList();
      // Numbering restarts for each row, since every row's statement gets a fresh parameter list.
      int pix = originalParams.size() + 1;
      for (Iterator miter = originalParams.iterator(); miter
      .hasNext();) {
        params1.add((ColumnValue) miter.next());
      }

      Object[] kv = (Object[]) values.get(a0);
      for (int a1 = 0; a1 < rs.getColumnCount(); a1++) {
        Object value = kv[a1];
        if (a1 > 0) {
          whereClause.append(" AND ");
        }
        // Columns are qualified by table alias when it is set, otherwise by table name, otherwise
        // not at all.
        if (!StringUtils2.isNullOrEmpty(left[a1].getTableAlias())) {
          whereClause.append("[").append(QuerySqlWriter.escape(left[a1].getTableAlias(), "[", "]"))
          .append("].");
        } else if (!StringUtils2.isNullOrEmpty(left[a1].getTableName())) {
          whereClause.append("[").append(QuerySqlWriter.escape(left[a1].getTableName(), "[", "]"))
          .append("].");
        }
        whereClause.append("[").append(QuerySqlWriter.escape(left[a1].getBaseColumnName(), "[", "]")).append("]");
        if (value == null) {
          whereClause.append(" IS NULL");
        } else {
          String sindex = Integer.valueOf(pix++).toString();
          params1
          .add(new ColumnValue(sindex, left[a1].getDataType(), value));
          whereClause.append("=").append("@" + sindex);
        }
      }

      String rowStatement = whereClause.toString();

      ResultSet2 result1 = null;
      try {
        result1 = executeStatement(ParsedStatement.parse(rowStatement), params1);
        count += result1.getUpdateCount();
      } finally {
        if (result1 != null) {
          result1.close();
        }
      }
    }
    return new UpdateResult(connection, null).setCount(count).build();
  }

  private ResultSet2 updateBatchRows(ResultSet2 rs, List keyValues) throws Exception {
    ColumnInfo2[] cols = connection.getTableColumns(queryKey.getCatalog(), queryKey.getSchema(), queryKey.getName());
    ColumnInfo2[] keys = selectKeyColumns(cols);
    CloneableArrayList<NamedNode> updateAssignments;
    if (connection.getBooleanOption(ConnectorProperty.AllowUpdateKeys, false)) {
      updateAssignments = query.asUpdate().getAssignments();
    } else {
      updateAssignments = excludeColumns(query.asUpdate().getAssignments(), keys);
    }
    ColumnInfoList allCols = new ColumnInfoList(cols);
    ColumnInfoList left2 = new ColumnInfoList();
    final ParamList originalParams = this.parameters;
    int paramIndex = originalParams.size() + 1;
    CloneableArrayList<NamedNode> assignments = new CloneableArrayList<NamedNode>();
    for (int a0 = 0; a0 < updateAssignments.size(); a0++) {
      NamedNode a = updateAssignments.get(a0);
      if (a.getValue() instanceof ParameterExpression || (a.getValue() instanceof FunctionExpression)) {
        ValueExpression p = new ValueExpression("@" + paramIndex, null);
        paramIndex++;
        assignments.add(new ParameterExpression(a.getNamespace(), a.getName(), a.getAlias(), p, a.hasAlias()));
        // The assigned column must exist in the table, since its data type types the row value
        // bound to the placeholder.
        int ix = allCols.indexOf(a.getName());
        if (ix == -1) {
          throw Messages3.error("The column [{0}] does not exist.", a.getName(), new Object[] {});
        }
        left2.add(allCols.getColumn(ix));
      } else {
        assignments.add(a);
      }
    }
    // computed values become placeholders of the UPDATE statement
    QueryBuilder builder = QueryBuilder.create();
    UpdateStatement2 uNew = new UpdateStatement2(null);
    uNew.setParent(queryKey);
    uNew.setAssignments(assignments);
    String statement = builder.toSql(uNew);

    // left2 now mirrors the row layout: computed assignment columns first, then keys.
    for (int a0 = 0; a0 < keys.length; a0++) {
      left2.add(keys[a0]);
    }

    int count = 0;
    List values = new ArrayList();
    if (keyValues != null && keyValues.size() > 0)
      values.add(keyValues.toArray());
    while (rs.next()) {
      Object[] row = new Object[rs.getColumns().length];
      for (int a0 = 0; a0 < rs.getColumns().length; a0++) {
        Object key = rs.getValue(a0);
        row[a0] = key;
      }
      values.add(row);
    }

    for (int a0 = 0; a0 < values.size(); a0++) {
      StringBuilder whereClause = new StringBuilder(statement).append(" WHERE ");
      ParamList params1 = new ParamList();
      // Numbering from the same start reproduces the placeholder names (@2 and @3 in the example
      // above) before the key parameters continue the sequence.
      int pix = originalParams.size() + 1;

      int a2 = 0;
      // Number of leading row values that feed placeholders rather than WHERE conditions.
      int endFixed = paramIndex - originalParams.size() - 1;
      for (Iterator miter = originalParams.iterator(); miter
      .hasNext();) {
        params1.add((ColumnValue) miter.next());
      }

      Object[] kv = (Object[]) values.get(a0);
      for (a2 = 0; a2 < endFixed; a2++) {
        Object value = kv[a2];
        String sindex = Integer.valueOf(pix++).toString();
        params1.add(new ColumnValue(sindex, left2.getColumn(a2)
        .getDataType(), value));
      }

      for (; a2 < rs.getColumnCount(); a2++) {
        Object value = kv[a2];
        // The first key condition follows WHERE directly; later ones are joined with AND.
        if (a2 > endFixed) {
          whereClause.append(" AND ");
        }
        if (!StringUtils2.isNullOrEmpty(left2.getColumn(a2).getTableName())) {
          whereClause.append("[").append(
          QuerySqlWriter.escape(left2.getColumn(a2).getTableName(), "[", "]")).append("].");
        }
        whereClause.append("[").append(
        QuerySqlWriter.escape(left2.getColumn(a2).getColumnName(), "[", "]")).append("]");
        if (value == null) {
          whereClause.append(" IS NULL");
        } else {
          String sindex = Integer.valueOf(pix++).toString();
          params1.add(new ColumnValue(sindex, left2.getColumn(a2).getDataType(), value));
          whereClause.append("=").append("@" + sindex);
        }
      }

      String rowStatement = whereClause.toString();

      ResultSet2 result1 = null;
      try {
        result1 = executeStatement(ParsedStatement.parse(rowStatement), params1);
        count += result1.getUpdateCount();
      } finally {
        if (result1 != null) {
          result1.close();
        }
      }
    }
    return new UpdateResult(connection, null).setCount(count).build();
  }

}
