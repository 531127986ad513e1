/*
 * Forward-only result set over a reader built from a query plan. open creates a query context, and
 * buildReader runs the plan through a metadata builder and then through a planner chosen by the
 * query type. next steps through the rows the reader has buffered and asks the reader for more
 * once they run out. getValue converts a column value to a requested type through the context's
 * formatter. previous always returns false, getRowCount returns -1, and absolute supports only
 * BEFORE_FIRST_ROW.
 */
package WelveVex;

public class ResultCursor2 implements ValueSource2, ResultSet2
{

   private ResultCursor5 reader;
   private int rowIndex = 0;
   /**
    * True until the first fetchNext; applyFilter receives it so the reader can tell the first
    * fetch, and rewind sets it back to true.
    */
   private boolean firstFetch = true;

   private boolean useRsbTime;


    public static int BEFORE_FIRST_ROW = -1;


   private EvalContext queryContext;
   private ExecutionContext session;


   ResultCursor2(ExecutionContext session) throws Exception
   {
      this.session = session;
      useRsbTime = session.getTransaction().getBoolean(ConnectorProperty.UseRSBTime, false);
   }


   private NodeAdapter createMetaBuilder()
   {
      return new NodeAdapter(queryContext);
   }


   /**
    * A composite query source gets an OffsetRangeResolver; any other query gets a plain
    * JoinPlanner.
    */
   private JoinPlanner createReader(ResultSource resultSource, boolean condition) throws Exception
   {
      return condition ? new OffsetRangeResolver(queryContext, session, resultSource) : new JoinPlanner(queryContext, session, resultSource);
   }


   private ColumnResolver createPlainCursor(EvalContext vars, StatementNode query)
   {
      return new ColumnResolver(vars, session, query, null);
   }


   private UnionSelect createMappedCursor(EvalContext vars, StatementNode query)
   {
      return new UnionSelect(vars, session, query, null);
   }


   /**
    * Reads from the reader's buffered row at rowIndex; returns null once the reader has been
    * closed.
    */
   private Object valueAt(int index) throws Exception
   {
      return (reader == null) ? null : reader.getContext().getRows().get(rowIndex).getItem(index).getValue();
   }


   private void reset() throws Exception
   {

   }


   /**
    * Re-enables the reader before dropping it, so later calls see no reader.
    */
   private void closeReader() throws Exception
   {
      if (reader != null)
         reader.setEnabled(true);
      reader = null;
   }


   /**
    * Builds the reader, then rewinds, so the first next lands on row 0; any exception is rethrown
    * unchanged.
    */
   void open(CdcReader connection, ParamList params, int limit, ClauseTracker match) throws Exception
   {
      try
      {
         reader = buildReader(new QueryContextImpl(connection, params, limit, match));
         rewind();
      }
      catch (Exception e)
      {
         throw e;
      }
   }


   /**
    * The order matters: the context must be stored before the builders read it, and the metadata
    * pass must run before its visitor feeds the planner. When the query is a ParseContext, its
    * attributes become the visitor's listener. The planner then walks the same plan and yields the
    * reader.
    */
   protected ResultCursor5 buildReader(EvalContext queryContext) throws Exception
   {
      this.queryContext = queryContext;

      reset();

      NodeAdapter meta = createMetaBuilder();

      AbstractContainer<EvalContext> plan = createCursorFor(queryContext);
      plan.accept(meta);

      Query query = queryContext.getConnection().getStatement().asSelect();
      if (query instanceof ParseContext)
         meta.getVisitor().setListener(((ParseContext)query).getAttributes());

      boolean condition = query instanceof CompositeSource;
      JoinPlanner planner = createReader(meta.getVisitor(), condition);

      plan.accept(planner);
      return planner.getResult2();
   }


   private AbstractContainer<EvalContext> createCursorFor(EvalContext queryContext)
   {
      Query query = queryContext.getConnection().getStatement().asSelect();
      if (query instanceof CompositeSource)
         return createMappedCursor(queryContext, query);
      else
         return createPlainCursor(queryContext, query);
   }


   /**
    * Returns false when there is no reader; otherwise places the cursor before the first row.
    */
   private boolean rewind()
   {
      if (reader == null)
         return false;

      rowIndex = BEFORE_FIRST_ROW;
      firstFetch = true;
      return true;
   }


   private int rowCount()
   {
      RowProvider previous = (reader == null) ? null : reader.getContext();
      return (previous == null) ? 0 : previous.getRows().size();
   }


   /**
    * With 3 rows buffered, next returns true for indexes 0, 1 and 2. The fourth call finds index 3
    * out of range and comes here, which resets the index to 0 and lets applyFilter decide whether
    * a new batch exists.
    */
   private boolean fetchNext() throws Exception
   {
      rowIndex = BEFORE_FIRST_ROW + 1;
      boolean first = firstFetch;
      firstFetch = false;

      return reader.applyFilter(first);
   }


   @Override
   public boolean next() throws Exception
   {
      // Logging runs before the null-reader check and needs a query context, so next must follow
      // open. The logged position is 1-based and taken before the index advances.
      Logger3 logger = queryContext.getConfig().getLogger();
      if (logger != null)
      {
         int entries = rowCount();
         QueryContextImpl.logError("ExecRS.Cursor: " + (rowIndex + 1) + " of " + entries, logger);
      }

      if (reader == null)
         return false;

      int numRows = reader.getContext().getRows().size();
      rowIndex ++;
      return (rowIndex < numRows) ? true : fetchNext();
   }


   @Override
   public boolean previous() throws Exception
   {
      return false;
   }


   @Override
   public ColumnInfo2[] getColumns() throws Exception
   {
      return reader.getColumns();
   }


   @Override
   public void close() throws Exception
   {
      closeReader();
   }


   @Override
   public int getRowCount() throws Exception
   {
      return -1;
   }


   @Override
   public boolean absolute(int row) throws Exception
   {
      if (row == BEFORE_FIRST_ROW)
         return rewind();
      else
         return false;
   }


   @Override
   public int getColumnCount()
   {
      return reader.getPosition();
   }


   @Override
   public Object getValue(int position) throws Exception
   {
      return getValue(position, getColumns()[position].getType());
   }


   /**
    * Null values and the request code -99 return the raw value, as does a request matching the
    * column's own type. Otherwise the value is formatted as text and then converted using the
    * column's scale.
    */
   @Override
   public Object getValue(int index, int type) throws Exception
   {
      Object value = valueAt(index);
      if (value == null)
         return value;
      if (type == -99)
         return value;

      ColumnInfo2[] types = getColumns();

      int currentType = types[index].getType();
      if (type == currentType)
         return value;

      String display = null;
      // Columns with type code 92 are formatted with a time pattern that includes fractions only
      // when present: a millisecond or decimal part of 250 gives HH:mm:ss.fff, and 0 gives
      // HH:mm:ss.
      if (currentType == 92)
      {
         String format = null;
         if (value instanceof DateTimeValue)
         {
            format = ((DateTimeValue)value).getMillisecond() > 0 ? "HH:mm:ss.fff" : "HH:mm:ss";
         }
         else
         {
            format = ((TimeValue4)value).getDecimal() > 0 ? "HH:mm:ss.fff" : "HH:mm:ss";
         }
         display = queryContext.getFormatter(true).formatValueWithPattern(value, format);
      }
      else
      {
         display = queryContext.getFormatter(true).formatValue(value);
      }

      // A requested type code of 12 gets the formatted text back without further conversion.
      if (type == 12)
         return display;

      int scale = types[index].getScale();
      return queryContext.getFormatter(true).convertValue(display, type, scale);
   }


   @Override
   public void setListener(Options2 listener)
   {
      reader.setListener(listener);
   }


   @Override
   public ValueReader2 getValue()
   {
      return reader.getValue();
   }

}
