/*
 * Queues batched INSERT, UPDATE, DELETE and UPSERT statements as rows in per-table in-memory
 * result sets and later runs each queue as one set-based SQL statement. Each statement is parsed
 * into a StatementPlan, held as currentPlan after execute or cached by SQL text, and each plan
 * points to a BatchGroup shared by every plan with the same target table and statement type.
 * visitWith adds one row of bound values to the group's temp result set and one
 * BatchOperationResult to both the group and the pending list. getIndexes2 runs the groups type by
 * type, maps the rows of the last-result info table back onto the queued results and returns their
 * statuses in call order; finish or finish2 then resets the state for reuse.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class MemoryTableBatch implements ProgressListener7, ResultCursor4, RowHandler3 {
  /**
   * Collects the queued operations of one type against one target table; sourceTable names the
   * in-memory table the rows go into, and groupResults keeps their results in queue order so
   * result-info rows can be matched to them by position.
   */
  class BatchGroup {
    public static final int
        INSERT_TYPE = 1, UPDATE_TYPE = 2, DELETE_TYPE = 3, UPSERT_TYPE = 4;
    public final TableReference targetTable;
    public final TableReference sourceTable;
    public final int type;
    private List<BatchOperationResult> groupResults = new ArrayList<>();
    private ColumnRegistry resultSet;

    public BatchGroup(TableReference targetTable, TableReference sourceTable, int type) {
      this.targetTable = targetTable;
      this.sourceTable = sourceTable;
      this.type = type;
    }

    /**
     * Looks up the temp result set through the executor once and caches it until release; buildSql
     * reads the cached field, so at least one row must have been loaded before it runs.
     */
    public ColumnRegistry loadResultSet(ResultSetManager executorRef) throws Exception {
      if (resultSet == null) {
        resultSet = executorRef.getResult(sourceTable, true);
      }
      return resultSet;
    }

    /**
     * Clears the scopes of the cached result set and drops the reference, so the next
     * loadResultSet fetches it again from the executor.
     */
    public void release() {
      if (resultSet != null) {
        resultSet.clearScopes();
      }
      resultSet = null;
    }

    public void addResult(BatchOperationResult result) {
      groupResults.add(result);
    }

    /**
     * Builds one statement that copies all rows of the temp table into the target, using the temp
     * result set's columns in order for both lists. For example, target [dbo].[Orders] with temp
     * table Orders@INSERT and columns Id and Name gives INSERT INTO [dbo].[Orders] ([Id], [Name])
     * SELECT [Id], [Name] FROM [dbo].[Orders@INSERT#Temp].
     */
    public String buildSql() throws Exception {
      StringBuilder colBuilder = new StringBuilder();
      final ColumnInfo2[] cols = resultSet.getColumns();
      for (int i = 0; i < cols.length; i++) {
        if (colBuilder.length() > 0)
          colBuilder.append(", ");
        colBuilder.append("[").append(QuerySqlWriter.escape(cols[i].getName())).append("]");
      }
      String targetName = quote(targetTable, '[', ']');
      // The table named in the SQL is the source table with #Temp appended to its name, keeping
      // the source catalog and schema.
      String sourceTableName = quote(
          new TableReference(sourceTable.getCatalog(), sourceTable.getSchema(),
              sourceTable.getTable() + "#Temp"),
          '[', ']');
      if (type == INSERT_TYPE) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("INSERT INTO ").append(targetName).append(" (")
            .append(colBuilder.toString()).append(") ");
        sqlBuilder.append("SELECT ").append(colBuilder.toString()).append(" FROM ").append(sourceTableName);
        return sqlBuilder.toString();
      } else if (type == UPDATE_TYPE) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("UPDATE ").append(targetName).append(" (")
            .append(colBuilder.toString()).append(") ");
        sqlBuilder.append("SELECT ").append(colBuilder.toString()).append(" FROM ").append(sourceTableName);
        return sqlBuilder.toString();
      } else if (type == DELETE_TYPE) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("DELETE FROM ").append(targetName).append(" ");
        sqlBuilder.append("WHERE EXISTS SELECT ").append(colBuilder.toString()).append(" FROM ")
            .append(sourceTableName);
        return sqlBuilder.toString();
      } else if (type == UPSERT_TYPE) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("UPSERT INTO ").append(targetName).append(" (")
            .append(colBuilder.toString()).append(") ");
        sqlBuilder.append("SELECT ").append(colBuilder.toString()).append(" FROM ").append(sourceTableName);
        return sqlBuilder.toString();
      }
      // Any type outside the four constants ends here.
      throw new Exception(Messages3.format("Invalid query [{0}].",
          new Object[] { targetName }));
    }

    public List<BatchOperationResult> getResults() {
      return groupResults;
    }

    /**
     * Joins the non-blank catalog, schema and table as escaped, bracketed parts separated by dots;
     * a blank catalog with schema dbo and table T gives [dbo].[T], and all-blank parts give an
     * empty string.
     */
    private String quote(TableReference table, char leftBracket, char rightBracket) {
      StringBuilder builder = new StringBuilder();
      String catalog = table.getCatalog();
      if (!StringUtils2.isBlank(catalog))
        builder.append(leftBracket).append(QuerySqlWriter.escape(catalog)).append(rightBracket);
      String schema = table.getSchema();
      if (!StringUtils2.isBlank(schema)) {
        if (builder.length() != 0)
          builder.append('.');
        builder.append(leftBracket).append(QuerySqlWriter.escape(schema)).append(rightBracket);
      }
      String name = table.getTable();
      if (!StringUtils2.isBlank(name)) {
        if (builder.length() != 0)
          builder.append('.');
        builder.append(leftBracket).append(QuerySqlWriter.escape(name)).append(rightBracket);
      }
      return builder.toString();
    }
  }

  /**
   * Parsed form of one batched statement: parameters and values are parallel lists, with the
   * attribute columns first and then the columns compared in the condition, names holds only the
   * condition columns, and group is the BatchGroup its rows are queued into.
   */
  class StatementPlan {
    private BatchGroup group;
    private CloneableArrayList<NamedNode> parameters;
    private ArrayList<Object> values;
    private ArrayList<String> names;
    private TableReference targetName;
    private TableReference tempName;
    private int statementType;
    private String cacheKey;

    public BatchGroup getGroup() {
      return group;
    }

    public CloneableArrayList<NamedNode> getParameters() {
      return parameters;
    }

    public ArrayList<Object> getValues() {
      return values;
    }

    public ArrayList<String> getNames() {
      return names;
    }

    /**
     * Picks the statement type and a marker appended to the target table name, so each type
     * against the same table gets its own temp table and group; blank catalog, schema or table
     * parts become null in the temp name. A plan whose key matches an entry in groupMap shares
     * that group, otherwise a new group is registered. Any other statement node throws.
     */
    public void parse(StatementNode node, Hashtable<String, BatchGroup> groupMap) throws Exception {
      String tempMarker;
      if (node instanceof InsertStatement2) {
        statementType = BatchGroup.INSERT_TYPE;
        tempMarker = "@INSERT";
      } else if (node instanceof UpdateStatement2) {
        statementType = BatchGroup.UPDATE_TYPE;
        tempMarker = "@UPDATE";
      } else if (node instanceof DeleteStatement) {
        statementType = BatchGroup.DELETE_TYPE;
        tempMarker = "@DELETE";
      } else if (node instanceof UpsertCommand) {
        statementType = BatchGroup.UPSERT_TYPE;
        tempMarker = "@UPSERT";
      } else {
        throw new Exception(Messages3.format("Unsupported statement type."));
      }
      String catalog = null;
      String schema = null;
      String table = null;
      TableReference target = node.getParent();
      if (!StringUtils2.isBlank(target.getCatalog()))
        catalog = target.getCatalog();
      if (!StringUtils2.isBlank(target.getSchema()))
        schema = target.getSchema();
      if (!StringUtils2.isBlank(target.getTable()))
        table = target.getTable() + tempMarker;
      targetName = target;
      tempName = new TableReference(catalog, schema, table);
      collectColumns(node);
      String key = cacheKey();
      if (groupMap.containsKey(key)) {
        group = groupMap.get(key);
      } else {
        group = new BatchGroup(targetName, tempName, statementType);
        groupMap.put(key, group);
      }
    }

    /**
     * Computes the key once and reuses it; the key is the bracket-quoted temp name upper-cased, so
     * table names that differ only in case share a group.
     */
    private String cacheKey() {
      if (cacheKey == null)
        cacheKey = keyOf(tempName);
      return cacheKey;
    }

    /**
     * Rebuilds all three lists from scratch, so each call replaces any columns collected earlier.
     */
    private void collectColumns(StatementNode node) throws Exception {
      parameters = new CloneableArrayList<>();
      values = new ArrayList<>();
      names = new ArrayList<>();
      collectValues(node.getAttributes(), parameters, values);
      collectConditions(node.getValueNode(), parameters, values, names);
    }

    /**
     * Adds one parameter per attribute column. Wildcard columns keep their parent object as the
     * value instead of a string; other columns are evaluated now, storing null for a NULL value
     * and the string form otherwise.
     */
    private void collectValues(CloneableArrayList<NamedNode> sourceCols, CloneableArrayList<NamedNode> cols,
        ArrayList<Object> vals) throws Exception {
      int len = sourceCols.size();
      for (int i = 0; i < len; i++) {
        NamedNode col = sourceCols.get(i);
        cols.add(new ParameterExpression(col.getName()));
        if (col.isWildcard()) {
          vals.add(col.getParent());
          continue;
        }
        Value val = col.evaluate();
        if (val.getKind() == ValueType.NULL) {
          vals.add(null);
        } else {
          vals.add(val.getString(""));
        }
      }
    }

    /**
     * Walks the comparison conditions, recursing through both sides of every logical expression
     * whatever its operator, and records a parameter for each comparison that has a column on one
     * side. The other side supplies either a placeholder, stored as its ValueExpression so
     * bindParameters can resolve it for each row, or a literal or function value stored as a
     * string. The right side is checked after the left and overrides what the left set, and a
     * comparison with no column name adds nothing.
     */
    private void collectConditions(AbstractExpression condition, CloneableArrayList<NamedNode> nodes,
        ArrayList<Object> vals, ArrayList<String> names) throws Exception {
      if (condition instanceof ComparisonCondition) {
        ComparisonCondition cond = (ComparisonCondition) condition;
        String name = null;
        ValueExpression placeholder = null;
        Value val = null;
        if (cond.isLeftPlaceholder()) {
          placeholder = (ValueExpression) cond.getLeft();
        } else if (cond.getLeft() instanceof ParameterExpression) {
          name = ((ParameterExpression) cond.getLeft()).getName();
        } else if (cond.getLeft() instanceof ValueExpression) {
          val = ((ValueExpression) cond.getLeft()).getTagValue();
        } else if (cond.getLeft() instanceof FunctionExpression) {
          val = ((FunctionExpression) cond.getLeft()).getTagValue();
        }
        if (cond.isRightPlaceholder()) {
          placeholder = (ValueExpression) cond.getRight();
        } else if (cond.getRight() instanceof ParameterExpression) {
          name = ((ParameterExpression) cond.getRight()).getName();
        } else if (cond.getRight() instanceof ValueExpression) {
          val = ((ValueExpression) cond.getRight()).getTagValue();
        } else if (cond.getRight() instanceof FunctionExpression) {
          val = ((FunctionExpression) cond.getRight()).getTagValue();
        }
        if (!StringUtils2.isBlank(name)) {
          nodes.add(new ParameterExpression(name));
          names.add(name);
          if (placeholder != null) {
            vals.add(placeholder);
          } else {
            if (val.getKind() == ValueType.NULL) {
              vals.add(null);
            } else
              vals.add(val.getString((String) null));
          }
        }
      } else if (condition instanceof LogicalExpression) {
        LogicalExpression expr = (LogicalExpression) condition;
        if (expr.getLeft() instanceof AbstractExpression)
          collectConditions((AbstractExpression) expr.getLeft(), nodes, vals, names);
        if (expr.getRight() instanceof AbstractExpression)
          collectConditions((AbstractExpression) expr.getRight(), nodes, vals, names);
      }
    }

    private String keyOf(TableReference table) {
      return table.quoteWith('[', ']').toUpperCase();
    }
  }

  private CDataConnection connection;
  /**
   * Groups keyed by the StatementPlan cache key and shared by every plan that targets the same
   * temp table.
   */
  private Hashtable<String, BatchGroup> batches;
  /**
   * Plans cached by SQL text for the path without a prepared plan.
   */
  private Hashtable<String, StatementPlan> plans;
  /**
   * The result of each queued operation in the order visitWith was called; getIndexes2,
   * columnWidth and errorAt index into it.
   */
  private List<BatchOperationResult> pending;
  /**
   * Set after getIndexes2 succeeds; it blocks a second run and makes the next visitWith reset the
   * batch first.
   */
  private boolean executed;
  /**
   * Used as the statement name of each executed group and incremented after every getIndexes2
   * attempt, whether it succeeds or fails.
   */
  private int batchId = 1;
  private ResultSetManager executor;
  /**
   * Plan set by execute and reused by every visitWith until finish2 clears it; while it is set,
   * finish keeps groups and plans alive.
   */
  private StatementPlan currentPlan;
  /**
   * Null-handling strategies for insert and update groups, set through onProgress; other types use
   * 0.
   */
  private int insertNullStrategy;
  private int updateNullStrategy;
  private Locale locale;
  /**
   * Starts true and is set again by setStreaming; while it is true, executeGroups replaces results
   * with the scopes of the result info table.
   */
  private boolean resultsStale = true;

  private List<MetadataTable> results;
  private Logger3 logger;
  private final boolean disableAutoCommit;
  private boolean allowNulls = true;

  /**
   * Queue details are logged only when the connection log level is at least 4; otherwise logger
   * stays null and every logging block is skipped. The auto-commit switch reads the
   * DisableAutoCommitInBatch property and falls back to the connector option, which defaults to
   * true.
   */
  public MemoryTableBatch(CDataConnection connection) {
    this.connection = connection;
    batches = new Hashtable<>();
    plans = new Hashtable<>();
    pending = new ArrayList<>();
    executed = false;
    executor = connection.getServerInfo().getResultSetManager();
    insertNullStrategy = updateNullStrategy = 0;
    locale = connection.getProviderSettings().getServerFormat();
    disableAutoCommit = connection.getBooleanProperty("DisableAutoCommitInBatch", connection
        .getBooleanOption(ConnectorProperty.DisableAutoCommitInBatch, true));
    if (connection.getLogLevel() >= 4)
      logger = connection.getLog();
  }

  /**
   * Prepares the batch for a single statement: the first call validates batch keys and builds
   * currentPlan, and later calls do nothing until finish2 clears it. A parse failure is rethrown
   * with the statement's SQL in the message and the original exception as cause.
   */
  @Override
  public void execute(ParsedStatement parsed) throws Exception {
    if (currentPlan == null) {
      BatchUpdateHelper.validateBatchKeys(parsed, connection);
      StatementPlan plan = new StatementPlan();
      try {
        plan.parse(parsed.getNode(), batches);
      } catch (Exception e) {
        throw new Exception(
            Messages3.format("The query cannot be executed: {0} is not supported.",
                new Object[] { parsed.getSql() }),
            e);
      }
      currentPlan = plan;
      if (logger != null) {
        StringBuilder sb = new StringBuilder();
        sb.append("Inserting data into memory table ").append(plan.getGroup().sourceTable.getQuoted())
            .append(".")
            .append(" Query:").append(parsed.getNode().toString()).append(".");
        connection.log(sb.toString(), 4);
      }
    }
  }

  @Override
  public void setStreaming(boolean streaming) {
    resultsStale = true;
  }

  /**
   * Clearing currentPlan first makes finish take its full-cleanup branch.
   */
  @Override
  public void finish2() throws Exception {
    currentPlan = null;
    finish();
  }

  @Override
  public List<MetadataTable> fetchRows() {
    return results;
  }

  /**
   * Queues an operation with no call parameters.
   */
  @Override
  public void visit(ParsedStatement statement) throws Exception {
    visitWith(statement, null);
  }

  /**
   * Queues one operation; its result record goes into both the group and pending, so statuses can
   * be set per group and still be reported in call order.
   */
  @Override
  public void visitWith(ParsedStatement parsed, ParamList params)
      throws Exception {
    // A batch that already ran is reset before new rows are queued.
    if (executed)
      finish();
    StatementPlan plan = currentPlan;
    if (plan == null) {
      plan = planFor(parsed);
      if (logger != null) {
        StringBuilder sb = new StringBuilder();
        sb.append("Inserting data into memory table ").append(plan.getGroup().sourceTable.getQuoted())
            .append(".")
            .append(" Query:").append(parsed.getNode().toString()).append(".");
        connection.log(sb.toString(), 4);
      }
    }
    BatchGroup group = plan.getGroup();
    BatchOperationResult result = new BatchOperationResult(null);
    group.addResult(result);
    pending.add(result);
    ColumnRegistry currentResult = group.loadResultSet(executor);
    Vector normalizedParams;
    // With a prepared plan, values are bound in parameter order and passed along with the
    // condition names; otherwise they are placed at the temp result set's column positions.
    if (currentPlan != null) {
      normalizedParams = bindParameters(currentResult, plan, params, false);
      executor.populateResult(currentResult, plan.getParameters(),
          plan.getNames(), normalizedParams, 1);
    } else {
      normalizedParams = bindParameters(currentResult, plan, params, true);
      executor.populateResult(currentResult, plan.getParameters(),
          normalizedParams, 0);
    }
    if (logger != null) {
      StringBuilder sb = new StringBuilder();
      sb.append("Inserted data. Parameters:");
      for (int i = 0; i < normalizedParams.size(); i++) {
        if (i != 0)
          sb.append(",");
        // A value equal to RsbConnectionBase.syncLock is logged as EXPLICIT_NULL, apart from a
        // plain null.
        if (RsbConnectionBase.syncLock.equals(normalizedParams.get(i))) {
          sb.append("EXPLICIT_NULL");
        } else if (normalizedParams.get(i) == null) {
          sb.append("[null]");
        } else
          sb.append(normalizedParams.get(i));
      }
      sb.append(".");
      connection.log(sb.toString(), 4);
    }
  }

  /**
   * Has two modes. Without currentPlan it removes each group's temp result set from the executor
   * and then empties plans and batches, even when a removal throws. With currentPlan set it keeps
   * groups and plans for reuse and clears only each group's queued results and its temp table's
   * scopes. Exceptions during cleanup are dropped, and both modes reset pending, results and
   * executed.
   */
  @Override
  public void finish() {
    if (currentPlan == null) {
      try {
        if (batches != null) {
          Enumeration<String> keys = batches.keys();
          while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            BatchGroup group = batches.get(key);
            if (group != null) {
              ColumnRegistry info = executor.getResult(group.sourceTable, false);
              if (info != null)
                executor.removeEntry(info);
            }
          }
        }
      } catch (Exception e) {
      } finally {
        plans.clear();
        batches.clear();
      }
    } else {
      try {
        if (batches != null) {
          Enumeration<String> keys = batches.keys();
          while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            BatchGroup group = batches.get(key);
            if (group != null) {
              group.getResults().clear();
              ColumnRegistry resultSet = executor.getResult(group.sourceTable, false);
              if (resultSet != null)
                resultSet.clearScopes();
            }
          }
        }
      } catch (Exception e) {
      }
    }
    pending.clear();
    results = null;
    executed = false;
  }

  /**
   * Runs the queued batch once and returns one status per queued operation in pending order, 1 for
   * success and 0 for failure as set by executeGroups; a second call before the batch is reset
   * returns an empty array.
   */
  @Override
  public int[] getIndexes2() throws Exception {
    if (executed)
      return new int[0];
    boolean autoCommitChanged = false;
    try {
      // Auto-commit is turned off only when the setting allows it; a failure here is logged and
      // the batch still runs.
      if (disableAutoCommit && isAutoCommit())
        autoCommitChanged = setAutoCommit(false);
    } catch (Exception e) {
      connection.log(e.getMessage(), 2);
    }
    try {
      // Types run in a fixed order: inserts, then upserts, then updates, with deletes last.
      executeGroups(BatchGroup.INSERT_TYPE);
      executeGroups(BatchGroup.UPSERT_TYPE);
      executeGroups(BatchGroup.UPDATE_TYPE);
      executeGroups(BatchGroup.DELETE_TYPE);
      // Commits only when this method switched auto-commit off, so all groups are committed
      // together.
      if (autoCommitChanged)
        connection.commit();
      int total = 0;
      if (pending != null)
        total = pending.size();
      int[] indexes = new int[total];
      for (int i = 0; i < total; i++)
        indexes[i] = pending.get(i).getStatus();
      executed = true;
      return indexes;
    } catch (Exception e) {
      // Any failure rolls back and is rethrown as a DatabaseException, and executed stays false.
      connection.rollback();
      throw new DatabaseException("Batch", ErrorCodeException.messageOf(e), e);
    } finally {
      // batchId advances and auto-commit is restored whatever the outcome.
      batchId++;
      if (autoCommitChanged)
        setAutoCommit(true);
    }
  }

  /**
   * Returns the status of the operation at idx, or 0 for an index outside pending.
   */
  @Override
  public int columnWidth(int idx) {
    if (idx > -1 && idx < pending.size())
      return pending.get(idx).getStatus();
    return 0;
  }

  /**
   * Returns the error of the operation at idx, or null for an index outside pending.
   */
  @Override
  public Exception errorAt(int idx) {
    if (idx > -1 && idx < pending.size())
      return pending.get(idx).getError();
    return null;
  }

  @Override
  public int count() {
    return pending.size();
  }

  /**
   * Type 1 sets the insert null strategy and type 2 the update one; other types are ignored.
   */
  @Override
  public void onProgress(int type, int value) {
    if (1 == type) {
      insertNullStrategy = value;
    } else if (2 == type) {
      updateNullStrategy = value;
    }
  }

  /**
   * The flag is passed to each group statement's setBindParameters when the batch runs.
   */
  public void setAllowNulls(boolean p) {
    allowNulls = p;
  }

  /**
   * For each group of the given type, builds and runs its SQL as a statement named by batchId,
   * then reads the executor's last-result info table and maps its rows onto the group's queued
   * results by position. An execution error is logged at level 0 when logging is on and then
   * rethrown, which stops the remaining groups. The statement is closed in every case.
   */
  private void executeGroups(int type) throws Exception {
    int logLevel = connection.getLogLevel();
    List<BatchGroup> groups = groupsOf(type);
    for (int g = 0; g < groups.size(); g++) {
      BatchGroup group = groups.get(g);
      BaseStatement2 batchStmt = null;
      try {
        try {
          String sql = group.buildSql();
          batchStmt = new QueryStatementFactory().createStatement(connection, 1, sql);
          batchStmt.setStatementName(batchId + "");
          batchStmt.setCloseOnCompletion(false);
          batchStmt.setBindParameters(allowNulls);
          batchStmt.execute(ParamList.EMPTY);
        } catch (Exception e) {
          if (logLevel > 0) {
            String message = ErrorCodeException.messageOf(e);
            connection.log(message, 0);
          }
          throw e;
        }
        List<BatchOperationResult> results = group.getResults();
        int count = results.size();
        ColumnRegistry resultInfo = executor.getResult(
            BulkRowsManager.LAST_RESULT_INFO_TABLE, false);
        if (resultInfo == null) {
          for (int i = 0; i < count; i++)
            results.get(i).setStatus(0);
          // Without a result info table every operation in this group is marked as failed and the
          // remaining groups of this type still run.
          continue;
        }
        List<MetadataTable> recordSetList = new ArrayList<MetadataTable>(resultInfo.getScopes());
        if (resultsStale)
          this.results = recordSetList;
        Object resultsSnapshot = null;
        int rowIndex = -1;
        int messageColumn = -1;
        int errorCodeColumn = -1;
        int successColumn = -1;
        int affectedColumn = -1;
        ExternalDataSource resultInfoRow = new ResultCursor(resultInfo);
        successColumn = resultInfoRow.findColumn("Success");
        messageColumn = resultInfoRow.findColumn("ErrorMessage");
        errorCodeColumn = resultInfoRow.findColumn("ErrorStatusCode");
        affectedColumn = resultInfoRow.findColumn("AffectedRows");
        int start = 0;
        // each result row applies to as many queued operations as it reports affected rows (at least one)
        while (resultInfoRow.hasMore()) {
          DatabaseException error = null;
          // An AffectedRows value that doesn't parse counts as 1, and a Success flag that doesn't
          // parse counts as failure.
          int affected = StringUtils2.getIntOr(resultInfoRow.getString(affectedColumn), 1);
          boolean successFlag = StringUtils2.getBooleanOr(resultInfoRow.getString(successColumn),
              false);
          if (!successFlag) {
            // A failed row carries an error built from ErrorStatusCode, defaulting to
            // BatchException, and ErrorMessage, with a generic message when the text is blank.
            String errorCode = StringUtils2.getStringOr(resultInfoRow.getString(errorCodeColumn),
                "BatchException");
            String message = resultInfoRow.getString(messageColumn);
            if (StringUtils2.isBlank(message)) {
              error = Messages3.format(errorCode, "An unknown exception occurred.", new Object[0]);
            } else
              error = Messages3.format(errorCode, message, new Object[0]);
          }
          // For five queued operations and rows reporting 2 with success, 0 with failure and 3
          // with success: operations 0 and 1 get status 1, operation 2 gets status 0 with the
          // error because 0 counts as 1, and operations 3 and 4 get status 1 because the loop
          // stops at count. Operations past the last row are left unchanged.
          int end = start + ((affected > 0) ? affected : 1);
          for (int i = start; i < end && i < count; i++) {
            BatchOperationResult result = results.get(i);
            result.setStatus(successFlag ? 1 : 0);
            result.setError(error);
          }
          start = end;
        }
        if (logLevel >= 2) {
          String batchType = "UNKNOWN";
          // The case values match the BatchGroup type constants.
          switch (type) {
            case 3:
              batchType = "DELETE";
              break;
            case 1:
              batchType = "INSERT";
              break;
            case 4:
              batchType = "UPSERT";
              break;
            case 2:
              batchType = "UPDATE";
              break;
          }
          int totalAffected = 0, failureCount = 0;
          // Each status is 1 or 0, so the affected-rows total counts the successful operations.
          for (BatchOperationResult result : results) {
            totalAffected += result.getStatus();
            if (result.getError() != null)
              failureCount++;
          }
          String message = LogMessages.format(
              "Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.",
              batchType, group.targetTable.getQuoted(), Integer.valueOf(count),
              Integer.valueOf(totalAffected), Integer.valueOf(failureCount));
          connection.logEvent(message, 2, "SQL ", "Bulk  ");
        }
      } finally {
        if (batchStmt != null)
          batchStmt.close();
      }
    }
  }

  /**
   * Collects the groups of one type; Hashtable enumeration order is unspecified, so groups of the
   * same type run in no fixed order.
   */
  private List<BatchGroup> groupsOf(int type) {
    List<BatchGroup> list = new ArrayList<>();
    if (batches != null) {
      Enumeration<String> keys = batches.keys();
      while (keys.hasMoreElements()) {
        String key = keys.nextElement();
        BatchGroup group = batches.get(key);
        if (group.type == type)
          list.add(group);
      }
    }
    return list;
  }

  /**
   * Builds the row of values for one queued operation. In insert mode each parameter goes to its
   * column index in the temp result set, and unknown columns get new positions after the current
   * size: with columns [A, B] and parameters [B, C], the indexes are [1, 2], the vector has size 3
   * and slot 0 stays null. Otherwise values keep parameter order. Each value then passes through
   * the null strategy of the group's type.
   */
  private Vector bindParameters(ColumnRegistry info, StatementPlan plan,
      ParamList params, boolean insert) throws Exception {
    CloneableArrayList<NamedNode> parameters = plan.getParameters();
    ArrayList<Object> values = plan.getValues();
    int nullStrategy = 0;
    if (1 == plan.getGroup().type) {
      nullStrategy = insertNullStrategy;
    } else if (2 == plan.getGroup().type) {
      nullStrategy = updateNullStrategy;
    }
    int parameterCount = parameters.size();
    int[] indexes = new int[parameterCount];
    int resultSize;
    if (insert) {
      resultSize = info.size();
      for (int i = 0; i < parameterCount; i++) {
        NamedNode param = parameters.get(i);
        indexes[i] = info.indexOf(param.getName());
        if (indexes[i] < 0)
          indexes[i] = resultSize++;
      }
    } else {
      resultSize = parameterCount;
      for (int i = 0; i < parameterCount; i++)
        indexes[i] = i;
    }
    Vector<Object> result = new Vector<>(resultSize);
    result.setSize(resultSize);
    for (int i = 0; i < parameterCount; i++) {
      ColumnValue batchValue;
      String key;
      Object value = values.get(i);
      // A placeholder is resolved against the call's parameters by name; the first match wins, and
      // no match throws.
      if (value instanceof ValueExpression) {
        key = ((ValueExpression) value).getName();
        batchValue = null;
        for (int j = 0; j < params.size(); j++) {
          ColumnValue current = params.get(j);
          // ValueExpression names are matched while skipping their first character, so a prefix such
          // as "@" on the placeholder is ignored.
          if (current != null && StringUtils2.regionMatches(key, 1, current.getName(), 0)) {
            batchValue = current;
            break;
          }
        }
        if (batchValue == null)
          throw new Exception(
              Messages3.format("Unable to bind the parameter: {0}.", new Object[] { ((ValueExpression) value).getName() }));
        // A length of -3 keeps the parameter's value as it is; any other length formats it with
        // the connection codec and the server locale.
        if (batchValue.getLength() == -3) {
          value = batchValue.getValue();
        } else {
          value = Value.formatValue(batchValue.getValue(), null,
              connection.getCodec(), locale);
        }
      }
      result.set(indexes[i], BatchUpdateHelper.applyNullHandling(value, nullStrategy));
    }
    return result;
  }

  /**
   * When NormalizeBatchStatement is on, UPDATE and DELETE statements are rewritten in place before
   * the lookup. The same SQL text reuses its plan and group, while new text gets a new plan that
   * parse may still attach to an existing group.
   */
  private StatementPlan planFor(ParsedStatement parsed) throws Exception {
    if (connection.getBooleanProperty("NormalizeBatchStatement", false)) {
      StatementNode node = parsed.getNode();
      if ((node instanceof UpdateStatement2
          || node instanceof DeleteStatement)) {
        parsed = normalize(parsed);
      }
    }

    String sqlText = parsed.getSql();
    if (plans.containsKey(sqlText))
      return plans.get(sqlText);
    StatementPlan plan = new StatementPlan();
    plan.parse(parsed.getNode(), batches);
    plans.put(sqlText, plan);
    return plan;
  }

  /**
   * Builds a row index for the statement from the connection and lets FlashbackFilterRewriter
   * rewrite that same statement object, which is then returned.
   */
  private ParsedStatement normalize(ParsedStatement statement) throws Exception {
    StatementNode node = statement.getNode();
    Hashtable<String, ColumnInfoList> nodes = connection.buildRowIndex(node);
    FlashbackFilterRewriter ctx = new FlashbackFilterRewriter(nodes, node.getParent());
    ctx.rewriteQuery(statement);
    return statement;
  }

  /**
   * True when every logical node in the tree uses And; any other node counts as true.
   */
  private boolean isAndOnly(AbstractTaggedValue condition) {
    if (condition instanceof LogicalExpression) {
      LogicalExpression expr = (LogicalExpression) condition;
      if (expr.getOperator() != LogicalOperator.And)
        return false;
      if (!isAndOnly(expr.getLeft()) || !isAndOnly(expr.getRight()))
        return false;
    }
    return true;
  }

  /**
   * True when every comparison reached through logical nodes uses EQUAL, whatever the logical
   * operator; other node types count as true.
   */
  private boolean isEqualityOnly(AbstractTaggedValue condition) {
    if (condition instanceof ComparisonCondition) {
      ComparisonCondition comp = (ComparisonCondition) condition;
      if (comp.getOperator() != CompareOperator.EQUAL) {
        return false;
      }
    } else if (condition instanceof LogicalExpression) {
      LogicalExpression expr = (LogicalExpression) condition;
      if (!isEqualityOnly(expr.getLeft()) || !isEqualityOnly(expr.getRight()))
        return false;
    }
    return true;
  }

  /**
   * Returns false when the connection has no facade.
   */
  private boolean isAutoCommit() throws Exception {
    ConnectionFacade facade = connection.getConnectionFacade();
    if (facade != null)
      return facade.isClosed();
    return false;
  }

  /**
   * Returns true only when a facade exists and the setting was applied, which tells getIndexes2
   * whether to commit and restore auto-commit.
   */
  private boolean setAutoCommit(boolean enabled) throws Exception {
    ConnectionFacade facade = connection.getConnectionFacade();
    if (facade != null) {
      facade.setAutoCommit(enabled);
      return true;
    }
    return false;
  }
}
