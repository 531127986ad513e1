package WelveVex;

/**
 * The columns of a table or of a result, in order: a ColumnInfoList that columns are added to,
 * with readers by position for the column properties the metadata statements report.
 */
public class QueryStats extends ColumnInfoList {

   public QueryStats() {
      super();
   }

   public QueryStats(ColumnInfo2[] columns) {
      super(columns == null ? new ColumnInfo2[0] : columns);
   }

   /**
    * The name of the column as the table stores it; an unknown name is a QueryException, the
    * error the query code catches for a column it cannot use.
    */
   @Override
   public String getColumnName(String name) throws QueryException {
      int index = this.indexOf(name);
      if (index < 0) {
         throw new QueryException("SqlException", Messages3.format("Invalid name '{0}'.", new Object[]{name}));
      }
      return ((ColumnInfo2) this.items.get(index)).getColumnName();
   }

   // ------------------------------------------------------------------ size and items

   public int count() {
      return this.size();
   }

   public int getCount() {
      return this.size();
   }

   public int getColumnCount() {
      return this.size();
   }

   public int getFieldCount() {
      return this.size();
   }

   public boolean isEmpty() {
      return this.size() == 0;
   }

   public ColumnInfo2 get(int index) throws DatabaseException {
      return this.getColumn(index);
   }

   /**
    * The column at the index as a Column; a column of another kind is copied into one.
    */
   public ColumnInfo2 getField(int index) throws DatabaseException {
      return toColumn(this.getColumn(index));
   }

   public ColumnInfo2[] toArray() {
      return this.buildNameIndex();
   }

   /**
    * The columns as Columns, in order.
    */
   public ColumnInfo2[] getColumns() {
      ColumnInfo2[] result = new ColumnInfo2[this.size()];
      for (int i = 0; i < result.length; i++) {
         result[i] = (ColumnInfo2) this.items.get(i);
      }
      return result;
   }

   private static ColumnInfo2 toColumn(ColumnInfo2 column) {
      if (column == null || column instanceof ColumnInfo2) {
         return column;
      }
      return copyColumn(column, column.getOrdinal());
   }

   private static ColumnInfo2 copyColumn(ColumnInfo2 column, int ordinal) {
      return new ColumnInfo2(ordinal, column.getCatalogName(), column.getSchemaName(), column.getTableName(),
            column.getColumnName(), column.getDataType(), column.getTypeCode(), column.getColumnSize(),
            column.getPrecision(), column.getScale(), column.isGenerated(), column.isOwned(), column.isHidden(),
            column.isNullable(), column.isReadOnly(), column.isKey(), column.isAutoIncrement(), column.getDescription(),
            column.getReference(), column.getHeaderList());
   }

   // ------------------------------------------------------------------ changes

   public void add(ColumnInfo2 column) {
      this.items.add(column);
   }

   public void addColumn(ColumnInfo2 column) {
      this.add(column);
   }

   public void addAll(ColumnInfo2[] columns) {
      if (columns != null) {
         for (ColumnInfo2 column : columns) {
            this.add(column);
         }
      }
   }

   /**
    * Gives each column its position in the list as its ordinal, after columns were added.
    */
   public void refresh() {
      for (int i = 0; i < this.size(); i++) {
         ColumnInfo2 column = (ColumnInfo2) this.items.get(i);
         if (column.getOrdinal() != i) {
            this.items.set(i, column instanceof Column ? copyColumn(column, i) : new ColumnInfo2(i, column));
         }
      }
   }

   /**
    * The columns kept by filterColumns, as a QueryStats.
    */
   @Override
   public QueryStats filterColumns(String defaultTable, boolean includeWritable, String source) throws Exception {
      return new QueryStats(super.filterColumns(defaultTable, includeWritable, source).buildNameIndex());
   }

   public QueryStats withPseudoColumns(String defaultTable, boolean includeWritable, String source) throws Exception {
      return filterColumns(defaultTable, includeWritable, source);
   }

   // ------------------------------------------------------------------ lookups by name

   public boolean contains(String columnName) {
      return this.hasColumn(columnName, null);
   }

   public boolean contains(String columnName, String columnLabel) {
      return this.hasColumn(columnName, columnLabel);
   }

   public boolean hasColumn(String columnName) {
      return this.hasColumn(columnName, null);
   }

   public boolean hasColumnNamed(String columnName) {
      return this.hasColumn(columnName, null);
   }

   /**
    * An extra property of the named column, or null when there is no such column.
    */
   public String getColumnProperty(String columnName, String property) {
      ColumnInfo2 column = this.findColumn(columnName, null);
      return column == null ? null : column.getExtraInfo(property);
   }

   public String getProperty(String columnName, String property) {
      return this.getColumnProperty(columnName, property);
   }

   // ------------------------------------------------------------------ readers by position

   public int getOrdinal(int index) throws DatabaseException {
      return this.getColumn(index).getOrdinal();
   }

   public boolean isNullable(int index) throws DatabaseException {
      return this.getColumn(index).isNullable();
   }

   public boolean isKey(int index) throws DatabaseException {
      return this.getColumn(index).isKey();
   }

   public boolean isPrimaryKey(int index) throws DatabaseException {
      return this.getColumn(index).isPrimaryKey();
   }

   public boolean isOwnedByDb(int index) throws DatabaseException {
      return this.getColumn(index).isOwned();
   }
}
