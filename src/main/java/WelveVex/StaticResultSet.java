/*
 * Presents one pivoted row as a single-row result set. The constructor builds one key cursor per
 * column from keys, which need at least as many entries as columns. loadRow looks each key up in
 * the row's PivotRowAggregates and takes the found node; an absent key gives integer zero or null,
 * depending on readRow.
 */
package WelveVex;

import java.util.List;

class StaticResultSet implements ResultSet2 {

	private int rowIndex = -1;
	private ColumnInfo2[] columns;
	private RowValue[] values;
	private Toggleable[] keyColumns;
	private boolean fillMissing;

	public static Toggleable createKeyColumn(RowValue col) {
		Toggleable cursor = MultiPassCursor.create(true, "", null, new int[]{1}, new int[]{1});
		cursor.addNode(col);
		return cursor;
	}

	public StaticResultSet(ColumnInfo2[] columns, List<String> keys, boolean readRow) {
		this.columns = columns;
		values = new RowValue[this.columns.length];
		keyColumns = new Toggleable[this.columns.length];
		for (int i = 0; i < this.columns.length; i++) {
			keyColumns[i] = createKeyColumn(new DecimalValue(keys.get(i), 12, false));
		}
		fillMissing = readRow;
	}

	public void loadRow(RowValue obj) {
		PivotRowAggregates row = (PivotRowAggregates)obj.getValue();
		for (int i = 0; i < columns.length; i++) {
			if (row.containsKey(keyColumns[i])) {
				values[i] = row.get(keyColumns[i]).getNode(0);
			} else {
				values[i] = fillMissing?TypedValue.INTEGER_ZERO:TypedValue.NULL_VALUE;
			}
		}
		// Rewinds so that next returns true once for the freshly loaded row.
		rowIndex = -1;
	}

	@Override
	public boolean previous() throws Exception {
		return false;
	}

	@Override
	public boolean next() throws Exception {
		// After the first successful call rowIndex is 0, so later calls return false until loadRow
		// or absolute(-1) rewinds.
		if (rowIndex + 1 > 0) {
			return false;
		}
		rowIndex++;
		return true;
	}

	@Override
	public boolean absolute(int row) throws Exception {
		if (row == -1) {
			rowIndex = -1;
			return true;
		}
		return false;
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public Object getValue(int col) throws Exception {
		if (col >= 0 && col < columns.length) {
			return values[col];
		}
		return null;
	}

	@Override
	public Object getValue(int row, int col) throws Exception {
		return getValue(col);
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() throws Exception {
		return 0;
	}

	@Override
	public void setListener(Options2 handler) {
	}

}
