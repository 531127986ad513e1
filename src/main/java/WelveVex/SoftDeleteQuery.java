/*
 * Removes rows in bulk by matching key columns: buildSql builds an equality condition for each
 * mapped column and wraps it in a DELETE, or in an UPDATE setting the soft-delete flag column to
 * true when the delete mode is SoftDelete. runBatch prepares that statement, then runs
 * processBatch with the connection locked and the table prepared for the whole batch. The table is
 * cleaned up and the statement closed whether or not the batch fails.
 */
package WelveVex;

import java.sql.PreparedStatement;

class SoftDeleteQuery extends AbstractBulkExecutor {
  private static final String SOFT_DELETE_COLUMN = "_cdatasync_deleted";

  public SoftDeleteQuery(BaseDatabase con, ErrorSink ee, int updateTimezone) {
    super(con, ee, updateTimezone);
  }

  @Override
  public ResultAccumulator runBatch(ResultSet2 rs, TableReference tableId, ColumnInfo2[] cols, Integer[] typeMap, TableTransferSettings options)throws Exception {
    PreparedStatement ps = null;
    ResultAccumulator result;
    try {
      // Holding the connection's monitor serializes this batch with other code synchronizing on
      // the same connection.
      synchronized(session.getConnection()) {
        ps = prepare(tableId, cols, typeMap, options);
        // The offset is clamped on the copy, so the caller's options keep their own offset.
        TableTransferSettings opts = options.copy();
        if (opts.offset < 0) {
          opts.offset = 0;
        }
        try {
          session.prepareTable(tableId);
          result = processBatch(ps, rs, cols, typeMap, opts);
        }
        finally {
          session.cleanupTable(tableId);
        }
      }
    } finally {
      if (null != ps) {
        ps.close();
      }
    }
    // A batch that returns null still yields an empty accumulator.
    if (result == null) {
      result = new ResultAccumulator();
    }
    return result;
  }

  @Override
  protected String buildSql(TableReference tableId, ColumnInfo2[] cols, Integer[] typeMap, TableTransferSettings opts) throws Exception {
    AbstractExpression root = null;

    for (int i = 0; i < cols.length; i++) {
      // Parameter numbers follow the position i, not the mapped index: typeMap {-1, 0, 2} gives
      // cols[0] = @p2 AND cols[2] = @p3. If every entry is -1, root stays null and the statement
      // gets no condition.
      if (typeMap[i] != -1) {
        ParameterExpression field = new ParameterExpression(cols[typeMap[i].intValue()].getColumnName());
        ValueExpression param = new ValueExpression("@p" + (i + 1));
        ComparisonCondition comparisonCondition = new ComparisonCondition(field, CompareOperator.EQUAL, param);
        if (root == null) {
          root = comparisonCondition;
        } else {
          root = new LogicalExpression(root, LogicalOperator.And, comparisonCondition);
        }
      }
    }

    // Only the SoftDelete mode updates instead of deleting.
    if (StringUtils2.equalsText(opts.deleteMode, "SoftDelete")) {
      UpdateStatement2 updateStatement = new UpdateStatement2(null);
      updateStatement.setParent(tableId);
      CloneableArrayList expressionList2 = new CloneableArrayList();

      // The flag value is the session's own rendering of boolean true from convertValue.
      ValueExpression valueExpression = new ValueExpression(ValueType.BOOLEAN, StringUtils2.asString(session.convertValue(true, 16, 0)));
      expressionList2.add(new ParameterExpression(SOFT_DELETE_COLUMN, valueExpression));

      updateStatement.setAssignments(expressionList2);
      updateStatement.setValueNode(root);

      return session.buildSql(updateStatement);
    }

    DeleteStatement deleteStatement = new DeleteStatement(null);
    deleteStatement.setParent(tableId);
    deleteStatement.setWhere(root);

    return session.buildSql(deleteStatement);
  }
}
