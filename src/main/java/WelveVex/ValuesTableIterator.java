/*
 * Serves the rows of a VALUES derived table as a forward-only result set. The constructor
 * evaluates every row up front: each value entry is either a TypeArray giving a row of several
 * columns or a single expression giving a one-column row. Column types and names come from the
 * first row only, and every row is converted to those types by ValueConverter3. next moves a
 * cursor through the stored rows, and getValue reads from the cursor's row.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class ValuesTableIterator implements ResultSet2
{
 public static final String VALUES_TABLE_NAME="VALUES_DERIVED_TABLE";

 private List<Object[]> rows;
 private final CloneableArrayList<AbstractTaggedValue> sourceExprs;

 /**
  * -1 means before the first row; the first next moves it to 0.
  */
 private int rowIndex=-1;
 private ColumnInfo2[] columns;

 private final ValueConverter3 converter=new ValueConverter3();

 private ValuesTableIterator(CloneableArrayList<AbstractTaggedValue> fields_,CloneableArrayList<AbstractTaggedValue> values)
 {
  sourceExprs=fields_ !=null ? fields_ : new CloneableArrayList<AbstractTaggedValue>();
  loadRows(values);
 }

 private void loadRows(CloneableArrayList<AbstractTaggedValue> primarySet)
 {
  int size=primarySet.size();
  rows=new ArrayList<Object[]>(size);

  for(int i=0;i<size;i++)
  {
   AbstractTaggedValue child=primarySet.get(i);
   // A null entry leaves row null, and that null row is still added.
   Object[] row=null;

   if(child instanceof TypeArray)
   {
    AbstractTaggedValue[] rowExprs=((TypeArray)child).getElements();
    row=new Object[rowExprs.length];
    // Later rows reuse the first row's column array, so a later row longer than the first fails at
    // columns[j] with ArrayIndexOutOfBoundsException.
    if(i==0)
    {
     columns=new ColumnInfo2[rowExprs.length];
    }

    for(int j=0;j<rowExprs.length;j++)
    {
     if(i==0)
     {
      // The column's SQL type is taken from the first row's value.
      int ct=rowExprs[j].getTagValue().getSqlType();
      // Columns are named after the field list, or "Column<j>" beyond it; each field entry must be
      // a ParameterExpression.
      String name="Column" + j;
      if(j<sourceExprs.size())
      {
       name=((ParameterExpression)sourceExprs.get(j)).getName();
      }
      // Example: one field named a and a three-element first row give columns a, Column1 and
      // Column2.
      columns[j]=ColumnMetadata.fromColumnInfo(j,null,null,name,name,new ColumnInfo2(name,ct,j));
     }

     Object string4Scan=rowExprs[j].getTagValue().getValue();

     try
     {
      // A failed conversion raises an error.
      row[j]=converter.convert(string4Scan,columns[j].getDataType(),columns[j].getPrecision(),"");
     }
     catch(Exception ex_)
     {
      // Wrapping in RuntimeException makes create fail unchecked for the whole table.
      throw new RuntimeException(ex_);
     }
    }
   }
   else if(child !=null)
   {
    //one element
    if(i==0)
    {
     String name="Column" + 0;
     if(sourceExprs.size() > 0)
     {
      name=((ParameterExpression)sourceExprs.get(0)).getName();
     }

     columns=new ColumnInfo2[1];
     columns[0]=ColumnMetadata.fromColumnInfo(0,null,null,name,name,new ColumnInfo2(name,child.getTagValue().getSqlType(),0));
    }

    row=new Object[1];

    Object string4Scan=child.getTagValue().getValue();

    try
    {
     row[0]=converter.convert(string4Scan,columns[0].getDataType(),columns[0].getPrecision(),"");
    }
    catch(Exception ex_)
    {
     throw new RuntimeException(ex_);
    }
   }

   rows.add(row);
  }
 }

 public static boolean isValuesTable(TableReference table)
 {
  // Only tables with a source match, and the name is compared ignoring case.
  return table.hasSource() && StringUtils.equalsIgnoreCase(table.getTable(),VALUES_TABLE_NAME);
 }

 public static ResultSet2 create(EntrySet primarySet)
 {
  // The secondary list supplies the column-name fields and the primary list the row values.
  return new ValuesTableIterator(primarySet.getSecondaryList(),primarySet.getPrimaryList());
 }

 @Override
 public boolean previous() throws Exception
 {
  // Moving backward is never possible.
  return false;
 }

 @Override
 public boolean next() throws Exception
 {
  // advance to the next row
  rowIndex++;
  if(rowIndex<rows.size())
  {
   // nothing more to do until values are requested.

   return true;
  }

  return false;
 }

 @Override
 public boolean absolute(int rownum_) throws Exception
 {
  // Only -1 is accepted, rewinding so the next call to next returns row 0 again; any other
  // position returns false without moving.
  if(rownum_==-1)
  {
   rowIndex=-1;
   return true;
  }
  return false;
 }

 @Override
 public void close() throws Exception
 {
 }

 @Override
 public ColumnInfo2[] getColumns() throws Exception
 {
  return columns;
 }

 @Override
 public Object getValue(int col) throws Exception
 {
  // rowIndex is not checked, so a read before the first next or after next returned false throws
  // from rows.get.
  if(col >= 0 && col < getColumnCount())
  {
   return rows.get(rowIndex)[col];
  }

  return null;
 }

 @Override
 public Object getValue(int col,int rownum_) throws Exception
 {
  // the row number is ignored; the value comes from the current row
  if(col >= 0 && col < getColumnCount())
  {
   // Ignores rownum_ and reads from the current row, like getValue(col).
   return rows.get(rowIndex)[col];
  }

  return null;
 }

 @Override
 public int getColumnCount()
 {
  // columns stays null when the value list is empty or its first entry is null, and this then
  // throws NullPointerException.
  return columns.length;
 }

 @Override
 public int getRowCount() throws Exception
 {
  // Reports -1 even though every row is already held in rows.
  return -1;
 }

 @Override
 public void setListener(Options2 options_)
 {
 }
}
