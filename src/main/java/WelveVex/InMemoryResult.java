/*
 * Holds query results as a list of row arrays with one cursor, for reading from memory through the
 * ResultSet2 interface. addRow appends rows. next, previous and absolute move the cursor, which
 * starts before the first row at -1. Both getValue overloads and getColumnCount read the row under
 * the cursor, so a move must come first. close empties the rows and resets the cursor.
 */
package WelveVex;

import java.util.ArrayList;

class InMemoryResult implements ResultSet2{
	public InMemoryResult(ColumnInfo2[] columns){
		this.columns = columns;
		formatter = ValueConverter2.template;
	}
	
	private ArrayList<Object[]> rows = new ArrayList<Object[]>();
	private int currentRow = -1;
	private ColumnInfo2[] columns;
	private ValueConverter2 formatter;
	
	public void addRow(Object[] row){
		rows.add(row);
	}
	
	@Override
	public boolean previous() throws Exception{
		if (currentRow == 0) return false;
		currentRow--;
		return true;
	}
	
	@Override
	public boolean next() throws Exception{
		// Stops at the last row. On an empty list size minus one is -1, which equals the starting
		// cursor, so the first next returns false.
		if (currentRow == rows.size() - 1) return false;
		currentRow++;
		return true;
	}
	
	@Override
	public boolean absolute(int rowIndex) throws Exception{
		// Indexes are zero-based. An out-of-range index returns false and leaves the cursor where
		// it was.
		if (rowIndex < 0 || rowIndex >= rows.size()) return false;
		currentRow = rowIndex;
		return true;
	}
	
	@Override
	public void close() throws Exception{
		currentRow = -1;
		rows = new ArrayList<Object[]>();
	}
	
	@Override
	public ColumnInfo2[] getColumns() throws Exception{
		return columns;
	}
	
	@Override
	public Object getValue(int index) throws Exception{
		return rows.get(currentRow)[index];
	}
	
	@Override
	public Object getValue(int index, int dataType) throws Exception{
		Object o = rows.get(currentRow)[index];
		
		if (o == null) return o;
		// When the requested type differs from the column's type, the value goes through its
		// string form to the converter, together with the column precision. A null value is
		// returned before this point.
		if (dataType != columns[index].getType()){
			int precision = columns[index].getPrecision();
			return formatter.convertValue(String.valueOf(o), dataType, precision);
		} else return o;
	}
	
	@Override
	public int getColumnCount(){
		// The count comes from the current row's array length, not from the column metadata.
		return rows.get(currentRow).length;
	}
	
	@Override
	public int getRowCount() throws Exception{
		return -1;
	}
	
	@Override
	public void setListener(Options2 handler){
	}
}
