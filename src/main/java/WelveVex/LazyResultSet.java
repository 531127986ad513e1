/*
 * Passes row movement and values straight to a wrapped result set but works out the column list
 * lazily. The constructor reads the delegate's columns into a StatementBundle. The first
 * getColumns has the session process that bundle and caches its fields, or the delegate's columns
 * if fields stayed null.
 */
package WelveVex;

/**
 * Provides a wrapper around Cursor2 so lazy configuration can
 * be done for the column list.
 */
class LazyResultSet implements ResultSet2 {

   private ParsedStatement schema;
   private ParamVisitor session;
   private ResultSet2 delegate;
   private ColumnInfo2[] columns;
   private StatementBundle columnProvider;

   public LazyResultSet(ParamVisitor session, ParsedStatement schema, ResultSet2 resultSet)
      throws Exception {

      this.schema = schema;
      this.session = session;
      this.delegate = resultSet;
      this.columnProvider = new StatementBundle(this.schema, this.delegate.getColumns());
   }

   @Override
   public boolean previous() throws Exception {
      // Backward and absolute moves are not supported: both return false without touching the
      // delegate.
      return false;
   }

   @Override
   public boolean next() throws Exception {
      return this.delegate.next();
   }

   @Override
   public boolean absolute(int colIndex) throws Exception {
      return false;
   }

   @Override
   public void close() throws Exception {
      this.delegate.close();
   }

   @Override
   public ColumnInfo2[] getColumns() throws Exception {
      if (this.columns == null) {
         // Runs only while nothing is cached; after that, later calls skip the session.
         this.session.process(this.columnProvider);

         this.columns = this.columnProvider.fields == null ? this.delegate.getColumns() : this.columnProvider.fields;
      }

      return this.columns;
   }

   @Override
   public Object getValue(int colIndex) throws Exception {
      return this.delegate.getValue(colIndex);
   }

   @Override
   public Object getValue(int rowIndex, int colIndex) throws Exception {
      return this.delegate.getValue(rowIndex, colIndex);
   }

   @Override
   public int getColumnCount() {
      try {
         return this.getColumns().length;
      }
      catch(Exception ex) {
         // fail silent
      }

      // If getColumns throws, 0 is returned and nothing is cached, so the next call runs the
      // session again.
      return 0;
   }

   @Override
   public int getRowCount() throws Exception {
      return this.delegate.getRowCount();
   }

   @Override
   public void setListener(Options2 listener) {

   }
}
