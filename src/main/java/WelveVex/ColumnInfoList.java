/*
 * Holds an ordered list of ColumnInfo2 column descriptions on top of ColumnCollection. Each
 * metadata property can be read twice, by position or by name, and each pair forwards to the base
 * getItem or getByName lookup and casts the result. findColumn, hasColumn and indexOfColumn all
 * lead to findColumnIndex, which scans the list in order and returns the first hit. filterColumns
 * builds a new list that drops unlisted pseudo columns and, optionally, writable ones. The
 * overridden hooks give the base class the sort order, the item key, field values, filter codes
 * and the messages for bad indexes or names.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ColumnInfoList extends ColumnCollection {
   public ColumnInfoList(ColumnInfo2[] columns) {
      super(columns);
   }

   public ColumnInfoList(ColumnInfo2 column) {
      super(column);
   }

   public ColumnInfoList() {
      super(new ColumnInfo2[0]);
   }

   /**
    * Casts the base item to ColumnInfo2; a DatabaseException here can only come from the base
    * getItem lookup.
    */
   public ColumnInfo2 getColumn(int index) throws DatabaseException {
      return (ColumnInfo2)this.getItem(index);
   }

   public ColumnInfo2 getColumn(String name) throws DatabaseException {
      return (ColumnInfo2)this.getByName(name);
   }

   /**
    * Every accessor from here down to getIdentifier follows one pattern: the int overload finds
    * the column by position through getItem, the String overload finds it by name through
    * getByName, and the property is then read from that ColumnInfo2.
    */
   public int getDataType(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getDataType();
   }

   public int getDataType(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getDataType();
   }

   public String getCatalogName(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getCatalogName();
   }

   public String getCatalogName(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getCatalogName();
   }

   public String getSchemaName(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getSchemaName();
   }

   public String getSchemaName(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getSchemaName();
   }

   public String getTableName(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getTableName();
   }

   public String getTableName(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getTableName();
   }

   public String getColumnName(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getColumnName();
   }

   public String getColumnName(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getColumnName();
   }

   public String getColumnLabel(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getColumnLabel();
   }

   public String getColumnLabel(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getColumnLabel();
   }

   public int getPrecision(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getPrecision();
   }

   public int getPrecision(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getPrecision();
   }

   public String getRemarks(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getRemarks();
   }

   public String getRemarks(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getRemarks();
   }

   public int getScale(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getScale();
   }

   public int getScale(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getScale();
   }

   public int getRadix(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getRadix();
   }

   public int getRadix(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getRadix();
   }

   public int getNullability(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getNullability();
   }

   public int getNullability(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getNullability();
   }

   public int getTypeValue(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getTypeValue();
   }

   public int getTypeValue(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getTypeValue();
   }

   public boolean isSigned(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).isSigned();
   }

   public boolean isSigned(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).isSigned();
   }

   public boolean isReadOnly(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).isReadOnly();
   }

   public boolean isReadOnly(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).isReadOnly();
   }

   public boolean isWritable(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).isWritable();
   }

   public boolean isWritable(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).isWritable();
   }

   public boolean isDefinitelyWritable(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).isDefinitelyWritable();
   }

   public boolean isDefinitelyWritable(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).isDefinitelyWritable();
   }

   public boolean isSearchable(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).isSearchable();
   }

   public boolean isSearchable(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).isSearchable();
   }

   public boolean isCaseSensitive(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).isCaseSensitive();
   }

   public boolean isCaseSensitive(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).isCaseSensitive();
   }

   public boolean isCurrency(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).isCurrency();
   }

   public boolean isCurrency(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).isCurrency();
   }

   public String getIdentifier(int index) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getIdentifier();
   }

   public String getIdentifier(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getIdentifier();
   }

   /**
    * True when findColumn locates a column by name or label with no owner or table restriction;
    * lookup errors count as absent rather than propagating.
    */
   public boolean hasColumn(String columnName, String columnLabel) {
      return this.findColumn(columnName, columnLabel) != null;
   }

   /**
    * Maps a field name, compared case-insensitively, to the matching column property; only
    * CatalogName, SchemaName, TableName and ColumnName are recognised, and any other field yields
    * the table name.
    */
   protected String getFieldValue(ColumnInfo2 column, String field) {
      if(StringUtils2.equalsIgnoreCase("CatalogName", field)) {
         return column.getCatalogName();
      } else if(StringUtils2.equalsIgnoreCase("SchemaName", field)) {
         return column.getSchemaName();
      } else if(StringUtils2.equalsIgnoreCase("TableName", field)) {
         return column.getTableName();
      } else {
         return StringUtils2.equalsIgnoreCase("ColumnName", field)?column.getColumnName():column.getTableName();
      }
   }

   /**
    * Turns the index from indexOfColumn into the column itself; both -1 and a failing getItem give
    * null, so callers never see a DatabaseException here.
    */
   public ColumnInfo2 findColumn(String ownerName, String columnName, String columnLabel) {
      int index = this.indexOfColumn(ownerName, columnName, columnLabel);

      try {
         return index > -1?(ColumnInfo2)this.getItem(index):null;
      } catch (DatabaseException e) {
         return null;
      }
   }

   public ColumnInfo2 findColumn(String columnName, String columnLabel) {
      int index = this.indexOfColumn(columnName, columnLabel);

      try {
         return index > -1?(ColumnInfo2)this.getItem(index):null;
      } catch (DatabaseException e) {
         return null;
      }
   }

   /**
    * Shortcut with no owner: passing null makes findColumnIndex skip the owner test.
    */
   public int indexOfColumn(String columnName, String columnLabel) {
      return this.indexOfColumn((String)null, columnName, columnLabel);
   }

   /**
    * The position of the column (that same object) in the list, or -1.
    */
   public int findIndex(ColumnInfo2 column) {
      return this.items.indexOf(column);
   }

   /**
    * Drops the column (that same object) from the list.
    */
   public void removeColumn(ColumnInfo2 column) {
      this.items.remove(column);
   }

   /**
    * Passes a null table name, so findColumnIndex accepts columns from any table unless an owner
    * name switches it to owner matching.
    */
   public int indexOfColumn(String ownerName, String columnName, String columnLabel) {
      return this.findColumnIndex((String)null, ownerName, columnName, columnLabel);
   }

   /**
    * Linear scan that returns the position of the first column passing both a scope test and a
    * name test, or -1 when none does.
    */
   public int findColumnIndex(String tableName, String ownerName, String columnName, String columnLabel) {
      try {
         // Owner matching is used only for a non-empty owner that differs from the table name; for
         // example, owner "T1" with table "t1" is treated as no owner and falls back to the table
         // test.
         boolean matchOwner = !StringUtils2.isEmpty(ownerName) && !ownerName.equalsIgnoreCase(tableName);
         // Likewise the label is consulted only when it is non-empty and differs from the column
         // name; for example, name "ID" with label "id" matches on the column name alone.
         boolean matchLabel = !StringUtils2.isEmpty(columnLabel) && !columnLabel.equalsIgnoreCase(columnName);

         for(int i = 0; i < this.size(); ++i) {
            ColumnInfo2 column = (ColumnInfo2)this.getItem(i);
            // Scope test: with owner matching, the column's owner must equal the owner name;
            // otherwise a null table name accepts every column and a non-null one requires an
            // equal table name, all ignoring case.
            if(matchOwner?ownerName.equalsIgnoreCase(column.getOwnerName()):tableName == null || tableName.equalsIgnoreCase(column.getTableName())) {
               // When the label is in play the column name is ignored entirely, so a column can be
               // found only through its label.
               if(matchLabel) {
                  if(columnLabel.equalsIgnoreCase(column.getColumnLabel())) {
                     return i;
                  }
               } else if(columnName != null && columnName.equalsIgnoreCase(column.getColumnName())) {
                  return i;
               }
            }
         }
      } catch (Exception e) {
         // Any exception during the scan makes the method report -1, the same result as not found.
         ;
      }

      return -1;
   }

   /**
    * Returns the items as a new array in their current list order; reordering that array does not
    * change this collection.
    */
   public ColumnInfo2[] buildNameIndex() {
      return this.items.toArray(new ColumnInfo2[this.items.size()]);
   }

   /**
    * Builds a new ColumnInfoList from this one and keeps list order. A column flagged
    * IsPseudoColumn is kept only if ColumnFactory lists its name among the pseudo columns of its
    * table for the given source. Writable columns are dropped unless includeWritable is true. Any
    * failure, including one from ColumnFactory, is rethrown as a DatabaseException.
    */
   public ColumnInfoList filterColumns(String defaultTable, boolean includeWritable, String source) throws Exception {
      // Columns without a table name are looked up under this default, and a null default becomes
      // the empty string so that toUpperCase below never meets null.
      if(defaultTable == null) {
         defaultTable = "";
      }

      ArrayList result = new ArrayList();

      try {
         // Caches each table's pseudo-column names under the upper-cased table name, so
         // ColumnFactory is asked once per table whatever the case; for example, "orders" and
         // "ORDERS" share one entry.
         Hashtable pseudoColumns = new Hashtable();

         for(ColumnInfo2 column : (List<ColumnInfo2>)(List)this.items) {
            // Passes false as the default for the IsPseudoColumn flag; columns that are not
            // flagged go straight to the writable check.
            if(StringUtils2.toBoolean(column.getExtraInfo("IsPseudoColumn"), false)) {
               String tableName = column.getTableName() == null?defaultTable:column.getTableName();
               List names;
               if(pseudoColumns.containsKey(tableName.toUpperCase())) {
                  names = (List)pseudoColumns.get(tableName.toUpperCase());
               } else {
                  names = ColumnFactory.getPseudoColumns(source, tableName);
                  pseudoColumns.put(tableName.toUpperCase(), names);
               }

               // Pseudo columns whose names are not in the table's list are skipped.
               if(!ColumnFactory.containsName(names, column.getColumnName())) {
                  continue;
               }
            }

            // Applies to pseudo and ordinary columns alike, after the pseudo-column test.
            if(!includeWritable && column.isWritable()) {
               continue;
            }

            result.add(column);
         }
      } catch (Exception e) {
         throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
      }

      // The new list holds the same ColumnInfo2 objects that passed the filters.
      return new ColumnInfoList((ColumnInfo2[])result.toArray(new ColumnInfo2[result.size()]));
   }

   @Override
   public String getExtraInfo(int index, String key) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getExtraInfo(key);
   }

   @Override
   public String getExtraInfoByName(String name, String key) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getExtraInfo(key);
   }

   @Override
   public String[] getExtraInfoArray(int index, String key) throws DatabaseException {
      return ((ColumnInfo2)this.getItem(index)).getExtraInfoArray();
   }

   @Override
   public String[] getExtraInfoList(String name) throws DatabaseException {
      return ((ColumnInfo2)this.getByName(name)).getExtraInfoArray();
   }

   /**
    * Orders columns by catalog, schema, table and then column name, comparing each
    * case-insensitively and stopping at the first difference; if either argument is null the pair
    * compares as equal.
    */
   public int compareColumns(ColumnInfo2 first, ColumnInfo2 second) {
      if(first != null && second != null) {
         int result;
         if((result = compareNamesIgnoreCase(first.getCatalogName(), second.getCatalogName())) != 0) {
            return result;
         } else if((result = compareNamesIgnoreCase(first.getSchemaName(), second.getSchemaName())) != 0) {
            return result;
         } else if((result = compareNamesIgnoreCase(first.getTableName(), second.getTableName())) != 0) {
            return result;
         } else {
            return (result = compareNamesIgnoreCase(first.getColumnName(), second.getColumnName())) != 0?result:0;
         }
      } else {
         return 0;
      }
   }

   /**
    * The column name is the key handed to the base collection through getColumnName(Object).
    */
   protected String getColumnKey(ColumnInfo2 column) {
      return column.getColumnName();
   }

   @Override
   protected void throwIndexOutOfRange(int index) throws DatabaseException {
      // When the list is non-empty, the message names the first column's table as the table of the
      // whole list; for example, index 7 becomes "Invalid column index [7] for table 'orders'."
      if(this.size() > 0) {
         throw new DatabaseException("SqlException", Messages3.format("Invalid column index [{0}] for table \'{1}\'.", Integer.valueOf(index), this.getTableName(0)));
      } else {
         throw new DatabaseException("SqlException", Messages3.format("Invalid column index [{0}]", Integer.valueOf(index)));
      }
   }

   @Override
   protected void throwKeyNotFound(String name) throws DatabaseException {
      // Same scheme as throwIndexOutOfRange: the first column's table name is used only when a
      // first column exists.
      if(this.size() > 0) {
         throw new DatabaseException("SqlException", Messages3.format("Invalid column name \'{0}\' for table \'{1}\'.", name, this.getTableName(0)));
      } else {
         throw new DatabaseException("SqlException", Messages3.format("Invalid column name \'{0}\'.", new Object[]{name}));
      }
   }

   /**
    * Filter code 1001 keeps only columns that are not writable, and 1002 keeps only columns not
    * flagged IsPseudoColumn, treating a failing flag lookup as no match; every other code goes to
    * the base matches.
    */
   protected boolean matches(ColumnInfo2 column, int filter, String pattern, String value) {
      if(filter == 1001) {
         return !column.isWritable();
      } else if(filter == 1002) {
         try {
            return !StringUtils2.toBoolean(column.getExtraInfo("IsPseudoColumn"), false);
         } catch (Exception e) {
            return false;
         }
      } else {
         return super.matches(column, filter, pattern, value);
      }
   }

   /**
    * Returns a new array of the same length that holds the toUpperCase result for each column with
    * the given mode, or null for a null array.
    */
   public static ColumnInfo2[] copyColumns(ColumnInfo2[] columns, int mode) {
      if(columns == null) {
         return null;
      } else {
         ColumnInfo2[] copies = new ColumnInfo2[columns.length];

         for(int i = 0; i < columns.length; ++i) {
            ColumnInfo2 column = columns[i];
            // UpperCaseColumnInfo items call their own static toUpperCase explicitly, because
            // static methods are chosen by the declared type, not the runtime type; all other
            // items use ColumnInfo2's version.
            if(column instanceof UpperCaseColumnInfo) {
               copies[i] = UpperCaseColumnInfo.toUpperCase((UpperCaseColumnInfo)column, mode);
            } else {
               copies[i] = ColumnInfo2.toUpperCase(column, mode);
            }
         }

         return copies;
      }
   }

   /**
    * Bridges the base collection's untyped hooks to the typed ColumnInfo2 methods above; each
    * casts its item to ColumnInfo2.
    */
   @Override
   protected boolean matches(Object item, int filter, String pattern, String value) {
      return this.matches((ColumnInfo2)item, filter, pattern, value);
   }

   @Override
   protected String getColumnNameWithExtra(Object item, String field) {
      return this.getFieldValue((ColumnInfo2)item, field);
   }

   @Override
   protected String getColumnName(Object item) {
      return this.getColumnKey((ColumnInfo2)item);
   }

   /**
    * Sort hook for the base class, delegating to compareColumns.
    */
   @Override
   public int compare(Object first, Object second) {
      return this.compareColumns((ColumnInfo2)first, (ColumnInfo2)second);
   }
}
