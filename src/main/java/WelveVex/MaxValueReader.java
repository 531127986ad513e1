/*
 * Wraps another ResultSet2, passing navigation and value reads through while tracking, row by row,
 * the largest value seen in the spec's trackColumn. Only next() updates that maximum, so rows
 * reached with previous() or absolute() do not count. With excludeColumn set, the tracked column
 * is hidden: getColumns, getColumnCount and both getValue methods shift indexes so callers see one
 * column fewer. When tracking as a string with key columns and no exclusion, next() also joins
 * each row's key values into text read back through getValuesText().
 */
package WelveVex;

class MaxValueReader implements ResultSet2 {
   private TableTransferSettings spec;
   private ResultSet2 reader;
   private ColumnInfo2[] columns;
   private boolean excludeColumn;
   private Object maxValue;
   private int columnIndex;
   private int columnType;
   private String[] columnNames;
   private int[] columnIndexes;
   private StringBuilder valueBuffer;
   private boolean multiValued;

   public MaxValueReader(ResultSet2 reader, TableTransferSettings spec, boolean excludeColumn) throws Exception {
      this.columnIndex = -1;
      // Default type code, kept when no tracked column is found and values are not tracked as
      // strings.
      this.columnType = 93;
      this.multiValued = false;
      this.reader = reader;
      this.spec = spec;
      this.excludeColumn = excludeColumn;
      if (this.spec.trackAsString && !this.excludeColumn && spec.keyColumns != null && spec.keyColumns.length > 0) {
         this.columnNames = spec.keyColumns;
         this.columnIndexes = new int[this.columnNames.length];
         this.valueBuffer = new StringBuilder();
         this.resolveIndexes();
         this.multiValued = true;
      }

      // initType needs columnIndex, so findColumnIndex must run first.
      this.findColumnIndex();
      this.initType();
   }

   @Override
   public boolean previous() throws Exception {
      return this.reader.previous();
   }

   @Override
   public boolean next() throws Exception {
      boolean more = this.reader.next();
      // A columnIndex of -1 means trackColumn matched no column, and the maximum then stays null.
      if (this.columnIndex > -1 && more) {
         this.updateMax(this.reader.getValue(this.columnIndex, this.columnType));
      }

      // joins the key column values of the current row, separated by ",,"
      if (this.multiValued && more) {
         this.valueBuffer.setLength(0);

         for(int i = 0; i < this.columnIndexes.length; ++i) {
            this.valueBuffer.append((String) this.reader.getValue(this.columnIndexes[i], 12));
            if (i < this.columnIndexes.length - 1) {
               this.valueBuffer.append(",,");
            }
         }
      }

      return more;
   }

   @Override
   public boolean absolute(int i) throws Exception {
      return this.reader.absolute(i);
   }

   @Override
   public void close() throws Exception {
      this.reader.close();
   }

   @Override
   public ColumnInfo2[] getColumns() throws Exception {
      int i;
      if (this.columns == null) {
         if (this.excludeColumn) {
            ColumnInfo2[] all = this.reader.getColumns();
            // Sized one short of the wrapped columns and cached in columns, so the filter runs
            // only once.
            ColumnInfo2[] valid = new ColumnInfo2[all.length - 1];
            int vc = 0;

            for(i = 0; i < all.length; ++i) {
               if (!StringUtils2.equalsIgnoreCase(all[i].getName(), this.spec.trackColumn)) {
                  valid[vc++] = all[i];
               }
            }

            this.columns = valid;
         } else {
            this.columns = this.reader.getColumns();
         }
      }

      return this.columns;
   }

   @Override
   public Object getValue(int i) throws Exception {
      // Indexes at or past the hidden column move up by one: with the column at 2, caller index 2
      // reads wrapped column 3, while index 1 still reads column 1.
      if (this.excludeColumn && i >= this.columnIndex) {
         ++i;
      }

      return this.reader.getValue(i);
   }

   @Override
   public Object getValue(int i, int type) throws Exception {
      if (this.excludeColumn && i >= this.columnIndex) {
         ++i;
      }

      return this.reader.getValue(i, type);
   }

   @Override
   public int getColumnCount() {
      // Leaves out the hidden column, matching getColumns().length.
      return this.excludeColumn ? this.reader.getColumnCount() - 1 : this.reader.getColumnCount();
   }

   @Override
   public int getRowCount() throws Exception {
      return this.reader.getRowCount();
   }

   @Override
   public void setListener(Options2 handler) {
      this.reader.setListener(handler);
   }

   public Object getMaxValue() {
      return this.maxValue;
   }

   public String getValuesText() {
      // Null unless the key-column mode was enabled in the constructor.
      return this.valueBuffer == null ? null : this.valueBuffer.toString();
   }

   private void initType() throws Exception {
      if (this.spec.trackAsString) {
         // Tracking as a string overrides the column's own type, so updateMax takes the string
         // branch.
         this.columnType = 12;
      } else if (this.columnIndex > -1) {
         ColumnInfo2[] columns = this.reader.getColumns();
         this.columnType = columns[this.columnIndex].getSqlType();
      }

   }

   private void findColumnIndex() throws Exception {
      int i;
      ColumnInfo2[] columns = this.reader.getColumns();

      for(i = 0; i < columns.length; ++i) {
         // For each column the alias is checked before the name, and the first column matching
         // either one wins.
         if (columns[i].getAlias() != null && StringUtils2.equalsIgnoreCase(this.spec.trackColumn, columns[i].getAlias())) {
            this.columnIndex = i;
            break;
         }

         if (StringUtils2.equalsIgnoreCase(this.spec.trackColumn, columns[i].getName())) {
            this.columnIndex = i;
            break;
         }
      }

   }

   private void updateMax(Object value) throws DatabaseException {
      // Nulls are skipped, and the first non-null value becomes the maximum without any
      // comparison.
      if (value != null) {
         if (this.maxValue == null) {
            this.maxValue = value;
         } else if (this.columnType != 93 && this.columnType != 91) {
            if (this.columnType == -5) {
               if ((Long) value > (Long) this.maxValue) {
                  this.maxValue = value;
               }
            } else if (this.columnType == 4) {
               if ((Integer) value > (Integer) this.maxValue) {
                  this.maxValue = value;
               }
            } else if (this.columnType == 12) {
               String svalue = (String) value;
               String smax = (String) this.maxValue;
               if (svalue.startsWith("0x") && smax.startsWith("0x")) {
                  // Hex-prefixed strings are compared as text only when their lengths match:
                  // "0x0A" beats "0x09" because 'A' sorts after '9', while "0x100" against "0x0A"
                  // changes nothing.
                  if (svalue.length() == smax.length() && svalue.compareTo(smax) > 0) {
                     this.maxValue = value;
                  }
               } else {
                  String[] s1parts;
                  if (svalue.startsWith("mysql_cdc") && smax.startsWith("mysql_cdc")) {
                     // compares the second part as text, then the third part as a number
                     s1parts = BinlogResultSet.splitKey(smax);
                     String[] s2parts = BinlogResultSet.splitKey(svalue);
                     int result = s2parts[1].compareTo(s1parts[1]);
                     if (result == 0) {
                        int cur1 = StringUtils2.toInt(s1parts[2], 0);
                        int cur2 = StringUtils2.toInt(s2parts[2], 0);
                        if (cur2 > cur1) {
                           this.maxValue = value;
                        }
                     } else if (result > 0) {
                        this.maxValue = value;
                     }
                  } else if (StringUtils2.isNumeric(svalue) && StringUtils2.isNumeric(smax)) {
                     long s1long = StringUtils2.toLong(svalue, Long.MIN_VALUE);
                     long s2long = StringUtils2.toLong(smax, Long.MIN_VALUE);
                     if (s1long > s2long) {
                        this.maxValue = value;
                     }
                  }
               }
            }
         } else if (((DateTimeValue) value).compareTo((DateTimeValue) this.maxValue) > 0) {
            this.maxValue = value;
         }

      }
   }

   private void resolveIndexes() throws Exception {
      ColumnInfo2[] columns = this.reader.getColumns();

      for(int i = 0; i < this.columnNames.length; ++i) {
         for(int j = 0; j < columns.length; ++j) {
            if (StringUtils2.equalsIgnoreCase(this.columnNames[i], columns[j].getName())) {
               // A name with no matching column keeps the array default of 0.
               this.columnIndexes[i] = j;
               break;
            }
         }
      }

   }
}
