/*
 * Scalar subquery result. The subquery runs in prepare, must yield one column and at most one row,
 * and its value becomes a DecimalValue, or NULL_VALUE when there is no row. The column description
 * built at that point replaces the default one.
 */
package WelveVex;

public class StreamedQueryResult extends CorrelatedSubQuery {
   private ColumnInfo2 cachedTable;

   StreamedQueryResult(ValueWrapper path, String name, TreeNode3 node, boolean flag, ExecutionContext context, EvalContext environment) {
      super(path, name, node, flag, true, context, environment);
   }

   @Override
   protected AbstractColumn createSubQuery(ValueWrapper path, String name, TreeNode3 node, boolean flag, ExecutionContext context, EvalContext environment) {
      return new StreamedQueryResult(path, name, node, flag, context, environment);
   }

   @Override
   protected boolean isResultValid(ResultSet2 cursor) throws Exception {
      // Two columns or two rows fail this check; zero rows pass.
      return cursor.getColumnCount() == 1 && cursor.getRowCount() <= 1;
   }

   @Override
   protected RowValue buildResult(ResultSet2 cursor) throws Exception {
      ColumnInfo2[] columns = cursor.getColumns();
      int displaySize = columns[0].getDisplaySize();
      // Cached so that, once the subquery has run, getColumnInfoOrDefault returns it for every
      // index.
      this.cachedTable = this.createColumnInfo(0, displaySize);
      return cursor.hasRows() ? new DecimalValue(cursor.getValue(0, displaySize), displaySize, this.getContext().isUseRsbTime()) : TypedValue.NULL_VALUE;
   }

   @Override
   public void prepare(ResultSource source) throws Exception {
      this.executeSubQuery();
   }

   @Override
   public ColumnInfo2 getColumnInfoOrDefault(int index, int size) {
      return this.cachedTable != null ? this.cachedTable : super.getColumnInfoOrDefault(index, size);
   }
}
