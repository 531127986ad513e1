/*
 * Runs a set operation over two queries. The top (left) and bottom (right) queries are executed,
 * and all top rows are returned, followed by the bottom rows converted to the top columns' display
 * sizes. For UNION, rows whose hash code was already returned are skipped, and EXCEPT and
 * INTERSECT are rejected at construction. Column counts must match, top columns are widened to fit
 * the bottom ones, and columns are registered under lowercase alias and name keys. In streaming
 * mode, the bottom query first runs for its schema only and is executed fully once the top rows
 * are exhausted.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class UnionQuery extends PushdownScan {
   private ResultSet2 topQuery;
   private ResultSet2 bottomQuery;
   private Query topSelect;
   private Query bottomSelect;
   /**
    * Hash codes of rows already returned. It is non-null only for UNION, so other operators return
    * duplicates.
    */
   private HashSet<Integer> seenHashes;
   private ColumnInfo2[] topColumns;
   private ColumnInfo2[] bottomColumns;
   /**
    * Maps a lowercase alias (or name) to its columns. checkColumnCounts builds it and
    * registerColumns hands it to the source; it is never cleared.
    */
   private Hashtable<String, List<ColumnInfo2>> columnGroups = new Hashtable<>();
   /**
    * True while bottom rows remain to be read after the top cursor is exhausted; set by
    * rewindBottom.
    */
   private boolean bottomPending;
   private ValueConverter2 converter;
   /**
    * True while the bottom query has run only for its schema and still needs full execution in
    * fetchNextRow.
    */
   private boolean topSchemaOnly;
   /**
    * Row and source from executePushdown, kept so the deferred bottom query can run later.
    */
   private ItemList6 rowContext;
   private ResultSource executor;
   private static final String AVOID_UNION_CACHING_PROPERTY = "AvoidUnionCaching";

   UnionQuery(ConnectionFacade connection, ExecutionContext context, CompositeSource source, JoinType joinType, CancellationToken token) throws Exception {
      super(connection, context, source.getLeft().getMeta(), joinType, token);
      SetOperator operator = source.getDescriptor();
      // Any operator other than EXCEPT and INTERSECT is accepted, and only UNION gets a hash set.
      if (operator != SetOperator.EXCEPT && operator != SetOperator.INTERSECT) {
         if (operator == SetOperator.UNION) {
            this.seenHashes = new HashSet<>();
         }

         this.topSelect = source.getLeft();
         this.bottomSelect = source.getRight();
         this.converter = context.getTransaction().getValueConverter();
      } else {
         throw new Exception(operator + " is not supported.");
      }
   }

   @Override
   protected void closeResult(ResultSet2 cursor) throws Exception {
      super.closeResult(cursor);
      // The base closes the top cursor; the bottom one is closed here when it exists.
      if (this.bottomQuery != null) {
         this.bottomQuery.close();
      }

   }

   /**
    * Wraps executeSubquery in debug tracing. DebugFlags.end always runs with the error or the
    * cursor, and the error is rethrown. Mode 2 is labelled schema only.
    */
   private ResultSet2 executeSubQuery(Query select, ResultSource source, ItemList6 row, int mode, String label) throws Exception {
      Exception error = null;
      ResultSet2 cursor = null;

      try {
         if (DebugFlags.enabled) {
            DebugFlags.begin("*** Executing " + label + " union query " + (mode == 2 ? "(Schema only) " : "") + "*** ");
         }

         cursor = this.executeSubquery(select, row, mode, source);
      } catch (Exception e) {
         error = e;
         throw e;
      } finally {
         DebugFlags.end(error, cursor);
      }

      return cursor;
   }

   @Override
   protected ResultSet2 executePushdown(ResultSource source, TableReference info, ColumnInfo2[] columns, ItemList6 row, int mode) throws Exception {
      this.rowContext = row;
      this.executor = source;
      this.topQuery = this.executeSubQuery(this.topSelect, source, row, mode, "top");
      // With the match flag, a bottom query that reads the same table as the top (ignoring case)
      // runs in mode 2.
      if (FlagUtils.isMatchFlag(mode)) {
         TableReference topMeta = this.topSelect.getMeta();
         TableReference bottomMeta = this.bottomSelect.getMeta();
         if (StringUtils.equalsIgnoreCase(topMeta.getTable(), bottomMeta.getTable())) {
            mode = 2;
         }
      } else if (!FlagUtils.isNoFlag(mode) && source.getCursorInfo().getParserOptions().isStreaming()) {
         // the bottom query is run for its schema only now and executed fully once the top rows are read
         this.topSchemaOnly = true;
         mode = 2;
      }

      // bottomQuery must be set here, because fetchColumns reads its columns.
      this.bottomQuery = this.executeSubQuery(this.bottomSelect, source, row, mode, "bottom");
      return this.topQuery;
   }

   @Override
   protected ColumnInfo2[] fetchColumns(ResultSet2 cursor, ResultSource source) throws Exception {
      // The base fetches the top columns; the bottom query already ran in executePushdown.
      this.topColumns = super.fetchColumns(cursor, source);
      this.bottomColumns = this.bottomQuery.getColumns();
      this.checkColumnCounts();
      return this.topColumns;
   }

   private void checkColumnCounts() throws Exception {
      // Mismatched counts fail with a message such as 'Top query items: 3. Bottom query items: 2'.
      if (this.topColumns.length != this.bottomColumns.length) {
         throw new Exception(String.format("Queries combined using a UNION must have an equal number of items in their target lists. Top query items: %s. Bottom query items: %s", this.topColumns.length, this.bottomColumns.length));
      } else {
         Hashtable<String, List<ColumnInfo2>> nameGroups = new Hashtable<>();

         for (int index = 0; index < this.topColumns.length; ++index) {
            ColumnInfo2 column = this.topColumns[index];
            ColumnInfo2 bottomColumn = this.bottomColumns[index];
            // Top width 10 and bottom width 25 give 25, and top 10 with bottom -1 gives -1. A
            // negative top width stays as it is. The copy keeps every other property and takes the
            // bottom width.
            int topWidth = column.getWidth();
            int bottomWidth = bottomColumn.getWidth();
            // widen the top column when the bottom one is wider or unbounded
            if (topWidth >= 0 && (topWidth < bottomWidth || bottomWidth < 0)) {
               column = new UpperCaseColumnInfo(column.getOrdinal(), column.getCatalog(), column.getSchema(), column.getTableName(), column.getName(), column.getName(), column.getAlias(), column.getDataType(), column.getFlags(), bottomWidth, column.getPrecision(), column.getScale(), column.isGenerated(), column.isOwned(), column.isHidden(), column.isNullable(), column.isReadOnly(), column.primaryKey, column.isAutoIncrement(), column.getDescription(), column.getReferences(), HeaderListUtil.toPairList(column));
            }

            String name = column.getName();
            String alias = column.getAlias();
            if (StringUtils.isEmpty(alias)) {
               alias = name;
            }

            // Alias keys go into columnGroups straight away, appending to an existing group. Name
            // keys that differ from the alias wait in nameGroups, where the first column for a key
            // wins.
            String aliasKey = alias.toLowerCase();
            String nameKey = name.toLowerCase();
            this.addToGroup(this.columnGroups, aliasKey, column, true);
            if (!StringUtils.equalsIgnoreCase(nameKey, aliasKey)) {
               this.addToGroup(nameGroups, nameKey, column, false);
            }
         }

         // A name key is added only when no alias already claims it. A column 'ID' aliased 'Ident'
         // is reachable under 'id' unless another column's alias is 'id'.
         for (String key : nameGroups.keySet()) {
            if (!this.columnGroups.containsKey(key)) {
               this.columnGroups.put(key, nameGroups.get(key));
            }
         }

      }
   }

   /**
    * With appendToExisting false, an existing key is left unchanged. With true, the column is
    * appended unless the group already holds one with the same name and alias (ignoring case),
    * which also keeps repeat calls from adding it twice.
    */
   private void addToGroup(Hashtable<String, List<ColumnInfo2>> groups, String key, ColumnInfo2 column, boolean appendToExisting) {
      List<ColumnInfo2> group;
      if (groups.containsKey(key)) {
         if (!appendToExisting) {
            return;
         }

         group = groups.get(key);

         for (ColumnInfo2 existing : group) {
            if (StringUtils.equalsIgnoreCase(existing.getName(), column.getName()) && StringUtils.equalsIgnoreCase(existing.getAlias(), column.getAlias())) {
               return;
            }
         }
      } else {
         group = new ArrayList<>();
         groups.put(key, group);
      }

      group.add(column);
   }

   @Override
   protected void registerColumns(TableReference info, ResultSource source, ColumnInfo2[] columns) throws Exception {
      ArrayList infos = new ArrayList<>();
      infos.add(info);
      source.loadRows(false, false, infos, this.columnGroups, columns, 0);
   }

   /**
    * Prepares the bottom rows to be read from their start once the top rows end.
    */
   private void rewindBottom() throws Exception {
      this.bottomQuery.absolute(ResultCursor2.BEFORE_FIRST_ROW);
      this.bottomPending = true;
   }

   @Override
   protected void initRowIteration(ResultSet2 cursor) throws Exception {
      super.initRowIteration(cursor);
      // While the bottom query is deferred it is not rewound here. bottomPending stays false, so
      // fetchNextRow runs the query once the top rows end.
      if (!this.topSchemaOnly) {
         this.rewindBottom();
      }

      if (this.seenHashes != null) {
         // Duplicate tracking restarts with each iteration.
         this.seenHashes.clear();
      }

   }

   private ItemList6 fetchNextRow(ResultSet2 cursor, ItemList6 row) throws Exception {
      // Top rows come first, through the base collectRows.
      ItemList6 topRow = super.collectRows(cursor, row);
      if (topRow != null) {
         return topRow;
      } else {
         // The top is exhausted and no bottom rows are pending, which means end of data unless the
         // bottom query is still deferred.
         if (!this.bottomPending) {
            if (!this.topSchemaOnly) {
               return null;
            }

            // The deferred bottom query now runs with the cursor's effective options, is rewound
            // and is marked as fully executed.
            int mode = this.executor.getCursorInfo().getEffectiveOptions();
            this.bottomQuery = this.executeSubQuery(this.bottomSelect, this.executor, this.rowContext, mode, "bottom");
            this.rewindBottom();
            this.topSchemaOnly = false;
         }

         // hasRows() returning false ends the bottom rows, and clearing bottomPending makes later
         // calls return null.
         if (!this.bottomQuery.hasRows()) {
            this.bottomPending = false;
            return null;
         } else {
            int columnCount = this.bottomQuery.getColumnCount();

            for (int index = 0; index < columnCount; ++index) {
               Object value = this.bottomQuery.getObject(index);
               // Each bottom value is converted to the top column's display size and wrapped with
               // that size.
               value = this.convertValue(index, value);
               DecimalValue item = new DecimalValue(value, this.topColumns[index].getDisplaySize(), this.limitReached());
               row.addItem(item);
            }

            return row;
         }
      }
   }

   @Override
   protected ItemList6 collectRows(ResultSet2 cursor, ItemList6 row) throws Exception {
      ItemList6 result;
      int hash;
      do {
         // The shared row is cleared before every fetch, including after a skipped duplicate.
         row.clear();
         result = this.fetchNextRow(cursor, row);
         if (result == null || this.seenHashes == null) {
            return result;
         }

         // For UNION, a row whose hash code was seen before is dropped and the next row is
         // fetched.
         hash = this.advanceOuter(result);
      } while (this.seenHashes.contains(hash));

      this.seenHashes.add(hash);
      return result;
   }

   private Object convertValue(int index, Object value) throws Exception {
      // Values pass through unchanged when both display sizes match. Otherwise the value is
      // formatted and converted to the top display size, using the bottom column's radix.
      return this.topColumns[index].getDisplaySize() == this.bottomColumns[index].getDisplaySize() ? value : this.converter.convertValue(this.converter.formatValue(value), this.topColumns[index].getDisplaySize(), this.bottomColumns[index].getRadix());
   }

   /**
    * Hash code of the row list, used as the UNION duplicate key.
    */
   private int advanceOuter(ItemList6 row) {
      return row.hashCode();
   }

   @Override
   protected void setCallback(ResultSet2 cursor, RowHandler2 listener) {
      // The listener goes on both cursors, and on the bottom one only if it has already been
      // created.
      cursor.setListener(listener);
      if (this.bottomQuery != null) {
         this.bottomQuery.setListener(listener);
      }
   }

   /**
    * Object-typed hooks that cast and forward to the typed methods. createCursor starts both
    * subqueries through executePushdown.
    */
   @Override
   protected void initRowIterationForResult(Object result) throws Exception {
      this.initRowIteration((ResultSet2)result);
   }

   @Override
   protected Object createCursor(ResultSource source, TableReference info, ColumnInfo2[] columns, ItemList6 row, int mode) throws Exception {
      return this.executePushdown(source, info, columns, row, mode);
   }

   @Override
   protected void closeResultForResult(Object result) throws Exception {
      this.closeResult((ResultSet2)result);
   }
}
